/*
 * Holds the process-wide share setup and turns each share request into an RxJava Flowable chain.
 * initShareEngine reads app ids from the manifest meta-data, creates the QQ, WeChat and DingDing
 * engines and the Douyin config, and records a per-platform availability flag; the static getters
 * expose these to the rest of the module. Each share method wraps one value with just(), drops it
 * through a platform env filter, optionally maps it through image-preparation steps on the io
 * scheduler, and delivers the result on the main thread to a channel subscriber that wraps the
 * caller's callback.
 */
package com.lanvitor.android.sdk.shareaction;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallbackCompat;
import com.lanvitor.android.sdk.shareaction.model.ImageModel;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;
import com.lanvitor.android.sdk.shareaction.rxprocess.CheckTitleField;
import com.lanvitor.android.sdk.shareaction.rxprocess.ObtainCompressImagePath;
import com.lanvitor.android.sdk.shareaction.rxprocess.ObtainImageIcon;
import com.lanvitor.android.sdk.shareaction.rxprocess.ObtainImagePath;
import com.lanvitor.android.sdk.shareaction.rxprocess.ObtainMiniProgramImage;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.DouYinAuth;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.DouYinOpen;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.ImageToWeChatCircle;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.ImageToWeChatFriend;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.MiniProgramToWeChatFriend;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.MutiImageToQZone;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.SingleImageToQQ;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.SingleImageToQZone;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.TextWeChatFriend;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.WebPageToDingDing;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.WebPageToQQ;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.WebPageToQZone;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.WebPageToWeChatCircle;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.WebPageToWeChatFriend;
import com.lanvitor.android.sdk.shareaction.rxprocess.channel.WebPageToWeWorkThirdParty;
import com.lanvitor.android.sdk.shareaction.rxprocess.env.CheckDingDingEnv;
import com.lanvitor.android.sdk.shareaction.rxprocess.env.CheckDouYinEnv;
import com.lanvitor.android.sdk.shareaction.rxprocess.env.CheckQQEnv;
import com.lanvitor.android.sdk.shareaction.rxprocess.env.CheckWeChatEnv;
import com.lanvitor.android.sdk.shareaction.rxprocess.env.CheckWeWorkThirdPartyEnv;
import com.lanvitor.android.sdk.shareaction.util.ShareConfigUtil;
import com.lanvitor.android.sdk.shareaction.util.ShareImgStoreUtil;
import com.lanvitor.android.sdk.shareaction.util.ShareUrlDecider;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleToFlowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Static-only facade: all state lives in static fields, so every caller in the process shares one
 * set of engines and flags.
 */
public class ShareEngine {

    /**
     * Meta-data keys looked up in the application's manifest by readAppId, and also the keys of
     * the map it returns.
     */
    private static final String KEY_QQ_APPID = "QQ_APPID";
    private static final String KEY_WECHAT_APPID = "WECHAT_APPID";
    private static final String KEY_DINGDING_APPID = "DINGDING_APPID";
    private static final String KEY_DOUYIN_APPID = "DOUYIN_APPID";
    /**
     * Engines created once by the init* methods and kept for the life of the process; they stay
     * null when the matching app id is absent.
     */
    private static Tencent sTenCentEngine;
    private static IWXAPI sIWXAPIEngine;
    /**
     * Returns the flag set by initShareEngine; before that call it is the default false.
     */
    public static boolean isHasQQEnv() {
        return sIsHasQQEnv;
    }
    /**
     * Availability flags, each written only by initShareEngine: true only when an app id was found
     * and, except for QQ, the matching ShareConfigUtil check also passed.
     */
    private static boolean sIsHasQQEnv;
    private static boolean sIsHasWeChatEnv;
    private static boolean sIsHasDingDingEnv;
    private static boolean sIsHasDouYinEnv; // 抖音开放平台环境
    /**
     * Bound to the main looper at class load, so work posted through getMainHandler runs on the UI
     * thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    private static IDDShareApi sIDDApiEngine;
    private static DouYinOpenApi sDouYinApiEngine;

    public static boolean isHasWeChatEnv() {
        return sIsHasWeChatEnv;
    }

    public static boolean isHasDingDingEnv() {
        return sIsHasDingDingEnv;
    }

    public static boolean isHasDouYinEnv() {
        return sIsHasDouYinEnv;
    }

    public static Tencent getTenCent() {
        return sTenCentEngine;
    }

    public static IWXAPI getIWXAPIEngine() {
        return sIWXAPIEngine;
    }

    public static IDDShareApi getIDDAPIEngine() {
        return sIDDApiEngine;
    }

    /**
     * Does not return a cached field: each call builds a new api for the given activity through
     * DouYinOpenApiFactory, after initDouYinSDK has passed the config to
     * DouYinOpenApiFactory.init.
     */
    public static DouYinOpenApi getDouYinApiEngine(Activity activity) {
        return DouYinOpenApiFactory.create(activity);
    }

