package com.lanvitor.android.sdk.pureshare.open.converter;

import android.text.TextUtils;

import com.lanvitor.android.sdk.pureshare.ShareConstructorParam;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用方给出的分享渠道名转换为分享面板的渠道（按给出的顺序）。没有给出渠道时使用面板的默认渠道。
 * With mini program data, a WeChat chat share sends the mini program.
 */
public class ChannelsConverter {

    public static void convert(ShareConstructorParam.Builder builder, List<String> channels, String miniProgramProps) {
        // Returns before touching the builder, so the panel keeps its default channels.
        if (channels == null || channels.isEmpty()) {
            return;
        }
        // Any non-empty miniProgramProps counts; its content is not checked here.
        boolean hasMiniProgram = !TextUtils.isEmpty(miniProgramProps);
        List<ShareOperationType> types = new ArrayList<>(channels.size());
        for (String channel : channels) {
            ShareOperationType type = toType(channel, hasMiniProgram);
            // Duplicates keep their first position. For example, ["SCCQZone", "SCCQQSession",
            // "SCCQZone"] gives QZONE, then QQ.
            if (type != null && !types.contains(type)) {
                types.add(type);
            }
        }
        // If every name is unknown or dropped, an empty list is still set, unlike the null or
        // empty input above.
        builder.customOprationTypes(types);
    }

    private static ShareOperationType toType(String channel, boolean hasMiniProgram) {
        if (channel == null) {
            return null;
        }
        switch (channel) {
            case "SCCWechatSession":
                return hasMiniProgram ? ShareOperationType.SHARE_CHAT_SESSION_MINI_PROGRAM : ShareOperationType.SHARE_CHAT;
            case "SCCWechatTimeline":
                return ShareOperationType.SHARE_CIRCLE;
            case "SCCWechatMiniProgram":
                // Without mini program data, this channel is dropped. Unknown names are dropped
                // too.
                return hasMiniProgram ? ShareOperationType.SHARE_MINI_PROGRAM : null;
            case "SCCQQSession":
                return ShareOperationType.SHARE_QQ;
            case "SCCQZone":
                return ShareOperationType.SHARE_QZONE;
            case "SCCDingTalk":
                return ShareOperationType.SHARE_DINGDING;
            case "SCCWeWorkThirdParty":
                return ShareOperationType.SHARE_WEWORK_THIRD_PARTY;
            case "SCCDouYinFollowersGroup":
                return ShareOperationType.SHARE_DOUYIN_FOLLOWERS_GROUP;
            case "SCCCopyLink":
                return ShareOperationType.COPY_LINK;
            case "SCCPreview":
                return ShareOperationType.PREVIEW_SHARE;
            default:
                return null;
        }
    }
}
