/*
 * Fetches splash-screen configuration from a server, caches it and its image or video files on
 * disk, and on request picks one cached splash and opens SplashScreenActivity for it. init must
 * run first: setup builds the database, download, Fresco and preference helpers, starts the
 * periodic refresh and registers foreground/background listeners. querySplashData sends the
 * request through Retrofit; startDownloadSplashScreen stores the returned data, queues missing
 * media with FileDownloader and deletes files no longer referenced. Results reach the host through
 * the main-thread handler, which also enforces a timeout. All state is static and shared:
 * mQueryStatus marks an in-flight query, mIsCallBack and splashDataReadyCallBack decide whether
 * the host hears about it.
 */
package com.lanvitor.android.sdk.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.splash.cache.Prefs;
import com.lanvitor.android.sdk.splash.db.DbHelper;
import com.lanvitor.android.sdk.splash.interfaces.SplashHostInterface;
import com.lanvitor.android.sdk.splash.model.SplashScreen;
import com.lanvitor.android.sdk.splash.network.ServiceAccessor;
import com.lanvitor.android.sdk.splash.ui.SplashScreenActivity;
import com.lanvitor.android.sdk.splash.util.DiskCacheUtils;
import com.lanvitor.android.sdk.splash.util.GroundDetectUtil;
import com.lanvitor.android.sdk.splash.util.Logger;
import com.lanvitor.android.sdk.splash.util.SingleInstanceUtils;
import com.lanvitor.android.sdk.splash.util.StringUtils;
import com.lanvitor.android.sdk.splash.util.ThreadPoolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class SplashSDK {

    /**
     * Starting value of the sort filter in startSplashScreen; the first playable splash always
     * overwrites it, so when none is playable the candidate list stays empty and this value is
     * never compared.
     */
    private static final int REGION_DEFAULT_LEVEL = 40;

    /**
     * Holds the per-splash-id show counts that limit how often a system splash is played; set in
     * setup, so any path using it needs a successful init.
     */
    private static DbHelper dbHelper;

    /**
     * Preference keys: the cached server data as JSON, the ids already played in the current
     * rotation round, and the server update time sent back on the next request.
     */
    public static final String SHARE_PREFERENCES_NAME = "SHARE_PREFERENCES_NAME";
    public static final String SPLASH_SCREEN_DATA = "SPLASH_SCREEN_DATA";
    public static final String SPLASH_SCREEN_ROTATION_DATA = "SPLASH_SCREEN_ROTATION_DATA";
    public static final String SPLASH_SCREEN_UPDATE_TIME = "SPLASH_SCREEN_UPDATE_TIME";

    /**
     * Extra names put on the intent that opens SplashScreenActivity.
     */
    public static final String INTENT_DATA_IS_USER_DEFINE = "INTENT_DATA_IS_USER_DEFINE";
    public static final String INTENT_DATA_DESCRIPE = "INTENT_DATA_DESCRIPE";
    public static final String INTENT_DATA_COUNTDOWN = "INTENT_DATA_COUNTDOWN";
    public static final String INTENT_DATA_LOCAL_SPLASH_PATH = "INTENT_DATA_LOCAL_SPLASH_PATH";
    public static final String INTENT_DATA_JUMP_LINK = "INTENT_DATA_JUMP_LINK";

    /**
     * Local file of the last splash played; startDownloadSplashScreen keeps it out of the cleanup
     * so the file being shown is not deleted.
     */
    private static String lastPlayLocalPath;

    /**
     * what codes for the handler; DELAYED is the timeout posted when a host query starts and
     * removed on success or failure.
     */
    public static final int MESSAGE_DOWNLOAD_SUCCESS = 1;
    public static final int MESSAGE_DOWNLOAD_FAIL = 2;
    public static final int MESSAGE_DOWNLOAD_DELAYED = 3;
    /**
     * Hash key of the playable splash whose file is being downloaded; null when that file is
     * already cached, in which case success is reported before the downloads end.
     */
    private static String nowPlaySplashHashKey;

    /**
     * Host callback; cleared after it receives one result, so each registered callback is told at
     * most once.
     */
    private static SplashDataReadyCallBack splashDataReadyCallBack;
    private static SplashConfig mSplashConfig;
    /**
     * When false, handler results are not delivered; the periodic refresh and updateScope set it
     * false so their results stay silent.
     */
    private static boolean mIsCallBack = true;
    /**
     * True from the moment a request is sent until its result, or the download the result waits
     * for, is settled; while true, new host queries only re-enable delivery instead of sending a
     * second request.
     */
    private static boolean mQueryStatus;
    private static ScheduledExecutorService mScheduleService = new ScheduledThreadPoolExecutor(1);
    private static String mCityCode;
    private static String mProvinceCode;
    /**
     * Wall-clock time in ms when the app last went to background; 0 means no return is pending.
     */
    private static long backgroundInterval;
    private static boolean catchException;
    private static String dioAuth;
    private static String appCode;
    private static String productCode;

    private SplashSDK() {
    }

    /**
     * Stores the two codes for the getters below, then runs setup; must be called before any other
     * entry point, since they read mSplashConfig.
     */
    public static void init(Application application, SplashConfig splashConfig, String appCode, String productCode) {
        SplashSDK.appCode = appCode;
        SplashSDK.productCode = productCode;
        setup(application, splashConfig);
    }

    /**
     * Only stored here and returned by getDioAuth; nothing else in this class reads it.
     */
    public static void setDioAuth(String auth) {
        dioAuth = auth;
    }

    /**
     * Builds the helpers, then wires the refresh schedule and ground listeners. If any helper
     * throws, catchException stays true and every public entry point short-circuits:
     * startSplashScreen finishes at once and queries return without a request.
     */
    private static void setup(Application application, SplashConfig config) {

        try {
            dbHelper = DbHelper.getInstance(application);
            FileDownloader.init(application);
            // Fresco is initialized only when the host has not already done it.
            if (Fresco.getDraweeControllerBuilderSupplier() == null) {
                Fresco.initialize(application);
            }
            new Prefs.Builder().setContext(application)
                    .setMode(Context.MODE_PRIVATE)
                    .setPrefsName(SHARE_PREFERENCES_NAME)
                    .setUseDefaultSharedPreference(true)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            catchException = true;
            Logger.d("SplashSDK setup exception: " + e.getMessage());
        }

        // On failure the config is still stored so startSplashScreen can reach the SplashManager;
        // the FAIL message tells any waiting callback, though at this point none is normally
        // registered yet.
        if (catchException) {
            SplashSDK.mSplashConfig = config;
            handler.sendEmptyMessage(MESSAGE_DOWNLOAD_FAIL);
            return;
        }

        // Throws IllegalArgumentException when the config or its SplashManager is null; reached
        // only when setup did not fail.
        checkArgument(config);

        SplashSDK.mSplashConfig = config;

        // Must follow the assignment above, since the schedule reads the update period from
        // mSplashConfig.
        startSchedule();

        if (SplashSDK.mSplashConfig.isEnableBackgroundStart()) {
            // Default in seconds; it is multiplied by 1000 below, so 1800 gives a 30-minute
            // background threshold unless the cached data carries a non-zero value.
            long cachedBackGroundTime = 1800;
            String splashScreenJson = Prefs.getString(SPLASH_SCREEN_DATA, null);
            if (!TextUtils.isEmpty(splashScreenJson)) {
                SplashScreen newOnlineSplashScreen = SingleInstanceUtils.getGsonInstance().fromJson(splashScreenJson, SplashScreen.class);
                if (newOnlineSplashScreen != null && newOnlineSplashScreen.getBackGroundTime() != 0) {
                    cachedBackGroundTime = newOnlineSplashScreen.getBackGroundTime();
                }
            }

            GroundDetectUtil.init(application);
            // Read once at setup, so new server data changes the threshold only after the next
            // init.
            final long backGroundTime = cachedBackGroundTime;
            GroundDetectUtil.addListener(new GroundDetectUtil.OnGroundChangedListener() {

                private boolean isFirstToForeground = true;

                @Override
                public void onGroundChanged(boolean isBackground, final Activity activity) {
                    if (isBackground) {
                        // A finishing or destroyed activity on the way to background is taken as
                        // the app exiting, which stops the periodic refresh for good.
                        if (isAppExit(activity)) {
                            stopScheduleService();
                        } else {
                            Logger.d("App is in background, backGroundTime: " + backGroundTime + ", currentTimeMillis: " + System.currentTimeMillis());
                            backgroundInterval = System.currentTimeMillis();
                        }
                    } else {
                        // The first foreground event after registration is ignored, so only a
                        // later return from background can replay the splash.
                        if (isFirstToForeground) {
                            isFirstToForeground = false;
                            return;
                        }

                        Logger.d("App is in foreground, backGroundTime: " + backGroundTime + ", currentTimeMillis: " + System.currentTimeMillis());
                        // Example: background at 1,000,000 ms, foreground at 2,900,000 ms with a
                        // threshold of 1800 s: 1,900,000 > 1,800,000, so the splash replays.
                        // Resetting to 0 makes one return trigger at most one replay.
                        if (backgroundInterval > 0 && System.currentTimeMillis() - backgroundInterval > backGroundTime * 1000) {
                            backgroundInterval = 0;
                            Logger.d("restart splash screen");
                            if (getSplashConfig() != null && getSplashConfig().getSplashManager() != null) {
                                if (mSplashConfig.isEnableBackgroundVerifySplashInfo()) {
                                    Logger.d("SplashSDK: background verify start");
                                    // With a null host callback, only RequestCallBack matters:
                                    // success fires only when a fresh request's data matches the
                                    // cache, so changed data starts a download instead and no
                                    // splash replays. If a query is already running, no request is
                                    // sent and neither method is called.
                                    querySplashData(null, new RequestCallBack() {
                                        @Override
                                        public void failed() {

                                        }

                                        @Override
                                        public void success(SplashScreen onlineSplashScreen) {
                                            Logger.d("SplashSDK: background verify success ");
                                            startSplashScreen(activity);
                                        }
                                    });
                                } else {
                                    Logger.d("SplashSDK: background no verify ");
                                    startSplashScreen(activity);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // Without background restart the listener only stops the refresh when the app exits.
            GroundDetectUtil.init(application);
            GroundDetectUtil.addListener(new GroundDetectUtil.OnGroundChangedListener() {
                @Override
                public void onGroundChanged(boolean isBackground, final Activity activity) {
                    if (isBackground) {
                        if (isAppExit(activity)) {
                            stopScheduleService();
                        }
                    }
                }
            });
        }

    }

    /**
     * Decides on a background thread whether a splash can be shown and either opens
     * SplashScreenActivity or calls onSplashScreenFinish on the main thread, so the host always
     * gets one of the two outcomes unless the activity launch throws.
     */
    public static void startSplashScreen(final Activity context) {
        // Throws when init was never run or the config lacks a SplashManager.
        checkArgument(mSplashConfig);

        if (catchException) {
            mSplashConfig.getSplashManager().onSplashScreenFinish(context);
            return;
        }

        if (context == null) {
            return;
        }

        ThreadPoolUtil.IO.execute(new Runnable() {
            @Override
            public void run() {
                // No cached data yet (first launch before any successful query) ends at once with
                // onSplashScreenFinish.
                String splashScreenJson = Prefs.getString(SPLASH_SCREEN_DATA, null);
                if (TextUtils.isEmpty(splashScreenJson)) {
                    Logger.d("The json from native is empty");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSplashConfig.getSplashManager().onSplashScreenFinish(context);
                        }
                    });
                    return;
                }
                SplashScreen onlineSplashScreen = SingleInstanceUtils.getGsonInstance().fromJson(splashScreenJson, SplashScreen.class);
                if (onlineSplashScreen == null) {
                    Logger.d("The SplashScreen from native is null");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSplashConfig.getSplashManager().onSplashScreenFinish(context);
                        }
                    });
                    return;
                }

                int countdown = 0;
                String jumpLink = null;
                String localSplashPath = null;
                SplashScreen.SystemSplashesBean systemSplashesBean = null;

                if (onlineSplashScreen.getSystemSplashes() != null) {
                    // Ids already shown in the current rotation round; each launch picks an id not
                    // yet in this list.
                    String splashScreenRotationDataJson = Prefs.getString(SPLASH_SCREEN_ROTATION_DATA, null);
                    List<String> localSplashScreenRotationIdList = new ArrayList<>();
                    if (!TextUtils.isEmpty(splashScreenRotationDataJson)) {
                        localSplashScreenRotationIdList = SingleInstanceUtils.getGsonInstance().fromJson(splashScreenRotationDataJson, new TypeToken<List<String>>() {
                        }.getType());
                    }

                    List<SplashScreen.SystemSplashesBean> newList = new ArrayList<>();

                    // only splashes sharing the sort of the first playable one are candidates
                    int index = REGION_DEFAULT_LEVEL;
                    boolean hasIndex = false;
                    // The scan runs from the end of the server list, so the first playable splash
                    // is the one nearest the end and its sort fixes the candidate group.
                    for (int i = onlineSplashScreen.getSystemSplashes().size() - 1; i >= 0; i--) {
                        SplashScreen.SystemSplashesBean systemSplashesBean1 = onlineSplashScreen.getSystemSplashes().get(i);

                        long startTime = StringUtils.isNumeric(systemSplashesBean1.getSplashStart()) ? Long.parseLong(systemSplashesBean1.getSplashStart()) : 0;//取对应出的start
                        long endTime = StringUtils.isNumeric(systemSplashesBean1.getSplashEnd()) ? Long.parseLong(systemSplashesBean1.getSplashEnd()) : 0;//取对应的end
                        long times = StringUtils.isNumeric(systemSplashesBean1.getTimes()) ? Long.parseLong(systemSplashesBean1.getTimes()) : 0;//取对应的times
                        long showTimes = dbHelper.queryShowTimes(systemSplashesBean1.getId());//从本地数据库取对应的times
                        systemSplashesBean1.setShowTimes(showTimes);//将取出来的times放进对象里
                        // The key is the hash of the media URL, the same tag that downloadFile
                        // stores the finished file path under, so only splashes whose file has
                        // finished downloading pass.
                        String path = Prefs.getString(DiskCacheUtils.hashKey(systemSplashesBean1.getSplashUrl()), null);

                        // Start and end are compared with currentTimeMillis, and both bounds are
                        // exclusive; a non-numeric end or times parses to 0, which makes that
                        // splash never playable.
                        if (System.currentTimeMillis() > startTime &&
                                System.currentTimeMillis() < endTime &&
                                showTimes < times &&
                                !TextUtils.isEmpty(path)) {

                            if (!hasIndex) {
                                index = systemSplashesBean1.getSort();
                                newList.add(systemSplashesBean1);
                                hasIndex = true;
                            } else if (systemSplashesBean1.getSort() == index) {
                                newList.add(systemSplashesBean1);
                            }
                        }
                    }

                    // Ascending by show count, so the least-shown candidate is tried first; equal
                    // counts keep their scan order.
                    Collections.sort(newList, new Comparator<SplashScreen.SystemSplashesBean>() {
                        @Override
                        public int compare(SplashScreen.SystemSplashesBean o1, SplashScreen.SystemSplashesBean o2) {

                            if (o1.getShowTimes() > o2.getShowTimes()) {
                                return 1;
                            } else if (o1.getShowTimes() < o2.getShowTimes()){
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });

                    // Example: candidates B (shown 0) and C (shown 3), rotation list [B]: B is
                    // skipped, C is chosen and added, giving [B, C]. On the next launch with [B,
                    // C] the loop reaches the end, clears the list and restarts at i = 0, so B is
                    // chosen again and a new round begins.
                    for (int i = 0; i < newList.size(); i++) {

                        systemSplashesBean = newList.get(i);

                        // Every entry of newList already shares index, so the sort test always
                        // holds here; the rotation list alone decides.
                        if (!localSplashScreenRotationIdList.contains(systemSplashesBean.getId()) && systemSplashesBean.getSort() == index) {

                            countdown = systemSplashesBean.getCountdown();
                            jumpLink = systemSplashesBean.getJumplink();
                            localSplashPath = Prefs.getString(DiskCacheUtils.hashKey(systemSplashesBean.getSplashUrl()), null);

                            localSplashScreenRotationIdList.add(systemSplashesBean.getId());
                            Prefs.putString(SPLASH_SCREEN_ROTATION_DATA, localSplashScreenRotationIdList.toString());
                            break;
                        }

                        // Setting i to -1 lets the loop's increment restart at 0; with the list
                        // cleared the first candidate is then always taken, so the loop cannot run
                        // forever.
                        if (i == newList.size() - 1) {
                            localSplashScreenRotationIdList.clear();
                            Prefs.putString(SPLASH_SCREEN_ROTATION_DATA, "");
                            i = -1;
                        }
                    }
                }

                boolean isUserDefine = false;
                // Falls back to the top-level user-defined splash only when no system splash was
                // chosen and the server flag is "1".
                if (TextUtils.isEmpty(localSplashPath) && TextUtils.equals(onlineSplashScreen.getEnableUserDefinedSplash(), "1")) {
                    isUserDefine = true;
                    countdown = onlineSplashScreen.getCountdown();
                    localSplashPath = Prefs.getString(DiskCacheUtils.hashKey(onlineSplashScreen.getSplashUrl()), null);
                    jumpLink = onlineSplashScreen.getJumplink();
                }
                // A missing file path or a zero countdown means there is nothing to display.
                if (TextUtils.isEmpty(localSplashPath) || countdown == 0) {
                    Logger.d("localSplashPath is empty or countdown is 0");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSplashConfig.getSplashManager().onSplashScreenFinish(context);
                        }
                    });
                    return;
                }
                File file = new File(localSplashPath);
                if (!file.exists()) {
                    Logger.d("The file in localSplashPath is not exist");
                    String fullName = file.getName();
                    // Files are saved as hashKey plus extension, so removing the extension
                    // recovers the preference key; removing it makes the next refresh download the
                    // file again.
                    String key = fullName.substring(0, fullName.lastIndexOf("."));
                    Prefs.remove(key);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSplashConfig.getSplashManager().onSplashScreenFinish(context);
                        }
                    });
                    return;
                }
                boolean showTimesResult = false;
                if (systemSplashesBean != null) {//添加showTimes
                    // The show is counted before the launch; the catch below subtracts it again if
                    // the activity cannot be started, so a failed launch does not use up an
                    // allowed show.
                    showTimesResult = dbHelper.addShowTimes(systemSplashesBean.getId(), 1);
                }

                // Protects this file from clearUselessFile during the next refresh.
                lastPlayLocalPath = localSplashPath;

                Logger.d("The data send to SplashScreenActivity, isUserDefine：" + isUserDefine + " descripe：" + onlineSplashScreen.getDesc() + " countdown：" + countdown + " localSplashPath：" + localSplashPath + " jumplink" + jumpLink);
                try {
                    Intent intent = new Intent(context, SplashScreenActivity.class);
                    intent.putExtra(INTENT_DATA_IS_USER_DEFINE, isUserDefine);
                    intent.putExtra(INTENT_DATA_DESCRIPE, onlineSplashScreen.getDesc());
                    intent.putExtra(INTENT_DATA_COUNTDOWN, countdown);
                    intent.putExtra(INTENT_DATA_LOCAL_SPLASH_PATH, localSplashPath);
                    intent.putExtra(INTENT_DATA_JUMP_LINK, jumpLink);
                    context.startActivity(intent);
                    Logger.d("startActivity calling");
                } catch (Exception e) {
                    Logger.d("startActivity calling is error :" + e.getMessage());
                    if (showTimesResult) {
                        dbHelper.addShowTimes(systemSplashesBean.getId(), -1);
                    }
                }
            }
        });
    }

    /**
     * Public query without region codes.
     */
    public static void querySplashData(SplashDataReadyCallBack callBack) {
        querySplashData(callBack, null, null, null, null);
    }

    /**
     * Host-facing query: saves the region codes for later refreshes, registers the callback and
     * posts the timeout. Example: with a wait time of 3000 ms, readyFail fires after 3 s unless a
     * success or failure message arrives first.
     */
    public static void querySplashData(SplashDataReadyCallBack callBack, String cityCode, String city, String provinceCode, String province) {
        if (catchException) {
            return;
        }

        mCityCode = cityCode;
        mProvinceCode = provinceCode;
        splashDataReadyCallBack = callBack;

        handler.sendEmptyMessageDelayed(MESSAGE_DOWNLOAD_DELAYED, mSplashConfig.getWaitRequestTime());

        // A request already in flight is reused; re-enabling delivery lets its result reach the
        // newly registered callback even if a silent refresh started it.
        if (mQueryStatus) {
            mIsCallBack = true;
        } else {
            // isInit true makes the init-verify option apply to this request.
            querySplashData(true, null, true, cityCode, provinceCode);
        }
    }

    /**
     * Background-return variant: the result also goes to requestCallBack, and isInit is false so
     * the background-verify option applies.
     */
    private static void querySplashData(SplashDataReadyCallBack callBack, final RequestCallBack requestCallBack) {
        if (catchException) {
            return;
        }

        splashDataReadyCallBack = callBack;

        handler.sendEmptyMessageDelayed(MESSAGE_DOWNLOAD_DELAYED, mSplashConfig.getWaitRequestTime());

        if (mQueryStatus) {
            mIsCallBack = true;
        } else {
            querySplashData(true, requestCallBack, false);
        }
    }

    private static void querySplashData(boolean isCallBack, final RequestCallBack requestCallBack, final boolean isInit) {
        querySplashData(isCallBack, requestCallBack, isInit, null, null);
    }

    /**
     * Sends the request and decides between reusing the cache and downloading. isCallBack sets
     * whether the host callback hears the result; mQueryStatus stays true until a result message
     * or download outcome clears it.
     */
    private static void querySplashData(boolean isCallBack, final RequestCallBack requestCallBack, final boolean isInit, String cityCode, String provinceCode) {
        mIsCallBack = isCallBack;
        mQueryStatus = true;
        final SplashHostInterface splashHostInterface = mSplashConfig.getSplashHostInterface();
        String url = "api/splashScreen";
        String splashScreenUrl = getPath(url, cityCode, provinceCode);
        ServiceAccessor.getApi().getSplashScreenInfo(splashHostInterface.getPiebridgeHost() + "/" + splashScreenUrl)
                .enqueue(new Callback<StdResponse<SplashScreen>>() {
                    @Override
                    public void onResponse(Call<StdResponse<SplashScreen>> call, Response<StdResponse<SplashScreen>> response) {
                        // A missing body or missing configure counts as no data and reports
                        // failure.
                        final SplashScreen onlineSplashScreen = response.body() == null ? null : response.body().getData();
                        if (onlineSplashScreen == null || onlineSplashScreen.getConfigure() == null) {
                            mQueryStatus = false;
                            handler.sendEmptyMessage(MESSAGE_DOWNLOAD_FAIL);
                            Logger.d("The getSplashScreenInfo return null, there is no splash data");
                            return;
                        }

                        // Stored before any further check, so the next request sends this update
                        // time even if the download below fails.
                        Prefs.putLong(SPLASH_SCREEN_UPDATE_TIME, onlineSplashScreen.getUpdateTime());

                        boolean isVerify = false;

                        if (isInit && mSplashConfig.isEnableInitVerifySplashInfo()) {
                            isVerify = true;
                        }

                        // Background verification needs a RequestCallBack, so silent refreshes
                        // (which pass null) always go to the download path.
                        if (!isInit && mSplashConfig.isEnableBackgroundVerifySplashInfo() && requestCallBack != null) {
                            isVerify = true;
                        }

                        if (isVerify) {
                            boolean verifySplashInfoResult = verifySplashInfo(onlineSplashScreen);
                            Logger.d("The verifySplashInfo return " + verifySplashInfoResult);

                            // Matching data needs no download, so success is reported at once;
                            // otherwise the new data replaces the cache.
                            if (verifySplashInfoResult) {
                                mQueryStatus = false;
                                handler.sendEmptyMessage(MESSAGE_DOWNLOAD_SUCCESS);
                                if (requestCallBack != null) {
                                    requestCallBack.success(onlineSplashScreen);
                                }
                            } else {
                                startDownloadSplashScreen(onlineSplashScreen);
                            }
                        } else {
                            startDownloadSplashScreen(onlineSplashScreen);
                        }
                    }

                    @Override
                    public void onFailure(Call<StdResponse<SplashScreen>> call, Throwable t) {
                        // Reports failure to both the host callback and the RequestCallBack and
                        // frees the query flag.
                        handler.sendEmptyMessage(MESSAGE_DOWNLOAD_FAIL);
                        mQueryStatus = false;
                        if (requestCallBack != null) {
                            requestCallBack.failed();
                        }
                        Logger.d("getSplashScreenInfo is error：" + t.getMessage());
                    }
                });
    }

    /**
     * Builds the relative request path. Example: city "c1", province "p1", PRE build:
     * api/splashScreen?targetCityCode=c1&targetProvinceCode=p1&env=3&updateTime=0. With no codes
     * on any build type other than DEV, TEST or PRE: api/splashScreen?env=4&updateTime=0.
     */
    private static String getPath(String url, String cityCode, String provinceCode) {
        if (!TextUtils.isEmpty(cityCode)) {
            url += "?targetCityCode=" + cityCode;
        }
        if (!TextUtils.isEmpty(provinceCode)) {
            // With only a province code, the province parameter opens the query string instead of
            // following the city one.
            if (TextUtils.isEmpty(cityCode)) {
                url += "?";
            } else {
                url += "&";
            }
            url += "targetProvinceCode=" + provinceCode;
        }

        int env = 4;
        switch (Sdk.getHostInfo().getBuildType()) {
            case DEV:
            case TEST:
                env = 2;
                break;
            case PRE:
                env = 3;
                break;
        }

        // The env parameter is joined with "&" when a region parameter already opened the query
        // string, otherwise it opens it.
        if (!TextUtils.isEmpty(cityCode) || !TextUtils.isEmpty(provinceCode)) {
            url += "&";
        } else {
            url += "?";
        }
        url += "env=" + env + "&updateTime=" + getUpdateTime();
        return url;
    }

    private static String getUpdateTime() {
        // Returns "0" until a response has stored an update time.
        return String.valueOf(Prefs.getLong(SPLASH_SCREEN_UPDATE_TIME, 0L));
    }

    /**
     * Silent query for a new region: no host callback and no timeout message; the codes are also
     * kept for later scheduled refreshes.
     */
    public static void updateScope(String cityCode, String city, String provinceCode, String province) {
        mCityCode = cityCode;
        mProvinceCode = provinceCode;
        querySplashData(false, null, false, cityCode, provinceCode);
    }

    /**
     * On a background thread: caches the new data, works out which media are missing, deletes
     * files no longer referenced, then reports success now or after the needed file downloads.
     * Sets are used, so a URL found by several passes is downloaded once.
     */
    private static void startDownloadSplashScreen(final SplashScreen onlineSplashScreen) {
        ThreadPoolUtil.IO.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("The new splash screen data from network");
                if (onlineSplashScreen == null) {
                    return;
                }
                // startSplashScreen later parses this stored string with Gson.
                Prefs.putString(SPLASH_SCREEN_DATA, onlineSplashScreen.toString());
                String savePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "splash";
                Set<String> waitDownloadList = new HashSet<>();
                Set<String> currentFileCacheKey = new HashSet<>();
                nowPlaySplashHashKey = null;
                if (lastPlayLocalPath != null) {
                    currentFileCacheKey.add(lastPlayLocalPath);
                }
                List<SplashScreen.SystemSplashesBean> systemSplashesBeanList = onlineSplashScreen.getSystemSplashes();
                if (systemSplashesBeanList != null && systemSplashesBeanList.size() != 0) {
                    // First pass: finds only the splash that would be played now (scanning from
                    // the end like startSplashScreen) and stops there; if its file is missing, its
                    // key becomes nowPlaySplashHashKey so success waits for that download.
                    for (int i = systemSplashesBeanList.size() - 1; i >= 0; i--) {
                        SplashScreen.SystemSplashesBean systemSplashesBean = systemSplashesBeanList.get(i);
                        long start = StringUtils.isNumeric(systemSplashesBean.getSplashStart()) ? Long.parseLong(systemSplashesBean.getSplashStart()) : 0;
                        long end = StringUtils.isNumeric(systemSplashesBean.getSplashEnd()) ? Long.parseLong(systemSplashesBean.getSplashEnd()) : 0;
                        long times = StringUtils.isNumeric(systemSplashesBean.getTimes()) ? Long.parseLong(systemSplashesBean.getTimes()) : 0;
                        long showTimes = dbHelper.queryShowTimes(systemSplashesBean.getId());
                        if (System.currentTimeMillis() > start && System.currentTimeMillis() < end && showTimes < times) {
                            String url = systemSplashesBean.getSplashUrl();
                            String key = DiskCacheUtils.hashKey(url);
                            String value = Prefs.getString(key, null);
                            if (TextUtils.isEmpty(value)) {
                                if (checkUrl(url)) {
                                    nowPlaySplashHashKey = DiskCacheUtils.hashKey(url);
                                    waitDownloadList.add(url);
                                }
                            } else {
                                File file = new File(value);
                                if (file.exists()) {
                                    currentFileCacheKey.add(value);
                                } else {
                                    String fullName = file.getName();
                                    String hashKey = fullName.substring(0, fullName.lastIndexOf("."));
                                    Prefs.remove(hashKey);
                                    if (checkUrl(url)) {
                                        nowPlaySplashHashKey = DiskCacheUtils.hashKey(url);
                                        waitDownloadList.add(url);
                                    }
                                }
                            }
                            break;
                        }
                    }

                    // Second pass covers every splash regardless of time window or show count, so
                    // future splashes are fetched ahead of time and their files survive the
                    // cleanup.
                    for (SplashScreen.SystemSplashesBean systemSplashesBean : systemSplashesBeanList) {
                        String url = systemSplashesBean.getSplashUrl();
                        String key = DiskCacheUtils.hashKey(url);
                        String value = Prefs.getString(key, null);
                        if (TextUtils.isEmpty(value)) {
                            if (checkUrl(url)) {
                                waitDownloadList.add(url);
                            }
                        } else {
                            File file = new File(value);
                            if (file.exists()) {
                                currentFileCacheKey.add(value);
                            } else {
                                String fullName = file.getName();
                                String hashKey = fullName.substring(0, fullName.lastIndexOf("."));
                                Prefs.remove(hashKey);
                                if (checkUrl(url)) {
                                    waitDownloadList.add(url);
                                }
                            }
                        }
                    }
                }

                String url = onlineSplashScreen.getSplashUrl();
                if (!TextUtils.isEmpty(url)) {
                    fillDownloadList(waitDownloadList, currentFileCacheKey, url);
                }

                // Runs before the downloads start, so it only deletes existing files; any file not
                // added to currentFileCacheKey above, including those of splashes dropped by the
                // server, is removed along with its preference entry.
                clearUselessFile(savePath, currentFileCacheKey);

                // Everything is already on disk, so the data is ready now.
                if (waitDownloadList.size() == 0) {
                    mQueryStatus = false;
                    handler.sendEmptyMessage(MESSAGE_DOWNLOAD_SUCCESS);
                    Logger.d("waitDownloadList is empty, nothing need to download");
                    return;
                }
                // When no playable splash waits for a download, the data is ready before the other
                // files finish.
                if (nowPlaySplashHashKey == null) {
                    mQueryStatus = false;
                    handler.sendEmptyMessage(MESSAGE_DOWNLOAD_SUCCESS);
                }
                // When nowPlaySplashHashKey is set, success is sent from the download listener
                // once that file completes.
                downloadFile(savePath, waitDownloadList);
            }
        });

    }

    /**
     * Downloads the URLs one after another into path, naming each file hashKey plus extension and
     * tagging it with hashKey, so completed can record where the file lives.
     */
    private static void downloadFile(String path, Set<String> waitDownloadList) {
        FileDownloadListener queueTarget = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Only the file the query waits for ends the query and reports success; other
                // completions just record their path.
                if (TextUtils.equals(String.valueOf(task.getTag()), nowPlaySplashHashKey)) {
                    mQueryStatus = false;
                    handler.sendEmptyMessage(MESSAGE_DOWNLOAD_SUCCESS);
                }
                File file = new File(task.getPath());
                if (file.exists()) {
                    // Registers the file under its URL hash, which is the lookup startSplashScreen
                    // and the refresh passes use.
                    Prefs.putString(String.valueOf(task.getTag()), task.getPath());
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // An error frees the query flag but sends no message; a host callback still
                // waiting then gets readyFail from the timeout message.
                Logger.d(" file download failed :" + e.getMessage());
                mQueryStatus = false;
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        };

        final FileDownloadQueueSet queueSet = new FileDownloadQueueSet(queueTarget);
        final List<BaseDownloadTask> tasks = new ArrayList<>();
        for (String url : waitDownloadList) {
            String realPath = path + File.separator;
            String newPath;
            // The extension is taken from the last dot of the URL and matched without regard to
            // case; for example a URL ending in banner.JPG is saved as path/<hash of the URL>.JPG.
            String fileType = url.substring(url.lastIndexOf("."), url.length());
            if (".png".equalsIgnoreCase(fileType) ||
                    ".jpg".equalsIgnoreCase(fileType) ||
                    ".jpeg".equalsIgnoreCase(fileType) ||
                    ".gif".equalsIgnoreCase(fileType) ||
                    ".mp4".equalsIgnoreCase(fileType) ||
                    ".avi".equalsIgnoreCase(fileType) ||
                    ".3gp".equalsIgnoreCase(fileType)) {
                newPath = realPath + DiskCacheUtils.hashKey(url) + fileType;
            } else {
                Logger.d("The file type only be png, jpg, jpeg, gif, mp4, avi, 3gp");
                // The query ends here when the skipped file is the one it waits for.
                if (TextUtils.equals(DiskCacheUtils.hashKey(url), nowPlaySplashHashKey)) {
                    mQueryStatus = false;
                }
                continue;
            }
            BaseDownloadTask singleTask = FileDownloader.getImpl().create(url)
                    .setPath(newPath, false)
                    .setTag(DiskCacheUtils.hashKey(url));
            tasks.add(singleTask);
        }
        queueSet.disableCallbackProgressTimes();
        // Each task gets up to three automatic retries before error is called.
        queueSet.setAutoRetryTimes(3);
        queueSet.downloadSequentially(tasks);
        queueSet.start();
    }

    /**
     * Same check the refresh passes apply per splash, used for the top-level user-defined splash:
     * keep a cached file that still exists, otherwise drop its stale key and queue the URL if it
     * is a valid web URL.
     */
    private static void fillDownloadList(Set<String> waitDownloadList, Set<String> currentFileCacheKey, String url) {
        String key = DiskCacheUtils.hashKey(url);
        String value = Prefs.getString(key, null);
        if (TextUtils.isEmpty(value)) {//没缓存，直接加入下载列表
            if (checkUrl(url)) {
                waitDownloadList.add(url);
            }
        } else {
            File file = new File(value);
            if (file.exists()) {//有这个缓存，现在播放列表加入这个缓存，待会不用删除
                currentFileCacheKey.add(value);
            } else {//没这个缓存，清除cachekey，加入下载列表
                String fullName = file.getName();
                String hashKey = fullName.substring(0, fullName.lastIndexOf("."));
                Prefs.remove(hashKey);
                if (checkUrl(url)) {
                    waitDownloadList.add(url);
                }
            }
        }
    }

    public static SplashConfig getSplashConfig() {
        return mSplashConfig;
    }

    /**
     * Walks basePath recursively and deletes each file whose absolute path is not in
     * currentFileCacheKey. Files without an extension (dot at index 0 or none) are left in place;
     * the preference key is removed only after a successful delete, so the cache map never points
     * at a deleted file from here.
     */
    private static void clearUselessFile(String basePath, Set<String> currentFileCacheKey) {
        if (TextUtils.isEmpty(basePath)) {
            return;
        }

        File base = new File(basePath);
        if (!base.exists()) {
            return;
        }

        File[] children = base.listFiles();
        if (children == null) {
            return;
        }

        for (File child : children) {
            if (child.isFile()) {
                if (!currentFileCacheKey.contains(child.getAbsolutePath())) {
                    String fullName = child.getName();
                    int length = fullName.lastIndexOf(".");
                    if (length > 0) {
                        String hashKey = fullName.substring(0, length);
                        if (child.delete()) {
                            Prefs.remove(hashKey);
                        }
                    }
                }
            } else if (child.isDirectory()) {
                clearUselessFile(child.getAbsolutePath(), currentFileCacheKey);
            }
        }
    }

    /**
     * Requires the whole string to match the platform web URL pattern; an empty or null path
     * fails, so such URLs are never queued.
     */
    private static boolean checkUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(path);
        return matcher.matches();
    }

    /**
     * Rejects a missing config or SplashManager with IllegalArgumentException.
     */
    private static void checkArgument(SplashConfig splashConfig) {
        if (splashConfig == null) {
            throw new IllegalArgumentException("The SplashConfig should be set");
        }
        if (splashConfig.getSplashManager() == null) {
            throw new IllegalArgumentException("The SplashManager should be set");
        }
    }

    private static void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Runs on the main thread, so host callbacks always arrive there. FAIL cancels the pending
     * timeout and reports failure; the timeout message itself reports failure too. SUCCESS cancels
     * the timeout first, so a late timeout cannot follow a success for the same callback.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DOWNLOAD_FAIL:
                case MESSAGE_DOWNLOAD_DELAYED:
                    if (msg.what == MESSAGE_DOWNLOAD_FAIL) {
                        handler.removeMessages(MESSAGE_DOWNLOAD_DELAYED);
                    }

                    if (mIsCallBack && splashDataReadyCallBack != null) {
                        splashDataReadyCallBack.readyFail();
                        splashDataReadyCallBack = null;
                    }
                    break;
                case MESSAGE_DOWNLOAD_SUCCESS:
                    handler.removeMessages(MESSAGE_DOWNLOAD_DELAYED);
                    if (splashDataReadyCallBack != null && mIsCallBack) {
                        splashDataReadyCallBack.readySuccess();
                        splashDataReadyCallBack = null;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Refreshes every getRegularlyUpdateTime milliseconds, the first run after one full period.
     * Runs are skipped while a query is in flight and stay silent, reusing the last region codes.
     */
    private static void startSchedule() {

        // The service is recreated only here, so after stopScheduleService refreshes resume only
        // if setup runs again.
        if (mScheduleService == null) {
            mScheduleService = new ScheduledThreadPoolExecutor(1);
        }

        Logger.d("SplashSDK: schedule start");
        mScheduleService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (!mQueryStatus) {
                    Logger.d("SplashSDK: schedule query start");
                    querySplashData(false, null, false, mCityCode, mProvinceCode);
                }
            }
        }, mSplashConfig.getRegularlyUpdateTime(), mSplashConfig.getRegularlyUpdateTime(), TimeUnit.MILLISECONDS);
    }

    private static boolean isAppExit(Activity activity) {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        return activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    private static SplashScreen getSplashScreenCacheInfo() {
        String splashScreenJson = Prefs.getString(SPLASH_SCREEN_DATA, null);
        // With no cached data Gson gets a null string and returns null, which verifySplashInfo
        // treats as not matching.
        return SingleInstanceUtils.getGsonInstance().fromJson(splashScreenJson, SplashScreen.class);
    }

    //校验缓存中的和请求回来的启动屏活动一致性
    private static boolean verifySplashInfo(SplashScreen onlineSplashScreen) {
        Logger.d("SplashSDK: verify start");
        SplashScreen localSplashScreen = getSplashScreenCacheInfo();
        if (localSplashScreen == null) {
            return false;
        }

        if (onlineSplashScreen == null) {
            return false;
        }

        boolean result = false;

        List<SplashScreen.SystemSplashesBean> systemSplashes = localSplashScreen.getSystemSplashes();
        List<SplashScreen.SystemSplashesBean> newSystemSplashes = onlineSplashScreen.getSystemSplashes();
        if (systemSplashes == null || systemSplashes.size() == 0) {
            return result;
        }

        if (newSystemSplashes == null || newSystemSplashes.size() == 0) {
            return result;
        }

        if (newSystemSplashes.size() != systemSplashes.size()) {
            return result;
        }

        result = true;
        for (SplashScreen.SystemSplashesBean newSystemSplash : newSystemSplashes) {
            boolean res = false;
            // The inner loop does not stop at the first id match, so with duplicate ids any
            // matching cached entry is enough.
            for (SplashScreen.SystemSplashesBean systemSplashesBean : systemSplashes) {
                if (TextUtils.equals(systemSplashesBean.getId(), newSystemSplash.getId())) {
                    boolean isEqualStartTime = TextUtils.equals(systemSplashesBean.getSplashStart(), newSystemSplash.getSplashStart());
                    boolean isEqualEndTime = TextUtils.equals(systemSplashesBean.getSplashEnd(), newSystemSplash.getSplashEnd());
                    boolean isEqualSort = (systemSplashesBean.getSort() == newSystemSplash.getSort());
                    if (isEqualStartTime && isEqualEndTime && isEqualSort) {
                        res = true;
                    }
                }
            }

            if (!res) {
                result = false;
                break;
            }
        }

        Logger.d("SplashSDK: verify end is " + result);
        return result;
    }

    //停止定时器
    private static void stopScheduleService() {
        // Shutdown lets a running refresh finish but starts no new ones.
        Logger.d("Schedule update end");
        if (mScheduleService != null) {
            mScheduleService.shutdown();
            mScheduleService = null;
        }
    }

    /**
     * Delivered on the main thread through the handler, at most once per registration.
     */
    public interface SplashDataReadyCallBack {
        void readySuccess();

        void readyFail();
    }

    /**
     * Used for the background-return check; success receives the freshly fetched data after it
     * matched the cache.
     */
    public interface RequestCallBack {
        void failed();
        void success(SplashScreen onlineSplashScreen);
    }

    public static String getDioAuth() {
        return dioAuth;
    }

    public static String getAppCode() {
        return appCode;
    }

    public static String getProductCode() {
        return productCode;
    }
}
