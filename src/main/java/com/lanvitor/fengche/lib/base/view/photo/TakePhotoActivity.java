/*
 * A camera screen that lets the user shoot photos, retake the last one, scribble over it and
 * return the saved file paths to the caller. Every button press goes through onClick to takePhoto,
 * canclePhoto or completePhoto, and each of these acts by switching on the shared uiState field.
 * An accelerometer listener is registered in onResume and removed in onPause. It keeps
 * accelerationX current, and setNextPhotoState reads that value both to refuse tilted shots and to
 * pick the photo rotation. The photo limit, starting count, single-shot mode and orientation
 * bypass all come from intent extras read in onCreate.
 */
package com.lanvitor.fengche.lib.base.view.photo;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.fengche.lib.base.FCBaseActivity;
import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.util.DisplayUtils;
import com.lanvitor.fengche.lib.base.widget.CameraPreview;
import com.lanvitor.fengche.lib.base.widget.PaintViewSimple;

import java.util.ArrayList;

public class TakePhotoActivity extends FCBaseActivity implements View.OnClickListener {
    private View viewFocus;
    private FrameLayout frameLayout;
    private CameraPreview mPreview;
    private View take_photo_ll;
    private TextView cancel_tv;
    private TextView take_next_tv;
    private TextView complete_tv;
    private FrameLayout preview;
    private ImageView take_photo_iv;
    private PaintViewSimple paintView;
    /**
     * Replaced in onCreate by the "limit" extra, so this default only holds until then.
     */
    public int maxPicture = 50;
    /**
     * Starts at the caller's "currentIndex" so earlier photos count toward the limit; it rises on
     * each capture and falls on each retake.
     */
    private int currentSize = 0;
    private SensorManager sensorManager;
    /**
     * Latest X-axis acceleration in m/s²; a magnitude above 3 is treated as the device being
     * turned sideways.
     */
    private float accelerationX;
    private boolean ignoreOrientation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNoTitle();
        setContentView(R.layout.baselib_activity_take_photo);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        ignoreOrientation = getIntent().getBooleanExtra("IGNORE_ORIENTATION", false);
        // getExtras() must be non-null here, so callers have to pass a bundle with these keys.
        maxPicture = getIntent().getExtras().getInt("limit");
        currentSize = getIntent().getExtras().getInt("currentIndex");
        // When true, the screen takes a single photo (ONETAKED state) and the maxPicture check is
        // skipped.
        isLimitSize = getIntent().getExtras().getBoolean("isLimitSize", false);
        assignViews();
        initViews();
    }

    private void assignViews() {
        viewFocus = findViewById(R.id.view_Focus);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        take_photo_ll = findViewById(R.id.take_photo_ll);
        take_photo_iv = (ImageView) findViewById(R.id.take_photo_iv);
        cancel_tv = (TextView) findViewById(R.id.cancle_tv);
        take_next_tv = (TextView) findViewById(R.id.take_next_tv);
        complete_tv = (TextView) findViewById(R.id.complete_tv);
        preview = (FrameLayout) findViewById(R.id.camera_preview);
        take_photo_ll.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
        complete_tv.setOnClickListener(this);
    }

    private void initViews() {
        mPreview = new CameraPreview(this);
        mPreview.setViewFocus(viewFocus);
        mPreview.setFocusable(true);
        mPreview.setFocusableInTouchMode(true);
        mPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {// 对焦
                // Touch focus works only in PREVIEW with auto-focus supported; the touchable flag
                // is cleared before focusing, so taps do nothing until it is true again.
                if (mPreview.isSupportedFocusModeAuto() && (uiState == UIState.PREVIEW)) {
                    try {
                        if (mPreview.isTouchAble()) {
                            mPreview.setTouchAble(false);
                            mPreview.focusOnTouch(event);
                            showFocusView(viewFocus, event);
                        }
                        // The event is consumed even when focus was skipped because the flag was
                        // false.
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
                return false;
            }
        });
        preview.addView(mPreview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the sensor does not run while the screen is
        // hidden.
        sensorManager.unregisterListener(eventListener);
    }

    /**
     * 处理切换的几种界面状态 拍照 ， 改变状态
     */
    public enum UIState {
        /**
         * PREVIEW shows the live camera; TAKED holds a fresh shot that can be retaken or painted;
         * EDIT shows the paint overlay; ONETAKED is the single-shot state after capture.
         */
        PREVIEW, TAKED, EDIT, ONETAKED;
    }

    private UIState uiState = UIState.PREVIEW;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_photo_ll) {
            takePhoto();
        } else if (id == R.id.cancle_tv) {
            canclePhoto();
        } else if (id == R.id.complete_tv) {
            completePhoto();
        }
    }

    /**
     * 拍照按钮：预览时拍照，已拍时回到预览
     */
    private void takePhoto() {
        // In TAKED a second press keeps the shot and returns to preview; in EDIT and ONETAKED the
        // button is hidden, so nothing happens.
        switch (uiState) {
            case PREVIEW:
                setNextPhotoState();
                break;
            case TAKED:
                setTakePhotoState();
                break;
            default:
                break;
        }
    }

    /**
     * 取消图片
     */
    private void canclePhoto() {
        // The counter is undone only while the label is the retake text set by setNextPhotoState;
        // in EDIT the label differs, so restoring a drawing keeps the count.
        if (TextUtils.equals("重拍", cancel_tv.getText())) {
            currentSize--;
        }
        switch (uiState) {
            case PREVIEW:// 预览状态取消 完成
                finish();
                break;
            case TAKED:// 拍照完成取消
            case ONETAKED:
                // Only TAKED and ONETAKED reach this, that is, right after a capture;
                // setTakePhotoState then restores the preview buttons.
                mPreview.reTake();
                setTakePhotoState();// 重拍 重置取消
                break;
            case EDIT://编辑状态取消
                reduction();
                break;
            default:
                break;
        }
    }

    /**
     * 完成回传图片
     */

    private void completePhoto() {
        switch (uiState) {
            case ONETAKED:
            case PREVIEW:// 完成
                // Every path CameraPreview collected goes back under "takeList"; with none, the
                // caller gets RESULT_CANCELED after a toast.
                if (mPreview.getPicPaths().size() != 0 && mPreview.getPicPaths() != null) {
                    Intent date = new Intent();
                    date.putStringArrayListExtra("takeList",
                            mPreview.getPicPaths());
                    setResult(RESULT_OK, date);
                    finish();
                } else {
                    Toast.makeText(this, "您未拍照!", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                    finish();
                }

                break;
            case TAKED:// 进入编辑状态
                setEditState();
                break;
            case EDIT:// 编辑完成
                editComplete();
                break;
            default:
                break;
        }
    }

    /**
     * 设置照完完成的状态
     */
    private void setTakePhotoState() {
        // If the JPEG is still being processed, the state stays unchanged and the user must press
        // again after the toast.
        if (mPreview.isJepgReturned()) {// isJepgReturned 照片处理完成
            take_photo_ll.setVisibility(View.VISIBLE);
            mPreview.startPreview();// 开启预览
            cancel_tv.setText("取消");
            complete_tv.setText("完成");
            take_photo_iv.setVisibility(View.VISIBLE);
            take_next_tv.setVisibility(View.GONE);
            uiState = uiState.PREVIEW;
        } else {
            Toast.makeText(this, "照片处理中请稍候", Toast.LENGTH_SHORT).show();
        }
    }

    private void setNextPhotoState() {
        if (!ignoreOrientation) {
            // Blocks sideways shots unless the caller opted out; upright gives x≈0 and passes,
            // while landscape gives x≈±9.8 and is refused.
            if (Math.abs(accelerationX) > 3) {
                Toast.makeText(this, "请保持竖屏拍摄", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Example: limit 9 with currentIndex 9 refuses the first shot at once.
        if (currentSize >= maxPicture && !isLimitSize) {
            Toast.makeText(this, String.format("最多上传%d张，请返回", maxPicture), Toast.LENGTH_SHORT).show();
            return;
        }
        take_photo_iv.setVisibility(View.GONE);
        take_next_tv.setVisibility(View.VISIBLE);
        // A magnitude above 3 can only reach here when ignoreOrientation is set; such shots keep
        // rotation 0, and upright ones get 90.
        if (Math.abs(accelerationX) > 3) {
            mPreview.setRotate(0);
        } else {
            mPreview.setRotate(90);
        }
        mPreview.takePhoto();// 拍照
        // Counted as soon as capture starts, before the JPEG is returned.
        currentSize++;
        cancel_tv.setText("重拍");
        complete_tv.setText("涂抹");
        uiState = uiState.TAKED;
        // In single-shot mode the capture button is hidden and the complete button returns results
        // directly through the ONETAKED case.
        if (isLimitSize) {
            uiState = uiState.ONETAKED;
            take_photo_ll.setVisibility(View.INVISIBLE);
            complete_tv.setText("完成");
        }
    }

    /**
     * 编辑完成
     */
    private void editComplete() {
        // The edited bitmap is passed back only if strokes were drawn; the overlay is freed and
        // detached either way before returning to preview.
        if (paintView.isEdited()) {
            mPreview.onEditComplete(paintView.getEditBitmap());
        }
        paintView.recycle();
        preview.removeView(paintView);
        paintView = null;
        setTakePhotoState();

    }

    private boolean isLimitSize;

    /**
     * 预览还原
     */
    private void reduction() {
        // Clears the strokes but stays in EDIT, so the user can draw again or confirm.
        paintView.reset();
    }

    /**
     * 进入编辑涂抹状态
     */
    private void setEditState() {
        // If the JPEG is not ready, the press is ignored without a message.
        if (mPreview.isJepgReturned()) {// isJepgReturned 照片处理完成
            complete_tv.setText("完成");
            cancel_tv.setText("恢复");
            take_photo_ll.setVisibility(View.GONE);
            uiState = uiState.EDIT;
            addPaintView();
        }

    }

    /**
     * 在预览上叠加涂抹视图，载入最后拍的一张照片
     */
    private void addPaintView() {
        paintView = new PaintViewSimple(this);
        ArrayList<String> list = mPreview.getPicPaths();
        int size = list.size();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        // The last entry is the most recent shot, which is the one just taken.
        String filePath = list.get(size - 1);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        paintView.setSrcBitmap(filePath);
        preview.addView(paintView, params);
    }

    /**
     * 判断方向的传感器
     */
    private SensorEventListener eventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Ignores other sensor types and keeps only values[0], the X axis.
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                return;
            }
            float[] values = event.values;
            accelerationX = values[0];
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(eventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }


    /**
     * 对焦方框
     */
    public void showFocusView(View viewFocus, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            viewFocus.setBackgroundResource(R.drawable.baselib_border_shape_white_bg);
            // The focus box side is one fifth of the screen width; on a 1080 px screen it is 216
            // px with a half-size of 108. A touch at (50,400) gives left −58, clamped to 0, and
            // top 292.
            int screenWidth = DisplayUtils.getScreenWidthPixels(this);
            int padding = screenWidth / 5;
            int paddingHalf = padding / 2;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(padding, padding);
            int left = x - paddingHalf;
            int top = y - paddingHalf;
            if (top <= 0) {
                top = 0;
            }

            if (left <= 0) {
                left = 0;
            }
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            frameLayout.updateViewLayout(viewFocus, layoutParams);
        }
    }

}
