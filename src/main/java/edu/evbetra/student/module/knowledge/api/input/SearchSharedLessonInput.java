/*
 * Builds a searchable, paged query for shared lessons. Textbook version, volume, unit and grade
 * ids are kept in four lists, chosen by an IdType string through addId, setId, clearId and
 * fetchId. toMap joins each list into a single value and adds the search, subject, count, order
 * and page fields. The page counter behind the PageSupport methods is the same field that toMap
 * sends.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.main.entity.PageSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchSharedLessonInput extends BaseInput implements PageSupport {

    public String action = "search_shared_lesson";
    public String search_type;//my_school / search_key 按知识点搜索teacher 按老师名字搜索:
    public Integer teacher_uid;//老师ID
    public Integer teacherid;
    public String search_key;
    public Integer count; //查找课堂条数
    public String order_type = "watchcount";
    public Integer subjectid;
    public Integer page = 1;

    /**
     * An IdType string selects one of the four id lists; any other string matches no branch and is
     * ignored.
     */
    public @interface IdType {
        String VER_Id = "VER_Id";
        String VOL_ID = "VOL_ID";
        String UNIT_ID = "UNIT_ID";
        String GRADLE_ID = "GRADLE_ID";
    }

    /**
     * Order type values; the default order_type equals WATCH_COUNT.
     */
    public @interface OrderType {
        String CREATE_TIME = "create_time";
        String WATCH_COUNT = "watchcount";
        String USED_COUNT = "usedcount";
    }

    /**
     * Search type values; the search_type field holds one of these strings.
     */
    public interface SearchType {
        String MY_SCHOOL = "my_school";
        String SEARCH_KEY = "search_key";
        String TEACHER = "teacher";
        String TEACHER_UID = "teacher_uid";
    }


    private String gradeId;
    private String textbookverid;//版本id
    private String textbookvolid;
    private String textbookunitid;


    /**
     * The lists start empty, so a type that was never filled is sent as the join of an empty list.
     */
    private List<String> verids = new ArrayList<>();
    private List<String> volids = new ArrayList<>();
    private List<String> unitids = new ArrayList<>();

    private List<String> gradeIds = new ArrayList<>();

    /**
     * Turns the list for the given type into one value. Unit ids are joined with the flag set to
     * true, the other three lists with false, and an unknown type yields "".
     */
    private String phareIds(@IdType String type) {
        String result = "";
        if (IdType.UNIT_ID.equals(type)) {
            result = join(unitids, true);
        } else if (IdType.VER_Id.equals(type)) {
            result = join(verids, false);
        } else if (IdType.VOL_ID.equals(type)) {
            result = join(volids, false);
        } else if (IdType.GRADLE_ID.equals(type)) {
            result = join(gradeIds, false);
        }
        return result;
    }

    /**
     * An unknown type clears nothing.
     */
    public void clearId(@IdType String type) {
        if (IdType.UNIT_ID.equals(type)) {
            unitids.clear();
        } else if (IdType.VER_Id.equals(type)) {
            verids.clear();
        } else if (IdType.VOL_ID.equals(type)) {
            volids.clear();
        } else if (IdType.GRADLE_ID.equals(type)) {
            gradeIds.clear();
        }
    }

    /**
     * Duplicates are kept, and with an unknown type the id is dropped.
     */
    public void addId(@IdType String type, String id) {
        if (IdType.UNIT_ID.equals(type)) {
            unitids.add(id);
        } else if (IdType.VER_Id.equals(type)) {
            verids.add(id);
        } else if (IdType.VOL_ID.equals(type)) {
            volids.add(id);
        } else if (IdType.GRADLE_ID.equals(type)) {
            gradeIds.add(id);
        }
    }

    /**
     * Clearing first leaves exactly one id in the list, so setId(IdType.VOL_ID, "7") turns ["3",
     * "5"] into ["7"].
     */
    public void setId(@IdType String type, String id) {
        clearId(type);
        addId(type, id);
    }

    /**
     * Returns the first id of the chosen list, or "" when the list is empty or the type is
     * unknown.
     */
    public String fetchId(@IdType String type) {
        String result = "";
        if (IdType.UNIT_ID.equals(type)) {
            result = fetchIdInternal(unitids, 0);
        } else if (IdType.VER_Id.equals(type)) {
            result = fetchIdInternal(verids, 0);
        } else if (IdType.VOL_ID.equals(type)) {
            result = fetchIdInternal(volids, 0);
        } else if (IdType.GRADLE_ID.equals(type)) {
            result = fetchIdInternal(gradeIds, 0);
        }
        return result;
    }

    /**
     * An index outside the list gives "" instead of an exception; with two ids, index 2 or -1 both
     * return "".
     */
    public String fetchId(@IdType String type, int index) {
        String result = "";
        if (IdType.UNIT_ID.equals(type)) {
            result = fetchIdInternal(unitids, index);
        } else if (IdType.VER_Id.equals(type)) {
            result = fetchIdInternal(verids, index);
        } else if (IdType.VOL_ID.equals(type)) {
            result = fetchIdInternal(volids, index);
        } else if (IdType.GRADLE_ID.equals(type)) {
            result = fetchIdInternal(gradeIds, index);
        }
        return result;
    }

    /**
     * The bounds check covers null, empty and out-of-range input, so the result is never null
     * unless a stored id is itself null.
     */
    private String fetchIdInternal(List<String> list, int index) {
        String result = "";
        if (list != null && list.size() != 0 && index >= 0 && index < list.size()) {
            result = list.get(index);
        }
        return result;
    }

    @Override
    public Map toMap() {
        // Grade ids are sent under "gradeid", and the version, volume and unit ids under the
        // textbook key names.
        return toMap(new String[]{"action", "textbookverid", "textbookvolid", "textbookunitid", "gradeid", "subjectid", "search_type", "teacher_uid", "teacherid", "search_key", "count", "page", "order_type"},
                new Object[]{action, phareIds(IdType.VER_Id), phareIds(IdType.VOL_ID), phareIds(IdType.UNIT_ID), phareIds(IdType.GRADLE_ID), subjectid, search_type, teacher_uid, teacherid, search_key, count, page, order_type});
    }

    @Override
    public int currentPage() {
        // page is an Integer that is unboxed here.
        return page;
    }

    @Override
    public int previousPage() {
        // No lower bound is applied: from page 1 this returns 0.
        return --page;
    }

    @Override
    public int nextPage() {
        // Pre-increment stores the new page before returning it, so page 1 becomes 2 and 2 is
        // returned.
        return ++page;
    }

    @Override
    public void resetPage() {
        // Starts again from the first page.
        page = 1;
    }
}
