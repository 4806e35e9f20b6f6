/*
 * Shows one image fitted to the screen with a sticker layer over it, where the user places arrow
 * stickers, then saves the result and returns its path to the caller. onCreate reads the image
 * path and a position from the launching intent and starts loadImage. loadImage decodes the bitmap
 * on an io thread and, back on the main thread, displays it and adds the first arrow. The finish
 * button calls saveStickers, which passes the current image matrix, the sticker bank and the
 * bitmap to ImageUtils.saveStick off the main thread. It then sets RESULT_OK with the saved path
 * and the original position, and closes.
 */
package com.lanvitor.takephoto.stick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.stick.stickinf.StickerView;
import com.lanvitor.takephoto.utils.BitmapUtils;
import com.lanvitor.takephoto.utils.ImageUtils;
import com.lanvitor.takephoto.utils.Utils;

import java.util.LinkedHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StickActivity extends Activity implements View.OnClickListener {

    /**
     * Result extra key under which the saved image path is returned.
     */
    public static final String STICK_PATH = "stickpath";

    private StickerView stickerView;
    private TextView tvAdd;
    private TextView tvFinish;

    private int imageWidth;
    private int imageHeight;
    private Context context;
    /**
     * The bitmap currently shown; it is replaced and recycled on each successful load and is the
     * bitmap passed to saving.
     */
    public Bitmap mainBitmap;

    private ImageViewTouch mainImage;
    /**
     * Caller's position from KEY_CURRENT_POSITION, -1 when absent, echoed back unchanged in the
     * result.
     */
    private int currentPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stick_fragment);
        context = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The decode target is two thirds of the screen, e.g. 1080 by 1920 pixels gives 720 by
        // 1280.
        imageWidth = (int) (dm.widthPixels / 1.5);
        imageHeight = (int) (dm.heightPixels / 1.5);
        tvAdd = (TextView) findViewById(R.id.tv_addtag);
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvFinish = (TextView) findViewById(R.id.tv_finish);

        String path = getIntent().getStringExtra("file_path");
        currentPos = getIntent().getIntExtra("KEY_CURRENT_POSITION", -1);

        stickerView = (StickerView) findViewById(R.id.sticker_panel);
        mainImage = (ImageViewTouch) findViewById(R.id.main_image);

        tvAdd.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvFinish.setOnClickListener(this);

        loadImage(path);
    }

    public void loadImage(String path) {
        Observable.just(path).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String path) {
                // Remote images are requested at full screen size by undoing the 1.5 division,
                // e.g. 720 by 1280 goes back to 1080 by 1920; local files use the reduced size.
                if (Utils.isHttp(path)) {
                    int scaleheight1 = (int) (imageHeight * 1.5);
                    int scalewidth1 = (int) (imageWidth * 1.5);
                    return ImageUtils.loadBitmap(path, context, scalewidth1, scaleheight1);
                } else {
                    return BitmapUtils.loadImageByPath(path, imageWidth, imageHeight);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitMap) {
                // A failed decode leaves the current image and stickers untouched.
                if (bitMap != null) {
                    // The old bitmap is recycled before the reference moves, so it must no longer
                    // be drawn anywhere after this.
                    if (mainBitmap != null) {
                        mainBitmap.recycle();
                        mainBitmap = null;
                        System.gc();
                    }
                    mainBitmap = bitMap;
                    mainImage.setImageBitmap(bitMap);
                    mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    // Every successful load adds one arrow sticker.
                    addStickView();
                }
            }
        });
    }

    public void saveStickers() {
        // The matrix and sticker bank are read on the main thread before the work moves to the io
        // thread.
        final Matrix matrix = mainImage.getImageViewMatrix();
        final LinkedHashMap addItems = stickerView.getBank();
        Observable.just(mainBitmap).map(new Func1<Bitmap, String>() {
            @Override
            public String call(Bitmap bitmap) {
                return ImageUtils.saveStick(StickActivity.this, matrix, addItems, bitmap);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String path) {
                // Runs on the main thread once saving returns; stickers are cleared before the
                // result is set and the activity closes.
                stickerView.clear();
                Toast.makeText(context, " 成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra(STICK_PATH, path);
                intent.putExtra("KEY_CURRENT_POSITION", currentPos);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void addStickView() {
        // Decodes the arrow drawable anew on each call, so each added sticker gets its own bitmap.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
        stickerView.addBitImage(bm);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_addtag) {
            addStickView();
        } else if (id == R.id.tv_cancel) {
            // Closes without setResult, so the caller gets RESULT_CANCELED and no path.
            finish();
        } else if (id == R.id.tv_finish) {
            // The finish button is deselected before the save starts.
            tvFinish.setSelected(false);
            saveStickers();
        }
    }
}
