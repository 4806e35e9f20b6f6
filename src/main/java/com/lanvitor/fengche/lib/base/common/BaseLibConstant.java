package com.lanvitor.fengche.lib.base.common;

/**
 * Keys shared by the base library and its host: the GlobalPool group that holds the host's
 * ExtraAppInfo, and the intent extras that pick each picker screen's entry mode.
 */
public class BaseLibConstant {

    /**
     * GlobalPool group under which the host registers its ExtraAppInfo factory.
     */
    public static final String EXTRA_APP_INFO = "EXTRA_APP_INFO";

    /**
     * Intent extra keys; sender and picker screen must use the same constant.
     */
    public static final String CAR_BRAND_ENTERTYPE = "CAR_BRAND_ENTERTYPE";
    public static final String CAR_OR_CUSTOMER_LOCATION_ENTER_TYPE = "CAR_OR_CUSTOMER_LOCATION_ENTER_TYPE";
    public static final String CITY_SHOP_ENTERTYPE = "CITY_SHOP_ENTERTYPE";
    public static final String PLATEFORM_NAME = "PLATEFORM_NAME";
}
