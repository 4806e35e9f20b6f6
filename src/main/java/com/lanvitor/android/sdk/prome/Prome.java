package com.lanvitor.android.sdk.prome;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lanvitor.android.sdk.prome.check.CheckListener;
import com.lanvitor.android.sdk.prome.check.CheckPolicyFactory;
import com.lanvitor.android.sdk.prome.finishmanager.FinishManager;
import com.lanvitor.android.sdk.prome.finishmanager.IPromeFinishCallback;
import com.lanvitor.android.sdk.prome.impl.DfcCheckPolicyFactory;
import com.lanvitor.android.sdk.prome.impl.DfcUpgradePolicy;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.prompt.DefaultPromptHandler;
import com.lanvitor.android.sdk.prome.prompt.PromptHandler;
import com.lanvitor.android.sdk.prome.ui.OldUpgradeViewGetter;
import com.lanvitor.android.sdk.prome.ui.UpgradeViewGetter;
import com.lanvitor.android.sdk.prome.utils.FileUtils;
import com.lanvitor.android.sdk.prome.utils.PromeUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * Static entry point for the upgrade SDK. Every call delegates to a single PromeCore, and calls
 * made before init return without doing anything.
 */
public class Prome {

    /**
     * Holds all settings. Fill it in before init, because init reads autoCheckUpgrade and the
     * debug flag once to build the HTTP client.
     */
    public static class Config {
        /**
         * 测试环境
         */
        public static final int SERVER_DEBUG = 1;

        /**
         * 预发环境
         */
        public static final int SERVER_PREVIEW = 2;

        /**
         * 正式环境
         */
        public static final int SERVER_RELEASE = 3;

        /**
         * 自定义环境
         */
        public static final int SERVER_CUSTOMER = 4;
        /**
         * A blacklist of activities that must never show the upgrade dialog. It is guarded by the
         * static config instance, not by this object.
         */
        private Set<Class<? extends Activity>> nonePromptActs = new HashSet<>();
        private ITokenGetterCallBack mTokenGetter;
        /**
         * This defaults to true, so the HTTP client logs network traffic unless setDebug(false) is
         * called before the first init.
         */
        private boolean debug = true;
        private String serverHost;// custom the server host
        private boolean autoCheckUpgrade = true;
        private boolean hideSuccessToast;
        private int serverType = SERVER_RELEASE;
        /**
         * Progress callbacks are throttled to at least 10 KB (10240 bytes) between updates.
         */
        private long minProgressStep = 1024 * 10;//10k
        /**
         * Progress callbacks are also throttled to at least 500 ms between updates.
         */
        private long minProgressTime = 500;
        private int checkLayoutId = R.layout.prome_upgrade_checking_view;
        /**
         * -1 means no custom logo has been set.
         */
        private int logoId = -1;
        private int downloadLayoutId = R.layout.prome_download_view;
        private int wifiHintLayoutId = R.layout.prome_wifi_hint_view;
        private String appCode;

        // app version code
        private String appVersion;

        private String subType;
        private String notifyDownloading = "下载更新";
        private String notifyComplete = "下载完成";
        private String notifyPause = "下载中断";
        private String notifyFail = "下载失败";
        private String notifyInstall = "点击安装";
        /**
         * Null means no custom upgrade view. setUpgradeLayoutId wraps a layout id in an
         * OldUpgradeViewGetter.
         */
        private UpgradeViewGetter upgradeViewGetter = null;

        public Config() {
        }

        /**
         * set the flag of the app is debug
         *
         * @param debug true or false
         */
        public Config setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * whether check upgrade when app launch
         *
         * @param autoCheckUpgrade true or false
         */
        public Config setAutoCheckUpgrade(boolean autoCheckUpgrade) {
            this.autoCheckUpgrade = autoCheckUpgrade;
            return this;
        }

        /**
         * set min progress steps<p/>
         * default is 1024 * 10 (10k)
         *
         * @param size unit is b(bytes)
         */
        public Config setMinProgressStep(long size) {
            this.minProgressStep = size;
            return this;
        }

        /**
         * set min progress time step<p/>
         * default is 500(ms)
         *
         * @param millis unit is ms
         */
        public Config setMinProgressTime(long millis) {
            this.minProgressTime = millis;
            return this;
        }

        /**
         * set the layout of upgrade checking view
         *
         * @param resId layout id
         */
        public Config setCheckLayoutId(int resId) {
            this.checkLayoutId = resId;
            return this;
        }

        /**
         * clear the custom upgrade view
         */
        public Config clearUpgradeLayoutId() {
            this.upgradeViewGetter = null;
            return this;
        }

        /**
         * set the layout of upgrade def-content view
         *
         * @param resId layout id
         */
        public Config setUpgradeLayoutId(int resId) {
            this.upgradeViewGetter = new OldUpgradeViewGetter(resId);
            return this;
        }

        /**
         * set the layout of download view
         *
         * @param resId layout id
         */
        public Config setDownloadLayoutId(int resId) {
            this.downloadLayoutId = resId;
            return this;
        }

