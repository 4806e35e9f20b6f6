/*
 * Main-thread callbacks the scan flow uses to show and hide progress, report an error and deliver
 * a recognition result.
 */
package com.lanvitor.fengche.android.sdk.scanlicence.ui.camera;

import android.support.annotation.Nullable;

import com.lanvitor.fengche.android.sdk.scanlicence.model.RecognizeModel;

public interface ILicenceHandlerAction {


    void showLoading();

    void cancelLoading();

    void showErrorInfo(@Nullable String errorInfo);

    void handleResultData(@Nullable RecognizeModel resultModel);
}
