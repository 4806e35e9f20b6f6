/*
 * Shows a vehicle license recognition result: the captured image above a RecognizeResultView that
 * displays and edits the recognized fields. onCreate binds views, reads the intent extras into a
 * data map and success flag, then passes both to the result view, which on success normalizes and
 * displays the map in place. The image comes from the ImageLoader registered on
 * CameraResultPlugin. On next, the result view copies its text inputs into the same map, and the
 * whole extras map goes to the Router callback for the request code before the screen closes.
 */
package com.lanvitor.android.sdk.camera.plugin.result;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.camera.plugin.utils.BundleUtils;

import java.util.HashMap;

public class DrivingLicenseResultActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView mTvGo2Next;
    private LinearLayout mLlHintContent;
    private ScrollView mSlContentView;
    private FrameLayout mFlImageContent;
    private View mViewRecSuccess; // 识别成功布局;

    private Boolean mIsSuccess;
    /**
     * Handed by reference to mCustomRrvLayoutView, whose edits land here; it is the "data" entry
     * of mExtraMap when that entry existed, so those edits reach the callback.
     */
    private HashMap<String, String> mRecognizeResultMap;
    private int mRequestCode;
    private RecognizeResultView mCustomRrvLayoutView;
    private ZoomableImageView mIvZoomRotateDrawee;
    private HashMap<String, Object> mExtraMap;
    private String mNextStepInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_license_result);
        // initData must run before initViewState, which passes the flag and map on to the result
        // view.
        initViews();
        initData(getIntent());
        initViewState();
    }

    private void initViews() {
        mLlHintContent = (LinearLayout) findViewById(R.id.ll_hint_content);
        mFlImageContent = (FrameLayout) findViewById(R.id.fl_image_content);
        mCustomRrvLayoutView = (RecognizeResultView) findViewById(R.id.custom_rrv_layout_view);
        mTvGo2Next = (TextView) findViewById(R.id.tv_go_rec_next);
        mIvZoomRotateDrawee = (ZoomableImageView) findViewById(R.id.iv_zoom_drawee);
        mSlContentView = (ScrollView) findViewById(R.id.sl_scroll_content);
        mViewRecSuccess = findViewById(R.id.ll_recognize_result_success);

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
            // Router id, 0 when absent, used to route the result back; removed from the extras so
            // the caller does not get it echoed.
            mRequestCode = intent.getIntExtra("__RouterId__", 0);
            mExtraMap.remove("__RouterId__");
            mRequestCode = intent.getIntExtra("__RouterId__", 0);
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
                // Keeps the ScrollView from intercepting while the image is touched so zoom and
                // pan work, and releases it on ACTION_UP; returning false leaves the event to the
                // image view.
                mSlContentView.requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    mSlContentView.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // On success the view rewrites use type and register date in this map and fills its
        // fields; on failure it shows its own error text.
        mCustomRrvLayoutView.setRecognizeInfo(mIsSuccess, mRecognizeResultMap);

        // Same preferences file and key as DriverLicenseResultActivity, so the hint appears only
        // on the first visit to either screen, and the flag is saved before the hint is shown.
        SharedPreferences sp = getSharedPreferences("ScanLicenceHint", Context.MODE_PRIVATE);
        if (sp != null) {
            boolean isShow = sp.getBoolean("hasShowScaleHint", false);
            if (!isShow) {
                sp.edit().putBoolean("hasShowScaleHint", true).apply();
                mLlHintContent.setVisibility(View.VISIBLE);
            }
        }
        // The result view stays in place on failure; only the success layout is hidden and the
        // button takes mNextStepInfo.
        if (!mIsSuccess) {
            mViewRecSuccess.setVisibility(View.GONE);
            mTvGo2Next.setText(mNextStepInfo);
        } else {
            mViewRecSuccess.setVisibility(View.VISIBLE);
            mTvGo2Next.setText("下一步");
        }

        // 添加图片加载网络库
        if (CameraResultPlugin.getImageLoader() != null) {
            // Skipped when no ImageLoader was registered, leaving the image empty.
            CameraResultPlugin.getImageLoader().loadImage(this, mIvZoomRotateDrawee, mRecognizeResultMap.get("imageUrl"), 0, null);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_hint_content) {
            mLlHintContent.setVisibility(View.GONE);
        } else if (id == R.id.tv_go_rec_next) {
            if (mIsSuccess) {
                // Copies the four text inputs into the shared map only on success; use type and
                // date are already stored by their pickers.
                mCustomRrvLayoutView.updateRecognizeModelInfo();
            }
            // The caller receives the extras map, including "data" and "success", before the
            // screen closes.
            Router.invokeCallback(mRequestCode, mExtraMap);
            finish();
        }
    }

}
