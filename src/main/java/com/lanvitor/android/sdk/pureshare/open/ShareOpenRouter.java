/*
 * Opens the share panel over an Activity from a flat set of mostly string arguments. The
 * Activity's content view is taken as the panel anchor. A Runnable then picks the image, link and
 * description by precedence and fills a ShareConstructorParam.Builder. It also parses the mini
 * program props and a control JSON map, and lets ChannelsConverter and OperationsConverter apply
 * the requested channels and operations. Finally it shows ShareSocialWindowDelegate with a click
 * listener that carries requestCode. The Runnable runs at once on the main thread and is otherwise
 * posted to the anchor view, so all builder work and the show call happen on the main thread.
 */
package com.lanvitor.android.sdk.pureshare.open;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.lanvitor.android.sdk.pureshare.ShareConstructorParam;
import com.lanvitor.android.sdk.pureshare.ShareSocialWindowDelegate;
import com.lanvitor.android.sdk.pureshare.model.MiniProgramModel;
import com.lanvitor.android.sdk.pureshare.open.converter.ChannelsConverter;
import com.lanvitor.android.sdk.pureshare.open.converter.OperationsConverter;
import com.lanvitor.android.sdk.pureshare.open.model.ControlModel;
import com.lanvitor.android.sdk.pureshare.open.model.MiniProgramData;
import com.lanvitor.android.sdk.pureshare.open.shareimp.ShareClickListenerImp;
import com.lanvitor.android.sdk.pureshare.open.shareimp.ShareResultCallBackImp;
import com.lanvitor.android.sdk.pureshare.open.tool.MiniProgramPropsParser;
import com.lanvitor.android.sdk.pureshare.util.GsonSingleton;
import com.lanvitor.android.sdk.pureshare.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分享组件调用方法
 */
public class ShareOpenRouter {

