package com.lanvitor.android.sdk.media.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.core.PhoenixOption;
import com.lanvitor.android.sdk.media.core.listener.ImageLoader;
import com.lanvitor.android.sdk.media.core.listener.OnPickerListener;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.widget.dialog.PhoenixLoadingDialog;

import java.util.List;

/**
 * Base of the picker screens: takes the picker's settings as they were when the screen opened.
 */
public class BaseActivity extends Activity {
    protected PhoenixOption option;
    protected List<MediaEntity> mediaList;
    protected int currentIndex;
    protected boolean enableDelete;
    protected boolean enableDownload;
    protected OnPickerListener onPickerListener;
    protected ImageLoader imageLoader;
    private PhoenixLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each setting is read once here, so reassigning it in the shared option later does not
        // change an open screen.
        option = SCPicker.with();
        mediaList = option.getMediaList();
        currentIndex = option.getCurrentIndex();
        enableDelete = option.isEnableDelete();
        enableDownload = option.isEnableDownload();
        onPickerListener = option.getOnPickerListener();
        imageLoader = option.getImageLoader();
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showLoadingDialog() {
        // Each screen has one dialog, made on first use and reused after.
        if (loadingDialog == null) {
            loadingDialog = new PhoenixLoadingDialog(this);
        }
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // Does nothing if the dialog was never shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
