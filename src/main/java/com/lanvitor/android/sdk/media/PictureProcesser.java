/*
 * Turns a list of picture entries into images with a caption strip, off the main thread. For each
 * entry it downloads the image with the account token as a request header and renders the entry's
 * introduce text into a screen-wide, 100 dp tall TextView. It then joins both bitmaps with
 * BitmapUtils.mergeBitmap, stores the result on the entry and emits it. Emitted entries reach
 * MergeCallBack on the main thread, one call per successfully merged picture, in list order.
 */
package com.lanvitor.android.sdk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.sdk.media.model.PictureMergeEntity;
import com.lanvitor.android.sdk.media.util.BitmapUtils;
import com.lanvitor.android.sdk.media.util.ScreenUtils;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class PictureProcesser {

    public static void mergePicturewithText(final Context context, final List<PictureMergeEntity> infoMerge2Picture, final MergeCallBack callBack) {
        Observable.create(new ObservableOnSubscribe<PictureMergeEntity>() {
            @Override
            public void subscribe(ObservableEmitter<PictureMergeEntity> emitter) throws Exception {
                // Without an SDK session the header is sent with an empty token.
                String token = "";
                if (Sdk.getLazyPattern() != null) {
                    token = Sdk.getLazyPattern().getAccountInfo().getToken();
                }
                // One TextView is built once and reused for every entry; the drawing cache lets
                // getDrawingCache render its current text as a bitmap.
                View bottomIntroduce = View.inflate(context, R.layout.bottom_introduce, null);
                TextView textView = (TextView) bottomIntroduce.findViewById(R.id.tv_introduce);
                int screenWidth = ScreenUtils.getScreenWidth(context);
                textView.setDrawingCacheEnabled(true);
                for (PictureMergeEntity pictureMergeEntity : infoMerge2Picture) {
                    try {
                        URL url = new URL(pictureMergeEntity.getImgUrl());
                        URLConnection urlConnection = url.openConnection();
                        urlConnection.setRequestProperty("Lanvitor-Security-Token", token);//添加返回图片的权限请求
                        InputStream inputStream = urlConnection.getInputStream();
                        Bitmap srcBitmap = BitmapFactory.decodeStream(inputStream);

                        textView.setText(pictureMergeEntity.getIntroduce());
                        // A view that is never attached gets no layout pass, so it is laid out by
                        // hand to screen width by 100 dp before its cache is drawn.
                        textView.layout(0, 0, screenWidth, ScreenUtils.dip2px(context, 100));
                        Bitmap mergeBitmap = BitmapUtils.mergeBitmap(srcBitmap, textView.getDrawingCache());
                        // Dropping the cache makes the next entry's text be drawn anew instead of
                        // reusing the previous bitmap.
                        textView.destroyDrawingCache();
                        // The downloaded source is no longer needed once merged.
                        srcBitmap.recycle();

                        pictureMergeEntity.setBitmap(mergeBitmap);
                        emitter.onNext(pictureMergeEntity);
                    } catch (Exception e) {
                        Log.e("PictureProcesser", "merge failed: " + pictureMergeEntity.getImgUrl(), e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PictureMergeEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PictureMergeEntity pictureMergeEntity) {
                        // Receives the same entry object that was passed in, now carrying the
                        // merged bitmap.
                        callBack.mergeFinished(pictureMergeEntity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("PictureProcesser", "merge failed", e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Called on the main thread once per successfully merged entry.
     */
    public interface MergeCallBack {
        void mergeFinished(PictureMergeEntity costumBitmap);
    }
}
