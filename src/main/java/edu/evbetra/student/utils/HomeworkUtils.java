/*
 * Static helpers for the student app's homework and task screens. They turn server error-question
 * records into Question objects with sub-questions, format durations and rank names, keep per-task
 * strings in preferences, build knowledge HTML, and fill tag and answer-circle views. To open a
 * task, openTask or openTaskDetail requests the task detail; dispatchTaskOpen then runs on the
 * main thread and picks a screen by task_type and finished state, either directly or through
 * openReadTask and openFollowTask. It starts that screen with the TaskInfo and the response as
 * extras. renderPaperQuestions feeds PaperQuestionItem adapters to addQuestionCircle to lay
 * circles out in rows of five. applyListenInfo and applyListenInfoToVo set the lowest flag bit
 * that isFlagSet tests.
 */
package edu.evbetra.student.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.model.WeakItem;
import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.MemberProxy;
import edu.evbetra.student.module.knowledge.entity.Booktext;
import edu.evbetra.student.module.knowledge.entity.OneItem;
import edu.evbetra.student.module.knowledge.entity.ReadAudio;
import edu.evbetra.student.module.knowledge.entity.Sentence;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.entity.IDetailQuestion;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.entity.StatusCode;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.me.api.response.StudentFailedQuestionOutput;
import edu.evbetra.student.module.task.QuestionFactory;
import edu.evbetra.student.module.task.api.input.ModifyErrorQuestionInput;
import edu.evbetra.student.module.task.api.input.TaskDetailInput;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.entity.IQuestion;
import edu.evbetra.student.module.task.entity.Knowledge;
import edu.evbetra.student.module.task.entity.ListenInfo;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.QuestionDetailVO;
import edu.evbetra.student.module.task.entity.RQuestoin;
import edu.evbetra.student.module.task.entity.StuOneSubErrorQuestionInfo;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.module.task.ui.FollowActivity;
import edu.evbetra.student.module.task.ui.FollowPreviewActivity;
import edu.evbetra.student.module.task.ui.HomeworkPreviewActivity;
import edu.evbetra.student.module.task.ui.OneLessonPreviewActivity;
import edu.evbetra.student.module.task.ui.ReadDetailActivity;
import edu.evbetra.student.module.task.ui.ReadPreviewActivity;
import edu.evbetra.student.module.task.ui.StudentQuestionResolveActivity;
import edu.evbetra.student.module.task.ui.TaskDetailActivity;
import edu.evbetra.student.module.task.ui.TopicPreviewActivity;
import edu.evbetra.student.utils.function.Callback;
import edu.evbetra.student.view.XCFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkUtils {

    /**
     * Log tag used by openTaskDetail and addQuestionCircle.
     */
    private static final String TAG = "====_" + HomeworkUtils.class.getSimpleName();

    /**
     * Converts the detail response into a Homework2 and, as a side effect, copies the video list
     * and suggested spend time into the caller's taskInfo; task_detail_info must be non-null or
     * reading suggestspendtime throws after the conversion has already run.
     */
    @NonNull
    public static Homework2 convertTaskDetail(TaskDetailInfoOutput subjectOutput, TaskInfo taskInfo) {
        taskInfo.videoobjlist = subjectOutput.videoobjlist;
        Homework2 homework = subjectOutput.convert();
        taskInfo.suggest_time = subjectOutput.task_detail_info.suggestspendtime;
        return homework;
    }

    /**
     * Builds a Question from an error-question record. Type t == 1 is a choice question whose
     * answer is a pipe-separated list; any other t expects answer to be a JSON array of objects
     * with qtype, num and subcontent holding title, correct and opts. Any parse or missing-key
     * failure in that branch replaces the whole question with QuestionFactory.create(null).
     */
    public static Question toQuestion(StuOneSubErrorQuestionInfo.ErrorQuestionDetail question, int subjectId) {
        Question questionDetail;
        if (question.t == 1) {
            // The pipe is escaped because split takes a regex; "A|C" becomes ["A", "C"], while an
            // unescaped | would split between every character.
            List<String> list = Arrays.asList(question.answer.split("\\|"));
            questionDetail = QuestionFactory.createByType("choice");
            questionDetail.content = question.content;
            questionDetail.level = question.level;
            questionDetail.subjectId = subjectId;
            questionDetail.id = question.id;
            questionDetail.type = "choice";
            questionDetail.answer = question.answer;
            questionDetail.explanation = question.explanation;
            questionDetail.videourl = question.videourl;
            questionDetail.mSubQuestions = new ArrayList<>();
            // A choice question gets exactly one sub-question at index 0, with qtype 1,
            // choicecount as its count, the split answers as the correct list, and no options or
            // title.
            SubQuestion subQuestion = QuestionFactory.createSubQuestion(question.level, questionDetail.type, 1, question.choicecount, list, null, null, false, questionDetail.flag, 0);
            subQuestion.setRequireProcess(false);
            questionDetail.mSubQuestions.add(subQuestion);

        } else {
            try {
                JSONArray json = new JSONArray(question.answer);
                // The factory type is the numeric type as text, so t = 3 asks for "3".
                questionDetail = QuestionFactory.createByType(question.t + "");
                questionDetail.content = question.content;
                questionDetail.subjectId = subjectId;
                questionDetail.level = question.level;
                questionDetail.id = question.id;
                questionDetail.answer = question.answer;
                questionDetail.explanation = question.explanation;
                questionDetail.videourl = question.videourl;
                // Only this branch reads listenurl, and it runs before the sub-questions are
                // built, so the flag passed to each createSubQuestion already carries the listen
                // bit when a listen URL is present.
                HomeworkUtils.applyListenInfo(question.listenurl, questionDetail);
                if (1 == question.t) {
                    questionDetail.type = "choice";
                } else {
                    questionDetail.type = question.t + "";
                }
                questionDetail.mSubQuestions = new ArrayList<>();
                // Each array element becomes one sub-question, and its position i is passed as the
                // sub-question index.
                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.getJSONObject(i);
                    int qtype = object.getInt("qtype");
                    int num = object.getInt("num");
                    JSONObject subcontent = object.getJSONObject("subcontent");
                    String title = subcontent.getString("title");
                    JSONArray correct = subcontent.getJSONArray("correct");
                    List<String> correctArray = new ArrayList<>();
                    if (correct.length() > 0) {
                        for (int j = 0; j < correct.length(); j++) {
                            correctArray.add(correct.getString(j));
                        }
                    }
                    JSONArray opts = subcontent.getJSONArray("opts");
                    List<String> optsArray = new ArrayList<>();
                    for (int j = 0; j < opts.length(); j++) {
                        optsArray.add(opts.getString(j));
                    }
                    SubQuestion q
                            = QuestionFactory.createSubQuestion(question.level,
                            questionDetail.type,
                            qtype,
                            num,
                            correctArray,
                            optsArray,
                            title,
                            false, questionDetail.flag, i);
                    q.setRequireProcess(false);
                    questionDetail.mSubQuestions.add(q);
                }
            } catch (Exception e) {
                // Reached on malformed answer JSON or any missing qtype, num, subcontent, title,
                // correct or opts key; fields filled so far are discarded with the partly built
                // question.
                questionDetail = QuestionFactory.create((IQuestion) null);
            }
        }
        return questionDetail;
    }

    /**
     * Converts milliseconds to HH:MM:SS, dropping the leftover milliseconds. For example,
     * 3,725,000 ms is 3725 s, which prints as 01:02:05. Hours are taken modulo 60, so 61 hours
     * prints as 01.
     */
    public static String formatDuration(int ms) {
        int seconds = ms / 1000;
        int S = seconds % 60;
        int M = (seconds / 60) % 60;
        int H = (seconds / 3600) % 60;
        return String.format("%02d:%02d:%02d", H, M, S);
    }

    /**
     * Maps a ratio tcr to one of the first five names in R.array.rank_name by truncating tcr * 10.
     * 1.0 gives index 0, 0.9 to 0.99 gives 1, 0.8 to 0.89 gives 2, and 0.6 to 0.79 gives 3.
     * Anything else, including values below 0.6 or 1.1 and above, gives 4. For example, 0.85
     * becomes 8, which selects ranks[2].
     */
    public static String getRankName(Context context, double tcr) {
        String[] ranks = context.getResources().getStringArray(R.array.rank_name);
        String level;
        switch (Double.valueOf(tcr * 10).intValue()) {
            case 10:
                level = ranks[0];
                break;
            case 9:
                level = ranks[1];
                break;
            case 8:
                level = ranks[2];
                break;
            case 7:
            case 6:
                level = ranks[3];
                break;
            default:
                level = ranks[4];
                break;
        }
        return level;
    }

    public static String getStoredString(Context context, int taskId, String extra) {
        // The key is built left to right: taskId + 0 is integer addition, then extra is appended.
        // So taskId 42 with extra "ans" reads the key "42ans", the same key saveStoredString
        // writes.
        String stored = PrefsUtils.getString(context, taskId + 0 + extra, "");
        // A null or empty stored value comes back as "".
        return TextUtils.isEmpty(stored) ? "" : stored;
    }

    /**
     * Emits a UTF-8 page with a viewport header and one "knowledge" div per item. Each div holds a
     * 1-based numbered h4 title, such as "1. Fractions", followed by a p with the content, both
     * passed to HtmlBuilder as given. An empty list yields only the wrapper div and the trailing
     * break divs.
     */
    @NonNull
    public static String buildKnowledgeHtml(Context context, List<Knowledge> knowledge_list) {
        HtmlBuilder builder = new HtmlBuilder();
        builder.head()
                .charset("UTF-8")
                .viewport()
                .endHead()
                .openBody().openTag("div");
        for (int j = 0; j < knowledge_list.size(); j++) {
            Knowledge knowledge = knowledge_list.get(j);
            builder.openTagWithClass("div", "knowledge")
                    .tagWithIds("h4", (j + 1) + ". " + knowledge.title, "knowledge_title", null)
                    .tagWithIds("p", knowledge.content, "knowledge_content", null)
                    .closeTag("div");
        }
        // After the wrapper closes, three more divs each holding a break are appended before the
        // body ends.
        builder.closeTag("div")
                .tagWithContent("div", "</br>", null)
                .tagWithContent("div", "</br>", null)
                .tagWithContent("div", "</br>", null)
                .endBody();
        return builder.build();
    }

    /**
     * Runs HtmlUtils2.fixUnderlineAt on the content with the given space; if it throws, the input
     * is returned unchanged.
     */
    public static String tryDecode(String content, int space) {
        try {
            content = HtmlUtils2.fixUnderlineAt(content, space);
        } catch (Exception e) {
        }
        return content;
    }

    /**
     * Returns the positions whose entry is exactly "1", joined by pipes. For example, ["1", "0",
     * "1"] builds "0|2|" and returns "0|2". A null or empty list, or one with no "1" entries,
     * returns "". Elements must be non-null because each is dereferenced with equals.
     */
    @NonNull
    public static String joinCheckedIndexes(List<String> checked) {
        StringBuilder sb = new StringBuilder();
        if (null != checked && 0 != checked.size()) {
            for (int i = 0; i < checked.size(); i++) {
                String c = checked.get(i);
                if (c.equals("1")) {
                    sb.append(i).append("|");
                }
            }
        }
        String ret = sb.toString();
        // Any non-empty result is at least "i|", so dropping the last character always removes
        // only the trailing pipe.
        return ret.length() > 1 ? ret.substring(0, ret.length() - 1) : "";
    }


    /**
     * A List argument is cast to ArrayList and returned as the same object, so it must be an
     * ArrayList and the caller shares it. A String is parsed as a JSON array of objects with url
     * and title, each added unselected. A malformed string stops at the bad element and keeps the
     * entries parsed before it. Any other type yields an empty list.
     */
    public static ArrayList<VideoInfo> parseVideoList(Object answer) {
        ArrayList<VideoInfo> resultList = new ArrayList<>();
        if (answer instanceof List) {
            resultList = (ArrayList<VideoInfo>) answer;
        } else if (answer instanceof String) {
            try {
                JSONArray jsonArray = new JSONArray(answer.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.url = jsonArray.getJSONObject(i).getString("url");
                    videoInfo.title = jsonArray.getJSONObject(i).getString("title");
                    videoInfo.selected = false;
                    resultList.add(videoInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultList;
    }

    /**
     * Packs the subject, grade and marked count into ModifyErrorQuestionInput, serialises
     * targetList to a JSON string with Gson, and posts it through the me API. The call returns at
     * once; the response goes to callback and a failure goes to error.
     */
    public static void submitErrorQuestions(long subId, int gradeId, int marked,
                                     List<OneItem> targetList,
                                     Callback<StudentFailedQuestionOutput> callback,
                                     Callback<Throwable> error
                                     ) {
        ModifyErrorQuestionInput input = new ModifyErrorQuestionInput();
        input.gradeId = gradeId;
        input.subjectid = subId;
        input.uncorrect_count = marked;
        input.targetlist = new Gson().toJson(targetList);
        ApiProvider.getMeApi()
                .modifyErrorQuestions(input.toMap())
                .subscribe(ResponseObserver.subscribeWithError(callback, error));
    }

    /**
     * Writes under the same key that getStoredString reads, for example "42ans" for task 42 and
     * extra "ans".
     */
    public static void saveStoredString(Context context, int taskId, String extra, String value) {
        PrefsUtils.putString(context, taskId + 0 + extra, value);
    }

    /**
     * When canview is false, a purchase dialog is shown instead of opening the screen, and the
     * context is cast to FragmentActivity, so it must be one. The second dialog argument is the
     * negation of MemberManager.canTry(). Otherwise StudentQuestionResolveActivity starts with the
     * "video", "explanation" and "subject_id" extras.
     */
    public static void openQuestionResolve(Context context, int subjectId, boolean canview,
                                              String videoUrl, String explanation) {
        if (!canview) {
            MemberProxy memberProxy = new MemberProxy((FragmentActivity) context);
            MemberManager memberManager = MemberManager.getInstance();
            memberProxy.showPurchaseDialog(subjectId, !memberManager.canTry());
            return;
        }
        Intent intent = new Intent(context, StudentQuestionResolveActivity.class);
        intent.putExtra("video", videoUrl);
        intent.putExtra("explanation", explanation);
        intent.putExtra("subject_id", subjectId);
        context.startActivity(intent);
    }

    /**
     * Opens the task with no callback, so an error retcode or an empty question list only shows a
     * toast or does nothing visible.
     */
    public static void openTask(Context context, TaskInfo taskInfo){
        openTaskDetail(context, taskInfo, null);
    }

    /**
     * Requests the task's detail by taskid. The response's retcode is only logged here;
     * dispatchTaskOpen checks it and shows the server message when it is non-zero.
     */
    public static void openTaskDetail(Context context, final TaskInfo taskInfo, TaskResultCallback callback) {
        TaskDetailInput input = new TaskDetailInput();
        input.taskid = taskInfo.taskid;

        ResponseObserver<TaskDetailInfoOutput> observer =
                new ResponseObserver.Builder<TaskDetailInfoOutput>(context, false)
                        .setSuccessCallback(subjectOutput -> {

                            Log.i(TAG, "onNext: " + subjectOutput.retcode);
                            // Dispatch is posted to the main thread because it shows toasts and
                            // starts activities.
                            AppUtils.runOnMainThread(() -> {
                                dispatchTaskOpen(subjectOutput, taskInfo, context, callback);
                            });
                        })
                        .setIgnoreRetcode(true)
                        .build();
        ApiProvider.getTaskApi()
                .getOneStudentOneTaskDetailInfo(input.toMap())
                .subscribe(observer);
    }

    /**
     * Replaces the layout's children with one single-line, end-ellipsised TextView per WeakItem,
     * colored from style, which must be non-null. The item height is half the measured layout
     * height minus two vertical margins. For example, 100 px with an 8 px margin gives 50 - 16 =
     * 34. An unmeasured layout gives a non-positive height, which falls back to WRAP_CONTENT. All
     * tags share one params object.
     */
    public static void fillTagLayout(Context context, List<WeakItem> dataList, XCFlowLayout layout,
                                     Callback<WeakItem> callback, TagStyle style) {
        int h = context.getResources().getDimensionPixelOffset(R.dimen.dimen_dp_2);
        int v = context.getResources().getDimensionPixelOffset(R.dimen.dimen_dp_4);
        int p = context.getResources().getDimensionPixelOffset(R.dimen.dimen_dp_4);

        int itemHeight = layout.getMeasuredHeight() / 2 - 2 * v;
        itemHeight = itemHeight <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : itemHeight;
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_sp_13);
        ViewGroup.MarginLayoutParams params =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);

        params.leftMargin = h;
        params.rightMargin = h;
        params.topMargin = v;
        params.bottomMargin =v;

        // Clearing first keeps repeated calls from piling up tags; when AppUtils.isEmpty reports
        // the list empty, the layout is left empty.
        layout.removeAllViews();

        if (!AppUtils.isEmpty(dataList)) {
            for (WeakItem weak : dataList) {
                TextView text = new TextView(context);
                text.setPadding(p, p, p, p);
                text.setText(weak.name);
                text.setMaxLines(1);
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setTextColor(style.textColor);
                text.setBackgroundResource(style.backgroundRes);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                layout.addView(text, params);
                // The click callback is optional; without it the tags are not clickable through
                // this method.
                if (callback != null) {
                    text.setOnClickListener(v1 -> callback.accept(weak));
                }
            }
        }
    }

    /**
     * Appends one numbered circle for a question, showing its index plus one. The background comes
     * from the truncated ratio * 10: 0 gives red, 10 gives green, and everything else gives
     * yellow. For example, 0.05 gives 0, which is red, and 0.95 gives 9, which is yellow. When
     * isTcs is true, a dashed drawable and gray text override both choices. A null row is only
     * logged. callback must be non-null because the click handler always calls it.
     */
    public static void addQuestionCircle(LinearLayout current,
                                     IDetailQuestion question,
                                     int size,
                                     Callback<IDetailQuestion> callback) {

        if (current == null) {
            Log.e(TAG, "HomeworkUtils.addViewQuestion()current is null");
        } else {
            Context context = current.getContext();
            Resources resources = context.getResources();
            int margin = resources.getDimensionPixelOffset(R.dimen.dimen_dp_8);
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating against current without attaching gives the view layout params from the
            // LinearLayout parent, which extend MarginLayoutParams, so the cast below holds; the
            // view is attached only at the end.
            TextView textView = (TextView) inflater.inflate(R.layout.item_subquestion_circle_blue2, current, false);
            textView.setText((question.getIndex() + 1) + "");
            int textColor = question.isTcs() ? R.color.gray33 : R.color.white;
            textView.setTextColor(resources.getColor(textColor));
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) textView.getLayoutParams();

            params.leftMargin = margin;
            params.rightMargin = margin;
            params.topMargin = margin;
            params.bottomMargin = margin;
            // Width and height are both set to size, so the circle is a square of size pixels plus
            // margin on each side.
            params.width = size;
            params.height = size;
            textView.setLayoutParams(params);
            int resId;
            switch (Double.valueOf(question.getRatio() * 10).intValue()) {
                case 0:
                    resId = R.drawable.circle_backgroud_red;
                    break;
                case 10:
                    resId = R.drawable.circle_backgroud_green;
                    break;
                default:
                    resId = R.drawable.circle_backgroud_yellow;
                    break;
            }
            Drawable drawable = resources.getDrawable(question.isTcs() ?
                    R.drawable.circle_backgroud_xuxian : resId);
            textView.setBackgroundDrawable(drawable);
            textView.setOnClickListener(v -> callback.accept(question));
            current.addView(textView);
        }
    }

    /**
     * Sends the read mark for a task, identified by tasktrackid when it is non-zero and by taskid
     * otherwise. The response and any error cause no further action.
     */
    public static void markTaskRead(TaskInfo item) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "mark_one_task_as_red");

        if (item.tasktrackid != 0) {
            params.put("tasktrackid", String.valueOf(item.tasktrackid));
        } else {
            params.put("taskid", String.valueOf(item.taskid));
        }
        ApiProvider.getTaskApi()
                .upLoadTaskRead(params)
                .subscribe(new ResponseSubscriber<StatusCode>() {
                    @Override
                    public void onNext(StatusCode readStatus) {
                        if (readStatus.retcode != 0) {
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * For each type key from the provider, this adds a header, then that type's questions as
     * circles in rows of up to five. The header shows the choice string resource for "choice" and
     * the login response's QuestionType name for other keys. index runs across all types, so three
     * choice questions and two of the next type are numbered 1 to 5. A type with no questions adds
     * only its header.
     */
    public static void renderPaperQuestions(HomeworkDetailProvider provider,
                                            LinearLayout container,
                                            int childSize,
                                            Callback<IDetailQuestion> callback) {
        Context context = container.getContext();
        List<String> secKeys = provider.getTypes();
        int index = 0;
        QuestionType questionType = AppState.getLoginResponse().questionType;
        for (String key : secKeys) {
            LayoutInflater inflater= LayoutInflater.from(context);
            View header = inflater.inflate(R.layout.view_paper_questin_header, container, false);
            TextView typeName = (TextView) header.findViewById(R.id.tv_type_name);
            if (TextUtils.equals("choice", key)) {
                typeName.setText(context.getResources().getString(R.string.choice_question));
            } else {
                typeName.setText(questionType.getName(key));
            }
            container.addView(header);

            List<RQuestoin> sec = provider.getQuestionsByType(key);
            LinearLayout current = new LinearLayout(context);
            for (RQuestoin question : sec) {
                // A row is attached only once it holds five circles or its section ends, so seven
                // questions give rows of five and two.
                if (current != null && current.getChildCount() >= 5) {
                    container.addView(current);
                    current = new LinearLayout(context);
                }
                addQuestionCircle(current, new PaperQuestionItem(question, index++, key),
                        childSize, callback);
            }
            if (current != null && current.getChildCount() > 0) {
                container.addView(current);
            }
        }
    }

    /**
     * Wraps the raw listen value in ListenInfo; when it is not empty, this copies its url and
     * duration and ORs in bit 0, leaving other flag bits intact.
     */
    public static void applyListenInfo(Object o, Question destQuestion) {
        ListenInfo info = new ListenInfo(o);
        if (!info.isEmpty()) {
            destQuestion.listenurl = info.url;
            destQuestion.listenDuration = info.duration;
            destQuestion.flag |= 1L;
        }
    }

    /**
     * Same as applyListenInfo, but the duration goes to the VO's duration field.
     */
    public static void applyListenInfoToVo(Object o, QuestionDetailVO destQuestion) {
        ListenInfo info = new ListenInfo(o);
        if (!info.isEmpty()) {
            destQuestion.listenurl = info.url;
            destQuestion.duration = info.duration;
            destQuestion.flag |= 1L;
        }
    }

    /**
     * Tests only the lowest bit, the one the apply methods set: flag 3 gives true and flag 2 gives
     * false.
     */
    public static boolean isFlagSet(long flag) {
        return (flag & 1L) == 1L;
    }

    /**
     * Adapts an RQuestoin, its running position and its section key to IDetailQuestion for
     * addQuestionCircle; the ratio is the question's tcr, isPaper is false and the sub-index is 0.
     */
    public static class PaperQuestionItem implements IDetailQuestion {
        private RQuestoin question;
        private int index;
        private String type;

        public PaperQuestionItem(RQuestoin question, int index, String type) {
            this.question = question;
            this.index = index;
            this.type = type;
        }

        @Override
        public long getId() {
            return question.id;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public double getRatio() {
            return question.tcr;
        }

        /**
         * Questions in the "choice" section never report this; in other sections it is true as
         * soon as any result has tcs == 1, and false for null or empty results.
         */
        @Override
        public boolean isTcs() {
            if (!TextUtils.equals("choice", type)) {
                List<RQuestoin.RSubQuestion> results = question.results;
                if (!AppUtils.isEmpty(results)) {
                    for (RQuestoin.RSubQuestion subQuestion : results) {
                        if (subQuestion.tcs == 1) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public boolean isPaper() {
            return false;
        }

        @Override
        public int getSubIndex() {
            return 0;
        }
    }

    /**
     * True when the answer JSON has an element with qtype 3 and num 0. Elements are checked in
     * order, so a match before a malformed element still returns true. Bad JSON or a missing key
     * with no earlier match returns false.
     */
    public static boolean hasZeroCountSubQuestion(StuOneSubErrorQuestionInfo.ErrorQuestionDetail question) {
        try {
            JSONArray json = new JSONArray(question.answer);
            for (int i = 0; i < json.length(); i++) {
                JSONObject object = json.getJSONObject(i);
                int qtype = object.getInt("qtype");
                int num = object.getInt("num");
                if (3 == qtype && 0 == num) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads a loosely typed checked state. A Boolean is used as is. A Double counts as checked
     * when it truncates to 1, so 1.0 and 1.7 both do. A List is treated as Double option indexes:
     * [0.0, 2.0] with optIndex 2 gives true, and Integer elements would never match. Null gives
     * false, and any other type is logged through AppUtils.logException and gives false.
     */
    public static boolean isChecked(Object content, int optIndex) {
        boolean checked = false;
        if (null == content) {
            // do nothing, return false
        } else {
            if (content instanceof Boolean) {
                checked = (Boolean) content;
            } else if (content instanceof Double) {
                int value = ((Double) content).intValue();
                checked = 1 == value;
            } else if (content instanceof List) {
                List<Double> tyrOptions = (List<Double>) content;
                if (tyrOptions.contains((double) optIndex)) {
                    checked = true;
                }
            } else {
                AppUtils.logException(new RuntimeException());
            }
        }
        return checked;
    }

    /**
     * Immutable style for fillTagLayout: textColor is passed to setTextColor as a color value, and
     * backgroundRes is passed to setBackgroundResource as a drawable resource id.
     */
    public static class TagStyle {
        final int textColor;
        final int backgroundRes;

        public TagStyle(int textColor, int backgroundRes) {
            this.textColor = textColor;
            this.backgroundRes = backgroundRes;
        }
    }

    /**
     * 任务选项区分
     */
    private static void dispatchTaskOpen(TaskDetailInfoOutput subjectOutput, TaskInfo taskInfo,
                                         Context context, TaskResultCallback callback) {
        // A non-zero retcode shows the server message, hands the response to the callback and
        // opens nothing.
        if (subjectOutput.retcode != 0) {
            ToastUtils.showToast(context.getApplicationContext(), subjectOutput.getMsg());
            if (callback != null) {
                callback.onResult(taskInfo, subjectOutput);
            }
        } else {
            // Type 5 goes to the read flow and type 4 to the follow flow; a null task_type falls
            // through to the question flow.
            if (subjectOutput.task_type != null && subjectOutput.task_type == 5) {
                openReadTask(subjectOutput, taskInfo, context, callback);
            } else if (subjectOutput.task_type != null && subjectOutput.task_type == 4) {
                openFollowTask(subjectOutput, taskInfo, context, callback);
            } else {
                // When the question list or map is missing or empty, the callback is the only
                // signal, and no screen opens.
                if ((null == subjectOutput) ||
                        (null == subjectOutput.questionlist) ||
                        (AppUtils.isEmptyMap(subjectOutput.getQuestions()))) {
                    if (callback != null) {
                        callback.onResult(taskInfo, subjectOutput);
                    }
                } else {
                    // These fields are copied into taskInfo before it is put into the intent, so
                    // the opened screen receives the updated values.
                    TaskDetailInfoOutput.TaskDetailInfo detailInfo = subjectOutput.task_detail_info;
                    taskInfo.subjectId = subjectOutput.subject_id;
                    taskInfo.name = detailInfo.resource_name;
                    taskInfo.tasktype = subjectOutput.task_type;
                    taskInfo.resourceid = subjectOutput.resourceid;
                    Intent intent;
                    // Type 2 and unfinished opens the one-lesson preview. Type 3 opens the topic
                    // preview whether finished or not. Any other unfinished task opens the
                    // homework preview, and everything else opens the report. For example, a
                    // finished type-2 task goes to TaskDetailActivity.
                    if (taskInfo.tasktype == 2 && detailInfo.finished == 0) {
                        intent = new Intent(context, OneLessonPreviewActivity.class);
                    } else if (taskInfo.tasktype == 3) {
                        intent = new Intent(context, TopicPreviewActivity.class);
                    } else if (detailInfo.finished == 0) {
                        intent = new Intent(context, HomeworkPreviewActivity.class);
                    } else {//任务完成,直接跳到报告页
                        intent = new Intent(context, TaskDetailActivity.class);
                    }
                    taskInfo.knowledgedesc = subjectOutput.task_detail_info.resource_knowledge_desc;
                    intent.putExtra("TASK_INFO", taskInfo);
                    intent.putExtra("subject", subjectOutput);
                    // For tasks where isNotification is true, the activity starts with
                    // FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags already on the intent.
                    if (taskInfo.isNotification()) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
                return;
            }
        }
    }

    /**
     * True for a null list, an empty list, or one whose entries are all null or empty: ["", null]
     * gives true and ["", "a"] gives false.
     */
    public static boolean isAllEmpty(List<String> userAnswer) {
        if (null != userAnswer) {
            for (String answer : userAnswer) {
                if (!TextUtils.isEmpty(answer)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A missing response, result or detail only reports an error; nothing opens, and callback is
     * never used here. An unfinished task opens FollowPreviewActivity. A finished one opens
     * FollowActivity after copying each recorded audio's url and time onto the matching sentence,
     * with the url also used as local. Unlike the other flows, "subject" is a boolean here and the
     * response travels as FORWARD_DATA.
     */
    private static void openFollowTask(TaskDetailInfoOutput subjectOutput, TaskInfo taskInfo,
                                       Context context,
                                       TaskResultCallback callback) {
        if (subjectOutput == null
                || subjectOutput.result == null
                || subjectOutput.task_detail_info == null) {
            AppUtils.reportError("follow task is empty");
        } else {
            Intent intent;
            if (subjectOutput.task_detail_info.finished == 0) {//待做
                intent = new Intent(context, FollowPreviewActivity.class);
            } else {
                intent = new Intent(context, FollowActivity.class);
                intent.putExtra("subject", false);
                List<Booktext> sentences = subjectOutput.task_detail_info.booktext_list;
                List<ArrayList<ReadAudio>> audios = subjectOutput.result.voice_list;
                // booktext_list and voice_list are paired by position, so unequal sizes report an
                // error and return without opening anything.
                if (sentences.size() != audios.size()) {
                    AppUtils.reportError("voice_list and sentences size not equal");
                    return;
                }
                for (int i = 0; i < sentences.size(); i++) {
                    ArrayList<ReadAudio> audioList = audios.get(i);
                    List<Sentence> sentenceList = sentences.get(i).sentence_summary;
                    // Within a pair, only the first min(sentences, audios) entries are merged;
                    // three sentences and two audios leave the third sentence untouched.
                    for (int j = 0; j < Math.min(sentenceList.size(), audioList.size()); j++) {
                        Sentence sentence = sentenceList.get(j);
                        ReadAudio audio = audioList.get(j);
                        sentence.url = audio.url;
                        sentence.time = audio.time;
                        sentence.local = audio.url;
                    }
                }
            }
            if (taskInfo.isNotification()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("TASK_INFO", taskInfo);
            intent.putExtra("FORWARD_DATA", subjectOutput);
            context.startActivity(intent);
        }
    }

    /**
     * An unfinished task opens ReadPreviewActivity and a finished one opens ReadDetailActivity.
     * For a finished task, result.voice_list must have at least one entry, and only that first
     * list is scaled. The scaling changes the response objects in place before they are put into
     * the intent, so the extras carry the millisecond values.
     */
    private static void openReadTask(TaskDetailInfoOutput subjectOutput, TaskInfo taskInfo, Context context,
                                     TaskResultCallback callback) {
        Intent intent;
        if (subjectOutput.task_detail_info.finished == 0) { //待完成
            intent = new Intent(context, ReadPreviewActivity.class);
        } else {
            intent = new Intent(context, ReadDetailActivity.class);
            // Handed-in times are whole seconds; the detail's list and player count milliseconds.
            for (ReadAudio audio : subjectOutput.result.voice_list.get(0)) {
                audio.time *= 1000;
            }
        }

        if (taskInfo.isNotification()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("TASK_INFO", taskInfo);
        intent.putExtra("subject", subjectOutput);
        context.startActivity(intent);
    }
}
