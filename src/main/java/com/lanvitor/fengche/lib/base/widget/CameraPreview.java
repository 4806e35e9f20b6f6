/*
 * A camera preview surface that owns one Camera: surfaceCreated opens it and binds the holder,
 * surfaceChanged applies the size and focus parameters, starts the preview and runs autofocus, and
 * surfaceDestroyed releases it. takePhoto asks for JPEG data, which pictureCallback saves through
 * BitmapUtils and appends to picPaths; isJepgReturned stays false from that call until the
 * callback finishes. reTake and onEditComplete drop or replace the newest entry of that list. A
 * tap is turned into focus and metering areas in the camera's -1000..1000 coordinates. On camera
 * errors it shows a toast and finishes the hosting context, which must be a TakePhotoActivity.
 */
package com.lanvitor.fengche.lib.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.lanvitor.fengche.lib.base.util.BitmapUtils;
import com.lanvitor.fengche.lib.base.util.DisplayUtils;
import com.lanvitor.fengche.lib.base.view.photo.TakePhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraPreview extends SurfaceView implements
    SurfaceHolder.Callback {

  private SurfaceHolder mHolder;
  private Camera mCamera;
  private Context mContext;
  private boolean isSupportedFocusModeAuto = false;
  private boolean isJepgReturned = true;
  private View viewFocus;
  private boolean touchAble = true;
  /**
   * On success it clears the focus indicator's background and re-enables touch. On failure it
   * passes itself to autoFocus again, so it keeps retrying until focus succeeds or the call
   * throws, for example once the camera has been released.
   */
  private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
    @Override public void onAutoFocus(boolean success, Camera camera) {
      if (success) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          // The focus view is dereferenced without a check, so setViewFocus must be called before
          // any focus pass can succeed.
          getViewFocus().setBackground(null);
        } else {
          getViewFocus().setBackgroundDrawable(null);
        }
        setTouchAble(true);
      } else {
        //聚焦不成功就重新聚焦
        try {
          mCamera.autoFocus(mAutoFocusCallback);
        } catch (Exception e) {
          //如果autoFocus在退出过程中抛出异常,就catch住
        }
      }
    }
  };
  //保存已经拍照的图片
  private ArrayList<String> picPaths = new ArrayList<String>();
  /**
   * Created in the constructor. It saves both the raw JPEG bytes from a capture and the edited
   * bitmaps from onEditComplete.
   */
  private BitmapUtils photoUtils;
  private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
    @Override public void onPictureTaken(byte[] data, Camera camera) {
      //获取照片并保存
      String picPath = photoUtils.savePicture(data);
      // Only non-empty paths are recorded, so a failed save leaves the list as it was. The flag
      // below is still set back to true, so a caller polling isJepgReturned does not wait forever.
      if (!TextUtils.isEmpty(picPath)) {
        picPaths.add(picPath);
      }
      isJepgReturned = true;
    }
  };

  public CameraPreview(Context context) {
    super(context);
    mHolder = getHolder();
    mHolder.addCallback(this);
    // Push-buffer surfaces are what camera preview needed on older Android versions. Newer
    // versions set this type themselves.
    mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    mContext = context;
    photoUtils = new BitmapUtils(mContext);
  }

  @Override public void surfaceCreated(SurfaceHolder holder) {
    // The Surface has been created, now tell the camera where to draw the preview.
    try {
      // An existing camera is reused. A new one is opened only when none is held.
      if (mCamera == null) {
        mCamera = getCameraInstance();
      }
      // If getCameraInstance returned null, this throws a NullPointerException, and the catch
      // below releases and finishes just as it does for a binding error.
      mCamera.setPreviewDisplay(holder);
    } catch (Exception e) {
      // Passing the holder also unregisters this callback, so the surface sends no more events to
      // a preview whose activity is finishing.
      releaseCamera(holder);
      Toast.makeText(mContext, "调用摄像头出错，请重试", Toast.LENGTH_SHORT).show();
      ((TakePhotoActivity) mContext).finish();
    }
  }

  public void startPreview() {
    if (mCamera != null) {
      mCamera.startPreview();
    }
  }

  @Override public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    if (mHolder.getSurface() == null) {
      // preview surface does not exist
      return;
    }
    //start to preview
    if (mCamera == null) {
      Toast.makeText(mContext, "调用摄像头出错，请重试", Toast.LENGTH_SHORT).show();
      ((TakePhotoActivity) mContext).finish();
      return;
    }
    setParameters();
    startPreview();
    mCamera.autoFocus(mAutoFocusCallback);
  }

  public void setRotate(int rotate) {
    try {
      // If mCamera is null, the NullPointerException lands in the catch, which shows its message
      // and finishes the activity.
      Camera.Parameters parameters = mCamera.getParameters();
      parameters.setRotation(rotate);
      mCamera.setParameters(parameters);
    } catch (Exception e) {
      Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
      ((TakePhotoActivity) mContext).finish();
    }
  }

  /**
   * Requires a non-null mCamera. Only surfaceChanged calls it, and only after its null check.
   */
  public void setParameters() {

    // set preview size and make any resize, rotate or
    // reformatting changes here
    Camera.Parameters parameters = mCamera.getParameters();
    Camera.Size previewSize = determineBestPreviewSize(parameters);
    Camera.Size pictureSize = determineBestPictureSize(parameters);
    // Picture size and preview size come from the same rule: the widest roughly 4:3 size that is
    // no wider than the screen.
    parameters.setPictureSize(pictureSize.width, pictureSize.height);
    parameters.setPreviewSize(previewSize.width, previewSize.height);

    List<String> focusModes = parameters.getSupportedFocusModes();
    // AUTO is preferred over CONTINUOUS_PICTURE. If neither is supported, the focus mode is left
    // unchanged and the flag keeps its old value, which starts as false and is never reset here.
    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
      isSupportedFocusModeAuto = true;
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      isSupportedFocusModeAuto = true;
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }
    parameters.setPictureFormat(ImageFormat.JPEG);
    parameters.setJpegQuality(100);
    //旋转角度
    mCamera.setDisplayOrientation(90);
    mCamera.setParameters(parameters);
  }

  /*
   * 获取合适的照片预览分辨率
   */
  private Camera.Size determineBestPreviewSize(Camera.Parameters parameters) {
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    int width = DisplayUtils.getScreenWidth(mContext);
    return determineBestSize(sizes, width);
  }

  /*
   * 获取合适的照片分辨率
   */
  private Camera.Size determineBestPictureSize(Camera.Parameters parameters) {
    List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
    int width = DisplayUtils.getScreenWidth(mContext);
    return determineBestSize(sizes, width);
  }

  /**
   * Keeps the widest size whose width/4 equals height/3 under integer division and whose width
   * fits the screen. Example with a 1080-px-wide screen: 1280x960 matches the ratio (320 == 320)
   * but is too wide; 1024x768 (256 == 256) and 800x600 both fit, so 1024x768 wins. If nothing
   * qualifies, the first supported size is used, and an empty list throws there.
   */
  protected Camera.Size determineBestSize(List<Camera.Size> sizes, int width) {
    Camera.Size bestSize = null;
    for (Camera.Size currentSize : sizes) {
      // Integer division makes this approximate. For example, 1282x960 also passes, because 1282/4
      // = 320 and 960/3 = 320.
      boolean isDesiredRatio = (currentSize.width / 4) == (currentSize.height / 3);
      boolean isBetterSize = (bestSize == null || currentSize.width > bestSize.width);
      boolean isInBounds = currentSize.width <= DisplayUtils.getScreenWidth(mContext);
      if (isDesiredRatio && isInBounds && isBetterSize) {
        bestSize = currentSize;
      }
    }
    if (bestSize == null) {
      return sizes.get(0);
    }
    return bestSize;
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    // Release the camera when the surface goes away.
    // Otherwise other applications won't be
    // able to use it.
    releaseCamera(null);
  }

  /**
   * The preview is stopped before release. Any exception is swallowed, so mCamera stays non-null
   * if a step before the assignment below throws.
   */
  private void releaseCamera(SurfaceHolder holder) {
    try {
      if (mCamera != null) {
        if (holder != null) {
          holder.removeCallback(this);
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.lock();
        mCamera.release();
        // Clearing the field lets the next surfaceCreated open a fresh camera instead of reusing a
        // released one.
        mCamera = null;
      }
    } catch (Exception e) {
    }
  }

  /**
   * Camera.open() with no argument opens the first back-facing camera. On failure this shows a
   * toast and returns null, which the caller handles.
   */
  private Camera getCameraInstance() {
    Camera c = null;
    try {
      c = Camera.open();
    } catch (Exception e) {
      Toast.makeText(mContext, "调用摄像头出错，请重试", Toast.LENGTH_SHORT).show();
      if (mCamera != null) {
        releaseCamera(null);
      }
      // Camera is not available (in use or does not exist)
    }
    return c; // returns null if camera is unavailable
  }

  public void takePhoto() {
    // Cleared here and set back to true in pictureCallback once the JPEG has been handled. Callers
    // can poll isJepgReturned to know when a capture is done.
    isJepgReturned = false;
    if (mCamera == null) {
      Toast.makeText(mContext, "调用摄像头出错，请重试", Toast.LENGTH_SHORT).show();
      ((TakePhotoActivity) mContext).finish();
      return;
    }
    // No shutter or raw callbacks are passed, so only the JPEG callback runs.
    mCamera.takePicture(null, null, pictureCallback);
  }

  public boolean isSupportedFocusModeAuto() {
    return isSupportedFocusModeAuto;
  }

  /**
   * Returns the live list, so any changes a caller makes show up in this view's state.
   */
  public ArrayList<String> getPicPaths() {
    return picPaths;
  }

  public boolean isJepgReturned() {
    return isJepgReturned;
  }

  /**
   * Deletes the newest photo file and removes its path. Nothing happens when no photo has been
   * taken, and the result of the delete is ignored.
   */
  public void reTake() {
    int i = picPaths.size();
    if (i > 0) {
      File fp = new File(picPaths.get(i - 1));
      fp.delete();
      picPaths.remove(i - 1);
    }
  }

  /**
   * Needs at least one recorded path, or get(size - 1) throws. The newest photo is deleted, and
   * its slot is replaced by a file holding the edited bitmap.
   */
  public void onEditComplete(Bitmap bitmap) {
    File fp = new File(picPaths.get(picPaths.size() - 1));
    fp.delete();
    picPaths.remove(picPaths.size() - 1);
    String picPath = photoUtils.savePicture(bitmap);
    picPaths.add(picPath);
  }

  /**
   * The tap's raw screen coordinates are mapped against the bounds 0..width and 0..height. The
   * focus area is 300 px, and the metering area is 1.5 times that, 450 px.
   */
  public void focusOnTouch(MotionEvent event) {
    int[] location = new int[2];
    this.getLocationOnScreen(location);
    Rect focusRect =
        calculateTapArea(300, 300, 1f, event.getRawX(), event.getRawY(), 0, getWidth() + 0, 0,
            getHeight() + 0);
    Rect meteringRect =
        calculateTapArea(300, 300, 1.5f, event.getRawX(), event.getRawY(), 0, getWidth() + 0, 0,
            getHeight() + 0);
    Camera.Parameters parameters = mCamera.getParameters();
    // Switching back to AUTO makes the autoFocus call below do a single pass over the tapped area,
    // even if setParameters picked continuous focus.
    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    }
    // Areas are set only when the device reports support for at least one. Each uses the maximum
    // weight, 1000.
    if (parameters.getMaxNumFocusAreas() > 0) {
      List<Camera.Area> focusAreas = new ArrayList<>();
      focusAreas.add(new Camera.Area(focusRect, 1000));
      parameters.setFocusAreas(focusAreas);
    }
    if (parameters.getMaxNumMeteringAreas() > 0) {
      List<Camera.Area> meteringAreas = new ArrayList<>();
      meteringAreas.add(new Camera.Area(meteringRect, 1000));
      parameters.setMeteringAreas(meteringAreas);
    }

    try {
      mCamera.setParameters(parameters);
      mCamera.autoFocus(mAutoFocusCallback); // 执行聚焦回调
    } catch (Exception e) {
      //如果setParameters在退出过程中抛出异常,就catch住
    }
  }

  /**
   * Maps a tap to camera area coordinates, in which the preview spans -1000..1000 on each axis.
   * Example on a 1080x1920 view, tapping (540,960) with a 300-px area: unitx = 0.54 and unity =
   * 0.96. left = (390-540)/0.54 = -277, top = (810-960)/0.96 = -156, right = -277 + 300/0.54 =
   * 278, and bottom = -156 + 312.5 = 156.
   */
  public Rect calculateTapArea(int focusAreaWidth, int focusAreaHeight, float areaMultiple,
      float x, float y, int previewleft, int previewRight, int previewTop, int previewBottom) {
    int areaWidth = (int) (focusAreaWidth * areaMultiple);
    int areaHeight = (int) (focusAreaHeight * areaMultiple);
    int centerX = (previewleft + previewRight) / 2;
    int centerY = (previewTop + previewBottom) / 2;
    double unitx = ((double) previewRight - (double) previewleft) / 2000;
    double unity = ((double) previewBottom - (double) previewTop) / 2000;
    int left = clamp((int) (((x - areaWidth / 2) - centerX) / unitx), -1000, 1000);
    int top = clamp((int) (((y - areaHeight / 2) - centerY) / unity), -1000, 1000);
    // Right and bottom are built from the already clamped left and top. Near an edge the rectangle
    // therefore keeps its full size, shifted inward: a tap at x = 0 gives left = -1000 and right =
    // -444.
    int right = clamp((int) (left + areaWidth / unitx), -1000, 1000);
    int bottom = clamp((int) (top + areaHeight / unity), -1000, 1000);

    return new Rect(left, top, right, bottom);
  }

  public int clamp(int x, int min, int max) {
    if (x > max) {
      return max;
    }
    if (x < min) {
      return min;
    }
    return x;
  }

  public boolean isTouchAble() {
    return touchAble;
  }

  /**
   * Set back to true by the autofocus callback after a successful focus.
   */
  public void setTouchAble(boolean touchAble) {
    this.touchAble = touchAble;
  }

  public View getViewFocus() {
    return viewFocus;
  }

  public void setViewFocus(View viewFocus) {
    this.viewFocus = viewFocus;
  }
}
