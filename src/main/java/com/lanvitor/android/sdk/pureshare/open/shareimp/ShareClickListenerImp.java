/*
 * Intercepts each share-panel click before passing it to the base listener. Most handlers first
 * ask ActionClickHelper.onClick with a fixed action key, then either stop there or continue. On
 * continue they read the container's ShareConstructorParam, usually stamp a channel tag with
 * setSyncShareUrl, and fire BuryManager events whose names depend on the channel and on the
 * param's bury source. Then they delegate to the matching super method. The WeChat timeline and
 * multi-picture handlers also cache the car id and URL in CacheDataUtil, which
 * ShareResultCallBackImp reads when the share result arrives.
 */
package com.lanvitor.android.sdk.pureshare.open.shareimp;

import com.lanvitor.android.sdk.pureshare.AbsShareClickListenerImp;
import com.lanvitor.android.sdk.pureshare.ShareCarViewContainer;
import com.lanvitor.android.sdk.pureshare.ShareConstructorParam;
import com.lanvitor.android.sdk.pureshare.action.IShareResultCallBack;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;
import com.lanvitor.android.sdk.pureshare.open.tool.BuryManager;
import com.lanvitor.android.sdk.pureshare.open.tool.CacheDataUtil;
import com.lanvitor.android.sdk.pureshare.open.tool.H5PageURL;
import com.lanvitor.android.sdk.pureshare.open.tool.ProtocolHelper;

public class ShareClickListenerImp extends AbsShareClickListenerImp {

    /**
     * Decides onShareMiniProgram's branch: when false, as with the one-argument constructor,
     * mini-program clicks open the binding tutorial instead of sharing.
     */
    private boolean mIsMiniAppBinded = false;

    /**
     * Leaves mIsMiniAppBinded false, so any mini-program click that passes the helper check goes
     * to the binding tutorial.
     */
    public ShareClickListenerImp(IShareResultCallBack callBack) {
        super(callBack);
    }

    public ShareClickListenerImp(boolean isMiniAppBinded, IShareResultCallBack callBack) {
        super(callBack);
        mIsMiniAppBinded = isMiniAppBinded;
    }

    @Override
    public boolean onClickMeiTu(ShareCarViewContainer container) {
        // Every gated handler follows this shape. When isDismiss is set it returns true at once,
        // skipping tagging, events and super. A result with neither flag returns false. Only an
        // isContinue result reaches the code below, and the string passed in names this click to
        // the helper.
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCBeautifyPicture", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        ShareConstructorParam param = container.getParam();
        // Set before delegating, so the param already carries the mt tag when super.onClickMeiTu
        // runs; the event URL is built separately with its own sharechannel=mt string.
        param.setSyncShareUrl("syncChannel=mt");
        BuryManager.bury("share_channel_meitu", param.getCarId(), param.getUrlWithChannel("sharechannel=mt"), param.getAttr());
        return super.onClickMeiTu(container);
    }

    @Override
    public boolean onClickDuoTu(ShareCarViewContainer container) {
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCMultiPicture", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        ShareConstructorParam param = container.getParam();
        // Car id and URL are cached here for ShareResultCallBackImp, which reads them on a
        // successful result for TYPE_PHOTO and then clears them.
        CacheDataUtil.setCachedCarId(param.getCarId());
        CacheDataUtil.setCachedShareUrl(param.getUrl());
        param.setSyncShareUrl("syncChannel=dt");
        BuryManager.bury("share_channel_duotu", param.getCarId(), param.getUrlWithChannel("sharechannel=dt"), param.getAttr());
        // Only bury source "3" adds this second, parameter-less event; other values, null
        // included, skip it because equals is called on the literal.
        if ("3".equals(param.getBurySource())) {
            BuryManager.bury("JXB_APP_CARPAGE_SHARE_SHARE_DUOTU", null);
        }
        return super.onClickDuoTu(container);
    }

    @Override
    public boolean onClickPoster(ShareCarViewContainer container) {
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCPoster", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        ShareConstructorParam param = container.getParam();
        // The poster click records only the attributes, with no car id or URL, and sets no channel
        // tag.
        BuryManager.bury("APP_YX_TGC_HAIBAO", param.getAttr());
        return super.onClickPoster(container);
    }

