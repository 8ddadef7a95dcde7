/*
 * Drives the student app's shared-lessons screens under Robolectric against a stub server whose
 * seed gets 25 extra math lessons with no watches. The server starts once for the class. Before
 * each test, student1 logs in, the shared-lessons activity opens and its math tab is selected.
 * Each test goes on from that screen to search, a lesson's detail and practice, a teacher's
 * lessons, chapter filtering or paged loading. Started activities are read with nextStarted and
 * built with show, so each step needs the previous screen to have just started the next one.
 */
package edu.evbetra.student.module.knowledge;

import static edu.evbetra.student.AppSteps.show;
import static edu.evbetra.student.AppSteps.root;
import static edu.evbetra.student.AppSteps.click;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.student.AppSteps;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.knowledge.ui.ChapterSelectActivity;
import edu.evbetra.student.module.knowledge.ui.HotTeacherActivity;
import edu.evbetra.student.module.knowledge.ui.LessonSearchActivity;
import edu.evbetra.student.module.knowledge.ui.LessonShareActivity;
import edu.evbetra.student.module.knowledge.ui.adapter.SubjectShareFragment;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.ui.DoHomeworkTest;
import edu.evbetra.student.module.task.ui.DoingHomeWorkActivity;
import edu.evbetra.student.module.task.ui.HomeworkScreens;
import edu.evbetra.student.module.task.ui.HomewrokDetailActivity;
import edu.evbetra.student.module.task.ui.OneLessonDetailActivity;
import edu.evbetra.student.module.task.ui.QuestionDetailActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class SharedLessonsTest {

    /** The seed, with 25 more math lessons of 赵老师, the least watched: three pages of a list of them. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Each generated lesson ends with a comma because the text goes right after the opening
        // bracket of the lessons array, before the seed's own first lesson. Ids run from 101 to
        // 125, with teacher 3, subject 1 and a watch count of 0. At ten rows per page, the 25 make
        // pages of 10, 10 and 5.
        StringBuilder practice = new StringBuilder();
        for (int i = 1; i <= 25; i++) {
            practice.append("{\"id\": ").append(100 + i).append(", \"name\": \"练习课").append(i)
                    .append("\", \"subjectid\": 1, \"teacher_id\": 3, \"unit\": {\"gradeid\": 7, \"verid\": 1, \"volid\": 1, \"unitid\": \"1.3\"},"
                            + " \"videos\": [], \"desc\": \"赵老师的微课\", \"knowledgedesc\": \"练习\", \"kps\": [], \"questions\": [],"
                            + " \"level_list\": [1], \"lessontype\": 1, \"quiztype\": 1, \"sharedstatus\": 1, \"watchcount\": 0,"
                            + " \"usedcount\": 0, \"create_time\": \"2024-07-01T10:00:00.000\"},");
        }
        // String.replace changes every occurrence of the marker. If the seed has none, the lessons
        // are not added and the paging tests below get fewer rows than they expect.
        String seed = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"lessons\": [", "\"lessons\": [" + practice);
        // The extended seed goes to its own file under target, so the shared seed file stays as it
        // is for other test classes.
        File file = new File("target/seed-practice-lessons.json");
        Files.write(file.toPath(), seed.getBytes(StandardCharsets.UTF_8));
        StubServerApp.startServer(file.getPath());
    }

    @AfterClass
    public static void stopServer() {
        // The server is shared by all tests of the class and stops only after the last one.
        StubServerApp.stopServer();
    }

    /** Whether the screen shows the first text above the second. */
    private static boolean above(Activity activity, String first, String second) {
        List<String> shown = texts(root(activity));
        // Compares first occurrences in the list that texts returns, so it relies on that list
        // following screen order. It is false while either text is still missing, so await callers
        // keep polling until both have loaded.
        return shown.contains(first) && shown.contains(second) && shown.indexOf(first) < shown.indexOf(second);
    }

    /**
     * Set anew before each test by openMathLessons; search and the tests start from it.
     */
    private LessonShareActivity share;

    /** The shared lessons page of student1 on its math tab. */
    @Before
    public void openMathLessons() throws Exception {
        AppSteps.logInWithSubjects("student1");
        share = show(LessonShareActivity.class, null);
        TabLayout tabs = share.findViewById(R.id.tl_subjects);
        // a recommended tab, then one per subject that is on, by subject id
        List<String> tabNames = new ArrayList<>();
        // Tab texts are collected in order, so the assertion checks which tabs exist and that math
        // sits at index 1, which is selected next.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabNames.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("推荐", "数学", "语文", "英语"), tabNames);
        tabs.getTabAt(1).select();
        // the math lessons shared, most watched first
        await(() -> above(share, "一元一次方程的解法", "数轴"));
    }

    /**
     * Types the key into the shared screen's field and taps the search icon. The search screen is
     * then built from the intent that tap started.
     */
    private Activity search(String key) throws Exception {
        ((EditText) share.findViewById(R.id.et_search)).setText(key);
        share.findViewById(R.id.iv_search).performClick();
        return show(LessonSearchActivity.class, nextStarted(share));
    }

    @Test
    public void aFoundLessonPlaysItsVideosAndItsWatchIsCounted() throws Exception {
        Activity found = search("方程");
        await(() -> texts(root(found)).contains("一元一次方程的解法"));
        // The search filters: the seeded lesson without the key in its name is absent.
        assertFalse(texts(root(found)).contains("数轴"));

        click(root(found), "一元一次方程的解法");
        OneLessonDetailActivity lesson = show(OneLessonDetailActivity.class, nextStarted(found));
        // The detail shows the lesson's teacher, school, watch count 12, chapter and comment
        // count, all loaded from the stub server.
        await(() -> texts(root(lesson)).containsAll(Arrays.asList("王老师", "实验中学", "12", "3.1 从算式到方程", "评论(1)")));

        // picking the second of the lesson's two videos plays it, and the watch is reported
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(root(lesson), "2");
        // The watch report is read from the log: the test waits until this tag has two entries.
        await(() -> ShadowLog.getLogsForTag("====_ReportVideoWatch").size() == 2);
        // the lesson's practice holds all its questions
        lesson.findViewById(R.id.tv_weike_subject).performClick();
        Intent practiceIntent = nextStarted(lesson);
        // The practice's homework travels serialized under FORWARD_DATA, so its question count is
        // checked before the practice screen is built.
        Homework2 practice = (Homework2) practiceIntent.getSerializableExtra("FORWARD_DATA");
        assertEquals(3, practice.getQuestions().size());
        // handed in, its result opens the question tapped, with the student's answer
        DoingHomeWorkActivity doing = show(DoingHomeWorkActivity.class, practiceIntent);
        // Choosing B on the first page, then submitting from the answer card and confirming, hands
        // in the practice. Each dialog button is awaited until the latest dialog has it.
        await(() -> HomeworkScreens.find(HomeworkScreens.page(doing, 0), "B")).performClick();
        doing.findViewById(R.id.tv_answer_card).performClick();
        await(() -> ShadowDialog.getLatestDialog().<View>findViewById(R.id.bt_submit)).performClick();
        await(() -> ShadowDialog.getLatestDialog().<View>findViewById(edu.evbetra.library.R.id.confirm_btn)).performClick();
        Activity result = show(HomewrokDetailActivity.class, nextStarted(doing));
        // Tapping the rate starts the question detail; that intent is read only after the style
        // checks below.
        click(root(result), "100%");
        // each rate drawn in an orange circle
        TextView rate = AppSteps.find(root(result), "100%");
        // Both the text color and the drawable resource the background was created from are
        // checked, so changing either the color or the circle drawable fails here.
        assertEquals(result.getColor(R.color.circle_orange), rate.getCurrentTextColor());
        assertEquals(R.drawable.circle_backgroud, shadowOf(rate.getBackground()).getCreatedFromResId());
        Activity question = show(QuestionDetailActivity.class, nextStarted(result));
        // The student's chosen option B comes back in the question detail as a colored HTML span.
        await(() -> DoHomeworkTest.pages(root(question), R.id.student_answer).contains("<span style=\"color:#41d3bd\">B </span>"));
        Activity again = search("方程");
        // The watch count is up from 12 to 13, so the watch reported earlier reached the server.
        await(() -> texts(root(again)).contains("13"));
    }

    @Test
    public void theMostWatchedTeachersLeadToTheirLessons() throws Exception {
        // the recommended teachers, most watched first
        ((TabLayout) share.findViewById(R.id.tl_subjects)).getTabAt(0).select();
        // On the recommended tab, teachers are ordered by watches, checked by which name appears
        // first.
        await(() -> above(share, "李老师", "王老师"));

        ((TabLayout) share.findViewById(R.id.tl_subjects)).getTabAt(1).select();
        click(root(share), "王老师");
        // Tapping a teacher's name in the math list opens that teacher's lessons.
        HotTeacherActivity teacher = show(HotTeacherActivity.class, nextStarted(share));
        // newest first, then most watched first
        await(() -> texts(root(teacher)).containsAll(Arrays.asList("王老师", "数学", "实验中学")) && above(teacher, "数轴", "一元一次方程的解法"));
        teacher.findViewById(R.id.ll_user_order_count).performClick();
        await(() -> above(teacher, "一元一次方程的解法", "数轴"));

        click(root(teacher), "数轴");
        // Only the target of the started intent is checked; the detail screen is not built.
        assertEquals(OneLessonDetailActivity.class.getName(), nextStarted(teacher).getComponent().getClassName());
    }

    @Test
    public void aChapterPickedNarrowsTheLessons() throws Exception {
        share.findViewById(R.id.ll_search).performClick();
        // The chapter picker is started for a result, and its request is kept so the picker can be
        // built twice from the same intent.
        ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
        // leaving before grade, version and volume are all picked changes nothing
        ChapterSelectActivity select = show(ChapterSelectActivity.class, request.intent);
        click(root(select), "七年级");
        click(root(select), "人教版");
        select.onBackPressed();
        // Backing out after picking only grade and version returns RESULT_CANCELED, so the list
        // stays unfiltered.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());

        ChapterSelectActivity again = show(ChapterSelectActivity.class, request.intent);
        click(root(again), "七年级");
        click(root(again), "人教版");
        click(root(again), "上册");
        click(root(again), "第三章 一元一次方程");
        click(root(again), "3.1 从算式到方程");
        // Picking a section finishes the picker at once, with no confirm step.
        assertTrue(again.isFinishing());
        // The picker and the shared screen are separate Robolectric activities, so the picker's
        // result code and intent are handed to the shared screen by hand, as the system would on
        // return.
        shadowOf(share).receiveResult(request.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        // The list narrows to the picked section: its lesson stays and the other seeded lesson
        // goes.
        await(() -> texts(root(share)).contains("一元一次方程的解法") && !texts(root(share)).contains("数轴"));
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        // the subject's lessons
        SubjectShareFragment math = null;
        // The visible SubjectShareFragment is the one for the selected math tab; if none were
        // visible, math would stay null and the call below would throw.
        for (Fragment page : share.getSupportFragmentManager().getFragments()) {
            if (page instanceof SubjectShareFragment && page.getUserVisibleHint()) {
                math = (SubjectShareFragment) page;
            }
        }
        // 27 is the 25 added lessons plus the seed's own math lessons, so the three pages here
        // hold 10, 10 and 7.
        loadThreePagesThroughAFailure(math, math.getView().findViewById(R.id.rv_lesson), 27);

        // a teacher's lessons
        click(root(share), "赵老师");
        HotTeacherActivity teacher = show(HotTeacherActivity.class, nextStarted(share));
        loadThreePagesThroughAFailure(teacher, teacher.findViewById(R.id.rv_lesson), 25);

        // the lessons found
        LessonSearchActivity found = (LessonSearchActivity) search("练习");
        // The key matches the shared name prefix of the added lessons, so the results are the same
        // 25.
        loadThreePagesThroughAFailure(found, found.findViewById(R.id.rv_lesson), 25);
    }

    /** Loads the list's second page, then its third through a failure: the list holds its lessons once each. */
    private static void loadThreePagesThroughAFailure(OnLoadMoreListener screen, IRecyclerView list, int all) throws Exception {
        // The first page must hold 10 before onLoadMore is called, and the second must bring the
        // total to 20. The rest, including the failed request, is left to AppSteps with the
        // expected total for student1.
        await(() -> AppSteps.items(list) == 10);
        screen.onLoadMore();
        await(() -> AppSteps.items(list) == 20);
        AppSteps.loadMoreThroughAFailure(screen, list, "student1", all);
    }

    @Test
    public void anEmptyOrUnmatchedSearchIsToldSo() throws Exception {
        ((EditText) share.findViewById(R.id.et_search)).setText("");
        share.findViewById(R.id.iv_search).performClick();
        // An empty key is refused with a toast, before any search screen starts.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        // A key that matches no lesson still opens the search screen, which then reports by toast
        // that nothing was found.
        search("物理");
        await(() -> "暂无分享的微课".equals(ShadowToast.getTextOfLatestToast()));
    }
}
