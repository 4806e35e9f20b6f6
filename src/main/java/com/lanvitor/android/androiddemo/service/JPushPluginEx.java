/*
 * Adapts the JPush library to the PushPlugin contract as a single eagerly created instance. init
 * starts JPush and installs a default notification style. Later calls use the inherited context
 * field to start or stop push, manage the alias and tags, and read the registration ID. Start and
 * stop report their outcome through MessageSender as a PushCommand carrying this plugin's code.
 * register and unregister pass the registration ID to PostRegisterInfoApiEx under provider name
 * jpush and relay the network result to the caller's CallBack.
 */
package com.lanvitor.android.androiddemo.service;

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

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class JPushPluginEx extends PushPlugin {
    private final String TAG = "JpushPlugin";
    /**
     * Created at class load; the private constructor keeps this the only instance, which
     * JPushReceiverEx also reaches through getINSTANCE.
     */
    private static JPushPluginEx INSTANCE = new JPushPluginEx();
    private JPushPluginEx(){}
    public static JPushPluginEx getINSTANCE(){
        return INSTANCE;
    }

    @Override
    public int getPluginCode() {

        // This code is copied into every PushCommand and NotificationMessage built here and in
        // JPushReceiverEx.
        return 3000;
    }

    @Override
    public void init(Application application,PushParam params) {
        super.init(application,params);
        JPushInterface.init(application);
        JPushInterface.setDebugMode(params.isDebug());
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(application);
        // Only DEFAULT_LIGHTS is set, so this builder requests no default sound or vibration.
        builder.notificationDefaults = Notification.DEFAULT_LIGHTS;// 设置为默认通知灯
        // The application's icon is used as the status-bar icon for notifications.
        builder.statusBarDrawable = application.getApplicationInfo().icon;		//设置通知栏样式
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }
    @Override
    public void startPush() {
        // Acts only when push is currently stopped, so repeated calls send no second command
        // result.
        if(JPushInterface.isPushStopped(context)){
            JPushInterface.resumePush(context);
            String registrationID = JPushInterface.getRegistrationID(context);
            PushCommand pushCommand = new PushCommand(
                    2021,
                    getPluginCode(),
                    200,
                    registrationID,
                    null,
                    null
            );
            MessageSender.transmitCommandResult(context,pushCommand);
        }
    }

    @Override
    public void stopPush() {
        // Mirror of startPush: only a running push is stopped and reported, as command 2022 with
        // no registration ID.
        if(! JPushInterface.isPushStopped(context)){
            JPushInterface.stopPush(context);
            PushCommand pushCommand = new PushCommand(
                    2022,
                    getPluginCode(),
                    200,
                    null,
                    null,
                    null
            );
            MessageSender.transmitCommandResult(context,pushCommand);
        }
    }

    @Override
    public void setAlias(String alias) {
        // setAlias and deleteAlias both pass the fixed sequence number 2025.
        JPushInterface.setAlias(context, 2025, alias);

    }
    @Override
    public void deleteAlias(String alias) {
        JPushInterface.deleteAlias(context,2025);
    }

    @Override
    public void addTag(String tag) {
         // The single tag is wrapped in a one-element set because the JPush tag calls take a set.
         Set<String> tagSet = new HashSet<String>();
        tagSet.add(tag);
        JPushInterface.addTags(context,generateSequence(),tagSet);
    }

    @Override
    public void deleteTag(String tag) {
        Set<String> tagSet = new HashSet<String>();
        tagSet.add(tag);
        JPushInterface.deleteTags(context,generateSequence(),tagSet);

    }

    @Override
    public void registerPush(String appKeyAlias, CallBack callBack) {
        // This copy is captured by the anonymous NetworkCallback. A null callBack is allowed, and
        // the result is then dropped.
        final CallBack back = callBack;
        PostRegisterInfoApiEx.register(appKeyAlias, getRegistrationID(), "jpush", new NetworkCallback() {
            @Override
            public void onSuccess() {
                if (back != null) {
                    back.onSuccess();
                }
            }

            @Override
            public void onFail(String msg) {
                if (back != null) {
                    back.onFail(msg);
                }
            }
        });
    }

    @Override
    public void unregisterPush(String appKeyAlias, CallBack callBack) {
        final CallBack back = callBack;
        PostRegisterInfoApiEx.unregister(appKeyAlias, getRegistrationID(), "jpush", new NetworkCallback() {
            @Override
            public void onSuccess() {
                if (back != null) {
                    back.onSuccess();
                }
            }

            @Override
            public void onFail(String msg) {
                if (back != null) {
                    back.onFail(msg);
                }
            }
        });
    }

    public String getRegistrationID(){
        return JPushInterface.getRegistrationID(context);
    }

    private int generateSequence(){
        // Tag calls get a sequence number from 0 to 99999 drawn with a new Random each time, so
        // two calls may share one.
        return new Random().nextInt(100000);
    }
}
