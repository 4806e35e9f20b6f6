/*
 * Shows a picture loaded from a local path or URL, lets the user turn it in 90-degree steps, and
 * on finish redraws the bitmap at the chosen angle, saves it and returns the saved path. initData
 * must run before loadPic, since loading reads filePath and the target size. The loaded bitmap
 * goes to both the touch view and the rotate view, and the save task later reads the rotate view's
 * angle and frame.
 */
package com.lanvitor.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitor.takephoto.stick.ImageViewTouch;
import com.lanvitor.takephoto.stick.ImageViewTouchBase;
import com.lanvitor.takephoto.stick.RotateImageView;
import com.lanvitor.takephoto.utils.BitmapUtils;
import com.lanvitor.takephoto.utils.ImageUtils;
import com.lanvitor.takephoto.utils.Utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 旋转的预览页面
 */
public class RotateActivity extends Activity implements View.OnClickListener {

    private ImageViewTouch mainImage;
    private RotateImageView rotateImage;
    private TextView tvCancel;
    private TextView tvFinish;
    private TextView tvXuanzhuan;
    private RelativeLayout rlTitle;

    private int screeWidth, screenHeight;
    private RectF rect;
    private String filePath;
    private String savePath;
    private int currentPos;


    private int imageWidth;
    private int imageHeight;
    /**
     * Angle requested from the rotate view, always 0, 90, 180 or 270; a result is returned only
     * when it is not 0.
     */
    private int currangle;

    private Bitmap mainBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate);
        initView();
        initData();
        loadPic(filePath);
    }

    private void initView() {
        mainImage = (ImageViewTouch) findViewById(R.id.main_image);
        rotateImage = (RotateImageView) findViewById(R.id.main_roate_image);

        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvFinish = (TextView) findViewById(R.id.tv_finish);
        tvXuanzhuan = (TextView) findViewById(R.id.tv_xuanzhuan);

        tvXuanzhuan.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvFinish.setOnClickListener(this);

        rlTitle = (RelativeLayout) findViewById(R.id.rl_yulan_title);
    }

    public void initData() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        filePath = getIntent().getStringExtra("file_path");
        // -1 when the caller passed no position; it is handed back unchanged with the result.
        currentPos = getIntent().getIntExtra("KEY_CURRENT_POSITION", -1);
        screeWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Example: a 1080x1920 screen gives a 720x1280 decode bound for local files.
        imageWidth = (int) (screeWidth / 1.5);
        imageHeight = (int) (screenHeight / 1.5);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_xuanzhuan) {
            // Four taps go 90, 180, 270, then 0 again, so finishing after that returns no result.
            currangle = (currangle + 90) % 360;
            rotateImage.rotateImage(currangle);
        } else if (v.getId() == R.id.tv_cancel) {
            finish();
        } else if (v.getId() == R.id.tv_finish && mainBitmap != null) {
            new SaveRotateImageTask().execute(mainBitmap);
        }
    }

    public void loadPic(final String path) {
        Observable.just(path)
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String path) {
                        // Remote images are requested at the bound multiplied back by 1.5, about
                        // full screen: 720x1280 gives 1080x1920, though integer truncation can
                        // lose a pixel.
                        if (Utils.isHttp(path)) {
                            int height = (int) (imageHeight * 1.5);
                            int width = (int) (imageWidth * 1.5);
                            return ImageUtils.loadBitmap(path, RotateActivity.this, width, height);
                        } else {
                            return BitmapUtils.loadImageByPath(path, imageWidth, imageHeight);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmaps) {
                        if (bitmaps != null) {
                            // The previous bitmap is recycled before the new one replaces it; a
                            // null result leaves the current image in place.
                            if (mainBitmap != null) {
                                mainBitmap.recycle();
                                mainBitmap = null;
                                System.gc();
                            }
                            mainBitmap = bitmaps;
                            mainImage.setImageBitmap(bitmaps);
                            mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                            rect = mainImage.getBitmapRect();
                            rotateImage.addBit(bitmaps);
                        }
                    }
                });
    }

    private final class SaveRotateImageTask extends AsyncTask<Bitmap, Void, Bitmap> {

        private RectF imageRect;
        //需要旋转的角度
        private float angle;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the main thread before the background work starts, because the view must not
            // be touched from doInBackground.
            imageRect = rotateImage.getImageNewRect();
            angle = rotateImage.getRotateAngle();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            Bitmap bitmap = params[0];

            // The output takes the size of the rotate view's frame rect, not of the source bitmap,
            // and uses ARGB_4444.
            Bitmap tempBitmap = Bitmap.createBitmap((int) imageRect.width(), (int) imageRect.height(),
                    Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(tempBitmap);

            int w = bitmap.getWidth() >> 1;
            int h = bitmap.getHeight() >> 1;
            float x = imageRect.width() / 2;
            float y = imageRect.height() / 2;
            // Centres the source in the output: a 400x300 bitmap in a 300x400 frame gives w=200,
            // h=150, x=150, y=200, so it is drawn from (-50, 50), and a 90-degree turn about the
            // frame centre lines it up with the frame.
            float left = x - w;
            float top = y - h;

            RectF distDst = new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());

            canvas.save();
            canvas.rotate(angle, imageRect.width() / 2, imageRect.height() / 2);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), distDst, null);
            canvas.restore();

            //保存旋转的图片
            Uri imageUri = ImageUtils.savePic(RotateActivity.this, tempBitmap, false);
            // savePath is written on the background thread and read in onPostExecute, which runs
            // on the main thread after this returns.
            savePath = imageUri.getPath();

            return tempBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap == null) {
                return;
            }
            Intent intent = new Intent();
            // With the angle back at 0 the activity finishes without setting a result, so the
            // caller gets the default cancelled result.
            if ((currangle % 360) != 0) {
                intent.putExtra("stickpath", savePath);
                intent.putExtra("KEY_CURRENT_POSITION", currentPos);
                RotateActivity.this.setResult(RESULT_OK, intent);
            }
            RotateActivity.this.finish();
        }
    }
}
