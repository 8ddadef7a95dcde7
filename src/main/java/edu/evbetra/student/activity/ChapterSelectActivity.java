/*
 * Lets the user pick one grade, one version and one part from three rows of toggle buttons, then a
 * chapter leaf from a tree, and returns the result to the caller. initData reads the
 * SearchSharedLessonInput passed as "FORWARD_DATA" and restores the ids last saved for its
 * subject. loadBookInfo fetches the option lists, and showBookInfo builds the three rows and runs
 * the first chapter query. Row clicks go through updateSelection, which re-queries via
 * loadChapters once all three ids are set. finishWithResult writes the ids back into the same
 * input object, saves three of them per subject and returns that object.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.model.BookInfos;
import edu.evbetra.student.model.IdAndName;
import edu.evbetra.student.model.input.FetchBookInfoInput;
import edu.evbetra.student.model.input.QueryBookChapterInput;
import edu.evbetra.student.model.input.SearchSharedLessonInput;
import edu.evbetra.student.model.output.BookInfoOutput;
import edu.evbetra.student.model.output.VersionTextBookDetailInfoOutput;
import edu.evbetra.student.model.teacher.Content;
import edu.evbetra.student.utils.ApiSubscriber;
import edu.evbetra.student.utils.ChapterViewFactory;
import edu.evbetra.student.utils.CollectionUtils;
import edu.evbetra.student.utils.DataConverter;
import edu.evbetra.student.utils.HomeworkApi;

import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChapterSelectActivity extends BaseActivity2 implements com.unnamed.b.atv.model.TreeNode.TreeNodeClickListener {
    private View emptyView;
    RelativeLayout chapterContainer;
    private LinearLayout gradeContainer;
    private LinearLayout versionContainer;
    private LinearLayout partContainer;
    private int itemPadding;
    private int itemHeight;
    private int itemTextSize;
    /**
     * Each of the three row ids is "" when nothing is chosen in that row; countSelectedLevels
     * counts any non-empty one as chosen.
     */
    private String gradeId = "";
    private String versionId = "";
    private String partId = "";
    /**
     * Id of the chapter leaf picked in the tree. It is cleared whenever a row selection changes,
     * so a chapter picked under the earlier choice is not returned with the new one.
     */
    private String unitId = "";
    /**
     * Request object received from the caller and sent back to it. Its subjectid scopes both the
     * saved selections and the chapter query.
     */
    private SearchSharedLessonInput lessonInput;
    private BookInfos bookInfos;
    int selectedColor;
    int unselectedColor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chapter_select;
    }

    @Override
    protected void initViews() {
        gradeContainer = (LinearLayout) findViewById(R.id.ll_grade_container);
        versionContainer = (LinearLayout) findViewById(R.id.ll_version_container);
        partContainer = (LinearLayout) findViewById(R.id.ll_part_container);
        chapterContainer = (RelativeLayout) findViewById(R.id.rl_chapter_container);

        loadBookInfo();
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.lesson_share);
    }

    @Override
    protected void initData() {

        // Must be present: restoreSelections, buildQueryInput and finishWithResult all dereference
        // it.
        lessonInput = (SearchSharedLessonInput) getIntent().getSerializableExtra("FORWARD_DATA");

        itemPadding = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_12);
        itemHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_56);
        // Turns the pixel size back into a unit value for setTextSize, which takes scaled pixels
        // by default. For example, a 28 px offset divided by a density of 2 gives 14; the int cast
        // drops any fraction.
        itemTextSize = (int) (getResources().getDimensionPixelOffset(R.dimen.dimen_sp_14) / AppContext.density);
        // Restored ids may be stale. showBookInfo later keeps each one only if the fetched list
        // still contains it.
        restoreSelections(lessonInput);
        unitId = getIdOrDefault(lessonInput, "UNIT_ID", "");
        selectedColor = getResources().getColor(R.color.colorPrimary2);
        unselectedColor = getResources().getColor(R.color.gray99);
    }

    /**
     * Returns the id stored in lessonInput under key, or defaultValue when that id is null or
     * empty.
     */
    private String getIdOrDefault(SearchSharedLessonInput lessonInput, @SearchSharedLessonInput.IdType String key, String defaultValue) {

        String value = lessonInput.fetchId(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Fetches the grade, version and part lists on the io scheduler and hands them to showBookInfo
     * on the main thread. Unlike loadChapters, no error action is set here.
     */
    private void loadBookInfo() {

        FetchBookInfoInput input = new FetchBookInfoInput();
        Map<String, String> args = input.toMap();

        ApiSubscriber<BookInfoOutput> subscriber = new ApiSubscriber.ApiSubscriberBuilder<BookInfoOutput>(this)
                .success(new Action1<BookInfoOutput>() {
                    @Override
                    public void call(BookInfoOutput bookInfo) {
                        showBookInfo(bookInfo);
                    }
                }).build();
        HomeworkApi.fetchBookInfo(args).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void loadChapters() {

        // Passing false leaves unitId out of the count, so the query runs only when grade, version
        // and part are all set. After one row is deselected the count is 2, and the tree already
        // on screen stays.
        int selectedLevel = countSelectedLevels(false);
        if (selectedLevel != 3) {
            return;
        }
        QueryBookChapterInput input = buildQueryInput();
        ApiSubscriber<VersionTextBookDetailInfoOutput> subscriber = new ApiSubscriber.ApiSubscriberBuilder<VersionTextBookDetailInfoOutput>(this)
                .success(new Action1<VersionTextBookDetailInfoOutput>() {
                    @Override
                    public void call(VersionTextBookDetailInfoOutput versionTextBook) {
                        showChapters(versionTextBook);

                    }
                }).error(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A failed query replaces any earlier tree with the empty view, so an old
                        // tree is not left showing for the new selection.
                        chapterContainer.removeAllViews();
                        chapterContainer.addView(getEmptyView());
                    }
                }).errorMessage(R.string.get_yj_lesson_book_failed)
                .build();
        HomeworkApi.queryBookChapter(input.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void showChapters(VersionTextBookDetailInfoOutput output) {
        // A null or empty list replaces whatever the container shows with the empty view.
        List<Content> contents = output.content;
        // Empty or null content replaces whatever the container already shows with the empty view.
        if (contents == null || contents.size() < 1) {
            chapterContainer.removeAllViews();
            chapterContainer.addView(getEmptyView());
            return;
        }

        // This activity is passed as the node click listener, so leaf taps arrive in
        // onClick(TreeNode, Object).
        com.unnamed.b.atv.view.AndroidTreeView container = ChapterViewFactory.createChapterTree(this, contents, this);
        chapterContainer.removeAllViews();
        if (container != null) {
            chapterContainer.addView(container.getView());
        } else {
            chapterContainer.addView(getEmptyView());
        }

    }

    private void showBookInfo(BookInfoOutput output) {
        bookInfos = output.convert();

        // Empty lists are only logged; the rows below are still built from the lists as returned.
        if (CollectionUtils.isEmpty(bookInfos.grades) || CollectionUtils.isEmpty(bookInfos.parts) ||
                CollectionUtils.isEmpty(bookInfos.subjects) || CollectionUtils.isEmpty(bookInfos.versions)) {
            CollectionUtils.log("book info is empty");
        }
        //display grade list, select current grade simultaneously;
        String gradeSelected = findSelectedId(gradeId, bookInfos.grades);
        String versionSelected = findSelectedId(versionId, bookInfos.versions);
        String partSelected = findSelectedId(partId, bookInfos.parts);
        // Writing the checked values back turns a restored id that is missing from the lists into
        // "", so loadChapters will not query with it.
        gradeId = gradeSelected;
        versionId = versionSelected;
        partId = partSelected;

        for (int i = 0; i < bookInfos.grades.size(); i++) {
            IdAndName grade = bookInfos.grades.get(i);
            // The tag string later routes clicks on this item to the matching row container and id
            // field.
            TextView view = createItemView("TYPE_GRADE", grade, TextUtils.equals(gradeSelected, grade.id));
            gradeContainer.addView(view);
        }


        for (int i = 0; i < bookInfos.versions.size(); i++) {
            IdAndName ver = bookInfos.versions.get(i);
            TextView view = createItemView("TYPE_VERSION", ver, TextUtils.equals(versionSelected, ver.id));
            versionContainer.addView(view);
        }
        for (int i = 0; i < bookInfos.parts.size(); i++) {
            IdAndName part = bookInfos.parts.get(i);
            TextView view = createItemView("TYPE_PART", part, TextUtils.equals(partSelected, part.id));
            partContainer.addView(view);
        }

        //初始化时就获取
        loadChapters();

    }

    /**
     * Returns the given id only when some item in the list has exactly that id; otherwise, and for
     * a null or empty list, returns "". It is used for all three rows despite the parameter names.
     */
    private String findSelectedId(String partId, List<IdAndName> parts) {

        if (parts == null || parts.size() == 0) {
            return "";
        }
        for (IdAndName idAndName : parts) {
            if (idAndName.id.equals(partId)) {
                return partId;
            }
        }
        return "";
    }

    /**
     * Builds one toggle item for a row. Its height is itemHeight minus twice itemPadding, so 56dp
     * minus 2×12dp gives 32dp. Half the padding (6dp) goes on each side as margin.
     */
    private TextView createItemView(final String tag, final IdAndName item, boolean selected) {
        TextView tv = new TextView(this);
        tv.setText(item.name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                itemHeight - 2 * itemPadding);
        params.leftMargin = itemPadding / 2;
        params.rightMargin = itemPadding / 2;
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        tv.setPadding(itemPadding, 0, itemPadding, 0);
        tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_color_primary_white_selector));
        tv.setClickable(true);

        tv.setActivated(selected);
        tv.setTextColor(selected ? selectedColor : unselectedColor);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemToContainer(tag, item);
            }
        });

        // updateSelection reads each child's id from this IdAndName tag, so every child in the
        // three rows must carry one.
        tv.setTag(item);
        tv.setTextSize(itemTextSize);
        return tv;
    }

    /**
     * Maps the row tag to its container; the three tag strings must match those passed to
     * createItemView in showBookInfo.
     */
    private void addItemToContainer(String tag, IdAndName item) {
        LinearLayout container = null;
        if (tag.equals("TYPE_GRADE")) {
            container = gradeContainer;
        }
        if (tag.equals("TYPE_VERSION")) {
            container = versionContainer;
        }
        if (tag.equals("TYPE_PART")) {
            container = partContainer;
        }

        updateSelection(container, item.id, tag);
    }

    /**
     * Toggles the clicked id within one row and deactivates every other item. For example, with A
     * active, clicking B makes B the row's id, activates B, deactivates A and reloads chapters.
     * Clicking B again sets the id to "" and deactivates B without a reload.
     */
    private void updateSelection(ViewGroup container, String selectedId, String tag) {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView child = (TextView) container.getChildAt(i);
            IdAndName tag1 = (IdAndName) child.getTag();
            // True only for the clicked item when it was not already active; a second click on an
            // active item therefore deselects it.
            boolean selected = tag1.id.equals(selectedId) && !child.isActivated();
            if (tag1.id.equals(selectedId)) {
                // Any change in a row invalidates the chapter chosen earlier.
                unitId = "";
                //存储选中的id;
                if (tag.equals("TYPE_GRADE")) {
                    gradeId = selected ? tag1.id : "";
                }
                if (tag.equals("TYPE_VERSION")) {
                    versionId = selected ? tag1.id : "";
                }
                if (tag.equals("TYPE_PART")) {
                    partId = selected ? tag1.id : "";
                }
            }
            applyItemState(child, selected);

            // Only a newly activated item triggers a query. Deselecting leaves one id empty, so
            // loadChapters would return early anyway.
            if (selected) {
                loadChapters();
            }
        }
    }

    /**
     * Does nothing when the item already shows the wanted state, so unaffected items do not replay
     * the fade.
     */
    private void applyItemState(TextView child, boolean selected) {
        if (child.isActivated() == selected) {
            return;
        }
        if (selected) {
            activateItem(child);
        } else {
            deactivateItem(child);
        }
    }

    /**
     * Drops to half opacity and animates back to full, giving a brief fade as the selection
     * changes; translation is reset to 0 as well.
     */
    private void deactivateItem(TextView child) {
        child.setAlpha(0.5f);
        child.setActivated(false);
        child.setTextColor(unselectedColor);
        ViewCompat.animate(child)
                .alpha(1)
                .translationX(0)
                .translationY(0)
                .start();
    }

    private void activateItem(TextView child) {
        child.setAlpha(0.5f);
        child.setActivated(true);
        child.setTextColor(selectedColor);
        ViewCompat.animate(child)
                .alpha(1)
                .translationX(0)
                .translationY(0)
                .start();

    }

    /**
     * subjectid is concatenated with "" to get its string form. The three ids are sent as they
     * stand, so the caller checks that all are set first.
     */
    public QueryBookChapterInput buildQueryInput() {
        QueryBookChapterInput input = new QueryBookChapterInput();
        input.gradeid = gradeId;
        input.subjectid = lessonInput.subjectid + "";
        input.verid = versionId;
        input.volid = partId;
        return input;
    }

    @Override
    public void onClick(com.unnamed.b.atv.model.TreeNode view, Object data) {

        if (view.isLeaf()) {
            Content item = (Content) view.getValue();
            unitId = item.id;
            finishWithResult(true);
        }
    }

    /**
     * Cancels when result is false or fewer than three rows are chosen. A chosen unit is not
     * required, so back with all three rows set still returns RESULT_OK, with unitId possibly "".
     */
    private void finishWithResult(boolean result) {
        if (!result || countSelectedLevels(false) != 3) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            // These lessonInput keys are the same ones restoreSelections writes.
            lessonInput.setId("GRADLE_ID", gradeId);
            lessonInput.setId("VOL_ID", partId);
            lessonInput.setId("VER_Id", versionId);
            lessonInput.setId("UNIT_ID", unitId);
            // Saves the choice per subject so the next restoreSelections for that subject starts
            // from it.
            saveSelections();
            data.putExtra("FORWARD_DATA", lessonInput);
            setResult(RESULT_OK, data);
        }

        finish();
    }

    private void saveSelections() {

        DataConverter.saveSelection(getApplicationContext(), lessonInput.subjectid, "GRADE_ID", gradeId);
        DataConverter.saveSelection(getApplicationContext(), lessonInput.subjectid, "VOL_ID", partId);
        DataConverter.saveSelection(getApplicationContext(), lessonInput.subjectid, "VERSION_ID", versionId);
    }

    /**
     * Counts the non-empty ids. unitId is counted only when atLast is true, and every call here
     * passes false. For example, grade "5", version "" and part "2" give 2.
     */
    private int countSelectedLevels(boolean atLast) {
        int count = 0;
        if (!TextUtils.isEmpty(gradeId)) {
            ++count;
        }
        if (!TextUtils.isEmpty(versionId)) {
            ++count;
        }
        if (!TextUtils.isEmpty(partId)) {
            ++count;
        }
        if (!TextUtils.isEmpty(unitId) && atLast) {
            ++count;
        }
        return count;
    }

    @Override
    public void onBackPressed() {
        finishWithResult(true);
    }

    /**
     * Reads the three ids saved for this subject (empty when none, as later checks assume) and
     * mirrors them into lessonInput under the keys finishWithResult uses.
     */
    private void restoreSelections(SearchSharedLessonInput lessonInput) {
        gradeId = DataConverter.getSelection(getApplicationContext(), lessonInput.subjectid, "GRADE_ID");
        partId = DataConverter.getSelection(getApplicationContext(), lessonInput.subjectid, "VOL_ID");
        versionId = DataConverter.getSelection(getApplicationContext(), lessonInput.subjectid, "VERSION_ID");

        lessonInput.setId("GRADLE_ID", gradeId);
        lessonInput.setId("VER_Id", versionId);
        lessonInput.setId("VOL_ID", partId);

    }

    /**
     * Inflates the empty view once and reuses it. The container is passed only for layout params,
     * with attachToRoot false.
     */
    final View getEmptyView() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.chapter_empty_view, chapterContainer, false);
        }
        // A view can have only one parent, so it is detached before being returned; otherwise
        // addView on the container would throw.
        if (emptyView.getParent() != null) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        return emptyView;
    }
}
