package com.lanvitor.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvitor.takephoto.paint.BlurActivity;
import com.lanvitor.takephoto.stick.StickActivity;
import com.lanvitor.takephoto.stick.stickinf.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The preview's editors, opened as the preview opens them: arrow stickers are drawn into the
 * picture, and smearing turns the stroke into mosaic; each returns the new file for its position.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditorsTest {

    /**
     * Builds the intent the way the preview does. Position 1 must come back in the result.
     */
    private static Intent editorIntent(Class<? extends Activity> editor, String path) {
        return new Intent().setClassName("com.draranex.auction", editor.getName())
                .putExtra("file_path", path).putExtra("KEY_CURRENT_POSITION", 1);
    }

    /**
     * Checks the result code and the echoed position, then decodes the file named by "stickpath".
     */
    private static Bitmap result(Activity editor) {
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(1, shadowOf(editor).getResultIntent().getIntExtra("KEY_CURRENT_POSITION", -1));
        return BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("stickpath"));
    }

    @Test
    public void anArrowStickerIsDrawnIntoThePicture() throws Exception {
        String path = ImagePickerTest.picture("plain.jpg", 640, 480, Color.WHITE);
        StickActivity stick = Robolectric.buildActivity(StickActivity.class, editorIntent(StickActivity.class, path)).setup().get();
        StickerView stickers = stick.findViewById(R.id.sticker_panel);
        // Finishing is only meaningful once the one arrow sticker has been added.
        ImagePickerTest.await(() -> stickers.getBank().size() == 1);
        stick.findViewById(R.id.tv_finish).performClick();
        ImagePickerTest.await(stick::isFinishing);
        Bitmap edited = result(stick);
        assertEquals(640, edited.getWidth());
        // The arrow sits in the middle of the picture; its corners are left as they were.
        int middle = edited.getPixel(320, 240);
        // The margins allow for JPEG colour drift.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 100);
        // Setting the alpha byte to opaque compares only the colour channels.
        assertEquals(Color.WHITE, edited.getPixel(5, 5) | 0xff000000);
    }

    @Test
    public void finishingARotationWhosePictureDidNotLoadKeepsTheScreen() {
        // This file is never written, so the picture cannot load.
        String gone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "gone.jpg").getAbsolutePath();
        RotateActivity rotate = Robolectric.buildActivity(RotateActivity.class, editorIntent(RotateActivity.class, gone)).setup().get();
        rotate.findViewById(R.id.tv_finish).performClick();
        assertFalse(rotate.isFinishing());
    }

    @Test
    public void smearingTurnsTheStrokeIntoMosaic() throws Exception {
        Bitmap checker = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Every pair of horizontal neighbours differs, so equal neighbours can only come
                // from the mosaic.
                checker.setPixel(x, y, (x + y) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        // PNG is lossless; JPEG would smear the one-pixel checkerboard.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "checker.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            checker.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BlurActivity blur = Robolectric.buildActivity(BlurActivity.class, editorIntent(BlurActivity.class, file.getAbsolutePath())).setup().get();
        View canvas = ((FrameLayout) blur.findViewById(R.id.blur_container)).getChildAt(0);
        // A horizontal stroke through the middle, from a quarter to three quarters of the width.
        float y = canvas.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, canvas.getWidth() * 0.25f, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, canvas.getWidth() * 0.75f, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, canvas.getWidth() * 0.75f, y, 0));
        blur.findViewById(R.id.tv_finish).performClick();
        assertTrue(blur.isFinishing());
        Bitmap edited = result(blur);
        // Along the stroke neighbouring pixels now share their mosaic block; away from it the
        // checkerboard is untouched.
        assertEquals(edited.getPixel(320, 240), edited.getPixel(321, 240));
        // Row 20 lies far from the stroke, so the checkerboard there must remain.
        assertNotEquals(edited.getPixel(320, 20), edited.getPixel(321, 20));
    }
}
