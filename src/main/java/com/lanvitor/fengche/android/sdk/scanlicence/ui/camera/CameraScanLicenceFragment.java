/*
 * Hosts the licence scan screen. It inflates a scan overlay and a camera preview, passes the
 * overlay's shutter taps and crop frame to the preview, and starts and stops the preview from
 * onResume and onPause. It implements ILicenceHandlerAction so that the LicenceImageHandler built
 * in initContainer can call back on the main thread with loading, error and result events. A
 * recognized model goes on to the result screen only when the host activity's intent carries a
 * non-zero router id.
 */
package com.lanvitor.fengche.android.sdk.scanlicence.ui.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.lanvitor.android.sdk.fcprompt.dialog.widget.FCLoadingDialog;
import com.lanvitor.android.sdk.fcprompt.toast.FCToast;
import com.lanvitor.fengche.android.sdk.scanlicence.R;
import com.lanvitor.fengche.android.sdk.scanlicence.ScanLicenceManager;
import com.lanvitor.fengche.android.sdk.scanlicence.model.RecognizeModel;
import com.lanvitor.fengche.android.sdk.scanlicence.ui.camera.view.CameraPreview;
import com.lanvitor.fengche.android.sdk.scanlicence.ui.camera.view.ScanBackgroundLayout;

public class CameraScanLicenceFragment extends Fragment implements ILicenceHandlerAction {

    private static final String NEXT_STEP_INFO_KEY = "CameraScanLicenceFragment.Next";
    private String mNextStepInfo;
    private ScanBackgroundLayout mScanBackgroundLayout;
    private CameraPreview mCameraPreview;
    public static final int REQ_CODE = 0x111;
    private FCLoadingDialog mLoadingDialog;

    public CameraScanLicenceFragment() {
    }

    /**
     * Puts the step label in the arguments so it survives when the framework recreates the
     * fragment through the no-argument constructor.
     */
    public static CameraScanLicenceFragment getInstance(String nextStepInfo) {
        CameraScanLicenceFragment scanLicenceFragment = new CameraScanLicenceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(NEXT_STEP_INFO_KEY, nextStepInfo);
        scanLicenceFragment.setArguments(bundle);
        return scanLicenceFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The label falls back to the default text when the argument is null or empty; with no
        // arguments at all it stays null.
        if (getArguments() != null) {
            mNextStepInfo = getArguments().getString(NEXT_STEP_INFO_KEY);
            if (TextUtils.isEmpty(mNextStepInfo)) {
                mNextStepInfo = "下一步";
            }
        }
    }


    /**
     * 配置闪光
     */
    public void onConfigScanLight(boolean isOn) {
        if (mCameraPreview != null) {
            mCameraPreview.configLight(isOn);
        }
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_scan_licen, container, false);
        initViewState(view);

        return view;
    }


    /**
     * 初始化界面状态值
     */
    private void initViewState(final View view) {

        mScanBackgroundLayout = (ScanBackgroundLayout) view.findViewById(R.id.sll_scan_bg_layout);
        // On each shutter tap the overlay reports its own size and the crop frame's size and
        // offset. These go to the preview unchanged, and later become crop fractions.
        mScanBackgroundLayout.setTakePhotoListener(new ScanBackgroundLayout
                .TakePhotoListener() {
            @Override
            public void onTakePhotoBtnClick(int width, int height, int cropWidth,
                                            int cropHeight, int left, int top) {
                if (mCameraPreview != null) {
                    mCameraPreview.onTakePic(width, height, cropWidth, cropHeight, left, top);
                }
            }
        });

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run after the first layout only. The
                // posted pass then lays out and redraws the overlay again once the root view has
                // its final size.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                view.post(new Runnable() {
                    @Override
                    public void run() {

                        mScanBackgroundLayout.requestLayout();
                        mScanBackgroundLayout.postInvalidate();
                    }
                });
            }
        });


        initContainer(view);

    }


    private void initContainer(View view) {

        mCameraPreview = (CameraPreview) view.findViewById(R.id.camera_preview);
        // The handler is built here on the main thread, so messages sent from the preview's worker
        // thread are delivered on the main thread. setHandler must come before the preview's
        // surface is created, because it also builds the helper that opens the camera.
        mCameraPreview.setHandler(new LicenceImageHandler(this));
    }

    /**
     * 预览摄像头
     */
    private void previewCamera() {

        if (mCameraPreview != null) {
            mCameraPreview.resumePreview();
        }
    }

    /**
     * 暂停预览摄像头
     */
    private void pauseCamera() {

        if (mCameraPreview != null) {
            mCameraPreview.onPausePreview();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A resume reopens the camera through the preview; a pause stops it and clears its started
        // flag.
        previewCamera();
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseCamera();
    }


    @Override
    public void showLoading() {

        // The dialog is built once and reused. Being non-cancelable and consuming the back key
        // keeps it on screen until cancelLoading is called.
        if (mLoadingDialog == null) {
            mLoadingDialog = new FCLoadingDialog(getContext(), "识别中,请耐心等待");
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }

        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void cancelLoading() {

        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
        }
    }

    @Override
    public void showErrorInfo(String errorInfo) {

        // Messages can arrive after the fragment has lost its host, so this method and
        // handleResultData stop early when it is not added.
        if (!isAdded()) {
            return;
        }

        // A non-empty message is only shown as a toast; an empty one restarts the preview so the
        // user can shoot again.
        if (!TextUtils.isEmpty(errorInfo)) {
            FCToast.toast(getContext(), errorInfo, Toast.LENGTH_SHORT, 0);
        } else {
            previewCamera();
        }

    }

    @Override
    public void handleResultData(RecognizeModel resultModel) {

        if (!isAdded()) {
            return;
        }

        // A null model restarts the preview. Otherwise a missing intent, or a router id of 0 (the
        // default when the extra is absent), ends here without navigating.
        if (resultModel == null) {
            previewCamera();
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent intent = activity.getIntent();
                if (intent == null) {
                    return;
                }

                int routerId = intent.getIntExtra("__RouterId__", 0);
                if (routerId == 0) {
                    return;
                }
                ScanLicenceManager.go2ResultInfoAct(activity, routerId, resultModel);
            }
        }
    }


}
