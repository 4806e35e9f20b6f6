/*
 * Central dispatch point that hands plugin events to every IPushReceiver registered in PushImpl.
 * Each transmit method returns early unless it runs in the app's main process. It then calls the
 * receivers on the main thread, directly when already there and through a main-looper Handler
 * otherwise. Received notifications and pass-through messages also try to play a custom sound
 * named in their extras. Message events are reported to the backend through handleReport, while
 * command results only go to receivers.
 */
package com.lanvitor.android.sdk.NirvanaPush;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanvitor.android.sdk.NirvanaPush.network.PostRegisterInfoApi;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一消息处理中心
 */

public final class MessageSender {

    /**
     * Bound to the main looper, so posted Runnables run on the main thread whichever thread
     * called.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    //通知消息
    public static void transmitNotificationMessage(final Context context, final NotificationMessage message, final String register_id) {
        // Events arriving in any other process are dropped here, including their backend report.
        if (!isMainProcess(context)) {
            Log.e("test", "is not MainProcess");
            return;
        }

        if (isInMainThread()) {
            for (IPushReceiver pushReceiver : PushImpl.getINSTANCE().getPushReceiver()) {
                pushReceiver.onReceiveNotification(context, message);
            }
            // Sound playback runs after all receivers, on the same thread.
            handleReceiveVoice(context, message);
        } else {
            // Off the main thread the receivers run later on the main looper, but the report below
            // is sent right away, so it can precede the receiver callbacks.
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    for (IPushReceiver pushReceiver : PushImpl.getINSTANCE().getPushReceiver()) {
                        pushReceiver.onReceiveNotification(context, message);
                    }
                    handleReceiveVoice(context, message);
                }
            });
        }
        // A received notification is always reported with isClick false.
        handleReport(message, register_id, false);
    }

    //通知点击事件
    public static void transmitNotificationClicked(final Context context, final NotificationMessage message, final String register_id) {
        if (!isMainProcess(context)) {
            Log.e("test", "is not MainProcess");
            return;
        }

        if (isInMainThread()) {
            for (IPushReceiver pushReceiver : PushImpl.getINSTANCE().getPushReceiver()) {
                pushReceiver.onNotificationClicked(context, message);
            }
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    for (IPushReceiver pushReceiver : PushImpl.getINSTANCE().getPushReceiver()) {
                        pushReceiver.onNotificationClicked(context, message);
                    }
                }
            });
        }
        // A click is reported with isClick true.
        handleReport(message, register_id, true);
    }

    //透传消息
    public static void transmitPassThroughMessage(final Context context, final NotificationMessage message, final String register_id, boolean click) {

        if (!isMainProcess(context)) {
            Log.e("test", "is not MainProcess");
            return;
        }
        if (isInMainThread()) {
            for (IPushReceiver pushReceiver : PushImpl.getINSTANCE().getPushReceiver()) {
                pushReceiver.onMessageReceived(context, message);
            }
            handleReceiveVoice(context, message);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    for (IPushReceiver pushReceiver : PushImpl.getINSTANCE().getPushReceiver()) {
                        pushReceiver.onMessageReceived(context, message);
                    }
                    handleReceiveVoice(context, message);
                }
            });
        }
        // Here the click flag comes from the caller; JPushReceiver passes true for pass-through
        // messages.
        handleReport(message, register_id, click);
    }

    public static void transmitCommandResult(final Context context, final PushCommand pushCommand) {
        if (!isMainProcess(context)) {
            Log.e("test", "is not MainProcess");
            return;
        }

        // Command results go only to receivers: no sound and no backend report.
        if (isInMainThread()) {
            for (IPushReceiver pushReceiver : PushImpl.getINSTANCE().getPushReceiver()) {
                pushReceiver.onCommandResult(context, pushCommand);
            }

        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    for (IPushReceiver pushReceiver : PushImpl.getINSTANCE().getPushReceiver()) {
                        pushReceiver.onCommandResult(context, pushCommand);
                    }
                }
            });
        }
    }


    private static boolean isInMainThread() {
        // A thread without a looper gets null from myLooper and so counts as off the main thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static boolean isMainProcess(Context context) {

        String packageName = context.getPackageName();

        String processName = getCurrentProcessName(context);
        // The main process is the one named after the package; when the pid lookup finds nothing
        // the name cannot match, so the event is treated as coming from another process.
        return packageName.equals(processName);
    }

    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        String processName = "";
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos =
                    activityManager.getRunningAppProcesses();
            if (processInfos != null) {
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : processInfos) {
                    // Compares each running app process against this pid; the loop keeps scanning
                    // after a match, so the last matching entry wins.
                    if (appProcessInfo.pid == pid) {
                        processName = appProcessInfo.processName;
                    }
                }
            }
        }
        return processName;
    }

    private static void handleReport(NotificationMessage message, String register_id, boolean isClick) {
        // Plugin code 3001 is reported as "gpush" and any other code as "jpush"; no callback is
        // passed, so the result of the report is not observed here.
        PostRegisterInfoApi.reportPush(message.getPluginCode() == 3001 ? "gpush" : "jpush", message.getMsgId(), register_id, isClick, null);
    }

    private static void handleReceiveVoice(Context context, NotificationMessage message) {
        String extraMessage = message.getExtraMessage();
        // Without extras there is no sound name to look up.
        if (TextUtils.isEmpty(extraMessage)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(extraMessage);
            String sound = jsonObject.optString("sound", "");

            // Only a non-empty "sound" value ending in .caf is handled, e.g. "Ding.caf" becomes
            // the raw resource name "ding".
            if (!TextUtils.isEmpty(sound) && sound.endsWith(".caf")) {

                // 找到声音资源的名称
                sound = sound.toLowerCase(Locale.US).replace(".caf", "");

                int resId = context.getResources().getIdentifier(
                        sound,
                        "raw",
                        context.getPackageName()
                );
                // getIdentifier returns 0 when no raw resource has that name, and then nothing is
                // played.
                if (resId != 0) {
                    // 播放声音
                    SoundUtil.loadAndPlay(context, resId);
                }
            }
        } catch (JSONException e) {
            // Extras that are not valid JSON only print a stack trace; the receivers have already
            // been called by then.
            e.printStackTrace();
        }

    }
}
