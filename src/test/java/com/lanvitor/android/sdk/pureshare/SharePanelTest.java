package com.lanvitor.android.sdk.pureshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.shareaction.AsShareApp;
import com.lanvitor.android.sdk.shareaction.ShareRoutes;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;
import com.lanvitor.android.sdk.shareaction.activity.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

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

/**
 * The share panel as the route shareHandler/open shows it (the Tower web view's share event),
 * its channels, and what each channel hands to its app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class SharePanelTest {
    private Activity activity;

    @Before public void setUp() throws Exception {
        ShareRoutes.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After public void tearDown() {
        ShareRoutes.unregister();
    }

    /**
     * Runs posted main-thread work so the panel is showing before the latest popup is read.
     */
    private PopupWindow panel() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private static List<String> labels(RecyclerView list) {
        // The list is 1080 wide and at most 400 high. Only rows laid out within that space get a
        // label, so a list longer than that is read short.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 400);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.operator_text)).getText().toString());
        }
        return labels;
    }

    private static void choose(RecyclerView list, String label) {
        List<String> labels = labels(list);
        // If the label is not in the list, indexOf gives -1, getChildAt returns null and the click
        // throws.
        list.getChildAt(labels.indexOf(label)).performClick();
    }

    @Test public void opensWithTheAllowedChannelsAndSharesTheLinkToWeChat() throws Exception {
        AsShareApp.init(activity.getApplication(), "WECHAT", "DINGDING");
        String picture = AsShareApp.picture(activity.getApplication(), "car.png");
        ShareRoutes.call(activity, "shareHandler", "open", "title", "好车一辆", "content", "三年两万公里",
                "url", "m.example/car/7", "image", picture, "carId", "7",
                "channels", Arrays.asList("SCCWechatSession", "SCCWechatTimeline", "SCCQQSession", "SCCCopyLink"));
        PopupWindow panel = panel();
        assertTrue(panel.isShowing());
        RecyclerView channels = panel.getContentView().findViewById(R.id.rv_popview_share_mob_social);
        // QQ is not configured, so its channel is left out
        assertEquals(Arrays.asList("微信好友", "朋友圈", "复制链接"), labels(channels));
        // The image is loaded once, from the path that was given.
        assertEquals(Arrays.asList(picture), AsShareApp.loadedImages);

        choose(channels, "微信好友");
        Intent toWeChat = AsShareApp.awaitStarted(activity.getApplication(), AsShareApp.WECHAT);
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("好车一辆", req.message.title);
        assertEquals("三年两万公里", req.message.description);
        assertEquals("http://m.example/car/7?sharechannel=wxpy", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
        // Choosing a channel closes the panel.
        assertFalse(panel.isShowing());

        Robolectric.buildActivity(WXEntryActivity.class, AsShareApp.weChatAnswers(activity.getApplication(), BaseResp.ErrCode.ERR_OK)).setup();
        assertEquals(1, ShareRoutes.results.size());
        assertEquals(ShareOperationType.TYPE_CHAT, ShareRoutes.results.get(0).get("sharePlatform"));
        // shareResult 1 is WeChat's OK answer, with the platform reported as chat.
        assertEquals(1, ShareRoutes.results.get(0).get("shareResult"));
    }

    @Test public void aBoundMiniProgramGoesToWeChatAsAMiniProgram() throws Exception {
        AsShareApp.init(activity.getApplication(), "WECHAT");
        String cover = AsShareApp.picture(activity.getApplication(), "cover.png");
        ShareRoutes.call(activity, "shareHandler", "open", "title", "好车一辆", "url", "http://m.example/car/7",
                "channels", Arrays.asList("SCCWechatSession"),
                "miniProgramProps", "{\"miniProgramBindState\":true,\"miniTitle\":\"小程序看车\",\"userName\":\"gh_0a1b2c\","
                        + "\"path\":\"pages/car?id=7\",\"miniURLString\":\"http://m.example/car/7\",\"miniProgramTest\":true,"
                        + "\"hdImageURLString\":\"" + cover + "\"}");
        choose((RecyclerView) panel().getContentView().findViewById(R.id.rv_popview_share_mob_social), "微信好友");
        SendMessageToWX.Req req = new SendMessageToWX.Req(AsShareApp.awaitStarted(activity.getApplication(), AsShareApp.WECHAT).getExtras());
        WXMiniProgramObject miniProgram = (WXMiniProgramObject) req.message.mediaObject;
        // the WeChat SDK marks the id and the page as an app's before they go to WeChat
        assertTrue(miniProgram.userName, miniProgram.userName.startsWith("gh_0a1b2c"));
        assertTrue(miniProgram.path, miniProgram.path.startsWith("pages/car") && miniProgram.path.endsWith("?id=7"));
        assertEquals(WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW, miniProgram.miniprogramType);
        assertEquals("小程序看车", req.message.title);
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test public void withoutALinkThePictureIsSharedAndAChannelWhoseAppIsMissingAnswersFailure() throws Exception {
        AsShareApp.init(activity.getApplication(), "WECHAT", "DINGDING");
        String picture = AsShareApp.picture(activity.getApplication(), "poster.png");
        ShareRoutes.call(activity, "shareHandler", "open", "image", picture,
                "channels", Arrays.asList("SCCWechatTimeline", "SCCDingTalk", "SCCCopyLink", "SCCPreview"));
        PopupWindow panel = panel();
        RecyclerView channels = panel.getContentView().findViewById(R.id.rv_popview_share_mob_social);
        assertEquals(Arrays.asList("朋友圈", "钉钉", "复制链接", "预览"), labels(channels));
        // With only a picture and no title or link, the edit area is hidden.
        assertEquals(View.GONE, panel.getContentView().findViewById(R.id.ll_edit_share_info_content).getVisibility());

        choose(channels, "朋友圈");
        SendMessageToWX.Req req = new SendMessageToWX.Req(AsShareApp.awaitStarted(activity.getApplication(), AsShareApp.WECHAT).getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(picture, ((WXImageObject) req.message.mediaObject).imagePath);

        // DingTalk is configured, but its app is not installed
        ShareRoutes.call(activity, "shareHandler", "open", "title", "好车一辆", "url", "http://m.example/car/7",
                "channels", Arrays.asList("SCCDingTalk"));
        choose((RecyclerView) panel().getContentView().findViewById(R.id.rv_popview_share_mob_social), "钉钉");
        AsShareApp.await("the DingTalk result", () -> !ShareRoutes.results.isEmpty());
        assertEquals(ShareOperationType.TYPE_DINGDING, ShareRoutes.results.get(0).get("sharePlatform"));
        // shareResult 0 means failure because the app is missing.
        assertEquals(0, ShareRoutes.results.get(0).get("shareResult"));
    }

    @Test public void cancelClosesThePanelAndAnswersIsCancel() throws Exception {
        AsShareApp.init(activity.getApplication(), "WECHAT");
        ShareRoutes.call(activity, "shareHandler", "open", "title", "好车一辆", "url", "http://m.example/car/7");
        PopupWindow panel = panel();
        panel.getContentView().findViewById(R.id.popview_cancel).performClick();
        assertFalse(panel.isShowing());
        // Cancelling answers with isCancel true, and the results hold no share outcome.
        assertEquals(true, ShareRoutes.results.get(0).get("isCancel"));
    }
}
