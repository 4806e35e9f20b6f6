package com.lanvitor.android.sdk.pureshare;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.lanvitor.android.router.core.IntellijCall;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.pureshare.action.IShareClickListener;
import com.lanvitor.android.sdk.pureshare.action.IShareResultCallBack;
import com.lanvitor.android.sdk.pureshare.model.MiniProgramModel;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;
import com.lanvitor.android.sdk.pureshare.open.shareimp.ShareResultCallBackImp;
import com.lanvitor.android.sdk.pureshare.open.tool.BuryManager;
import com.lanvitor.android.sdk.pureshare.open.tool.ProtocolHelper;
import com.lanvitor.android.sdk.pureshare.open.tool.RetrofitFactory;
import com.lanvitor.android.sdk.pureshare.util.StringUtils;
import com.lanvitor.android.sdk.pureshare.util.UrlUtil;
import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.ShareWeChatNoSDK;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;
import com.lanvitor.android.sdk.widget.toast.SCToast;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AbsShareClickListenerImp implements IShareClickListener {

    /**
     * Result callback fixed at construction; it may be null, which is why onShareMiniProgram and
     * onCancel test it before use.
     */
    private IShareResultCallBack mShareResultCallBack;

    public AbsShareClickListenerImp(IShareResultCallBack shareResultCallBack) {
        this.mShareResultCallBack = shareResultCallBack;
    }

    /**
     * Each social share reads the callback through this getter when it builds its
     * ShareActionAdapter.
     */
    protected IShareResultCallBack getShareResultCallBack() {
        return mShareResultCallBack;
    }

    /**
     * Starts the meituHandler route with carId and platform as query parameters built by
     * UrlUtil.getUrlWithMap; false comes only from a null container or param.
     */
    @Override
    public boolean onClickMeiTu(ShareCarViewContainer shareView) {
        if (checkValueIllegal(shareView))
            return false;

        ShareConstructorParam param = shareView.getParam();

        Map<String, String> cMap = new ArrayMap<>();
        cMap.put("carId", param.getCarId());
        cMap.put("platform", param.getPlatform());
        // 美图
        String urlWithMap = UrlUtil.getUrlWithMap("dfc://open/meituHandler", cMap);
        Router.start(shareView.getContext(), urlWithMap);
        return true;
    }

    /**
     * Same route building as onClickMeiTu, but for duotuHandler and with the param's extra-data
     * JSON added under "extraData".
     */
    @Override
    public boolean onClickDuoTu(ShareCarViewContainer shareView) {
        if (checkValueIllegal(shareView))
            return false;

        ShareConstructorParam param = shareView.getParam();

        Map<String, String> cMap = new ArrayMap<>();
        cMap.put("carId", param.getCarId());
        cMap.put("platform", param.getPlatform());
        cMap.put("extraData", param.getExtraDataJson());
        String duoTuUrl = UrlUtil.getUrlWithMap("dfc://open/duotuHandler", cMap);
        Router.start(shareView.getContext(), duoTuUrl);
        return true;
    }

    /**
     * Passes only the extra-data JSON; unlike its neighbours it runs no checkValueIllegal, so the
     * container and its param must be non-null here.
     */
    @Override
    public boolean onClickThemeCart(ShareCarViewContainer shareView) {

        ShareConstructorParam param = shareView.getParam();

        Map<String, String> cMap = new ArrayMap<>();
        cMap.put("extraData", param.getExtraDataJson());
        String duoTuUrl = UrlUtil.getUrlWithMap("dfc://open/themeCartUsedCarList", cMap);
        Router.start(shareView.getContext(), duoTuUrl);
        return true;
    }

    /**
     * Also unchecked; the carId is concatenated straight into the poster page URL, which then
     * travels as the "url" value of the webv route together with isPosterEdit "0".
     */
    @Override
    public boolean onClickPoster(ShareCarViewContainer shareView) {
        final ShareConstructorParam param = shareView.getParam();

        Map<String, String> cMap = new ArrayMap<>();
        cMap.put("isPosterEdit", "0");
        cMap.put("url", RetrofitFactory.getH5PageHost() + "/projects/lanvitor/lancer-tangeche-poster/index.html?carId=" + param.getCarId());
        String posterUrl = UrlUtil.getUrlWithMap("dfc://open.present/webv", cMap);
        Router.start(shareView.getContext(), posterUrl);
        return true;
    }

    /**
     * Link, single-image or multi-image share to a chat friend, picked by getShareType after the
     * container and title checks.
     */
    @Override
    public boolean onSendWeChat(ShareCarViewContainer shareView) {
        //检查值是否合法
        if (checkValueIllegal(shareView))
            return false;

        //判断外来的标题内容是否合法，非法则中断分享return false;
        ShareConstructorParam param = shareView.getParam();
        // A title is required only when isHasChange or isHasHeader is set; checkTitleNullable then
        // toasts and returns true, and the share ends with false.
        if ((param.isHasChange() || param.isHasHeader()) && checkTitleNullable(shareView.getContext(), param)) {
            return false;
        }
        //外部分享调起分享，分享结果回调
        if (param.getShareType() == 0) {

            // setUrl replaces the URL on the param object itself, so the tagged URL stays there
            // for any later click on the same param.
            if (param.getAddChannel()) {
                param.setUrl(param.getUrlWithChannel("sharechannel=wxpy"));
            }

            // Link payload: title, content as summary, image as icon, and the possibly tagged URL
            // as link.
            ShareModel shareModel = new ShareModel();
            shareModel.setTitle(param.getTitle());
            shareModel.setSummary(param.getContent());
            shareModel.setIconUrl(param.getImageUrl());
            shareModel.setLinkUrl(param.getUrl());

            // The same model goes to the engine and, through addConstructorModel on a fresh empty
            // ShareModel with the share type set, into the adapter beside SHARE_CHAT and the
            // callback.
            ShareEngine.shareToWeChatFriend(shareView.getContext(),
                    shareModel,
                    ShareActionAdapter.getInstance(
                            ShareOperationType.SHARE_CHAT,
                            ShareModel.getEmptyShareModel().addConstructorModel(shareModel).setShareType(param.getShareType()),
                            getShareResultCallBack()));
        } else if (param.getShareType() == 1) {
            // The engine gets the image URL string, while the result model gets it wrapped in a
            // one-element list.
            ArrayList<String> imgUrlList = new ArrayList<>(1);
            imgUrlList.add(param.getImageUrl());
            ShareEngine.shareToWeChatFriend(shareView.getContext(),
                    param.getImageUrl(),
                    ShareActionAdapter.getInstance(ShareOperationType.SHARE_CHAT,
                            ShareModel.getEmptyShareModel().setShareType(param.getShareType()).setImgUrlList(imgUrlList),
                            getShareResultCallBack()));
        } else if (param.getShareType() == 2) {
            // Multi-image is refused with an exception, not with false; a share type other than 0,
            // 1 or 2 shares nothing and still returns true.
            throw new IllegalArgumentException("不支持对微信好友发送多图");
        }
        return true;
    }

    /**
     * Same checks and type dispatch as onSendWeChat, with SHARE_CIRCLE and the tag
     * sharechannel=pyq; here type 2 is accepted.
     */
    @Override
    public boolean onShareWeChatCircle(ShareCarViewContainer shareView) {
        //检查值是否合法
        if (checkValueIllegal(shareView))
            return false;

        //判断外来的标题内容是否合法，非法则中断分享return false;
        ShareConstructorParam param = shareView.getParam();
        if ((param.isHasChange() || param.isHasHeader()) && checkTitleNullable(shareView.getContext(), param)) {
            return false;
        }

        if (param.getShareType() == 0) {

            if (param.getAddChannel()) {
                param.setUrl(param.getUrlWithChannel("sharechannel=pyq"));
            }

            ShareModel shareModel = new ShareModel();
            shareModel.setTitle(shareView.getParam().getTitle());
            shareModel.setSummary(shareView.getParam().getContent());
            shareModel.setIconUrl(shareView.getParam().getImageUrl());
            shareModel.setLinkUrl(param.getUrl());

            ShareEngine.shareToWeChatCircle(shareView.getContext(),
                    shareModel,
                    ShareActionAdapter.getInstance(ShareOperationType.SHARE_CIRCLE,
                            ShareModel.getEmptyShareModel().addConstructorModel(shareModel).setShareType(param.getShareType()),
                            getShareResultCallBack()));

        } else if (param.getShareType() == 1) {
            ArrayList<String> imgUrlList = new ArrayList<>(1);
            imgUrlList.add(param.getImageUrl());
            ShareEngine.shareToWeChatCircle(shareView.getContext(),
                    param.getImageUrl(),
                    ShareActionAdapter.getInstance(ShareOperationType.SHARE_CIRCLE,
                            ShareModel.getEmptyShareModel().setShareType(param.getShareType()).setImgUrlList(imgUrlList),
                            getShareResultCallBack()));
        } else if (param.getShareType() == 2) {
            // Multi-image goes through ShareWeChatNoSDK as Uri values rather than through
            // ShareEngine, so no adapter or callback is involved, and the context must be an
            // Activity for the cast.
            ArrayList<Uri> uriList = StringUtils.convertUrlToUri(param.getImgUrls());
            ShareWeChatNoSDK.shareMultiImgCircle((Activity) shareView.getContext(), "", uriList);
        }
        return true;
    }

    /**
     * Same flow as onSendWeChat, with SHARE_QQ and sharechannel=qq; type 2 also throws.
     */
    @Override
    public boolean onSendQQ(ShareCarViewContainer shareView) {
        //检查值是否合法
        if (checkValueIllegal(shareView))
            return false;
        //判断外来的标题内容是否合法，非法则中断分享return false;
        ShareConstructorParam param = shareView.getParam();
        if ((param.isHasChange() || param.isHasHeader()) && checkTitleNullable(shareView.getContext(), param)) {
            return false;
        }

        //外部分享调起分享，分享结果回调
        if (param.getShareType() == 0) {
            if (param.getAddChannel()) {
                param.setUrl(param.getUrlWithChannel("sharechannel=qq"));
            }

            ShareModel shareModel = new ShareModel();
            shareModel.setTitle(shareView.getParam().getTitle());
            shareModel.setSummary(shareView.getParam().getContent());
            shareModel.setIconUrl(shareView.getParam().getImageUrl());
            shareModel.setLinkUrl(param.getUrl());

            ShareEngine.shareToQQ(shareView.getContext(),
                    shareModel,
                    ShareActionAdapter.getInstance(ShareOperationType.SHARE_QQ,
                            ShareModel.getEmptyShareModel().addConstructorModel(shareModel).setShareType(param.getShareType()),
                            getShareResultCallBack()));
        } else if (param.getShareType() == 1) {
            ArrayList<String> imgUrlList = new ArrayList<>(1);
            imgUrlList.add(param.getImageUrl());
            ShareEngine.shareToQQ(shareView.getContext(),
                    param.getImageUrl(),
                    ShareActionAdapter.getInstance(ShareOperationType.SHARE_QQ,
                            ShareModel.getEmptyShareModel().setShareType(param.getShareType()).setImgUrlList(imgUrlList),
                            getShareResultCallBack()));
        } else if (param.getShareType() == 2) {
            throw new IllegalArgumentException("不支持对QQ好友发送多图");
        }

        return true;
    }

    /**
     * Same flow with SHARE_QZONE and sharechannel=qqkj; this is the only target here that sends
     * type 2 through ShareEngine.
     */
    @Override
    public boolean onShareQZone(ShareCarViewContainer shareView) {
        //检查值是否合法
        if (checkValueIllegal(shareView))
            return false;
        //判断外来的标题内容是否合法，非法则中断分享return false;
        ShareConstructorParam param = shareView.getParam();
        if ((param.isHasChange() || param.isHasHeader()) && checkTitleNullable(shareView.getContext(), param)) {
            return false;
        }

        //外部分享调起分享，分享结果回调
        if (param.getShareType() == 0) {
            if (param.getAddChannel()) {
                param.setUrl(param.getUrlWithChannel("sharechannel=qqkj"));
            }

            ShareModel shareModel = new ShareModel();
            shareModel.setTitle(shareView.getParam().getTitle());
            shareModel.setSummary(shareView.getParam().getContent());
            shareModel.setIconUrl(shareView.getParam().getImageUrl());
            shareModel.setLinkUrl(param.getUrl());

            ShareEngine.shareToQZone(shareView.getContext(),
                    shareModel,
                    ShareActionAdapter.getInstance(ShareOperationType.SHARE_QZONE,
                            ShareModel.getEmptyShareModel().addConstructorModel(shareModel).setShareType(param.getShareType()),
                            getShareResultCallBack()));
        } else if (param.getShareType() == 1) {
            ArrayList<String> imgUrlList = new ArrayList<>(1);
            imgUrlList.add(param.getImageUrl());
            ShareEngine.shareToQZone(shareView.getContext(),
                    param.getImageUrl(),
                    ShareActionAdapter.getInstance(ShareOperationType.SHARE_QZONE,
                            ShareModel.getEmptyShareModel().setShareType(param.getShareType()).setImgUrlList(imgUrlList),
                            getShareResultCallBack()));
        } else if (param.getShareType() == 2) {
            // The initial capacity of 1 is only a hint: addAll grows the list to hold every URL
            // from getImgUrls for the result model.
            ArrayList<String> imgUrlList = new ArrayList<>(1);
            imgUrlList.addAll(param.getImgUrls());
            ShareEngine.shareToQZone(shareView.getContext(),
                    param.getImgUrls(),
                    ShareActionAdapter.getInstance(ShareOperationType.SHARE_QZONE,
                            ShareModel.getEmptyShareModel().setShareType(param.getShareType()).setImgUrlList(imgUrlList),
                            getShareResultCallBack()));
        }
        return true;
    }

    /**
     * Shares a mini program card to a chat friend, filled from the param's MiniProgramModel rather
     * than from its title and content.
     */
    @Override
    public boolean onShareMiniProgram(ShareCarViewContainer shareView) {
        //检查值是否合法
        if (checkValueIllegal(shareView))
            return false;
        //判断外来的标题内容是否合法，非法则中断分享return false;
        ShareConstructorParam param = shareView.getParam();
        if ((param.isHasChange() || param.isHasHeader()) && checkTitleNullable(shareView.getContext(), param)) {
            return false;
        }
        MiniProgramModel miniProgramModel = param.getMiniProgramModel();
        // Without a model, the callback (if set) gets onShareSocialResult with an empty model,
        // SHARE_MINI_PROGRAM and 0, and the method returns false.
        if (miniProgramModel == null) {
            if(mShareResultCallBack != null) {
                mShareResultCallBack.onShareSocialResult(
                        ShareModel.getEmptyShareModel(),
                        ShareOperationType.SHARE_MINI_PROGRAM, 0);
            }
            return false;
        }
        //外部分享调起分享，分享结果回调
        ShareModel shareModel = new ShareModel();
        // Description becomes the summary, webpage URL becomes the link, and getUserName becomes
        // the origin ID; no share type is set on the result model here.
        shareModel.setTitle(miniProgramModel.getTitle());
        shareModel.setSummary(miniProgramModel.getDescription());
        shareModel.setIconUrl(miniProgramModel.getImgUrl());
        shareModel.setLinkUrl(miniProgramModel.getWebpageUrl());
        shareModel.setMiniProgramOriginID(miniProgramModel.getUserName());
        shareModel.setMiniProgramPath(miniProgramModel.getPath());
        // 2 为测试版小程序，0 为正式版
        shareModel.setMiniProgramType(miniProgramModel.isMiniProgramTest()
                ? 2
                : 0);

        ShareEngine.shareMiniProgramToWeChatFriend(shareView.getContext(),
                shareModel,
                ShareActionAdapter.getInstance(ShareOperationType.SHARE_MINI_PROGRAM,
                        ShareModel.getEmptyShareModel().addConstructorModel(shareModel),
                        getShareResultCallBack()));
        return true;
    }

    /**
     * Only a link share (type 0) reaches ShareEngine, tagged with sharechannel=dd; types 1 and 2
     * share nothing but still return true.
     */
    @Override
    public boolean onShareDingDing(ShareCarViewContainer shareView) {
        //检查值是否合法
        if (checkValueIllegal(shareView))
            return false;

        //判断外来的标题内容是否合法，非法则中断分享return false;
        ShareConstructorParam param = shareView.getParam();
        if ((param.isHasChange() || param.isHasHeader()) && checkTitleNullable(shareView.getContext(), param)) {
            return false;
        }
        //外部分享调起分享，分享结果回调
        if (param.getShareType() == 0) {

            if (param.getAddChannel()) {
                param.setUrl(param.getUrlWithChannel("sharechannel=dd"));
            }

            ShareModel shareModel = new ShareModel();
            shareModel.setTitle(shareView.getParam().getTitle());
            shareModel.setSummary(shareView.getParam().getContent());
            shareModel.setIconUrl(shareView.getParam().getImageUrl());
            shareModel.setLinkUrl(param.getUrl());

            ShareEngine.shareToDingDing(shareView.getContext(),
                    shareModel,
                    ShareActionAdapter.getInstance(ShareOperationType.SHARE_DINGDING,
                            ShareModel.getEmptyShareModel().addConstructorModel(shareModel).setShareType(param.getShareType()),
                            getShareResultCallBack()));
        }
        return true;
    }

    /**
     * Link-only share with sharechannel=WWTP; the engine also gets a Function that rewrites the
     * model before sending.
     */
    @Override
    public boolean onShareWeWorkThirdParty(ShareCarViewContainer shareView) {
        //检查值是否合法
        if (checkValueIllegal(shareView))
            return false;
        //判断外来的标题内容是否合法，非法则中断分享return false;
        ShareConstructorParam param = shareView.getParam();
        if ((param.isHasChange() || param.isHasHeader()) && checkTitleNullable(shareView.getContext(), param)) {
            return false;
        }
        // 仅处理链接分享类型
        //外部分享调起分享，分享结果回调
        if (param.getShareType() == 0) {
            if (param.getAddChannel()) {
                param.setUrl(param.getUrlWithChannel("sharechannel=WWTP"));
            }

            ShareModel shareModel = new ShareModel();
            shareModel.setTitle(shareView.getParam().getTitle());
            shareModel.setSummary(shareView.getParam().getContent());
            shareModel.setIconUrl(shareView.getParam().getImageUrl());
            shareModel.setLinkUrl(param.getUrl());

            ShareEngine.shareToWeWorkThirdParty(shareView.getContext(),
                    shareModel,
                    new Function<ShareModel, ShareModel>() {
                        @Override
                        public ShareModel apply(ShareModel shareModel) throws Exception {
                            // generateShortUrl on the container yields the text; when it is null
                            // the long link stays unchanged.
                            String content = shareView.generateShortUrl(shareModel.getLinkUrl());
                            if (content != null) {
                                // Title and short URL are joined with no separator, e.g. title "A"
                                // and short URL "S" give link text "AS"; an empty title leaves
                                // just "S".
                                content = !TextUtils.isEmpty(shareModel.getTitle()) ? shareModel.getTitle() + content : content;
                                shareModel.setLinkUrl(content);
                            }
                            return shareModel;
                        }
                    },
                    ShareActionAdapter.getInstance(ShareOperationType.SHARE_WEWORK_THIRD_PARTY,
                            ShareModel.getEmptyShareModel().addConstructorModel(shareModel).setShareType(param.getShareType()),
                            getShareResultCallBack()));
        }
        return true;
    }

    /**
     * Hands the share to a web view at the param's jump link; no title check runs here.
     */
    @Override
    public boolean onShareDouYinFollowersGroup(ShareCarViewContainer shareView) {
        //检查值是否合法
        if (checkValueIllegal(shareView))
            return false;

        ShareConstructorParam param = shareView.getParam();

        // A null or empty jump link returns false before anything opens.
        if (TextUtils.isEmpty(param.getJumpLink())) {
            return false;
        }

        // Data sent to the page: the share URL as "link", the title as "context", and the fixed
        // type "weidian".
        Map<String, String> map = new HashMap<>();
        map.put("link", param.getUrl());
        map.put("context", param.getTitle());
        map.put("type", "weidian");

        IntellijCall.create("webv", "open")
                .put("url", param.getJumpLink())
                .put("data", map)
                .call(shareView.getContext());

        return true;
    }

    /**************
     * 复制链接
     *****************************/
    @Override
    public boolean onCopyLink(ShareCarViewContainer shareView) {
        //检查值是否合法
        if (checkValueIllegal(shareView))
            return false;

        // No title check; when getAddChannel is set the URL is tagged with sharechannel=fzlj
        // before it is copied, and it stays tagged on the param.
        ShareConstructorParam param = shareView.getParam();

        if (param.getAddChannel()) {
            param.setUrl(param.getUrlWithChannel("sharechannel=fzlj"));
        }

        // The clipboard service comes from the container's context.
        ClipboardManager cm = (ClipboardManager) shareView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("链接", param.getUrl());
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        // The toast tells the user the link was copied.
        SCToast.toast(shareView.getContext(), "", "链接已复制到剪切板", Toast.LENGTH_SHORT);
        return true;
    }

    /**************************
     * 预览链接
     ***********************************/
    @Override
    public boolean onPreviewLink(ShareCarViewContainer shareView) {
        //检查值是否合法
        if (checkValueIllegal(shareView))
            return false;
        // Previews whatever URL the param holds now, which includes any channel tag an earlier
        // click wrote through setUrl.
        ShareConstructorParam param = shareView.getParam();
        ProtocolHelper.routerStartWebv(shareView.getContext(), param.getUrl(), "预览分享页", false);
        return true;
    }

    /**
     * Handles custom types by finding the ExtraAction that PureShareSDK has registered under the
     * type's name.
     */
    @Override
    public boolean onDefinedType(ShareCarViewContainer shareView, ShareOperationType type) {
        //检查值是否合法
        if (checkValueIllegal(shareView))
            return false;
        String typeName = type.getTypeName();
        PureShareSDK.ExtraAction extraAction = PureShareSDK.getInstance().getExtraAction(typeName);
        // Only when the bury source is "3" do the two named types record a tracking event; the
        // action still runs for every type.
        if ("3".equals(shareView.getParam().getBurySource())) {
            if ("DFCVehiclesPuzzleVC".equals(typeName)) {
                //拼图
                BuryManager.bury("JXB_APP_CARPAGE_SHARE_SHARE_PINTU", null);
            } else if ("SCCVideoShareVC".equals(typeName)) {
                //美拍
                BuryManager.bury("JXB_APP_CARPAGE_SHARE_SHARE_VIDEO", null);
            }
        }
        // The result is whatever the registered action's onClick returns.
        return extraAction.onClick(shareView);
    }

    /**
     * Sends a cancel back through the router using the callback's request code.
     */
    @Override
    public void onCancel() {
        if (mShareResultCallBack != null) {
            // The cast means any callback set here must be a ShareResultCallBackImp.
            ShareResultCallBackImp shareResultCallBackImp = (ShareResultCallBackImp) mShareResultCallBack;
            int requestCode = shareResultCallBackImp.getRequestCode();
            // A request code of -1 skips the router callback.
            if (requestCode != -1) {
                Map<String, Object> params = new HashMap<>();
                params.put("isCancel", true);
                Router.invokeCallback(requestCode, params);
            }
        }
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    @Override
    public void onCustomTitle() {
    }

    /**
     * True means the input cannot be used: the container or its param is null; callers then return
     * false.
     */
    protected boolean checkValueIllegal(ShareCarViewContainer shareCarViewContainer) {
        return shareCarViewContainer == null || shareCarViewContainer.getParam() == null;
    }

    /**
     * True, after a toast saying the title may not be empty, when the title is null or ""; callers
     * treat true as a reason to abort.
     */
    protected boolean checkTitleNullable(Context context, ShareConstructorParam param) {
        if (TextUtils.isEmpty(param.getTitle())) {
            SCToast.toast(context, "", "标题不可以为空", Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }
}
