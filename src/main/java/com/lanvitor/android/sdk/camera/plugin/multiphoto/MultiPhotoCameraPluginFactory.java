/*
 * Builds a camera plugin that walks the user through a fixed series of guided photos, each shown
 * with its own overlay mask. newInstance feeds the subclass's item list into a horizontal
 * PhotoAdapter strip and routes the adapter's callbacks to the camera context: the mask image, the
 * shutter's enabled state and the action button. An accelerometer listener posts a snapped
 * rotation to a handler, which turns the mask and thumbnails and keeps the angle used to
 * straighten each capture. Clicking the action button reports the saved paths. Releasing the
 * plugin deletes those files unless the action was clicked, then stops the sensor.
 */
package com.lanvitor.android.sdk.camera.plugin.multiphoto;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.camera.CameraContext;
import com.lanvitor.android.sdk.camera.enums.MainType;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.ICameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.R;
import com.lanvitor.android.sdk.camera.plugin.utils.CameraFileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地多图拍照模板，如果不能满足需求，可以直接使用ICameraPluginFactory接口来自定义
 */
public abstract class MultiPhotoCameraPluginFactory implements ICameraPluginFactory {
    /**
     * Set only in onActionClick and read in onReleasePlugin; nothing shown sets it back to false.
     * Because it lives on the factory, it is shared by every plugin this factory instance builds.
     */
    private boolean clickDone = false;
    /**
     * Last rotation delivered by the handler, always 0, 90 or 270, since those are the only values
     * OrientationSensorListener sends; onTakePicture reads it to straighten landscape shots.
     */
    private int rotation = 0;

    /**
     * 获取新的实例
     *
     * @param context
     * @return
     */
    @Override
    public CameraPlugin newInstance(final CameraContext context) {
        final View view = LayoutInflater.from(context.getActivity()).inflate(R.layout.layout_multiphoto_mask, context.getCustomViewContainer(), false);
        final ImageView imageMask = (ImageView) view.findViewById(R.id.iv_model_mask);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_photo_guide);
        recyclerView.setLayoutManager(new LinearLayoutManager(context.getActivity(), LinearLayoutManager.HORIZONTAL, false));
        final List<PhotoItem> list = getModelItemList();
        final PhotoAdapter adapter = new PhotoAdapter(list);
        // An empty item list throws here. The adapter's selection also starts at 0, so the first
        // item's mask matches the slot the first capture fills.
        imageMask.setImageResource(list.get(0).mask);
        recyclerView.setAdapter(adapter);
        adapter.setOnChangedListener(new PhotoAdapter.OnChangedListener() {
            /**
             * 蒙版改变
             * @param resource
             */
            @Override
            public void onMaskChanged(int resource) {
                imageMask.setImageResource(resource);
            }

            /**
             * 完成状态改变
             * @param isComplete
             */
            @Override
            public void onCompleteStatusChanged(boolean isComplete) {
                // isComplete becomes true once no empty slot remains, so the shutter stays
                // disabled until a photo is deleted.
                context.setTakePhotoEnable(!isComplete); //设置拍照按钮禁用和启用
            }

            /**
             * 显示操作按钮
             * @param showAction
             */
            @Override
            public void onShowAction(boolean showAction) {
                context.setActionVisibility(showAction);//设置是否显示操作按钮
            }
        });

