package com.lanvitor.fengche;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device camera: Robolectric's camera hands back an empty JPEG; this one hands back the
 * picture the test puts in front of it.
 */
@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {
  /** The JPEG the next takePicture delivers. */
  public static byte[] picture = new byte[0];

  /** Whether a preview runs, i.e. the camera was opened, set up and started. */
  public static volatile boolean previewing;

  /**
   * The real Camera, handed to the JPEG callback as its camera argument.
   */
  @RealObject private Camera camera;

  @Implementation
  @Override
  protected void startPreview() {
    super.startPreview();
    // Set after super, so the flag turns true only once the shadow's own preview has started.
    previewing = true;
  }

  @Implementation
  @Override
  protected void stopPreview() {
    super.stopPreview();
    previewing = false;
  }

  @Implementation
  @Override
  protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                             Camera.PictureCallback jpeg) {
    // Shutter then JPEG, at once on the calling thread; the raw callback is never called.
    if (shutter != null) {
      shutter.onShutter();
    }
    if (jpeg != null) {
      // The array is handed over as is, not copied.
      jpeg.onPictureTaken(picture, camera);
    }
  }
}
