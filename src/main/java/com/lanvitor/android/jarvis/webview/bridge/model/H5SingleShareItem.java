package com.lanvitor.android.jarvis.webview.bridge.model;

import java.util.List;

/**
 * One share the page sends straight to a platform (sharetype 0 picture, 1 text, 2 link, 3 beauty, 4 pictures).
 */
public class H5SingleShareItem {

    /**
     * Both ints stay 0 unless set, so an unset sharetype reads as a picture share.
     */
    private int sharetype;
    /**
     * The platform numbers are not fixed in this class.
     */
    private int platform;
    private String shareFullImage;
    private String shareThumbnailImage;
    private String shareText;
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    /**
     * One flat class carries the fields of every sharetype. Any field never set stays null.
     */
    private String carId;
    /**
     * imgs is a list, while every other picture here is a single string.
     */
    private List<String> imgs;
    private String brand;
    private String avatarUrl;
    private String carUrl;
    /**
     * date, mile and price are strings, not numbers, so they pass through as given.
     */
    private String date;
    private String mile;
    private String series;
    private String price;

    public int getSharetype() {
        return sharetype;
    }

    public void setSharetype(int sharetype) {
        this.sharetype = sharetype;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getShareFullImage() {
        return shareFullImage;
    }

    public void setShareFullImage(String shareFullImage) {
        this.shareFullImage = shareFullImage;
    }

    public String getShareThumbnailImage() {
        return shareThumbnailImage;
    }

    public void setShareThumbnailImage(String shareThumbnailImage) {
        this.shareThumbnailImage = shareThumbnailImage;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCarUrl() {
        return carUrl;
    }

    public void setCarUrl(String carUrl) {
        this.carUrl = carUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
