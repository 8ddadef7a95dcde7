/*
 * Keeps the student's subject list and the selected subject id for each main State, and publishes
 * changes through LiveData. fetchSubjects loads all subjects into the login response and rebuilds
 * a list sorted by id, while fetchHasNewSubjects loads a separate list used for HOMEWORK. The
 * selected id is looked up through CurrentStateHolder's current State, and the HOMEWORK and
 * KNOWLEDGE ids are restored from preferences. Cover images and icons are chosen by matching
 * subject names against a resource string array.
 */
package edu.evbetra.student.module.main;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.response.SubjectInfo;
import edu.evbetra.student.module.knowledge.entity.SubjectItem;
import edu.evbetra.student.module.main.ui.State;
import edu.evbetra.student.module.task.api.input.ListHasnewSubjectInput;
import edu.evbetra.student.module.task.api.response.ListHasnewSubjectOutput;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.LogUtils;
import edu.evbetra.student.utils.ResponseObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SubjectManager {
    private static SubjectManager instance;

    private final List<SubjectItem> allSubjects = new ArrayList<>();

    private final List<SubjectItem> hasNewSubjects = new ArrayList<>();

    /**
     * Indexed in step with subjectNames; the last entry is the fallback when no name matches.
     */
    private final int[] coverImages = new int[]{
            R.drawable.math_cover,
            R.drawable.chinese_cover,
            R.drawable.english_cover,
            R.drawable.science_cover,
            R.drawable.lession_video_bkg};

    /**
     * Same order and fallback rule as coverImages.
     */
    private final int[] coverIcons = new int[]{
            R.drawable.math_cover_icon,
            R.drawable.chinese_cover_icon,
            R.drawable.english_cover_icon,
            R.drawable.science_cover_icon,
            R.drawable.lesson_video_bkg_icon};

    /**
     * Set to true whenever the sorted subject list changes; the value carries no data, so
     * observers re-read getSubjects.
     */
    private MutableLiveData<Boolean> subjectsLiveData = new MutableLiveData<>();

    private MutableLiveData<Boolean> hasNewLiveData = new MutableLiveData<>();

    /**
     * One LiveData per State, each starting at 0; the map is made unmodifiable after the four
     * entries are added.
     */
    private Map<State, MutableLiveData<Integer>> subjectIdByState = new HashMap<>();

    {
        subjectIdByState.put(State.HOMEWORK, new DefaultLiveData<>(0));
        subjectIdByState.put(State.KNOWLEDGE, new DefaultLiveData<>(0));
        subjectIdByState.put(State.NEWS, new DefaultLiveData<>(0));
        subjectIdByState.put(State.ME, new DefaultLiveData<>(0));
        subjectIdByState = Collections.unmodifiableMap(subjectIdByState);
    }

    private final String retailHint;
    private final String searchAllLabel;
    private final String[] subjectNames;

    public SubjectManager() {
        retailHint = YjyxApplication.getAppContext().getString(R.string.retail_hint);
        searchAllLabel = YjyxApplication.getAppContext().getString(R.string.search_all);
        subjectNames = YjyxApplication.getAppContext().getResources().getStringArray(R.array.subjects);
    }

    /**
     * Returns resIds[i] for the first i whose subject name contains subjectNames[i], and the last
     * entry when nothing matches. For example, a name containing subjectNames[1] returns
     * resIds[1]. resIds must be at least as long as subjectNames.
     */
    private int pickCoverResId(long subjectId, int[] resIds) {
        String name = getSubjectName(subjectId);
        for (int i = 0; i < subjectNames.length; i++) {
            if (name.contains(subjectNames[i])) {
                return resIds[i];
            }
        }
        return resIds[resIds.length - 1];
    }

    /**
     * Returns 0 and logs when str is null or not a valid long, so a failed parse cannot be told
     * apart from a real 0.
     */
    public static long parseLong(String str) {
        long retValue = 0;
        try {
            retValue = Long.valueOf(str).longValue();
        } catch (Exception exc) {
            LogUtils.logException(exc);
        }
        return retValue;
    }

    /**
     * Creates the instance on first use through init.
     */
    public static SubjectManager getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * A null list is ignored. The lists are compared position by position, by equals and by
     * hasnew, and hasNewLiveData is set only when they differ, so the same subjects in a new order
     * still count as a change. Because it calls setValue, this must run on the main thread.
     */
    private void updateHasNewSubjects(List<SubjectItem> newSubjects) {
        if (newSubjects != null) {
            boolean changed = true;
            if (hasNewSubjects.size() == newSubjects.size()) {
                int len = newSubjects.size();
                boolean diff = false;
                for (int i = 0; i < len; i++) {
                    SubjectItem oldItem = hasNewSubjects.get(i);
                    SubjectItem newItem = newSubjects.get(i);
                    if (!oldItem.equals(newItem) || oldItem.hasnew != newItem.hasnew) {
                        diff = true;
                        break;
                    }
                }
                changed = diff;
            }

            if (changed) {
                hasNewSubjects.clear();
                hasNewSubjects.addAll(newSubjects);
                hasNewLiveData.setValue(true);
            }
        }
    }

    /**
     * Uses double-checked creation; after construction, the HOMEWORK and KNOWLEDGE ids are loaded
     * from preferences with 1 as the default, while NEWS and ME keep 0.
     */
    public static void init() {
        if (instance == null) {
            synchronized (SubjectManager.class) {
                if (instance == null) {
                    instance = new SubjectManager();
                    instance.subjectIdByState.get(State.HOMEWORK).setValue(PrefsUtils.getInt(YjyxApplication.appContext, "CURRENT_SUBJECTID_HOME", 1));
                    instance.subjectIdByState.get(State.KNOWLEDGE).setValue(PrefsUtils.getInt(YjyxApplication.appContext, "CURRENT_SUBJECTID", 1));
                }
            }
        }
    }


    /**
     * A missing or empty subject map is ignored and the previous subjects stay in place; otherwise
     * the map is stored on the login response, saved through setLoginResponse, and the list is
     * rebuilt.
     */
    private void onSubjectInfoLoaded(SubjectInfo subjectInfo) {

        if (subjectInfo.subjects != null && subjectInfo.subjects.size() > 0) {
            AppState.getLoginResponse().subjectInfo = subjectInfo;
            AppState.setLoginResponse(AppState.getLoginResponse());
            rebuildSubjects();
        }
    }

    @NonNull
    private MutableLiveData<Integer> currentSubjectIdLiveData() {
        // A State with no entry in the map throws, since only four states are registered.
        State state = CurrentStateHolder.getInstance().getCurrentState();
        MutableLiveData<Integer> liveData = subjectIdByState.get(state);
        if (liveData == null) {
            throw new RuntimeException("unknown state");
        }
        return liveData;
    }

    private void rebuildSubjects() {
        // The old list is copied before clearing so the rebuilt list can be compared with it.
        List<SubjectItem> oldSubjects = new ArrayList<>(allSubjects);
        allSubjects.clear();


        Map<String, SubjectItem> subjectsHashMap = AppState.getLoginResponse().subjectInfo.subjects;
        if (!AppUtils.isEmptyMap(subjectsHashMap)) {
            // Items are ordered by id, and two items with the same id collapse into one because
            // the comparator returns 0 for them; ids 3, 1, 2 become 1, 2, 3.
            Set<SubjectItem> subjectItems = new TreeSet<>((first, second) -> first.id - second.id);
            subjectItems.addAll(subjectsHashMap.values());
            // subjectsLiveData fires only when the sorted list differs from the previous one; an
            // empty map clears the list without firing.
            if (!oldSubjects.equals(new ArrayList<>(subjectItems))) {
                subjectsLiveData.setValue(true);
            }
            allSubjects.addAll(subjectItems);
        }
    }

    public int getCoverResId(long subjectId, boolean isIcon) {

        return pickCoverResId(subjectId, isIcon ? coverIcons : coverImages);
    }

    public int getSubjectId(State state) {
        // Unboxes the stored Integer; each registered State starts with a value from
        // DefaultLiveData.
        return subjectIdByState.get(state).getValue();
    }

    public String getSubjectName(long subjectId) {
        String subjectName;
        // Id 0 means all subjects and gets the search-all label; an id missing from the login
        // response gives an empty name.
        if (subjectId == 0) {
            subjectName = searchAllLabel;
        } else {
            subjectName = "";
            SubjectInfo subjectInfo = AppState.getLoginResponse().subjectInfo;
            if (subjectInfo != null && !AppUtils.isEmptyMap(subjectInfo.subjects)) {
                // The subject map is keyed by the id as a decimal string, so id 12 looks up "12".
                SubjectItem item = subjectInfo.subjects.get(subjectId + "");
                if (item != null)
                    subjectName = item.name;
            }

        }
        return subjectName;
    }

    public void setCurrentSubjectId(int id) {
        State state = CurrentStateHolder.getInstance().getCurrentState();
        MutableLiveData<Integer> currentLiveData = currentSubjectIdLiveData();
        // Setting the same id again still calls setValue so observers are notified, but it skips
        // the preference write.
        if (id == currentLiveData.getValue()) {
            currentLiveData.setValue(id);
        } else {
            // Only HOMEWORK has its own key; every other state writes CURRENT_SUBJECTID, which
            // init reads back only for KNOWLEDGE.
            String key = state == State.HOMEWORK ? "CURRENT_SUBJECTID_HOME" : "CURRENT_SUBJECTID";
            PrefsUtils.putInt(YjyxApplication.getAppContext(), key, id);
            currentLiveData.setValue(id);
        }
    }

    public List<SubjectItem> getSubjects(State state) {
        List<SubjectItem> ret;
        if (state == State.HOMEWORK) {
            // HOMEWORK gets the has-new list without the is_on filter; it is returned as a
            // read-only view of the internal list, so it changes when updateHasNewSubjects
            // replaces the contents.
            ret = hasNewSubjects;
        } else {
            // Rebuilds lazily when subjects are loaded but the list is still empty, then builds a
            // new list holding only the items whose is_on is set.
            if (AppState.getLoginResponse().subjectInfo != null && allSubjects.isEmpty()) {
                rebuildSubjects();
            }
            ret = io.reactivex.Observable.fromIterable(allSubjects).filter(item -> item.is_on).toList().blockingGet();
        }
        return Collections.unmodifiableList(ret);
    }


    public boolean isRetailSubject(long subjectId) {
        String subName = getSubjectName(subjectId);
        // A subject counts as retail when its name starts with the retail_hint string.
        return subName.startsWith(retailHint);
    }


    public int getCurrentSubjectId() {
        return currentSubjectIdLiveData().getValue();
    }


    public String getCurrentSubjectName() {
        return getSubjectName(currentSubjectIdLiveData().getValue());
    }

    public MutableLiveData<Integer> getCurrentSubjectIdLiveData() {
        return currentSubjectIdLiveData();
    }

    public void fetchSubjects() {
        ApiProvider.getKnowLedgeApi().fetchAllSubject("subjectstable")
                .subscribe(ResponseObserver.subscribe((SubjectInfo subjectInfo) -> {
                    onSubjectInfoLoaded(subjectInfo);
                }));
    }

    public void fetchHasNewSubjects() {

        ListHasnewSubjectInput req = new ListHasnewSubjectInput();
        ApiProvider.getTaskApi().listHasnewSubject(req.toMap())
                .subscribe(ResponseObserver.subscribe((ListHasnewSubjectOutput output) -> {
                    updateHasNewSubjects(output.retlist);
                }));
    }

    public MutableLiveData<Boolean> getHasNewLiveData() {
        return hasNewLiveData;
    }

    private static class DefaultLiveData<T> extends MutableLiveData<T> {

        /**
         * Sets a value at construction, so getValue returns a value before anything else sets one.
         */
        public DefaultLiveData(T value) {
            setValue(value);
        }
    }

}
