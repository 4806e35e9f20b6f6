package com.lanvitor.android.sdk.camera;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * Loading dialog shown over the camera while a plugin works (e.g. "正在识别").
 */
public class CameraDialog extends Dialog {
    private final TextView mTextView;

    public CameraDialog(Activity activity, String text) {
        super(activity);
        // The back key and touches outside cannot close the dialog. It stays until code dismisses
        // it.
        setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_camera_loading, null, false);
        mTextView = view.findViewById(R.id.tv_loading_text);
        mTextView.setText(text);
        setContentView(view);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }
}
