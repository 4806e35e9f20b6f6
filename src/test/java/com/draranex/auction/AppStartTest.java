package com.draranex.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactPackage;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.fengche.lib.base.BaseLibAppParamsProxy;
import com.lanvitor.msgcenter.MsgCenter;
import com.lanvitor.push.PushSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric creates App from the manifest, and its onCreate starts every SDK with
 * the manifest's build type (DEV).
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the SDKs keep what App hands them in statics, which other tests' set-ups change.
@Config(instrumentedPackages = "com.draranex.auction")
public class AppStartTest {

  @Test public void onCreateStartsEverySdk() throws Exception {
    // Robolectric has already run App.onCreate while creating the application.
    App app = (App) RuntimeEnvironment.getApplication();

    assertEquals(BuildType.DEV, Sdk.getHostInfo().getBuildType());
    assertEquals("3.8.5", Sdk.getHostInfo().getVersionName());

    // The parser sits in a private static field, read by reflection. Renaming the field breaks
    // this.
    Field parser = Router.class.getDeclaredField("sParamParser");
    parser.setAccessible(true);
    assertTrue(parser.get(null) instanceof com.draranex.auction.utils.RouterParamJsonAdditionalSupport);

    // Push start must already have produced a registration id.
    assertFalse(PushSdk.getRegistrationID(app).isEmpty());

    List<String> packages = new ArrayList<>();
    for (ReactPackage reactPackage : RNManager.getReactPackages()) {
      packages.add(reactPackage.getClass().getSimpleName());
    }
    // The list is compared as one string, so adding, removing or reordering packages fails this.
    assertEquals("[MainReactPackage, SCCBridgePackage, LiveStreamPackage, RNSoundPackage, LottieReactPackage, "
        + "CommonPackage, RNBridgePackage, WeChatPackage, VideoUploadPackage, ReactVideoPackage, "
        + "RNPermissionsPackage, OrientationPackage]", packages.toString());

    assertEquals("https://upload.example/upload", SCPicker.with().getMediaUploader().getHost());
    assertTrue(Fresco.hasBeenInitialized());
    // The DEV build type selects the message-center dev url.
    assertEquals("http://msgcenter-dev.example", MsgCenter.getBaseUrlSelector().select());

    assertEquals("YOUR_BUSINESS_CODE", WalletSdk.getConfig().getBusinessCode());
    // The wallet server base url must end in a slash.
    assertTrue(WalletSdk.getConfig().getWalletServerBaseUrl().endsWith("/"));

    assertEquals("http://car-dev.example", BaseLibAppParamsProxy.sAppInfo.getErpUrl());
    // DEV starts the base library in debug.
    assertTrue(BaseLibAppParamsProxy.sInit.isDebug());
  }
}
