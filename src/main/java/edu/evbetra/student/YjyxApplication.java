/*
 * Application class that sets up the app's libraries and push messaging and decides how push
 * messages are shown. onCreate initializes AppState, the API layer, image loading and the member
 * manager only in the process named after the package. In every process it then starts push
 * registration, stores the device token when one arrives and installs handlers for messages and
 * notification clicks. The push handlers do nothing while AppState reports the user as logged out.
 * Static callbacks, context, resources and a main-thread handler are assigned in onCreate for
 * static helpers such as applyNotifySetting. The memory callbacks clear the image pipeline's
 * memory caches.
 */
package edu.evbetra.student;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.google.gson.Gson;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import edu.evbetra.library.config.LibraryConfig;
import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.library.utils.NotificationUtils;
import edu.evbetra.student.api.ApiConfig;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.entity.ChildNotification;
import edu.evbetra.student.module.main.entity.NotifySetting;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.main.ui.SplashActivity;
import edu.evbetra.student.module.task.ui.FailedQuestionActivity;
import edu.evbetra.student.module.task.ui.NotificationDialogActivity;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.IntegralService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import okhttp3.OkHttpClient;

public class YjyxApplication extends Application {

    /**
     * Static so that the static applyNotifySetting can pass them to the push agent. They stay null
     * until onCreate assigns them.
     */
    public static IUmengRegisterCallback registerCallback = null;
    public static IUmengCallback enableCallback = null;
    public static IUmengCallback disableCallback = null;

    /**
     * Assigned near the end of onCreate, so it is null for code that runs before that point.
     */
    public static Context appContext;
    public static Context getAppContext() { return appContext; }

    static public Resources appResources;
    public static Handler  mainHandler;

    /**
     * Share credentials are set in the constructor, before onCreate calls UMShareAPI.get.
     */
    public YjyxApplication() {
        super();
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * Resolves the MAIN/LAUNCHER intent limited to this package to find the launcher activity's
     * class name. If nothing matches with MATCH_DEFAULT_ONLY, it tries again without flags. The
     * badge broadcasts use this name.
     */
    private String getLauncherActivityName(Context context) {
        PackageManager pckManager = context.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.setPackage(context.getPackageName());
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo launcherInfo = pckManager.resolveActivity(launcherIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (launcherInfo == null) {
            launcherInfo = pckManager.resolveActivity(launcherIntent, 0);
        }
        return launcherInfo.activityInfo.name;
    }

    /**
     * Finds this pid among the running app processes and returns its name. It returns an empty
     * string when there is no match, which onCreate's comparison treats as not the main process.
     */
    private String getProcessName(final Context context, final int processId) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == processId) {
                return process.processName;
            }
        }

        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UMShareAPI.get(this);
        // Only the process whose name equals the package name runs this block; any other process
        // of the app skips it. Push setup below runs in every process.
        if ("edu.evbetra.student".equals(getProcessName(getApplicationContext(),Process.myPid()))) {
            // Runs first so that AppState has its context before anything reads the login state.
            AppState.initDirs(getApplicationContext());
            ApiConfig.applyPreferences(getApplicationContext());
            // Fresco loads images through a new OkHttp client, with downsampling on so large
            // images are decoded at a reduced size.
            ImagePipelineConfig pipeline_config = OkHttpImagePipelineConfigFactory.newBuilder(getApplicationContext(), new OkHttpClient()).setDownsampleEnabled(true).build();
            Fresco.initialize(getApplicationContext(), pipeline_config);
            IntegralService.init(getApplicationContext());
            ApiProvider.init(getApplicationContext());
            MemberManager.init(getApplicationContext());
        }


        // 注册推送服务
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent mPushAgent = PushAgent.getInstance(this);
        //关闭调试模式
        mPushAgent.setDebugMode(false);
        LibraryConfig.setDebugMode(false);

