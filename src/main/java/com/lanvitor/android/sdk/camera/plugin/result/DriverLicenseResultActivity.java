/*
 * Shows a license recognition result: the captured image plus editable name and number fields,
 * filled from the "data" map in the launching intent's extras. onCreate binds the views, reads the
 * extras into maps and a success flag, then sets visibility and button text from that flag. The
 * image loads through the ImageLoader registered on CameraResultPlugin. A ScrollView around the
 * image is kept from stealing drags on it. The next button writes the edited fields back on
 * success and hands the whole extras map to the Router callback for the request code; back only
 * finishes.
 */
package com.lanvitor.android.sdk.camera.plugin.result;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.camera.plugin.utils.BundleUtils;

import java.util.HashMap;

/**
 * 驾驶证-识别结果界面
 */

public class DriverLicenseResultActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mTvGo2Next;
    private View mFlResultContent;
    private LinearLayout mLlHintContent;
    private ScrollView mSlContentView;
    private View mViewRecSuccess; // 识别成功布局;

    private ZoomableImageView mIvZoomRotateDrawee;
    private EditText mEditName;
    private EditText mEditNumber;

    /**
     * Same object as the "data" entry of mExtraMap when that entry exists, so edits made on next
     * reach the callback; when absent it is a fresh map not stored in mExtraMap.
     */
    private HashMap<String, String> mRecognizeResultMap;
    /**
     * Boxed; initData replaces a missing value with false before initViewState unboxes it.
     */
    private Boolean mIsSuccess;
    private int mRequestCode;
    private HashMap<String, Object> mExtraMap;
    /**
     * Button label on the failure path; initData falls back to "继续" when it is empty.
     */
    private String mNextStepInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_license_result);
        // Views must be bound and initData must have set the flag and maps before initViewState
        // reads them.
        initViews();
        initData(getIntent());
        initViewState();
    }

    private void initViews() {
        mLlHintContent = (LinearLayout) findViewById(R.id.ll_hint_content);
        mFlResultContent = findViewById(R.id.ll_result_content);
        mTvGo2Next = (TextView) findViewById(R.id.tv_go_rec_next);
        mIvZoomRotateDrawee = (ZoomableImageView) findViewById(R.id.iv_zoom_drawee);
        mSlContentView = (ScrollView) findViewById(R.id.sl_scroll_content);
        mViewRecSuccess = findViewById(R.id.ll_recognize_result_success);
        mEditName = (EditText) findViewById(R.id.et_name);
        mEditNumber = (EditText) findViewById(R.id.et_number);

        mTvGo2Next.setOnClickListener(this);
        mLlHintContent.setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData(Intent intent) {
        if (intent != null) {
            mExtraMap = BundleUtils.bundle2Map(intent.getExtras());
            mRecognizeResultMap = (HashMap) mExtraMap.get("data");
            if (mRecognizeResultMap == null) {
                mRecognizeResultMap = new HashMap<>();
            }
            mIsSuccess = (Boolean) mExtraMap.get("success");
            if (mIsSuccess == null) {
                mIsSuccess = false;
            }
            // Router id that routes the result back to the caller, 0 when absent; it is removed
            // from the extras so the map returned to the caller does not echo it.
            mRequestCode = intent.getIntExtra("__RouterId__", 0);
            mExtraMap.remove("__RouterId__");
            if (TextUtils.isEmpty(mNextStepInfo)) {
                mNextStepInfo = "继续";
            }
        }
    }

    private void initViewState() {

        //处理图片的滑动问题
        mIvZoomRotateDrawee.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the ScrollView from intercepting while a finger is on the image, so zoom
                // and pan gestures reach it, and releases it on ACTION_UP; returning false lets
                // the image view still handle the event.
                mSlContentView.requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    mSlContentView.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // The "ScanLicenceHint" file and "hasShowScaleHint" key are shared with
        // DrivingLicenseResultActivity, so the hint overlay appears only on the first visit to
        // either screen.
        SharedPreferences sp = getSharedPreferences("ScanLicenceHint", Context.MODE_PRIVATE);

        if (sp != null) {
            boolean isShow = sp.getBoolean("hasShowScaleHint", false);
            if (!isShow) {
                // Written before showing, so the hint will not return even if it is never tapped
                // away.
                sp.edit().putBoolean("hasShowScaleHint", true).apply();
                mLlHintContent.setVisibility(View.VISIBLE);
            }
        }
        // Failure hides both the success layout and the result content and labels the button with
        // mNextStepInfo; success shows both and uses "下一步".
        if (!mIsSuccess) {
            mViewRecSuccess.setVisibility(View.GONE);
            mTvGo2Next.setText(mNextStepInfo);
            mFlResultContent.setVisibility(View.GONE);

        } else {
            mFlResultContent.setVisibility(View.VISIBLE);
            mViewRecSuccess.setVisibility(View.VISIBLE);
            mTvGo2Next.setText("下一步");
        }
        // 添加图片加载网络库
        if (CameraResultPlugin.getImageLoader() != null) {
            // Skipped when CameraResultPlugin.init was never called, leaving the image empty; a
            // default resource of 0 and a null token are passed.
            CameraResultPlugin.getImageLoader().loadImage(this, mIvZoomRotateDrawee, mRecognizeResultMap.get("imageUrl"), 0, null);
        }

        // Missing keys give null, which setText shows as empty text.
        String name = mRecognizeResultMap.get("drivingLicenseName");
        String number = mRecognizeResultMap.get("drivingLicenseId");
        mEditName.setText(name);
        mEditNumber.setText(number);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_hint_content) {
            mLlHintContent.setVisibility(View.GONE);
        } else if (id == R.id.tv_go_rec_next) {
            // Edited values go back into the map only on success; on failure the extras return
            // unchanged.
            if (mIsSuccess) {
                mRecognizeResultMap.put("drivingLicenseName", mEditName.getText().toString());
                mRecognizeResultMap.put("drivingLicenseId", mEditNumber.getText().toString());
            }
            // The caller receives the extras map, including "data" and "success", before the
            // screen closes.
            Router.invokeCallback(mRequestCode, mExtraMap);
            finish();
        }
    }


}
