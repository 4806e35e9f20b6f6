/*
 * Runs the capture pipeline off the main thread. A lazily created single-thread executor takes
 * both the camera-opening tasks and the save, crop, upload and recognize sequence, so they run one
 * at a time in submission order. Progress and outcome are reported only by posting messages to the
 * handler given at construction. A captured frame is written to a file and clipped to the crop
 * frame, then uploaded to get an object key. A resized image URL built from that key is posted for
 * OCR, and the parsed model or the shared error model is sent back as a data message.
 */
package com.lanvitor.fengche.android.sdk.scanlicence.ui.camera.view;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lanvitor.fengche.android.sdk.scanlicence.ScanLicenceManager;
import com.lanvitor.fengche.android.sdk.scanlicence.model.RecognizeModel;
import com.lanvitor.fengche.android.sdk.scanlicence.ui.camera.LicenceImageHandler;
import com.lanvitor.fengche.android.sdk.scanlicence.util.CameraUtil;
import com.lanvitor.fengche.android.sdk.scanlicence.util.ImageUtil;
import com.lanvitor.fengche.android.sdk.scanlicence.util.UploadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CameraActionImp implements ICameraAction {

    /**
     * Logs under CameraPreview's simple name, so this helper's entries share the preview's tag.
     */
    private static final String TAG = CameraPreview.class.getSimpleName();
    private ExecutorService mExecutor;
    private final Handler mHandler;

    /**
     * Created on first use; all work passed to executeTask and saveThenRecPhoto runs on this one
     * thread.
     */
    public ExecutorService getExecutor() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        return mExecutor;
    }

    public CameraActionImp(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void executeTask(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    /**
     * Blocking upload, called from the worker thread. It passes the value from ImageUtil.md5sum
     * and the file path to UploadUtils and returns the resulting object key as is; callers treat
     * null or empty as a failed upload.
     */
    @Override
    @Nullable
    public String uploadImage(File outputPicFile) {

        if (outputPicFile == null) {
            return null;
        }


        String md5sum = ImageUtil.md5sum(outputPicFile);
        String objectKey = UploadUtils.getInstance(ScanLicenceManager.getOkHttpClient(),
                md5sum, outputPicFile.getAbsolutePath()).syncPutObjectFromLocalFile();

        if (!TextUtils.isEmpty(objectKey)) {
            Log.e(TAG, "Image remoteUrl is=>" + objectKey);
        }

        return objectKey;
    }

    @Override
    public void saveThenRecPhoto(final byte[] data, final File outputPicFile,
                                   final int width, final int height, final int cropWidth,
                                   final int cropHeight, final int left, final int top) {

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    mHandler.sendEmptyMessage(LicenceImageHandler.MSG_LOADING);

                    // The picture bytes are written as is, then clipped using the crop frame as
                    // fractions of the overlay size. For a 1080-wide overlay with left 140 and
                    // crop width 800, the horizontal bounds are 140/1080 ≈ 0.13 and 940/1080 ≈
                    // 0.87.
                    FileOutputStream fos = new FileOutputStream(outputPicFile);
                    fos.write(data);
                    fos.close();
                    CameraUtil.clipPhoto(outputPicFile, left / (width * 1.0f),
                            (left + cropWidth) / (width * 1.0f), top /
                                    (height * 1.0f),
                            (top + cropHeight) / (height * 1.0f));

                    // 识别图片
                    recognizePhoto(outputPicFile);

                } catch (Exception e) {
                    // A failure while writing or clipping only hides the loading dialog; failures
                    // in the network steps are handled inside recognizePhoto.
                    Log.e(TAG, e.getMessage(), e);

                    mHandler.sendEmptyMessage(LicenceImageHandler
                            .MSG_CANCEL_LOADING);
                }
            }

        });
    }


    /**
     * Runs on the worker thread: an upload followed by a synchronous OCR request, with the outcome
     * sent as messages.
     */
    @Override
    public void recognizePhoto(File outputPicFile) {
        mHandler.sendEmptyMessage(LicenceImageHandler.MSG_LOADING);

        Uri uri = Uri.fromFile(outputPicFile);
        String objectKey = uploadImage(outputPicFile);

        if (!TextUtils.isEmpty(objectKey)) {
            // The OCR service receives a resized image URL derived from the object key, not the
            // local file.
            String resizeUrl = ImageUtil.getResizeImageUrl(objectKey, 1.5f);
            Log.e(TAG, "resizeUrl==>" + resizeUrl);
            FormBody requestBody = new FormBody.Builder()
                    .add("imgUrl", resizeUrl)
                    .add("picType", "vehicle_driving_permit")
                    .build();

            Request request = new Request.Builder()
                    .url(ScanLicenceManager.getRecognizeBaseUrl() + "recognition/ocr")
                    .post(requestBody)
                    .build();

            boolean hasData = false;
            try {
                Response response = ScanLicenceManager.getOkHttpClient()
                        .newCall(request).execute();
                // The shared error model gets this photo's local and remote paths before the
                // status is checked, so the fallback sent below still points at this photo.
                RecognizeModel.ERROR_MODEL.setLocalPhotoPath(uri.toString());
                RecognizeModel.ERROR_MODEL.setRemoteUri(objectKey);
                if (response.isSuccessful()) {

                    ResponseBody body = response.body();

                    if (body != null) {
                        String content = body.string();
                        RecognizeModel model = UploadUtils.getGson().fromJson(content,
                                RecognizeModel.class);

                        if (model != null) {
                            model.setRemoteUri(objectKey);
                            model.setLocalPhotoPath(uri.toString());
                            // hasData becomes true only once a parsed model has been posted. A
                            // failed status, an empty body, a null parse or any exception leaves
                            // it false, and the error model is posted instead.
                            hasData = handleResponseModel(model);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            if (!hasData) {
                handleResponseModel(RecognizeModel.ERROR_MODEL);
            }

        } else {
            // With no object key, an error message is posted instead of a result.
            sendErrorInfo("图片上传失败,请重试");
        }

        // Posted last on every path, after the data or error message sent from the same thread, so
        // the dialog hides after the result is queued.
        mHandler.sendEmptyMessage(LicenceImageHandler
                .MSG_CANCEL_LOADING);
    }

    private void sendErrorInfo(String errorInfo) {
        Message message = Message.obtain();
        message.what = LicenceImageHandler.MSG_HANDLE_ERROR_INFO;
        message.obj = errorInfo;
        mHandler.sendMessage(message);
    }

    /**
     * Always returns true; the value only marks that a model was posted.
     */
    private boolean handleResponseModel(RecognizeModel model) {
        Message msg = Message.obtain();
        msg.what = LicenceImageHandler.MSG_HANDLE_DATA;
        msg.obj = model;
        mHandler.sendMessage(msg);
        return true;
    }
}