        final SensorManager manager = (SensorManager) context.getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Orientation changes are applied through this handler, so the view rotation and the
        // rotation field are updated on the handler's thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 1000 is the message code OrientationSensorListener sends; arg1 carries the
                // snapped rotation.
                if (msg.what == 1000) {
                    imageMask.setRotation(msg.arg1);
                    adapter.setRotation(msg.arg1);
                    rotation = msg.arg1;
                }
            }
        };
        final SensorEventListener listener = new OrientationSensorListener(handler);
        // The listener stays registered until onReleasePlugin unregisters it.
        manager.registerListener(listener, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);

        return new CameraPlugin.Builder()
                .setMaskView(view).setOnTakePictureListener(new CameraPlugin.OnTakePictureListener() {
                    @Override
                    public void onTakePicture(CameraContext cameraContext, CameraPlugin cameraPlugin, Bitmap bitmap) {
                        // Rotating by a quarter turn swaps the bitmap's dimensions: for example,
                        // 4000x3000 with rotation 90 becomes 3000x4000 after setRotate(-90).
                        if(rotation == 90 || rotation==270){//横屏时将图片旋转回正
                            Matrix matrix = new Matrix() ;
                            matrix.setRotate(-rotation);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        }
                        // setCurrentPhoto saves the file into the selected slot and moves the
                        // selection to the next empty slot. A position of -1 means every slot is
                        // filled, so the strip does not scroll.
                        adapter.setCurrentPhoto(bitmap);
                        int position = adapter.getSelectedPosition();
                        if (position != -1) {
                            recyclerView.scrollToPosition(position);
                        }
                    }
                }).setOnActionClickListener(new CameraPlugin.OnActionClickListener() {
                    @Override
                    public void onActionClick(CameraContext cameraContext, CameraPlugin cameraPlugin) {
                        // Set before the callback so that onReleasePlugin keeps the files that
                        // were handed to the caller.
                        clickDone = true;
                        actionClick(cameraContext, list);
                    }
                })
                .setActionViewLayoutRes(R.layout.action_view)
                .setMainType(MainType.TYPE_TAKE_PICTURE) //设置拍照
                .setDefaultToolsList("flash")//默认工具：闪光灯
                .setPluginType(getPluginName(), "模版拍照")//设置plugin的类型
                .setSupportZoom(true)//支持缩放
                .setCameraPluginLifecycleListener(new CameraPlugin.SimpleLifecycle() {
                    @Override
                    public void onEnterPlugin(CameraContext cameraContext, CameraPlugin cameraPlugin) {
                    }

                    @Override
                    public void onReleasePlugin(CameraContext cameraContext, CameraPlugin cameraPlugin) {
                        if (!clickDone) {
                            // Deletes every non-empty path in the shared list on a separate
                            // thread, so file removal does not block release.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (PhotoItem photoItem : list) {
                                        if (!TextUtils.isEmpty(photoItem.photoPath)) {
                                            CameraFileUtils.deleteFile(photoItem.photoPath);
                                        }
                                    }
                                }
                            }).start();
                        }
                        // Pending rotation messages are dropped before the listener is
                        // unregistered, so no queued message reaches the mask or the adapter after
                        // release.
                        handler.removeMessages(1000);
                        manager.unregisterListener(listener);
                    }
                }).build();
    }

    /**
     * 点击操作按钮
     * @param context
     * @param list
     */
    protected void actionClick(CameraContext context, List<PhotoItem> list) {
        // Result shape: success=true, data.imagePath as a map of photoName to photoPath, and plug
        // as the plugin name. Items without a photo are left out. For example, front saved at
        // /a.jpg and back empty give imagePath {front=/a.jpg}. If two items share a name, the
        // later one's path wins.
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        Map<String, String> photoMap = new HashMap<>();
        for (PhotoItem item : list) {
            if (!TextUtils.isEmpty(item.photoPath)) {
                photoMap.put(item.photoName, item.photoPath);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("imagePath", photoMap);
        result.put("data", data);
        result.put("plug", getPluginName());
        context.invokeCallback(result, true);
    }

    /**
     * 获取多图拍照列表，返回的是List<PhotoItem> 具体代码为 PhotoItem(String name,int maskResId);
     *
     * 例如
     * return Arrays.asList(
     *   new PhotoItem("front", R.drawable.sc_front_mask),
     *   new PhotoItem("lights", R.drawable.sc_lights_mask),
     *   new PhotoItem("accessory", R.drawable.sc_accessory_mask),
     *   new PhotoItem("panel", R.drawable.sc_panel_mask),
     *   new PhotoItem("inside", R.drawable.sc_inside_mask),
     *   new PhotoItem("trunk", R.drawable.sc_trunk_mask),
     *   new PhotoItem("fuel_tank", R.drawable.sc_fuel_tank_mask),
     *   new PhotoItem("back", R.drawable.sc_back_mask)
     * )
     *
     * @return List<PhotoItem>
     */
    public abstract List<PhotoItem> getModelItemList();

    /**
     * Used both as the plugin type id and as the "plug" value in the action result.
     */
    public abstract String getPluginName();

    /**
     * Turns the accelerometer's gravity vector into a tilt angle in degrees and snaps it to a mask
     * rotation.
     */
    public class OrientationSensorListener implements SensorEventListener {
        public static final int ORIENTATION_UNKNOWN = -1;
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        private Handler rotateHandler;

        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            float x = -values[_DATA_X];
            float y = -values[_DATA_Y];
            float z = -values[_DATA_Z];
            int orientation = ORIENTATION_UNKNOWN;
            // This is the squared length of the in-plane x-y component. When 4·(x²+y²) < z², the
            // phone is close to flat and orientation stays unknown. For example, lying flat gives
            // x≈0, y≈0, z≈9.8, so 0 < 96 and the result is unknown.
            float magnitude = x * x + y * y;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= z * z) {
                float oneEightyOverPi = 57.29577957855f;
                // atan2 returns radians, which are converted to degrees. Example: raw values (9.8,
                // 0, 0) give x=-9.8, y=0 and angle 180, so orientation is 90-180=-90, which
                // normalizes to 270.
                float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            int index = 0;
            // 将Sensor的横竖屏坐标系同透明手机坐标系校准
            if (orientation > 45 && orientation < 135) {
                index = 270;
            } else if (orientation > 225 && orientation < 315) {
                index = 90;
            } else {
                index = 0;
            }
            if (rotateHandler != null) {
                // Sends what=1000 and arg1 as the snapped rotation on every sensor event, even
                // when nothing changed; PhotoAdapter.setRotation ignores repeated values.
                rotateHandler.obtainMessage(1000, index, 0)
                        .sendToTarget();
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }
}
