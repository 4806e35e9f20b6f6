package com.lanvitor.android.sdk.media.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lanvitor.android.sdk.media.tag.TagImageActivity;
import com.lanvitor.android.sdk.media.util.PictureFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Takes one picture with the device's camera and hands it on as TakePicConfig says.
 */
public class CameraActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;
    private static final String STATE_OUTPUT = "output";
    private File output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity was recreated while the camera was open. Keep the saved file and wait for
        // the camera's result instead of launching it again.
        if (savedInstanceState != null) {
            output = new File(savedInstanceState.getString(STATE_OUTPUT));
            return;
        }
        // The camera app writes into this file through a content URI. The authority must match the
        // FileProvider declared for the app.
        output = new File(PictureFileUtils.createDir(this, "IMG_" + System.currentTimeMillis() + ".jpg", null));
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".media.fileprovider", output);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_OUTPUT, output.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TakePicConfig config = TakePicConfig.getInstance();
        // An empty file means the camera returned without writing a picture, so it is handled like
        // a cancel.
        if (resultCode == RESULT_OK && output.length() > 0) {
            if (config.getListener() != null) {
                config.getListener().onPictureTaken(read(output), rotation(output));
            }
            // Type 2 keeps the file for the tag screen. Otherwise the file is deleted once the
            // listener has its bytes.
            if (config.getType() == TakePicConfig.TYPE_TAG_PICTURE) {
                startActivity(TagImageActivity.createIntent(this, null, output.getAbsolutePath()));
            } else {
                output.delete();
            }
        } else {
            output.delete();
        }
        // The config is cleared after every result, cancel included, so the next session must call
        // disposableConfig again.
        config.consumeConfig();
        finish();
    }

    private static byte[] read(File file) {
        // On a read error this array is still returned, partly filled or all zeros.
        byte[] data = new byte[(int) file.length()];
        try {
            InputStream in = new FileInputStream(file);
            try {
                int off = 0;
                for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                    off += n;
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private static int rotation(File file) {
        try {
            // A missing or unreadable orientation gives 0, and so do mirrored orientations.
            switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
