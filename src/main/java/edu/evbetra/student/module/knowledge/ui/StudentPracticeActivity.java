/*
 * Lets a student pick a textbook through four linked levels: subject, version, grade and volume.
 * It then opens StudentLessonTreeActivity with the four chosen ids. fetchBookInfo loads the book
 * tree and drops disabled subjects, and BookOptionAdapter.loadSavedSelection restores earlier
 * picks from the prefs keys book_subject_id, book_version_id, book_grade_id and book_volume_id.
 * Tapping a grid cell fills SubOptionAdapter with the children of the parent level's current
 * choice and toggles that list open or shut. Tapping a list row goes through selectOption, which
 * stores the id, sets the matching selected field and clears deeper levels. The four selected
 * fields are shared by the activity and BookOptionAdapter, and refreshStartButton enables the
 * start button only when all four are set.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.FetchBookInfoInput;
import edu.evbetra.student.module.knowledge.entity.IdAndName;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.main.ui.State;
import edu.evbetra.student.module.me.api.response.BookInfoOutput2;
import edu.evbetra.student.utils.ResponseObserver;

import java.util.ArrayList;
import java.util.List;

public class StudentPracticeActivity extends BaseActivity {

    /**
     * Created in initViews and handed to fetchBookInfo from loadData.
     */
    private FetchBookInfoInput fetchInput;
    /**
     * Book tree from the last successful fetch, with subjects whose subject_status is false
     * removed. It is null until that callback runs. Grid cell 0, selectOption case 0 and
     * loadSavedSelection walk its list.
     */
    private BookInfoOutput2 bookInfo;

    private ListView subOptionsList;
    private SubOptionAdapter subOptionAdapter;

    private BookOptionAdapter bookOptionAdapter;
    private Button beginLearningButton;
    private GridView optionsGrid;

    /**
     * Current choice at each level. Each one is looked up inside the list of the level above, and
     * choosing a level nulls every deeper one, so a non-null field always belongs to its parent's
     * list.
     */
    private BookInfoOutput2.Subject selectedSubject;
    private BookInfoOutput2.Version selectedVersion;
    private BookInfoOutput2.Grade selectedGrade;
    private BookInfoOutput2.Volume selectedVolume;

    /**
     * Grid index 0 to 3 whose children the sub list shows. It is set when the list opens and read
     * by selectOption and SubOptionAdapter.getView.
     */
    private int selectedOption;
    /**
     * True while the sub list is open. The next grid tap that builds a non-empty list closes it
     * instead of switching level.
     */
    private boolean subOptionsVisible = false;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_practice;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleContent = (TextView) findViewById(R.id.student_title_content);
        titleContent.setText(R.string.student_yj_lesson);
    }

    @Override
    protected void loadData() {
        beginLearningButton = (Button) findViewById(R.id.begin_learning);
        optionsGrid = (GridView) findViewById(R.id.options_group);
        bookOptionAdapter = new BookOptionAdapter(getApplicationContext());
        optionsGrid.setAdapter(bookOptionAdapter);
        optionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows for the tapped level are built from the parent's current choice. If the
                // parent has no choice, a warning toast is shown and items stays empty.
                List<IdAndName> items = new ArrayList<>();
                switch (i) {
                    case 0:
                        // 加载科目
                        for (BookInfoOutput2.Subject subject : bookInfo.list) {
                            IdAndName item = new IdAndName();
                            item.id = String.valueOf(subject.subject_id);
                            item.name = subject.subject_name;
                            items.add(item);
                        }
                        break;

                    case 1:
                        // 加载版本
                        if (selectedSubject != null) {
                            for (BookInfoOutput2.Version version : selectedSubject.ver_list) {
                                IdAndName item = new IdAndName();
                                item.id = String.valueOf(version.ver_id);
                                item.name = version.ver_name;
                                items.add(item);
                            }
                        } else {
                            ToastUtils.showToast(StudentPracticeActivity.this, R.string.warn_select_subject);
                        }
                        break;

                    case 2:
                        // 加载年级
                        if (selectedVersion != null) {
                            for (BookInfoOutput2.Grade grade : selectedVersion.grade_list) {
                                IdAndName item = new IdAndName();
                                item.id = String.valueOf(grade.grade_id);
                                item.name = grade.grade_name;
                                items.add(item);
                            }
                        } else {
                            ToastUtils.showToast(StudentPracticeActivity.this, R.string.warn_select_version);
                        }
                        break;

                    case 3:
                        // 加载册次
                        if (selectedGrade != null) {
                            for (BookInfoOutput2.Volume volume : selectedGrade.vol_list) {
                                IdAndName item = new IdAndName();
                                item.id = String.valueOf(volume.vol_id);
                                item.name = volume.vol_name;
                                items.add(item);
                            }
                        } else {
                            ToastUtils.showToast(StudentPracticeActivity.this, R.string.warn_select_grade);
                        }
                        break;
                }

                // An empty list changes nothing, so a tap that only showed a toast never opens or
                // closes the sub list.
                if (items.size() > 0) {
                    subOptionAdapter.setItems(items);
                    // Both visibilities are read before subOptionsVisible flips. When the list is
                    // closed it becomes visible and the button goes INVISIBLE, and when it is open
                    // the reverse happens. Example: the list is open on grade (2) and subject (0)
                    // is tapped; subject rows are loaded, but the list closes and no cell stays
                    // highlighted.
                    subOptionsList.setVisibility(subOptionsVisible ? View.GONE : View.VISIBLE);
                    beginLearningButton.setVisibility(subOptionsVisible ? View.VISIBLE : View.INVISIBLE);

                    // 改变状态
                    if (subOptionsVisible) {
                        subOptionsVisible = false;
                        // -1 matches no case in clearOptionsFrom, so this only unhighlights every
                        // cell and redraws. All chosen labels, ids and prefs stay as they were.
                        bookOptionAdapter.clearOptionsFrom(-1);
                    } else {
                        subOptionsVisible = true;
                        // The list was made visible above before highlightOption redraws, so
                        // getView for this cell sees it visible and draws the connecting line.
                        selectedOption = i;
                        bookOptionAdapter.highlightOption(selectedOption);
                    }
                }
            }
        });

        // Both fields are assigned here, before any grid tap can reach the listener above that
        // uses them.
        subOptionsList = (ListView) findViewById(R.id.options_sub_list);
        subOptionAdapter = new SubOptionAdapter();
        subOptionsList.setAdapter(subOptionAdapter);
        subOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Picking an entry always closes the list. item.id was built with String.valueOf
                // from an int id, so Integer.valueOf turns it back. refreshStartButton then re-checks
                // whether all four levels are chosen.
                subOptionsVisible = false;

                IdAndName item = (IdAndName) subOptionAdapter.getItem(index);
                bookOptionAdapter.selectOption(selectedOption, Integer.valueOf(item.id));

                subOptionsList.setVisibility(View.GONE);
                // Showing the button again undoes the INVISIBLE set when the list opened.
                // refreshStartButton then decides whether it is clickable.
                beginLearningButton.setVisibility(View.VISIBLE);
                refreshStartButton();
            }
        });

        beginLearningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // refreshStartButton makes the button clickable only when all four selections are
                // non-null. The ids are passed as strings.
                Intent intent = new Intent(StudentPracticeActivity.this, StudentLessonTreeActivity.class);
                intent.putExtra("verid", String.valueOf(selectedVersion.ver_id));
                intent.putExtra("subjectid", String.valueOf(selectedSubject.subject_id));
                intent.putExtra("gradeid", String.valueOf(selectedGrade.grade_id));
                intent.putExtra("volid", String.valueOf(selectedVolume.vol_id));
                startActivity(intent);
            }
        });

        // Runs before the fetch, while all four selections are still null, so the button starts
        // out disabled. The success callback calls it again after restoring saved picks.
        refreshStartButton();
        fetchBookInfo(fetchInput);
    }

    @Override
    protected void initViews() {
        fetchInput = new FetchBookInfoInput();
    }

    private void fetchBookInfo(FetchBookInfoInput input) {
        ResponseObserver<BookInfoOutput2> observer = new ResponseObserver.Builder<BookInfoOutput2>(this)
                .setSuccessCallback(new ResponseObserver.SuccessCallback<BookInfoOutput2>() {
                    @Override
                    public void accept(BookInfoOutput2 output) {
                        // 只保留 subject_status 为 true 的科目
                        List<BookInfoOutput2.Subject> allSubjects = output.list;
                        ArrayList<BookInfoOutput2.Subject> enabledSubjects = new ArrayList<>();
                        for (BookInfoOutput2.Subject subject : allSubjects) {
                            // Example: three subjects with status true, false, true leave two
                            // entries. A disabled subject therefore never appears in grid cell 0
                            // and cannot be restored by loadSavedSelection, even if its id is
                            // saved.
                            if (subject.subject_status) {
                                enabledSubjects.add(subject);
                            }
                        }
                        output.list = enabledSubjects;

                        // bookInfo must be assigned before loadSavedSelection, which reads
                        // bookInfo.list. The notify then draws the restored labels, and
                        // refreshStartButton enables the button if the restored chain is complete.
                        bookInfo = output;
                        bookOptionAdapter.loadSavedSelection();
                        bookOptionAdapter.notifyDataSetChanged();
                        refreshStartButton();
                    }
                }).build();
        ApiProvider.getKnowLedgeApi().fetchBookInfo2().subscribe(observer);
    }

    // 科目、版本、年级、册次都选好后才启用开始按钮
    private void refreshStartButton() {
        // Clickability and background are written only when the state actually changes, so calling
        // this after every change does no repeated work.
        if (selectedSubject == null || selectedVersion == null || selectedGrade == null || selectedVolume == null) {
            if (beginLearningButton.isClickable()) {
                beginLearningButton.setClickable(false);
                beginLearningButton.setBackgroundResource(R.drawable.student_disable_learning);
            }
        } else {
            if (!beginLearningButton.isClickable()) {
                beginLearningButton.setClickable(true);
                beginLearningButton.setBackgroundResource(R.drawable.bg_button_common);
            }
        }
    }

    /**
     * Holds the four grid cells in the fixed order subject, version, grade, volume. options is
     * empty until loadSavedSelection fills it. highlightOption, selectOption, clearOptionsFrom and
     * getView all index into it by that order.
     */
    private class BookOptionAdapter extends BaseAdapter {
        private Context context;
        private List<BookOption> options;

        public BookOptionAdapter(Context context) {
            this.context = context;
            options = new ArrayList<>();
        }

        /**
         * Appends the four cells and restores the saved chain from the top down. A level is
         * restored only if its parent was restored and its saved id is above 0 and still present
         * in the parent's list. A cell with no match keeps a null label, so getView shows its
         * defaultLabel.
         */
        public void loadSavedSelection() {
            // 科目
            BookOption subjectOption = new BookOption();
            subjectOption.selectedIconRes = R.drawable.book_version_selected;
            subjectOption.unselectedIconRes = R.drawable.book_version_unselect;
            subjectOption.defaultLabel = context.getString(R.string.subject);
            int subjectId = PrefsUtils.getInt(this.context, "book_subject_id", -1);
            int currentSubjectId = SubjectManager.getInstance().getSubjectId(State.KNOWLEDGE);

            // Example: prefs hold subject 3 but SubjectManager reports 5. clear becomes true and
            // prefs are set to 5. Version, grade and volume are then not restored, even if their
            // saved ids still exist, because each later block checks !clear.
            boolean clear = subjectId != currentSubjectId;
            if (clear) {
                // 如果学科和之前保存的不一样
                // 就更新它
                subjectId = currentSubjectId;
                PrefsUtils.putInt(this.context, "book_subject_id", subjectId);
            }

            // The subject id from SubjectManager is the one used. If it is 0 or less, or missing
            // from the enabled list, no subject is restored and so no deeper level is restored
            // either.
            if (subjectId > 0) {
                for (BookInfoOutput2.Subject subject : bookInfo.list) {
                    if (subjectId == subject.subject_id) {
                        subjectOption.id = subject.subject_id;
                        subjectOption.label = subject.subject_name;
                        selectedSubject = subject;
                        break;
                    }
                }
            }
            options.add(subjectOption);

            // 版本
            BookOption versionOption = new BookOption();
            versionOption.selectedIconRes = R.drawable.book_subject_selected;
            versionOption.unselectedIconRes = R.drawable.book_subject_unselect;
            versionOption.defaultLabel = context.getString(R.string.version);
            int versionId = PrefsUtils.getInt(this.context, "book_version_id", -1);

            // Needs the subject restored just above. Otherwise selectedVersion stays null and the
            // grade and volume blocks are skipped in turn.
            if (!clear && selectedSubject != null && versionId > 0) {
                // 保存的版本还存在
                for (BookInfoOutput2.Version version : selectedSubject.ver_list) {
                    if (versionId == version.ver_id) {
                        // 给版本赋值
                        versionOption.id = version.ver_id;
                        versionOption.label = version.ver_name;
                        selectedVersion = version;
                        break;
                    }
                }
            }
            options.add(versionOption);

            // 年级
            BookOption gradeOption = new BookOption();
            gradeOption.selectedIconRes = R.drawable.book_grade_selected;
            gradeOption.unselectedIconRes = R.drawable.book_grade_unselect;
            gradeOption.defaultLabel = context.getString(R.string.grade);
            int gradeId = PrefsUtils.getInt(this.context, "book_grade_id", -1);

            if (!clear && selectedVersion != null && gradeId > 0) {
                // 保存的年级还存在
                for (BookInfoOutput2.Grade grade : selectedVersion.grade_list) {
                    if (gradeId == grade.grade_id) {
                        // 给年级赋值
                        gradeOption.id = grade.grade_id;
                        gradeOption.label = grade.grade_name;
                        selectedGrade = grade;
                        break;
                    }
                }
            }
            options.add(gradeOption);

            // 册次
            BookOption volumeOption = new BookOption();
            volumeOption.selectedIconRes = R.drawable.book_part_selected;
            volumeOption.unselectedIconRes = R.drawable.book_part_unselect;
            volumeOption.defaultLabel = context.getString(R.string.part);
            int volumeId = PrefsUtils.getInt(this.context, "book_volume_id", -1);

            if (!clear && selectedGrade != null && volumeId > 0) {
                for (BookInfoOutput2.Volume volume : selectedGrade.vol_list) {
                    if (volumeId == volume.vol_id) {
                        // 给册次赋值
                        volumeOption.id = volume.vol_id;
                        volumeOption.label = volume.vol_name;
                        selectedVolume = volume;
                        break;
                    }
                }
            }
            options.add(volumeOption);
        }

        /**
         * Marks only the cell at index as selected. getView then draws it with the blue flag and,
         * while the sub list is visible, its line.
         */
        public void highlightOption(int index) {
            for (int i = 0; i < options.size(); i++) {
                BookOption option = options.get(i);
                if (i == index) {
                    option.selected = true;
                } else {
                    option.selected = false;
                }
            }

            options.get(index).selected = true;
            notifyDataSetChanged();
        }

        /**
         * index is the grid level and selectedId an id taken from that level's list. The prefs key
         * is written before the lookup. For cases 1 to 3 the parent's selected field is
         * dereferenced, and it is set whenever the grid opened that level's list, since a null
         * parent shows a toast instead.
         */
        public void selectOption(int index, int selectedId) {
            switch (index) {
                case 0:
                    PrefsUtils.putInt(context, "book_subject_id", selectedId);

                    // 设置选择
                    for (BookInfoOutput2.Subject subject : bookInfo.list) {
                        if (selectedId == subject.subject_id) {
                            options.get(index).label = subject.subject_name;
                            options.get(index).id = subject.subject_id;
                            selectedSubject = subject;
                            // Deeper choices come from the old subject's tree, so they are dropped
                            // together with their cells via clearOptionsFrom(1).
                            selectedVersion = null;
                            selectedGrade = null;
                            selectedVolume = null;
                            break;
                        }
                    }

                    // Resets cells 1 to 3 and their prefs to -1, matching the fields nulled above.
                    // Case 1 does the same from 2 and case 2 from 3.
                    clearOptionsFrom(1);
                    break;

                case 1:
                    PrefsUtils.putInt(context, "book_version_id", selectedId);

                    // 设置选择
                    for (BookInfoOutput2.Version version : selectedSubject.ver_list) {
                        if (selectedId == version.ver_id) {
                            options.get(index).label = version.ver_name;
                            options.get(index).id = version.ver_id;
                            selectedVersion = version;
                            selectedGrade = null;
                            selectedVolume = null;
                            break;
                        }
                    }

                    clearOptionsFrom(2);
                    break;

                case 2:
                    PrefsUtils.putInt(context, "book_grade_id", selectedId);

                    // 设置选择
                    for (BookInfoOutput2.Grade grade : selectedVersion.grade_list) {
                        if (selectedId == grade.grade_id) {
                            options.get(index).label = grade.grade_name;
                            options.get(index).id = grade.grade_id;
                            selectedGrade = grade;
                            selectedVolume = null;
                            break;
                        }
                    }

                    clearOptionsFrom(3);
                    break;

                case 3:
                    PrefsUtils.putInt(context, "book_volume_id", selectedId);

                    // 设置选择
                    for (BookInfoOutput2.Volume volume : selectedGrade.vol_list) {
                        if (selectedId == volume.vol_id) {
                            options.get(index).label = volume.vol_name;
                            options.get(index).id = volume.vol_id;
                            selectedVolume = volume;
                            break;
                        }
                    }

                    // The volume has no deeper level, so nothing is cleared here.
                    break;
            }

            // Choosing a row closes the list, so no cell stays highlighted.
            for (int i = 0; i < options.size(); i++) {
                options.get(i).selected = false;
            }

            notifyDataSetChanged();
        }

        /**
         * Cases fall through with no break until case 3, so a start index k resets every level
         * from k to 3. Example: 2 sets the grade and volume labels to empty, their ids to -1 and
         * their prefs to -1. Any other value, such as -1, resets no level.
         */
        public void clearOptionsFrom(int startIndex) {
            switch (startIndex) {
                case 0:
                    // An empty label makes getView fall back to defaultLabel and draw the cell as
                    // empty.
                    options.get(0).label = "";
                    options.get(0).id = -1;
                    PrefsUtils.putInt(this.context, "book_subject_id", -1);

                case 1:
                    options.get(1).label = "";
                    options.get(1).id = -1;
                    PrefsUtils.putInt(this.context, "book_version_id", -1);

                case 2:
                    options.get(2).label = "";
                    options.get(2).id = -1;
                    PrefsUtils.putInt(this.context, "book_grade_id", -1);

                case 3:
                    options.get(3).label = "";
                    options.get(3).id = -1;
                    PrefsUtils.putInt(this.context, "book_volume_id", -1);
                    break;
            }

            // Unhighlights every cell whatever the start index, so the next draw shows no open
            // cell.
            for (int i = 0; i < options.size(); i++) {
                options.get(i).selected = false;
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int i) {
            return options.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row reuses the holder stored in its tag. Otherwise a new row is inflated
            // and its holder tagged, so findViewById runs once per row view.
            OptionViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.student_item_book_option, null);
                holder = new OptionViewHolder();
                holder.iconView = (ImageView) view.findViewById(R.id.book_icon);
                holder.textView = (TextView) view.findViewById(R.id.book_type);
                holder.flagView = (ImageView) view.findViewById(R.id.book_flag);
                holder.lineView = (ImageView) view.findViewById(R.id.book_line);
                view.setTag(holder);
            } else {
                holder = (OptionViewHolder) view.getTag();
            }

            BookOption option = options.get(i);
            // A cell has one of three looks. Open (selected): blue text, unselected icon and the
            // collect flag. Chosen: blue label, selected icon and filled expand flag. Empty: black
            // default label, unselected icon and plain expand flag.
            boolean labelAvailable = !TextUtils.isEmpty(option.label);
            holder.textView.setText(labelAvailable ? option.label : option.defaultLabel);

            if (!labelAvailable || option.selected) {
                holder.textView.setTextColor(this.context.getResources().getColor(R.color.yjyx_black));
                holder.iconView.setBackgroundResource(option.unselectedIconRes);
            } else {
                holder.textView.setTextColor(this.context.getResources().getColor(R.color.yjyx_light_blue));
                holder.iconView.setBackgroundResource(option.selectedIconRes);
            }

            // The blue text here overrides the black set above, so an open cell is blue even with
            // no label.
            if (option.selected) {
                holder.flagView.setBackgroundResource(R.drawable.student_book_collect_blue);
                holder.textView.setTextColor(this.context.getResources().getColor(R.color.yjyx_light_blue));
            } else {
                if (labelAvailable) {
                    holder.flagView.setBackgroundResource(R.drawable.student_book_expland_selected);
                } else {
                    holder.flagView.setBackgroundResource(R.drawable.student_book_expland);
                }
            }

            // The line joins the open cell to the sub list and is shown only while that list is on
            // screen. That is why the grid listener shows the list before calling highlightOption.
            if (option.selected && subOptionsList.getVisibility() == View.VISIBLE) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.INVISIBLE);
            }

            return view;
        }

        private class OptionViewHolder {
            public ImageView iconView;
            public TextView textView;
            public ImageView flagView;
            public ImageView lineView;
        }

        private class BookOption {
            public int selectedIconRes;
            public int unselectedIconRes;
            public String defaultLabel;
            public String label;
            public int id;
            boolean selected;
        }
    }

    /**
     * Rows for the level named by selectedOption. setItems copies the entries into its own list,
     * so the caller's list is not kept.
     */
    private class SubOptionAdapter extends BaseAdapter {
        private List<IdAndName> items;

        public SubOptionAdapter() {
            items = new ArrayList<>();
        }

        /**
         * The old rows are replaced rather than appended to, and the notify redraws the list with
         * the new level's rows.
         */
        public void setItems(List<IdAndName> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView textView;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_textview_list, null);
                textView = (TextView) view.findViewById(R.id.content);
                view.setTag(textView);
            } else {
                textView = (TextView) view.getTag();
            }

            // 已保存的选中项 id
            int savedId = -1;
            // selectedOption tells which level the list currently shows. savedId holds that
            // level's saved id, not a position. The row with that id turns green. Ids are compared
            // as strings because IdAndName ids are strings, and ids of 0 or less (cleared as -1)
            // mark no row.
            switch (selectedOption) {
                case 0:
                    savedId = PrefsUtils.getInt(getHostActivity(), "book_subject_id");
                    break;
                case 1:
                    savedId = PrefsUtils.getInt(getHostActivity(), "book_version_id");
                    break;
                case 2:
                    savedId = PrefsUtils.getInt(getHostActivity(), "book_grade_id");
                    break;
                case 3:
                    savedId = PrefsUtils.getInt(getHostActivity(), "book_volume_id");
                    break;
            }

            // Row position i indexes items. The highlight below depends on the saved id, not on
            // the position.
            IdAndName target = items.get(i);
            textView.setText(target.name);

            if (savedId > 0 && TextUtils.equals(target.id, String.valueOf(savedId))) {
                textView.setTextColor(getResources().getColor(R.color.yjyx_green));
            } else {
                textView.setTextColor(getResources().getColor(R.color.yjyx_black));
            }

            return view;
        }
    }
}
