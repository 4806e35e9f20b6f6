/*
 * Acts as the static entry point of the system-message library, and init must run first because
 * every network method reads the listener it stores. Each network method (register, unregister,
 * markAsRead, type list, settings) builds a Retrofit call from the listener's user id and the host
 * app name, enqueues it, and reports the outcome to an optional callback or only to the log. The
 * openMsgList overloads validate their arguments and launch MsgListActivity. Static lists hold the
 * new-message listeners and the recent-message click interceptors, shared by the whole process.
 */
package com.lanvitor.sysmsglib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lanvitor.android.sdk.sdkbase.BaseUrlSelector;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.utils.ToastUtil;
import com.lanvitor.msgcenter.MsgCenter;
import com.lanvitor.sysmsglib.adapter.itemtype.AbstractType;
import com.lanvitor.sysmsglib.entity.BusinessType;
import com.lanvitor.sysmsglib.entity.MessageExtra;
import com.lanvitor.sysmsglib.entity.SettingsEntity;
import com.lanvitor.sysmsglib.entity.TypeEntity;
import com.lanvitor.sysmsglib.entity.TypeWrapperEntity;
import com.lanvitor.sysmsglib.network.ServiceAccessor;
import com.lanvitor.sysmsglib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.BizFailureException;
import retrofit2.ext.bean.StdResponse;

public class SysMsgSdk {
    /**
     * Log tag used by every request callback below.
     */
    private static final String TAG = "SysMsgManager";
    /**
     * Set only by init; each network method calls getUserId on it, so those methods throw
     * NullPointerException if init was never called.
     */
    private static MsgSDKListener msgSDKListener;

    @Deprecated
    public static void setBaseUrlSelector(@NonNull BaseUrlSelector baseUrlSelector) {
        // The selector is held by MsgCenter, not by this class; the getter below reads it back
        // from there.
        MsgCenter.setBaseUrlSelector(baseUrlSelector);
    }

    @Deprecated
    public static BaseUrlSelector getBaseUrlSelector() {
        return MsgCenter.getBaseUrlSelector();
    }

