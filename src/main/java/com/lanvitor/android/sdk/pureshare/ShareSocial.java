/*
 * Static entry point for the share module: initShareSocial starts the share engine and stores the
 * image loader, and the class also holds the host provider, forwards bury events and passes
 * fallback image ids to ShareConstructorParam.
 */
package com.lanvitor.android.sdk.pureshare;

import android.content.Context;

import com.lanvitor.android.sdk.pureshare.api.ImageLoader;
import com.lanvitor.android.sdk.pureshare.open.tool.BuryManager;
import com.lanvitor.android.sdk.pureshare.open.tool.RetrofitFactory;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.shareaction.ShareEngine;

public class ShareSocial {

    private static RetrofitFactory.HostProvider sHostProvider;

    private static ImageLoader sImageLoader;

    public static RetrofitFactory.HostProvider getHostProvider() {
        // A default provider is made on first use when none was set; a later setHostProvider
        // replaces it.
        if (sHostProvider == null) {
            sHostProvider = new RetrofitFactory.HostProvider();
        }
        return sHostProvider;
    }

    public static ImageLoader getImageLoader() {
        // Null until initShareSocial has run.
        return sImageLoader;
    }

    public static void setHostProvider(RetrofitFactory.HostProvider hostProvider) {
        sHostProvider = hostProvider;
    }

    public static void initShareSocial(ImageLoader imageLoader) {
        // The engine is started before the loader is stored.
        ShareEngine.initShareEngine();
        sImageLoader = imageLoader;
    }

    public static void onBury(String event) {
        // Sends the event with null as BuryManager's second argument.
        BuryManager.bury(event, null);
    }

    public static Context getContext() {
        return Sdk.getHostInfo().getApplication();
    }

    public static void initDefaultResId(int hasPreShareImageId, int hasNoPreShareImageId) {
        ShareConstructorParam.initDefaultResId(hasPreShareImageId, hasNoPreShareImageId);
    }
}
