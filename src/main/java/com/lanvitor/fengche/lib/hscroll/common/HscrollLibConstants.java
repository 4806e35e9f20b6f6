/*
 * String keys for Intent extras; the routers store the VIN and the joined car models under
 * VIN_CODE and CAR_MODELS.
 */
package com.lanvitor.fengche.lib.hscroll.common;

public class HscrollLibConstants {

    public static final String CAR_MODELS = "car_models";
    public static final String HEADERS_BEAN = "headers_bean";
    public static final String SCAN_INFO_VO = "scan_info_vo";
    public static final String VIN_CODE = "vin_code";


}
