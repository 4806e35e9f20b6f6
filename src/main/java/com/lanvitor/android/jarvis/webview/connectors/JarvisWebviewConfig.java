/*
 * Holds the WebView settings for the whole process, built through Builder and published as a
 * static default. A caller gets a Builder from builder(), chains setters, then calls
 * installDefault(). That call builds the config under the class lock, stores it for getDefault()
 * and initializes JarvisWebViewAppStatus; getDefault() throws until it has happened. Construction
 * also initializes BundleManager from the debug, update and app-name settings, so those must be
 * set on the Builder before installDefault. Values without setters stay as built, while the
 * listener and callback fields that have setters can be swapped on the shared instance later.
 * Network notifications go to NetworkNotifier, and bridge subscription goes to BridgeProcessor.
 */
package com.lanvitor.android.jarvis.webview.connectors;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.brirolio.util.JockeyUtil;
import com.lanvitor.android.jarvis.webview.R;
import com.lanvitor.android.jarvis.webview.bridge.Bridge;
import com.lanvitor.android.jarvis.webview.bridge.model.ResultWebNetworkItem;
import com.lanvitor.android.jarvis.webview.bundle.manager.BundleManager;
import com.lanvitor.android.jarvis.webview.bundle.manager.H5BundleEnv;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.event.JarvisWebViewAppStatus;
import com.lanvitor.android.jarvis.webview.core.event.PageStatusNotifier;
import com.lanvitor.android.jarvis.webview.core.widget.webview.JarvisWebview;
import com.lanvitor.android.jarvis.webview.core.widget.webview.listener.ChooseFileListener;
import com.lanvitor.android.jarvis.webview.util.JarvisCommonUtil;
import com.lanvitor.android.jarvis.webview.util.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * WebView 全局属性
 */
public class JarvisWebviewConfig {
    /**
     * Stores getApplicationContext() of the builder's context rather than that context itself;
     * null only when the builder was given a null context.
     */
    private final Context mContext;
    /**
     * Also picks H5BundleEnv.DEV over RROD when initBundle calls BundleManager.init.
     */
    private boolean debug;              // 是否开启调试模式
    private boolean isHotfixInDebug;    // 在 debug 模式下，是否需要启动热更新功能
    private boolean needOnlineUpdate;   // 是否需要热更新
    /**
     * Read by initBundle: true passes 2 to BundleManager.init, false passes 1.
     */
    private boolean immediateUpdate;    // 是否立即检测当前app下包信息
    /**
     * Never null after construction, because a null builder value becomes an empty string.
     */
    private final String appName;                   // app name
    private final LazyTriggerCallback triggerCallback;  // 页面拦截到特定链接(url)时, 触发的监听
    private final LazyTokenCallback tokenCallback;      // 用户 token
    private final LazyCookieCallback cookieCallback;   // cookie 设置
    private final int refreshIcon;      // 刷新小图标，默认为 R.drawable.jarvis_webview_ic_refresh
    private final String pullRefreshText;                    //'拖动刷新'中文本
    private final String refreshingText;                    //'正在刷新'中文本
    private final String loosenRefreshText;                    //'松开刷新'中文本
    /**
     * Set together with refreshLoadingIcon, and only through Builder.setAnimationIcon; stays 0
     * when that was not called.
     */
    private final int refreshIconAnimationSetId;    //刷新小图标的动画
    private final int refreshLoadingIcon ;    //刷新小图标(正在刷新时)
    private final boolean enableTextAutoAdjust;         // 是否开启 文字自调整（默认关闭）

    private final View animationView;//刷新页的刷新view，仅仅为 refreshView
    private final AnimationCallback animationCallback;//刷新页的刷新view的start和stop动画的回调

    /**
     * Stays 0 unless Builder.setAnimationDrawable was called with a non-zero id.
     */
    private final int refreshAnimationListId;//刷新动画图(分帧动画)

    //bundle
    private final String scheme;
    /**
     * Raw, untyped map stored exactly as given to setNav; null when setNav was never called.
     */
    private final Map nav;

    // Webview 状态管理监听器
    private JarvisWebviewStatesListener webviewStatesListener;

    // Bundle 加载状态回调
    private final LoadBundleCallback loadBundleCallback;

    /**
     * Written only by installDefault; each call replaces it with a freshly built config.
     */
    private static JarvisWebviewConfig defaultInstance;
    /**
     * Created anew for every config, so listeners added to an earlier default are not carried over
     * to one installed later.
     */
    private NetworkNotifier networkNotifier;
    private LoadingViewCallback loadingViewCallback;
    private PageStatusNotifier.PageStatusNotifierListener pageStatusNotifierListener;
    private ChooseFileListener chooseFileListener;

