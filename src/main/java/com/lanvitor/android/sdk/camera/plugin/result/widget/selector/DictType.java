/*
 * Lists dictionary categories, each pairing a human-readable label with a type key; getName
 * returns the label while toString returns the key, so any string conversion of a constant yields
 * the key rather than the constant name.
 */
package com.lanvitor.android.sdk.camera.plugin.result.widget.selector;

public enum DictType {
    /**
     * 车体形式
     */
    BODY_MODEL("车体形式", "bodyModels"),
    /**
     * 车身颜色
     */
    CAR_COLOR("车身颜色", "carColor"),
    /**
     * 车辆属性
     */
    CAR_NATURE("车辆属性", "car_nature"),
    /**
     * 车辆状态
     */
    CAR_STATE("车辆状态", "car_state"),
    /**
     * 车辆使用性质
     */
    CAR_USE_TYPE("车辆使用性质", "car_use_type"),
    /**
     * 驱动形式
     */
    DRIVE_MODE("驱动形式", "driveMode"),
    /**
     * 排放标准
     */
    EMISSION_STANDARD("排放标准", "emissionStandard_erp"),
    /**
     * 新排放标准
     */
    EMISSION_STANDARD_NEW("新排放标准","emissionStandard_new"),
    /**
     * 供油系统
     */
    FUEL_TYPE("供油系统", "fuelType"),
    /**
     * 进气方式
     */
    IN_LET_TYPE("进气方式", "inLetType"),
    /**
     * Keys are kept verbatim and mix camelCase, underscore and hyphen forms, as here.
     */
    INTERIOR_COLOR("内饰颜色", "interior-color"),

    /**
     * 价位、
     */
    JIA_WEI("价位","jiawei"),
    /**
     * 里程、
     */
    MILEAGE("里程", "mileage"),
    /**
     * 付款方式
     */

    PAY_TYPE("付款方式", "pay_type"),
    SELLER_SOURCE("车主来源", "seller-source"),
    /**
     * 售卖类型
     */
    SELL_TYPE("售卖类型", "sell_type"),
    /**
     * 性别
     */
    SEX("性别", "sex"),
    /**
     * 变速箱类型
     */
    TRANSMISSION_TYPE("变速箱类型", "transmissionType"),
    USER_CAR_STATUS("在库状态", "user_car_status"),
    USER_STORE_SOURCE("客户来源", "user-store-source"),
    PURCHASE_TYPE("采购类型", "purchase_type"),
    SALE_TYPE("车辆销售类型", "sale_type"),
    IS_NEW_CAR("新旧类型", "is_newcar"),
    /**
     * 卖车意向等级
     */
    MASTER_LEVEL("卖车意向等级", "master_level"),
    /**
     * 评估结果
     */
    ASSESS_RESULT("评估结果", "assess_result"),

    SEAT_NUMBER("核载人数","seatNumbe");

    /**
     * Label passed as the first constructor argument, returned by getName.
     */
    private final String mName;

    /**
     * Key passed as the second constructor argument, returned only by toString.
     */
    private final String mType;

    DictType(String name, String type) {
        mName = name;
        mType = type;
    }


    public String getName() {
        return mName;
    }

    /**
     * Overrides the default of returning the constant name, so BODY_MODEL prints as bodyModels.
     */
    @Override
    public String toString() {
        return mType;
    }

}