        /**
         * set the layout of wifi hint layout
         *
         * @param resId layout id
         */
        public Config setWifiHintLayoutId(int resId) {
            this.wifiHintLayoutId = resId;
            return this;
        }

        public Config setNotifyDownloading(String notifyDownloading) {
            this.notifyDownloading = notifyDownloading;
            return this;
        }

        public Config setNotifyComplete(String notifyComplete) {
            this.notifyComplete = notifyComplete;
            return this;
        }

        public Config setNotifyPause(String notifyPause) {
            this.notifyPause = notifyPause;
            return this;
        }

        public Config setNotifyFail(String notifyFail) {
            this.notifyFail = notifyFail;
            return this;
        }

        public Config setNotifyInstall(String notifyInstall) {
            this.notifyInstall = notifyInstall;
            return this;
        }

        /**
         * 设置弹窗logo
         *
         * @param resId
         */
        public Config setLogoResourceId(int resId) {
            this.logoId = resId;
            return this;
        }

        public int getLogoResourceId() {
            return logoId;
        }

        /**
         * 如果app检测无升级则不弹框提示
         *
         * @param hideSuccessToast
         */
        public Config setHideSuccessToast(boolean hideSuccessToast) {
            this.hideSuccessToast = hideSuccessToast;
            return this;
        }

        public boolean isHideSuccessToast() {
            return hideSuccessToast;
        }

        /**
         * add activity in blacklist to avoid pop upgrade dialog in this activity
         *
         * @param actCla is this class name
         */
        public Config addNonePromptAct(Class<? extends Activity> actCla) {
            // This locks the shared static config rather than this, so Config instances other than
            // Prome.config still contend on the same lock.
            synchronized (config) {
                nonePromptActs.add(actCla);
            }
            return this;
        }

        /**
         * check the activity is in blacklist or not
         *
         * @param actCls activity class
         * @return true when without in blacklist
         */
        public boolean canPrompt(Class<? extends Activity> actCls) {
            // Returns false only for classes added exactly through addNonePromptAct. Subclasses of
            // a blacklisted activity can still prompt.
            synchronized (config) {
                return !nonePromptActs.contains(actCls);
            }
        }

        public boolean isDebug() {
            return debug;
        }

        public boolean isAutoCheckUpgrade() {
            return autoCheckUpgrade;
        }


        public String getNotifyInstall() {
            return notifyInstall;
        }

        public String getNotifyFail() {
            return notifyFail;
        }

        public String getNotifyPause() {
            return notifyPause;
        }

        public String getNotifyComplete() {
            return notifyComplete;
        }

        public String getNotifyDownloading() {
            return notifyDownloading;
        }

        public int getWifiHintLayoutId() {
            return wifiHintLayoutId;
        }

        public int getDownloadLayoutId() {
            return downloadLayoutId;
        }

        public UpgradeViewGetter getUpgradeViewGetter() {
            return upgradeViewGetter;
        }

        public int getCheckLayoutId() {
            return checkLayoutId;
        }

        public long getMinProgressTime() {
            return minProgressTime;
        }

        public long getMinProgressStep() {
            return minProgressStep;
        }

        public int getServerType() {
            return serverType;
        }

        /**
         * {@link #SERVER_DEBUG}<p/>
         * {@link #SERVER_PREVIEW}<p/>
         * {@link #SERVER_RELEASE}<p/>
         * {@link #SERVER_CUSTOMER}<p/>
         */
        public Config setServerType(int serverType) {
            this.serverType = serverType;
            return this;
        }

        public String getAppCode() {
            return appCode;
        }

        public Config setAppCode(String appCode) {
            this.appCode = appCode;
            return this;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public Config setAppVersion(String version) {
            this.appVersion = version;
            return this;
        }

        public String getSubType() {
            return subType;
        }

        public Config setSubType(String subType) {
            this.subType = subType;
            return this;
        }

        public String getServerHost() {
            return serverHost;
        }

        /**
         * 自定义 host
         */
        public Config setServerHost(String serverHost) {
            this.serverHost = serverHost;
            return this;
        }

        public Config setTokenGetter(ITokenGetterCallBack getter) {
            mTokenGetter = getter;
            return this;
        }

        public ITokenGetterCallBack getTokenGetter() {
            return mTokenGetter;
        }

        public interface ITokenGetterCallBack {
            /**
             * @return android token
             */
            String getAppToken();
        }
    }

    /**
     * The shared mutable settings. Both init and the checks read it, so replacing it after init
     * changes what later checks see.
     */
    public static Config config = new Config();

    private static final PromeCore INSTANCE = new PromeCore();
    /**
     * Created lazily and reused by every init overload. The debug-logging choice is fixed at first
     * creation.
     */
    private static OkHttpClient CLIENT_INSTANCE;

    public static Context getContext() {
        return INSTANCE.getContext();
    }

