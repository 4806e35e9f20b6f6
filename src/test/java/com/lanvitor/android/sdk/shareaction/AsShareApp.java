package com.lanvitor.android.sdk.shareaction;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.lanvitor.android.sdk.pureshare.ShareSocial;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.shareaction.shareimp.ActionQueue;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Sets the share SDK up as a host app does (Sdk.init, the channels' app ids in the manifest's
 * meta-data, ShareSocial.initShareSocial), with the apps that receive shares installed: WeChat
 * (under the signature its SDK checks), QQ, WeWork and Douyin.
 */
public final class AsShareApp {
    public static final String WECHAT = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";
    /**
     * Filled by the image loader given to initShareSocial; static, so init clears it.
     */
    public static final List<String> loadedImages = new ArrayList<>();

    private AsShareApp() {
    }

    /** channels: any of "QQ", "WECHAT", "DINGDING", "DOUYIN" to configure. */
    public static void init(Application app, String... channels) throws Exception {
        Sdk.init(app, BuildType.DEV, new Sdk.LazyInitial() {
            @Override
            public AccountInfo getAccountInfo() {
                return AccountInfo.NOT_LOGIN;
            }
        });
        // ShareEngine keeps its SDK objects for the process; each test starts from a new app.
        for (String name : new String[]{"sTenCentEngine", "sIWXAPIEngine", "sIDDApiEngine"}) {
            Field field = ShareEngine.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Drops share actions still queued from an earlier test.
        ActionQueue.INSTANCE.clearWorkingQueue();
        loadedImages.clear();

        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The meta-data is changed in place, so the share SDK reads these app ids from the app's
        // own package info.
        Bundle metaData = packages.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        for (String channel : channels) {
            if ("QQ".equals(channel)) {
                // QQ's id is stored as an int; the others get a string, e.g. "DOUYIN" gives
                // "douyin0123456789".
                metaData.putInt("QQ_APPID", 1101234567);
            } else {
                metaData.putString(channel + "_APPID", channel.toLowerCase() + "0123456789");
            }
        }
        // Taken from the SDK by reflection, so the installed WeChat carries exactly the signature
        // the SDK compares with.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        install(app, WECHAT, new Signature((String) signature.get(null)));
        // Installed without signatures; the WeChat check alone looks at a signature here.
        install(app, QQ, null);
        install(app, "com.tencent.wework", null);
        install(app, "com.ss.android.ugc.aweme", null);

        // keeps the WeChat SDK's link check from asking WeChat's servers: without the permission it skips that check
        shadowOf(app).denyPermissions(android.Manifest.permission.INTERNET);
        // The loader only records the URL; no picture is loaded.
        ShareSocial.initShareSocial((context, imageView, url) -> loadedImages.add(url));
    }

    private static void install(Application app, String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signature == null ? null : new Signature[]{signature};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A small PNG picture in the app's cache. */
    public static String picture(Application app, String name) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        // Filled with one colour so the PNG has content. PNG is lossless, so the quality argument
        // 100 has no effect.
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Runs the main looper until an activity of the package (or of the class) is started, and
     * returns its intent; other started activities are passed over.
     */
    public static Intent awaitStarted(Application app, String packageOrClass) {
        // An array, so the lambda can hand the intent out.
        final Intent[] found = new Intent[1];
        await("an activity of " + packageOrClass, () -> {
            Intent intent;
            // getNextStartedActivity removes each intent it returns, so intents passed over are
            // gone for later calls.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                // An explicit intent names its package through the component; an implicit one
                // through setPackage.
                String target = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
                String className = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
                if (packageOrClass.equals(target) || packageOrClass.equals(className)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * WeChat's answer to a share, sent as the WeChat app sends it (through its SDK's message
     * channel) to the app's .wxapi.WXEntryActivity; returns the intent that starts it.
     */
    public static Intent weChatAnswers(Application app, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Sends the answer bundle to the app's package the way the WeChat SDK's channel does.
        MMessageActV2.send(app, args);
        // the WeChat app marks its messages with the SDK's token
        return awaitStarted(app, app.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /** Runs the main looper until the condition holds, or fails after 5 s. */
    public static void await(String what, BooleanSupplier condition) {
        // The main looper is idled before each check, and the condition gets one more check after
        // the deadline before the test fails.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
