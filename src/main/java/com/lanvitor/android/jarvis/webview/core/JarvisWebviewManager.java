/*
 * Process-wide registry for the webview library, reached through a static singleton. It counts
 * live containers, fans page events from one inner callback out to every registered page callback,
 * and holds static gesture flags that JarvisWebviewActivity consults on back. Static helpers
 * resolve a page URL from an Activity, a usable Activity from a Fragment, and reload a fragment
 * with text replaced in its URL; the fragment helpers return early when the fragment is no longer
 * alive.
 */
package com.lanvitor.android.jarvis.webview.core;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.lanvitor.android.jarvis.webview.core.widget.webview.callback.JarvisWebviewPageCallback;
import com.lanvitor.android.jarvis.webview.util.FragmentUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * jarvis.webview   基础库统筹管理，消息转发
 *
 */
public final class JarvisWebviewManager {

    private static final JarvisWebviewManager INSTANCE = new JarvisWebviewManager();

    /**
     * Count of registered containers; unRegisterContainer clamps at zero, so an extra unregister
     * cannot drive it negative.
     */
    private int mContainerNum = 0;

    /**
     * Copy-on-write so a callback may remove itself during dispatch; callbacks are expected to be
     * added, removed and dispatched on one thread.
     */
    private List<JarvisWebviewPageCallback> mWebPageCallbackList = new CopyOnWriteArrayList<>();

    // 将页面事件转发给所有已注册的回调
    private JarvisWebviewPageCallback mWebPageCallbackInner = new JarvisWebviewPageCallback() {
        @Override
        public void onPageTitle(String title) {
            // Each listener is guarded separately, so one throwing callback is logged and the
            // others still receive the event; the same pattern repeats for every event below.
            for (JarvisWebviewPageCallback listener : mWebPageCallbackList) {
                try {
                    listener.onPageTitle(title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageStarted(String url) {
            for (JarvisWebviewPageCallback listener : mWebPageCallbackList) {
                try {
                    listener.onPageStarted(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageFinished(String url) {
            for (JarvisWebviewPageCallback listener : mWebPageCallbackList) {
                try {
                    listener.onPageFinished(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageProgress(int progress) {
            for (JarvisWebviewPageCallback listener : mWebPageCallbackList) {
                try {
                    listener.onPageProgress(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageError(int statusCode, String description, String url) {
            for (JarvisWebviewPageCallback listener : mWebPageCallbackList) {
                try {
                    listener.onPageError(statusCode, description, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 根据 Activity 获取页面 URL
     */
    public static String getUrl(Activity activity) {
        // Any other Activity type, a missing fragment or a missing WebView yields an empty string
        // rather than null.
        if (activity instanceof JarvisWebviewActivity) {
            JarvisWebviewActivity jarvisWebviewActivity = (JarvisWebviewActivity) activity;
            JarvisWebviewFragment fragment = jarvisWebviewActivity.getJarvisWebviewFragment();
            if (fragment != null && fragment.getWebView() != null) {
                return fragment.getWebView().getUrl();
            }
        }
        return "";
    }

    public static JarvisWebviewManager getInstance() {
        return INSTANCE;
    }

    void registerContainer() {
        mContainerNum++;
    }

    void unRegisterContainer() {
        mContainerNum--;
        if (mContainerNum < 0) {
            mContainerNum = 0;
        }
    }

    int getContainerNum() {
        return mContainerNum;
    }

    /**
     * Containers report events through this one object, which reaches every listener in the list.
     */
    JarvisWebviewPageCallback getWebPageCallback() {
        return mWebPageCallbackInner;
    }

    /**
     * 添加页面消息监听接口
     */
    public void addPageCallback(JarvisWebviewPageCallback listener) {
        // Null is ignored, and a listener added twice is notified twice per event.
        if (listener != null) {
            mWebPageCallbackList.add(listener);
        }
    }

    /**
     * 移除页面消息监听接口
     */
    public void removePageCallback(JarvisWebviewPageCallback listener) {
        if (listener != null) {
            mWebPageCallbackList.remove(listener);
        }
    }

    /**
     * 根据 Fragment 获取 Activity
     *
     * @param fragment 当前使用的 Fragment
     * @return null 或者 Activity
     */
    public static Activity getActivity(Fragment fragment) {
        if (!FragmentUtil.isFragmentAlive(fragment)) {
            return null;
        }
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return null;
        } else {
            // isDestroyed exists only from API 17, so older devices skip that check and rely on
            // isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return null;
            }
            if (activity.isFinishing()) {
                return null;
            }
        }
        return activity;
    }

    /**
     * 设置 Web 标签
     */
    public static void setWebTag(JarvisWebviewFragment fragment, String tag) {
        if (!FragmentUtil.isFragmentAlive(fragment)) {
            return;
        }
        fragment.setWebTag(tag);
    }

    /**
     * 替换加载地址中的指定文本后重新加载
     */
    public static void loadWithReplaceUrl(JarvisWebviewFragment fragment, String regular, String replace) {
        if (!FragmentUtil.isFragmentAlive(fragment)) {
            return;
        }
        String url = fragment.getLoadUrl();
        // String.replace substitutes every literal occurrence, not a regular expression:
        // "page.html?v=1" with "v=1" and "v=2" reloads "page.html?v=2". An empty URL, search text
        // or replacement leaves the page alone, but absent search text still reloads the same URL.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(regular) && !TextUtils.isEmpty(replace)) {
            url = url.replace(regular, replace);
            fragment.load(url);
        }
    }


    /**
     * Global fallback, read by JarvisWebviewActivity.onBackPressed only after
     * mH5PopGestureRecognizerBridageSeted becomes true.
     */
    public static boolean mH5PopGestureRecognizer = true;
    public static boolean mH5PopGestureRecognizerBridageSeted = false;

    public static boolean ismH5PopGestureRecognizer() {
        return mH5PopGestureRecognizer;
    }

    /**
     * Any call, even with true, marks the flag as set. From then on, an activity whose own flag is
     * false follows this value instead of closing directly.
     */
    public static void setmH5PopGestureRecognizer(boolean mH5PopGestureRecognizer) {
        JarvisWebviewManager.mH5PopGestureRecognizerBridageSeted = true;
        JarvisWebviewManager.mH5PopGestureRecognizer = mH5PopGestureRecognizer;
    }

    public static boolean ismH5PopGestureRecognizerBridageSeted() {
        return mH5PopGestureRecognizerBridageSeted;
    }
}