    public static void init(Application application) {
        init(application, new DfcCheckPolicyFactory(buildClientInstance()));
    }

    public static void init(Application application, CheckPolicyFactory checkPolicyFactory) {
        init(application, checkPolicyFactory, new DefaultPromptHandler());
    }

    public static void init(Application application, PromptHandler promptHandler) {
        init(application, new DfcCheckPolicyFactory(buildClientInstance()), promptHandler);
    }

    /**
     * The core must be initialised before checkUpgrade, or the check returns early because hasInit
     * is still false.
     */
    public static void init(Application application, CheckPolicyFactory checkPolicyFactory, PromptHandler promptHandler) {
        INSTANCE.init(application, checkPolicyFactory, promptHandler, buildClientInstance());
        // 触发检测升级
        if (config.autoCheckUpgrade) {
            // This auto check passes prompt=false.
            Prome.checkUpgrade(false);
        }
    }

    /**
     * This is not synchronized. Concurrent first calls could build two clients, and only the last
     * one is kept.
     */
    private static OkHttpClient buildClientInstance() {
        if (CLIENT_INSTANCE == null) {
            if (config.isDebug()) {
                CLIENT_INSTANCE = new OkHttpClient.Builder().addInterceptor(new NetworkLogInterceptor()).build();
            } else {
                CLIENT_INSTANCE = new OkHttpClient.Builder().build();
            }
        }
        return CLIENT_INSTANCE;
    }

    public static void setCheckPolicyFactory(CheckPolicyFactory factory) {
        INSTANCE.setCheckPolicyFactory(factory);
    }

    public static void checkUpgrade() {
        checkUpgrade(true);
    }

    public static void checkUpgrade(boolean prompt) {
        INSTANCE.checkUpgrade(prompt);
    }

    public static void checkUpgrade(CheckListener checkListener) {
        INSTANCE.checkUpgrade(checkListener);
    }

    public static void checkUpgrade(String appCode) {
        INSTANCE.checkUpgrade(true, appCode);
    }

    /**
     * 获取当前版本记录详情
     */
    public static String getVersionChangeLogH5() {
        // appCode and subType are formatted with %s, so if they are unset the URL contains the
        // literal text "null".
        return String.format(Locale.CHINA, "%s/changelog/%s?osType=android&isPublish=true&subType=%s", DfcUpgradePolicy.getBaseUrl(), config.getAppCode(), config.getSubType());
    }


    /**
     * record the callback when prome finish download
     *
     * @param showPrompt whether need prompt when has new version exists
     * @param onFinish   called when prome has finish download
     */
    public static void checkUpgrade(boolean showPrompt, IPromeFinishCallback onFinish) {
        // Registers the finish callback before the check starts, so a quick finish still reaches
        // it.
        FinishManager.INSTANCE.init(onFinish);
        checkUpgrade(showPrompt);
    }

    /**
     * record the callback when prome finish download
     *
     * @param showPrompt  whether need prompt when has new version exists
     * @param upgradeInfo fast recover the last version info
     * @param onFinish    called when prome has finish download
     */
    public static void checkUpgrade(boolean showPrompt, UpgradeInfo upgradeInfo, IPromeFinishCallback onFinish) {
        FinishManager.INSTANCE.init(onFinish);
        // Skips the remote request and rebuilds the check from the given upgradeInfo via
        // LocalInfoUpgradePolicy.
        INSTANCE.checkUpgrade(showPrompt, upgradeInfo);
    }

    /**
     * Manual download start by the download url
     *
     * @param downloadUrl url
     * @param resume      whether support continue downloading
     */
    public static void startDownload(String downloadUrl, boolean resume) {
        INSTANCE.startDownload(downloadUrl, resume);
    }

    /**
     * only available the app exist upgrade apk file
     */
    public static UpgradeInfo getUpgradeInfo() {
        // Reads the upgrade info saved after a download. The result depends on what the upgrade
        // file path holds.
        return PromeUtils.getUpgradeInfoFromLocal(FileUtils.getUpgradeFilePath());
    }

    /**
     * update the download status for complete
     *
     * @param filePath apk path
     */
    public static void showInstallNotification(String filePath) {
        INSTANCE.showInstallNotification(filePath);
    }

    /**
     * will load remote upgrade info and prompt it by the given handler
     *
     * @param promptHandler handler used to prompt the upgrade
     */
    public static void loadRemoteUpgradeInfo(PromptHandler promptHandler) {
        INSTANCE.loadRemoteUpgradeInfo(promptHandler);
    }

    /**
     * cancel the download notification when exists
     */
    public static void cancelNotification() {
        INSTANCE.cancelNotification();
    }

    /**
     * 通过push触发升级
     **/
    public static void pushUpgrade(String pushContent) {
        // A push-triggered check always runs with prompt=false.
        INSTANCE.pushCheckUpgrade(pushContent);
    }

    /**
     * 当前页面是否在弹窗过程中
     */
    public static boolean isPrompting() {
        return INSTANCE.isPrompting();
    }

}
