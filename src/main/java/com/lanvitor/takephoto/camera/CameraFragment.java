package com.lanvitor.takephoto.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.R;

/**
 * The camera of the older picker: a back-camera preview and a shutter; each picture goes to the
 * ImageEditFragment, at most "takephoto_max_num" of them (-1: no limit).
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * The preview is turned to portrait, and the same turn goes to the editor with each picture
     * taken.
     */
    private static final int DISPLAY_ORIENTATION = 90;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * True from the shutter press until the picture arrives, so a second press is ignored in
     * between.
     */
    private boolean mTaking;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.takephoto_fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SurfaceView) view.findViewById(R.id.camera_surface)).getHolder().addCallback(this);
        view.findViewById(R.id.tv_take_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the surface does not exist yet, so surfaceCreated starts the preview
        // instead.
        if (mHolder != null) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on every pause so other apps can open it, and onResume opens it
        // again.
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        releaseCamera();
    }

    /**
     * Opens the camera only when none is open, so being called from both onResume and
     * surfaceCreated still leaves one instance. Failures are only logged. If opening fails,
     * mCamera stays null and the shutter does nothing.
     */
    private void startPreview() {
        try {
            if (mCamera == null) {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setDisplayOrientation(DISPLAY_ORIENTATION);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Also resets the flag, so a picture lost to a pause does not block the shutter
        // afterwards.
        mTaking = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.tv_take_photo && mCamera != null && !mTaking) {
            // No arguments, or no such key, means no limit.
            int max = getArguments() == null ? -1 : getArguments().getInt("takephoto_max_num", -1);
            // Compares the pictures already taken this session with the limit. With max 3 and 3
            // taken, the message shows and nothing is taken.
            if (max != -1 && ConfigManager.getInstence().getPicIndex() >= max) {
                Toast.makeText(getContext(), "最多只能拍" + max + "张照片", Toast.LENGTH_SHORT).show();
                return;
            }
            mTaking = true;
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    mTaking = false;
                    // The callback can arrive after the activity saved its state, where a plain
                    // commit would throw.
                    getFragmentManager().beginTransaction().replace(R.id.fragment_root,
                            ImageEditFragment.newInstance(data, DISPLAY_ORIENTATION, new ImageParameters(DISPLAY_ORIENTATION)))
                            .addToBackStack(null).commitAllowingStateLoss();
                }
            });
        }
    }
}
