/*
 * Saves captured images as JPEG files in a "Captures" folder under the app's cache directory and
 * returns their absolute path. A Bitmap is compressed at quality 100 and recycled, and the
 * folder's existing files are deleted. The bytes are then written by SaveImageTask on a background
 * thread while the calling thread waits for its result. After writing, the path is sent to the
 * media scanner and the file is marked for deletion at VM exit; write failures are logged and give
 * null.
 */
package com.lanvitor.sdk.webv.capture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BitmapUtils {

    /**
     * Extension appended to each generated file path.
     */
    private static final String PICTURE_SUFFIX = ".jpg";
    /**
     * Subfolder of the cache directory that holds the images; its files are deleted before each
     * Bitmap save, so normally only the latest capture remains.
     */
    private static final String FILE_DIR = "Captures";
    private Context mContext;

    public BitmapUtils(Context context) {
        mContext = context;
    }

    /**
     * 保存图片
     *
     * @param fileName  文件名
     * @param imageData 字节数据
     * @return 返回保存的文件地址
     */
    public String savePicture(String fileName, byte[] imageData) {
        try {
            // execute() runs doInBackground off the calling thread, and get() then blocks until
            // the path or null is ready. Interruption or a failure inside the task is caught here,
            // so the caller gets null instead of an exception.
            return new SaveImageTask(fileName).execute(imageData).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存图片
     *
     * @param imageData Bitmap
     * @return 返回保存的文件地址
     */
    public String savePicture(Bitmap imageData) {
        // The generated name is the digits of a random double, for example 0.731 becomes "0731".
        return savePicture(generateFileName(), imageData);
    }

    /**
     * 保存图片
     *
     * @param fileName  文件名
     * @param imageData Bitmap
     * @return 返回保存的文件地址
     */
    public String savePicture(String fileName, Bitmap imageData) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // compress must run before recycle below, because a recycled bitmap can no longer be read;
        // quality 100 is the JPEG maximum.
        imageData.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // The caller's bitmap is recycled here, so it must not be drawn or read after this method
        // returns.
        if (!imageData.isRecycled()) {
            imageData.recycle();
        }
        try {
            // Errors while clearing old captures are only logged and do not stop the new file from
            // being saved.
            clearOldFile();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        String path = savePicture(fileName, stream.toByteArray());
        if (path != null) {
            // deleteOnExit only registers the file for removal when the JVM shuts down normally;
            // the path is still returned and usable now.
            new File(path).deleteOnExit();
        }
        return path;
    }

    // 清理缓存文件
    private void clearOldFile() {
        File outputDir = getOutputDir();
        if (outputDir == null) {
            return;
        }

        // Only entries directly inside the folder are deleted, and a failed delete is just logged
        // with its false result.
        File[] files = outputDir.listFiles();

        Log.i("BitmapUtils", "Cache file count " + files.length);

        for (File file : files) {
            Log.v("BitmapUtils", "Delete " + file.getName() + " " + file.delete());
        }
    }

    /**
     * 生成文件名
     *
     * @return String
     */
    private String generateFileName() {
        // The text of Math.random() with its dot removed becomes the name, so 0.5234 gives
        // "05234"; Double.toString can also use exponent form, such as "1.2E-5" giving "12E-5".
        return String.valueOf(Math.random()).replace(".", "");
    }

    /**
     * 获取存储文件夹的路径
     *
     * @return File
     */
    private File getOutputDir() {
        File outputDir;
        // The empty branches mean "go on": processing continues if the directory exists or was
        // just created, and null is returned otherwise.
        if ((outputDir = mContext.getCacheDir()).exists()) {
        } else if (outputDir.mkdirs()) {
        } else {
            return null;
        }

        // The same exists-or-create check is applied to the Captures subfolder.
        File dir = new File(outputDir, FILE_DIR);
        if (dir.exists()) {
        } else if (dir.mkdirs()) {
        } else {
            return null;
        }
        return dir;
    }

    /**
     * 获取存储文件的类
     *
     * @param fileName 文件名
     * @return File
     */
    private File getOutputCacheFile(String fileName) {
        File outputDir = getOutputDir();
        if (outputDir != null) {
            // For example, fileName "0523" gives <cacheDir>/Captures/0523.jpg. A null result here
            // makes SaveImageTask return null.
            return new File(outputDir.getPath() + File.separator + fileName + PICTURE_SUFFIX);
        }
        return null;
    }

    /**
     * 获取存储文件的类
     *
     * @param fileName 文件名
     * @return File
     */
    private File getOutputMediaFile(String fileName) {
        if (isExternalStorageWritable()) {
            File mediaStorageDir;
            if (!(mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "carPictures")).exists()) {
                if (mediaStorageDir.mkdirs()) {
                } else {
                    return null;
                }
            }

            if (TextUtils.isEmpty(fileName)) {
                fileName = UUID.randomUUID().toString();
            }

            File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + fileName + PICTURE_SUFFIX);

            return mediaFile;
        }
        return null;
    }

    /**
     * 返回SD卡的状态
     *
     * @return Boolean
     */
    private boolean isExternalStorageWritable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * 扫描图片文件使图库可以看到
     *
     * @param path 图片文件地址
     */
    private void scanFileAsync(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The broadcast asks the media scanner to index the file so gallery apps can list it;
        // sendBroadcast does not wait for the scan.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        scanIntent.setData(uri);
        mContext.sendBroadcast(scanIntent);
    }

    /**
     * Takes byte[] input, reports no progress and returns the saved path as a String. The file
     * name is fixed when the task is constructed.
     */
    private class SaveImageTask extends AsyncTask<byte[], Void, String> {
        private String fileName;

        private SaveImageTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected String doInBackground(byte[]... data) {
            File outputFile = getOutputCacheFile(fileName);

            if (outputFile == null) {
                return null;
            }
            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(outputFile);
                // Only the first array passed to execute() is written.
                fileOutputStream.write(data[0]);
                fileOutputStream.flush();
                fileOutputStream.close();

                String path = outputFile.getAbsolutePath();
                // The scan is requested only after the bytes have been written, flushed and
                // closed.
                scanFileAsync(path);
                return path;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
