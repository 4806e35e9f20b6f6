package com.lanvitor.android.sdk.pureshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.lanvitor.android.sdk.shareaction.AsShareApp;
import com.lanvitor.android.sdk.shareaction.ShareRoutes;
import com.lanvitor.android.sdk.shareaction.activity.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * BitmapUtil's routes: save writes the picture to the app's folder, adds it to the media store and
 * has the gallery scan it; share saves it and sends it to WeChat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {
    private Activity activity;

    @Before public void setUp() throws Exception {
        // Routes are registered before the activity exists, and unregistered after each test so
        // they do not carry over.
        ShareRoutes.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AsShareApp.init(activity.getApplication(), "WECHAT");
    }

    @After public void tearDown() {
        ShareRoutes.unregister();
    }

    private static String pngBase64() {
        // A 20x20 opaque picture, encoded as PNG (lossless, so 100 has no effect). NO_WRAP keeps
        // the data URI free of line breaks.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFCC3333);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test public void saveWritesThePictureRegistersItAndHasTheGalleryScanIt() {
        ShareRoutes.call(activity, "bitmap", "save", "base64", pngBase64());
        // Both the route's answer and the toast must arrive before asserting.
        AsShareApp.await("the save's answer", () -> !ShareRoutes.results.isEmpty() && ShadowToast.getLatestToast() != null);
        // An empty result map is the success answer.
        assertTrue(ShareRoutes.results.get(0).isEmpty());
        assertEquals("✓ 图片已保存", ShadowToast.getTextOfLatestToast());

        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The gallery scan is the last broadcast sent.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertTrue(saved.isFile());
        assertEquals("yichengpaizunxiangban", saved.getParentFile().getName());
        assertTrue(saved.getName().startsWith("IMG_"));
        // The save must also insert a row under the external images content URI.
        assertNotNull(shadowOf(activity.getContentResolver()).getInsertStatements().stream()
                .filter(insert -> insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
                .findFirst().orElse(null));
    }

    @Test public void dataThatIsNoPictureIsReportedAsNotSaved() {
        // Valid base64 with no data URI prefix, whose bytes are not an image.
        ShareRoutes.call(activity, "bitmap", "save", "base64", Base64.encodeToString("not a picture".getBytes(), Base64.NO_WRAP));
        AsShareApp.await("the save's answer", () -> !ShareRoutes.results.isEmpty() && ShadowToast.getLatestToast() != null);
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test public void textThatIsNoBase64IsReportedAsNotSaved() {
        // A data URI whose base64 is cut short.
        ShareRoutes.call(activity, "bitmap", "save", "base64", "data:image/png;base64,iVBORw0KG");
        AsShareApp.await("the save's answer", () -> !ShareRoutes.results.isEmpty() && ShadowToast.getLatestToast() != null);
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test public void shareSendsTheSavedPictureToWeChatAndDropsItOnceWeChatAnswers() {
        ShareRoutes.call(activity, "bitmap", "share", "base64", pngBase64(), "shareType", "friend");
        // The request WeChat would receive is rebuilt from the started intent's extras.
        SendMessageToWX.Req req = new SendMessageToWX.Req(AsShareApp.awaitStarted(activity.getApplication(), AsShareApp.WECHAT).getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        File picture = new File(((WXImageObject) req.message.mediaObject).imagePath);
        assertTrue(picture.isFile());

        Robolectric.buildActivity(WXEntryActivity.class, AsShareApp.weChatAnswers(activity.getApplication(), BaseResp.ErrCode.ERR_OK)).setup();
        // The saved picture is deleted once WeChat answers with OK.
        assertFalse(picture.exists());
    }
}
