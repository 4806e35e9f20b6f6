/*
 * Mutable Serializable model for a multi-image vehicle share, with the same text, image, id, link
 * and avatar fields as ShareBeautyItem. Each field is null until set, and
 * ShareComponent.onShareMultiImageImmediately takes it with a platform code.
 */
package com.lanvitor.android.webview.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 多图分享的业务 model
 */
public class ShareMultiImageItem implements Serializable {

    // 品牌
    private String brand;
    // 系列
    private String series;
    // 售价信息
    private String price;
    // 里程信息
    private String mile;
    // 上牌日期信息
    private String date;
    // 展示的车辆图片的 url 集合
    private List<String> imgs;
    // 车 id
    private String carId;
    // 车辆详情页链接
    private String carUrl;
    // 用户头像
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

    /**
     * Returns the stored list reference, so edits by the caller are visible here.
     */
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

    /**
     * Accepts any List, so serializing this object succeeds only if the list passed in is itself
     * serializable, as an ArrayList is.
     */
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
