/*
 * Runs a grading screen for handwritten answers. It walks a queue of questions from the intent and
 * shows each sub-answer's page photos in a pager with a thumbnail strip. Pen and edit actions go
 * to the pager's current fragment, and press-and-hold recording adds voice notes to the shown
 * page. A score tap writes into the shared taskResult. uiHandler then uploads pending local files
 * one at a time, swaps their paths for remote URLs and submits the current sub-answer. On success
 * the screen moves to the next sub-answer or question. resultIndex and pageIndex select the
 * sub-answer and page in every step, so they must stay within taskResult.results and its
 * writeprocess.
 */
package edu.evbetra.student.module.task.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.model.QuestionAnswer;
import edu.evbetra.library.model.VoiceItem;
import edu.evbetra.library.permission.PermissionRequester;
import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.utils.VoicePlayer;
import edu.evbetra.library.view.CommonDialog;
import edu.evbetra.library.view.CustomViewPager;
import edu.evbetra.library.view.BorderView;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiConfig;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.StuGetQiniuTokenInput;
import edu.evbetra.student.module.me.api.response.QiNiuToken;
import edu.evbetra.student.module.task.api.input.QuestionCheckInput;
import edu.evbetra.student.module.task.api.input.QuestionSubmitCheckInput;
import edu.evbetra.student.module.task.api.response.QuestionCheckOutput;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.module.task.entity.PaperQuestion;
import edu.evbetra.student.module.task.ui.adapter.CheckHomeworkPagerAdapter;
import edu.evbetra.student.module.task.ui.adapter.CheckImageAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.QuestionDetailProvider;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.ResponseSubscriber;
import edu.evbetra.student.utils.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 批改手写作业
 */
public class CheckWritenHomeWorkActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        PermissionRequester.Callback, BorderView.BorderClickListener {

    private TextView titleText;
    private TextView studentNameText;
    private CustomViewPager picPager;
    private RecyclerView thumbRecycler;
    private TextView voiceCountText;
    private Button voiceButton;
    private RadioButton penButton;
    /**
     * Press-and-hold target for recording; its touch events are handled by this activity's
     * onTouch.
     */
    private View talkView;
    private ImageView recordAnimIcon;
    /**
     * Shown while a recording runs. While it is visible, finish() returns without closing the
     * screen.
     */
    private RelativeLayout recordOverlay;
    private VoiceListAdapter voiceAdapter;

    private CheckHomeworkPagerAdapter pageAdapter;
    private CheckImageAdapter thumbAdapter;
    /**
     * One descriptor per sub-answer of the current question, indexed the same way as
     * taskResult.results. loadQuestion replaces this list rather than editing it.
     */
    private List<QuestionAnswer> answers;
    /**
     * Question queue from the intent. nextQuestion finds the current entry by id and moves to the
     * one after it.
     */
    private List<PaperQuestion> questions;
    /**
     * Backing list of the thumbnail adapter. loadQuestion and submitCheck clear and refill it
     * instead of reassigning it, because thumbAdapter was built with this list.
     */
    private List<PicAndVoiceItem> picItems;

    private VoiceRecorder voiceRecorder;
    private VoicePlayer soundPlayer;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * 记录录音的开始时间和结束时间
     */
    private long recordStartTime;
    /**
     * End time of the last accepted recording. An ACTION_UP within 1000 ms of it discards the new
     * clip.
     */
    private long lastRecordTime;
    /**
     * Set only after startRecording succeeded and a VoiceItem was appended. ACTION_UP and
     * ACTION_CANCEL use it to decide whether the last teachervoice entry belongs to the current
     * press.
     */
    private boolean recording;
    /**
     * Set when a press starts within 1000 ms of the previous accepted start. The matching up or
     * cancel then only shows a toast and stops the recorder.
     */
    private boolean tooShort;
    /**
     * Chooses which message the dialog shows when startRecording fails: true picks not_to_fast,
     * false picks no_record_permission.
     */
    private boolean notFastFlag;

    private UploadManager uploadManager;
    /**
     * Filled by fetchQiniuToken. uploadPending will not start uploads while it is empty; it
     * requests a new token instead.
     */
    private String uploadToken;

    /**
     * Index of the shown page within the current sub-answer's writeprocess. It starts from the
     * PROCESS_POSITION extra and is reset to 0 whenever another sub-answer or question is loaded.
     */
    private int pageIndex;
    private String subjectName;
    /**
     * Type code of the current question. The value "choice" is special-cased in initViews and
     * loadQuestion.
     */
    private String questionTypeCode;
    private QuestionType questionTypes;
    private long questionId;
    /**
     * Index of the current sub-answer into both taskResult.results and answers. It also keys the
     * check request and the submitted index (resultIndex + 1).
     */
    private int resultIndex;
    /**
     * Display index of the current question; titles show questionIndex + 1.
     */
    private long questionIndex;
    private long taskId;
    private long subjectCount;

    private TaskInfo taskInfo;

    private TaskDetailInfoOutput subjectOutput;

