/*
 * Lets a student pick a textbook version, subject, grade and part, then starts
 * StudentBeginPractice with the four chosen ids. The grid shows the four options in that order at
 * indexes 0 to 3. Tapping one shows its cached choices in the list below and requests fresh ones,
 * sending the ids already chosen at earlier levels. A response's i value of 1 to 4 decides which
 * cache and list it refills. Picking a list row stores "id-name" both in the option and in
 * preferences, so choices survive restarts, and the start button is enabled only once all four
 * have names.
 */
package edu.evbetra.student.activity;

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

import edu.evbetra.library.d.PreferenceUtil;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.d.ApiSubscriber;
import edu.evbetra.student.d.HomeworkApi;
import edu.evbetra.student.model.IdAndName;
import edu.evbetra.student.model.input.FetchBookInfoInput;
import edu.evbetra.student.model.output.FetchBookInfoOutput;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lesson practice: choose book version, subject, grade and part.
 */
public class StudentPracticeActivity extends BaseActivity {

    Button beginButton;

    private GridView optionsGrid;
    ListView subOptionsList;

    BookOptionAdapter bookOptionAdapter;
    IdNameAdapter subOptionAdapter;

    /**
     * Index of the option whose choices the list shows; it starts at 0 and decides, on a list tap,
     * which option receives the picked row.
     */
    int selectedOption;

    private FetchBookInfoInput fetchInput;

    /**
     * Cached choices per level, refilled from responses and handed to the list by copy.
     */
    List<IdAndName> versionItems;
    List<IdAndName> subjectItems;
    List<IdAndName> gradeItems;
    List<IdAndName> partItems;


    @Override
    protected int b() {
        return R.layout.student_activity_practice;
    }

    @Override
    protected void e() {
        versionItems = new ArrayList<IdAndName>();
        subjectItems = new ArrayList<IdAndName>();
        gradeItems = new ArrayList<IdAndName>();
        partItems = new ArrayList<IdAndName>();
        fetchInput = new FetchBookInfoInput();
    }

