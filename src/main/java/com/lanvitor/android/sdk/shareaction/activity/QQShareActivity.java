/*
 * Runs one QQ or QZone share described by the launching intent and reports its outcome to the
 * callback waiting in ActionQueue. onCreate reads a "channel:contentType" protocol and the
 * matching payload, turns a numeric icon resource into a saved file, then dispatches to a Tencent
 * share call. Local images first pass through an RxJava chain that resolves and compresses them on
 * the io scheduler and shares on the main thread. Tencent's result comes back through
 * onActivityResult into QQIUiListener, which notifies the callback and finishes. Failures go
 * through handleError.
 */
package com.lanvitor.android.sdk.shareaction.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.interfaces.IShareActionCallBack;
import com.lanvitor.android.sdk.shareaction.model.ImageModel;
import com.lanvitor.android.sdk.shareaction.model.ShareModel;
import com.lanvitor.android.sdk.shareaction.rxprocess.ObtainCompressImagePath;
import com.lanvitor.android.sdk.shareaction.rxprocess.ObtainImagePath;
import com.lanvitor.android.sdk.shareaction.shareimp.ActionQueue;
import com.lanvitor.android.sdk.shareaction.util.ShareFileUtil;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleToFlowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.reactivestreams.Subscription;

/**
 * 通过 协议值 取出 渠道 和 分享的数据类型
 * 根据 协议值中的 分享数据类型 强转为对应的数据
 * 调起腾讯分享统一入口URL就分享单图/单图文
 * 或 调起 分享单图到QZone 和分享多图到QZone
 */

public class QQShareActivity extends Activity {
    /**
     * Payload for the imageText content type; checkArgs may rewrite its icon URL to a saved file
     * path.
     */
    private ShareModel mShareModel;
    /**
     * Image paths for the mutilImages type; they are handed to QZone as given.
     */
    private ArrayList<String> mShareImages;
    /**
     * Image reference for the singleImage type; it is resolved and compressed before sharing.
     */
    private String mShareSingleImage;
    /**
     * Raw protocol, e.g. "qzone:singleImage": the part before the colon picks the channel and the
     * part after picks the payload type. Each getter splits it again.
     */
    private String mProtocol;
    /**
     * The launcher must put the protocol under KEY_SHARE_PROTOCOL and a payload whose type matches
     * the protocol under KEY_SHARE_DATA: a Parcelable ShareModel, a String list or a String.
     */
    public static final String KEY_SHARE_DATA = "QQShareActivity.key_share_data";
    public static final String KEY_SHARE_PROTOCOL = "QQShareActivity.key_share_protocol";
    /**
     * Kept in a field because onActivityResult must pass this same listener to
     * Tencent.onActivityResultData.
     */
    private QQIUiListener mQQIUiListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    private void handleIntent() {
        // checkArgs can call handleError, which finishes the screen; then nothing is shared.
        if (readData(getIntent())) {
            checkArgs();
            if (!isFinishing()) {
                share();
            }
        } else {
            handleError("QQShareActivity readData 失败");
        }
    }

    /**
     * Returns false when the intent is null, the protocol is malformed or the content type is
     * unknown, and the caller then reports an error. Otherwise it fills only the field that
     * matches the type and leaves the other two unset.
     */
    private boolean readData(Intent intent) {
        if (intent != null) {
            mProtocol = intent.getStringExtra(KEY_SHARE_PROTOCOL);
            if (!checkProtocol()) {
                return false;
            }
            switch (getContentTypeFromProtocol()) {
                case "imageText":
                    mShareModel = intent.getParcelableExtra(KEY_SHARE_DATA);
                    return true;
                case "mutilImages":
                    mShareImages = intent.getStringArrayListExtra(KEY_SHARE_DATA);
                    return true;
                case "singleImage":
                    mShareSingleImage = intent.getStringExtra(KEY_SHARE_DATA);
                    return true;
                default:
                    Log.e("ShareConfig", "不支持的分享类型");
                    return false;
            }
        }
        Log.e("ShareConfig", "readData param Intent should never be Null");
        return false;
    }

    private boolean checkProtocol() {
        // The protocol needs exactly one colon. "qq:imageText" splits into two parts and passes,
        // while "qq" gives one part and "qq:a:b" gives three. "qq:" also gives one part, because
        // split drops trailing empty strings.
        if (TextUtils.isEmpty(mProtocol) || 2 != mProtocol.split(":").length) {
            Log.e("ShareConfig", "QQ或QZone协议不存在或协议长度错误");
            return false;
        }
        return true;
    }

    private String getChannelFromProtocol() {
        return mProtocol.split(":")[0];
    }

    private String getContentTypeFromProtocol() {
        return mProtocol.split(":")[1];
    }

