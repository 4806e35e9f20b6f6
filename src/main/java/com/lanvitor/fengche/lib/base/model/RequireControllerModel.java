/*
 * Persists, through Realm, one record of on/off flags keyed by a string id and tagged with a shop
 * code. Each boolean has a plain getter and setter pair, and nothing here reads one flag to decide
 * another. Two flags, customer_budget and follow_visit, start true and the rest start false.
 */
package com.lanvitor.fengche.lib.base.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RequireControllerModel extends RealmObject {
    /**
     * Realm uses id as the primary key, so at most one stored object of this class can have a
     * given id; inserting a second object with an id already stored fails, while an update-style
     * copy replaces the stored one.
     */
    @PrimaryKey
    private String id;
    private String shopCode;
    /**
     * Field initializers run when the object is constructed, so a new unmanaged instance has this
     * flag and follow_visit set to true; an object read back from Realm reports the stored value
     * instead.
     */
    private boolean customer_budget = true;
    /**
     * Left at Java's default of false, as are all flags below except follow_visit.
     */
    private boolean customer_brandSeries;
    private boolean car_vin;
    private boolean assess_vin;
    private boolean follow_visit = true;
    private boolean assess_buy_price;   //买入价格
    private boolean assess_color;   //外观颜色
    private boolean assess_estimate_fix_price;  //预估整备价
    private boolean assess_interior_color;  //内饰
    private boolean assess_keys;    //钥匙数
    private boolean assess_plate_number;    //车牌号码
    private boolean assess_production_date; //出厂日期
    private boolean assess_remark;  //备注
    private boolean assess_seller_name; //来源客户名称
    private boolean assess_phone;   //来源客户手机

    public String getId() {
        return id;
    }

    /**
     * Once this object is managed by Realm, this and every other setter must be called inside a
     * write transaction, or Realm throws.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public boolean isCustomer_budget() {
        return customer_budget;
    }

    public void setCustomer_budget(boolean customer_budget) {
        this.customer_budget = customer_budget;
    }

    public boolean isCustomer_brandSeries() {
        return customer_brandSeries;
    }

    public void setCustomer_brandSeries(boolean customer_brandSeries) {
        this.customer_brandSeries = customer_brandSeries;
    }

    public boolean isCar_vin() {
        return car_vin;
    }

    public void setCar_vin(boolean car_vin) {
        this.car_vin = car_vin;
    }

    public boolean isAssess_vin() {
        return assess_vin;
    }

    public void setAssess_vin(boolean assess_vin) {
        this.assess_vin = assess_vin;
    }

    public boolean isFollow_visit() {
        return follow_visit;
    }

    public void setFollow_visit(boolean follow_visit) {
        this.follow_visit = follow_visit;
    }

    public boolean isAssess_buy_price() {
        return assess_buy_price;
    }

    public void setAssess_buy_price(boolean assess_buy_price) {
        this.assess_buy_price = assess_buy_price;
    }

    public boolean isAssess_color() {
        return assess_color;
    }

    public void setAssess_color(boolean assess_color) {
        this.assess_color = assess_color;
    }

    public boolean isAssess_estimate_fix_price() {
        return assess_estimate_fix_price;
    }

    public void setAssess_estimate_fix_price(boolean assess_estimate_fix_price) {
        this.assess_estimate_fix_price = assess_estimate_fix_price;
    }

    public boolean isAssess_interior_color() {
        return assess_interior_color;
    }

    public void setAssess_interior_color(boolean assess_interior_color) {
        this.assess_interior_color = assess_interior_color;
    }

    public boolean isAssess_keys() {
        return assess_keys;
    }

    public void setAssess_keys(boolean assess_keys) {
        this.assess_keys = assess_keys;
    }

    public boolean isAssess_plate_number() {
        return assess_plate_number;
    }

    public void setAssess_plate_number(boolean assess_plate_number) {
        this.assess_plate_number = assess_plate_number;
    }

    public boolean isAssess_production_date() {
        return assess_production_date;
    }

    public void setAssess_production_date(boolean assess_production_date) {
        this.assess_production_date = assess_production_date;
    }

    public boolean isAssess_remark() {
        return assess_remark;
    }

    public void setAssess_remark(boolean assess_remark) {
        this.assess_remark = assess_remark;
    }

    public boolean isAssess_seller_name() {
        return assess_seller_name;
    }

    public void setAssess_seller_name(boolean assess_seller_name) {
        this.assess_seller_name = assess_seller_name;
    }

    public boolean isAssess_phone() {
        return assess_phone;
    }

    /**
     * Like the other setters, this only stores the value; for an unmanaged object nothing reaches
     * Realm until the object is copied into it.
     */
    public void setAssess_phone(boolean assess_phone) {
        this.assess_phone = assess_phone;
    }
}