    @Override
    protected void d() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.student_title_content);
        titleView.setText(R.string.student_yj_lesson);
    }

    @Override
    protected void c() {

        beginButton = (Button) findViewById(R.id.begin_learning);


        optionsGrid = (GridView) findViewById(R.id.options_group);

        bookOptionAdapter = new BookOptionAdapter(getApplicationContext());
        optionsGrid.setAdapter(bookOptionAdapter);
        optionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the option already selected toggles the list; any other option always
                // shows it. Because selectedOption starts at 0, the first tap on the version
                // option counts as a repeat and toggles.
                if (selectedOption == position) {
                    if (subOptionsList.getVisibility() == View.VISIBLE) {
                        subOptionsList.setVisibility(View.GONE);
                    } else {
                        subOptionsList.setVisibility(View.VISIBLE);
                    }
                } else {
                    subOptionsList.setVisibility(View.VISIBLE);
                }

                // The request carries the ids of every level before the tapped one: the subject
                // tap sends bv, the grade tap bv and subject, the part tap all three. A level not
                // yet chosen sends a null id.
                FetchBookInfoInput input = new FetchBookInfoInput();
                switch (position) {
                    case 0:
                        subOptionAdapter.replaceItems(versionItems);
                        break;

                    case 1:
                        input.bv = bookOptionAdapter.getVersionId();
                        subOptionAdapter.replaceItems(subjectItems);
                        break;

                    case 2:
                        input.bv = bookOptionAdapter.getVersionId();
                        input.subject = bookOptionAdapter.getSubjectId();
                        subOptionAdapter.replaceItems(gradeItems);
                        break;

                    case 3:
                        input.bv = bookOptionAdapter.getVersionId();
                        input.subject = bookOptionAdapter.getSubjectId();
                        input.grade = bookOptionAdapter.getGradeId();
                        subOptionAdapter.replaceItems(partItems);
                        break;

                    // Positions other than 0 to 3 end here, before any selection change or
                    // request.
                    default:
                        return;
                }

                // save current
                bookOptionAdapter.selectOption(position);

                // selectOption just above redraws the grid after the list visibility was set, so
                // each row's underline reflects the new state; selectedOption is then updated for
                // the list's click handler.
                selectedOption = position;

                // The cached list is already shown and is replaced when the response arrives.
                loadBookInfo(input);
            }
        });

        subOptionsList = (ListView) findViewById(R.id.options_sub_list);
        subOptionAdapter = new IdNameAdapter();
        subOptionsList.setAdapter(subOptionAdapter);
        subOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every case stores the row as "id-name" into the option at selectedOption; for
                // example, id 12 with name Math is saved as "12-Math".
                switch (selectedOption) {
                    case 0:
                        IdAndName item = (IdAndName) subOptionAdapter.getItem(position);
                        bookOptionAdapter.saveOption(selectedOption, item.id + "-" + item.name);
                        break;

                    case 1:
                        IdAndName item1 = (IdAndName) subOptionAdapter.getItem(position);
                        bookOptionAdapter.saveOption(selectedOption, item1.id + "-" + item1.name);
                        break;

                    case 2:
                        IdAndName item2 = (IdAndName) subOptionAdapter.getItem(position);
                        bookOptionAdapter.saveOption(selectedOption, item2.id + "-" + item2.name);
                        break;

                    case 3:
                        IdAndName item3 = (IdAndName) subOptionAdapter.getItem(position);
                        bookOptionAdapter.saveOption(selectedOption, item3.id + "-" + item3.name);
                        break;
                }
                // The list closes after a pick and the start button is checked again, since this
                // pick may complete the four choices.
                subOptionsList.setVisibility(View.GONE);
                refreshStartButton();
            }
        });

        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four ids are passed as strings; taps reach this listener only while the
                // button is clickable, which refreshStartButton allows once every option has a
                // name.
                Intent intent = new Intent(StudentPracticeActivity.this, StudentBeginPractice.class);
                intent.putExtra("versionid", bookOptionAdapter.getVersionId());
                intent.putExtra("subject", bookOptionAdapter.getSubjectId());
                intent.putExtra("grade", bookOptionAdapter.getGradeId());
                intent.putExtra("book", bookOptionAdapter.getPartId());
                startActivity(intent);

            }
        });

        // This runs after setOnClickListener, which makes the button clickable, so the clickable
        // state set here is the one that holds. Then the first request goes out with an empty
        // input.
        refreshStartButton();
        loadBookInfo(fetchInput);
    }

    private void loadBookInfo(FetchBookInfoInput input) {
        // onData ignores a null or empty bookinfolist, leaving every cache and the list unchanged.
        ApiSubscriber subscriber = new ApiSubscriber.ApiSubscriberBuilder<FetchBookInfoOutput>(this)
                .setListener(new ApiSubscriber.OnDataListener<FetchBookInfoOutput>() {
                    @Override
                    public void onData(FetchBookInfoOutput fetchBookInfoOutput) {
                        List<IdAndName> list = fetchBookInfoOutput.bookinfolist;
                        if (list != null && list.size() > 0) {
                            // i is cast to int and is one above the grid index it refills: 1
                            // refills versions (option 0), 2 subjects, 3 grades and 4 parts; other
                            // values are ignored.
                            switch ((int)fetchBookInfoOutput.i) {
                                case 1:
                                    versionItems.clear();
                                    versionItems.addAll(list);
                                    subOptionAdapter.replaceItems(versionItems);
                                    break;

                                case 2:
                                    subjectItems.clear();
                                    subjectItems.addAll(list);
                                    subOptionAdapter.replaceItems(subjectItems);
                                    break;

                                case 3:
                                    gradeItems.clear();
                                    gradeItems.addAll(list);
                                    subOptionAdapter.replaceItems(gradeItems);
                                    break;

                                case 4:
                                    partItems.clear();
                                    partItems.addAll(list);
                                    subOptionAdapter.replaceItems(partItems);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                })
                .build();

        // The request runs on the io scheduler and results are observed on the main thread, where
        // the caches and the list adapter are changed.
        HomeworkApi.fetchBookInfo(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Enables the start button with its normal background only when all four options have names,
     * and otherwise disables it with the disabled background. The background is changed only when
     * the clickable state actually changes.
     */
    final void refreshStartButton() {
        if (bookOptionAdapter.isAllSelected()) {
            if (!beginButton.isClickable()) {
                beginButton.setClickable(true);
                beginButton.setBackgroundResource(R.drawable.student_learning_selector);
            }
        } else {
            if (beginButton.isClickable()) {
                beginButton.setClickable(false);
                beginButton.setBackgroundResource(R.drawable.student_disable_learning);
            }
        }
    }

    class IdNameAdapter extends BaseAdapter {

        private List<IdAndName> items;

        public IdNameAdapter() {
            items = new ArrayList<IdAndName>();
        }

        /**
         * Copies newItems into the adapter's own list, so later clears of the cache lists do not
         * empty the display; newItems must not be this adapter's list, since that list is cleared
         * first.
         */
        public void replaceItems(List<IdAndName> newItems) {
            items.clear();
            items.addAll(newItems);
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
            TextView content;
            if (view == null) {
                // Rows are inflated from the parent's context, and the TextView is looked up once
                // and kept as the tag.
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_textview_list, null);
                content = (TextView) view.findViewById(R.id.content);
                view.setTag(content);
            } else {
                content = (TextView) view.getTag();
            }
            IdAndName item = items.get(i);
            content.setText(item.name);
            return view;
        }
    }

    /**
     * One grid entry: the icons for its chosen and unchosen looks, the fixed title shown before a
     * choice, the chosen name and id, and whether its list is the one open.
     */
    private class BookOption {
        public int selectedIcon;
        public int unselectedIcon;
        public String title;
        public String name;
        public String id;
        boolean checked;
    }

    class BookOptionAdapter extends BaseAdapter {

        private Context context;
        private List<BookOption> options;

        /**
         * Builds the four options in the fixed order version, subject, grade, part, each restored
         * from an "id-name" preference. Only a value that splits into exactly two parts is
         * restored, so "12-Math" gives id "12" and name "Math". The default "-" does not, and an
         * option with nothing saved keeps a null id and name.
         */
        public BookOptionAdapter(Context ctx) {
            context = ctx;

            options = new ArrayList<BookOption>();

            BookOption version = new BookOption();
            version.selectedIcon = R.drawable.book_version_selected;
            version.unselectedIcon = R.drawable.book_version_unselect;
            version.title = context.getString(R.string.version);
            String versionStr = PreferenceUtil.getString(context, "book_version", "-");
            String[] versions = versionStr.split("-");
            if (versions != null && versions.length == 2) {
                version.id = versions[0];
                version.name = versions[1];
            }
            options.add(version);


            BookOption subject = new BookOption();
            subject.selectedIcon = R.drawable.book_subject_selected;
            subject.unselectedIcon = R.drawable.book_subject_unselect;
            subject.title = context.getString(R.string.subject);
            String subjectStr = PreferenceUtil.getString(context, "book_subject", "-");
            String[] subjects = subjectStr.split("-");
            if (subjects != null && subjects.length == 2) {
                subject.id = subjects[0];
                subject.name = subjects[1];
            }
            options.add(subject);


            BookOption grade = new BookOption();
            grade.selectedIcon = R.drawable.book_grade_selected;
            grade.unselectedIcon = R.drawable.book_grade_unselect;
            grade.title = context.getString(R.string.grade);
            String gradeStr = PreferenceUtil.getString(context, "book_grade", "-");
            String[] grades = gradeStr.split("-");
            if (grades != null && grades.length == 2) {
                grade.id = grades[0];
                grade.name = grades[1];
            }
            options.add(grade);


            BookOption part = new BookOption();
            part.selectedIcon = R.drawable.book_part_selected;
            part.unselectedIcon = R.drawable.book_part_unselect;
            part.title = context.getString(R.string.part);
            String partStr = PreferenceUtil.getString(context, "book_part", "-");
            String[] parts = partStr.split("-");
            if (parts != null && parts.length == 2) {
                part.id = parts[0];
                part.name = parts[1];
            }
            options.add(part);

        }

        /**
         * Marks only the option at index as checked and redraws, so at most one row shows the
         * open-list look.
         */
        public void selectOption(int index) {
            for (int i = 0; i < options.size(); i++) {
                if (i == index) {
                    options.get(i).checked = true;
                }
                else {
                    options.get(i).checked = false;
                }
            }

            // set selected check
            options.get(index).checked = true;

            notifyDataSetChanged();
        }

        /**
         * Takes the text before the first '-' as the id and the next part as the name, so
         * "12-Math" gives id "12" and name "Math". It stores the whole string under the option's
         * preference key, then unchecks every option because the list is closing.
         */
        public void saveOption(int index, String itemJson) {

            String[] items = itemJson.split("-");
            options.get(index).name = items[1];
            options.get(index).id = items[0];

            switch (index) {
                case 0:
                    PreferenceUtil.putString(context, "book_version", itemJson);
                    break;

                case 1:
                    PreferenceUtil.putString(context, "book_subject", itemJson);
                    break;

                case 2:
                    PreferenceUtil.putString(context, "book_grade", itemJson);
                    break;

                case 3:
                    PreferenceUtil.putString(context, "book_part", itemJson);
                    break;

                default:
                    break;
            }

            // un select all
            for (int i = 0; i < options.size(); i++) {
                    options.get(i).checked = false;
            }
            notifyDataSetChanged();
        }

        /**
         * True only when every option has a non-empty name; an empty option list returns false.
         */
        public boolean isAllSelected() {
            for (int i = 0; i < options.size(); i++) {
                if (TextUtils.isEmpty(options.get(i).name)) {
                    return false;
                }
            }
            return options.size() > 0;
        }

        /**
         * The four getters read fixed positions 0 to 3, which rely on the constructor's order.
         */
        public String getVersionId() {
            return options.get(0).id;
        }

        public String getSubjectId() {
            return options.get(1).id;
        }

        public String getGradeId() {
            return options.get(2).id;
        }

        public String getPartId() {
            return options.get(3).id;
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

            BookOptionViewHolder holder;

            if (view == null) {
                // Rows are inflated from the parent's context, and the four child views are looked
                // up once and kept in the holder.
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.student_item_book_option, null);
                holder = new BookOptionViewHolder();
                holder.iconView = (ImageView) view.findViewById(R.id.book_icon);
                holder.typeView = (TextView) view.findViewById(R.id.book_type);
                holder.flagView = (ImageView) view.findViewById(R.id.book_flag);
                holder.lineView = (ImageView) view.findViewById(R.id.book_line);
                view.setTag(holder);
            } else {
                holder = (BookOptionViewHolder) view.getTag();
            }

            BookOption info = options.get(i);
            boolean hasSelected = false;
            // An option counts as chosen when its name is non-empty; its name then replaces the
            // title as the row's text.
            if (!TextUtils.isEmpty(info.name)) {

                hasSelected = true;
            }

            holder.typeView.setText(hasSelected ? info.name : info.title);
            // A chosen option that is not open shows blue text and its chosen icon; all others
            // show black text and the unchosen icon.
            if (hasSelected && !info.checked) {
                holder.typeView.setTextColor(context.getResources().getColor(R.color.yjyx_light_blue));
                holder.iconView.setBackgroundResource(info.selectedIcon);
            } else {
                holder.typeView.setTextColor(context.getResources().getColor(R.color.yjyx_black));
                holder.iconView.setBackgroundResource(info.unselectedIcon);
            }


            // The open option always gets the blue flag and blue text, overriding the color set
            // just above; a closed option's flag shows whether it has a choice.
            if (info.checked) {
                holder.flagView.setBackgroundResource(R.drawable.student_book_collect_blue);
                holder.typeView.setTextColor(context.getResources().getColor(R.color.yjyx_light_blue));
            } else {
                if (hasSelected) {
                    holder.flagView.setBackgroundResource(R.drawable.student_book_expland_selected);
                } else {
                    holder.flagView.setBackgroundResource(R.drawable.student_book_expland);
                }
            }

            // The underline appears only under the open option while the choice list is visible,
            // so this redraw depends on subOptionsList's current visibility.
            if (info.checked && subOptionsList.getVisibility() == View.VISIBLE) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        private class BookOptionViewHolder {
            public ImageView iconView;
            public TextView typeView;
            public ImageView flagView;
            public ImageView lineView;
        }

    }
}