    /**
     * Resolves the application context through the host info held by Sdk, so it never holds an
     * Activity.
     */
    public static Context getContext() {
        return Sdk.getHostInfo().getApplication().getApplicationContext();
    }

    public static Handler getMainHandler() {
        return sHandler;
    }

    /**
     * App模块调用组件的初始化方法，用于初始化各种引擎和配置
     */
    public static void initShareEngine() {
        // readAppId re-reads the package meta-data on each of these four calls; a key that was
        // missing comes back as null.
        Context context = getContext();
        String QQAppID = readAppId().get(KEY_QQ_APPID);
        String wechatAppID = readAppId().get(KEY_WECHAT_APPID);
        String dingdingAppID = readAppId().get(KEY_DINGDING_APPID);
        String douyinappid = readAppId().get(KEY_DOUYIN_APPID);

        // QQ needs only a non-empty id; for example, meta-data QQ_APPID = 101 gives "101", which
        // starts the Tencent engine and sets the flag to true.
        if (!TextUtils.isEmpty(QQAppID)) {
            ShareEngine.initQQSDK(QQAppID, context);
            sIsHasQQEnv = true;
        } else {
            sIsHasQQEnv = false;
            Log.d("ShareConfig",
                "\u6ca1\u6709\u914d\u7f6eQQ\u5206\u4eab\uff0c\u5982\u679c\u9700\u8981QQ\u5206\u4eab\u529f\u80fd\uff0c\u9700\u8981\u914d\u7f6e\u5e38\u91cf\u540d\u4e3aQQ_APPID\u7684manifestPlaceholders");
        }

        // WeChat needs both an id and a passing ShareConfigUtil check; when the id is present but
        // the check fails, the flag goes false without any log line.
        if (!TextUtils.isEmpty(wechatAppID) && ShareConfigUtil.isConfigWeChat(context)) {
            ShareEngine.initWeChatSDK(wechatAppID, context);
            sIsHasWeChatEnv = true;
        } else {
            sIsHasWeChatEnv = false;
            if (TextUtils.isEmpty(wechatAppID)) {
                Log.d("ShareConfig",
                    "\u6ca1\u6709\u914d\u7f6e\u5fae\u4fe1\u5206\u4eab\uff0c\u5982\u679c\u9700\u8981\u5fae\u4fe1\u5206\u4eab\u529f\u80fd\uff0c\u9700\u8981\u914d\u7f6e\u5e38\u91cf\u540d\u4e3aWECHAT_APPID\u7684manifestPlaceholders");
            }
        }

        // DingDing follows the same rule as WeChat: the id plus ShareConfigUtil.isConfigDingDing;
        // the log is written only when the id is empty.
        if (!TextUtils.isEmpty(dingdingAppID) && ShareConfigUtil.isConfigDingDing(context)) {
            ShareEngine.initDingDingSDK(dingdingAppID, context);
            sIsHasDingDingEnv = true;
        } else {
            sIsHasDingDingEnv = false;
            if (TextUtils.isEmpty(dingdingAppID)) {
                Log.d("ShareConfig",
                    "\u6ca1\u6709\u914d\u7f6e\u9489\u9489\u5206\u4eab\uff0c\u5982\u679c\u9700\u8981\u9489\u9489\u5206\u4eab\u529f\u80fd\uff0c\u9700\u8981\u914d\u7f6e\u5e38\u91cf\u540d\u4e3aDINGDING_APPID\u7684manifestPlaceholders");
            }
        }

        // Douyin also needs an id plus its ShareConfigUtil check before initDouYinSDK hands the
        // config to the factory.
        if (!TextUtils.isEmpty(douyinappid) && ShareConfigUtil.isConfigDouYin(context)) {
            ShareEngine.initDouYinSDK(douyinappid, context);
            sIsHasDouYinEnv = true;
        } else {
            sIsHasDouYinEnv = false;
            if (TextUtils.isEmpty(douyinappid)) {
                Log.d("ShareConfig",
                    "\u6ca1\u6709\u914d\u7f6e\u6296\u97f3\u5206\u4eab\uff0c\u5982\u679c\u9700\u8981\u6296\u97f3\u5206\u4eab\u529f\u80fd\uff0c\u9700\u8981\u914d\u7f6e\u5e38\u91cf\u540d\u4e3aDOUYIN_APPID\u7684manifestPlaceholders");
            }
        }
        // Runs whatever the platform outcomes were, so the image store is set up even when no
        // platform is configured.
        ShareImgStoreUtil.initImgStore(context);
    }

