/*
 * Shows a captured photo for confirmation, then either returns it to the router caller or discards
 * it. initData reads the launch extras into a map, extracts data.imagePath and the router request
 * code, and decodes the file into a bitmap. initViews then displays that bitmap. Confirm sends the
 * extras map, minus the router id, back through Router.invokeCallback. Retake and back both delete
 * the image file and close without a callback.
 */
package com.lanvitor.android.sdk.camera.plugin.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.camera.plugin.R;
import com.lanvitor.android.sdk.camera.plugin.utils.BundleUtils;
import com.lanvitor.android.sdk.camera.plugin.utils.CameraFileUtils;

import java.util.HashMap;

public class TakePictureResultActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * All launch extras as a map; after initData it is exactly the payload returned on confirm.
     */
    private HashMap<String, Object> mExtraMap;
    private HashMap<String, String> mDataMap;
    private Bitmap mPhotoBitmap;
    private String mImagePath;
    private ImageView mImgPhoto;
    private View mBtnConfirm;
    private View mBtnRetake;
    private int mRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_confirm);
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        mExtraMap = BundleUtils.bundle2Map(intent.getExtras());
        // Expects the extras to carry a "data" string map with an "imagePath" entry.
        mDataMap = (HashMap<String, String>) mExtraMap.get("data");
        String imagePath = mDataMap.get("imagePath");
        // Falls back to -1 when the launching intent has no router id.
        mRequestCode = intent.getIntExtra("__RouterId__", -1);
        // Removed so the internal router id is not echoed back in the callback payload.
        mExtraMap.remove("__RouterId__");

        // Only a non-empty path is kept, so with a missing path mImagePath stays null and no
        // bitmap is decoded.
        if (!TextUtils.isEmpty(imagePath)) {
            mImagePath = imagePath;
        }
        if (!TextUtils.isEmpty(mImagePath)) {
            mPhotoBitmap = BitmapFactory.decodeFile(mImagePath);
        }
    }

    private void initViews() {
        mImgPhoto = (ImageView) findViewById(R.id.iv_photo);
        //动态设置高宽比
        mImgPhoto.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mImgPhoto.getLayoutParams();
                int width = mImgPhoto.getWidth();
                params.height = width * 4 / 3;
                mImgPhoto.setLayoutParams(params);
            }
        });
        mBtnConfirm = findViewById(R.id.tv_confirm);
        mBtnRetake = findViewById(R.id.tv_retake);
        mBtnConfirm.setOnClickListener(this);
        mBtnRetake.setOnClickListener(this);
        mImgPhoto.setImageBitmap(mPhotoBitmap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            // The request code read in initData routes the whole extras map to the original
            // caller.
            Router.invokeCallback(mRequestCode, mExtraMap);
            finish();
        } else if (v.getId() == R.id.tv_retake) {
            CameraFileUtils.deleteFile(mImagePath);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back discards the photo the same way retake does, and sends no callback.
        CameraFileUtils.deleteFile(mImagePath);
    }
}
