/*
 * Endpoint path, parameter names and picture type for the licence-image recognition request.
 */
package com.lanvitor.fengche.android.sdk.scanlicence.api;

/**
 * Description: 识别行驶证信息接口
 */
public interface RecognizeApi {

    /**
     * 识别行驶证的接口
     */
    String RECOGNIZE_API = "recognition/ocr";

    String PIC_TYPE = "vehicle_driving_permit";

    String PARAM_PIC_TYPE = "picType";
    String PARAM_IMAGE_URL = "imgUrl";

}