    /**
     * Builds a key-to-id map from the application meta-data; keys that are missing either stay
     * absent or map to null, and callers treat both as "not configured" through TextUtils.isEmpty.
     */
    private static ArrayMap<String, String> readAppId() {
        Context context = getContext();

        //如果未配置，预先加载为null
        ArrayMap<String, String> result = new ArrayMap<>(2);

        // A NameNotFoundException is only printed; info then stays null and the method returns an
        // empty map.
        PackageManager manager = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info =
                manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // An empty map here makes every get in initShareEngine return null, so all four flags end
        // up false.
        if (info == null || info.metaData == null) {
            return result;
        }

        // Bundle.getInt returns 0 both when the key is missing and when the value is not an int,
        // so 0 is read as "no QQ id" and the key is left out of the map.
        int QQAID = info.metaData.getInt(KEY_QQ_APPID);
        //这里要注意返回0则代表此处未配置QQApp，因QQAppID为数字字面量，且在getInt()做了写死不支持返回String类型
        if (QQAID != 0) {
            String qqAppId = String.valueOf(QQAID);
            result.put(KEY_QQ_APPID, qqAppId);
        }
        // Bundle.getString yields null for a missing key, and that null is stored as is; the other
        // ids are read as strings, unlike the numeric QQ id.
        result.put(KEY_WECHAT_APPID, info.metaData.getString(KEY_WECHAT_APPID));
        result.put(KEY_DINGDING_APPID, info.metaData.getString(KEY_DINGDING_APPID));
        result.put(KEY_DOUYIN_APPID, info.metaData.getString(KEY_DOUYIN_APPID));
        return result;
    }

    public static void shareToQQ(Context context, ShareModel model,
        IShareActionCallBack callback) {
        // Common pattern: just() emits the one value, the env filter can drop it, so the
        // subscriber then sees completion with no item; subscribeOn moves the upstream work to io
        // and observeOn delivers the result on the main thread.
        SingleToFlowable.just(model)
            .filter(new CheckQQEnv<ShareModel>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new WebPageToQQ(callback));
    }

    /**
     * Same chain as the model variant, but the single image URL string goes to SingleImageToQQ.
     */
    public static void shareToQQ(Context context, String imgUrl,
        IShareActionCallBack callback) {
        SingleToFlowable.just(imgUrl)
            .filter(new CheckQQEnv<String>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleImageToQQ(callback));
    }

    public static void shareToQZone(Context context, ShareModel model,
        IShareActionCallBack callback) {
        SingleToFlowable.just(model)
            .filter(new CheckQQEnv<ShareModel>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new WebPageToQZone(callback));
    }

    public static void shareToQZone(Context context, String imgUrl,
        IShareActionCallBack callback) {
        SingleToFlowable.just(imgUrl)
            .filter(new CheckQQEnv<String>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleImageToQZone(callback));
    }

