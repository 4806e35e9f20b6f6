/*
 * Hosts a single JarvisWebviewFragment in an activity. onCreate reads the launch Intent extras,
 * creates the fragment once with them, and applies AndroidBug5497Workaround to the content view
 * only in translucent mode. Back presses and activity results are forwarded to the fragment, and
 * the launch's router callback id is released when the activity is destroyed.
 */
package com.lanvitor.android.jarvis.webview.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvitor.android.jarvis.webview.R;
import com.lanvitor.android.jarvis.webview.util.AndroidBug5497Workaround;
import com.lanvitor.android.router.core.Router;

import java.util.HashMap;

/**
 * webview 对外 Activity
 *
 */
public final class JarvisWebviewActivity extends AppCompatActivity {

    private JarvisWebviewFragment mFragment;
    private AndroidBug5497Workaround mAndroidBug5497Workaround;
    private boolean mIsTranslucentMode = false;
    /**
     * Per-page back behaviour: true lets the fragment receive the back press, and it stays true
     * when the extra is absent.
     */
    private boolean mH5PopGestureRecognizer = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jarvis_webview_activity_layout);
        initJarvisWebviewFragment();
        // initJarvisWebviewFragment is what sets mIsTranslucentMode, so it must run before this
        // check.
        if (mIsTranslucentMode) {
            View contentView = findViewById(R.id.ll_content);
            mAndroidBug5497Workaround = new AndroidBug5497Workaround(this, contentView);
        }
    }

    private void initJarvisWebviewFragment() {
        String url = getIntent().getStringExtra("url");
        String towerUrl = getIntent().getStringExtra("Tower_EXTRA_URL");
        HashMap nav = (HashMap) getIntent().getSerializableExtra("nav");
        // The flag may arrive as "true"/"false" text or as a Boolean; a null or other-typed value
        // makes the cast throw, which falls back to false.
        if (nav != null && nav.containsKey("translucentStatusAndTitle")) {
            try {
                Object object = nav.get("translucentStatusAndTitle");
                if (object instanceof String) {
                    mIsTranslucentMode = Boolean.parseBoolean((String) object);
                } else {
                    mIsTranslucentMode = (Boolean) object;
                }
            } catch (Exception e) {
                mIsTranslucentMode = false;
            }
        }
        String bundleName = getIntent().getStringExtra("bundleName");
        boolean refreshEnable = getIntent().getBooleanExtra("refreshEnable", false);
        String refreshProtocol = getIntent().getStringExtra("refreshProtocol");
        int callbackId = getIntent().getIntExtra("__RouterId__", -1);
        boolean autoPlay = getIntent().getBooleanExtra("autoPlay", false);
        getIntent().getStringArrayListExtra("notificationNames");

        try {
            // A Boolean extra, as JarvisWebviewInitiator puts it, is not a String, so
            // getStringExtra yields null and the getBooleanExtra branch reads it; a "false" string
            // is parsed directly.
            String tempH5PopGestureRecognizer = getIntent().getStringExtra("h5PopGestureRecognizer");
            if (!TextUtils.isEmpty(tempH5PopGestureRecognizer)) {
                mH5PopGestureRecognizer = Boolean.parseBoolean(tempH5PopGestureRecognizer);
            } else {
                mH5PopGestureRecognizer = getIntent().getBooleanExtra("h5PopGestureRecognizer", true);
            }
        } catch (Exception e) {
            mH5PopGestureRecognizer = getIntent().getBooleanExtra("h5PopGestureRecognizer", true);
        }

        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // created and added only on first launch; without this check a second fragment would be
        // stacked into the same container.
        mFragment = (JarvisWebviewFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (mFragment == null) {
            mFragment = JarvisWebviewFragment.newInstance(url, towerUrl, nav, bundleName, refreshEnable, refreshProtocol, autoPlay, callbackId);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, mFragment).commit();
        }
    }

    /**
     * 获取 JarvisWebviewFragment 实例
     *
     * @return JarvisWebviewFragment 实例
     */
    public JarvisWebviewFragment getJarvisWebviewFragment() {
        return mFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAndroidBug5497Workaround != null) {
            mAndroidBug5497Workaround.detachContext();
        }
        // -1 is the default for a launch without a router id, in which case there is no callback
        // to remove.
        int callbackId = getIntent().getIntExtra("__RouterId__", -1);
        if (callbackId != -1) {
            Router.removeCallback(callbackId);
        }
    }

    @Override
    public void onBackPressed() {
        // When this page's own flag is true, the fragment receives the back press and the activity
        // is not finished here.
        if (mH5PopGestureRecognizer) {
            if (mFragment != null) {
                mFragment.onClickBackNative();
                return;
            }
        }
        // Otherwise the global bridge setting decides; if it was never set, the page closes
        // directly.
        if (JarvisWebviewManager.ismH5PopGestureRecognizerBridageSeted()) {
            if (JarvisWebviewManager.ismH5PopGestureRecognizer()) {
                if (mFragment != null) {
                    mFragment.onClickBackNative();
                    return;
                }
            }
        }
        // Bridge unset, or set but gesture off, or no fragment: the page closes directly.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the fragment unfiltered; handleActivityResult must pick out its own
        // request codes.
        if (mFragment != null) {
            mFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

}
