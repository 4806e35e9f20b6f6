package com.lanvitor.android.sdk.pureshare.action;

import com.lanvitor.android.sdk.pureshare.ShareCarViewContainer;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;

/**
 * 分享面板中每个操作的点击处理。返回 true 时关闭分享面板，返回 false 时面板保持打开。
 */
public interface IShareClickListener {

    boolean onClickMeiTu(ShareCarViewContainer shareView);

    boolean onClickDuoTu(ShareCarViewContainer shareView);

    boolean onClickThemeCart(ShareCarViewContainer shareView);

    boolean onClickPoster(ShareCarViewContainer shareView);

    boolean onSendWeChat(ShareCarViewContainer shareView);

    boolean onShareWeChatCircle(ShareCarViewContainer shareView);

    boolean onSendQQ(ShareCarViewContainer shareView);

    boolean onShareQZone(ShareCarViewContainer shareView);

    boolean onShareMiniProgram(ShareCarViewContainer shareView);

    boolean onShareDingDing(ShareCarViewContainer shareView);

    boolean onShareWeWorkThirdParty(ShareCarViewContainer shareView);

    boolean onShareDouYinFollowersGroup(ShareCarViewContainer shareView);

    boolean onCopyLink(ShareCarViewContainer shareView);

    boolean onPreviewLink(ShareCarViewContainer shareView);

    /**
     * Called for types without a method of their own; the type argument tells which item was
     * clicked.
     */
    boolean onDefinedType(ShareCarViewContainer shareView, ShareOperationType type);

    /**
     * onCancel and onCustomTitle return nothing, so they have no say over closing the panel.
     */
    void onCancel();

    void onCustomTitle();
}