    /**
     * The whole list is emitted as one item, so the env check runs once for all images before
     * MutiImageToQZone receives them.
     */
    public static void shareToQZone(Context context, ArrayList<String> imgUrlList,
        IShareActionCallBack callback) {
        SingleToFlowable.just(imgUrlList)
            .filter(new CheckQQEnv<ArrayList<String>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new MutiImageToQZone(callback));
    }

    /**
     * Defaults compressMode to 0, which adds the compression step.
     */
    public static void shareToWeChatFriend(Context context, String imgUrl,
        IShareActionCallBack callback) {
        shareToWeChatFriend(context, imgUrl, 0, callback);
    }

    /** 分享图片到微信好友
     *
     * @param context
     * @param imgUrl 网络图片
     * @param compressMode 传0时先压缩图片，传其他值则不压缩
     * @param callback 状态回调
     */
    public static void shareToWeChatFriend(Context context, String imgUrl,
        int compressMode, IShareActionCallBack callback) {
        // Upstream type becomes ImageModel after ObtainImagePath, which lets the optional
        // compression map keep the same Flowable type.
        Flowable<ImageModel> stringFlowable = SingleToFlowable.just(imgUrl)
            .filter(new CheckWeChatEnv())
            .map(new ObtainImagePath());

        // Only exactly 0 compresses: compressMode 1 gives ObtainImagePath then ObtainImageIcon,
        // while 0 puts ObtainCompressImagePath between them.
        if (compressMode == 0) {
            stringFlowable = stringFlowable.map(new ObtainCompressImagePath());
        }

        // ObtainImageIcon always runs last and receives 65536 unchanged, whether or not
        // compression ran.
        stringFlowable.map(new ObtainImageIcon(65536))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ImageToWeChatFriend(callback));
    }

    public static void shareToWeChatFriend(Context context, ShareModel model,
        IShareActionCallBack callback) {
        // The icon URL is resolved by ShareUrlDecider on the calling thread, before subscribeOn
        // takes effect, so a null model throws right here rather than reaching the callback;
        // CheckTitleField can also drop the item after the env check.
        SingleToFlowable.just(
            ShareUrlDecider.getIconResultUrl(model.getIconUrl()))
            .filter(new CheckWeChatEnv())
            .filter(new CheckTitleField(model))
            .map(new ObtainImagePath())
            .map(new ObtainImageIcon(65536))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new WebPageToWeChatFriend(model, callback));
    }

    public static void shareToWeChatCircle(Context context, String imgUrl,
        IShareActionCallBack callback) {
        shareToWeChatCircle(context, imgUrl, 0, callback);
    }

    /** 分享图片到微信朋友圈
     *
     * @param context
     * @param imgUrl 网络图片
     * @param compressMode 传0时先压缩图片，传其他值则不压缩
     * @param callback 状态回调
     */
    public static void shareToWeChatCircle(Context context, String imgUrl, int compressMode,
        IShareActionCallBack callback) {
        Flowable<ImageModel> stringFlowable = SingleToFlowable.just(imgUrl)
            .filter(new CheckWeChatEnv())
            .map(new ObtainImagePath());

        if (compressMode == 0) {
            stringFlowable = stringFlowable.map(new ObtainCompressImagePath());
        }

        // Same ordering as the friend variant: optional compression, then ObtainImageIcon with
        // 65536.
        stringFlowable.map(new ObtainImageIcon(65536))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ImageToWeChatCircle(callback));
    }

    public static void shareToWeChatCircle(Context context, ShareModel model,
        IShareActionCallBack callback) {
        // Unlike the friend web-page path, there is no CheckTitleField filter here, and
        // ObtainImageIcon also receives the colour string "#ECECEC".
        SingleToFlowable.just(
            ShareUrlDecider.getIconResultUrl(model.getIconUrl()))
            .filter(new CheckWeChatEnv())
            .map(new ObtainImagePath())
            .map(new ObtainImageIcon(65536, "#ECECEC"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new WebPageToWeChatCircle(model, callback));
    }

    public static void shareMiniProgramToWeChatFriend(Context context, ShareModel model,
        IShareActionCallBack callback) {
        // The icon URL is passed through resizeImgURLForMiniProgram on the calling thread, and
        // ObtainMiniProgramImage replaces ObtainImageIcon as the final preparation step.
        SingleToFlowable.just(
            ShareUrlDecider.resizeImgURLForMiniProgram(model
                .getIconUrl()))
            .filter(new CheckWeChatEnv())
            .map(new ObtainImagePath())
            .map(new ObtainMiniProgramImage())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new MiniProgramToWeChatFriend(model, callback));
    }

    public static void sharePlainTextToWeChatFriend(Context context, ShareModel model,
        IShareActionCallBack callback) {
        // Only the title is emitted, and only to pass the env filter; TextWeChatFriend receives
        // the full model itself.
        SingleToFlowable.just(model.getTitle())
            .filter(new CheckWeChatEnv())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new TextWeChatFriend(model, callback));
    }

    public static void shareToDingDing(Context context, ShareModel model,
        IShareActionCallBack callback) {
        // No image preparation runs for DingDing: the model passes the env filter and goes
        // straight to WebPageToDingDing.
        SingleToFlowable.just(model)
            .filter(new CheckDingDingEnv<ShareModel>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new WebPageToDingDing(callback));
    }

    /**
     * A non-null engine short-circuits, so the first app id used stays in effect for the rest of
     * the process.
     */
    private static void initQQSDK(String QQAPP_ID, Context context) {
        if (sTenCentEngine != null) {
            return;
        }
        // Any exception from createInstance is printed and swallowed, leaving sTenCentEngine null,
        // while initShareEngine still sets the QQ flag to true.
        try {
            sTenCentEngine = Tencent.createInstance(QQAPP_ID, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded by the same first-call-wins check as the QQ engine.
     */
    private static void initWeChatSDK(String WECHATAPP_ID, Context context) {
        if (sIWXAPIEngine != null) {
            return;
        }
        sIWXAPIEngine =
            WXAPIFactory.createWXAPI(context, WECHATAPP_ID, true);
    }

    private static void initDingDingSDK(String DINGDINGAPP_ID, Context context) {
        if (sIDDApiEngine != null) {
            return;
        }
        sIDDApiEngine =
            DDShareApiFactory.createDDShareApi(context, DINGDINGAPP_ID, true);
    }

    /**
     * The guard reads sDouYinApiEngine; the config is otherwise only handed to
     * DouYinOpenApiFactory.init here.
     */
    private static void initDouYinSDK(String appId, Context context) {
        if (sDouYinApiEngine != null) {
            return;
        }
        DouYinOpenConfig config = new DouYinOpenConfig(appId);
        DouYinOpenApiFactory.init(config);
    }

    /**
     * The caller-supplied checkFun runs as a map on the io thread after the env filter; under
     * RxJava 2 a thrown exception or a null return ends the chain with onError in
     * WebPageToWeWorkThirdParty.
     */
    public static void shareToWeWorkThirdParty(Context context, ShareModel model,
        Function<ShareModel, ShareModel> checkFun, IShareActionCallBack callback) {
        SingleToFlowable.just(model)
            .filter(new CheckWeWorkThirdPartyEnv<ShareModel>())
            .map(checkFun)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new WebPageToWeWorkThirdParty(callback));
    }

    /** 抖音开放平台唤起抖音 */
    public static void openDouYin(Activity activity, ShareModel model, IShareActionCallBack callback) {
        // A null model becomes an empty title so just() never receives null, while the possibly
        // null model still goes to DouYinOpen.
        SingleToFlowable.just(model != null ? model.getTitle() : "")
                .filter(new CheckDouYinEnv<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DouYinOpen(activity, model, callback));
    }

    /** 抖音开放平台授权 */
    public static void authDouYin(Activity activity, ShareModel model, IShareActionCallbackCompat callback) {
        // Same null handling as openDouYin, but the result is delivered to DouYinAuth with the
        // compat callback type.
        SingleToFlowable.just(model != null ? model.getTitle() : "")
                .filter(new CheckDouYinEnv<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DouYinAuth(activity, model, callback));
    }
}
