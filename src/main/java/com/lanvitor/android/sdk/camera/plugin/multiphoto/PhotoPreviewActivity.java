/*
 * Shows one saved photo on its own screen. PhotoAdapter opens it with the file path in
 * EXTRA_IMAGE_PATH. onCreate reads the extras and decodes the file before initViews attaches it,
 * so the bitmap is ready for the first layout; an empty or missing path leaves the image blank.
 * The continue button only closes the screen and returns to the camera strip.
 */
package com.lanvitor.android.sdk.camera.plugin.multiphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvitor.android.sdk.camera.plugin.R;

public class PhotoPreviewActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Extra key whose value PhotoAdapter sets to the item's photoPath.
     */
    public static final String EXTRA_IMAGE_PATH = "imagePath";
    public static final String EXTRA_IMAGE_KEY = "imageKey";
    private String mImagePath;
    private String mImageKey;
    private Bitmap mPhotoBitmap;

    private ImageView mImgPhoto;
    private View mBtnContinues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_sdk_activity_photo_preview);
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        mImagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        mImageKey = intent.getStringExtra(EXTRA_IMAGE_KEY);
        if (!TextUtils.isEmpty(mImagePath)) {
            mPhotoBitmap = BitmapFactory.decodeFile(mImagePath);
        }
    }

    private void initViews() {
        mImgPhoto = (ImageView) findViewById(R.id.iv_photo);
        // The view's width is known only after layout, so the height is set inside a posted
        // runnable as 4:3 of the width; for example, 1080 wide becomes 1440 high.
        mImgPhoto.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = mImgPhoto.getLayoutParams();
                lp.height = mImgPhoto.getWidth() * 4 / 3;
                mImgPhoto.setLayoutParams(lp);
            }
        });

        mBtnContinues = findViewById(R.id.tv_continues);
        mBtnContinues.setOnClickListener(this);

        mImgPhoto.setImageBitmap(mPhotoBitmap);
    }

    @Override
    public void onClick(View v) {
        // Only the continue button is registered with this listener, and clicking it finishes the
        // activity.
        if (v.getId() == R.id.tv_continues) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
