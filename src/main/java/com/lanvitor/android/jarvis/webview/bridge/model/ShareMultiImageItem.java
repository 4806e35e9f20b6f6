/*
 * Serializable data for sharing several images of a car, with the same field set as
 * ShareBeautyItem: brand, series, price, mile, date, car id, car URL, avatar URL and a list of
 * image strings. The accessors only read and assign fields.
 */
package com.lanvitor.android.jarvis.webview.bridge.model;

import java.io.Serializable;
import java.util.List;

public final class ShareMultiImageItem implements Serializable {


    private String brand;
    private String series;
    /**
     * Price, mile and date are plain strings, so any formatting is left to the code that fills or
     * reads them.
     */
    private String price;
    private String mile;
    private String date;
    /**
     * setImgs keeps the caller's list itself rather than a copy, and a null list is accepted.
     */
    private List<String> imgs;
    private String carId;
    private String carUrl;
    private String avatarUrl;


    public String getBrand() {
        return brand;
    }

    public String getSeries() {
        return series;
    }

    public String getPrice() {
        return price;
    }

    public String getMile() {
        return mile;
    }

    public String getDate() {
        return date;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getCarId() {
        return carId;
    }

    public String getCarUrl() {
        return carUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarUrl(String carUrl) {
        this.carUrl = carUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