    @Override
    public boolean onClickThemeCart(ShareCarViewContainer container) {
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCRecommendation", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        ShareConstructorParam param = container.getParam();
        // Sources "1" and "2" share one extra event; any other source, "3" included, gets none
        // here.
        if ("1".equals(param.getBurySource()) || "2".equals(param.getBurySource())) {
            BuryManager.bury("YX_APP_CAR_MANAGE_SHARE_LIST_SHARE_ZTTC", null);
        }
        return super.onClickThemeCart(container);
    }

    @Override
    public boolean onShareDingDing(ShareCarViewContainer container) {
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCDingTalk", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        // DingTalk only runs the helper check; no tag or event is recorded before delegating.
        return super.onShareDingDing(container);
    }

    @Override
    public boolean onSendWeChat(ShareCarViewContainer container) {
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCWechatSession", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        ShareConstructorParam param = container.getParam();
        param.setSyncShareUrl("syncChannel=wxpy");
        // The general event goes out for every source; the branch below adds at most one
        // source-specific event, both carrying the wxpy-tagged URL.
        BuryManager.bury("YXGJ_PF_SHARE_WXFRIEND_BTN", param.getCarId(), param.getUrlWithChannel("sharechannel=wxpy"), param.getAttr());
        if ("1".equals(param.getBurySource()) || "2".equals(param.getBurySource())) {
            BuryManager.bury("YX_APP_CAR_MANAGE_SHARE_LIST_SHARE_FRIENDS", param.getCarId(), param.getUrlWithChannel("sharechannel=wxpy"));
        } else if ("3".equals(param.getBurySource())) {
            BuryManager.bury("JXB_APP_CARPAGE_SHARE_SHARE_FRIENDS", param.getCarId(), param.getUrlWithChannel("sharechannel=wxpy"));
        }
        return super.onSendWeChat(container);
    }

    @Override
    public boolean onShareWeChatCircle(ShareCarViewContainer container) {
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCWechatTimeline", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        ShareConstructorParam param = container.getParam();
        // Cached so that a later successful result for TYPE_CIRCLE can report this car and URL; a
        // second click before the result overwrites the earlier values.
        CacheDataUtil.setCachedCarId(param.getCarId());
        CacheDataUtil.setCachedShareUrl(param.getUrl());
        param.setSyncShareUrl("syncChannel=pyq");
        BuryManager.bury("YXGJ_PF_SHARE_WXCOMMUNITY_BTN", param.getCarId(), param.getUrlWithChannel("sharechannel=pyq"), param.getAttr());
        if ("1".equals(param.getBurySource()) || "2".equals(param.getBurySource())) {
            BuryManager.bury("YX_APP_CAR_MANAGE_SHARE_LIST_SHARE_PYQ", param.getCarId(), param.getUrlWithChannel("sharechannel=pyq"));
        } else if ("3".equals(param.getBurySource())) {
            BuryManager.bury("JXB_APP_CARPAGE_SHARE_SHARE_PYQ", param.getCarId(), param.getUrlWithChannel("sharechannel=pyq"));
        }
        return super.onShareWeChatCircle(container);
    }

    @Override
    public boolean onSendQQ(ShareCarViewContainer container) {
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCQQSession", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        ShareConstructorParam param = container.getParam();
        // QQ and QZone follow the simpler pattern: one tagged event, no source-specific event and
        // no caching.
        param.setSyncShareUrl("syncChannel=qq");
        BuryManager.bury("share_channel_QQ", param.getCarId(), param.getUrlWithChannel("sharechannel=qq"), param.getAttr());
        return super.onSendQQ(container);
    }

    @Override
    public boolean onShareQZone(ShareCarViewContainer container) {
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCQZone", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        ShareConstructorParam param = container.getParam();
        param.setSyncShareUrl("syncChannel=qqkj");
        BuryManager.bury("share_channel_QQkonjian", param.getCarId(), param.getUrlWithChannel("sharechannel=qqkj"), param.getAttr());
        return super.onShareQZone(container);
    }

