package com.lanvitor.fengche.lib.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Saves taken photos as JPEG files under the app's pictures folder ("carPictures"), one new file
 * per photo.
 */
public class BitmapUtils {

    private static final String FILE_DIR = "carPictures";
    private final Context mContext;

    public BitmapUtils(Context context) {
        mContext = context;
    }

    /**
     * Returns the saved file's path, or "" when it could not be written.
     */
    public String savePicture(byte[] data) {
        // App-specific external storage; null when unavailable, hence the internal fallback.
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        dir = new File(dir, FILE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        // A random name per photo, so one save does not overwrite another.
        File file = new File(dir, "IMG_" + UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Compresses to JPEG in memory, then saves the bytes as above.
     */
    public String savePicture(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100: the least compression and the largest files.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return savePicture(stream.toByteArray());
    }
}
