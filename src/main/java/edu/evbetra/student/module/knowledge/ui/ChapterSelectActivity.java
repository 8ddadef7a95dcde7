/*
 * Lets the user narrow textbooks for one subject by grade, version and volume, then pick a unit
 * from the chapter tree. initViews takes the SearchSharedLessonInput from "FORWARD_DATA" and
 * restores the three ids stored for that subject. loadData fetches the book info and draws a row
 * of selectable chips per filter; stored ids that are absent from the fetched lists are cleared.
 * Chapters load only while all three filters are set. Any exit goes through finishWithResult,
 * which returns the updated input and saves the ids only when all three are set.
 */
package edu.evbetra.student.module.knowledge.ui;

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

import com.unnamed.b.atv.model.TreeNode;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.FetchBookInfoInput;
import edu.evbetra.student.module.knowledge.api.input.QueryBookChapterInput;
import edu.evbetra.student.module.knowledge.api.input.SearchSharedLessonInput;
import edu.evbetra.student.module.knowledge.api.response.BookInfoOutput;
import edu.evbetra.student.module.knowledge.api.response.VersionTextBookDetailInfoOutput;
import edu.evbetra.student.module.knowledge.entity.BookInfos;
import edu.evbetra.student.module.knowledge.entity.Content;
import edu.evbetra.student.module.knowledge.entity.IdAndName;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.KnowledgeTreeBuilder;
import edu.evbetra.student.utils.ResponseObserver;

import java.util.List;

/**
 * 教材章节选择
 */
public class ChapterSelectActivity extends BaseActivity implements TreeNode.TreeNodeClickListener {