    public static void init(@NonNull MsgSDKListener sdkListener) {
        msgSDKListener = sdkListener;

        // Toasts are bound to the host Application, not to an Activity context.
        ToastUtil.init(Sdk.getHostInfo().getApplication());
        // ImageLoader is a process-wide singleton, so a configuration the host already installed
        // is kept and this one is skipped.
        if (!ImageLoader.getInstance().isInited()) {
            // Decoding threads run at NORM_PRIORITY - 2 (5 - 2 = 3), only one size per image is
            // cached in memory, disk files are named by MD5, and LIFO makes the most recently
            // requested image load first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Sdk.getHostInfo().getApplication())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    public static MsgSDKListener getMsgSDKListener() {
        return msgSDKListener;
    }

    public static void register(String deviceToken, String fromLabel) {
        // A null callback means the outcome is only logged.
        registerWithCallback(deviceToken, fromLabel, null);
    }

    public static void registerWithCallback(String deviceToken, String fromLabel, final RegisterCallback callback) {
        String userId = getMsgSDKListener().getUserId();
        String appName = Sdk.getHostInfo().getAppName();
        String version = getMsgSDKListener().getAppVersion();
        BuildType buildType = Sdk.getHostInfo().getBuildType();
        // DEV, PRE and PROD map to "dev", "prepub" and "prod"; any other BuildType constant leaves
        // the value empty.
        String environment = "";
        switch (buildType) {
            case DEV:
                environment = "dev";
                break;
            case PRE:
                environment = "prepub";
                break;
            case PROD:
                environment = "prod";
                break;
        }
        String clientOs = "android";
        Call<StdResponse<Void>> call = ServiceAccessor.getRegInfoService().postRegInfo(
                userId,
                deviceToken,
                appName,
                fromLabel,
                version,
                environment,
                clientOs);
        // One callback instance per request; msg is written only on failure and then handed to the
        // caller.
        call.enqueue(new Callback<StdResponse<Void>>() {
            String msg = "";
            @Override
            public void onResponse(Call<StdResponse<Void>> call, Response<StdResponse<Void>> response) {
                // Success is reported for any response delivered here; the response body is not
                // read.
                if(callback != null){
                    callback.onSuccess();
                }
                Log.v(TAG, "register device success");
            }

            @Override public void onFailure(Call<StdResponse<Void>> call, Throwable caught) {
                // A null throwable yields "[unknown reason]" as the message.
                if(null == caught) {
                    msg = "[unknown reason]";
                    Log.e(TAG, "register device failed: " + msg);
                }else {
                    if(caught instanceof BizFailureException) {
                        BizFailureException bizFailureException = (BizFailureException) caught;
                        // The business payload is cast to StdResponse so its server message can be
                        // read.
                        StdResponse content = (StdResponse) bizFailureException
                            .getBizDataCast();
                        String bizMsg = content.getMsg();
                        // An empty server message keeps msg as "", so the caller may receive an
                        // empty string.
                        if(!TextUtils.isEmpty(bizMsg)){
                            msg = bizMsg;
                        }
                        Log.e(TAG, "register device failed: " + bizMsg);
                    }else {
                        caught.printStackTrace();
                        // For non-business errors the caller gets the exception message, which can
                        // be null.
                        msg = caught.getMessage();
                    }
                }

                if(callback != null){
                    callback.onFail(msg);
                }

            }
        });
    }

    /**
     * Sends the same identity fields as registration except the app version, and takes no
     * callback, so callers cannot observe the result.
     */
    public static void unregister(String deviceToken, String fromLabel) {
        String userId = getMsgSDKListener().getUserId();
        String appName = Sdk.getHostInfo().getAppName();
        BuildType buildType = Sdk.getHostInfo().getBuildType();
        String environment = "";
        // Same build-type mapping as registerWithCallback; both must stay in step.
        switch (buildType) {
            case DEV:
                environment = "dev";
                break;
            case PRE:
                environment = "prepub";
                break;
            case PROD:
                environment = "prod";
                break;
        }
        String clientOs = "android";
        Call<StdResponse<Void>> call = ServiceAccessor.getRegInfoService().deleteRegInfo(
            userId,
            deviceToken,
            appName,
            fromLabel,
            environment,
            clientOs);
        call.enqueue(new Callback<StdResponse<Void>>() {
            @Override public void onResponse(Call<StdResponse<Void>> call,
                Response<StdResponse<Void>> response) {
                Log.v(TAG, "unregister device success");
            }

            @Override public void onFailure(Call<StdResponse<Void>> call, Throwable caught) {
                // The generic failure line is always logged; the server message is added only for
                // business failures with a payload.
                Log.e(TAG, "unregister device failed");
                if(caught instanceof BizFailureException) {
                    BizFailureException bizFailureException = (BizFailureException)caught;
                    StdResponse content = (StdResponse) bizFailureException.getBizDataCast();
                    if(content != null){
                        Log.e(TAG, "unregister device failed: " + content.getMsg());
                    }
                }else {
                    caught.printStackTrace();
                }
            }
        });
    }

    /**
     * Used by the two overloads that take no explicit page size.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * Unlike the int-pageSize overload without a title, this one passes pageSize on without
     * checking its sign.
     */
    public static void openMsgList(Context context, String type, String title, int pageSize, String subtitle, boolean isToTop) {
        if (StringUtils.isBlank(type)) {
            throw new IllegalArgumentException("\"type\" is not allowed to be empty");
        }

        MsgListActivity.start(context, type, title, pageSize, subtitle, isToTop);

    }

    public static void openMsgList(Context context, String type, String title, String subtitle, boolean isToTop) {
        if (StringUtils.isBlank(type)) {
            throw new IllegalArgumentException("\"type\" is not allowed to be empty");
        }

        MsgListActivity.start(context, type, title, DEFAULT_PAGE_SIZE, subtitle, isToTop);

    }

    /**
     * Leaves out the title and uses DEFAULT_PAGE_SIZE (20).
     */
    public static void openMsgList(Context context, String type, String subtitle, boolean isToTop) {

        if (StringUtils.isBlank(type)) {
            throw new IllegalArgumentException("\"type\" is not allowed to be empty");
        }
        MsgListActivity.start(context, type, DEFAULT_PAGE_SIZE, subtitle, isToTop);
    }

    public static void openMsgList(Context context, String type, int pageSize, String subtitle, boolean isToTop) {
        if (StringUtils.isBlank(type)) {
            throw new IllegalArgumentException("\"type\" is not allowed to be empty");
        }
        // Example: pageSize 0 or -5 throws here, before any Activity is started.
        if (pageSize <= 0) {
            throw new IllegalArgumentException("page size must be positive");
        }
        MsgListActivity.start(context, type, pageSize, subtitle, isToTop);
    }

    /**
     * In the code here this flag is only stored and returned.
     */
    private static boolean linkCompatibility;

    public static void setLinkCompatibility(boolean compatibility) {
        linkCompatibility = compatibility;
    }

    public static boolean getLinkCompatibility() {
        return linkCompatibility;
    }

    /**
     * Parses a JSON message extra and opens the list for its second-level business type. It
     * returns false for empty input, a null parse result, or a missing business type or level 2.
     * Malformed JSON is not caught, so Gson's exception reaches the caller.
     */
    public static boolean openMsgList(Context context, String param) {
        if (TextUtils.isEmpty(param)) {
            return false;
        }
        MessageExtra messageExtra = new Gson().fromJson(param, MessageExtra.class);
        if (messageExtra == null) {
            return false;
        }
        BusinessType businessType = messageExtra.getBusinessType();
        if (businessType == null) {
            return false;
        }
        BusinessType.TypeLevel businessLevel2 = businessType.getTypeLevel2();
        if (businessLevel2 == null) {
            return false;
        }
        // The level-2 code becomes the list type and its name the subtitle, with a fixed page size
        // of 10 and isToTop true; a blank code still throws from the delegated overload.
        openMsgList(context, businessLevel2.getCode(), 10, businessLevel2.getName(), true);
        return true;
    }

    public static void openMsgList(Context context, String type, String subtitle, Integer size, Boolean withRefresh) {
        // Example: size null or 0 becomes 10, while -1 is passed on and rejected by the int
        // overload with IllegalArgumentException.
        if (size == null || size == 0) {
            size = 10;
        }
        if (withRefresh == null) withRefresh = true;
        // Unboxes into the (type, pageSize, subtitle, isToTop) overload, so withRefresh is passed
        // as isToTop.
        openMsgList(context, type, size, subtitle, withRefresh);
    }

    /**
     * Notifies each registered listener in the order added, skipping null entries; listeners must
     * not add or remove themselves inside onMessageReceived, because that changes the ArrayList
     * during the for-each and throws ConcurrentModificationException.
     */
    public static void updateSysMsgList() {
        // 通知所有监听者：接收到新消息
        for (SysMsgReceivedListener receivedListener : mReceivedListeners) {
            if (receivedListener != null) {
                receivedListener.onMessageReceived();
            }
        }
    }

    /**
     * Duplicates and nulls are accepted: a listener added twice is notified twice, and remove
     * drops only its first occurrence.
     */
    private static List<SysMsgReceivedListener> mReceivedListeners = new ArrayList<>();
    public static void addSysMsgReceivedListener(SysMsgReceivedListener listener) {
        mReceivedListeners.add(listener);
    }

    public static void removeReceivedListener(SysMsgReceivedListener listener) {
        mReceivedListeners.remove(listener);
    }

    public interface SysMsgReceivedListener {
        void onMessageReceived();
    }

    public interface GetSettingsCallback{
        void onFail(String msg);
        void onSuccess(SettingsEntity data);
    }

    public interface SimpleCallback{
        void onFail();
        void onSuccess();
    }

    /**
     * Entries are only appended in the code here; there is no removal method.
     */
    private static List<Interceptor> mInterceptors = new ArrayList<>();

    /**
     * Package-private; returns the live list itself rather than a copy, so changes through it
     * affect later callers.
     */
    static List<Interceptor> getRecentMessageItemClickInterceptors() {
        return mInterceptors;
    }

    public static void addRecentMessageItemClickInterceptor(Interceptor interceptor) {
        mInterceptors.add(interceptor);
    }

    /**
     * Receives the clicked URL and its entity and returns a TypeEntity in its place.
     */
    public interface Interceptor {
        TypeEntity intercept(String clickUrl, TypeEntity entity);
    }

    /**
     * Marks a single message read for the current user, passing the host app name as appId with
     * the flag set to true and null for the other two arguments. The success path does nothing,
     * and failures are only logged.
     */
    static void markAsRead(String messageId) {
        String userId = getMsgSDKListener().getUserId();
        String appId = Sdk.getHostInfo().getAppName();
        Call<StdResponse<Void>> call = ServiceAccessor.getSysMsgService().markMessage(userId, null, appId, messageId, true, null);
        call.enqueue(new Callback<StdResponse<Void>>() {
            @Override public void onResponse(Call<StdResponse<Void>> call, Response<StdResponse<Void>> response) {
            }

            @Override public void onFailure(Call<StdResponse<Void>> call, Throwable caught) {
                if(caught instanceof BizFailureException) {
                    BizFailureException bizFailureException = (BizFailureException)caught;
                    StdResponse content = (StdResponse) bizFailureException.getBizDataCast();
                    Log.e(TAG, content.getMsg());
                }else {
                    caught.printStackTrace();
                }
            }
        });
    }

    public static void recentMsgList(Context context, String typeCode) {
        // typeCode is forwarded unchanged; no blank check is done here, unlike the openMsgList
        // overloads.
        RecentMsgListActivity.open(context, typeCode);
    }



    // 获取最近消息列表的Fragment
    public static Class<RecentMsgListFragment> getFragment() {
        // Returns the class, not an instance, so the host creates and attaches the fragment
        // itself.
        return RecentMsgListFragment.class;
    }

    /**
     * Implemented by the host and passed to init; getUserId is called at the start of every
     * network request, and getAppVersion is called during registration.
     */
    public interface MsgSDKListener {
        String getUserId();

        void onLog(Context context, String tag, Map<String, String> paramsMap);

        // 点击版本升级入口
        void onJumpToUpgrade(Context context);

        // 更新Badge
        void onUpdateBadge(int count);

        String getAppVersion();

        // 处理协议跳转
        void onHandleProtocol(Context context, String protocol);

        List<AbstractType> getCustomTypeList();
    }

    public interface RegisterCallback{
        void onSuccess();
        void onFail(String msg);
    }

    public interface MsgTypesCallback{
        void onGetTypesDataSuccess(TypeEntity[] types);
        void onGetTypesDataFail(String msg);
    }

    /**
     * Fetches the message types for a platform and channel, sending false for both trailing flags.
     * Success delivers the data's list array to the callback; every other outcome reaches
     * onGetTypesDataFail.
     */
    public static void getTypesData(String platformCode, String channel, final MsgTypesCallback callback) {
        String userId = getMsgSDKListener().getUserId();
        String appName = Sdk.getHostInfo().getAppName();
        Call<StdResponse<TypeWrapperEntity>> call = ServiceAccessor.getSysMsgService().typeList(
            userId,
            appName,
            platformCode,
            channel,
            false,
            false);
        call.enqueue(new Callback<StdResponse<TypeWrapperEntity>>() {
            String msg = "";
            @Override
            public void onResponse(Call<StdResponse<TypeWrapperEntity>> call, Response<StdResponse<TypeWrapperEntity>> response) {
                // A response without a body or data is reported through onGetTypesDataFail.
                StdResponse<TypeWrapperEntity> body = response.body();
                if (body == null || body.getData() == null) {
                    // Calling onFailure with null skips both exception branches, so the callback
                    // receives msg as "".
                    onFailure(call, null);
                    return;
                }
                // The list array is passed on as is and can be null if the server omitted it.
                TypeEntity[] typeEntityArr = body.getData().list;
                if (callback != null) {
                    callback.onGetTypesDataSuccess(typeEntityArr);
                }
            }

            @Override
            public void onFailure(Call<StdResponse<TypeWrapperEntity>> call, Throwable caught) {
                Log.e(TAG, "get types data failed");
                // Only a business failure that carries a payload sets msg; other errors are
                // printed and report "".
                if (caught instanceof BizFailureException) {
                    BizFailureException bizFailureException = (BizFailureException) caught;
                    StdResponse stdResponse = (StdResponse) bizFailureException.getBizDataCast();
                    if (stdResponse != null) {
                        msg = stdResponse.getMsg();
                    }
                } else if (caught != null) {
                    caught.printStackTrace();
                }

                if (callback != null) {
                    callback.onGetTypesDataFail(msg);
                }
            }
        });
    }

    /**
     * Loads the per-user push settings for the host app.
     */
    public static void getSettings(final GetSettingsCallback callback) {
        String userId = getMsgSDKListener().getUserId();
        String appName = Sdk.getHostInfo().getAppName();
        Call<StdResponse<SettingsEntity>> settingCall = ServiceAccessor.getSettingsService().getSettings(userId, appName);
        settingCall.enqueue(new Callback<StdResponse<SettingsEntity>>() {
            String msg = "";

            @Override public void onResponse(Call<StdResponse<SettingsEntity>> call,
                Response<StdResponse<SettingsEntity>> response) {
                // As in getTypesData, a missing body is reported as a failure.
                StdResponse<SettingsEntity> body = response.body();
                if (body == null) {
                    // A null body goes to onFailure with null, which reports an empty message.
                    onFailure(call, null);
                    return;
                }
                // A body whose data is null still counts as success, so onSuccess can receive
                // null; on this path callback is called without a null check, so it must be
                // non-null.
                SettingsEntity data = body.getData();
                callback.onSuccess(data);
            }

            // Same message extraction as getTypesData: a business payload supplies msg, otherwise
            // it stays "".
            @Override public void onFailure(Call<StdResponse<SettingsEntity>> call, Throwable caught) {
                if (caught instanceof BizFailureException) {
                    BizFailureException bizFailureException = (BizFailureException) caught;
                    StdResponse stdResponse = (StdResponse) bizFailureException.getBizDataCast();
                    if (stdResponse != null) {
                        msg = stdResponse.getMsg();
                    }
                } else if (caught != null) {
                    caught.printStackTrace();
                }

                if (callback != null) {
                    callback.onFail(msg);
                }
            }
        });
    }

    /**
     * Updates the push flag of one settings type. Both outcomes call callback without a null
     * check, so callers must pass one.
     */
    public static void putSettings(String type,Boolean pushEnabled,final SimpleCallback callback){
        String userId = getMsgSDKListener().getUserId();
        String appName = Sdk.getHostInfo().getAppName();
        Call<StdResponse<Void>> putSettingsCall = ServiceAccessor.getSettingsService().putSettings(userId, appName, type, pushEnabled);
        putSettingsCall.enqueue(new Callback<StdResponse<Void>>() {

            @Override public void onResponse(Call<StdResponse<Void>> call,
                Response<StdResponse<Void>> response) {
                // Any delivered response counts as success; the body is not read.
                callback.onSuccess();
            }

            @Override public void onFailure(Call<StdResponse<Void>> call, Throwable caught) {
                // No failure detail is passed on, because SimpleCallback.onFail takes no
                // arguments.
                callback.onFail();
            }
        });
    }
}
