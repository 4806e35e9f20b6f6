package com.lanvitor.scandrivinglicenselib;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.fengche.android.sdk.scanlicence.LicenceModelConnectListener;
import com.lanvitor.fengche.android.sdk.scanlicence.ScanLicenceManager;
import com.lanvitor.fengche.android.sdk.scanlicence.model.RecognizeModel;
import com.lanvitor.fengche.lib.base.model.dict.DictModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The app's entry to the driving-licence scan (ScanLicenceManager): the recognition server and
 * the hook that hands the confirmed licence back to the router caller that opened ScanActivity.
 */
public class ScanLibSdk {

    /**
     * Recognition and upload server; ScanLicenceManager.init may point the scan elsewhere.
     */
    public static final String RECOGNIZE_BASE_URL = "https://ocr.example/";
    private static final String TAG = "ScanLibSdk";

    public static void init(OkHttpClient okHttpClient) {
        // Call before any scan; the listener is how confirmed results reach router callers.
        ScanLicenceManager.init(okHttpClient, RECOGNIZE_BASE_URL, new RouterConnectListener());
    }

    /**
     * The licence fields under their own names, plus the photo's remote and local URLs.
     */
    static Map<String, Object> toRouterResult(RecognizeModel model) {
        Map<String, Object> result = new HashMap<>();
        // Needs data and its OCR result present; a null here throws.
        RecognizeModel.DataBean.OcrResultBean ocr = model.getData().getOcrResult();
        result.put("vehiclePlateNumber", ocr.getVehiclePlateNumber());
        result.put("vehicleVinNumber", ocr.getVehicleVinNumber());
        result.put("vehicleOwner", ocr.getVehicleOwner());
        result.put("vehicleEngineNumber", ocr.getVehicleEngineNumber());
        result.put("vehicleUseCharacter", ocr.getVehicleUseCharacter());
        result.put("vehicleUseCode", ocr.getVehicleUseCode());
        result.put("vehicleModel", ocr.getVehicleModel());
        result.put("vehicleRegisterDate", ocr.getVehicleRegisterDate());
        result.put("vehicleIssueDate", ocr.getVehicleIssueDate());
        result.put("vehicleType", ocr.getVehicleType());
        result.put("remoteUri", model.getRemoteUri());
        result.put("localPhotoPath", model.getLocalPhotoPath());
        return result;
    }

    private static class RouterConnectListener implements LicenceModelConnectListener {

        @Override
        public void onBury(String eventKey, RecognizeModel recModel) {
            // Events are only logged with their trace id, nothing else.
            Log.i(TAG, eventKey + " traceId=" + recModel.getTraceId());
        }

        /**
         * The result screen carries the caller's __RouterId__; the confirmed fields answer it.
         */
        @Override
        public void goRecognizeNextStep(Context context, RecognizeModel recModel) {
            // The context must be an Activity whose intent carries __RouterId__; without the extra
            // the id is 0.
            int routerId = ((Activity) context).getIntent().getIntExtra("__RouterId__", 0);
            Router.invokeCallback(routerId, toRouterResult(recModel));
        }

        @NonNull
        @Override
        public List<DictModel> getCarUsedTypeListData() {
            // A new list on each call, codes 1 to 4 in this order.
            List<DictModel> types = new ArrayList<>();
            types.add(new DictModel("1", "非营运"));
            types.add(new DictModel("2", "营运"));
            types.add(new DictModel("3", "营转非"));
            types.add(new DictModel("4", "出租营转非"));
            return types;
        }
    }
}
