/*
 * Hosts a web page inside a fragment and connects it to native navigation, pull-to-refresh,
 * loading views, file choosing and a JavaScript bridge. onCreateView runs a fixed setup chain
 * (views, container code, arguments and bridge, webview callbacks, refresh state, listeners,
 * notifications) and then either walks the bundle strategy chain through BundleManager or loads
 * the initial URL directly. Page callbacks drive the title bar, the loading layout, refresh
 * completion and reporting, and a page error can resume the bundle chain through the static
 * mNextLoadStatus, which all instances share. Back, right-bar and more-menu actions first ask the
 * page over the bridge when mHasJockey is set. onDestroyView undoes the registrations made during
 * setup.
 */
package com.lanvitor.android.jarvis.webview.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.brirolio.Jockey;
import com.lanvitor.android.jarvis.webview.R;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.callback.NativeToJsCallback;
import com.lanvitor.android.jarvis.webview.bridge.model.H5MoreItem;
import com.lanvitor.android.jarvis.webview.bridge.model.H5MoreMenuItem;
import com.lanvitor.android.jarvis.webview.bridge.model.MenuItem;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarCenter;
import com.lanvitor.android.webview.helper.utils.TowerUtil;
import com.lanvitor.android.jarvis.webview.bridge.util.IntellijCallUtil;
import com.lanvitor.android.jarvis.webview.bridge.widget.UIDelegate;
import com.lanvitor.android.jarvis.webview.bundle.manager.BundleManager;
import com.lanvitor.android.jarvis.webview.bundle.manager.LambdaCallback;
import com.lanvitor.android.jarvis.webview.bundle.manager.model.H5Response;
import com.lanvitor.android.jarvis.webview.connectors.BridgeProcessor;
import com.lanvitor.android.jarvis.webview.connectors.BuriedPointHelper;
import com.lanvitor.android.jarvis.webview.connectors.EventDisPatcher;
import com.lanvitor.android.jarvis.webview.connectors.JarvisWebviewConfig;
import com.lanvitor.android.jarvis.webview.connectors.JarvisWebviewStatesListener;
import com.lanvitor.android.jarvis.webview.connectors.NavigationInstruction;
import com.lanvitor.android.jarvis.webview.core.event.JarvisEventStation;
import com.lanvitor.android.jarvis.webview.core.event.PageStatusNotifier;
import com.lanvitor.android.jarvis.webview.core.widget.loading.LoadingDialogHelper;
import com.lanvitor.android.jarvis.webview.core.widget.refreshview.CustomRefreshHeader;
import com.lanvitor.android.jarvis.webview.core.widget.webview.FileDefaultChooseManager;
import com.lanvitor.android.jarvis.webview.core.widget.webview.JarvisWebview;
import com.lanvitor.android.jarvis.webview.core.widget.webview.callback.JarvisWebviewDefaultPageCallBack;
import com.lanvitor.android.jarvis.webview.core.widget.webview.listener.OnCustomViewCallback;
import com.lanvitor.android.jarvis.webview.navigation.AppBar;
import com.lanvitor.android.jarvis.webview.util.GsonUtil;
import com.lanvitor.android.jarvis.webview.util.JarvisCommonUtil;
import com.lanvitor.android.jarvis.webview.util.JarvisUserAgentUtil;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.h5.utils.MapUtil;
import com.lanvitor.android.router.core.IntellijCall;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.smartrefresh.layout.SmartRefreshLayout;
import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshLayout;
import com.lanvitor.android.sdk.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the event station observer so that named native notifications listed in the arguments
 * are forwarded into the page by onEvent.
 */
public class JarvisWebviewFragment extends Fragment implements JarvisEventStation.Observer {

    /**
     * Argument keys are written by the static newInstance factory and read back during setup by
     * generateJarvisCode, initData, initRefreshStatus, registerEventStation and addBuriedPoint.
     */
    public static final String ARGUMENT_REFRESH_ENABLE = "argument_refresh_enable";
    public static final String ARGUMENT_REFRESH_PROTOCOL = "argument_refresh_protocol";
    public static final String ARGUMENT_AUTO_PLAY = "argument_auto_play";
    public static final String ARGUMENT_URL = "argument_url";
    public static final String ARGUMENT_NOTIFICATION_NAMES = "argument_notification_names";
    private static final String tag = "JarvisWebviewFragment";

