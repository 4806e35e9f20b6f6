/*
 * Builds the ordinary photo-taking camera plugin and tracks device orientation, so captured photos
 * can be rotated to match how the phone is held. newInstance registers an accelerometer listener
 * whose readings are bucketed into 0, 90 or 270 degrees. Each reading is posted through a Handler
 * into the shared rotation field. The take-picture listener reads that field, rotates the bitmap,
 * saves it and reports the saved path to the result protocol. The sensor listener is unregistered
 * when the plugin is released.
 */
package com.lanvitor.android.sdk.camera.plugin.common.takepic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lanvitor.android.sdk.camera.CameraContext;
import com.lanvitor.android.sdk.camera.enums.MainType;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.DefaultCameraSdk;
import com.lanvitor.android.sdk.camera.plugin.ICameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.utils.CameraFileUtils;

import java.util.HashMap;

public class TakePicCameraPluginFactory implements ICameraPluginFactory {

    public static final String PLUGIN_TAKEPIC = "takePicture";
    private static final String DEFAULT_PROTOCOL = DefaultCameraSdk.getScheme() + "://open/kirinShowImage";
    /**
     * Latest bucketed device rotation in degrees. It is written by the Handler and read when a
     * picture is taken; 0 until the first sensor event arrives.
     */
    private int rotation = 0;

    @Override
    public CameraPlugin newInstance(CameraContext ctx) {
        SensorManager orientationSensorManager = (SensorManager) ctx.getActivity().getSystemService(Context.SENSOR_SERVICE);
        // A Handler made without a Looper argument binds to the looper of the thread calling
        // newInstance, so rotation updates run there. Message 1000 carries the rotation in arg1.
        Handler orientationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1000)
                    rotation = msg.arg1;
            }
        };

        // 注册方向监听器
        final SensorEventListener orientationListener = new OrientationSensorListener(orientationHandler);
        // Samples at SENSOR_DELAY_UI; the listener stays registered until onReleasePlugin runs.
        orientationSensorManager.registerListener(orientationListener,
                orientationSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);

        return new CameraPlugin.Builder()
                .setOnTakePictureListener(new CameraPlugin.OnTakePictureListener() {
                    @Override
                    public void onTakePicture(CameraContext ctx, CameraPlugin plugin, Bitmap bitmap) {
                        // Only sideways holds rotate the image. The bitmap is turned by minus the
                        // rotation, e.g. rotation 90 turns it 90 degrees counterclockwise and
                        // swaps its width and height.
                        if(rotation == 90 || rotation == 270) {
                            Matrix m = new Matrix();
                            m.setRotate(-rotation);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(), m, false);
                        }
                        ctx.getActivity();
                        String filePath = CameraFileUtils.savePhoto(bitmap);
                        // If saving fails, nothing is reported to the caller.
                        if (filePath == null) {
                            return;
                        }
                        // A plugin-specific result protocol wins; an empty or null one falls back
                        // to the kirinShowImage route on the SDK scheme.
                        String resultProtocol = TextUtils.isEmpty(plugin.getResultProtocol()) ? DEFAULT_PROTOCOL : plugin.getResultProtocol();
                        HashMap<String, Object> resultMap = new HashMap<>();
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("imagePath", filePath);
                        resultMap.put("success", true);
                        resultMap.put("data", dataMap);
                        // Sends e.g. {success=true, data={imagePath=filePath}} to the chosen
                        // protocol.
                        ctx.invokeCallback(plugin, resultProtocol, resultMap);
                    }
                })
                .setOnTakeCropPictureListener(new CameraPlugin.OnTakePictureListener() {
                    @Override
                    public void onTakePicture(CameraContext ctx, CameraPlugin plugin, Bitmap bitmap) {
                        Log.e("Test", "here");
                    }
                })
                .setMainType(MainType.TYPE_TAKE_PICTURE)
                .setDefaultToolsList("flash", "cameraToggle")
                .setPluginType(PLUGIN_TAKEPIC, "普通拍照")
                .setCameraPluginLifecycleListener(new CameraPlugin.SimpleLifecycle() {
                    @Override
                    public void onEnterPlugin(CameraContext cameraContext, CameraPlugin cameraPlugin) {
                    }

                    @Override
                    public void onReleasePlugin(CameraContext cameraContext, CameraPlugin cameraPlugin) {
                        // Pairs with the registerListener call in newInstance, so the sensor stops
                        // delivering once the plugin is released.
                        orientationSensorManager.unregisterListener(orientationListener);
                    }
                })
                .build();
    }
    /**
     * Converts raw accelerometer vectors into one of three rotation buckets and posts each one as
     * message 1000 to the Handler.
     */
    private class OrientationSensorListener implements SensorEventListener {

        /** 未知方向 */
        public static final int ORIENTATION_UNKNOWN = -1;

        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        private Handler rotateHandler;

        public OrientationSensorListener(Handler rotateHandler) {
            this.rotateHandler = rotateHandler;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            float x = -values[_DATA_X];
            float y = -values[_DATA_Y];
            float z = -values[_DATA_Z];
            // Squared gravity in the screen plane, compared with the squared z component below.
            float magnitude = x * x + y * y;
            // 当屏幕接近直立时计算方向
            if (magnitude * 4 >= z * z) {
                float oneEightyOverPi = 57.29577957855f;
                // Angle in degrees of the in-plane gravity vector; the constant is 180/π.
                float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
                orientation = 90 - Math.round(angle);
                // 标准化
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }

            int out = 0;
            // Orientation strictly between 45 and 135 maps to 270, and strictly between 225 and
            // 315 maps to 90. Everything else, including -1 and the exact boundaries, maps to 0;
            // e.g. orientation 100 gives out=270.
            if (orientation > 45 && orientation < 135)
                out = 270;
            else if (orientation > 225 && orientation < 315)
                out = 90;
            else
                out = 0;
            // Posts on every sensor event, even when the bucket has not changed.
            if (rotateHandler != null)
                rotateHandler.obtainMessage(1000, out, 0).sendToTarget();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }
}