        // A token is saved only when it is non-empty. Failures are ignored, so any earlier saved
        // token stays in place.
        registerCallback = new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                if (!TextUtils.isEmpty(deviceToken)) {
                    AppState.saveDeviceToken(getApplicationContext(), deviceToken);
                }
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        };
        // 注册设备
        mPushAgent.register(registerCallback);
        // 设置推送消息的监听
        mPushAgent.setMessageHandler(new PushMessageHandler());
        // 设置通知打开的动作监听
        mPushAgent.setNotificationClickHandler(new ClickActionHandler());

        // Once the SDK confirms the change, these record in the SDK's preferences whether push is
        // enabled. A failed call leaves the stored flag as it was.
        enableCallback = new IUmengCallback() {
            @Override
            public void onSuccess() {
                MessageSharedPrefs.getInstance(getApplicationContext()).setIsEnabled(true);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        };
        disableCallback = new IUmengCallback() {
            @Override
            public void onSuccess() {
                MessageSharedPrefs.getInstance(getApplicationContext()).setIsEnabled(false);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        };
        // Assigned last, after all push setup has been started.
        YjyxApplication.appContext = getApplicationContext();
        YjyxApplication.appResources = YjyxApplication.appContext.getResources();
        YjyxApplication.mainHandler = new Handler(getMainLooper());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Any exception is ignored, such as the one raised when Fresco was not initialized in this
        // process, since only the main process does that.
        try {
            ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {

        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // This runs for TRIM_MEMORY_MODERATE and for TRIM_MEMORY_COMPLETE (80).
        if (level >= TRIM_MEMORY_MODERATE) {
            try {
                // The same cache clearing as onLowMemory, limited to the higher trim levels.
                ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Does nothing for a null setting. receive_notify "1" enables push and any other value
     * disables it. notify_with_sound "1" sets sound 1 and vibrate 2, and any other value swaps the
     * two. The static callbacks must already be set by onCreate.
     */
    public static void applyNotifySetting(Context context, NotifySetting notify_setting) {
        if (notify_setting != null) {
            if ("1".equals(notify_setting.getReceive_notify())) {
                PushAgent.getInstance(context).enable(enableCallback);
            } else {
                PushAgent.getInstance(context).disable(disableCallback);
            }
            if ("1".equals(notify_setting.getNotify_with_sound())) {
                PushAgent.getInstance(context).setNotificationPlaySound(1);
                PushAgent.getInstance(context).setNotificationPlayVibrate(2);
            } else {
                PushAgent.getInstance(context).setNotificationPlaySound(2);
                PushAgent.getInstance(context).setNotificationPlayVibrate(1);
            }
        }
    }

    /**
     * 自定义通知的点击行为的处理类
     */
    private class ClickActionHandler extends UmengNotificationClickHandler {

        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            // Does nothing while logged out. The custom payload is parsed into a ChildNotification
            // and turned into an unfinished TaskInfo: taskid is copied, rid becomes lessonid,
            // tasktype is copied, the name comes from the preview-homework string, and the task is
            // marked as coming from a notification.
            if (!AppState.isLoggedIn())
                return;
            ChildNotification notification = new Gson().fromJson(msg.custom, ChildNotification.class);
            if (notification != null) {
                String type = notification.type;
                Intent intent = new Intent();
                long taskId = notification.taskid;
                long rid = notification.rid;
                int tasktype = notification.tasktype;
                TaskInfo task = new TaskInfo();
                task.taskid = taskId;
                task.lessonid = rid;
                task.tasktype = tasktype;
                task.name = context.getString(R.string.preview_homework);
                task.finished = false;
                task.setNotification();
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // "newtask" always opens the task. "hastentask" and "check_question" open it only
                // when the task id is nonzero.
                if ("newtask".equals(type)) {
                    HomeworkUtils.openTask(context, task);
                } else if ("hastentask".equals(type) || "check_question".equals(type)) {
                    if (taskId!=0) {
                        HomeworkUtils.openTask(context, task);
                    }
                }

                // This activity is started in addition to the app's start below, not instead of
                // it.
                if("hasten_correct".equals(type)){
                    Intent failedQuestionIntent=new Intent(context, FailedQuestionActivity.class);
                    failedQuestionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    failedQuestionIntent.putExtra("TASK_INFO", task);
                    // startActivity here is the Application's own method, which is why
                    // FLAG_ACTIVITY_NEW_TASK is set on every intent this handler starts.
                    startActivity(failedQuestionIntent);
                }

                // When MainActivity is not running, SplashActivity is started with the
                // notification type stored as "target" inside a bundle under the "notification"
                // extra.
                if (!CommonUtils.isActivityRunning(context, MainActivity.class)) {
                    intent.setClass(context, SplashActivity.class);
                    Bundle b = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                    b.putString("target", type);
                    intent.putExtra("notification", b);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 自定义消息的通知方式
     */
    private class PushMessageHandler extends UmengMessageHandler {

        private Uri defaultSoundUri;

        public PushMessageHandler() {
            super();
            RingtoneManager manager = new RingtoneManager(getApplicationContext());
            manager.setType(RingtoneManager.TYPE_NOTIFICATION);
            // Resolved once per handler. It is used when the stored sound setting is "default".
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        @Override
        //仅在已登录时处理自定义消息
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            if (!AppState.isLoggedIn())
                return;
            super.dealWithCustomMessage(context, msg);
        }

        @Override
        public void dealWithNotificationMessage(Context context, UMessage msg) {
            // Does nothing while logged out. If the app is in the foreground and
            // AppState.inForeground is false, NotificationDialogActivity gets the custom payload
            // and ticker, and no system notification is posted. Otherwise the SDK's default
            // handling continues.
            if (!AppState.isLoggedIn())
                return;
            //如果在前台，启用dialog显示通知消息
            if(!AppState.inForeground && CommonUtils.isAppForeground(context)) {
                Intent intent = new Intent(context,NotificationDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("notification",msg.custom);
                intent.putExtra("ticker",msg.ticker);
                startActivity(intent);
                return;
            }
            super.dealWithNotificationMessage(context, msg);
        }

        @Override
        //重写使通知可定制化
        public Notification getNotification(Context context, UMessage msg) {
            //msg.ticker： 在Notification在状态栏滚动显示的内容。
            ChildNotification notification = new Gson().fromJson(msg.custom, ChildNotification.class);
            // The type is null when the payload is missing or does not parse, which leads to the
            // general ticker text below.
            String type = notification != null ? notification.type : null;

            // Custom layout: the title is the app name and the text is the ticker. autoCancel
            // removes the notification once it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            RemoteViews remote = new RemoteViews(context.getPackageName(), R.layout.notification_view);
            remote.setTextViewText(R.id.notification_title, context.getString(R.string.app_name));
            builder.setContent(remote).setSmallIcon(R.drawable.ic_notify_small).setAutoCancel(true);

            String tickerText = msg.ticker;
            // An empty ticker is filled by type: "newtask" gets the new-work text and unknown
            // types get the general notice text. The result is written back to msg so later SDK
            // handling sees the same text.
            if (TextUtils.isEmpty(msg.ticker)) {
                if ("hastentask".equals(type) || "hasten_correct".equals(type)) {
                    tickerText = msg.ticker;
                } else if ("newtask".equals(type)) {
                    tickerText = context.getString(R.string.receive_new_work_notification);
                } else {
                    tickerText = context.getString(R.string.notice_new);
                }
                msg.ticker = tickerText;
            }

            builder.setTicker(tickerText);
            remote.setTextViewText(R.id.notification_text, tickerText);


            // White text on a dark notification background, black otherwise, applied to both the
            // title and the text.
            int textColor = NotificationUtils.isDarkBackground(getApplicationContext()) ?  0xFFffffff : 0xFF000000;
            remote.setTextColor(R.id.notification_title, textColor);
            remote.setTextColor(R.id.notification_text, textColor);

            // Requires a stored login response that carries notify_setting. The msg play flags are
            // set to match what the builder uses, so the SDK and the notification agree.
            NotifySetting notify_setting = AppState.getLoginResponse().notify_setting;
            String sound_resource = notify_setting.getNotify_sound();
            // "0" means vibrate only, with the pattern 0, 1000, 1000, 1000: start at once, vibrate
            // 1 s, pause 1 s, vibrate 1 s. Any other value means sound only.
            if("0".equals(AppState.getLoginResponse().notify_setting.getNotify_with_sound())){
                msg.play_vibrate = true;
                msg.play_sound = false;
                msg.play_lights = false;
                builder.setVibrate(new long[] { 0, 1000, 1000, 1000 });
                builder.setSound(null);
            }else{
                msg.play_sound = true;
                msg.play_vibrate = false;
                msg.play_lights = false;
                builder.setVibrate(null);
                if(!"default".equals(sound_resource)){
                    msg.sound = sound_resource;
                    builder.setSound(android.net.Uri.parse("android.resource://" + getPackageName() + "/" + getResources().getIdentifier(sound_resource, "raw", getPackageName())));
                } else {
                    builder.setSound(defaultSoundUri);
                }
            }
            Notification systemNotification = builder.build();

            // 更新桌面图标角标
            if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") ) {
                try {
                    Field field = systemNotification.getClass().getDeclaredField("extraNotification");
                    Object extraNotification = field.get(systemNotification);
                    Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                    method.invoke(extraNotification,1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                // The launcher class is resolved again on every notification rather than cached.
                String launcherClassName = getLauncherActivityName(context);
                if (launcherClassName != null) {
                    Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                    badgeIntent.putExtra("badge_count", 1);
                    badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
                    badgeIntent.putExtra("badge_count_class_name", launcherClassName);
                    context.sendBroadcast(badgeIntent);
                }
            } else if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
                String launcherClassName = getLauncherActivityName(context);
                if (launcherClassName != null) {
                    Intent badgeIntent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                    badgeIntent.putExtra("notificationNum", 1);
                    badgeIntent.putExtra("packageName", context.getPackageName());
                    badgeIntent.putExtra("className", launcherClassName);
                    context.sendBroadcast(badgeIntent);
                }
            }

            return systemNotification;


        }
    }


}