    public final static String ARGUMENT_NAV = "argument_nav";
    public final static String ARGUMENT_EXTRA_URL = "argument_extra_url";
    public final static String ARGUMENT_BUNDLE_NAME = "argument_bundle_name";
    public final static String ARGUMENT_ROUTE_REQUEST_CODE = "argument_route_request_code";
    public static final String EXTRA_H5_DATA = "Tower_h5_data";
    private static final String EXTRA_TAG = "tagStr";
    private static final String APPEAR_ACTION = "AppearAction";
    private static final String DISAPPEAR_ACTION = "DisappearAction";
    private static final String GO_BACK = "goback";
    private static final String GO_BACK_EVENT = "GoBackEvent";
    private static final String RIGHT_BAR_EVENT = "RightBarEvent";
    private static final String RIGHT_SUB_BAR_EVENT = "RightSubBarEvent";
    private static final String MORE_INFO_BRIDGE = "moreInfoBridge";
    /**
     * Menu id of the refresh entry that openMoreAndSetting appends to the more-menu.
     */
    private static final int ID_REFRESH = 0x7fff;
    private Activity mActivity;
    private NavigationInstruction mNavigationInstruction;
    /**
     * getRouterCallBackList returns this same list object, so callers change this instance's list
     * directly.
     */
    private final List<Integer> mRouterCallbackList = new ArrayList<>();
    private JarvisWebviewConfig mJarvisWebviewConfig;
    private JarvisWebview mWebView;
    private CustomRefreshHeader mRefreshHeader;
    /**
     * Identifies this container to BridgeProcessor: it is passed to enableBridgeIn during setup
     * and to closeJarvis on teardown.
     */
    private String mJarvisCode;
    /**
     * Route request code from the arguments, -1 when absent; it is handed to PageStatusNotifier
     * and used by routeInvokeCallback.
     */
    private int requestCode;
    private Jockey mJockey;
    /**
     * Cleared at every page start, so the page side must call setHasJockey again for each page
     * before back and more-menu actions go through the bridge.
     */
    private boolean mHasJockey = false;
    private FrameLayout mFullScreenContainer;
    private View mFullScreenView;
    private WebChromeClient.CustomViewCallback mFullScreenCallback;
    /**
     * Compared with the tag returned in a REQ_DATA result to decide whether this page must close
     * and pass the tag on.
     */
    private String mWebViewTag = "NONE";
    private PageStatusNotifier mPageStatusNotifier;
    /**
     * Request code whose OK results carry page data in EXTRA_H5_DATA and are handled in
     * handleActivityResult.
     */
    private static final int REQ_DATA = 0x7fff;
    private UIDelegate mUiDelegate;

    /**
     * One-shot receiver for the next REQ_DATA result; it is cleared right after being called.
     */
    private JsToNativeCallBack<String> mOnActivityResultCompletedListener;
    /**
     * mInitUrl is the URL taken from the arguments and used as the fallback target, while mUrl
     * tracks the URL most recently passed to load.
     */
    private String mInitUrl;
    private String mUrl;
    private Handler mHandler;
    private String bundleName;
    protected SmartRefreshLayout mRefreshLayout;
    protected FrameLayout mLoadingLayout;
    protected AppBar mTitleBar;
    private long mStartLoadTime;
    private long mEndLoadTime;
    /**
     * -1 means the loading dialog was never shown, so a close request sees a very large elapsed
     * time and closes without delay.
     */
    private long mLoadingShownMillisTime=-1;
    /**
     * Empty means pull-to-refresh reloads the webview; otherwise the protocol is started through
     * Router. updateRefreshStatus sets it only while it is still empty.
     */
    private String mRefreshProtocol = "";
    private boolean hiddenChangedSymbol = true;

    /**
     * Static, so it is shared by every instance: it holds the bundle strategy to try if the
     * current page fails. It is cleared when a view is created, when a page finishes and when the
     * chain falls back to the initial URL.
     */
    private static BundleManager.LoadStrategy mNextLoadStatus;

    /**
     * Set through setResultJson and delivered to the lazy trigger callback when the view is
     * destroyed.
     */
    private String mResultJson;
    private FileDefaultChooseManager mFileDefaultChooseManager;

    /**
     * An empty argument Bundle is set at construction, so getArguments() is non-null even when the
     * factory is bypassed.
     */
    public JarvisWebviewFragment() {
        setArguments(new Bundle());
    }

    /**
     * Returns a fresh fragment holding only the empty argument Bundle from the constructor.
     */
    public JarvisWebviewFragment newInstance() {
        return new JarvisWebviewFragment();
    }

    /**
     * @param url               newInstanceUrl
     * @param extraUrl          newInstanceExtraUrl
     * @param nav               newInstanceNavigation
     * @param autoPlay          newInstanceAutoPlay
     * @param routeRequestCode  newInstanceRouterRequestCode
     */
    public static JarvisWebviewFragment newInstance(String url, String extraUrl, HashMap nav,
                                                    String bundleName, boolean enablePullRefresh, String refreshProtocol, boolean autoPlay, int routeRequestCode) {
        // Passes a null notification list, so no notification names are stored and
        // registerEventStation registers nothing.
        return newInstance(url, extraUrl, nav, bundleName, enablePullRefresh, refreshProtocol, autoPlay, null, routeRequestCode);
    }


