/*
 * Saves bitmaps as PNG files in a subfolder of the public Pictures directory named by the app_name
 * string, and decodes image bytes downsampled and scaled toward the screen size. roatePic decodes
 * through decodeSampledBitmapFromByte, which gets its sample size from calculateInSampleSize and
 * computeInitialSampleSize. saveStick draws stickers over a copy of a base image and saves it
 * through savePic without a media-scan broadcast. Each savePic call overwrites the static
 * fileContentUri.
 */
package com.lanvitor.takephoto.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.stick.Matrix3;
import com.lanvitor.takephoto.stick.stickinf.StickerItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

public class ImageUtils {

    /**
     * Shared by all callers; each savePic call overwrites it before returning it.
     */
    private static Uri fileContentUri;

    /**
     * @param mContext 上下文
     * @param result 图片
     * @param notifyChange 通知系统图库更新
     */
    public static Uri savePic(Context mContext, Bitmap result, boolean notifyChange) {

        File appDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), mContext.getString(R.string.app_name));

        // Null when the folder is missing and can't be created.
        if (!appDir.exists() && !appDir.mkdirs()) {
            return null;
        }
        // The millisecond count after the per-second timestamp keeps saves made within the same
        // second from sharing a name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date()) + System.currentTimeMillis();
        String fileName = "IMG_" + timeStamp + ".png";
        String curFile = appDir.getPath() + File.separator + fileName;
        File file = new File(curFile);
        // A write failure is only printed; a Uri is still built and returned.
        try {
            FileOutputStream out = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (notifyChange) {
            Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            fileContentUri = Uri.fromFile(file);
            intentBc.setData(fileContentUri);
            mContext.sendBroadcast(intentBc);
        } else {
            fileContentUri = Uri.parse(curFile);
        }
        return fileContentUri;
    }

    /**
     * 函数作用: 图片旋转
     *
     * @param degrees 旋转角度
     * @param path 图片字节数据
     * @param mContext 上下文(计算屏幕尺寸)
     */
    public static Bitmap roatePic(int degrees, byte[] path, Context mContext) {
        Bitmap bitmap = decodeSampledBitmapFromByte(mContext, path);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                false);
        // The decoded source is recycled, and only the rotated copy belongs to the caller.
        bitmap.recycle();
        return rotated;
    }

    /**
     * 获取SDK卡路径
     *
     * @return SDK卡路径
     */
    public static String getPath() {
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }

    /**
     * 函数作用: 从字节流中解析bitmap
     *
     * @param data 流的字节数据
     * @param mContext 上下文(计算屏幕尺寸)
     */
    public static Bitmap decodeSampledBitmapFromByte(Context mContext, byte[] data) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inMutable = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inBitmap = bitmap;
        options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);
        options.inScaled = true;
        // Density scaling stretches the sampled width toward the screen width: a 4000-pixel-wide
        // image on a 1080-wide screen with sample size 4 decodes to 1000 pixels, then scales by
        // 4320/4000 = 1.08 to 1080.
        options.inDensity = options.outWidth;
        options.inTargetDensity = screenWidth * options.inSampleSize;
        // 解析
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     *
     * 函数作用: 计算解码采样率, 不大于8时取不小于初始值的2的幂, 否则向上取8的倍数
     *
     * @param options options.inJustDecodeBounds = true; 得到outHeight和outWidth
     * @param reqWidth 屏幕宽度 or 需要的宽度
     * @param reqHeight 屏幕高度 or 需要的高度
     * @return inSampleSize for decoding bitmap
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        final int minSideLength = Math.min(reqWidth, reqHeight);
        long maxNumOfPixels = reqWidth * reqHeight;
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Up to 8 the estimate rounds up to a power of two (3 gives 4, 5 gives 8); above 8 it
        // rounds up to a multiple of 8 (9 gives 16, 17 gives 24).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * lowerBound is the least sample size that keeps the pixel count within maxNumOfPixels, and
     * upperBound the most that keeps both sides at least minSideLength; a negative limit switches
     * its bound off, and upperBound is returned unless it falls below lowerBound. For a 4000x3000
     * image on a 1080x1920 screen, lowerBound is ceil(sqrt(12,000,000 / 2,073,600)) = 3 and
     * upperBound is min(floor(4000/1080), floor(3000/1080)) = 2, so 3 is returned.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
            long maxNumOfPixels) {
        double w = options.outHeight;
        double h = options.outWidth;
        int lowerBound = (maxNumOfPixels < 0) ? 1 : (int) Math.ceil(Math.sqrt((w * h)
                / maxNumOfPixels));
        int upperBound = (minSideLength < 0) ? 128 : (int) Math.min(Math.floor(h / minSideLength),
                Math.floor(w / minSideLength));
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels < 0) && (minSideLength < 0)) {
            return 1;
        } else if (minSideLength < 0) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public static String saveStick(Context mContext, Matrix mMainImageMatrix,
            LinkedHashMap<Integer, StickerItem> bank, Bitmap srcBitmap) {
        // The mutable RGB_565 copy has no alpha channel, and srcBitmap itself is left untouched.
        Bitmap goalBitmap = Bitmap.createBitmap(srcBitmap).copy(Bitmap.Config.RGB_565, true);
        Canvas canvas = new Canvas(goalBitmap);

        //逆矩阵，得到的matrixCanvas可以画到原始的图片上
        float[] values = new float[9];
        // Inverting the on-screen image matrix maps sticker matrices from view coordinates into
        // bitmap coordinates.
        mMainImageMatrix.getValues(values);
        Matrix3 matrix3 = new Matrix3(values);
        Matrix3 matrix3Inverse = matrix3.inverseMatrix();
        Matrix matrixCanvas = new Matrix();
        matrixCanvas.setValues(matrix3Inverse.getValues());

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Map insertion order is drawing order, so later stickers land on top; postConcat changes
        // each sticker's matrix in place, so calling this again shifts them again.
        for (Integer key : bank.keySet()) {
            StickerItem stickerItem = bank.get(key);
            stickerItem.matrix.postConcat(matrixCanvas);
            canvas.drawBitmap(stickerItem.bitmap, stickerItem.matrix, paint);
        }
        Uri path = ImageUtils.savePic(mContext, goalBitmap, false);

        // Empty string when savePic returned null.
        return (path == null) ? "" : path.getPath();
    }

    /**
     * Blocks until Glide delivers a bitmap at the given size; any exception yields null.
     */
    public static Bitmap loadBitmap(String url, Context context, int width, int height) {
        Bitmap[] bitmaps = new Bitmap[1];
        try {
            bitmaps[0] = Glide.with(context).asBitmap().load(url).into(width,
                    height).get();
        } catch (Exception ex) {
        }
        return bitmaps[0];
    }
}
