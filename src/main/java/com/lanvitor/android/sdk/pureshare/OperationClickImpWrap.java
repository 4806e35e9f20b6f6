/*
 * Routes a click on a share-panel item to the IShareClickListener callback that matches the item's
 * numeric type, passing the ShareCarViewContainer that owns the panel. Each callback returns
 * whether the panel should close. After dispatch, if the container's params mark the title as
 * customised, an event is reported and onCustomTitle is called. Only then is the window dismissed,
 * and only when the callback asked for it.
 */
package com.lanvitor.android.sdk.pureshare;

import com.lanvitor.android.sdk.pureshare.action.IShareClickListener;
import com.lanvitor.android.sdk.pureshare.model.Operation;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;

class OperationClickImpWrap implements Operation.OnItemClickListener {
    private IShareClickListener mIShareClickListener;
    private ShareCarViewContainer mShareCarView;

    OperationClickImpWrap(IShareClickListener IShareClickListener, ShareCarViewContainer shareCarViewContainer) {
        mIShareClickListener = IShareClickListener;
        mShareCarView = shareCarViewContainer;
    }

    @Override
    public void onItemClick(Operation operation) {

        // A null item is ignored, so no callback runs and the panel stays open.
        if (operation == null) {
            return;
        }
        // Dispatch uses the int code inside the item's type object. Any code not matched below
        // falls through to onDefinedType, which gets the whole type object so the listener can
        // still act on it.
        int type = operation.getType().getType();
        boolean hideSharePanel;

        switch (type) {
            case ShareOperationType.TYPE_CHAT:
                hideSharePanel = mIShareClickListener.onSendWeChat(mShareCarView);
                break;
            case ShareOperationType.TYPE_CIRCLE:
                hideSharePanel = mIShareClickListener.onShareWeChatCircle(mShareCarView);
                break;
            case ShareOperationType.TYPE_QQ:
                hideSharePanel = mIShareClickListener.onSendQQ(mShareCarView);
                break;
            case ShareOperationType.TYPE_QZONE:
                hideSharePanel = mIShareClickListener.onShareQZone(mShareCarView);
                break;
            case ShareOperationType.TYPE_NINE_PHOTO:
                hideSharePanel = mIShareClickListener.onClickDuoTu(mShareCarView);
                break;
            case ShareOperationType.TYPE_PHOTO:
                hideSharePanel = mIShareClickListener.onClickMeiTu(mShareCarView);
                break;
            case ShareOperationType.TYPE_MINI_PROGRAM:
                hideSharePanel = mIShareClickListener.onShareMiniProgram(mShareCarView);
                break;
            case ShareOperationType.TYPE_DINGDING:
                hideSharePanel = mIShareClickListener.onShareDingDing(mShareCarView);
                break;
            case ShareOperationType.TYPE_THEME_CART:
                hideSharePanel = mIShareClickListener.onClickThemeCart(mShareCarView);
                break;
            case ShareOperationType.TYPE_POSTER:
                hideSharePanel = mIShareClickListener.onClickPoster(mShareCarView);
                break;
            case ShareOperationType.TYPE_LINK:
                hideSharePanel = mIShareClickListener.onCopyLink(mShareCarView);
                break;
            case ShareOperationType.TYPE_PREVIEW:
                hideSharePanel = mIShareClickListener.onPreviewLink(mShareCarView);
                break;
            case ShareOperationType.TYPE_WEWORK_THIRD_PARTY:
                hideSharePanel = mIShareClickListener.onShareWeWorkThirdParty(mShareCarView);
                break;
            case ShareOperationType.TYPE_DOUYIN_FOLLOWER_GROUP:
                hideSharePanel = mIShareClickListener.onShareDouYinFollowersGroup(mShareCarView);
                break;
            default:
                hideSharePanel = mIShareClickListener.onDefinedType(mShareCarView, operation.getType());
                break;
        }

        // This check runs after the share callback whatever that callback returned, so a
        // customised title is reported even when the panel stays open.
        if (mShareCarView != null && mShareCarView.isCustomedTitle()) {
            ShareSocial.onBury("FXZJ_ZDY");
            mIShareClickListener.onCustomTitle();
        }

        // Closing happens only after both the share callback and the custom-title callback have
        // run, so neither of them runs against an already dismissed panel.
        if (hideSharePanel) {
            mShareCarView.disMissWindow();
        }
    }
}
