/*
 * Shared context handed to camera plugins. It bundles the hosting Activity, the CameraController
 * and the mask view, and offers a loading dialog, toasts, tool-change notification and UI toggles;
 * the toggles are forwarded to the Activity, which must implement CameraContextController. A
 * plugin result is tagged with the plugin id and can be sent through a Router protocol whose query
 * parameters are merged in. It ends on the UI thread in Router.invokeCallback under the code from
 * setRequestCode, after which the Activity either finishes or the camera restarts.
 * getVideoRecoderController wraps the controller's recorder and swaps the capture button icon.
 */
package com.lanvitor.android.sdk.camera;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.QueryString;
import com.lanvitor.android.router.core.RouteIntent;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.router.core.Uri;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.views.CameraMaskView;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class CameraContext {
    /**
     * Stays 0 until setRequestCode runs; it is the key under which Router.invokeCallback returns
     * results.
     */
    private int mRequestCode;
    private Activity mActivity;
    private CameraMaskView mCustomViewContainer;
    private CameraController mCameraController;
    /**
     * Created on the first showLoading and reused afterwards with new text.
     */
    private CameraDialog mLoadingDialog;

    private NotifyToolsChangeListener mToolsChangeListener;

    public CameraContext(Activity activity, CameraController cameraController, CameraMaskView cameraMaskView) {
        mActivity = activity;
        mCameraController = cameraController;
        mCustomViewContainer = cameraMaskView;
    }

    public CameraMaskView getCustomViewContainer() {
        return mCustomViewContainer;
    }

    public CameraController getCameraController() {
        return mCameraController;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void showLoading(int resId) {
        showLoading(mActivity.getString(resId));
    }

    public void showLoading(String text) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new CameraDialog(mActivity, text);
        } else {
            mLoadingDialog.setText(text);
        }
        mLoadingDialog.show();
    }

    public void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    public void notifyToolsStateChange() {
        if (mToolsChangeListener != null) {
            mToolsChangeListener.onNotifyToolsChange();
        }
    }

    public void setToolsChangeListener(NotifyToolsChangeListener listener) {
        mToolsChangeListener = listener;
    }

    public interface NotifyToolsChangeListener {
        void onNotifyToolsChange();
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public void invokeCallback(CameraPlugin plugin, Map<String, Object> result) {
        invokeCallback(plugin, null, result);
    }

    @SuppressWarnings("unchecked")
    public void invokeCallback(CameraPlugin plugin, String resultProtocol, Map<String, Object> result) {
        // A protocol set on the plugin overrides the one passed by the caller.
        if (!TextUtils.isEmpty(plugin.getResultProtocol())) {
            resultProtocol = plugin.getResultProtocol();
        }

        // This mutates the caller's map, overwriting any existing "plug" entry.
        result.put("plug", plugin.getPluginId());

        // With no protocol, the result is delivered directly and the Activity finishes.
        if (TextUtils.isEmpty(resultProtocol)) {
            invokeCallback(result, true);
        } else {
            try {
                Uri uri = Uri.parse(resultProtocol);
                List<String> queryNameAndValues = QueryString.toNamesAndValues(uri.getQuery());
                // For shared keys where both values are maps, the result's entries overwrite those
                // in the protocol map, and putAll then lets every protocol value replace the
                // result value. Example: result a={x:1} and protocol a={x:2,y:3} give a={x:1,y:3};
                // result b=1 and protocol b=2 give b=2.
                if (queryNameAndValues.size() > 0) {
                    Map<String, Object> params = QueryString.parse(queryNameAndValues, true);
                    for (String key : params.keySet()) {
                        if (result.containsKey(key)) {
                            Object p = result.get(key);
                            Object param = params.get(key);
                            if (p instanceof Map && param instanceof Map) {
                                //类别优先组件,组件优先协议,两者统一
                                ((Map) param).putAll((Map) p);

                            }
                        }
                    }
                    result.putAll(params);
                }
                // The route name is the URI path with every slash removed, and the host is passed
                // alongside.
                RouteIntent intent = RouteIntent.
                        createWithParams(uri.getPath().replace("/", ""), uri.getHost(), result);
                Router.parse(intent).call(mActivity, new Callback() {
                    @Override
                    public void onResult(Map<String, Object> context) {
                        // Results that come back through the router always finish the Activity.
                        CameraContext.this.invokeCallback(context, true);
                    }
                });

            } catch (MalformedURLException e) {
                // A malformed protocol is only logged, so no result is delivered and the Activity
                // stays open.
                e.printStackTrace();
            }
        }
    }

    public void invokeCallback(final Map<String, Object> data, final boolean finish) {
        // Posted to the UI thread because it finishes the Activity or restarts the camera preview.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Router.invokeCallback(mRequestCode, data, finish);
                if (finish) {
                    mActivity.finish();
                } else {
                    // Keeping the screen open restarts the camera so another capture can follow.
                    mCameraController.restartCamera();
                }
            }
        });
    }

    public void showToast(int drawableRes, String text) {
        CameraToast.showToast(mActivity, drawableRes, text);
    }

    public void showToast(int drawableRes, int stringRes) {
        showToast(drawableRes, mActivity.getString(stringRes));
    }

    /**
     * The cast throws ClassCastException when the hosting Activity does not implement
     * CameraContextController.
     */
    public void setTakePhotoEnable(boolean enable) {
        ((CameraContextController) mActivity).setTokePhotoEnable(enable);
    }

    public void setActionVisibility(boolean show) {
        ((CameraContextController) mActivity).setActionVisibility(show);
    }

    public void setToolVisibility(boolean show) {
        ((CameraContextController) mActivity).setToolVisibility(show);
    }


    /**
     * 使用控件的方式使用视频录制
     */
    public VideoController getVideoRecoderController() {
        // Returns null when the controller has no recorder.
        final VideoRecorderController mediaRecorder = getCameraController().getMediaRecorder();
        if (mediaRecorder == null) return null;
        return new VideoController() {

            private ImageView mImgTakePicture;
            {
                // The capture button is looked up once when the wrapper is built; the null checks
                // cover layouts without it.
                mImgTakePicture = (ImageView) getActivity().findViewById(R.id.iv_take_picture);
            }
            @Override
            public void startRecord() {
                mediaRecorder.startRecord();
                if (mImgTakePicture != null) {
                    mImgTakePicture.setImageResource(R.drawable.kirin_video_button_pause);

                }
            }

            @Override
            public void stopRecord() {
                VideoRecorderController.RecordListener recordListener = mediaRecorder.getRecordListener();
                if (mImgTakePicture != null) {
                    mImgTakePicture.setImageResource(R.drawable.kirin_video_button_start);
                }
                if (recordListener != null) {
                    // The listener, when set, receives the result of stopping.
                    recordListener.onRecordFinished(mediaRecorder.stopRecord());
                } else {
                    // The recording is still stopped when no listener is set; its result is then
                    // dropped.
                    mediaRecorder.stopRecord();
                }
            }

            @Override
            public void pauseRecord() {
                mediaRecorder.pauseRecord();
            }

            @Override
            public void resumeRecord() {
                mediaRecorder.resumeRecord();
            }

            @Override
            public void cancelRecord() {
                if (mImgTakePicture != null) {
                    mImgTakePicture.setImageResource(R.drawable.kirin_video_button_start);
                }
                mediaRecorder.cancelRecord();
            }

            @Override
            public boolean isRecord() {
                return mediaRecorder.isRecord();
            }
        };
    }


    public interface CameraContextController {
        void setTokePhotoEnable(boolean enable);

        void setActionVisibility(boolean visible);

        void setToolVisibility(boolean visible);
    }

    public static abstract class VideoController {
        public abstract void startRecord() ;
        public abstract void stopRecord();
        public abstract void pauseRecord();
        public abstract void resumeRecord();
        public abstract void cancelRecord();
        public abstract boolean isRecord();
    }
}
