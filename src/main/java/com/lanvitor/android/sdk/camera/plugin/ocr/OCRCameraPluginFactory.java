package com.lanvitor.android.sdk.camera.plugin.ocr;

import android.graphics.Bitmap;

import com.lanvitor.android.sdk.camera.CameraContext;
import com.lanvitor.android.sdk.camera.enums.MainType;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.ICameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.R;
import com.lanvitor.android.sdk.camera.plugin.utils.CameraFileUtils;
import com.lanvitor.android.sdk.camera.plugin.utils.OCRUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A recognition plugin: the picture inside the card frame (or one picked from the album) goes to
 * the recognition service, and its fields go back to the caller, or to the plugin's result
 * protocol. A failed recognition keeps the camera open for another try.
 */
public abstract class OCRCameraPluginFactory implements ICameraPluginFactory {

    /**
     * The id the plugin is registered and reported under, which is also the picture type sent to
     * the recognition service.
     */
    protected abstract String getPluginId();

    /**
     * Passed with the id to setPluginType. Only the id goes to the recognition service.
     */
    protected abstract String getPluginName();

    @Override
    public CameraPlugin newInstance(CameraContext cameraContext) {
        // Both paths end in recognize: a cropped shot once it is saved, and a picture picked from
        // the album.
        return new CameraPlugin.Builder()
                .setMaskViewLayoutRes(R.layout.ocr_mask_card, 0x80000000)
                .setTipsViewLayoutRes(R.layout.ocr_tips)
                .setOnTakeCropPictureListener(new CameraPlugin.OnTakePictureListener() {
                    @Override
                    public void onTakePicture(CameraContext ctx, CameraPlugin plugin, Bitmap bitmap) {
                        // savePhoto returns null when the picture cannot be written. Nothing is
                        // then recognised and no loading is shown.
                        String path = CameraFileUtils.savePhoto(bitmap);
                        if (path != null) {
                            recognize(ctx, plugin, path);
                        }
                    }
                })
                .setReceiveImagePathListener(new CameraPlugin.OnReceiveImagePathListener() {
                    @Override
                    public void onReceiveImagePath(CameraContext ctx, CameraPlugin plugin, String imagePath) {
                        recognize(ctx, plugin, imagePath);
                    }
                })
                .setMainType(MainType.TYPE_TAKE_SCAN)
                .setPluginType(getPluginId(), getPluginName())
                .setDefaultToolsList("flash", "album")
                .build();
    }

    private void recognize(final CameraContext ctx, final CameraPlugin plugin, final String imagePath) {
        // Every outcome below hides this again: success, refusal and error.
        ctx.showLoading("正在识别");
        Observable.fromCallable(new Callable<HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> call() throws Exception {
                // Runs on an io thread because the network call blocks.
                return OCRUtils.recognizePhoto(imagePath, getPluginId());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HashMap<String, Object>>() {
            @Override
            public void accept(HashMap<String, Object> result) {
                ctx.hideLoading();
                // Anything but a Boolean true counts as a failure, a missing key included. The
                // callback is not invoked then.
                if (!Boolean.TRUE.equals(result.get("success"))) {
                    ctx.showToast(R.drawable.camera_plugin_icon_fail, "识别失败");
                    return;
                }
                // Adds the local path to the returned fields. This is skipped when data is not a
                // map.
                if (result.get("data") instanceof Map) {
                    ((Map<String, Object>) result.get("data")).put("imagePath", imagePath);
                }
                ctx.invokeCallback(plugin, result);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                ctx.hideLoading();
                // HTTP errors and unparsable answers thrown by OCRUtils end here, with the same
                // toast as a refusal.
                ctx.showToast(R.drawable.camera_plugin_icon_fail, "识别失败");
            }
        });
    }
}
