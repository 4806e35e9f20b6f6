package com.lanvitor.android.sdk.pureshare;

import com.lanvitor.android.sdk.pureshare.action.IShareClickListener;
import com.lanvitor.android.sdk.pureshare.model.Operation;

/**
 * Adapts a share-panel item click into the matching IShareClickListener callback, then decides
 * from the callback's answer whether the panel is closed.
 */
class OperationClickImpWrap implements Operation.OnItemClickListener {
    private IShareClickListener mIShareClickListener;
    private ShareCarViewContainer mShareCarView;

    OperationClickImpWrap(IShareClickListener IShareClickListener, ShareCarViewContainer shareCarViewContainer) {
        mIShareClickListener = IShareClickListener;
        mShareCarView = shareCarViewContainer;
    }

    @Override
    public void onItemClick(Operation operation) {

        if (operation == null) {
            return;
        }
        // The switch keys on the numeric type code; any code not listed below falls through to
        // onDefinedType with the full type object.
        int type = operation.getType().getType();
        boolean hideSharePanel;

        switch (type) {
            case 274:
                hideSharePanel = mIShareClickListener.onSendWeChat(mShareCarView);
                break;
            case 275:
                hideSharePanel = mIShareClickListener.onShareWeChatCircle(mShareCarView);
                break;
            case 276:
                hideSharePanel = mIShareClickListener.onSendQQ(mShareCarView);
                break;
            case 277:
                hideSharePanel = mIShareClickListener.onShareQZone(mShareCarView);
                break;
            case 273:
                hideSharePanel = mIShareClickListener.onClickDuoTu(mShareCarView);
                break;
            case 272:
                hideSharePanel = mIShareClickListener.onClickMeiTu(mShareCarView);
                break;
            case 280:
                hideSharePanel = mIShareClickListener.onShareMiniProgram(mShareCarView);
                break;
            case 281:
                hideSharePanel = mIShareClickListener.onShareDingDing(mShareCarView);
                break;
            case 288:
                hideSharePanel = mIShareClickListener.onClickThemeCart(mShareCarView);
                break;
            case 289:
                hideSharePanel = mIShareClickListener.onClickPoster(mShareCarView);
                break;
            case 278:
                hideSharePanel = mIShareClickListener.onCopyLink(mShareCarView);
                break;
            case 279:
                hideSharePanel = mIShareClickListener.onPreviewLink(mShareCarView);
                break;
            case 291:
                hideSharePanel = mIShareClickListener.onShareWeWorkThirdParty(mShareCarView);
                break;
            case 292:
                hideSharePanel = mIShareClickListener.onShareDouYinFollowersGroup(mShareCarView);
                break;
            default:
                hideSharePanel = mIShareClickListener.onDefinedType(mShareCarView, operation.getType());
                break;
        }

        // Runs after the callback on every click, so a custom title is reported even when the
        // chosen action keeps the panel open.
        if (mShareCarView != null && mShareCarView.isCustomedTitle()) {
            ShareSocial.onBury("FXZJ_ZDY");
            mIShareClickListener.onCustomTitle();
        }

        // mShareCarView is null-checked above but not here, so a listener returning true with no
        // container would throw.
        if (hideSharePanel) {
            mShareCarView.disMissWindow();
        }
    }
}