    /**
     * Created up front so that loadQuestion can assign its results. onDestroy drops the reference.
     */
    private TaskDetailInfoOutput.ResultBean taskResult = new TaskDetailInfoOutput.ResultBean();
    private QuestionDetailProvider questionProvider;
    /**
     * Defaults to true when the CORRECTED extra is absent, and is forwarded unchanged to the
     * question detail screen.
     */
    private boolean corrected;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_writen_home_work;
    }

    /**
     * A sub-answer needs the grader when its answer qtype is 2, or when qtype is 3 and its
     * result's tcs is non-zero. Example: qtype 3 with tcs 0 returns false, and the synthetic
     * choice answer with qtype 0 always returns false. Both answers and taskResult.results must
     * hold the index.
     */
    public boolean needsTeacherCheck(int index) {
        return 2 == answers.get(index).qtype || (3 == answers.get(index).qtype && taskResult.results.get(index).tcs != 0);

    }

    @Override
    protected void initListeners() {
        // 返回
        findViewById(R.id.student_title_back_img).setOnClickListener(this);
        // Looked up here because loadQuestion, submitCheck and nextQuestion all rewrite the title.
        titleText = (TextView) findViewById(R.id.student_title_content);

    }

    @Override
    protected void loadData() {
        // Views, the thumbnail adapter and the pager listeners must exist before loadQuestion runs
        // from the fetch callback, because it uses picPager, thumbAdapter and penButton. Message 1
        // requests the upload token while the check result is fetched.
        initContentViews();
        initThumbnails();
        bindListeners();
        uiHandler.sendEmptyMessage(1);
        fetchCheckResult();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // taskId is still 0 at this point, so a missing extra leaves it at 0.
        taskId = intent.getLongExtra("taskid", taskId);
        questions = (List<PaperQuestion>) intent.getSerializableExtra("need_question");
        // The int extra is widened into the long field; it is -1 when absent.
        subjectCount = intent.getIntExtra("subject_count", -1);
        pageIndex = intent.getIntExtra("PROCESS_POSITION", 0);
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        subjectOutput = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
        questionProvider = (QuestionDetailProvider) intent.getSerializableExtra("PROVIDER");
        corrected = intent.getBooleanExtra("CORRECTED", true);

        answers = new ArrayList<>();
        picItems = new ArrayList<>();
        questionTypes = AppState.getLoginResponse().questionType;

        // Work starts at the first question of the list. An empty list makes get(0) throw an
        // IndexOutOfBoundsException.
        PaperQuestion question = questions.get(0);
        questionId = question.id;
        // The sub-index is one-based, so subtracting one gives the index into taskResult.results.
        resultIndex = question.getSubIndex() - 1;
        questionTypeCode = question.mQuestion.getType();
        questionIndex = question.getIndex();
        // A choice question uses a fixed string; other types take their name from the login
        // response. loadQuestion may overwrite the name later from the same type table.
        if (questionTypeCode.equals("choice")) {
            subjectName = getString(R.string.choice_question);
        } else {
            subjectName = questionTypes.getName(questionTypeCode);
        }

        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        sensorManager = ((SensorManager) this.getSystemService(Context.SENSOR_SERVICE));
        // Proximity readings switch playback between loudspeaker and earpiece. The listener is
        // registered only while the voice list popup is open.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        voiceRecorder = new VoiceRecorder(getApplicationContext());
        soundPlayer = new VoicePlayer();
        uploadManager = new UploadManager();

    }

    /**
     * 获取当前题目的批改结果
     */
    public void fetchCheckResult() {

        // The request carries the task, type, question id and current sub-answer index. It is
        // called on start and again by nextQuestion after those fields move to the next question.
        QuestionCheckInput checkInput = new QuestionCheckInput(taskId,questionTypeCode,questionId,resultIndex);
        // Only a success callback is set. The result goes to loadQuestion, which rebuilds the
        // pager and thumbnails.
        ResponseObserver<QuestionCheckOutput> observer = new ResponseObserver.Builder<QuestionCheckOutput>()
                .setSuccessCallback(new ResponseObserver.SuccessCallback<QuestionCheckOutput>() {
                    @Override
                    public void accept(QuestionCheckOutput questionCheckOutput) {
                        loadQuestion(questionCheckOutput);
                    }
                })
                .build();
        ApiProvider.getTaskApi().getQuestionResult(checkInput.toMap()).subscribe(observer);

    }

    /**
     * 弹出是否上页或下页选页
     */
    @Override
    public void onSwitchPage() {
        // 加载Xml
        View pop = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_next_or_last_homework_pic, null);
        // 创建PopupWindow对象，宽铺满，高为布局的高
        final PopupWindow pw = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置控件
        pop.findViewById(R.id.bt_last_pic).setOnClickListener(this);
        // Both buttons go to this activity's onClick. There each one saves the current page's
        // notes before changing pageIndex.
        pop.findViewById(R.id.bt_next_pic).setOnClickListener(this);
        pop.findViewById(R.id.rl_checkout_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();

            }
        });

        // 设置PopupWindow的焦点
        pw.setFocusable(true);
        // 点击空白区域可以取消PopupWindow
        pw.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that taps outside the
        // popup dismiss it.
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置其显示位置
        pw.showAsDropDown(findViewById(R.id.ll_pen_and_tools), 0, 120);
    }

    @Override
    public void finish() {

        // Back and close requests are ignored while the recording overlay is up, so a recording
        // cannot be cut off by leaving.
        if (recordOverlay.getVisibility() == View.VISIBLE) {
            return;
        }

        // pageAdapter stays null until the first loadQuestion, so the screen can close before the
        // check result has arrived.
        if (pageAdapter == null || pageAdapter.getCurrentFragment() == null) {
            getSupportFragmentManager().popBackStackImmediate();
            super.finish();
        } else if (hasUnsavedNotes()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage(getString(R.string.have_note_not_save));
            builder.setCancelButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Confirming discards all local annotation images and voice clips of every sub-answer.
            // It then closes through the outer class's super.finish, so this override's checks are
            // not run again.
            builder.setConfirmButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteLocalFiles();
                    dialog.dismiss();
                    getSupportFragmentManager().popBackStackImmediate();
                    CheckWritenHomeWorkActivity.super.finish();
                }
            });
            Dialog dialog = builder.create();
            // The dialog can only be closed with its two buttons, not with back or an outside tap.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            getSupportFragmentManager().popBackStackImmediate();
            super.finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.student_title_back_img:
                finish();
                break;

            // 撤销，清屏，下一步，旋转
            case R.id.btn_back:
                // The fragment gets a numeric code: 1 for undo, 2 for clear, 0 for next and 3 for
                // rotate. Changing a number changes which fragment action runs.
                pageAdapter.getCurrentFragment().handleMenuAction(1);
                break;
            case R.id.btn_clear:
                pageAdapter.getCurrentFragment().handleMenuAction(2);
                break;
            case R.id.btn_next:
                pageAdapter.getCurrentFragment().handleMenuAction(0);
                break;
            case R.id.btn_rotate:
                pageAdapter.getCurrentFragment().handleMenuAction(3);
                break;

            // 页面跳转
            case R.id.bt_last_pic:
                int nextIndex = pageIndex - 1;
                List<PicAndVoiceItem> writeprocess = getWriteProcess(resultIndex);
                if (nextIndex < 0) {
                    ToastUtils.showToastWithGravity(CheckWritenHomeWorkActivity.this, R.string.already_the_first_page, Gravity.CENTER);
                } else {
                    // Before leaving a page, its state is recorded. hasteachermodify stores
                    // whether notes are unsaved, and local takes the path from saveResult for
                    // uploadPending to find later. Both writes use the old pageIndex, so they must
                    // come before it changes.
                    writeprocess.get(pageIndex).hasteachermodify = hasUnsavedNotes() ? 1 : 0;
                    writeprocess.get(pageIndex).local = pageAdapter.getCurrentFragment().saveResult();
                    pageIndex = nextIndex;
                    picPager.setCurrentItem(nextIndex);
                }
                break;

            case R.id.bt_next_pic:
                // The next page must exist in the current writeprocess. Example: with 3 pages and
                // pageIndex 2, nextIndex 3 is not below 3, so only the last-page toast appears.
                nextIndex = pageIndex + 1;
                writeprocess = getWriteProcess(resultIndex);
                if (nextIndex < writeprocess.size()) {
                    writeprocess.get(pageIndex).hasteachermodify = hasUnsavedNotes() ? 1 : 0;
                    writeprocess.get(pageIndex).local = pageAdapter.getCurrentFragment().saveResult();
                    pageIndex = nextIndex;
                    picPager.setCurrentItem(nextIndex);
                } else {
                    ToastUtils.showToastWithGravity(CheckWritenHomeWorkActivity.this, R.string.already_the_last_page, Gravity.CENTER);
                }
                break;

            case R.id.btn_voice:
                showVoiceList();
                break;

            case R.id.ll_write_question_analyst:
                // Opens the detail screen for the current question with the same provider and
                // corrected flag this screen received.
                Intent itent = new Intent(this, PaperQuestionDetailActivity.class);
                itent.putExtra("QUESTION_ID", questionIndex);
                itent.putExtra("taskid", taskInfo.taskid);
                itent.putExtra("PROVIDER", questionProvider);
                itent.putExtra("CORRECTED", corrected);
                startActivity(itent);
                break;

            default:
                break;
        }

    }

    /**
     * Returns the live list inside taskResult, so any edit through it changes the data that is
     * later uploaded and submitted. It requires loadQuestion to have set taskResult.results.
     */
    private List<PicAndVoiceItem> getWriteProcess(int resultIndex) {
        return taskResult.results.get(resultIndex).writeprocess;
    }

    /**
     * Message codes: 1 fetches the upload token, 2 submits the current sub-answer, and 4 uploads
     * one file. For code 4, arg1 is the sub-answer, arg2 the page and obj the voice index, with -1
     * meaning the page image. Each upload callback posts the next step back here, so uploads run
     * one after another.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int resultIndex;
            int picIndex;
            int voiceIndex;
            switch (msg.what) {
                case 1:
                    fetchQiniuToken();
                    break;
                case 2:
                    submitCheck();
                    break;
                case 4:
                    resultIndex = msg.arg1;
                    picIndex = msg.arg2;
                    // obj holds a boxed Integer, so it is unboxed before the call.
                    voiceIndex = (Integer) msg.obj;
                    uploadVoiceAndAdvance(resultIndex, picIndex, voiceIndex);
                    break;
                default:
                    break;
            }
        }
    };

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // When nothing is playing, the speaker and ringtone mode are restored and the reading
            // is ignored.
            if (!soundPlayer.hasPlayer() || !soundPlayer.isPlaying()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_RINGTONE);
                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                return;
            }
            // A reading equal to the sensor's maximum range or to 5.0 takes the loudspeaker
            // branch; any other reading takes the earpiece branch. Each branch pauses playback and
            // resumes it 200 ms later on the handler, around the route change.
            if (event.values[0] == proximitySensor.getMaximumRange() || event.values[0] == 5.0F) {
                audioManager.setSpeakerphoneOn(true);

                audioManager.setMode(AudioManager.MODE_RINGTONE);
                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                soundPlayer.pause();

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        soundPlayer.resume();

                    }
                }, 200l);
            } else {
                // 贴近耳朵时切换到听筒播放
                audioManager.setSpeakerphoneOn(false);
                audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                soundPlayer.pause();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        soundPlayer.resume();

                    }
                }, 200l);

            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared first so that an up event after a rejected or failed start does not
                // remove a voice item that belongs to an earlier clip.
                recording = false;
                // Example: a press at 5000 ms after an accepted start at 4500 ms gives 500, which
                // is below 1000, so no file is made. recordStartTime is not updated in that case,
                // so the next press is measured from 4500.
                if (System.currentTimeMillis() - recordStartTime < 1000) {
                    cancelRecording();
                    tooShort = true;
                    return false;
                }
                recordStartTime = System.currentTimeMillis();
                tooShort = false;

                VoiceItem item = new VoiceItem();
                // The clip is named from its start time in milliseconds with an .amr suffix,
                // inside AppState.tempDir.
                String filename = String.valueOf(recordStartTime) + ".amr";
                item.local = AppState.tempDir + filename;
                // If the recorder cannot start, the item is never added, so the page's voice list
                // is left unchanged.
                boolean startOk = voiceRecorder.startRecording(item.local);
                if (!startOk) {
                    cancelRecording();
                    if (notFastFlag) {
                        showPermissionDialog(this, R.string.not_to_fast);
                    } else {
                        showPermissionDialog(this, R.string.no_record_permission);
                    }
                    break;
                }
                // The page's voice list is created on first use, so an empty page can take its
                // first clip.
                if (getWriteProcess(resultIndex).get(pageIndex).teachervoice == null) {
                    getWriteProcess(resultIndex).get(pageIndex).teachervoice = new ArrayList<VoiceItem>();
                }
                getWriteProcess(resultIndex).get(pageIndex).teachervoice.add(item);
                recording = true;
                // 更新UI
                recordAnimIcon.setVisibility(View.VISIBLE);
                recordOverlay.setVisibility(View.VISIBLE);

                // The icon's background must be an AnimationDrawable; it runs while the recording
                // lasts.
                AnimationDrawable ad = (AnimationDrawable) recordAnimIcon.getBackground();
                ad.start();
                break;

            case MotionEvent.ACTION_UP:
                if (tooShort) {
                    ToastUtils.showToastWithGravity(CheckWritenHomeWorkActivity.this, R.string.not_to_fast, Gravity.CENTER);
                    cancelRecording();
                    break;
                } else if (System.currentTimeMillis() - lastRecordTime < 1000 || !recording) {
                    cancelRecording();
                    if (recording) {
                        List<VoiceItem> addedVoices = getWriteProcess(resultIndex).get(pageIndex).teachervoice;
                        File addedFile = new File(addedVoices.remove(addedVoices.size() - 1).local);
                        if (addedFile.exists()) {
                            addedFile.delete();
                        }
                    }
                    break;
                }
                lastRecordTime = System.currentTimeMillis();
                List<VoiceItem> teachervoice = getWriteProcess(resultIndex).get(pageIndex).teachervoice;
                // The long division floors first, so the 0.5 does not round up. Example: 2700 ms
                // gives 2, then 2.5, then 2 after the cast. 900 ms gives 0, so the clip is
                // rejected below.
                int time = (int) ((lastRecordTime - recordStartTime) / 1000 + 0.5f);
                item = teachervoice.get(teachervoice.size() - 1);
                File file = new File(item.local);
                // A clip is kept only if it lasts at least one second and its file exists and is
                // not empty. Otherwise it is removed from the list and the file is deleted.
                if (time >= 1 && file.exists() && file.length() > 0) {
                    item.time = time;
                    // refreshVoiceCount also marks the page as modified and sets the sub-answer's
                    // tcs to 0 once a voice with a local path exists.
                    refreshVoiceCount();
                    voiceRecorder.stopRecording();
                    // 更新UI
                    recordAnimIcon.setVisibility(View.GONE);
                    recordOverlay.setVisibility(View.GONE);

                    AnimationDrawable ad2 = (AnimationDrawable) recordAnimIcon.getBackground();
                    ad2.selectDrawable(0);
                    ad2.stop();
                } else {
                    cancelRecording();
                    teachervoice.remove(teachervoice.size() - 1);
                    ToastUtils.showToastWithGravity(CheckWritenHomeWorkActivity.this, R.string.record_voice_too_short, Gravity.CENTER);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (tooShort) {
                    ToastUtils.showToastWithGravity(CheckWritenHomeWorkActivity.this, R.string.not_to_fast, Gravity.CENTER);
                    cancelRecording();
                    break;
                }
                teachervoice = getWriteProcess(resultIndex).get(pageIndex).teachervoice;
                if (recording) {

                    // A cancelled press drops its in-progress entry from the page's voice list.
                    teachervoice.remove(teachervoice.size() - 1);

                    refreshVoiceCount();
                    voiceRecorder.stopRecording();
                }
                // 更新UI
                recordAnimIcon.setVisibility(View.GONE);
                recordOverlay.setVisibility(View.GONE);

                AnimationDrawable ad3 = (AnimationDrawable) recordAnimIcon.getBackground();
                ad3.selectDrawable(0);
                ad3.stop();

                break;

            default:
                break;
        }

        // Returns false so that the view's own handling, including long-click, still runs.
        return false;
    }

    @Override
    protected void onDestroy() {

        // The player is fully released only if one was created; the recorder and the sensor
        // listener are released as well.
        if (soundPlayer.hasPlayer()) {
            soundPlayer.stop();
            soundPlayer.reset();
            soundPlayer.release();
        }
        if (voiceRecorder != null) {
            voiceRecorder.release();
        }
        sensorManager.unregisterListener(sensorListener);
        if (taskResult != null) {
            taskResult = null;
        }
        if (questions != null) {
            questions.clear();
        }
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        // Leaving the screen stops any voice playback.
        if (soundPlayer.hasPlayer()) {
            soundPlayer.stop();
        }
        super.onPause();

    }

    /**
     * Uploads one local file: the page image when voiceIndex is -1, otherwise that voice clip. On
     * success it stores ApiConfig.imageUrl plus the returned key. It then searches forward for the
     * next non-empty local path: the rest of this page's voices, then later pages, then later
     * sub-answers. It posts message 4 for that file, or message 2 to submit when none is left.
     */
    private void uploadVoiceAndAdvance(final int resultIndex, final int picIndex, final int voiceIndex) {
        String local = null;
        if (-1 == voiceIndex) {
            local = taskResult.results.get(resultIndex).writeprocess.get(picIndex).local;
        } else {
            local = taskResult.results.get(resultIndex).writeprocess.get(picIndex).teachervoice.get(voiceIndex).local;
        }
        uploadManager.put(local, null, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String k, ResponseInfo info, JSONObject response) {
                try {
                    // A missing key makes JSONObject.getString throw, and so does a null response.
                    // The catch below then stops the chain with a toast.
                    String url = response.getString("key");
                    if (!TextUtils.isEmpty(url)) {
                        url = ApiConfig.imageUrl + url;

                        int nextResultIndex = resultIndex;
                        int nextPicIndex = picIndex;
                        int nextVoiceIndex = voiceIndex;

                        // 查找下一个未被上传的文件索引
                        List<TaskDetailInfoOutput.ResultBean.ResultsBean> results = taskResult.results;
                        List<PicAndVoiceItem> picandVoices = results.get(resultIndex).writeprocess;
                        List<VoiceItem> teachervoice = picandVoices.get(picIndex).teachervoice;

                        boolean foundNext = false;
                        // 设置当前语音文件或图片文件已上传
                        if (-1 == voiceIndex) {
                            // The page's image URL is set but its local path stays. The search
                            // below starts after this item, so the upload is not repeated.
                            picandVoices.get(picIndex).img = url;
                            // 先查找当前语音列表中有无未上传的
                            if (null != teachervoice && teachervoice.size() > 0) {
                                // voiceIndex is -1 in this branch, so the loop starts at voice 0
                                // of the same page.
                                for (int i = voiceIndex + 1; i < teachervoice.size(); i++) {
                                    if (!TextUtils.isEmpty(teachervoice.get(i).local)) {
                                        nextVoiceIndex = i;
                                        foundNext = true;
                                        break;
                                    }
                                }
                            } // 再查找当前是paper中有无未上传的
                            // On later pages, a page counts as pending if its image path is set or
                            // its first voice path is set. Only voice 0 is checked here; the voice
                            // branch then walks that page's remaining voices.
                            if (!foundNext && picIndex < picandVoices.size() - 1) {
                                for (int i = picIndex + 1; i < picandVoices.size(); i++) {
                                    if (!TextUtils.isEmpty(picandVoices.get(i).local)) {
                                        nextPicIndex = i;
                                        nextVoiceIndex = -1;
                                        foundNext = true;
                                        break;
                                    } else if (null != picandVoices.get(i).teachervoice && picandVoices.get(i).teachervoice.size() > 0
                                            && !TextUtils.isEmpty(picandVoices.get(i).teachervoice.get(0).local)) {
                                        nextPicIndex = i;
                                        nextVoiceIndex = 0;
                                        foundNext = true;
                                        break;
                                    }
                                }
                            } // 再查找后面paper中有无未上传的
                            // The guard uses results.size() but the loop bound is answers.size().
                            // Both lists are expected to have one entry per sub-answer.
                            if (!foundNext && resultIndex < results.size() - 1) {
                                for (int i = resultIndex + 1; i < answers.size(); i++) {
                                    List<PicAndVoiceItem> resultWriteProcess = results.get(i).writeprocess;
                                    if (null == resultWriteProcess || resultWriteProcess.size() <= 0) {
                                        continue;
                                    }
                                    for (int j = 0; j < resultWriteProcess.size(); j++) {
                                        if (!TextUtils.isEmpty(resultWriteProcess.get(j).local)) {
                                            nextResultIndex = i;
                                            nextPicIndex = j;
                                            nextVoiceIndex = -1;
                                            foundNext = true;
                                            break;
                                        } else if (null != resultWriteProcess.get(j).teachervoice && resultWriteProcess.get(j).teachervoice.size() > 0
                                                && !TextUtils.isEmpty(resultWriteProcess.get(j).teachervoice.get(0).local)) {
                                            nextResultIndex = i;
                                            nextPicIndex = j;
                                            nextVoiceIndex = 0;
                                            foundNext = true;
                                            break;
                                        }
                                    }
                                    if (foundNext) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            // The voice's remote URL is stored; its local path is cleared later by
                            // deleteLocalFiles during submit.
                            teachervoice.get(voiceIndex).url = url;
                            // 先查找teachervoice中下一个未被上传的文件索引
                            if (voiceIndex < teachervoice.size() - 1) {
                                for (int i = voiceIndex + 1; i < teachervoice.size(); i++) {
                                    if (!TextUtils.isEmpty(teachervoice.get(i).local)) {
                                        nextVoiceIndex = i;
                                        foundNext = true;
                                        break;
                                    }
                                }
                            } // 再查找当前是paper中有无未上传的
                            if (!foundNext && picIndex < picandVoices.size() - 1) {
                                for (int i = picIndex + 1; i < picandVoices.size(); i++) {
                                    if (!TextUtils.isEmpty(picandVoices.get(i).local)) {
                                        nextPicIndex = i;
                                        nextVoiceIndex = -1;
                                        foundNext = true;
                                        break;
                                    } else if (null != picandVoices.get(i).teachervoice && picandVoices.get(i).teachervoice.size() > 0
                                            && !TextUtils.isEmpty(picandVoices.get(i).teachervoice.get(0).local)) {
                                        nextPicIndex = i;
                                        nextVoiceIndex = 0;
                                        foundNext = true;
                                        break;
                                    }
                                }
                            }  // 再查找后面paper中有无未上传的
                            if (!foundNext && resultIndex < results.size() - 1) {
                                for (int i = resultIndex + 1; i < answers.size(); i++) {
                                    List<PicAndVoiceItem> resultWriteProcess = results.get(i).writeprocess;
                                    if (null == resultWriteProcess || resultWriteProcess.size() <= 0) {
                                        continue;
                                    }
                                    for (int j = 0; j < resultWriteProcess.size(); j++) {
                                        if (!TextUtils.isEmpty(resultWriteProcess.get(j).local)) {
                                            nextResultIndex = i;
                                            nextPicIndex = j;
                                            nextVoiceIndex = -1;
                                            foundNext = true;
                                            break;
                                        } else if (null != resultWriteProcess.get(j).teachervoice && resultWriteProcess.get(j).teachervoice.size() > 0
                                                && !TextUtils.isEmpty(resultWriteProcess.get(j).teachervoice.get(0).local)) {
                                            nextResultIndex = i;
                                            nextPicIndex = j;
                                            nextVoiceIndex = 0;
                                            foundNext = true;
                                            break;
                                        }
                                    }
                                    if (foundNext) {
                                        break;
                                    }
                                }
                            }
                        }
                        // 如果没找到则不存在任何其它未被上传的文件了, 提交作业批改
                        if (nextPicIndex == picIndex && nextResultIndex == resultIndex && nextVoiceIndex == voiceIndex) {
                            uiHandler.sendEmptyMessage(2);
                        } else {
                            // A new Message is built for each step because a message cannot be
                            // reused while it is queued.
                            Message message = new Message();
                            message.what = 4;
                            message.arg1 = nextResultIndex;
                            message.arg2 = nextPicIndex;
                            message.obj = nextVoiceIndex;
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        // An empty key stops the chain: the loading view closes and nothing is
                        // submitted.
                        dismissLoading();
                        ToastUtils.showToast(getApplicationContext(), R.string.upload_question_note_failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                    ToastUtils.showToast(getApplicationContext(), R.string.upload_question_note_failed);
                }

            }
        }, null);

    }

    private void showPermissionDialog(Context context, @StringRes int str) {
        // Modal dialog built on the activity. Its only button dismisses it and stops any recording
        // in progress.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_permission);
        TextView title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        title.setText(str);
        dialog.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelRecording();
            }
        });
        dialog.show();
    }

    private void loadQuestion(QuestionCheckOutput output) {
        // A choice question gets one synthetic answer with qtype 0, which needsTeacherCheck always
        // rejects. resultIndex therefore keeps the value set in initViews or nextQuestion.
        if ("choice".equals(questionTypeCode)) {
            QuestionAnswer questionAnswer = new QuestionAnswer();
            questionAnswer.qtype = 0;
            questionAnswer.num = 1;
            answers.clear();
            answers.add(questionAnswer);
        } else {
            Gson gson = new Gson();
            // Serialising and parsing back turns output.answer into a typed List of
            // QuestionAnswer.
            answers = gson.fromJson(gson.toJson(output.answer), new TypeToken<List<QuestionAnswer>>() {
            }.getType());
        }
        // A login question type whose id, as a string, equals the type code replaces the name; if
        // several match, the last one wins.
        for (QuestionType.Item item : AppState.getLoginResponse().questionType.data) {
            if (questionTypeCode.equals(item.id + "")) {
                subjectName = item.name;
            }
        }
        // The server results replace the previous ones, so edits held in the old lists are no
        // longer referenced.
        taskResult.results = output.results;
        // The first sub-answer that needs the grader becomes current. If none does, resultIndex
        // keeps its previous value.
        for (int i = 0; i < answers.size(); i++) {
            if (needsTeacherCheck(i)) {
                resultIndex = i;
                break;
            }
        }
        // The position part appears only with several sub-answers. Example: resultIndex 1 with 3
        // answers shows positions 2 of 3.
        if (answers.size() == 1) {
            titleText.setText(subjectName + "\t"
                    + getString(R.string.list_index_subject, questionIndex + 1));
        } else {
            titleText.setText(subjectName + "\t"
                    + getString(R.string.list_index_subject, questionIndex + 1) + "\t"
                    + getString(R.string.pic_position, resultIndex + 1, answers.size()));
        }

        getSupportFragmentManager().popBackStackImmediate();
        pageAdapter = new CheckHomeworkPagerAdapter(getSupportFragmentManager(), getWriteProcess(resultIndex),this);
        picPager.setAdapter(pageAdapter);
        // pageIndex comes from the intent on the first load, and is 0 after a move to another
        // question.
        picPager.setCurrentItem(pageIndex);
        refreshVoiceCount();

        picItems.clear();
        picItems.addAll(getWriteProcess(resultIndex));
        thumbAdapter.notifyDataSetChanged();
        penButton.setBackgroundResource(R.drawable.ic_edit_red_pen);
    }

    private void bindListeners() {
        // 笔
        penButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pen can only be activated once a page fragment exists; operation code 1
                // turns it on for that fragment.
                if (pageAdapter != null && pageAdapter.getCurrentFragment() != null) {
                    penButton.setBackgroundResource(R.drawable.ic_checked_red_pen);
                    pageAdapter.getCurrentFragment().applyOperation(1);
                    penButton.setChecked(true);
                }
            }
        });

        picPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // pageIndex is updated by the last and next buttons before setCurrentItem, so
                // refreshVoiceCount here already reads the new page.
                thumbAdapter.setSelectedPosition(position);
                refreshVoiceCount();
                // 如果已经打开了红笔模式，那么在切换页面的时候持续激活笔模式
                if (pageAdapter != null && pageAdapter.getCurrentFragment() != null) {
                    // The pen mode is kept on each newly shown fragment while the radio button
                    // stays checked.
                    if (penButton.isChecked()) {
                        penButton.setBackgroundResource(R.drawable.ic_checked_red_pen);
                        pageAdapter.getCurrentFragment().applyOperation(1);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initThumbnails() {
        // Horizontal thumbnail strip bound to picItems, which loadQuestion fills later.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbRecycler.setLayoutManager(layoutManager);
        thumbAdapter = new CheckImageAdapter(picItems,this);
        thumbRecycler.setAdapter(thumbAdapter);
    }

    private void initContentViews() {
        studentNameText = (TextView) findViewById(R.id.tv_student_name);
        voiceCountText = (TextView) findViewById(R.id.voice_count);
        picPager = (CustomViewPager) findViewById(R.id.vp_homework_pic);
        thumbRecycler = (RecyclerView) findViewById(R.id.rv_images);

        recordAnimIcon = (ImageView) findViewById(R.id.voice_record_ani);
        voiceButton = (Button) findViewById(R.id.btn_voice);
        penButton = (RadioButton) findViewById(R.id.red_pen);
        talkView = findViewById(R.id.btn_talk_right);
        recordOverlay = (RelativeLayout) findViewById(R.id.rl_content);
        // Setting even a null click listener makes the overlay clickable, so while it is shown it
        // takes taps meant for the views under it.
        recordOverlay.setOnClickListener(null);
        talkView.setLongClickable(true);
        // Recording is driven by this activity's onTouch on the talk view; its long-clickable flag
        // stays in effect because onTouch returns false.
        talkView.setOnTouchListener(this);

        voiceButton.setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_rotate).setOnClickListener(this);

        findViewById(R.id.ll_write_question_analyst).setOnClickListener(this);

        findViewById(R.id.grade_score).setOnClickListener(new ScoreClickListener());
        findViewById(R.id.tv_fault).setOnClickListener(new ScoreClickListener());
        findViewById(R.id.tv_right).setOnClickListener(new ScoreClickListener());

        picPager.setNoScroll(true);

        // Shows the total question count; nextQuestion later replaces it with the number
        // remaining.
        studentNameText.setText(getString(R.string.question_total_format2, questions.size()));
    }

    private class ScoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Offline taps return before any state changes, so no score is written and no upload
            // starts.
            if (!CommonUtils.isNetworkConnected(getApplicationContext())) {
                ToastUtils.showToast(getApplicationContext(), getApplicationContext().getString(R.string.network_error));
                return;
            }
            // grade_score gives method 0 with score 0.5, tv_right gives method 2 with score 1, and
            // tv_fault or any other id gives method 0 with score 0. Method 1 would make applyScore
            // return, but none of these ids produce it.
            int method = 0;
            double score = 0;
            switch (v.getId()) {
                case R.id.grade_score:
                    score = 0.5;
                    break;
                case R.id.tv_right:
                    method = 2;
                    score = 1;
                    break;
                case R.id.tv_fault:
                default:

                    break;
            }

            applyScore(method, score);
        }
    }

    private void applyScore(int method, double score) {
        // Returns without effect before results are loaded or when method is 1.
        if (null == taskResult || null == taskResult.results || 1 == method) {
            return;
        }
        // The score goes into the current sub-answer, and tcs 0 marks it as graded so submitCheck
        // averages it.
        taskResult.results.get(resultIndex).c = score;
        taskResult.results.get(resultIndex).tcs = 0;
        // Only the shown page is marked and saved here. Other pages keep whatever was recorded
        // when the grader left them.
        getWriteProcess(resultIndex).get(pageIndex).hasteachermodify = 1;
        getWriteProcess(resultIndex).get(pageIndex).local = pageAdapter.getCurrentFragment().saveResult();
        // 先检查有无没上传的图片或语音
        uploadPending();
    }

    private void submitCheck() {
        QuestionSubmitCheckInput submitInput = new QuestionSubmitCheckInput();
        submitInput.taskid = taskId;
        submitInput.qtype = questionTypeCode;
        submitInput.qid = questionId;
        TaskDetailInfoOutput.ResultBean result = taskResult;
        int graded = 0;
        double total = 0;
        int hasSubjective = 0;
        // Local files are deleted and their paths cleared before the payload is built, so device
        // paths are never serialised. The loop below clears them again.
        deleteLocalFiles();
        for (int i = 0; i < result.results.size(); i++) {
            TaskDetailInfoOutput.ResultBean.ResultsBean resultsBean = result.results.get(i);
            // Results with tcs 0 are averaged into tcr, and any other tcs sets hassubjective.
            // Example: c values 1 and 0.5 with tcs 0 plus a third with tcs 1 give tcr 0.75 and
            // hassubjective 1.
            if (0 == resultsBean.tcs) {
                total += resultsBean.c;
                graded++;
            } else {
                hasSubjective = 1;
            }
            // 提交时清空本地path
            if (null != resultsBean.writeprocess && resultsBean.writeprocess.size() > 0) {
                for(PicAndVoiceItem item : resultsBean.writeprocess) {
                    item.local = "";
                    if (null != item.teachervoice && item.teachervoice.size() > 0) {
                        for (VoiceItem voiceItem : item.teachervoice) {
                            voiceItem.local = "";
                        }
                    }
                }
            }
        }
        result.tcr = graded > 0 ? total / graded : 0; // 老师评分，教师给的评分(分数，等级)。(算法：所有批改分数平均)
        result.hassubjective = hasSubjective;


        Gson gson = new Gson();
        // Only the current sub-answer is sent, as a one-element JSON array, with a one-based
        // index.
        submitInput.index = resultIndex + 1;
        List<TaskDetailInfoOutput.ResultBean.ResultsBean> submittedResults = new ArrayList<>();
        submittedResults.add(result.results.get(resultIndex));
        submitInput.results = gson.toJson(submittedResults);

        if (TextUtils.isEmpty(submitInput.results)) {
            ToastUtils.showToast(getApplicationContext(), R.string.upload_question_note_failed);
            return;
        }
        ApiProvider.getTaskApi().submitCheckHomeWork(submitInput.toMap())
                .subscribe(new ResponseSubscriber() {
                    public void onSuccess(BaseResponse baseResponse) {
                        dismissLoading();
                        if (baseResponse.getRetcode() == 0) {
                            deleteLocalFiles();

                            // 查找下一个需要老师批改的子题
                            boolean foundNext = false;
                            for (int i = resultIndex + 1; i < answers.size(); i++) {
                                // 需要老师批改且tcs为1的子题
                                if (needsTeacherCheck(i) && 1 == taskResult.results.get(i).tcs) {
                                    resultIndex = i;
                                    pageIndex = 0;
                                    penButton.setBackgroundResource(R.drawable.ic_edit_red_pen);
                                    if (answers.size() == 1) {
                                        titleText.setText(subjectName + "\t"
                                                + getString(R.string.list_index_subject, questionIndex + 1));
                                    } else {
                                        titleText.setText(subjectName + "\t"
                                                + getString(R.string.list_index_subject, questionIndex + 1) + "\t"
                                                + getString(R.string.pic_position, resultIndex + 1, answers.size()));
                                    }
                                    foundNext = true;
                                    break;
                                }
                            }
                            if (foundNext) {
                                getSupportFragmentManager().popBackStackImmediate();
                                // The pager is rebuilt for the new sub-answer's pages, and the
                                // thumbnails and voice count are refreshed to match it.
                                pageAdapter = new CheckHomeworkPagerAdapter(getSupportFragmentManager(), taskResult.results.get(resultIndex).writeprocess,CheckWritenHomeWorkActivity.this);
                                picPager.setAdapter(pageAdapter);

                                picItems.clear();
                                picItems.addAll(getWriteProcess(resultIndex));
                                thumbAdapter.notifyDataSetChanged();
                                refreshVoiceCount();
                            } else {
                                // 所有子题已批改完, 进入下一题
                                pageIndex = 0;
                                // No later sub-answer needs grading, so the queue moves on to the
                                // next question.
                                nextQuestion();
                            }
                        } else {
                            ToastUtils.showToast(CheckWritenHomeWorkActivity.this, R.string.upload_question_note_failed);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        ToastUtils.showToast(CheckWritenHomeWorkActivity.this, R.string.upload_question_note_failed);
                    }

                    @Override
                    public void onNext(Object o) {
                        // onNext forwards every emission, cast to BaseResponse, to onSuccess.
                        onSuccess((BaseResponse) o);
                    }
                });

    }

    private void fetchQiniuToken() {
        StuGetQiniuTokenInput qiniuTokenInput = new StuGetQiniuTokenInput();
        // An image-type token is requested, and the same token is used for voice clip uploads.
        qiniuTokenInput.resource_type = "img";
        ApiProvider.getMeApi().stuGetQiniuToken(qiniuTokenInput.toMap())
                .subscribe(new ResponseSubscriber() {
                    public void onSuccess(QiNiuToken qiNiuToken) {
                        // The token is taken only when AppUtils.handleRetCode returns false and
                        // the retcode is 0. An empty token posts message 1 again, so the request
                        // repeats until it gets a non-empty one.
                        if (!AppUtils.handleRetCode(getApplicationContext(), qiNiuToken.retcode)) {
                            if (qiNiuToken.retcode == 0) {
                                uploadToken = qiNiuToken.uptoken;
                                if (TextUtils.isEmpty(uploadToken)) {
                                    uiHandler.sendEmptyMessage(1);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only shows a toast. The next score tap finds the token empty
                        // and asks for it again.
                        ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                    }

                    @Override
                    public void onNext(Object o) {
                        onSuccess((QiNiuToken) o);
                    }
                });
    }

    private void nextQuestion() {
        PaperQuestion question = null;
        // 当前题目不在列表中时从第一题开始
        int next = 0;
        // The current question is found by id. If it is missing, next stays 0 and work restarts at
        // the first entry.
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).id == questionId) {
                next = i + 1;
                break;
            }
        }
        if (next < questions.size()) {

            question = questions.get(next);

            questionId = question.id;
            questionTypeCode = question.mQuestion.getType();
            resultIndex = question.getSubIndex() - 1;
            questionIndex = question.getIndex();

            // Shows how many questions remain from the new one onward. Example: with 5 questions
            // and next 2, it shows 3.
            studentNameText.setText(getString(R.string.question_total_format2, questions.size() - next));
            // The title here still uses the previous question's answers; loadQuestion sets it
            // again once the new result arrives.
            if (answers.size() == 1) {
                titleText.setText(subjectName + "\t"
                        + getString(R.string.list_index_subject, questionIndex + 1));
            } else {
                titleText.setText(subjectName + "\t"
                        + getString(R.string.list_index_subject, questionIndex + 1) + "\t"
                        + getString(R.string.pic_position, resultIndex + 1, answers.size()));
            }
            fetchCheckResult();

        } else {
            // 弹出完成pop
            showFinishPopup();
        }
    }

    private void showFinishPopup() {
        // 加载Xml
        View pop = LayoutInflater.from(this).inflate(R.layout.pop_checked_finish, null);
        // 创建PopupWindow对象，宽高铺满
        final PopupWindow pw = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置焦点
        pw.setFocusable(true);

        // 设置控件
        pop.findViewById(R.id.tv_watch).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 结束activity
                finish();
            }
        });

        pw.setAnimationStyle(R.style.teacher_popwindow_animation);

        // 设置PopupWindow的位置
        pw.showAtLocation((View) findViewById(R.id.ll_check_writen_homework), Gravity.BOTTOM, 0, 0);

    }

    /**
     * 刷新语音数量布局
     */
    private void refreshVoiceCount() {
        List<PicAndVoiceItem> writeprocess = getWriteProcess(resultIndex);
        // Voice controls are hidden when the page has no voice list. pageIndex must be within the
        // current writeprocess.
        if (writeprocess == null || writeprocess.get(pageIndex) == null || writeprocess.get(pageIndex).teachervoice == null) {
            voiceButton.setVisibility(View.GONE);
            voiceCountText.setVisibility(View.GONE);
            return;
        }

        List<VoiceItem> teachervoice = writeprocess.get(pageIndex).teachervoice;
        // The loop runs backwards so that remove(i) does not skip entries. Clips under one second
        // are dropped. A clip with a local path marks the page modified and sets the sub-answer's
        // tcs to 0.
        for (int i = teachervoice.size() - 1; i >= 0; i--) {
            VoiceItem voiceNode = teachervoice.get(i);
            if (voiceNode.time < 1) {
                teachervoice.remove(i);
            } else if (!TextUtils.isEmpty(voiceNode.local)) {
                writeprocess.get(pageIndex).hasteachermodify = 1;
                taskResult.results.get(resultIndex).tcs = 0;
            }
        }
        int size = teachervoice.size();
        voiceButton.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        voiceCountText.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        voiceCountText.setText(String.valueOf(size));
    }

    /**
     * 上传本地未上传的批改图片和语音
     */
    private void uploadPending() {
        // Without a token, a new one is requested and the attempt ends; the grader has to tap a
        // score again.
        if (TextUtils.isEmpty(uploadToken)) {
            uiHandler.sendEmptyMessage(1);
            ToastUtils.showToast(getApplicationContext(), R.string.upload_question_note_failed);
            return;
        }
        showLoading(R.string.uploading);

        Message message = new Message();
        message.what = 4;
        boolean needSubmit = false;
        List<TaskDetailInfoOutput.ResultBean.ResultsBean> results = taskResult.results;
        // Finds the first sub-answer with a pending file, checking each page's image before its
        // first voice, and starts the upload chain there.
        for (int i = 0; i < results.size(); i++) {
            TaskDetailInfoOutput.ResultBean.ResultsBean resultsBean = results.get(i);
            if (null == resultsBean || null == resultsBean.writeprocess || resultsBean.writeprocess.size() == 0) {
                continue;
            }
            boolean foundPending = false;
            for (int j = 0; j < resultsBean.writeprocess.size(); j++) {
                // 先查找是否有图片未上传
                if (!TextUtils.isEmpty(resultsBean.writeprocess.get(j).local)) {
                    message.arg1 = i;
                    message.arg2 = j;
                    message.obj = -1;
                    foundPending = true;
                    break;
                } // 再查找是否有语音未上传
                else if (null != resultsBean.writeprocess.get(j).teachervoice && resultsBean.writeprocess.get(j).teachervoice.size() > 0
                        && !TextUtils.isEmpty(resultsBean.writeprocess.get(j).teachervoice.get(0).local)) {
                    message.arg1 = i;
                    message.arg2 = j;
                    message.obj = 0;
                    foundPending = true;
                    break;
                }
            }
            // A sub-answer with nothing pending submits at once if it is the last one; otherwise
            // the scan continues and needSubmit is set.
            if (!foundPending) {
                if (i == results.size() - 1) {
                    uiHandler.sendEmptyMessage(2);
                    return;
                } else {
                    needSubmit = true;
                }
                continue;
            }

            uiHandler.sendMessage(message);
            return;
        }

        // Reached only when the last results entry was null or had no pages. Example: when every
        // result has an empty writeprocess, needSubmit stays false, nothing is submitted and the
        // screen finishes.
        if (needSubmit) {
            uiHandler.sendEmptyMessage(2);
        } else {
            dismissLoading();
            finish();
        }
    }

    /**
     * Stops the recorder and hides the overlay without touching any voice list; callers remove
     * items themselves.
     */
    private void cancelRecording() {
        if (voiceRecorder != null) {
            voiceRecorder.stopRecording();
        }
        // 更新UI
        hideRecordAnim();

    }

    private void hideRecordAnim() {
        AnimationDrawable animationDrawable = (AnimationDrawable) recordAnimIcon.getBackground();
        if (null != animationDrawable && animationDrawable.isRunning()) {
            // The animation is reset to its first frame, so the next recording starts from the
            // beginning.
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
        }
        recordAnimIcon.setVisibility(View.GONE);
        recordOverlay.setVisibility(View.GONE);
    }

    /**
     * 展示语音列表
     */
    private void showVoiceList() {
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_play_sound, null);

        final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(0x0b000000));
        pw.setAnimationStyle(R.style.teacher_popwindow_animation);

        // 设置控件
        RecyclerView voiceListView = (RecyclerView) contentView.findViewById(R.id.voice_list_rv);
        voiceListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter and the swipe callback share the page's own teachervoice list, so deleting
        // or reordering in the popup edits the page data directly. The popup closes when the list
        // becomes empty.
        voiceAdapter = new VoiceListAdapter(getWriteProcess(resultIndex).get(pageIndex).teachervoice) {
            @Override
            void onListEmpty() {
                pw.dismiss();
            }
        };
        voiceListView.setAdapter(voiceAdapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new VoiceItemTouchCallback(getWriteProcess(resultIndex).get(pageIndex).teachervoice));
        itemTouchHelper.attachToRecyclerView(voiceListView);

        // 监听事件
        // 监听disMiss
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup stops proximity routing. The voice count is refreshed, which
                // also drops any clip shorter than one second.
                sensorManager.unregisterListener(sensorListener);
                refreshVoiceCount();

            }
        });
        // 监听点击事件
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch released above the voice list area dismisses the popup. Returning true
                // consumes every touch on the background.
                View playSound = contentView.findViewById(R.id.ll_voice_list);
                int topY = playSound.getTop();
                int clickY = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (clickY < topY) {
                        pw.dismiss();
                    }
                }
                return true;
            }
        });

        // 弹出
        pw.showAtLocation((View) findViewById(R.id.ll_check_writen_homework), Gravity.BOTTOM, 0, 0);

        // The proximity listener is registered only while the popup is shown and is unregistered
        // in its dismiss listener.
        sensorManager.registerListener(sensorListener, proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);

    }

    private void deleteLocalFiles() {
        // Deletes every local image and voice file in all sub-answers and clears their paths;
        // remote img and url values are kept.
        for(TaskDetailInfoOutput.ResultBean.ResultsBean resultsBean : taskResult.results) {
            if (null == resultsBean.writeprocess) {
                continue;
            }
            for(PicAndVoiceItem item : resultsBean.writeprocess) {
                if (!TextUtils.isEmpty(item.local)) {
                    File file = new File(item.local);
                    if (file.exists()) {
                        file.delete();
                    }
                    item.local = "";
                }
                if (null == item.teachervoice) {
                    continue;
                }
                for (VoiceItem voiceItem : item.teachervoice) {
                    if (!TextUtils.isEmpty(voiceItem.local)) {
                        File file = new File(voiceItem.local);
                        if (file.exists()) {
                            file.delete();
                        }
                        voiceItem.local = "";
                    }
                }
            }
        }
    }

    private boolean hasUnsavedNotes() {
        // Needs pageAdapter and a current fragment; finish checks for them before calling this.
        return hasLocalFiles() || pageAdapter.getCurrentFragment().hasContent();
    }

    private boolean hasLocalFiles() {
        // Only paths whose files still exist count, so an uploaded-then-deleted file does not
        // block closing. Each result's writeprocess must be non-null here.
        if (null == taskResult) {
            return false;
        }
        for (TaskDetailInfoOutput.ResultBean.ResultsBean resultsBean : taskResult.results) {
            for (PicAndVoiceItem item : resultsBean.writeprocess) {
                // 本地手写笔记图片还存在
                if (!TextUtils.isEmpty(item.local)) {
                    File file = new File(item.local);
                    if (file.exists()) {
                        return true;
                    }
                }
                if (null == item.teachervoice) {
                    continue;
                }
                for (VoiceItem voiceItem : item.teachervoice) {
                    if (!TextUtils.isEmpty(voiceItem.local)) {
                        File file = new File(voiceItem.local);
                        if (file.exists()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    private class VoiceItemTouchCallback extends ItemTouchHelper.Callback {
        private List<VoiceItem> voiceItems;

        public VoiceItemTouchCallback(List<VoiceItem> voiceItems) {
            this.voiceItems = voiceItems;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags;
            final int swipeFlags;
            // The popup uses a LinearLayoutManager, so items drag vertically and swipe right to
            // delete.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Adjacent swaps move one item and shift the others. Example: moving from 0 to 2 in
            // [a, b, c] gives [b, a, c], then [b, c, a].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(voiceItems, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(voiceItems, i, i - 1);
                }
            }
            voiceAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            // A swipe removes the voice from the page's list; its file on disk stays.
            voiceItems.remove(position);
            voiceAdapter.notifyItemRemoved(position);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (voiceAdapter.getItemCount() < 1) {
                    }
                }
            }, 200);
        }


        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // A row being dragged or swiped is highlighted; clearView restores its background.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(0);
            // A full refresh 200 ms after a drag ends renumbers the rows, since bindItem writes
            // position + 1 as each label.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    voiceAdapter.notifyDataSetChanged();
                }
            }, 200);

        }
    }

    /**
     * Voice list adapter over a page's teachervoice list. Subclasses supply onListEmpty, which
     * runs when the last item is deleted.
     */
    abstract class VoiceListAdapter extends RecyclerView.Adapter {

        private List<VoiceItem> items;

        public VoiceListAdapter(List<VoiceItem> voiceItems) {
            this.items = voiceItems;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((VoiceViewHolder) viewHolder, i);
        }

        public VoiceViewHolder createItemHolder(ViewGroup parent, int itemType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_play_sound, null);
            return new VoiceViewHolder(view);
        }

        abstract void onListEmpty();

        public void bindItem(final VoiceViewHolder holder, final int position) {
            final VoiceItem item = items.get(position);

            holder.indexText.setText(String.format("%d.", position + 1));
            holder.timeText.setText(String.format("%d\"", item.time));

            // 点击删除的响应
            holder.removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the bound position, then refreshes everything so that the
                    // positions captured in the listeners are bound again.
                    items.remove(position);
                    notifyDataSetChanged();
                    if (getItemCount() < 1) {
                        onListEmpty();
                    }
                }
            });
            // 点击事件
            holder.groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any current playback is stopped and the player reset before a new source is
                    // loaded.
                    if (soundPlayer.hasPlayer()) {
                        soundPlayer.stop();
                        soundPlayer.reset();
                    }
                    String local = items.get(position).local;
                    String url = items.get(position).url;
                    try {
                        // Playback prefers the local file and falls back to the uploaded URL; with
                        // neither, the tap does nothing.
                        if (TextUtils.isEmpty(local)) {
                            local = url;
                        }
                        if (TextUtils.isEmpty(local)) {
                            return;
                        }
                        if (local.startsWith("http")) {
                            if (!soundPlayer.hasPlayer()) {
                                soundPlayer.create(getApplicationContext(), Uri.parse(local));
                            } else {
                                soundPlayer.setDataSource(getApplicationContext(), Uri.parse(url));
                                soundPlayer.prepare();
                            }
                        } else {
                            if (!soundPlayer.hasPlayer()) {
                                soundPlayer.create(getApplicationContext(), Uri.parse("file://" + local));
                            } else {
                                soundPlayer.setDataSource(getApplicationContext(), local);
                                soundPlayer.prepare();
                            }
                        }
                        soundPlayer.setAnimView(holder.voiceAniIcon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ViewGroup.LayoutParams lyParams = holder.groupView.getLayoutParams();
            // The row width follows the clip length out of 60 s. Under 0.17 (about 10 s) it is a
            // sixth of the screen, over 50 s it is five sixths, and in between it is proportional.
            // Example: 30 s on a 1080 px screen gives 540 px, and 10 s gives 0.1667, so 180 px.
            float lengthRatio = item.time / 60.0f;
            if (lengthRatio < 0.17f) {
                lyParams.width = AppState.screenWidth / 6;
            } else if (lengthRatio > 5 / 6.0f) {
                lyParams.width = AppState.screenWidth / 6 * 5;
            } else {
                double width = Math.floor(lengthRatio * AppState.screenWidth);
                lyParams.width = (int) (width);
            }
            holder.groupView.setLayoutParams(lyParams);
        }

        @Override
        public int getItemCount() {
            // A page without a voice list shows no rows.
            return null == items ? 0 : items.size();
        }

        public class VoiceViewHolder extends RecyclerView.ViewHolder {
            public TextView indexText;
            public TextView timeText;
            public ImageView voiceAniIcon;
            public View groupView;
            public ImageView removeIcon;

            public VoiceViewHolder(View itemView) {
                super(itemView);
                indexText = (TextView) itemView.findViewById(R.id.voice_index_tv);
                timeText = (TextView) itemView.findViewById(R.id.voice_time);
                voiceAniIcon = (ImageView) itemView.findViewById(R.id.voice_ani);
                groupView = itemView.findViewById(R.id.voice_view_group);
                removeIcon = (ImageView) itemView.findViewById(R.id.remove_voice_iv);
            }
        }
    }

}
