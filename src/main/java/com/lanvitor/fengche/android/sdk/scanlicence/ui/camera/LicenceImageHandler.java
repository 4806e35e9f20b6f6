/*
 * Relays events posted from the camera worker thread to an ILicenceHandlerAction on the thread
 * whose Looper this handler was created on. It holds the target weakly, so queued messages do not
 * keep it reachable; once the target is collected, messages are dropped.
 */
package com.lanvitor.fengche.android.sdk.scanlicence.ui.camera;

import android.os.Handler;
import android.os.Message;

import com.lanvitor.fengche.android.sdk.scanlicence.model.RecognizeModel;

import java.lang.ref.WeakReference;

public class LicenceImageHandler extends Handler {


    public static final int MSG_LOADING = 17;
    public static final int MSG_CANCEL_LOADING = 34;
    public static final int MSG_HANDLE_ERROR_INFO = 68;
    public static final int MSG_HANDLE_DATA = 51;

    private final WeakReference<ILicenceHandlerAction> mFragmentWeakReference;

    public LicenceImageHandler(ILicenceHandlerAction fragment) {
        mFragmentWeakReference = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {

        ILicenceHandlerAction cameraScanLicenceFragment =
                mFragmentWeakReference.get();
        if (cameraScanLicenceFragment == null){
            return;
        }

        switch (msg.what) {
            case MSG_LOADING:
                cameraScanLicenceFragment.showLoading();
                break;
            case MSG_CANCEL_LOADING:
                cameraScanLicenceFragment.cancelLoading();
                break;
            case MSG_HANDLE_DATA:
                // Data and error messages are passed on only when obj has the expected type. A
                // null obj is dropped, so handleResultData is never called with null from here.
                if (msg.obj instanceof RecognizeModel) {
                    cameraScanLicenceFragment.handleResultData(((RecognizeModel) msg.obj));
                }

                break;

            case MSG_HANDLE_ERROR_INFO:
                if (!(msg.obj instanceof String)) {
                    break;
                }
                cameraScanLicenceFragment.showErrorInfo((String) msg.obj);
                break;

            default:
                break;
        }
    }
}