    /**
     * Returns the config from the most recent installDefault; throws IllegalStateException when
     * none has been installed yet.
     */
    public static JarvisWebviewConfig getDefault() {
        if (defaultInstance == null) {
            throw new IllegalStateException("JarvisWebviewConfig 未进行初始化操作");
        }
        return defaultInstance;
    }

    /**
     * The Builder constructor already calls EventDisPatcher.initRegisterBridge, before any setter
     * runs.
     */
    public static Builder builder(Application application) {
        return new Builder(application);
    }

    /**
     * Copies the builder values and then runs initBundle. initBundle reads mContext, appName,
     * debug, immediateUpdate, isHotfixInDebug and needOnlineUpdate, so those assignments must stay
     * above the call. Fields assigned after it, such as nav and the listeners, play no part in
     * bundle setup.
     */
    private JarvisWebviewConfig(Builder builder) {
        Log.i("jarvis_webview_bundle","jarviswebviewconfig  JarvisWebviewConfig ...");
        this.mContext = builder.context == null ? null : builder.context.getApplicationContext();
        this.appName = builder.appName == null ? "" : builder.appName;
        this.triggerCallback=builder.triggerCallback;
        this.tokenCallback = builder.tokenCallback;
        this.cookieCallback = builder.cookieCallback;
        this.loadBundleCallback = builder.loadBundleCallback;
        this.refreshIcon=builder.refreshIcon;
        this.animationView=builder.animationView;
        this.pullRefreshText=builder.pullRefreshText;
        this.refreshingText=builder.refreshingText;
        this.loosenRefreshText=builder.loosenRefreshText;
        this.animationCallback=builder.animationCallback;
        this.refreshLoadingIcon=builder.refreshLoadingIcon;
        this.refreshIconAnimationSetId=builder.refreshIconAnimationSetId;
        this.refreshAnimationListId=builder.refreshAnimationListId;
        this.immediateUpdate = builder.immediateUpdate;
        this.debug = builder.debug;
        this.isHotfixInDebug = builder.isHotfixInDebug;
        this.needOnlineUpdate = builder.needOnlineUpdate;
        this.scheme = builder.scheme;
        this.enableTextAutoAdjust = builder.enableTextAutoAdjust;
        initBundle();
        //初始化导航
        this.nav=builder.nav;
        this.networkNotifier = new NetworkNotifier();
        this.webviewStatesListener = builder.webviewStatesListener;
        this.loadingViewCallback = builder.loadingViewCallback;
        this.pageStatusNotifierListener = builder.pageStatusNotifierListener;
        this.chooseFileListener = builder.chooseFileListener;
    }

    public String getAppName() {
        return appName;
    }