    /**
     * 调用分享方法
     */
    public static void openShareModule(final Activity context,
                                       final int requestCode,
                                       Boolean isTitleHidden,
                                       List<String> channels,
                                       List<String> operations,
                                       String title,
                                       String content,
                                       String desc,
                                       String url,
                                       String shareURLString,
                                       String image,
                                       String thumbURLString,
                                       String shareImageURLString,
                                       String carId,
                                       String scene,
                                       String carSeriseModel,
                                       Integer carNum,
                                       String platform,
                                       String miniProgramProps,
                                       String prefix,
                                       String installmentParams,
                                       String extraData,
                                       String carType,
                                       String minSalePrice,
                                       String minInstallment,
                                       String attr,
                                       Boolean isSyncChannel,
                                       String control,
                                       String burySource,
                                       Double dyStatusCode,
                                       String jumpLink
    ) {
        /**
         * 返回的是 PopupWindow 的 anchor view
         *
         * 可能是 LinearLayout 也可能是 FrameLayout ，
         * 可能是 ScrollView 也可能是 空View
         *
         * 不管怎样，这里传参就行
         */
        final View parentView = context.getWindow().getDecorView().findViewById(android.R.id.content);

        /**
         * 临时变量，会在内部类中使用
         */
        final String cardUrlTempVariable = url;
        // image is only the starting candidate; thumbURLString or shareImageURLString may replace
        // it inside the Runnable.
        final String imageTempVariable = image;
        // content is the default description, used unless desc is non-empty.
        final String contentTempVariable = content;

        // All the work lives in this Runnable so the same steps can either run now or be posted to
        // the main thread.
        Runnable openShareRunnable = new Runnable() {
            @Override
            public void run() {
                // 处理 图片
                /**
                 * 图片扩展名为 HEIC 时，追加 OSS 转换为 jpg 的处理参数
                 */
                String imgStr = imageTempVariable;
                // Empty or null images skip the rewrite. The match on ".HEIC" is case sensitive,
                // so a lowercase .heic is left unchanged.
                if (!TextUtils.isEmpty(imgStr)) {
                    // Example: "a.HEIC" becomes "a.HEIC?x-oss-process=image/format,jpg".
                    // "a.HEIC?x-oss-process=image/resize,w_100" becomes
                    // "a.HEIC?x-oss-process=image/resize,w_100/format,jpg". A link that already
                    // contains "/format,jpg" is kept as is.
                    if(imgStr.contains(".HEIC")){
                        if(imgStr.contains("?x-oss-process=image")){
                            if(!imgStr.contains("/format,jpg")){
                                imgStr = imgStr + "/format,jpg";
                            }
                        } else{
                            if(!imgStr.contains("/format,jpg")) {
                                imgStr = imgStr + "?x-oss-process=image/format,jpg";
                            }
                        }
                    }
                }

                // The rewritten image applies only to image. Any thumbURLString or
                // shareImageURLString chosen below is used without the HEIC rewrite.
                String contentTemp = contentTempVariable;
                String shareUrlTemp = cardUrlTempVariable;
                String shareDesc = contentTemp;

                // A non-empty shareURLString takes precedence over url as the share link.
                if (!TextUtils.isEmpty(shareURLString)) {
                    shareUrlTemp = shareURLString;
                }
                // The image precedence runs shareImageURLString, then thumbURLString, then image,
                // because the later check overwrites the earlier one. With all three set,
                // shareImageURLString is used.
                if (!TextUtils.isEmpty(thumbURLString)) {
                    imgStr = thumbURLString;
                }
                if (!TextUtils.isEmpty(shareImageURLString)) {
                    imgStr = shareImageURLString;
                }
                // A non-empty desc replaces content as the description passed to setContent.
                if (!TextUtils.isEmpty(desc)) {
                    shareDesc = desc;
                }

                //如果是隐藏title，那么hasHeader为false，否则总是为true
                boolean hasHeaderFlag = isTitleHidden != null ? !isTitleHidden : true;

                // 分享类型 0：链接分享
                ShareConstructorParam.Builder builder = new ShareConstructorParam.Builder()
                        .setShareType(0)
                        .hasHeader(hasHeaderFlag)
                        .setAddChannel(true)
                        .setTitle(title)
                        .setContent(shareDesc)
                        .setImgUrl(imgStr)
                        .setUrl(shareUrlTemp)
                        .setCarId(carId)
                        .setScene(scene)
                        .setCarModelName(carSeriseModel)
                        .setShareCarNum(carNum == null ? "" : Integer.toString(carNum))
                        .setSavePrice(prefix)
                        .setInstallmentParamsJson(installmentParams)
                        .setMinInstallment(minInstallment)
                        .setMinSalePrice(minSalePrice)
                        .setCarType(carType)
                        .setPlatform(platform)
                        .setExtraDataJson(extraData)
                        .setAttrJson(attr)
                        .setBurySource(burySource)
                        .setIsSyncChannel(isSyncChannel == null ? false : isSyncChannel)
                        .setDyStatusCode(StringUtils.convertToInt(dyStatusCode, 0))
                        .setJumpLink(jumpLink);

                // The final link is empty only when both url and shareURLString are empty. The
                // share then becomes type 1, and hasHeader(false) overrides the header flag
                // computed from isTitleHidden.
                if(TextUtils.isEmpty(shareUrlTemp)){
                    //没有分享链接时改为图片分享（类型 1），不显示头部、拷贝链接和预览
                    builder = builder.setShareType(1)
                            .hasHeader(false)
                            .hasCopyLink(false)
                            .hasPreview(false);
                }

                // data stays null when no props are given, and the binding check before show then
                // reads false.
                MiniProgramData data = null;
                if (!TextUtils.isEmpty(miniProgramProps)) {
                    // The parsed data is copied field by field into a MiniProgramModel, and the
                    // builder receives both the model and the parsed data.
                    data = MiniProgramPropsParser.safeParse(miniProgramProps);
                    MiniProgramModel model = new MiniProgramModel();
                    model.setTitle(data.miniTitle);
                    model.setDescription(data.miniDesc);
                    model.setImgUrl(data.hdImageURLString);
                    model.setWebpageUrl(data.miniURLString);
                    model.setUserName(data.userName);
                    model.setPath(data.path);
                    model.setMiniProgramTest(data.miniProgramTest);
                    builder.setMiniProgramModel(model);
                    builder.setMiniProgramData(data);
                }

                // control is JSON that maps string keys to ControlModel objects. Gson throws on
                // malformed JSON, and that would happen inside this Runnable.
                if (!TextUtils.isEmpty(control)) {
                    Map<String, ControlModel> controlMap = GsonSingleton.getGsonInstance().fromJson(control, new TypeToken<Map<String, ControlModel>>(){}.getType());
                    builder.setControl(controlMap);
                }

                // Runs after the mini program model, data and control have been set on the
                // builder, and also receives the raw props string.
                ChannelsConverter.convert(builder, channels, miniProgramProps);

                // Without a final image, the requested operations are replaced by an empty list.
                // For example, operations such as a poster request are dropped when image,
                // thumbURLString and shareImageURLString are all empty.
                if (TextUtils.isEmpty(imgStr)) {
                    OperationsConverter.convert(builder, new ArrayList<String>(), carId);
                }else{
                    OperationsConverter.convert(builder, operations, carId);
                }

                //小程序是否绑定
                boolean isMiniappBinded = data != null && data.isMiniAppBinded();
                /**
                 * 显示分享窗口，点击回调中带上请求码用于结果回调
                 */
                ShareSocialWindowDelegate
                        .getShareSocialInstance(context,
                                parentView,
                                builder.build(),
                                new ShareClickListenerImp(isMiniappBinded, new ShareResultCallBackImp(requestCode)))
                        .show();
            }
        };

        // 切换到主线程显示
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // Off the main thread, the Runnable is queued through the anchor view so it runs on
            // the main thread, and this method returns before the panel shows.
            parentView.post(openShareRunnable);
        } else {
            // On the main thread, the panel is built and shown before this method returns.
            openShareRunnable.run();
        }
    }

}