    /**
     * @param url                     newInstanceUrl
     * @param extraUrl                newInstanceExtraUrl
     * @param nav                     newInstanceNavigation
     * @param autoPlay                newInstanceAutoPlay
     * @param registerNotificationIds newInstanceNotificationList
     * @param routeRequestCode        newInstanceRouterRequestCode
     */
    public static JarvisWebviewFragment newInstance(String url, String extraUrl, HashMap nav,
                                                    String bundleName, boolean enablePullRefresh, String refreshProtocol, boolean autoPlay,
                                                    ArrayList<String> registerNotificationIds, int routeRequestCode) {
        JarvisWebviewFragment fragment = new JarvisWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_URL, url);
        args.putString(ARGUMENT_EXTRA_URL, extraUrl);
        args.putSerializable(ARGUMENT_NAV, nav);
        args.putString(ARGUMENT_BUNDLE_NAME, bundleName);
        args.putBoolean(ARGUMENT_REFRESH_ENABLE, enablePullRefresh);
        args.putString(ARGUMENT_REFRESH_PROTOCOL, refreshProtocol);
        args.putBoolean(ARGUMENT_AUTO_PLAY, autoPlay);
        // The notification list is stored only when given, and registerEventStation treats a
        // missing list the same as an empty one.
        if (registerNotificationIds != null) {
            args.putStringArrayList(ARGUMENT_NOTIFICATION_NAMES, registerNotificationIds);
        }
        args.putInt(ARGUMENT_ROUTE_REQUEST_CODE, routeRequestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        if (mJarvisWebviewConfig == null) {
            this.mJarvisWebviewConfig = JarvisWebviewConfig.getDefault();
        }
        if (mActivity != null) {
            Application app = mActivity.getApplication();
            String appName = mJarvisWebviewConfig.getAppName();
            String versionName = JarvisCommonUtil.getVersionName(app);
            JarvisUserAgentUtil.init(mActivity.getApplication(), appName, versionName);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegisterContainer in onDestroyView.
        JarvisWebviewManager.getInstance().registerContainer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView must run first because the following steps use its views, and
        // generateJarvisCode must precede initData because the bridge is enabled with that code.
        View contextView = inflater.inflate(R.layout.jarvis_webview_fragment, container, false);
        initView(contextView);
        generateJarvisCode();
        initData();
        initWebView();
        initRefreshStatus();
        notifyWebViewCreated();
        registerEventStation();
        // Drops any strategy left by an earlier fragment, since the field is static.
        mNextLoadStatus = null;
        //如果bundleName存在 并且cfg设置了context 则直接查找线上or线下 并加载,否则走http
        if (!TextUtils.isEmpty(bundleName) && JarvisWebviewConfig.getDefault().getContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//不满足加载线下包策略直接走http
            loadOfflineBundle(BundleManager.LoadStrategy.OFFLINE_PRESENT);
        } else {
            load(mInitUrl);
            if (mJarvisWebviewConfig.getLoadBundleCallback() != null) {
                mJarvisWebviewConfig.getLoadBundleCallback().online(mInitUrl);
            }
        }
        // Reports the opening of this container once per created view.
        addBuriedPoint();

        return contextView;
    }

    /**
     * Binds the layout's views and wires the pull-to-refresh and loading-view hooks.
     */
    private void initView(View contextView) {
        this.mRefreshLayout = (SmartRefreshLayout) contextView.findViewById(R.id.refresh_jarvis);
        mRefreshHeader = (CustomRefreshHeader) contextView.findViewById(R.id.refresh_header);
        this.mTitleBar = (AppBar) contextView.findViewById(R.id.jarvis_title);
        this.mWebView = (JarvisWebview) contextView.findViewById(R.id.webview_jarvis);
        this.mFullScreenContainer = (FrameLayout) contextView.findViewById(R.id.full_container);
        this.mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // With no refresh protocol a pull reloads the current page; with one, the protocol
                // is started instead and the webview is not reloaded here.
                if (TextUtils.isEmpty(mRefreshProtocol)) {
                    //没有下拉协议，默认执行WebView的reload
                    reload();
                } else {
                    Router.start(getActivity(), mRefreshProtocol);
                }
            }
        });
        mLoadingLayout = (FrameLayout) contextView.findViewById(R.id.fl_progress_view);
        // The loading layout is made visible only when the config supplies a callback to fill it;
        // page title, finish and error callbacks hide it again.
        JarvisWebviewConfig.LoadingViewCallback LoadingViewCallback = getJarvisWebviewConfig().getLoadingViewCallback();
        if (LoadingViewCallback != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            LoadingViewCallback.onAttachView(JarvisWebviewFragment.this, mLoadingLayout);
        }
    }

    private void generateJarvisCode() {
        //容器数量+时间戳+url+bundle名拼接，作为容器的唯一标识

        String url = getArguments().getString(ARGUMENT_URL, "");
        String bundle = getArguments().getString(ARGUMENT_BUNDLE_NAME, "");
        mJarvisCode = String.valueOf(JarvisWebviewManager.getInstance().getContainerNum()) + System.currentTimeMillis() + url + bundle;
    }

    /**
     * 初始化信息和Jockey桥
     */
    @SuppressWarnings("unchecked")
    private void initData() {
        // Needs mJarvisCode and the webview from initView, which is why this runs after both
        // earlier setup steps.
        BridgeProcessor.getInstance().enableBridgeIn(mJarvisCode, mWebView, mWebView.getJockeyWebViewClient(), this);
        // The initial URL comes from ARGUMENT_URL, or from ARGUMENT_EXTRA_URL when that is empty.
        // An already set mInitUrl is kept, so recreating the view does not replace it.
        if (TextUtils.isEmpty(mInitUrl)) {
            mInitUrl = getArguments().getString(ARGUMENT_URL);
            mUrl = mInitUrl;
        }
        if (TextUtils.isEmpty(mInitUrl)) {
            mInitUrl = getArguments().getString(ARGUMENT_EXTRA_URL);
            mUrl = mInitUrl;
        }
        boolean autoPlay = getArguments().getBoolean(ARGUMENT_AUTO_PLAY);
        final Map navigation = (Map) getArguments().getSerializable(ARGUMENT_NAV);
        requestCode = getArguments().getInt(ARGUMENT_ROUTE_REQUEST_CODE, -1);
        bundleName = getArguments().getString(ARGUMENT_BUNDLE_NAME);

        mFileDefaultChooseManager = new FileDefaultChooseManager(this);
        mTitleBar.putExtraRouterContext(this);
        // The config's navigation is applied first and the per-page navigation map second, and
        // each application is reported with its own source label.
        mNavigationInstruction = new NavigationInstructionImpl(mTitleBar);
        mNavigationInstruction.updateNavigationConfig(mJarvisWebviewConfig.getNav());
        BuriedPointHelper.addNavBuriedPoint(mActivity, mJarvisWebviewConfig.getNav(), "DEFINE_INIT");
        mNavigationInstruction.updateNavigationConfig(navigation);
        BuriedPointHelper.addNavBuriedPoint(mActivity, navigation, "DEFINE_OPEN_JARVIS");

        // The notifier gets the route request code and this fragment and receives lifecycle calls
        // from onStart, onResume, onPause, onStop and onDestroy.
        mPageStatusNotifier = new PageStatusNotifier(requestCode, mWebView, this);
        if (mJarvisWebviewConfig.getPageStatusNotifierListener() != null) {
            mPageStatusNotifier.addPageStatusNotifierListener(mJarvisWebviewConfig.getPageStatusNotifierListener());
        }

        mWebView.setAutoPlay(autoPlay);

        // The default file chooser is used unless the config provides one; handleActivityResult
        // and onRequestPermissionsResult make the same choice, so results reach whichever chooser
        // started the request.
        if (mJarvisWebviewConfig.getChooseFileListener() == null) {
            mWebView.setChooseFileListener(mFileDefaultChooseManager);
        } else {
            mWebView.setChooseFileListener(mJarvisWebviewConfig.getChooseFileListener());
        }

        // Feeds page events to the status notifier and the navigation bar, and restarts the bundle
        // chain when the main page fails.
        mWebView.addPageCallback(new JarvisWebviewDefaultPageCallBack() {
            @Override
            public void onPageTitle(String title) {
                super.onPageTitle(title);
                mNavigationInstruction.changeTitle(new TitleBarCenter(title));
            }

            @Override
            public void onPageStarted(String url) {
                super.onPageStarted(url);
                LogUtil.instance().d(tag, "onPageStarted");
                mPageStatusNotifier.onPageStarted(url);
                mNavigationInstruction.pageStart();

            }

            @Override
            public void onPageProgress(int progress) {
                super.onPageProgress(progress);
                LogUtil.instance().d(tag, String.valueOf(progress));
                mNavigationInstruction.pageProgress(progress);
            }

            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                LogUtil.instance().d(tag, "onPageFinished");
                mPageStatusNotifier.onPageFinished(url);
                mNavigationInstruction.pageFinish();
                // A finished page clears the pending strategy, so a later error on that page does
                // not trigger another bundle attempt.
                mNextLoadStatus = null;
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                super.onPageError(errorCode, description, failingUrl);
                LogUtil.instance().d(tag, "onPageError");
                //处理因url协议不一致导致的比较失败（本质上传递的就是相同的url）
                String comparedUrl = failingUrl;
                if (mWebView.getUrl() != null && failingUrl.contains("://")) {
                    if (mWebView.getUrl().startsWith("https://")) {
                        comparedUrl = "https" + failingUrl.substring(failingUrl.indexOf("://"));
                    } else if (mWebView.getUrl().startsWith("http://")) {
                        comparedUrl = "http" + failingUrl.substring(failingUrl.indexOf("://"));
                    }
                }
                // Only a failure of the page currently in the webview is handled; errors for other
                // URLs fall through with no action.
                if (mWebView.getUrl() != null && mWebView.getUrl().equals(comparedUrl)) {
                    mWebView.stopLoading();
                    // When the config has a load-bundle callback it takes over error handling
                    // entirely, and the notifier, navigation and strategy retry below are skipped.
                    if (mJarvisWebviewConfig.getLoadBundleCallback() != null) {
                        mJarvisWebviewConfig.getLoadBundleCallback().onFailed(mWebView, failingUrl);
                    } else {
                        LogUtil.instance().d(tag, "onPageError  failingUrl equals  originalUrl");
                        mPageStatusNotifier.onPageError(errorCode, description, failingUrl);
                        mNavigationInstruction.pageError();
                        //bundleName存在,并且cfg设置了context 直接走有离线包策略
                        if (!TextUtils.isEmpty(bundleName) && mJarvisWebviewConfig.getContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//不满足加载线下包策略直接走http
                            //有（线上or线下 -> http[userNative -> h5])
                            if (mNextLoadStatus != null) {
                                loadOfflineBundle(mNextLoadStatus);
                            }
                        }
                    }
                }
            }


        });
    }


    /**
     * Sets up full-screen video hosting, the loading and refresh callbacks, the user agent, the
     * custom bridges and the UI delegate.
     */
    private void initWebView() {

        mWebView.setCustomViewCallback(new OnCustomViewCallback() {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // While a full-screen view is already showing, a new one is dismissed at once
                // through its own callback and the first one stays.
                if (mFullScreenView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mFullScreenView = view;
                mFullScreenView.setVisibility(View.VISIBLE);
                mFullScreenCallback = callback;
                mFullScreenContainer.setVisibility(View.VISIBLE);
                mFullScreenContainer.addView(mFullScreenView);
            }

            @Override
            public void onHideCustomView() {
                if (mFullScreenView == null) {
                    return;
                }

                mFullScreenView.setVisibility(View.GONE);
                mFullScreenContainer.removeView(mFullScreenView);
                mFullScreenView = null;
                mFullScreenContainer.setVisibility(View.GONE);

                // The stored callback is notified last, after the view has been removed and the
                // container hidden; any exception it throws is printed and ignored.
                try {
                    mFullScreenCallback.onCustomViewHidden();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Adds the manager's shared page callback alongside this fragment's own callbacks.
        mWebView.addPageCallback(JarvisWebviewManager.getInstance().getWebPageCallback());

        mWebView.addPageCallback(new JarvisWebviewDefaultPageCallBack() {
            @Override
            public void onPageStarted(String url) {
                // Each page start clears the bridge flag and records the start time used for the
                // load-duration report.
                mHasJockey = false;
                mStartLoadTime = System.currentTimeMillis();

            }

            @Override
            public void onPageTitle(String title) {
                super.onPageTitle(title);
                mLoadingLayout.setVisibility(View.GONE);

            }

            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                mEndLoadTime = System.currentTimeMillis();
                mLoadingLayout.setVisibility(View.GONE);
                endRefresh();
                // Reports the load time in milliseconds from page start to finish, together with
                // the URL and the webview's user agent.
                BuriedPointHelper.addBundleBuriedPoint(mActivity, mEndLoadTime - mStartLoadTime, url, mWebView.getSettings().getUserAgentString(), "Success");
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                super.onPageError(errorCode, description, failingUrl);
                mEndLoadTime = System.currentTimeMillis();
                mLoadingLayout.setVisibility(View.GONE);
                BuriedPointHelper.addBundleBuriedPoint(mActivity, mEndLoadTime - mStartLoadTime, failingUrl, mWebView.getSettings().getUserAgentString(), "Failed");
                endRefresh();
            }

        });
        // Uses the UA string prepared by the helper initialised in onAttach.
        mWebView.getSettings().setUserAgentString(JarvisUserAgentUtil.getLanvitorUA());

        // 添加自定义的Bridge
        EventDisPatcher.getInstance().initRegisterBridge();

        initUIDelegate();

    }


    private void initRefreshStatus() {
        // Refresh is off and no protocol is set unless the arguments say otherwise; the change is
        // reported with the source label "DEFINE_OPEN_JARVIS".
        updateRefreshStatus(getArguments().getBoolean(ARGUMENT_REFRESH_ENABLE, false), getArguments().getString(ARGUMENT_REFRESH_PROTOCOL), "DEFINE_OPEN_JARVIS");
    }

    private void notifyWebViewCreated() {
        // webview创建完毕，回调用户注册的监听器
        JarvisWebviewStatesListener listener = JarvisWebviewConfig.getDefault().getWebviewStatesListener();
        if (listener != null) {
            // The registered listener receives this fragment and its webview after setup is
            // complete but before any URL is loaded.
            listener.onWebviewCreated(this, getWebView());
        }
    }

    /**
     * Registers this fragment under each listed notification name; onDestroyView removes it from
     * the station.
     */
    private void registerEventStation() {
        if (getArguments() != null) {
            ArrayList<String> notificationNameList = getArguments().getStringArrayList(ARGUMENT_NOTIFICATION_NAMES);
            if (notificationNameList != null && notificationNameList.size() > 0) {
                for (String notificationName : notificationNameList) {
                    JarvisEventStation.getInstance().registerObserver(notificationName, this);
                }
            }
        }
    }


    /**
     * OFFLINE_PRESENT tries the offline bundle with ONLINE_PRESENT as its successor,
     * ONLINE_PRESENT tries the online bundle with no successor, and any other strategy is ignored.
     */
    private void loadOfflineBundle(BundleManager.LoadStrategy loadStrategy) {
        switch (loadStrategy) {
            case OFFLINE_PRESENT:
                //先查线下
                getLoadBundle(BundleManager.LoadStrategy.OFFLINE_PRESENT, BundleManager.LoadStrategy.ONLINE_PRESENT);
                break;
            case ONLINE_PRESENT:
                //再查线上
                getLoadBundle(BundleManager.LoadStrategy.ONLINE_PRESENT, null);
                break;
        }
    }

    /**
     * Stores the successor in the shared static field before requesting, so a later page error can
     * continue the chain; a null present strategy does nothing.
     */
    private void getLoadBundle(final BundleManager.LoadStrategy present, final BundleManager.LoadStrategy next) {
        if (present != null) {
            mNextLoadStatus = next;
        } else {
            return;
        }
        BundleManager.requireH5Url(new LambdaCallback<H5Response>() {
            @Override
            public void onCallback(H5Response ret) {
                // DOING only shows the loading dialog and loads nothing; FAILED and SUCCESS both
                // close it.
                if (ret.code == H5Response.Code.DOING) {
                    //正在操作中
                    operateLoadingView(true);
                } else if (ret.code == H5Response.Code.FAILED) {
                    operateLoadingView(false);
                    if (mJarvisWebviewConfig.getLoadBundleCallback() != null) {
                        mJarvisWebviewConfig.getLoadBundleCallback().onFailed(mWebView, "");
                    }
                    // On failure the chain moves from offline to online, and after online fails it
                    // falls back to loading the initial URL and reports that as an online load.
                    if (next != null) {
                        //接着执行下次策略
                        loadOfflineBundle(next);
                    } else {
                        //走在线h5
                        //线下操作结束
                        mNextLoadStatus = null;
                        load(mInitUrl);
                        if (mJarvisWebviewConfig.getLoadBundleCallback() != null) {
                            mJarvisWebviewConfig.getLoadBundleCallback().online(mInitUrl);
                        }
                    }
                } else if (ret.code == H5Response.Code.SUCCESS) {
                    //加载h5bundle成功
                    operateLoadingView(false);

                    // A success without a URL is treated like the end of the chain: the initial
                    // URL is loaded instead.
                    if (!TextUtils.isEmpty(ret.data)) {
                        String url = ret.data;
                        //线下包的url协议与初始url保持一致
                        if (!TextUtils.isEmpty(mInitUrl) && present == BundleManager.LoadStrategy.OFFLINE_PRESENT) {
                            if (mInitUrl.startsWith("https://")) {
                                url = "https" + url.substring(url.indexOf("://"));
                            } else if (mInitUrl.startsWith("http://")) {
                                url = "http" + url.substring(url.indexOf("://"));
                            }
                        }
                        // The load-bundle callback is told whether the URL came from an offline or
                        // an online bundle before loading starts.
                        if (present == BundleManager.LoadStrategy.OFFLINE_PRESENT) {
                            if (mJarvisWebviewConfig.getLoadBundleCallback() != null) {
                                mJarvisWebviewConfig.getLoadBundleCallback().offline(url);
                            }
                        } else {
                            if (mJarvisWebviewConfig.getLoadBundleCallback() != null) {
                                mJarvisWebviewConfig.getLoadBundleCallback().online(url);
                            }
                        }
                        load(url);
                    } else {
                        mNextLoadStatus = null;
                        load(mInitUrl);
                        if (mJarvisWebviewConfig.getLoadBundleCallback() != null) {
                            mJarvisWebviewConfig.getLoadBundleCallback().online(mInitUrl);
                        }
                    }
                }
            }
        }, bundleName, present);
    }

    @Override
    public void onEvent(String name, final Map<String, Object> data) {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    BridgeProcessor.getInstance().sendBridge(mWebView, "jarvisNativeNotification", data);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle steps are forwarded to the page status notifier with the host activity.
        mPageStatusNotifier.onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        mPageStatusNotifier.onStop(getActivity());
    }

    @Override
    public void onDestroy() {
        // The notifier is destroyed before the fragment's own teardown.
        mPageStatusNotifier.onDestroy();
        super.onDestroy();
    }

    /**
     * Set externally by the bridge side and cleared by this class on each page start.
     */
    public boolean getHasJockey() {
        return mHasJockey;
    }

    public void setHasJockey(boolean mHasJockey) {
        this.mHasJockey = mHasJockey;
    }

    public Jockey getJockey() {
        return mJockey;
    }

    public void setJockey(Jockey jockey) {
        mJockey = jockey;
    }

    /**
     * Tears down in order: stops receiving notifications, delivers any stored result JSON to the
     * lazy trigger callback, destroys and nulls the webview, closes the bridge for this container
     * code and unregisters the container.
     */
    @Override
    public void onDestroyView() {
        JarvisEventStation.getInstance().removeObserver(this);
        JarvisWebviewConfig.LazyTriggerCallback lazyTriggerCallback = mJarvisWebviewConfig.getTriggerCallback();
        if (lazyTriggerCallback != null && mResultJson != null && mActivity.getIntent() != null) {
            lazyTriggerCallback.onCallback(getArguments(), mResultJson);
        }

        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.clearHistory();
            mWebView.removeAllPageCallBack();
            mWebView.destroy();
            // With the webview nulled, later load calls are posted to the handler and then
            // skipped, and the bridge-sending methods receive a null webview.
            mWebView = null;
        }
        BridgeProcessor.getInstance().closeJarvis(mJarvisCode);

        JarvisWebviewManager.getInstance().unRegisterContainer();

        super.onDestroyView();
    }

    /**
     * Package-private: sets the tag compared against returned tags in handleActivityResult.
     */
    void setWebTag(String webViewTag) {
        mWebViewTag = webViewTag;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The active file chooser gets the first chance to consume the result; only unconsumed
     * REQ_DATA results with RESULT_OK are handled further.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mJarvisWebviewConfig.getChooseFileListener() == null) {
            if (mFileDefaultChooseManager.operateActivityResult(requestCode, resultCode, data)) {
                return;
            }
        } else {
            if (mJarvisWebviewConfig.getChooseFileListener().operateActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        if (requestCode == REQ_DATA && resultCode == Activity.RESULT_OK) {
            String resultJson = data.getStringExtra(EXTRA_H5_DATA);
            if (mOnActivityResultCompletedListener != null) {
                // The listener is called once with the returned JSON and then cleared.
                mOnActivityResultCompletedListener.callBack(resultJson);
                mOnActivityResultCompletedListener = null;
            }
            //tag不一致时结束当前页面并把tag回传给上一个页面
            String tagString = data.getStringExtra(EXTRA_TAG);
            // A returned tag that differs from this page's tag finishes the host activity and
            // passes the same tag back, so pages keep closing until one whose tag matches. A
            // result without a tag keeps the page open.
            if (tagString != null && !tagString.equals(mWebViewTag)) {
                Intent resultintent = new Intent();
                resultintent.putExtra(EXTRA_TAG, tagString);
                mActivity.setResult(Activity.RESULT_OK, resultintent);
                mActivity.finish();
            }
        }
    }


    /**
     * Returns true when Router returns a non-null result for this fragment's request code.
     */
    public boolean routeInvokeCallback(Map<String, ?> callbackParams) {
        return Router.invokeCallback(requestCode, callbackParams, false) ==null? false : true;
    }

    public void setOnActivityResultCompletedListener(JsToNativeCallBack<String> l) {
        mOnActivityResultCompletedListener = l;
    }


    public void setResultJson(String resultJson) {
        mResultJson = resultJson;
    }


    /**
     * 加载URL
     *
     * @param url url
     */
    public void load(final String url) {
        mUrl = url;
        if (mWebView != null && mJarvisWebviewConfig != null) {
            doLoad(url);
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        doLoad(url);
                    }
                }
            });
        }
    }


    /**
     * Created on first use and bound to the main looper, so posted loads run on the UI thread.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * Cookies are synced before loading only when the config has a cookie callback with a host
     * whitelist and the current URL's host is on it; each entry is written as "key=value".
     */
    private void doLoad(String url) {
        //url在白名单内时先同步cookie再加载
        JarvisWebviewConfig.LazyCookieCallback jarvisWebviewCookieCallback = mJarvisWebviewConfig.getCookieCallback();
        if (jarvisWebviewCookieCallback != null && mUrl != null) {
            List<String> hostWhiteList = jarvisWebviewCookieCallback.getHostWhiteList();
            if (hostWhiteList != null) {
                boolean isWebsiteInWhiteList = isHostInWhiteList(mUrl, hostWhiteList);
                if (isWebsiteInWhiteList) {
                    Map<String, String> cookies = jarvisWebviewCookieCallback.getCookies();
                    if (cookies != null) {
                        for (String key : cookies.keySet()) {
                            TowerUtil.syncCookie(getActivity(), url, key + "=" + cookies.get(key));
                        }
                    }
                }
            }
        }
        mWebView.loadUrl(url);
    }

    /**
     * Matching is case-insensitive, and a leading dot and surrounding spaces are ignored. With
     * entry ".Example.com", hosts "example.com" and "m.example.com" match, but "otherexample.com"
     * does not because a suffix must follow a dot. URLs without a host, and blank entries, never
     * match.
     */
    private static boolean isHostInWhiteList(String url, List<String> hostWhiteList) {
        String urlHost = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(urlHost)) {
            return false;
        }
        urlHost = urlHost.toLowerCase(Locale.ROOT);
        for (String host : hostWhiteList) {
            if (TextUtils.isEmpty(host)) {
                continue;
            }
            String allowed = host.trim().toLowerCase(Locale.ROOT);
            if (allowed.startsWith(".")) {
                allowed = allowed.substring(1);
            }
            if (allowed.isEmpty()) {
                continue;
            }
            if (urlHost.equals(allowed) || urlHost.endsWith("." + allowed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With the bridge active the page is asked first; a reply whose "goback" value is 1, or is
     * missing, performs the native back, and any other value leaves the back action to the page.
     */
    public void backPressed() {
        if (mHasJockey) {
            BridgeProcessor.getInstance().sendBridge(mWebView, GO_BACK_EVENT, new NativeToJsCallback<Map<String, Object>>() {
                @Override
                public void onCallBack(String s, Map<String, Object> m) {
                    int isBack = MapUtil.optInt(m, GO_BACK, 1);
                    if (1 == isBack) {
                        onClickBackNative();
                    }
                }
            });

        } else {
            onClickBackNative();
        }
    }

    /**
     * Goes back in the webview history when possible; otherwise finishes the host activity.
     */
    public void onClickBackNative() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            mActivity.finish();
        }
    }

    /**
     * Every call is reported and always sets the enabled flag, but the protocol is stored only
     * while none is set yet, so the first non-empty protocol is kept.
     */
    public void updateRefreshStatus(boolean enabledRefresh, String refreshProtocol, String source) {
        BuriedPointHelper.addPullRefreshBuriedPoint(mActivity, enabledRefresh, refreshProtocol, source);
        if (TextUtils.isEmpty(mRefreshProtocol)) {
            mRefreshProtocol = refreshProtocol;
        }
        mRefreshLayout.setEnableRefresh(enabledRefresh);
    }

    public void startRefresh() {
        mRefreshLayout.autoRefresh();
    }

    public void endRefresh() {
        mRefreshLayout.finishRefresh();
    }


    public void setBackgroundColor(int color) {
        mRefreshLayout.setBackgroundColor(color);
    }

    public JarvisWebviewConfig getJarvisWebviewConfig() {
        return mJarvisWebviewConfig;
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Falls back to the extra URL argument and caches it when no URL has been loaded.
     */
    public String getLoadUrl() {
        if (mUrl == null) {
            mUrl = getArguments().getString(ARGUMENT_EXTRA_URL);
        }
        return mUrl;
    }

    /**
     * Same fallback as getLoadUrl, but for the initial URL.
     */
    public String getInitUrl() {
        if (mInitUrl == null) {
            mInitUrl = getArguments().getString(ARGUMENT_EXTRA_URL);
        }
        return mInitUrl;
    }


    /**
     * Sent without a callback, so any handling is left to the page.
     */
    public void onClickSubRight() {
        BridgeProcessor.getInstance().sendBridge(mWebView, RIGHT_SUB_BAR_EVENT);
    }

    /**
     * With the bridge active the page decides: a "native" value of 1, or a missing value, opens
     * the native more-menu.
     */
    public void onClickRightMore() {
        if (mHasJockey) {
            BridgeProcessor.getInstance().sendBridge(mWebView, RIGHT_BAR_EVENT, new NativeToJsCallback<Map<String, Object>>() {
                @Override
                public void onCallBack(String callbackName, Map<String, Object> ret) {
                    int isNativeHandle = MapUtil.optInt(ret, "native", 1);
                    if (isNativeHandle == 1) {
                        openMoreAndSetting();
                    }
                }
            });

        } else {
            openMoreAndSetting();
        }
    }

    /**
     * With the bridge active, the page supplies the menu entries and a refresh entry is appended
     * after them; without the bridge the menu holds only the refresh entry. Exceptions while
     * building the menu are printed and no menu is shown.
     */
    private void openMoreAndSetting() {
        if (mHasJockey) {
            BridgeProcessor.getInstance().sendBridge(mWebView, MORE_INFO_BRIDGE, new NativeToJsCallback<H5MoreItem>() {
                @Override
                public void onCallBack(String callbackName, H5MoreItem item) {
                    try {
                        final List<MenuItem> menuItems = new ArrayList<>();
                        List<H5MoreMenuItem> h5MenuItems = item.getItems();
                        if (h5MenuItems != null) {
                            for (H5MoreMenuItem h5MenuItem : h5MenuItems) {
                                int id = h5MenuItem.getId();
                                String text = h5MenuItem.getText();
                                String image = h5MenuItem.getImage();
                                MenuItem menuItem = new MenuItem(id, text, image);
                                menuItems.add(menuItem);
                            }
                        }
                        if (mJarvisWebviewConfig != null) {
                            // The refresh entry uses ID_REFRESH, the label "刷新" and the refresh
                            // icon from the config.
                            MenuItem refresh = new MenuItem(ID_REFRESH, "刷新", null, mJarvisWebviewConfig.getRefreshIcon());
                            menuItems.add(refresh);
                        }
                        onShowMoreLayout(menuItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            try {
                List<MenuItem> menuItems = new ArrayList<MenuItem>();
                JarvisWebviewConfig jarvisWebviewConfig = mJarvisWebviewConfig;
                if (jarvisWebviewConfig != null) {
                    MenuItem refresh = new MenuItem(ID_REFRESH, "刷新", null, mJarvisWebviewConfig.getRefreshIcon());
                    menuItems.add(refresh);
                }
                onShowMoreLayout(menuItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Needs the UI delegate created in initWebView; when it is null no menu is shown. Menu images
     * are loaded through EventDisPatcher with this fragment.
     */
    private void onShowMoreLayout(final List<MenuItem> menuItems) {
        UIDelegate uiDelegate = getUIDelegate();
        if (uiDelegate != null) {
            uiDelegate.onShowMoreLayout(menuItems, new UIDelegate.LoadImageListener() {
                @Override
                public void loadImage(ImageView view, String url) {
                    EventDisPatcher.getInstance().loadImage(JarvisWebviewFragment.this, view, url);
                }
            });
        }
    }

    @Override
    public void onPause() {
        // The notifier is told before the superclass call, while onResume does the same before its
        // super call.
        mPageStatusNotifier.onPause(getActivity());
        super.onPause();
    }

    /**
     * Tells the page it became visible; onPageDisappear sends the matching hidden event.
     */
    public void onPageAppear() {
        BridgeProcessor.getInstance().sendBridge(mWebView, APPEAR_ACTION);
    }

    public void onPageDisappear() {
        BridgeProcessor.getInstance().sendBridge(mWebView, DISAPPEAR_ACTION);
    }

    @Override
    public void onResume() {
        mPageStatusNotifier.onResume(getActivity());
        super.onResume();
    }

    public List<Integer> getRouterCallBackList() {
        return mRouterCallbackList;
    }

    private void initUIDelegate() {
        mUiDelegate = new UIDelegate(this);
    }

    public UIDelegate getUIDelegate() {
        return mUiDelegate;
    }

    public NavigationInstruction getNavigationInstruction() {
        return mNavigationInstruction;
    }

    /**
     * Sends an "open" event with the activity's local class name, the argument URL and, when
     * available, the app name under "ua", serialised to JSON. A failing call is logged and
     * otherwise ignored.
     */
    private void addBuriedPoint() {
        if (mActivity == null) {
            return;
        }
        String name = mActivity.getLocalClassName();
        String url = getArguments().getString(ARGUMENT_URL);
        String ua = JarvisCommonUtil.getAppName(mActivity.getApplicationContext());
        Map map = new HashMap(4);
        map.put("name", name);
        map.put("url", url);
        if (!TextUtils.isEmpty(ua)) {
            map.put("ua", ua);
        }
        String vals = GsonUtil.getGson().toJson(map);
        try {
            IntellijCall call = IntellijCall.create("DataEmbedding", "open")
                    .put("typeId", "JARVIS_WEBVIEW")
                    .put("vals", vals);
            IntellijCallUtil.safeIntellijCall(call, mActivity);
        } catch (Exception e) {
            LogUtil.instance().e("BuriedPoint", e.getMessage());
        }
    }

    /**
     * Keeps the dialog up for at least one second: shown at time t and closed at t+300 ms gives a
     * 700 ms delay, while a close at t+1500 ms closes at once. The delay uses a Handler on the
     * calling thread's looper.
     */
    protected void operateLoadingView(boolean isDoing) {
        if (isDoing) {
            mLoadingShownMillisTime = System.currentTimeMillis();
            LoadingDialogHelper.showLoadingDialog(getContext());
        } else {
            //loading至少显示1秒后再关闭
            long closeDialogDelaytime = System.currentTimeMillis() - mLoadingShownMillisTime;
            if (closeDialogDelaytime > 1 * 1000) {
                closeDialogDelaytime=0;
            }else{
                closeDialogDelaytime=1*1000-closeDialogDelaytime;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogHelper.closeLoadingDialog();
                }
            },closeDialogDelaytime);
        }
    }

    /**
     * Changes only the enabled flag; unlike updateRefreshStatus it neither reports the change nor
     * touches the refresh protocol.
     */
    public void setRefreshEnable(boolean enableRefresh) {
        mRefreshLayout.setEnableRefresh(enableRefresh);
    }

    /**
     * true locks the host activity to portrait, false to landscape.
     */
    public void setRequestedOrientation(boolean isPerpendicular) {
        if (isPerpendicular) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * Null once onDestroyView has run.
     */
    public JarvisWebview getWebView() {
        return mWebView;
    }


    /**
     * Permission results go to the same chooser that handleActivityResult uses, after the
     * superclass call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mJarvisWebviewConfig.getChooseFileListener() == null) {
            mFileDefaultChooseManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            mJarvisWebviewConfig.getChooseFileListener().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
