/*
 * Adapts the JPush SDK to the framework's PushPlugin contract as one shared instance. init calls
 * the parent init, starts JPush and installs a default notification style; the other calls read
 * the context field inherited from PushPlugin. Start and stop report a command result to listeners
 * through MessageSender only when they actually change JPush's state, while alias and tag calls go
 * straight to JPushInterface. Register and unregister send the alias with the current JPush
 * registration ID to the backend under the name "jpush" and forward the outcome to the optional
 * callback.
 */
package com.lanvitor.android.sdk.Nirvana.plugin.jpush;

import android.app.Application;
import android.app.Notification;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.lanvitor.android.sdk.NirvanaPush.CallBack;
import com.lanvitor.android.sdk.NirvanaPush.MessageSender;
import com.lanvitor.android.sdk.NirvanaPush.PushCommand;
import com.lanvitor.android.sdk.NirvanaPush.PushParam;
import com.lanvitor.android.sdk.NirvanaPush.PushPlugin;
import com.lanvitor.android.sdk.NirvanaPush.network.NetworkCallback;
import com.lanvitor.android.sdk.NirvanaPush.network.PostRegisterInfoApi;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class JPushPlugin extends PushPlugin {


    /**
     * Created when the class loads; the private constructor keeps this the only instance, which
     * JPushReceiver also reaches through getINSTANCE.
     */
    private static JPushPlugin INSTANCE = new JPushPlugin();

    private final String TAG = "JpushPlugin";

    private JPushPlugin() {
        super();
    }

    public static JPushPlugin getINSTANCE() {
        return INSTANCE;
    }

    @Override
    public void init(Application application, PushParam pushParam) {
        super.init(application, pushParam);
        JPushInterface.init(application);
        JPushInterface.setDebugMode(pushParam.isDebug());
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(application);
        builder.notificationDefaults = Notification.DEFAULT_LIGHTS;  // 设置为呼吸灯
        // The status bar icon of pushed notifications is the application's own icon from its
        // ApplicationInfo.
        builder.statusBarDrawable = application.getApplicationInfo().icon;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }

    @Override
    public void startPush() {
        // Resumes only when JPush reports push as stopped, so calling startPush while push is
        // running sends no command result.
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
            String registrationID = JPushInterface.getRegistrationID(context);
            // The result carries command 2021, this plugin's code, status 200 and the registration
            // ID read right after resuming; JPushReceiver sends the same 2021 code when a
            // registration broadcast arrives.
            MessageSender.transmitCommandResult(context, new PushCommand(2021, getPluginCode(), 200, registrationID, null, null));
        }
    }

    @Override
    public void stopPush() {
        if (!JPushInterface.isPushStopped(context)) {
            JPushInterface.stopPush(context);
            // Mirrors startPush with command 2022 and no payload, sent only after an actual stop.
            MessageSender.transmitCommandResult(context, new PushCommand(2022, getPluginCode(), 200, null, null, null));
        }
    }


    @Override
    public void setAlias(String alias) {
        // 2025 is passed as the JPush sequence number; deleteAlias uses the same value.
        JPushInterface.setAlias(context, 2025, alias);
    }

    @Override
    public void deleteAlias(String alias) {
        JPushInterface.deleteAlias(context, 2025);
    }

    @Override
    public void addTag(String tag) {
        Set<String> tagSet = new HashSet<>();
        tagSet.add(tag);
        // Each tag call wraps its single tag in a new set and uses a random sequence number from
        // generateSequence.
        JPushInterface.addTags(context, generateSequence(), tagSet);
    }

    @Override
    public void deleteTag(String tag) {
        Set<String> tagSet = new HashSet<>();
        tagSet.add(tag);
        JPushInterface.deleteTags(context, generateSequence(), tagSet);
    }


    @Override
    public void registerPush(String aliasName, final CallBack callBack) {
        // The callback may be null, as PushImpl passes null when its caller gave none; both result
        // paths check it before forwarding.
        PostRegisterInfoApi.register(aliasName, getRegistrationID(), "jpush", new NetworkCallback() {
            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFail(String error) {
                if (callBack != null) {
                    callBack.onFail(error);
                }
            }
        });
    }


    @Override
    public void unregisterPush(String aliasName, final CallBack callBack) {
        PostRegisterInfoApi.unregister(aliasName, getRegistrationID(), "jpush", new NetworkCallback() {
            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFail(String error) {
                if (callBack != null) {
                    callBack.onFail(error);
                }
            }
        });
    }

    /**
     * Read from JPush on every call rather than cached.
     */
    public String getRegistrationID() {
        return JPushInterface.getRegistrationID(context);
    }

    /**
     * Returns a value from 0 to 99999 drawn from a new Random each time, so two calls can yield
     * the same number.
     */
    private int generateSequence() {
        Random random = new Random();
        return random.nextInt(100000);
    }

    @Override
    public int getPluginCode() {
        // JPushReceiver hard-codes the same 3000 in its registration result, so the two must
        // change together.
        return 3000;
    }
}