    private void checkArgs() {
        // For imageText, an icon that is non-empty and starts with neither "http" nor "/" is read
        // as a drawable resource id, e.g. "12345". The decoded bitmap is saved through
        // ShareFileUtil as "resid_12345" and its path replaces the icon, so later steps only see
        // URLs or paths.
        if (getContentTypeFromProtocol().equals("imageText")) {
            String iconUrl = mShareModel.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                if (!iconUrl.startsWith("http") && !iconUrl.startsWith("/")) {
                    try {
                        int resId = Integer.parseInt(iconUrl);
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                        mShareModel.setIconUrl(ShareFileUtil.saveImage(this, bitmap, "resid_" + resId));
                    } catch (NumberFormatException e) {
                        // Non-numeric text such as "icon.png" ends up here. Each catch calls
                        // handleError, which finishes the activity, so handleIntent then skips
                        // share.
                        handleError("网页分享时，请设置正确的图片resID");
                    } catch (NullPointerException e) {
                        handleError("网页分享时，读取resID图片失败");
                    } catch (Exception e) {
                        handleError("网页分享时，resID图片保存本地失败");
                    }
                }
            }
        }
    }

    private void share() {
        // A missing Tencent instance is reported through the callback. An unknown channel instead
        // throws IllegalStateException.
        if (ShareEngine.getTenCent() == null) {
            handleError("QQ 分享 SDK 加载失败");
        } else {
            switch (getChannelFromProtocol()) {
                case "qq":
                    shareToQQ();
                    break;
                case "qzone":
                    shareToQZone();
                    break;
                default:
                    throw new IllegalStateException("您还没有指定分享渠道");
            }
        }
    }

    private void shareToQQ() {
        // QQ accepts only imageText and singleImage; "qq:mutilImages" passes readData but throws
        // here.
        switch (getContentTypeFromProtocol()) {
            case "imageText":
                shareWebPageToQQ();
                break;
            case "singleImage":
                shareSingleImageToQQ();
                break;
            default:
                throw new IllegalStateException("请选择分享类型");
        }
    }

    private void shareWebPageToQQ() {
        // Final because the Rx subscriber below adds the image and target URL to this same bundle
        // later.
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, mShareModel.getTitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mShareModel.getSummary());
        // An icon that is not an http URL is treated as a local path, possibly one written by
        // checkArgs. It is resolved and compressed off the main thread and sent as
        // SHARE_TO_QQ_IMAGE_LOCAL_URL. An http URL, or an empty icon, goes straight to
        // SHARE_TO_QQ_IMAGE_URL.
        if (!TextUtils.isEmpty(mShareModel.getIconUrl()) && !mShareModel.getIconUrl().startsWith("http")) {
            SingleToFlowable.just(mShareModel.getIconUrl())
                    .map(new ObtainImagePath())
                    .map(new ObtainCompressImagePath())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new FlowableSubscriber<ImageModel>() {
                        @Override
                        public void onSubscribe(Subscription s) {
                            // One item is requested, matching the single value that just emits.
                            s.request(1);
                        }

                        @Override
                        public void onNext(ImageModel imageModel) {
                            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageModel.getImagePath());
                            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShareModel.getLinkUrl());
                            // getFirstAction is evaluated before the listener's constructor clears
                            // the working queue, so the callback is read before the clear.
                            mQQIUiListener = new QQIUiListener(ActionQueue.INSTANCE.getFirstAction());
                            ShareEngine.getTenCent().shareToQQ(QQShareActivity.this, params, mQQIUiListener);
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Failures while resolving or compressing the image go to handleError
                            // with the throwable's message.
                            onLoadFailCallback(t);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShareModel.getIconUrl());
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShareModel.getLinkUrl());
            mQQIUiListener = new QQIUiListener(ActionQueue.INSTANCE.getFirstAction());
            ShareEngine.getTenCent().shareToQQ(QQShareActivity.this, params, mQQIUiListener);
        }
    }

    private void shareSingleImageToQQ() {
        // Resolves and compresses mShareSingleImage, then shares it as a pure image
        // (SHARE_TO_QQ_TYPE_IMAGE) using the local path.
        SingleToFlowable.just(mShareSingleImage)
                .map(new ObtainImagePath())
                .map(new ObtainCompressImagePath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<ImageModel>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(1);
                    }

                    @Override
                    public void onNext(ImageModel imageModel) {
                        Bundle params = new Bundle();
                        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageModel.getImagePath());
                        mQQIUiListener = new QQIUiListener(ActionQueue.INSTANCE.getFirstAction());
                        ShareEngine.getTenCent().shareToQQ(QQShareActivity.this, params, mQQIUiListener);
                    }

                    @Override
                    public void onError(Throwable t) {
                        onLoadFailCallback(t);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void shareToQZone() {
        // imageText uses req_type 1 with title, summary, a one-image list and target link through
        // shareToQzone. mutilImages uses req_type 3 with the given paths through publishToQzone.
        // singleImage is compressed first.
        switch (getContentTypeFromProtocol()) {
            case "imageText":
                // A QZone web share needs an image, so an empty icon is reported as an error and
                // Tencent is never called.
                if (TextUtils.isEmpty(mShareModel.getIconUrl())) {
                    onLoadFailCallback(new Throwable("QQ空间不设置IconUrl则无法分享"));
                } else {
                    Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", mShareModel.getTitle());
                    params.putString("summary", mShareModel.getSummary());
                    ArrayList<String> images = new ArrayList<>();
                    images.add(mShareModel.getIconUrl());
                    params.putStringArrayList("imageUrl", images);
                    params.putString("targetUrl", mShareModel.getLinkUrl());
                    mQQIUiListener = new QQIUiListener(ActionQueue.INSTANCE.getFirstAction());
                    ShareEngine.getTenCent().shareToQzone(QQShareActivity.this, params, mQQIUiListener);
                }
                break;
            case "mutilImages":
                Bundle params = new Bundle();
                params.putInt("req_type", 3);
                // Unlike singleImage, these paths are not resolved or compressed here.
                params.putStringArrayList("imageUrl", mShareImages);
                mQQIUiListener = new QQIUiListener(ActionQueue.INSTANCE.getFirstAction());
                ShareEngine.getTenCent().publishToQzone(QQShareActivity.this, params, mQQIUiListener);
                break;
            case "singleImage":
                shareSingleImageToQZone();
                break;
            default:
                throw new IllegalStateException("请选择分享类型");
        }
    }

    private void shareSingleImageToQZone() {
        // Same resolve-and-compress chain as the QQ single-image path. The result is wrapped in a
        // one-element list and published with req_type 3, like a multi-image post.
        SingleToFlowable.just(mShareSingleImage)
                .map(new ObtainImagePath())
                .map(new ObtainCompressImagePath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<ImageModel>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(1);
                    }

                    @Override
                    public void onNext(ImageModel imageModel) {
                        Bundle params = new Bundle();
                        params.putInt("req_type", 3);
                        ArrayList<String> local = new ArrayList<>();
                        local.add(imageModel.getImagePath());
                        params.putStringArrayList("imageUrl", local);
                        mQQIUiListener = new QQIUiListener(ActionQueue.INSTANCE.getFirstAction());
                        ShareEngine.getTenCent().publishToQzone(QQShareActivity.this, params, mQQIUiListener);
                    }

                    @Override
                    public void onError(Throwable t) {
                        onLoadFailCallback(t);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * QQ / QZone 分享结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ and QZone request codes both go to the same listener, which reports the result and
        // finishes. Any other request code only finishes the screen and notifies no callback.
        if (requestCode == Constants.REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQIUiListener);
        } else if (requestCode == Constants.REQUEST_QZONE_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQIUiListener);
        } else {
            finish();
        }
    }

    private void onLoadFailCallback(Throwable t) {
        handleError(t.getMessage());
    }

    @Override
    protected void onDestroy() {
        // A null token makes removeCallbacksAndMessages drop every pending runnable and message on
        // the engine's shared main handler, not only those posted here.
        ShareEngine.getMainHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Adapts Tencent's IUiListener to the share callback. Complete, error and cancel each notify
     * the callback when one was given, then finish the activity.
     */
    private class QQIUiListener implements IUiListener {
        private IShareActionCallBack mShareListener;

        private QQIUiListener(IShareActionCallBack shareListener) {
            this.mShareListener = shareListener;
            // The working queue is cleared as soon as a share is issued, before Tencent returns
            // any result.
            ActionQueue.INSTANCE.clearWorkingQueue();
        }

        @Override
        public void onComplete(Object o) {
            if (mShareListener != null) {
                mShareListener.onComplete();
            }
            QQShareActivity.this.finish();
        }

        @Override
        public void onError(UiError uiError) {
            if (mShareListener != null) {
                mShareListener.onError(uiError.errorMessage);
            }
            QQShareActivity.this.finish();
        }

        @Override
        public void onCancel() {
            if (mShareListener != null) {
                mShareListener.onCancel();
            }
            QQShareActivity.this.finish();
        }
    }

    /**
     * Takes the pending callback and clears the working queue at once, but posts onError to the
     * main handler so it runs after the current step. finish is requested right away. Read,
     * argument, SDK-load and image-processing failures all end here.
     */
    private void handleError(final String errorMsg) {
        final IShareActionCallBack callBack = ActionQueue.INSTANCE.popQueue();
        ActionQueue.INSTANCE.clearWorkingQueue();
        ShareEngine.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(errorMsg);
            }
        });
        finish();
    }
}