    @Override
    public boolean onCopyLink(ShareCarViewContainer container) {
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCCopyLink", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        ShareConstructorParam param = container.getParam();
        param.setSyncShareUrl("syncChannel=fzlj");
        if ("1".equals(param.getBurySource()) || "2".equals(param.getBurySource())) {
            BuryManager.bury("YX_APP_CAR_MANAGE_SHARE_LIST_SHARE_COPY_LINK", null);
        } else if ("3".equals(param.getBurySource())) {
            BuryManager.bury("JXB_APP_CARPAGE_SHARE_COPY_LINK", null);
        }
        // Unlike the WeChat handlers, the source-specific event fires before the general copy-link
        // event, and it carries no car id or URL.
        BuryManager.bury("YXGJ_PF_SHARE_COPY_URL_BTN", param.getCarId(), param.getUrlWithChannel("sharechannel=fzlj"), param.getAttr());
        return super.onCopyLink(container);
    }

    @Override
    public boolean onPreviewLink(ShareCarViewContainer container) {
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCPreview", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        ShareConstructorParam param = container.getParam();
        // Preview reports the plain getUrl() with no channel string and sets no sync tag.
        BuryManager.bury("share_channel_preview", param.getCarId(), param.getUrl(), param.getAttr());
        if ("1".equals(param.getBurySource()) || "2".equals(param.getBurySource())) {
            BuryManager.bury("YX_APP_CAR_MANAGE_SHARE_LIST_SHARE_PREVIEW", null);
        }
        return super.onPreviewLink(container);
    }

    @Override
    public boolean onShareMiniProgram(ShareCarViewContainer container) {
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCWechatMiniProgram", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        ShareConstructorParam param = container.getParam();
        // Only a bound mini program reaches the super call; the null check guards just the events,
        // so super still runs when param is null.
        if (mIsMiniAppBinded) {
            if (param != null) {
                // The event URL comes from the mini-program model's webpage URL, not from
                // param.getUrl(), and the car id is sent as null.
                BuryManager.bury("DFC_APP_SHARE", null, param.getMiniProgramModel().getWebpageUrl(), param.getAttr());
                if ("3".equals(param.getBurySource())) {
                    BuryManager.bury("JXB_APP_CARPAGE_SHARE_TINYAPP", null, param.getMiniProgramModel().getWebpageUrl());
                }
            }
            return super.onShareMiniProgram(container);
        }
        // Mini program not bound yet: open the binding tutorial instead
        BuryManager.bury("DFC_APP_SHARE_NOMP", param != null ? param.getAttr() : null);
        ProtocolHelper.routerStartWebv(container.getContext(), H5PageURL.MINI_PROGRAM_BIND_TUTORIAL);
        // Returns true without calling super, so the base mini-program handling is skipped on this
        // path.
        return true;
    }

    @Override
    public boolean onDefinedType(ShareCarViewContainer container, ShareOperationType operationType) {
        // Custom operation types use their own type name as the helper key, so the helper sees
        // which defined type was clicked.
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick(operationType.getTypeName(), container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        return super.onDefinedType(container, operationType);
    }

    @Override
    public boolean onShareWeWorkThirdParty(ShareCarViewContainer container) {
        ActionClickHelper.ProcessResult doDismiss = ActionClickHelper.onClick("SCCWeWorkThirdParty", container);
        if (doDismiss.isDismiss) {
            return true;
        } else if (!doDismiss.isContinue) {
            return false;
        }
        ShareConstructorParam param = container.getParam();
        // WWTP tags only the event URL; no setSyncShareUrl call is made for this channel.
        BuryManager.bury("APP_CARPAGE_SHARE_SHARE_WORK_WECHAT_C", param.getCarId(), param.getUrlWithChannel("sharechannel=WWTP"), param.getAttr());
        return super.onShareWeWorkThirdParty(container);
    }

    @Override
    public boolean onShareDouYinFollowersGroup(ShareCarViewContainer container) {
        // Unlike every other handler here, this one skips ActionClickHelper, so the event always
        // fires and super is always called.
        BuryManager.bury("DFC_MKT_WEIDIAN_SHARE_SHARE_TO_DOUYIN_FANS_C", null);
        return super.onShareDouYinFollowersGroup(container);
    }
}
