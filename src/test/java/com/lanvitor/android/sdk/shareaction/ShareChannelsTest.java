/*
 * Drives the share engine end to end under Robolectric. Each test sets up the channels through
 * AsShareApp, starts a share either from the route-opened panel or straight through ShareEngine,
 * then catches the intent the engine launches and plays the part of the target app. QQ and QZone
 * shares pass through QQShareActivity. The test builds that activity from the captured intent,
 * then inspects and answers the request it sends on. WeChat text goes straight out as an intent.
 * Outcomes come back either in ShareRoutes.results or in the shared callback, which logs them as
 * strings in outcomes; setUp registers the routes and tearDown unregisters them around each test.
 */
package com.lanvitor.android.sdk.shareaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.pureshare.R;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;
import com.lanvitor.android.sdk.shareaction.activity.QQShareActivity;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * ShareEngine's channels that hand on to QQ (through QQShareActivity) and plain text to WeChat,
 * with the answers those apps give.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class ShareChannelsTest {
    /**
     * Ordered log of callback outcomes as "complete", "cancel" or "error: " plus the message, so
     * one assertEquals can check the whole sequence. JUnit makes a new instance per test method,
     * so the log starts empty in each test.
     */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Used by the tests that call ShareEngine directly; the panel test reads ShareRoutes.results
     * instead.
     */
    private final IShareActionCallBack callback = new IShareActionCallBack() {
        @Override public void onError(String errorMsg) {
            outcomes.add("error: " + errorMsg);
        }

        @Override public void onCancel() {
            outcomes.add("cancel");
        }

        @Override public void onComplete() {
            outcomes.add("complete");
        }
    };
    /**
     * Host activity taken through create, start and resume in setUp; its application is what
     * AsShareApp is handed to watch for started activities.
     */
    private Activity activity;

    @Before public void setUp() {
        // Routes must be in place before a test calls ShareRoutes.call; tearDown removes them
        // again.
        ShareRoutes.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After public void tearDown() {
        ShareRoutes.unregister();
    }

    /** QQShareActivity as the channel starts it, and the request it hands to the QQ app. */
    private ShadowActivity.IntentForResult qqShare(Activity[] screen) {
        // Waits until the engine has started QQShareActivity and takes that intent, so the screen
        // below is built with exactly the extras the engine sent.
        Intent intent = AsShareApp.awaitStarted(activity.getApplication(), QQShareActivity.class.getName());
        // The screen goes back through the one-element array because the method returns the
        // request; callers need the screen to deliver QQ's result to it.
        screen[0] = Robolectric.buildActivity(QQShareActivity.class, intent).setup().get();
        // QQShareActivity sends its request asynchronously, so the test polls until one is queued
        // rather than reading a queue that may still be empty.
        AsShareApp.await("the request to QQ", () -> shadowOf(screen[0]).peekNextStartedActivityForResult() != null);
        return shadowOf(screen[0]).getNextStartedActivityForResult();
    }

    @Test public void aLinkFromThePanelGoesToQQThroughQQShareActivityAndQQsAnswerComesBack() throws Exception {
        AsShareApp.init(activity.getApplication(), "QQ", "WECHAT");
        ShareRoutes.call(activity, "shareHandler", "open", "title", "好车一辆", "content", "三年两万公里",
                "url", "http://m.example/car/7", "image", "http://img.example/car7.jpg",
                "channels", Arrays.asList("SCCQQSession", "SCCQZone"));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow panel = shadowOf(activity.getApplication()).getLatestPopupWindow();
        RecyclerView channels = panel.getContentView().findViewById(R.id.rv_popview_share_mob_social);
        // RecyclerView makes no child views until it is measured and laid out; a fixed 1080-by-300
        // box lets the first cell exist, so getChildAt(0) is not null.
        channels.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        channels.layout(0, 0, 1080, 300);
        assertEquals("QQ好友", ((TextView) channels.getChildAt(0).findViewById(R.id.operator_text)).getText().toString());
        channels.getChildAt(0).performClick();

        Activity[] screen = new Activity[1];
        ShadowActivity.IntentForResult toQQ = qqShare(screen);
        assertEquals(Tencent.QQ_PACKAGE, toQQ.intent.getPackage());
        assertEquals(Tencent.ACTION_SHARE_TO_QQ, toQQ.intent.getAction());
        // The default type is a link share carrying title, summary, target URL and image, as the
        // following extras check.
        assertEquals(QQShare.SHARE_TO_QQ_TYPE_DEFAULT, toQQ.intent.getIntExtra(QQShare.SHARE_TO_QQ_KEY_TYPE, 0));
        assertEquals("好车一辆", toQQ.intent.getStringExtra(QQShare.SHARE_TO_QQ_TITLE));
        assertEquals("三年两万公里", toQQ.intent.getStringExtra(QQShare.SHARE_TO_QQ_SUMMARY));
        // A sharechannel=qq query is appended to the target URL, so a link shared to QQ can be
        // told apart from the one given in the call.
        assertEquals("http://m.example/car/7?sharechannel=qq", toQQ.intent.getStringExtra(QQShare.SHARE_TO_QQ_TARGET_URL));
        assertEquals("http://img.example/car7.jpg", toQQ.intent.getStringExtra(QQShare.SHARE_TO_QQ_IMAGE_URL));
        assertEquals("1101234567", toQQ.intent.getStringExtra(Tencent.EXTRA_APP_ID));

        // Plays QQ answering OK with an empty data intent. The screen must report result 1 for the
        // QQ platform and then finish itself.
        shadowOf(screen[0]).receiveResult(toQQ.intent, Activity.RESULT_OK, new Intent());
        assertEquals(ShareOperationType.TYPE_QQ, ShareRoutes.results.get(0).get("sharePlatform"));
        assertEquals(1, ShareRoutes.results.get(0).get("shareResult"));
        assertTrue(screen[0].isFinishing());
    }

    /**
     * A picture list published to QZone whose cancel reaches onCancel, then a link without an icon
     * URL that QQShareActivity refuses before anything goes to QQ.
     */
    @Test public void picturesGoToQZoneAndALinkWithoutIconIsRefused() throws Exception {
        AsShareApp.init(activity.getApplication(), "QQ");
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList(
                AsShareApp.picture(activity.getApplication(), "a.png"), AsShareApp.picture(activity.getApplication(), "b.png")));
        ShareEngine.shareToQZone(activity, pictures, callback);
        Activity[] screen = new Activity[1];
        ShadowActivity.IntentForResult toQZone = qqShare(screen);
        assertEquals(Tencent.ACTION_PUBLISH_TO_QZONE, toQZone.intent.getAction());
        assertEquals(3, toQZone.intent.getIntExtra("req_type", 0));
        assertEquals(pictures, toQZone.intent.getStringArrayListExtra("imageUrl"));
        // A canceled result with a null data intent must still come out as onCancel, not as an
        // error.
        shadowOf(screen[0]).receiveResult(toQZone.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("cancel"), outcomes);

        ShareModel link = new ShareModel();
        link.setTitle("好车一辆");
        link.setLinkUrl("http://m.example/car/7");
        // The same callback is reused, so this share's error is the second outcome (index 1),
        // after the earlier cancel.
        ShareEngine.shareToQZone(activity, link, callback);
        Intent intent = AsShareApp.awaitStarted(activity.getApplication(), QQShareActivity.class.getName());
        Activity refused = Robolectric.buildActivity(QQShareActivity.class, intent).setup().get();
        // The refusal is posted to the main looper; draining it delivers the error and lets the
        // screen finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error: QQ空间不设置IconUrl则无法分享", outcomes.get(1));
        assertTrue(refused.isFinishing());
    }

    /**
     * An icon given as a file URL is not accepted for a link share. The error must be the only
     * outcome, and no further activity may be started after it.
     */
    @Test public void aLinkWhoseIconIsNoResourceIdIsRefusedAndNotShared() throws Exception {
        AsShareApp.init(activity.getApplication(), "QQ");
        ShareModel link = new ShareModel();
        link.setTitle("好车一辆");
        link.setLinkUrl("http://m.example/car/7");
        link.setIconUrl("file://" + AsShareApp.picture(activity.getApplication(), "icon.png"));
        ShareEngine.shareToQQ(activity, link, callback);
        Intent intent = AsShareApp.awaitStarted(activity.getApplication(), QQShareActivity.class.getName());
        Activity refused = Robolectric.buildActivity(QQShareActivity.class, intent).setup().get();
        // The error comes from a background step, so the test polls for it before checking.
        AsShareApp.await("the error", () -> !outcomes.isEmpty());
        // Time for a share that would still go on after the error (the icon is read on the io thread).
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error: 网页分享时，请设置正确的图片resID"), outcomes);
        // Nothing further is pending on the application, so no share went out after the refusal.
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
        assertTrue(refused.isFinishing());
    }

    /**
     * WeChat text takes no relay activity: the engine starts the WeChat intent itself, and the
     * test rebuilds the request from its extras.
     */
    @Test public void plainTextGoesToWeChatAsText() throws Exception {
        AsShareApp.init(activity.getApplication(), "WECHAT");
        ShareModel text = new ShareModel();
        text.setTitle("周末到店看车");
        ShareEngine.sharePlainTextToWeChatFriend(activity, text, callback);
        // SendMessageToWX.Req can be rebuilt from the extras bundle, which is how the test reads
        // what WeChat would receive.
        SendMessageToWX.Req req = new SendMessageToWX.Req(AsShareApp.awaitStarted(activity.getApplication(), AsShareApp.WECHAT).getExtras());
        assertEquals("周末到店看车", ((WXTextObject) req.message.mediaObject).text);
        // The chat-session scene, not any other WeChat scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }
}