    public LoadBundleCallback getLoadBundleCallback() {
        return loadBundleCallback;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isHotfixInDebug() {
        return isHotfixInDebug;
    }

    public boolean isImmediateUpdate() {
        return immediateUpdate;
    }

    public boolean isNeedOnlineUpdate() {
        return needOnlineUpdate;
    }

    public NetworkNotifier getNetworkNotifier() {
        return networkNotifier;
    }

    /**
     * Passes BundleManager the environment chosen by debug, 2 or 1 from immediateUpdate, the app
     * name, the host app's version name from JarvisCommonUtil, and the two hotfix flags. For
     * example, debug=false with immediateUpdate=true gives RROD and 2.
     */
    private void initBundle() {
        Log.i("jarvis_webview_bundle","jarviswebviewconfig  JarvisWebviewConfig ...  initBundle");
        BundleManager.init(mContext,
                debug ? H5BundleEnv.DEV : H5BundleEnv.RROD,
                immediateUpdate ? 2 : 1,
                getAppName(),
                JarvisCommonUtil.getVersionName(mContext),
                isHotfixInDebug,
                needOnlineUpdate);
    }

    public LazyTriggerCallback getTriggerCallback() {
        return triggerCallback;
    }

    public LazyTokenCallback getTokenCallback() {
        return tokenCallback;
    }

    public LazyCookieCallback getCookieCallback() {
        return cookieCallback;
    }

    public int getRefreshIcon() {
        return refreshIcon;
    }

    public Context getContext() {
        return mContext;
    }


    public String getPullRefreshText() {
        return pullRefreshText;
    }

    public String getRefreshingText() {
        return refreshingText;
    }

    public String getLoosenRefreshText() {
        return loosenRefreshText;
    }

    public View getAnimationView() {
        return animationView;
    }



    public AnimationCallback getAnimationCallback() {
        return animationCallback;
    }


    public int getRefreshAnimationListId() {
        return refreshAnimationListId;
    }

    public int getRefreshIconAnimationSetId() {
        return refreshIconAnimationSetId;
    }

    public int getRefreshLoadingIcon() {
        return refreshLoadingIcon;
    }

    public Map getNav() {
        return nav;
    }

    public String getScheme() {
        return scheme;
    }

    public boolean isEnableTextAutoAdjust() {
        return enableTextAutoAdjust;
    }

    public JarvisWebviewStatesListener getWebviewStatesListener() {
        return webviewStatesListener;
    }

    /**
     * Replaces the listener on this instance; because getDefault hands out this shared object,
     * every later caller of the getter sees the new one.
     */
    public void setWebviewStatesListener(JarvisWebviewStatesListener webviewStatesListener) {
        this.webviewStatesListener = webviewStatesListener;
    }

    /**
     * Registers the bridge with the shared BridgeProcessor and returns this config, so calls can
     * be chained.
     */
    public JarvisWebviewConfig subscribeBridge(final Bridge bridge) {
        BridgeProcessor.getInstance().registerBridge(bridge);
        return this;
    }

    /**
     * Counterpart of subscribeBridge, and chainable in the same way.
     */
    public JarvisWebviewConfig unSubscribeBridge(final Bridge bridge) {
        BridgeProcessor.getInstance().unRegisterBridge(bridge);
        return this;
    }

    /**
     * Listeners are kept by this config's own NetworkNotifier, so they hear notifyNetwork calls
     * made on this same config only.
     */
    public void addNetworkNotifyListener(NetworkNotifier.OnNetworkNotifyListener onNetworkNotifyListener) {
        networkNotifier.addNetworkNotifyListener(onNetworkNotifyListener);
    }

    public void removeNetworkNotifyListener(NetworkNotifier.OnNetworkNotifyListener onNetworkNotifyListener) {
        networkNotifier.removeNetworkNotifyListener(onNetworkNotifyListener);
    }

    /**
     * Hands the item to this config's NetworkNotifier, which holds the listeners added through
     * addNetworkNotifyListener.
     */
    public void notifyNetwork(ResultWebNetworkItem networkItem) {
        networkNotifier.notifyNetwork(networkItem);
    }

    public LoadingViewCallback getLoadingViewCallback() {
        return loadingViewCallback;
    }

    public void setLoadingViewCallback(LoadingViewCallback loadingViewCallback) {
        this.loadingViewCallback = loadingViewCallback;
    }

    public PageStatusNotifier.PageStatusNotifierListener getPageStatusNotifierListener() {
        return pageStatusNotifierListener;
    }

    public void setPageStatusNotifierListener(PageStatusNotifier.PageStatusNotifierListener pageStatusNotifierListener) {
        this.pageStatusNotifierListener = pageStatusNotifierListener;
    }

    public ChooseFileListener getChooseFileListener() {
        return chooseFileListener;
    }

    public void setChooseFileListener(ChooseFileListener chooseFileListener) {
        this.chooseFileListener = chooseFileListener;
    }

    /**
     * The config only stores this callback; it receives a data Bundle carrying nav and the
     * intercepted URL.
     */
    public interface LazyTriggerCallback {

        /**
         * @param data 携带nav的data
         * @param url  web中的网址链接, 拦截到特定的网址链接触发
         */
        void onCallback(Bundle data, String url);
    }

    /**
     * Supplies a host whitelist and a map of cookies as string keys and values; the config only
     * stores it.
     */
    public interface LazyCookieCallback {
        List<String> getHostWhiteList();

        Map<String, String> getCookies();
    }

    public interface LazyTokenCallback {

        String getUserToken();
    }

    /**
     * Paired with animationView through Builder.setAnimationView, which always sets both at once.
     */
    public interface AnimationCallback {
        void startAnimation();

        void stopAnimation();
    }

    /**
     * Reports bundle loading per app name; onFailed also receives the JarvisWebview involved and
     * an error message.
     */
    public interface LoadBundleCallback {

        void online(String appName);

        void offline(String appName);

        void onFailed(JarvisWebview jarvisWebview, String errorMessage);
    }

    /**
     * 向页面添加视图
     */
    public interface LoadingViewCallback {

        /**
         *  添加视图
         */
        void onAttachView(JarvisWebviewFragment jarvisWebviewFragment, FrameLayout displayView);
    }

    /**
     * Collects settings until installDefault. Fields never set keep the defaults given here:
     * needOnlineUpdate true, isHotfixInDebug false, enableTextAutoAdjust false, and the preset
     * refresh icon and texts. The int resource ids default to 0.
     */
    public static class Builder {
        private String appName;     // app name
        private LazyTriggerCallback triggerCallback;  // 页面拦截到特定链接(url)时, 触发的监听
        private LoadBundleCallback loadBundleCallback; // Bundle 加载状态回调
        private LazyTokenCallback tokenCallback;      // 用户 token
        private LazyCookieCallback cookieCallback;   // cookie 设置
        private boolean debug;              // 是否开启调试模式
        private boolean isHotfixInDebug = false;    // 在 debug 模式下，是否需要启动热更新功能
        private boolean needOnlineUpdate = true;   // 是否需要热更新
        private boolean immediateUpdate;    // 是否立即检测当前app下包信息
        private Context context;
        private int refreshIcon =R.drawable.jarvis_webview_ic_refresh;//设置刷新小图标，可不设置
        private String pullRefreshText="下拉刷新";//设置'拖动刷新'中文本，可不设置
        private String refreshingText="正在刷新";//设置'正在刷新'中文本，可不设置
        private String loosenRefreshText="松开刷新";//设置'松开刷新'中文本，可不设置

        private View animationView;//设置刷新页的刷新view，仅仅为 refreshView
        private AnimationCallback animationCallback;//刷新页的刷新view的start和stop动画的回调


        private int refreshIconAnimationSetId;//设置刷新小图标的动画：可不设置
        private int refreshLoadingIcon;//正在刷新时对应图标
        private int refreshAnimationListId;//设置刷新动画图(分帧动画)
        private boolean enableTextAutoAdjust = false;         // 是否开启 文字自调整（默认关闭）

        private String scheme;                                    //scheme
        private Map nav;
        private JarvisWebviewStatesListener webviewStatesListener;// Webview 状态管理监听器
        private LoadingViewCallback loadingViewCallback; // 页面加载中的视图
        private PageStatusNotifier.PageStatusNotifierListener pageStatusNotifierListener; // webview 状态监听器
        private ChooseFileListener chooseFileListener; // file 文件 上传

        /**
         * Package-private, so outside code obtains builders only through
         * JarvisWebviewConfig.builder. initRegisterBridge runs here and again in build.
         */
        Builder(Context context) {
            this.context = context;
            EventDisPatcher.getInstance().initRegisterBridge();
        }

        /** 设置triggerCallback */
        public Builder setTriggerCallback(LazyTriggerCallback triggerCallback) {
            this.triggerCallback = triggerCallback;
            return this;
        }

        /** 设置 Bundle 加载状态回调 */
        public Builder setLoadBundleCallback(LoadBundleCallback loadBundleCallback) {
            this.loadBundleCallback = loadBundleCallback;
            return this;
        }

        public Builder setEnableTextAutoAdjust(boolean enable) {
            this.enableTextAutoAdjust = enable;
            return this;
        }

        /**
         * 是否需要立即执行 检测下包
         */
        public Builder bundleImmediateUpdate(boolean immediateUpdate) {
            this.immediateUpdate = immediateUpdate;
            return this;
        }

        /**
         * 在 debug 模式下，是否需要热更新
         */
        public Builder isHotfixInDebug(boolean isHotfixInDebug) {
            this.isHotfixInDebug = isHotfixInDebug;
            return this;
        }

        /**
         * 是否需要热更新
         */
        public Builder setOnlineUpdate(boolean needOnlineUpdate) {
            this.needOnlineUpdate = needOnlineUpdate;
            return this;
        }

        /**
         * 是否开启调试模式
         */
        public Builder debug(boolean debug) {
            // Besides storing the flag, this switches JockeyUtil.DEBUG and LogUtil's debugger at
            // once, even if installDefault is never reached. build later sets JockeyUtil.DEBUG
            // again from the final value.
            this.debug = debug;
            JockeyUtil.DEBUG = debug;
            LogUtil.instance().debugger(debug);
            return this;
        }

        /**
         * 设置app 名称 : 用于取包
         */
        public Builder setAppName(String appName) {
            // A null name ends up as an empty string in the built config.
            this.appName = appName;
            return this;
        }

        /** token 管理. */
        public Builder setUserToken(LazyTokenCallback callback) {
            this.tokenCallback = callback;
            return this;
        }

        /**
         * cookie 设置.
         */
        public Builder setCookie(JarvisWebviewConfig.LazyCookieCallback cookieCallback) {
            this.cookieCallback = cookieCallback;
            return this;
        }

        /**
         * 设置进行刷新时候的刷新图标
         */
        public Builder setRefreshIcon(int refreshIcon) {
            this.refreshIcon=refreshIcon;
            return this;
        }

        /**
         * 设置拉伸刷新view的文字说明
         */
        public Builder setPullRefreshText(String pullRefreshText){
            this.pullRefreshText=pullRefreshText;
            return this;
        }

        /**
         * 设置刷新view的文字说明
         */
        public Builder setRefreshingText(String refreshText){
            this.refreshingText=refreshText;
            return this;
        }

        /**
         * 设置松开刷新view的文字说明
         */
        public Builder setLoosenRefreshText(String loosenRefreshText){
            this.loosenRefreshText=loosenRefreshText;
            return this;
        }


        /**
         * 设置刷新view和对应的回调
         */
        public Builder setAnimationView(View animationView, AnimationCallback animationCallback){
            // Always stores the view and its callback together; passing null for either clears
            // that value.
            this.animationView=animationView;
            this.animationCallback=animationCallback;
            return this;
        }


        /**
         * 设置加载动画的图层: 正在刷新的图标 | 动画
         */
        public Builder setAnimationIcon(int resId,int loadingId){
            // Both ids must be non-zero or a RuntimeException is thrown. resId becomes
            // refreshLoadingIcon and loadingId becomes refreshIconAnimationSetId.
            if (resId==0||loadingId==0){
                throw new RuntimeException("Resource id is 0");
            }
            this.refreshLoadingIcon=resId;
            this.refreshIconAnimationSetId=loadingId;
            return this;
        }

        /**
         * 设置 app 的scheme
         */
        public Builder setScheme(String scheme){
            this.scheme=scheme;
            return this;
        }

        /**
         * 设置刷新动画图片
         */
        public Builder setAnimationDrawable(int listId){
            // A RuntimeException rejects 0, so refreshAnimationListId stays 0 only when this is
            // never called.
            if (listId==0){
                throw new RuntimeException("Resource id is 0");
            }
            this.refreshAnimationListId=listId;
            return this;
        }


        /**
         * 初始化 bundle 中的 nav 属性值
         */
        public Builder setNav(Map nav){
            this.nav=nav;
            return this;

        }

        /**
         * 设置 Webview 状态管理监听器
         */
        public Builder setWebviewStatesListener(JarvisWebviewStatesListener webviewStatesListener){
            this.webviewStatesListener=webviewStatesListener;
            return this;
        }

        /**
         * 添加加载中的视图
         */
        public Builder setLoadingViewCallback(LoadingViewCallback val){
            this.loadingViewCallback=val;
            return this;
        }

        /**
         * 设置 webview 页面监听
         */
        public Builder setPageStatusNotifierListener(PageStatusNotifier.PageStatusNotifierListener val){
            this.pageStatusNotifierListener=val;
            return this;
        }

        /**
         * 上传文件
         */
        public Builder setChooseFileListener(ChooseFileListener val){
            this.chooseFileListener=val;
            return this;
        }

        /**
         * Private, so installDefault is the only way to obtain a config. It re-applies
         * JockeyUtil.DEBUG so that flag matches the debug value the config will store.
         */
        private JarvisWebviewConfig build() {
            Log.i("jarvis_webview_bundle","jarviswebviewconfig  build...");
            JockeyUtil.DEBUG = this.debug;
            EventDisPatcher.getInstance().initRegisterBridge();
            return new JarvisWebviewConfig(this);
        }

        /**
         * 安装默认全局属性
         */
        public JarvisWebviewConfig installDefault() {
            Log.i("jarvis_webview_bundle","jarviswebviewconfig  installDefault...");
            // The class lock makes building and publishing one step, so concurrent installs cannot
            // interleave; whichever runs last stays the default.
            synchronized (JarvisWebviewConfig.class) {
                defaultInstance = this.build();
                // Runs after defaultInstance is assigned, so code reached from
                // JarvisWebViewAppStatus.init on this thread can already call getDefault().
                initOther(context);
                return defaultInstance;
            }
        }

        /**
         * Receives the builder's original context, not the application context stored in the
         * config.
         */
        private void initOther(Context context) {
            JarvisWebViewAppStatus.init(context);
        }
    }

}
