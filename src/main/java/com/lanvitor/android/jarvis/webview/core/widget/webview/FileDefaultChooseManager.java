/*
 * Answers a WebView's file-upload requests with one system chooser that offers a content picker
 * and, where possible, a camera capture. The chooser then hands the chosen Uri back to the page.
 * The older single-Uri callback and the Uri[] callback are kept in fields, and the fragment
 * launches the chooser under a request code for each. getChooseIntent also prepares an empty temp
 * media file whose Uri stays in mMediaUri for the result handler to inspect. operateActivityResult
 * must receive the fragment's activity results. For each of its two codes it answers the pending
 * callback once, with a Uri or null, and clears it.
 */
package com.lanvitor.android.jarvis.webview.core.widget.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.widget.webview.listener.ChooseFileListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDefaultChooseManager implements ChooseFileListener{


    private ValueCallback<Uri> mUploadCallBack;
    private ValueCallback<Uri[]> mUploadCallBackL;

    private static final String INTENT_CHOOSE_INTENT_TITLE = "选择操作";
    private static final String INTENT_CONTENT_IMAGE_TYPE = "image/*";
    private static final String INTENT_CONTENT_VIDEO_TYPE = "video/*";
    /**
     * Separate request codes tell the result handler which of the two callbacks is waiting.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10087;
    private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_L = 10088;
    private static final int PERMISSION_CAMERA_REQUEST = 10090;

    private static final String FILE_PROVIDER_TMP_TAKE_PHOTO_IMG = "tmp_take_photo_file_provider.jpg";
    private static final String FILE_PROVIDER_TMP_VIDEO_RECORD = "tmp_video_record_file_provider.mp4";
    /**
     * Temp captures go under the app's files dir in activity/filechoose. There is one fixed name
     * per media type, so each request replaces the previous capture.
     */
    private static final String FILE_CHOOSE_PATHNAME_SUFFIX = File.separator + "activity" + File.separator + "filechoose";

    private static final String FILE_PROVIDER_PACKAGE_SUFFIX = ".jarvis.webview.provider";

    /**
     * Uri of the temp file made by the latest getChooseIntent call: a content Uri from N upward, a
     * file Uri below.
     */
    private Uri mMediaUri = null;

    private JarvisWebviewFragment mFragment;

    public FileDefaultChooseManager(final JarvisWebviewFragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
        mUploadCallBack = uploadMsg;
        // The capture hint is unused; the single accept type is wrapped in an array for the shared
        // intent builder.
        mFragment.startActivityForResult(getChooseIntent(new String[] {acceptType}), FILE_CHOOSER_RESULT_CODE);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.d("FileChoose", "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
        mUploadCallBackL = filePathCallback;
        String[] acceptedTypes = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Types stay null below Lollipop, and getChooseIntent treats null as images.
            acceptedTypes = fileChooserParams.getAcceptTypes();
        }
        mFragment.startActivityForResult(getChooseIntent(acceptedTypes), FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_L);
        // True tells the WebView this class will invoke filePathCallback, which
        // operateActivityResult does for this request code, with null if nothing was chosen.
        return true;
    }


    /**
     * @return 本页是否处理完毕
     */
    @SuppressWarnings({"ObsoleteSdkInt", "DanglingJavadoc"})
    @Override
    public boolean operateActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
                // A picked Uri in data is delivered first; clearing the callback means the bitmap
                // path below only delivers when nothing was picked.
                if (null != data && Activity.RESULT_OK == resultCode) {
                    Uri result = data.getData();
                    if (result != null) {
                        if (null != mUploadCallBack) {
                            mUploadCallBack.onReceiveValue(result);
                            mUploadCallBack = null;
                        }
                    }
                    // A camera started without EXTRA_OUTPUT returns a thumbnail bitmap under
                    // "data". It is written into the temp file, and that file's Uri is sent.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Object obj = bundle.get("data");
                        if (obj instanceof Bitmap) {
                            if (saveTmpTakePhotoImgFile((Bitmap)obj)) {
                                if (null != mUploadCallBack) {
                                    mUploadCallBack.onReceiveValue(mMediaUri);
                                    mUploadCallBack = null;
                                }
                            }
                        }
                    }
                }
                // Anything not delivered yet is cancelled
                if (null != mUploadCallBack) {
                    mUploadCallBack.onReceiveValue(null);
                    mUploadCallBack = null;
                }
                // Both own request codes return true so the caller stops dispatching; other codes
                // return false.
                return true;
            case FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_L:
                if (resultCode == Activity.RESULT_OK) {
                    // The temp file is always created empty, so a nonzero size means the camera
                    // wrote its full output through EXTRA_OUTPUT, which is only set from N upward.
                    // That file wins, and mMediaUri is cleared after use.
                    if (getTmpMediaFileSize() > 0) {
                        if (null != mUploadCallBackL) {
                            mUploadCallBackL.onReceiveValue(new Uri[] { mMediaUri });
                            mUploadCallBackL = null;
                        }
                        mMediaUri = null;
                    } else if (null != data) {
                        // Otherwise a picked Uri is tried, then a thumbnail bitmap saved into the
                        // temp file, in the same order as the legacy branch.
                        Uri chooseFileUri = data.getData();
                        if (null != chooseFileUri) {
                            if (null != mUploadCallBackL) {
                                mUploadCallBackL.onReceiveValue(new Uri[] { chooseFileUri });
                                mUploadCallBackL = null;
                            }
                        }
                        Bundle bundle2 = data.getExtras();
                        if (bundle2 != null) {
                            Object img = bundle2.get("data");
                            if (img instanceof Bitmap) {
                                if (saveTmpTakePhotoImgFile((Bitmap)img)) {
                                    if (null != mUploadCallBackL) {
                                        mUploadCallBackL.onReceiveValue(new Uri[] { mMediaUri });
                                        mUploadCallBackL = null;
                                    }
                                }
                            }
                        }
                    }
                }
                // Anything not delivered yet is cancelled
                if (null != mUploadCallBackL) {
                    mUploadCallBackL.onReceiveValue(null);
                    mUploadCallBackL = null;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_CAMERA_REQUEST) {
            // Only a denial shows a message; a grant triggers nothing here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getActivity(), "未授予相机权限，无法打开相机", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 获取文件选择的intent
     */
    private Intent getChooseIntent(String[] acceptedTypes) {
        Activity activity = getActivity();

        boolean acceptVideo = false;
        if (acceptedTypes != null && acceptedTypes.length > 0) {
            for (String t : acceptedTypes) {
                if (t.contains("video")) {
                    acceptVideo = true;
                    break;
                }
            }
        }
        Intent cameraTakePictureIntent = acceptVideo ? new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                :new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (acceptVideo) {
            cameraTakePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        }
        // The permission request is asynchronous and does not stop this method; the camera entry
        // is still built below.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_REQUEST);
            } else {
                Toast.makeText(getActivity(), "未授予相机权限，无法打开相机", Toast.LENGTH_SHORT).show();
            }
        }
        // The camera entry is dropped when no app handles the capture action or the temp file
        // cannot be made, leaving only the content picker.
        if (cameraTakePictureIntent.resolveActivity(activity.getPackageManager()) == null) {
            cameraTakePictureIntent = null;
        } else {
            File photoFile = getTmpMediaFile(acceptVideo);
            if (null != photoFile) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From N upward the file is exposed as a content Uri and passed as
                    // EXTRA_OUTPUT so the camera writes the full capture there. Below N only a
                    // file Uri is kept, and the camera returns a thumbnail instead.
                    mMediaUri =  JarvisWebviewFileProviderFileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_PACKAGE_SUFFIX, photoFile);
                    cameraTakePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
                } else {
                    mMediaUri = Uri.fromFile(photoFile);
                }
            } else {
                cameraTakePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType(acceptVideo ? INTENT_CONTENT_VIDEO_TYPE : INTENT_CONTENT_IMAGE_TYPE);

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        if (cameraTakePictureIntent != null) {
            // EXTRA_INITIAL_INTENTS lists the camera next to the apps that answer the content
            // picker.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ cameraTakePictureIntent });
        }
        chooserIntent.putExtra(Intent.EXTRA_TITLE, INTENT_CHOOSE_INTENT_TITLE);
        return chooserIntent;
    }

    /**
     * Returns the byte count that available() reports for mMediaUri, or 0 when there is no Uri or
     * it cannot be opened.
     */
    private int getTmpMediaFileSize() {
        int size = 0;
        if (mMediaUri != null) {
            InputStream is = null;
            try {
                is = getActivity().getContentResolver().openInputStream(mMediaUri);
                if (null != is) {
                    size = is.available();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return size;
    }

    /**
     * @return the freshly created cache file for the photo or video, or null on failure
     */
    private File getTmpMediaFile(final boolean videoCount) {
        // Any earlier file of the same name is deleted and a fresh empty one is created, which
        // lets getTmpMediaFileSize read size 0 as "camera wrote nothing". The flag picks the mp4
        // name over the jpg one, and null means any step failed.
        String path = getActivity().getFilesDir().getAbsolutePath() + FILE_CHOOSE_PATHNAME_SUFFIX;
        File photoDirectory = new File(path);
        if (!photoDirectory.exists() && !photoDirectory.mkdirs()) {
            return null;
        }
        File photoFile = new File(path, videoCount ? FILE_PROVIDER_TMP_VIDEO_RECORD : FILE_PROVIDER_TMP_TAKE_PHOTO_IMG);
        if (photoFile.exists() && !photoFile.delete()) {
            return null;
        }
        try {
            if (!photoFile.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return photoFile;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into mMediaUri. It returns false only when opening
     * or writing throws, and true without writing when there is no Uri.
     */
    private boolean saveTmpTakePhotoImgFile(Bitmap bitmap) {
        if (null != mMediaUri) {
            OutputStream fos = null;
            try {
                fos = getActivity().getContentResolver().openOutputStream(mMediaUri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if(fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return true;
        }
        return true;
    }

    private Activity getActivity() {
        // Every helper here gets the activity through this, so calls made while the fragment is
        // detached fail with IllegalStateException instead of a null.
        FragmentActivity activity = mFragment.getActivity();
        if (activity == null) {
            throw new IllegalStateException("activity never be null");
        }
        return activity;
    }
}
