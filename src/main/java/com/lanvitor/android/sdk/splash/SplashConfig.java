package com.lanvitor.android.sdk.splash;

import com.lanvitor.android.sdk.splash.interfaces.SplashHostInterface;
import com.lanvitor.android.sdk.splash.interfaces.SplashManager;

/**
 * What the host app gives SplashSDK.init: who is told when the splash ends, where the splash server is, how long
 * to wait for it and how often to refresh, whether to show the splash again after a long stay in the background,
 * and the splash screen's theme and logo (sizes in dp).
 */
public class SplashConfig {
    /**
     * Setters return this for chaining and store values without checks; unset objects stay null.
     */
    private SplashManager splashManager;
    private SplashHostInterface splashHostInterface;
    private boolean enableBackgroundStart;
    private boolean enableBackgroundVerifySplashInfo;
    private boolean enableInitVerifySplashInfo;
    /**
     * The default is 3000 ms, that is 3 seconds of waiting for the server.
     */
    private long waitRequestTime = 3000;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes. The product fits in an int before
     * widening to long.
     */
    private long regularlyUpdateTime = 30 * 60 * 1000;
    /**
     * -1 is never a resource ID, so it marks that no theme was given.
     */
    private int splashTheme = -1;
    /**
     * 0 is not a valid resource ID, so it means no logo.
     */
    private int appLogo;
    /**
     * The logo sizes are in dp; all stay 0 until setLogo is called.
     */
    private float logoBackgroundHeight;
    private float logoHeight;
    private float logoWidth;
    private float logoMarginTop;
    private float logoMarginBottom;

    public SplashManager getSplashManager() {
        return splashManager;
    }

    public SplashConfig setSplashManager(SplashManager splashManager) {
        this.splashManager = splashManager;
        return this;
    }

    public SplashHostInterface getSplashHostInterface() {
        return splashHostInterface;
    }

    public SplashConfig setSplashHostInterface(SplashHostInterface splashHostInterface) {
        this.splashHostInterface = splashHostInterface;
        return this;
    }

    /** Show the splash again when the app returns after its background time (30 minutes unless the server says). */
    public boolean isEnableBackgroundStart() {
        return enableBackgroundStart;
    }

    public SplashConfig setEnableBackgroundStart(boolean enableBackgroundStart) {
        this.enableBackgroundStart = enableBackgroundStart;
        return this;
    }

    /** Ask the server before showing the splash again after the background time. */
    public boolean isEnableBackgroundVerifySplashInfo() {
        return enableBackgroundVerifySplashInfo;
    }

    public SplashConfig setEnableBackgroundVerifySplashInfo(boolean enable) {
        this.enableBackgroundVerifySplashInfo = enable;
        return this;
    }

    /** On the first query, skip the downloads when the server's splashes are those already kept. */
    public boolean isEnableInitVerifySplashInfo() {
        return enableInitVerifySplashInfo;
    }

    public SplashConfig setEnableInitVerifySplashInfo(boolean enable) {
        this.enableInitVerifySplashInfo = enable;
        return this;
    }

    /** Milliseconds a query waits for the server before it reports failure. */
    public long getWaitRequestTime() {
        return waitRequestTime;
    }

    public SplashConfig setWaitRequestTime(long waitRequestTime) {
        this.waitRequestTime = waitRequestTime;
        return this;
    }

    /** Milliseconds between two refreshes from the server. */
    public long getRegularlyUpdateTime() {
        return regularlyUpdateTime;
    }

    public SplashConfig setRegularlyUpdateTime(long regularlyUpdateTime) {
        this.regularlyUpdateTime = regularlyUpdateTime;
        return this;
    }

    /** The splash screen's theme, or -1 for its own. */
    public int getSplashTheme() {
        return splashTheme;
    }

    public SplashConfig setSplashTheme(int splashTheme) {
        this.splashTheme = splashTheme;
        return this;
    }

    /** The logo drawable shown under a photo splash, or 0 for none. */
    public int getAppLogo() {
        return appLogo;
    }

    public SplashConfig setAppLogo(int appLogo) {
        this.appLogo = appLogo;
        return this;
    }

    public float getLogoBackgroundHeight() {
        return logoBackgroundHeight;
    }

    public float getLogoHeight() {
        return logoHeight;
    }

    public float getLogoWidth() {
        return logoWidth;
    }

    public float getLogoMarginTop() {
        return logoMarginTop;
    }

    public float getLogoMarginBottom() {
        return logoMarginBottom;
    }

    /**
     * Width comes before height here, the reverse of the field and getter order; swapped arguments
     * still compile.
     */
    public SplashConfig setLogo(float backgroundHeight, float width, float height, float marginTop, float marginBottom) {
        this.logoBackgroundHeight = backgroundHeight;
        this.logoWidth = width;
        this.logoHeight = height;
        this.logoMarginTop = marginTop;
        this.logoMarginBottom = marginBottom;
        return this;
    }
}
