/*
 * Uploads an image file on a background thread and reports the resulting URL through the router
 * callback for the given request code. UploadUtils.syncPutObjectFromFile runs on an IO scheduler.
 * On success the main thread builds a map with success=true and data.imageUrl. On any error the
 * map holds only success=false.
 */
package com.lanvitor.android.sdk.camera.plugin;

import android.content.Context;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.camera.plugin.utils.UploadUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class UploadImageRouter {

    /**
     * The context argument is not read; the result arrives later through Router.invokeCallback.
     */
    public static void upload(Context context, final int requestCode, final String imagePath) {
        Observable.just(imagePath).map(new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                // Reads the captured imagePath rather than the emitted value s; both hold the same
                // string here.
                return UploadUtils.syncPutObjectFromFile(imagePath);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String url) throws Exception {
                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put("success", true);
                // The URL is nested under "data", e.g. {success=true, data={imageUrl=url}}, the
                // same shape the other success callbacks in this package use.
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("imageUrl", url);
                resultMap.put("data", dataMap);
                Router.invokeCallback(requestCode, resultMap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put("success", false);
                Router.invokeCallback(requestCode, resultMap);
            }
        });
    }
}
