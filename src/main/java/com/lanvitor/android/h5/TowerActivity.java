/*
 * Hosts a TowerFragment web page under a TitleBar. start packs the url and an optional title into
 * an intent. onCreate runs a once-per-process Tower setup, inflates the layout, and registers the
 * getData and loadH5 handlers, the basic bridge, and the image and activity components on the
 * fragment before loading the url. Back presses go to the fragment and close finishes the
 * activity. Share first asks the page over RightSubBarEvent whether to share natively; native
 * share then requests the share fields over shareBridge and routes them to shareHandler.
 */
package com.lanvitor.android.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;

import com.brirolio.Jockey;
import com.brirolio.JockeyCallback;
import com.lanvitor.android.h5.bridges.BasicBridge;
import com.lanvitor.android.h5.bridges.SessionHandler;
import com.lanvitor.android.h5.bridges.ShowDialogH5Handler;
import com.lanvitor.android.h5.utils.MapUtil;
import com.lanvitor.android.router.core.RouteIntent;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.sdkbase.SdkSupportActivity;
import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.TowerConfig;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.helper.Callback;

import java.util.List;
import java.util.Map;

public class TowerActivity extends SdkSupportActivity implements TitleBar.OnTitleBarOnClickListener {

    protected static final String KEY_URL = "url";
    protected static final String KEY_TITLE = "title";

    /**
     * Process-wide flag, set at the end of initTowerInternal so that later activities skip the
     * setup.
     */
    private static boolean isInitialized;

    private TowerFragment mTowerFragment;

    public static void start(Context context, String url) {
        start(context, url, null);
    }

    /**
     * 启动
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, TowerActivity.class);
        intent.putExtra(KEY_URL, url);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(KEY_TITLE, title);
        }
        // A non-Activity context has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void initTowerInternal(Context context) {
        if (isInitialized) {
            return;
        }

        // enableSlowWholeDocumentDraw exists from Lollipop and must be called before any WebView
        // is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        // Debug and Chrome debugging are turned on for every build type except PROD.
        TowerConfig.builder().setUserAgent("dafengche spartner").setUserToken(new TowerConfig.LazyTokenCallback() {
            @Override
            public String getUserToken() {
                // The token is read from the account info each time the callback is invoked, not
                // fixed at setup.
                return Sdk.getLazyPattern().getAccountInfo().getToken();
            }
        }).setCookie(new TowerConfig.LazyCookieCallback() {
            @Override
            public Map<String, String> getCookies() {
                return null;
            }

            @Override
            public List<String> getHostWhiteList() {
                return null;
            }
        }).debug(Sdk.getHostInfo().getBuildType() != BuildType.PROD).chromeDebug(Sdk.getHostInfo().getBuildType() != BuildType.PROD).installDefaultTower();

        isInitialized = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView so the global setup, including the whole-document draw
        // switch, is in place before the fragment's WebView exists.
        initTowerInternal(this);
        // Window features must be requested before setContentView; both the platform request and
        // the support-library request ask for no title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_tower);

        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnTitleBarOnClickListener(this);

        // The fragment is declared in layout_tower, so it exists right after setContentView;
        // handlers and components are attached before the url is loaded.
        mTowerFragment = (TowerFragment) getSupportFragmentManager().findFragmentById(R.id.tower_fragment);
        Jockey jockey = mTowerFragment.getJockey();
        jockey.on("getData", new SessionHandler());
        jockey.on("loadH5", new ShowDialogH5Handler(this));

        BasicBridge.registerTo(mTowerFragment);
        mTowerFragment.addComponent(new FCImageComponent(this));
        mTowerFragment.addComponent(new FCActivityComponent(this));

        //设置Url
        String url = getIntent().getStringExtra(KEY_URL);
        mTowerFragment.loadUrl(url);

        //设置初始标题
        String title = getIntent().getStringExtra(KEY_TITLE);
        // Without a title extra, the title bar keeps its current text.
        if (!TextUtils.isEmpty(title)) {
            titleBar.changeTitle(title);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClickBack() {
        onBackPressed();
    }

    @Override
    public void onClickClose() {
        finish();
    }

    @Override
    public void onClickShare() {
        // With no Jockey bridge the page cannot be asked, so native share runs directly.
        if (mTowerFragment.hasJockey()) {
            mTowerFragment.post("RightSubBarEvent", new Callback<Map<Object, Object>>() {
                @Override
                public void call(Tower<Map<Object, Object>, Object> data) {
                    Map<Object, Object> map = data.getData();
                    // A reply without data counts as consent to native share.
                    if (map == null) {
                        doNativeClickShare();
                        return;
                    }
                    // The value must be numeric; a missing value or 1 means native share, and any
                    // other number, such as 0, leaves sharing to the page.
                    Number nativeShare = (Number) map.get("native");
                    if (nativeShare == null || nativeShare.intValue() == 1) {
                        doNativeClickShare();
                    }
                }
            });
        } else {
            doNativeClickShare();
        }
    }

    @Override
    public void onClickMore() {

    }

    public void doNativeClickShare() {
        this.mTowerFragment.getJockey().send("shareBridge", mTowerFragment.getWebView(this), new JockeyCallback() {
            @Override
            public void call(Map<Object, Object> arg) {
                // Each field is read with a default of "" (carNum 0) passed to MapUtil.
                String title = MapUtil.optString(arg, "title", "");
                String content = MapUtil.optString(arg, "content", "");
                String url = MapUtil.optString(arg, "url", "");
                String image = MapUtil.optString(arg, "image", "");
                String carId = MapUtil.optString(arg, "carId", "");
                String scene = MapUtil.optString(arg, "scene", "");
                int carNum = MapUtil.optInt(arg, "carNum", 0);
                String carSeriseModel = MapUtil.optString(arg, "carSeriseModel", "");
                String platform = MapUtil.optString(arg, "platform", "");
                showShareLayout(title, content, url, image, carId, scene, carNum, carSeriseModel, platform);
            }
        });
    }

    private void showShareLayout(String title, String content, String url, String image, String carId, String scene, int carNum, String carSeriseModel, String platform) {
        // Collects the share fields under the same keys they were read from; carNum is boxed as an
        // Integer.
        Map subMap = new ArrayMap<>();
        subMap.put("title", title);
        subMap.put("content", content);
        subMap.put("url", url);
        subMap.put("image", image);
        subMap.put("carId", carId);
        subMap.put("scene", scene);
        subMap.put("carSeriseModel", carSeriseModel);
        subMap.put("carNum", carNum);
        subMap.put("platform", platform);

        try {
            // Opens the shareHandler route's open action with these params; routing failures are
            // printed and swallowed.
            Router.parse(RouteIntent.createWithParams("shareHandler", "open", subMap)).call(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Back handling is handed wholly to the fragment, and the activity's default back
        // behaviour is not run here; the title bar's back button also comes through this path.
        mTowerFragment.onBackPressedSupport();
    }

}
