/*
 * Callback the host app supplies for tracking events, moving on after recognition and supplying
 * the car-use type list.
 */
package com.lanvitor.fengche.android.sdk.scanlicence;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanvitor.fengche.android.sdk.scanlicence.model.RecognizeModel;
import com.lanvitor.fengche.lib.base.model.dict.DictModel;

import java.util.List;

public interface LicenceModelConnectListener {

    void onBury(String eventKey, RecognizeModel recModel);

    void goRecognizeNextStep(Context context, RecognizeModel recModel);

    /**
     * Implementations must return a list, never null.
     */
    @NonNull
    List<DictModel> getCarUsedTypeListData();

}
