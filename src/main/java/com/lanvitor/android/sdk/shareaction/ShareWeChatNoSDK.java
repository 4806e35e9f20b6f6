package com.lanvitor.android.sdk.shareaction;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 不经过微信SDK的分享：SDK 不支持一次分享多张图片到朋友圈，直接交给微信的朋友圈分享页面
 */
public class ShareWeChatNoSDK {

    /**
     * Naming the component opens WeChat's timeline share screen directly, with no app chooser.
     */
    private static final ComponentName WECHAT_TIMELINE =
        new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");

    /**
     * The pictures are local files (at most 9); WeChat shows the text as the post's description.
     */
    public static void shareMultiImgCircle(Activity activity, String text, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
            .setComponent(WECHAT_TIMELINE)
            .setType("image/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .putExtra("Kdescription", text);
        // Without WeChat installed no activity matches the component, so startActivity throws and
        // a toast is shown.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
