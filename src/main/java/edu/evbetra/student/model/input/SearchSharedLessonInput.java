/*
 * Builds the parameter map for a shared-lesson search request and keeps its paging state. Textbook
 * version, volume, unit and grade ids are held in four lists, and an IdType string picks the list
 * for addId, clearId, setId and fetchId. When toMap runs, phareIds joins each list into the value
 * for its textbook or grade key. The remaining public fields go into the map as they stand. Page
 * starts at 1 and the PageSupport methods move it, so the next toMap call carries the new page.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchSharedLessonInput extends BaseInput implements PageSupport {

    private String textbookunitid;

    private String textbookverid;

    private String textbookvolid;

    private String gradeId;

    public Integer subjectid;

    public String search_type;
    public Integer teacher_uid;
    public Integer teacherid;
    public String search_key;

    public Integer count;
    /**
     * Starts at 1 so the first request asks for page 1; resetPage puts it back here.
     */
    public Integer page = 1;

    /**
     * Sorting defaults to watch count ("watchcount") unless the caller assigns another OrderType
     * string.
     */
    public String order_type = SearchSharedLessonInput.OrderType.WATCH_COUNT;
    public String action = "search_shared_lesson";

    /**
     * Each of these lists is filled by addId and joined into one request value by phareIds,
     * instead of being sent as separate entries.
     */
    private List<String> verids = new ArrayList<>();
    private List<String> volids = new ArrayList<>();
    private List<String> unitids = new ArrayList<>();
    private List<String> gradeIds = new ArrayList<>();


    @SuppressWarnings("unused")
    public @interface OrderType {
        String USED_COUNT = "usedcount";
        String WATCH_COUNT = "watchcount";
        String CREATE_TIME = "create_time";
    }

    public @interface IdType {
        String VER_Id = "VER_Id";
        String VOL_ID = "VOL_ID";
        String UNIT_ID = "UNIT_ID";
        String GRADLE_ID = "GRADLE_ID";
    }

    /**
     * Appends id to the list whose IdType string equals idType; an idType matching none of the
     * four constants leaves every list unchanged. Duplicates are kept, so adding the same id twice
     * puts it in the list twice.
     */
    public void addId(String idType, String id) {
        if (SearchSharedLessonInput.IdType.UNIT_ID.equals(idType)) {
            unitids.add(id);
        } else if (SearchSharedLessonInput.IdType.VER_Id.equals(idType)) {
            verids.add(id);
        } else if (SearchSharedLessonInput.IdType.VOL_ID.equals(idType)) {
            volids.add(id);
        } else if (SearchSharedLessonInput.IdType.GRADLE_ID.equals(idType)) {
            gradeIds.add(id);
        }
    }

    public void clearId(String idType) {
        if (SearchSharedLessonInput.IdType.UNIT_ID.equals(idType)) {
            unitids.clear();
        } else if (SearchSharedLessonInput.IdType.VER_Id.equals(idType)) {
            verids.clear();
        } else if (SearchSharedLessonInput.IdType.VOL_ID.equals(idType)) {
            volids.clear();
        } else if (SearchSharedLessonInput.IdType.GRADLE_ID.equals(idType)) {
            gradeIds.clear();
        }
    }

    /**
     * Returns the id at index in the chosen list. It returns "" when idType is unknown, the list
     * is empty or index is out of range; for example, with two unit ids, index 2 gives "".
     */
    public String fetchId(String idType, int index) {
        if (SearchSharedLessonInput.IdType.UNIT_ID.equals(idType)) {
            return fetchIdInternal(unitids, index);
        } else if (SearchSharedLessonInput.IdType.VER_Id.equals(idType)) {
            return fetchIdInternal(verids, index);
        } else if (SearchSharedLessonInput.IdType.VOL_ID.equals(idType)) {
            return fetchIdInternal(volids, index);
        } else if (SearchSharedLessonInput.IdType.GRADLE_ID.equals(idType)) {
            return fetchIdInternal(gradeIds, index);
        }
        return "";
    }

    /**
     * Works like fetchId(idType, 0): it returns the first id of the list, or "" if there is none.
     */
    public String fetchId(String idType) {
        if (SearchSharedLessonInput.IdType.UNIT_ID.equals(idType)) {
            return fetchIdInternal(unitids, 0);
        } else if (SearchSharedLessonInput.IdType.VER_Id.equals(idType)) {
            return fetchIdInternal(verids, 0);
        } else if (SearchSharedLessonInput.IdType.VOL_ID.equals(idType)) {
            return fetchIdInternal(volids, 0);
        } else if (SearchSharedLessonInput.IdType.GRADLE_ID.equals(idType)) {
            return fetchIdInternal(gradeIds, 0);
        }
        return "";
    }

    /**
     * Clearing before adding leaves exactly one id in the list for a known idType; with an unknown
     * idType both steps do nothing.
     */
    public void setId(String idType, String id) {
        clearId(idType);
        addId(idType, id);
    }

    /**
     * Checks for an empty list and for a negative or too-large index, so callers get "" instead of
     * an exception.
     */
    private String fetchIdInternal(List<String> id, int index) {
        if (id == null || id.size() == 0) {
            return "";
        }
        if (index < 0 || index >= id.size()) {
            return "";
        }
        return id.get(index);
    }

    /**
     * Turns one id list into a single request value through the inherited join; unit ids are
     * passed with true and the other three lists with false. An unknown idType yields "".
     */
    private String phareIds(String idType) {
        if (SearchSharedLessonInput.IdType.UNIT_ID.equals(idType)) {
            return join(unitids, true);
        } else if (SearchSharedLessonInput.IdType.VER_Id.equals(idType)) {
            return join(verids, false);
        } else if (SearchSharedLessonInput.IdType.VOL_ID.equals(idType)) {
            return join(volids, false);
        } else if (SearchSharedLessonInput.IdType.GRADLE_ID.equals(idType)) {
            return join(gradeIds, false);
        }
        return "";
    }

    @Override
    public Map toMap() {
        // Keys and values are parallel arrays paired by position, so adding or moving a key needs
        // the same change in the values array. The "gradeid" key takes the joined grade list.
        return toMap(new String[]{"action",
                                  "textbookverid",
                                  "textbookvolid",
                                  "textbookunitid",
                                  "gradeid",
                                  "subjectid",
                                  "search_type",
                                  "teacher_uid",
                                  "teacherid",
                                  "search_key",
                                  "count", "page", "order_type"},
                     new Object[]{action, phareIds(IdType.VER_Id), phareIds(IdType.VOL_ID),
                                  phareIds(IdType.UNIT_ID),
                                  phareIds(IdType.GRADLE_ID), subjectid, search_type,
                                  teacher_uid,
                                  teacherid, search_key, count, page, order_type});
    }

    @Override
    public int nextPage() {
        // Increments first and returns the new page, so page 1 becomes 2.
        return ++page;
    }

    @Override
    public int currentPage() {
        return page;
    }

    @Override
    public int previousPage() {
        // Decrements first and returns the new page; no lower limit is applied, so from page 1 it
        // returns 0.
        return --page;
    }

    @Override
    public void resetPage() {
        page = 1;
    }

    public interface SearchType {
        String SEARCH_KEY = "search_key";
        String MY_SCHOOL = "my_school";
        String TEACHER = "teacher";
        String TEACHER_UID = "teacher_uid";
    }
}
