/*
 * Sets up the app process and routes incoming push messages. onCreate initialises the share SDK in
 * every process, and only in the process named after the main package also the app context, API
 * client and Fresco image loading over OkHttp. In every process it then registers with Umeng push,
 * installs a message handler and a click handler, and publishes static callbacks, context,
 * resources and a main-thread handler for other classes. Push messages are acted on only while a
 * user is logged in, and a built notification takes its ticker, sound and vibration from the
 * logged-in user's notify settings. applyNotifySetting lets other code apply such settings to the
 * push agent.
 */
package edu.evbetra;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import okhttp3.OkHttpClient;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.gson.Gson;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import edu.evbetra.library.c.LibraryConfig;
import edu.evbetra.library.d.NetworkUtils;
import edu.evbetra.library.d.NightModeUtils;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.main.activity.SplashActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.student.R;
import edu.evbetra.student.activity.FailedQuestionActivity;
import edu.evbetra.student.activity.NotificationDialogActivity;
import edu.evbetra.student.c.ApiClient;
import edu.evbetra.student.d.DataConverter;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.parent.notify.ChildNotification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class YjyxApplication extends Application {
    /**
     * The push callbacks are created in onCreate and are null until then, so applyNotifySetting or
     * any other caller running earlier would pass null to the push agent.
     */
    public static IUmengRegisterCallback registerCallback;
    public static IUmengCallback enableCallback;
    public static IUmengCallback disableCallback;

    /**
     * Assigned at the end of onCreate, after push setup, for static access by other classes.
     */
    public static Context appContext;
    public static Resources appResources;
    public static Handler mainHandler;

    public YjyxApplication() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * A null setting changes nothing. receive_notify equal to "1" enables push and any other
     * value, null included, disables it; notify_with_sound equal to "1" picks one sound/vibrate
     * pair and any other value picks the same two numbers swapped.
     */
    public static void applyNotifySetting(Context context, ParentsLoginResponse.NotifySetting mNotifySetting) {
        if (mNotifySetting != null) {
            if ("1".equals(mNotifySetting.getReceive_notify())) {
                PushAgent.getInstance(context).enable(enableCallback);
            } else {
                PushAgent.getInstance(context).disable(disableCallback);
            }
            if ("1".equals(mNotifySetting.getNotify_with_sound())) {
                PushAgent.getInstance(context).setNotificationPlaySound(1);
                PushAgent.getInstance(context).setNotificationPlayVibrate(2);
            } else {
                PushAgent.getInstance(context).setNotificationPlaySound(2);
                PushAgent.getInstance(context).setNotificationPlayVibrate(1);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the process check, so the share API is set up in every process of the app.
        UMShareAPI.get(this);
        // Only the main process sets up the app context, API client and image pipeline
        if ("edu.evbetra.student".equals(getProcessName(getApplicationContext(), Process.myPid()))) {
            AppContext.init(getApplicationContext());
            ApiClient.init(getApplicationContext());
            // Fresco fetches images through a new OkHttp client, with downsampling enabled for
            // large images.
            ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(getApplicationContext(), new OkHttpClient())
                    .setDownsampleEnabled(true)
                    .build();
            Fresco.initialize(getApplicationContext(), config);
        }
        // Push setup runs in every process, unlike the block above.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        LibraryConfig.setDebugMode(false);

        registerCallback = new RegisterCallback(this);
        mPushAgent.register(registerCallback);

        mPushAgent.setMessageHandler(new PushMessageHandler());

        mPushAgent.setNotificationClickHandler(new NotificationClickHandler());

        enableCallback = new EnableCallback(this);
        disableCallback = new DisableCallback(this);
        // These statics are filled only after push registration, so code reached during the steps
        // above would still see them null.
        appContext = getApplicationContext();
        appResources = appContext.getResources();
        mainHandler = new Handler(getMainLooper());
    }

    private class PushMessageHandler extends UmengMessageHandler {
        /**
         * Resolved once in the constructor and used whenever the user's chosen sound is "default".
         */
        private Uri defaultSoundUri;

        public PushMessageHandler() {
            RingtoneManager mRingtoneManager = new RingtoneManager(YjyxApplication.this.getApplicationContext());
            mRingtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        /**
         * 自定义消息的回调方法
         */
        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            // For a logged-out user custom messages are dropped without reaching the default
            // handling.
            if (AppContext.isLoggedIn()) {
                super.dealWithCustomMessage(context, msg);
            }
        }

        /**
         * 自定义通知栏样式的回调方法
         */
        @Override
        public Notification getNotification(Context context, UMessage msg) {
            // Gson returns null for a null payload, which leaves type null and leads to the
            // generic ticker below.
            ChildNotification notify = (new Gson()).fromJson(msg.custom, ChildNotification.class);
            String type = notify != null ? notify.type : null;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            RemoteViews myNotificationView =
                    new RemoteViews(context.getPackageName(), R.layout.notification_view);
            myNotificationView.setTextViewText(R.id.notification_title, context.getString(edu.evbetra.library.R.string.app_name));
            builder.setContent(myNotificationView)
                    .setSmallIcon(R.drawable.ic_notify_small)
                    .setAutoCancel(true);
            String ticker;
            // hastentask and hasten_correct keep the server's ticker, newtask uses the new-work
            // string, and every other type uses the generic notice string; the choice is written
            // back into msg so the message carries the same text as the notification.
            if("hastentask".equals(type) || "hasten_correct".equals(type)){
                ticker=msg.ticker;
            }else if("newtask".equals(type)){
                ticker=context.getString(R.string.receive_new_work_notification);
            }else{
                ticker=context.getString(R.string.notice_new);
            }
            msg.ticker=ticker;
            builder.setTicker(ticker);
            myNotificationView.setTextViewText(R.id.notification_text, ticker);
            // Title and text are white in night mode and black otherwise, so they stay readable on
            // the custom layout.
            int color = NightModeUtils.isNightMode(YjyxApplication.this.getApplicationContext())?Color.WHITE : Color.BLACK;
            myNotificationView.setTextColor(R.id.notification_title, color);
            myNotificationView.setTextColor(R.id.notification_text, color);
            // notify_with_sound "0" means vibrate only, with the pattern off 0 ms, on 1000 ms, off
            // 1000 ms, on 1000 ms and no sound; any other value means sound without vibration, and
            // lights are off in both branches.
            String sound = AppContext.getLoginResponse().notify_setting.getNotify_sound();
            if ("0".equals(AppContext.getLoginResponse().notify_setting.getNotify_with_sound())) {
                msg.play_vibrate = true;
                msg.play_sound = false;
                msg.play_lights = false;
                builder.setVibrate(new long[]{0, 1000, 1000, 1000});
                builder.setSound(null);
            } else {
                msg.play_sound = true;
                msg.play_vibrate = false;
                msg.play_lights = false;
                builder.setVibrate(null);
                if (!"default".equals(sound)) {
                    msg.sound = sound;
                    int id = getResources().getIdentifier(sound, "raw", getPackageName());
                    builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + id));
                } else {
                    builder.setSound(defaultSoundUri);
                }
            }
            Notification mNotification = builder.build();
            // The launcher badge count is set to 1 for three manufacturers: for the first, matched
            // exactly, through reflection on the notification's extraNotification object, with any
            // reflection failure only printed; for the other two, matched by substring, through a
            // badge broadcast naming the package and launcher activity. Other devices get no
            // badge.
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                try {
                    Field field = mNotification.getClass().getDeclaredField("extraNotification");
                    Object extraNotification = field.get(mNotification);
                    Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                    method.invoke(extraNotification, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                // The broadcast is sent only when a launcher activity name was resolved.
                String countLauncherActivityName = getLauncherActivityName(context);
                if (countLauncherActivityName != null) {
                    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                    intent.putExtra("badge_count", 1);
                    intent.putExtra("badge_count_package_name", context.getPackageName());
                    intent.putExtra("badge_count_class_name", countLauncherActivityName);
                    context.sendBroadcast(intent);
                }
            }else if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
                String countLauncherActivityName = getLauncherActivityName(context);
                if (countLauncherActivityName != null) {
                    Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                    intent.putExtra("notificationNum", 1);
                    intent.putExtra("packageName", context.getPackageName());
                    intent.putExtra("className", countLauncherActivityName);
                    context.sendBroadcast(intent);
                }
            }
            return mNotification;
        }

        @Override
        public void dealWithNotificationMessage(Context context, UMessage uMessage) {
            // Logged-out users get nothing. In the background the default handler shows the
            // notification; in the foreground a dialog activity is started with the raw custom
            // JSON and ticker instead. NEW_TASK is required because the start comes from a
            // non-activity context.
            if (AppContext.isLoggedIn()) {
                if (!NetworkUtils.isAppForeground(context)) {
                    super.dealWithNotificationMessage(context, uMessage);
                } else {
                    Intent i = new Intent(context, NotificationDialogActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("notification", uMessage.custom);
                    i.putExtra("ticker", uMessage.ticker);
                    startActivity(i);
                }
            }
        }
    }

    private class NotificationClickHandler extends UmengNotificationClickHandler {
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            if (AppContext.isLoggedIn()) {
                // A payload that parses to null makes a tap do nothing.
                ChildNotification notify = new Gson().fromJson(msg.custom, ChildNotification.class);
                if (notify != null) {
                    String type = notify.type;
                    Intent intent = new Intent();
                    // The TaskInfo is built from the notification's ids and always named with the
                    // preview-homework string, whatever the type.
                    TaskInfo taskInfo = new TaskInfo();
                    taskInfo.taskid = notify.taskid;
                    taskInfo.lessonid = notify.rid;
                    taskInfo.tasktype = notify.tasktype;
                    taskInfo.name = context.getString(R.string.preview_homework);
                    taskInfo.finished = false;
                    taskInfo.setNotification();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Tasks open only for role flag 0: newtask always, hastentask only with a
                    // nonzero taskid, so a hastentask with taskid 0 opens no task here.
                    if ("newtask".equals(type) && AppContext.getRoleFlag() == 0) {
                        DataConverter.openTask(context, taskInfo);
                    } else if ("hastentask".equals(type) && (notify.taskid != 0) && AppContext.getRoleFlag() == 0) {
                        DataConverter.openTask(context, taskInfo);
                    }
                    // hasten_correct opens the failed-question screen for any role, carrying the
                    // same TaskInfo.
                    if ("hasten_correct".equals(type)) {
                        Intent intent2 = new Intent(context, FailedQuestionActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.putExtra("TASK_INFO", taskInfo);
                        startActivity(intent2);
                    }
                    // When the main screen is not on top, the splash screen is also started with a
                    // bundle whose "target" is the type. No extras were put on the intent before
                    // this point, so the bundle starts empty.
                    if (!NetworkUtils.isActivityTop(context, MainActivityV2.class)) {
                        intent.setClass(context, SplashActivity.class);
                        Bundle bundle = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                        bundle.putString("target", type);
                        intent.putExtra("notification", bundle);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Scans the running processes for the given pid and returns its name at the first match, or ""
     * when none matches.
     */
    private String getProcessName(Context context, int pID) {
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pID) {
                processName = process.processName;
                return processName;
            }
        }
        return processName;
    }

    /**
     * 返回启动Activity的类名，用于桌面角标广播
     * @param context
     * @return
     */
    private String getLauncherActivityName(Context context){
        // Resolves this package's MAIN/LAUNCHER activity, retrying without MATCH_DEFAULT_ONLY when
        // the first lookup finds nothing; the class name is what the badge broadcasts require.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(context.getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null){
            resolveInfo = packageManager.resolveActivity(intent, 0);
        }
        return resolveInfo.activityInfo.name;
    }

}