    private LinearLayout gradeContainer;
    private LinearLayout versionContainer;
    private LinearLayout partContainer;
    private RelativeLayout chapterContainer;
    private int padding;
    private int itemHeight;
    /**
     * Current filter ids; an empty string marks a filter as unselected, and countSelectedFilters
     * also treats null that way.
     */
    private String versionId = "";
    private String gradeId = "";
    private String partId = "";
    private String unitId = "";
    /**
     * Read to seed the unit id and written back with all four ids when a complete selection is
     * returned.
     */
    private SearchSharedLessonInput searchInput;
    /**
     * Holds the pixel size divided by screen density, which setTextSize takes as scaled pixels.
     * For example, 42 px at density 3.0 gives 14.
     */
    private int textSize;
    int selectedColor;
    int unselectedColor;
    /**
     * Inflated once and reused by getEmptyView.
     */
    private View emptyView;
    private BookInfos bookInfos;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chapter_select;
    }

    @Override
    protected void initListeners() {

        findViewById(R.id.student_title_back_img).setOnClickListener(v -> finishWithResult(true));

        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.lesson_share);
    }

    @Override
    protected void loadData() {
        gradeContainer = findViewById(R.id.ll_grade_container);
        versionContainer = findViewById(R.id.ll_version_container);
        partContainer = findViewById(R.id.ll_part_container);
        chapterContainer = findViewById(R.id.rl_chapter_container);

        loadBookInfo();
    }

    @Override
    protected void initViews() {
        searchInput = (SearchSharedLessonInput) getIntent().getSerializableExtra("FORWARD_DATA");
        padding = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_12);
        itemHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_56);
        textSize = (int) (getResources().getDimensionPixelOffset(R.dimen.dimen_sp_14) / AppState.screenDensity);

        // Grade, version and volume come from storage rather than from the input. Only the unit id
        // is read from the input, below.
        loadSavedIds(searchInput);

        // A null or empty unit id in the input falls back to "".
        unitId = getIdOrDefault(searchInput, "UNIT_ID", "");

        selectedColor = getResources().getColor(R.color.colorPrimary2);
        unselectedColor = getResources().getColor(R.color.gray99);
    }

    private TextView createChapterView(final String type, final IdAndName itemInfo, boolean selected) {
        TextView chapterView = new TextView(ChapterSelectActivity.this);
        chapterView.setText(itemInfo.name);
        // Chips are itemHeight minus padding on both sides tall. With 56 dp and 12 dp this is 32
        // dp. The half-padding margins leave a full padding between neighbouring chips (6 + 6 = 12
        // dp).
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight - padding * 2);
        layoutParams.leftMargin = padding / 2;
        layoutParams.rightMargin = padding / 2;
        chapterView.setLayoutParams(layoutParams);
        chapterView.setGravity(Gravity.CENTER);
        chapterView.setPadding(padding, 0, padding, 0);
        chapterView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_color_primary_white_selector));
        chapterView.setClickable(true);
        // The initial state is set without animation; later changes go through
        // setActivatedAnimated.
        chapterView.setActivated(selected);
        chapterView.setTextColor(selected ? selectedColor : unselectedColor);

        chapterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTypeSelected(type, itemInfo);
            }
        });
        // updateSelection reads this tag back to learn the chip's id, so every chip in a row must
        // carry its IdAndName.
        chapterView.setTag(itemInfo);
        chapterView.setTextSize(textSize);
        return chapterView;
    }

    private String getIdOrDefault(SearchSharedLessonInput searchInput, @SearchSharedLessonInput.IdType String type, String defaultId) {
        String id = searchInput.fetchId(type);

        if (!TextUtils.isEmpty(id)) return id;

        return defaultId;
    }

    private void loadSavedIds(SearchSharedLessonInput searchInput) {
        // Values are stored per subject id, so each subject remembers its own filter choices.
        gradeId = HomeworkUtils.getStoredString(getApplicationContext(), this.searchInput.subjectid.intValue(), "GRADE_ID");
        partId = HomeworkUtils.getStoredString(getApplicationContext(), this.searchInput.subjectid.intValue(), "VOL_ID");
        versionId = HomeworkUtils.getStoredString(getApplicationContext(), this.searchInput.subjectid.intValue(), "VERSION_ID");

        // These are the same keys finishWithResult writes, so the input starts out holding the
        // stored ids.
        searchInput.setId("GRADLE_ID", gradeId);
        searchInput.setId("VER_Id", versionId);
        searchInput.setId("VOL_ID", partId);
    }

    /**
     * 查验 保存的id是否能够在 返回的列表中找到
     */
    private String findIdInList(String id, List<IdAndName> ids) {
        // Returns id only when the list contains it, otherwise "". A stale stored id then shows
        // nothing highlighted. The caller stores the result back in the id fields. List entries
        // need non-null ids.
        if (ids == null || ids.size() == 0) {
            return "";
        }
        for (IdAndName e : ids) {
            if (e.id.equals(id)) {

                return id;
            }
        }

        return "";
    }

    private void onBookInfoLoaded(BookInfoOutput bookInfoOutput) {
        bookInfos = bookInfoOutput.convert();

        if (AppUtils.isEmpty(bookInfos.grades) ||
                AppUtils.isEmpty(bookInfos.parts) ||
                AppUtils.isEmpty(bookInfos.subjects) ||
                AppUtils.isEmpty(bookInfos.versions)) {
            // Reporting does not stop the method; the rows below are still built from these lists.
            AppUtils.reportError("book info is empty");
        }
        // Each stored id is checked against the fetched list before anything is drawn. A filter
        // whose id is missing starts unselected.
        String useGradleId = findIdInList(gradeId, bookInfos.grades);
        String useVersionId = findIdInList(versionId, bookInfos.versions);
        String usePartId = findIdInList(partId, bookInfos.parts);
        gradeId = useGradleId;
        versionId = useVersionId;
        partId = usePartId;

        // Chips follow the server's order. A chip starts active only when its id equals the
        // checked id.
        for (int i = 0; i < bookInfos.grades.size(); i++) {
            IdAndName gradeInfo = bookInfos.grades.get(i);
            TextView gradleView = createChapterView("TYPE_GRADE", gradeInfo, TextUtils.equals(useGradleId, gradeInfo.id));
            gradeContainer.addView(gradleView);
        }


        for (int i = 0; i < bookInfos.versions.size(); i++) {
            IdAndName versionInfo = bookInfos.versions.get(i);
            TextView versionView = createChapterView("TYPE_VERSION", versionInfo, TextUtils.equals(useVersionId, versionInfo.id));
            versionContainer.addView(versionView);
        }


        for (int j = 0; j < bookInfos.parts.size(); j++) {
            IdAndName partInfo = bookInfos.parts.get(j);
            TextView partView = createChapterView("TYPE_PART", partInfo, TextUtils.equals(usePartId, partInfo.id));
            partContainer.addView(partView);
        }


        // This does nothing unless all three checked ids survived.
        loadChapters();
    }

    /**
     * 加载教材版本
     */
    private void loadBookInfo() {
        FetchBookInfoInput fetchBookInfoInput = new FetchBookInfoInput();
        ResponseObserver<BookInfoOutput> observer = new ResponseObserver.Builder<BookInfoOutput>(this)
                .setSuccessCallback(new ResponseObserver.SuccessCallback<BookInfoOutput>() {
                    @Override
                    public void accept(BookInfoOutput bookInfoOutput) {
                        onBookInfoLoaded(bookInfoOutput);
                    }
                }).build();

        ApiProvider.getKnowLedgeApi().fetchBookInfo(fetchBookInfoInput.toMap()).subscribe(observer);
    }

    /**
     * 查询当前设置下的 章节数据
     */
    private void loadChapters() {

        // Needs grade, version and volume all non-empty. With fewer, the chapter area keeps
        // whatever it already shows.
        if (countSelectedFilters(false) == 3) {
            QueryBookChapterInput input = buildChapterInput();

            ResponseObserver<VersionTextBookDetailInfoOutput> observer =
                    new ResponseObserver.Builder<VersionTextBookDetailInfoOutput>(this).setSuccessCallback(
                            new ResponseObserver.SuccessCallback<VersionTextBookDetailInfoOutput>() {
                                @Override
                                public void accept(VersionTextBookDetailInfoOutput versionTextBookDetailInfoOutput) {
                                    onChapterLoaded(versionTextBookDetailInfoOutput);
                                }
                            }).setErrorCallback(new ResponseObserver.ErrorCallback() {
                        @Override
                        public void accept(Throwable throwable) {
                            // A failed request replaces any shown chapters with the empty view.
                            chapterContainer.removeAllViews();
                            chapterContainer.addView(getEmptyView());
                        }
                    }).setErrorRes(R.string.get_yj_lesson_book_failed).build();

            ApiProvider.getKnowLedgeApi().fetchBookChapter(input.toMap()).subscribe(observer);
        }
    }

    public QueryBookChapterInput buildChapterInput() {
        QueryBookChapterInput input = new QueryBookChapterInput();
        input.gradeid = this.gradeId;
        // Appending "" turns the numeric subject id into its text form, for example 3 becomes "3".
        input.subjectid = searchInput.subjectid + "";
        input.verid = this.versionId;
        input.volid = this.partId;

        return input;
    }

    private void onChapterLoaded(VersionTextBookDetailInfoOutput versionTextBookDetailInfoOutput) {
        List<Content> content = versionTextBookDetailInfoOutput.content;
        // Empty content replaces the chapters already shown with the empty view.
        if (content == null || content.size() < 1) {
            chapterContainer.removeAllViews();
            chapterContainer.addView(getEmptyView());
            return;
        }

        // A null tree also falls back to the empty view below.
        com.unnamed.b.atv.view.AndroidTreeView root = KnowledgeTreeBuilder.buildTree(this, content, this, false);
        chapterContainer.removeAllViews();
        if (root != null) {
            chapterContainer.addView(root.getView());
        } else {
            chapterContainer.addView(getEmptyView());
        }
    }

    @Override
    public void onClick(TreeNode node, Object value) {
        // Only leaf nodes end the selection. The leaf's value must be a Content, whose id becomes
        // the unit.
        if (node.isLeaf()) {
            unitId = ((Content) node.getValue()).id;
            finishWithResult(true);
        }
    }

    private void updateSelection(ViewGroup container, String targetId, String type) {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView childAt = (TextView) container.getChildAt(i);
            IdAndName idAndName = (IdAndName) childAt.getTag();

            // True only for the tapped chip, and only if it was inactive. Tapping an active chip
            // therefore deselects it, and every other chip in the row turns off.
            boolean activated = idAndName.id.equals(targetId) && !childAt.isActivated();


            if (idAndName.id.equals(targetId)) {
                // Any change to grade, version or volume clears the unit, because the chapter tree
                // changes with them.
                unitId = "";
                if (type.equals("TYPE_GRADE")) {
                    // Example: in a row with A active, tapping B sets gradeId to B and reloads
                    // chapters. Tapping B again sets gradeId to "" and loads nothing.
                    gradeId = activated ? idAndName.id : "";
                }
                if (type.equals("TYPE_VERSION")) {
                    versionId = activated ? idAndName.id : "";
                }
                if (type.equals("TYPE_PART")) {
                    partId = activated ? idAndName.id : "";
                }
            }

            setActivatedAnimated(childAt, activated);

            if (activated) {
                // Chapters reload only when a chip turns on. Deselecting leaves fewer than three
                // filters, so loadChapters would skip anyway.
                loadChapters();
            }
        }
    }

    private void setActivatedAnimated(TextView childAt, boolean activated) {
        // Animates only when the state actually changes, so unchanged chips do not flicker.
        if (childAt.isActivated() != activated) {
            if (activated) {
                activateView(childAt);
            } else {
                deactivateView(childAt);
            }
        }
    }

    private void activateView(TextView view) {
        // The chip drops to half alpha, then fades back to full; translation is reset to 0.
        view.setAlpha(0.5f);
        view.setActivated(true);
        view.setTextColor(selectedColor);
        ViewCompat.animate(view).alpha(1.0f).translationX(0.0f).translationY(0.0f).start();
    }

    private void deactivateView(TextView view) {
        view.setAlpha(0.5f);
        view.setActivated(false);
        view.setTextColor(unselectedColor);

        ViewCompat.animate(view).alpha(1.0f).translationX(0.0f).translationY(0.0f).start();
    }

    private void onTypeSelected(String type, IdAndName idAndName) {
        // type must be one of the three constants; any other value leaves the container null.
        ViewGroup sourceContainer = null;
        if (type.equals("TYPE_GRADE")) sourceContainer = gradeContainer;
        if (type.equals("TYPE_VERSION")) sourceContainer = versionContainer;
        if (type.equals("TYPE_PART")) sourceContainer = partContainer;
        updateSelection(sourceContainer, idAndName.id, type);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(true);
    }

    private void finishWithResult(boolean needResult) {
        // Every call here passes true. A result needs all three filters; the unit may still be ""
        // after a filter change.
        if (needResult && countSelectedFilters(false) == 3) {
            Intent data = new Intent();
            searchInput.setId("GRADLE_ID", gradeId);
            searchInput.setId("VOL_ID", partId);
            searchInput.setId("VER_Id", versionId);
            searchInput.setId("UNIT_ID", unitId);

            // Storage is updated only on this path, so the saved ids always form a complete set.
            saveIds();

            data.putExtra("FORWARD_DATA", searchInput);
            setResult(RESULT_OK, data);
        } else {
            // On cancel, the stored ids and the input object stay unchanged.
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    private void saveIds() {
        HomeworkUtils.saveStoredString(getApplicationContext(), searchInput.subjectid.intValue(), "GRADE_ID", gradeId);
        HomeworkUtils.saveStoredString(getApplicationContext(), searchInput.subjectid.intValue(), "VOL_ID", partId);
        HomeworkUtils.saveStoredString(getApplicationContext(), searchInput.subjectid.intValue(), "VERSION_ID", versionId);
    }

    /**
     * 统计当前已选的筛选项数量
     *
     * @param needUnit 是否计入 单元 id
     */
    private int countSelectedFilters(boolean needUnit) {
        // needUnit is false in every call here, so the count tops out at 3.
        int used = 0;
        if (!TextUtils.isEmpty(gradeId)) used++;
        if (!TextUtils.isEmpty(versionId)) used++;
        if (!TextUtils.isEmpty(partId)) used++;

        if (!TextUtils.isEmpty(unitId) && needUnit) used++;

        return used;
    }

    private View getEmptyView() {
        if (emptyView == null) {
            // Inflating with chapterContainer as parent but attach false gives the view matching
            // layout params without adding it.
            emptyView = LayoutInflater.from(this).inflate(R.layout.chapter_empty_view, chapterContainer, false);
        }

        // addView throws if the child already has a parent, so the cached view is detached before
        // it is handed out again.
        if (emptyView.getParent() != null) {
            ViewGroup parent = (ViewGroup) emptyView.getParent();
            parent.removeView(emptyView);
        }
        return emptyView;
    }
}
