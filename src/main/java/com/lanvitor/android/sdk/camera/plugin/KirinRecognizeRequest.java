/*
 * Runs photo recognition off the main thread and reports the outcome through the router callback
 * for the given request code. The image path goes to OCRUtils.recognizePhoto on an IO scheduler.
 * The resulting map is delivered on the main thread as it is. Any error instead yields a map
 * holding only success=false.
 */
package com.lanvitor.android.sdk.camera.plugin;

import android.content.Context;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.camera.plugin.utils.OCRUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class KirinRecognizeRequest {

    /**
     * The context parameter is not read. The call returns at once, and the callback fires later
     * with either the recognition map or the failure map.
     */
    public static void recognize(Context context, final int requestCode, final String imagePath, final String imageType) {
        Observable.just(imagePath).map(new Function<String, HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> apply(String s) throws Exception {
                return OCRUtils.recognizePhoto(s, imageType);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HashMap<String, Object>>() {
            @Override
            public void accept(HashMap<String, Object> stringObjectHashMap) throws Exception {
                Router.invokeCallback(requestCode, stringObjectHashMap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The failure map carries no message or data, so callers can tell it apart only by
                // the success flag.
                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put("success", false);
                Router.invokeCallback(requestCode, resultMap);
            }
        });
    }
}
