/*
 * Holds the web view settings shared across the app: user agent, token, cookie and bridge
 * callbacks, toolbar button visibility and icons. A TowerBuilder collects values; build applies
 * the debug switches to global static flags and returns a new config. installDefaultTower stores
 * that config as the process-wide default. getDefault hands back the stored default, creating one
 * from builder defaults if none exists. The public setters change the live instance, so later
 * readers of the same instance see the new values.
 */
package com.lanvitor.android.webview;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.webkit.WebView;

import com.brirolio.util.JockeyUtil;
import com.lanvitor.android.webview.helper.TowerException;
import com.lanvitor.android.webview.helper.utils.InternalUtil;
import com.lanvitor.towerwebview.TowerWebViewLogUtil;

import java.util.List;
import java.util.Map;

/**
 * Global Config
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class TowerConfig {
    // Shared by getDefault and installDefaultTower and assigned only while holding the
    // TowerConfig.class lock.
    static TowerConfig defaultInstance;


    private String userAgent;
    private LazyTriggerCallback triggerCallback;
    private LazyTokenCallback tokenCallback;
    private LazyCookieCallback cookieCallback;
    // Created per instance, not taken from the builder, so listeners registered on one config are
    // not seen by another.
    private final NetworkNotifier networkNotifier = new NetworkNotifier();

    private boolean alwaysShowMore;
    private boolean alwaysShowClose;

    // icon
    private int moreIcon = R.drawable.tower_ic_more;
    // These initial values are overwritten by the constructor, which copies the builder's icons;
    // the builder starts from the same two drawables.
    private int refreshIcon = R.drawable.tower_ic_refresh;


    // Copies every builder setting except debug and chromeDebug, which only take effect inside
    // build.
    TowerConfig(TowerBuilder builder) {
        userAgent = builder.userAgent;
        triggerCallback = builder.triggerCallback;
        tokenCallback = builder.tokenCallback;
        cookieCallback = builder.cookieCallback;
        alwaysShowClose = builder.alwaysShowClose;
        alwaysShowMore = builder.alwaysShowMore;

        moreIcon = builder.moreIcon;
        refreshIcon = builder.refreshIcon;
    }


    /**
     * Gets the default {@code TowerConfig} instance. To set this instance to use non-default
     * values, call {@link TowerBuilder#installDefaultTower()}.
     */
    public static TowerConfig getDefault() {
        // Checks once without the lock and again inside it, so concurrent first callers create
        // only one default.
        if (defaultInstance == null) {
            synchronized (TowerConfig.class) {
                if (defaultInstance == null) {
                    // A default made this way has both buttons shown, the stock icons, and null
                    // user agent and callbacks.
                    defaultInstance = new TowerConfig(new TowerBuilder());
                }
            }
        }
        return defaultInstance;
    }

    // Becomes true after the first getDefault call or a successful installDefaultTower, and stays
    // true.
    public static boolean hasBeenInitialized() {
        return defaultInstance != null;
    }


    /**
     * Creates a builder of config
     */
    public static TowerBuilder builder() {
        return new TowerBuilder();
    }


    // -------------------------------- setter
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAlwaysShowMore(boolean alwaysShowMore) {
        this.alwaysShowMore = alwaysShowMore;
    }

    public void setMoreIcon(@DrawableRes int moreIcon) {
        this.moreIcon = moreIcon;
    }

    public void setRefreshIcon(@DrawableRes int refreshIcon) {
        this.refreshIcon = refreshIcon;
    }

    public void setTriggerCallback(LazyTriggerCallback triggerCallback) {
        this.triggerCallback = triggerCallback;
    }

    public void setCookieCallback(LazyCookieCallback cookieCallback) {
        this.cookieCallback = cookieCallback;
    }

    public void setTokenCallback(LazyTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }


    // ------------------------------- builder
    public static class TowerBuilder {
        private LazyTriggerCallback triggerCallback;

        private String userAgent;
        private LazyTokenCallback tokenCallback;
        private LazyCookieCallback cookieCallback;


        /**
         * Both buttons default to shown unless turned off before build.
         */
        private boolean alwaysShowMore = true;
        private boolean alwaysShowClose = true;


        private int moreIcon = R.drawable.tower_ic_more;
        private int refreshIcon = R.drawable.tower_ic_refresh;


        /**
         * Neither flag is copied into the config; build reads them to set global state.
         */
        private boolean debug;
        private boolean chromeDebug;


        public TowerBuilder() {
        }

        /**
         * bridge callback
         */
        public TowerBuilder setTriggerCallback(LazyTriggerCallback triggerCallback) {
            this.triggerCallback = triggerCallback;
            return this;
        }


        /**
         * debug model
         */
        public TowerBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }


        /**
         * api 19, {@link WebView#setWebContentsDebuggingEnabled(boolean)}
         */
        public TowerBuilder chromeDebug(boolean chromeDebug) {
            this.chromeDebug = chromeDebug;
            return this;
        }


        /**
         * user-agent
         */
        public TowerBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public TowerBuilder setUserToken(LazyTokenCallback tokenCallback) {
            this.tokenCallback = tokenCallback;
            return this;
        }


        /**
         * cookies and their host whitelist
         */
        public TowerBuilder setCookie(LazyCookieCallback cookieCallback) {
            this.cookieCallback = cookieCallback;
            return this;
        }


        /**
         * more button
         */
        public TowerBuilder alwaysShowMore(boolean alwaysShowMore) {
            this.alwaysShowMore = alwaysShowMore;
            return this;
        }

        /**
         * close button
         */
        public TowerBuilder alwaysShowClose(boolean alwaysShowClose) {
            this.alwaysShowClose = alwaysShowClose;
            return this;
        }

        /**
         * more icon
         */
        public TowerBuilder setMoreIcon(@DrawableRes int moreIcon) {
            this.moreIcon = moreIcon;
            return this;
        }

        /**
         * refresh
         */
        public TowerBuilder setRefreshIcon(@DrawableRes int refreshIcon) {
            this.refreshIcon = refreshIcon;
            return this;
        }


        public TowerConfig build() {
            // These static flags are set on every build call, so the most recent build wins, even
            // for a config that is never installed as the default.
            JockeyUtil.DEBUG = debug;
            TowerWebViewLogUtil.DEBUG = debug;
            InternalUtil.DEBUG = debug;
            // KITKAT is API 19, where this WebView method first exists; on older devices the flag
            // is ignored. A false value never turns debugging off.
            if (chromeDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            return new TowerConfig(this);
        }


        /**
         * Set the default one.
         */
        public TowerConfig installDefaultTower() {
            // Uses the same lock as getDefault. Because getDefault creates a default when none
            // exists, any earlier getDefault call makes this throw, so installation must come
            // first.
            synchronized (TowerConfig.class) {
                if (defaultInstance != null) {
                    throw new TowerException("Default instance already exists. It may be only set once before it's used the first time to ensure consistent behavior.");
                }
                // Assigns the built config to the shared field and returns that same instance.
                return defaultInstance = build();
            }
        }
    }


    // -------------------------------- getter
    public String getUserAgent() {
        return userAgent;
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


    public boolean isNeedAlwaysShowMore() {
        return alwaysShowMore;
    }

    public boolean isNeedAlwaysShowClose() {
        return alwaysShowClose;
    }

    public int getMoreIcon() {
        return moreIcon;
    }

    public int getRefreshIcon() {
        return refreshIcon;
    }

    // Listener registration and network notices go to this config's own notifier, so they only
    // reach listeners added through the same instance.
    public void addNetworkNotifyListener(NetworkNotifier.OnNetworkNotifyListener listener) {
        networkNotifier.addNetworkNotifyListener(listener);
    }

    public void removeNetworkNotifyListener(NetworkNotifier.OnNetworkNotifyListener listener) {
        networkNotifier.removeNetworkNotifyListener(listener);
    }

    public void notifyNetwork(Map<Object, Object> record) {
        networkNotifier.notifyNetwork(record);
    }

    // ------------------------------ Callback

    public interface LazyTriggerCallback {
        void onCallback(Bundle args, String cmd);
    }

    public interface LazyTokenCallback {
        String getUserToken();
    }

    public interface LazyCookieCallback {
        Map<String, String> getCookies();

        List<String> getHostWhiteList();
    }
}
