package com.lanvitor.android.sdk.media.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvitor.android.sdk.media.core.listener.AudioTransformer;
import com.lanvitor.android.sdk.media.core.listener.ImageLoader;
import com.lanvitor.android.sdk.media.core.listener.MediaUploader;
import com.lanvitor.android.sdk.media.core.listener.OnPickerListener;
import com.lanvitor.android.sdk.media.core.model.CarModel;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.core.model.MimeType;
import com.lanvitor.android.sdk.media.ui.picker.PickerActivity;
import com.lanvitor.android.sdk.media.ui.picker.PictureBrowserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's settings, filled by SCPicker.with() chains and read by the screens that start().
 */
public class PhoenixOption {
    /**
     * Types for start(): only TYPE_BROWSER_PICTURE opens the browser; any other value opens
     * PickerActivity.
     */
    public static final int TYPE_PICK_MEDIA = 1;
    public static final int TYPE_TAKE_PICTURE = 2;
    public static final int TYPE_BROWSER_PICTURE = 3;

    private String theme;
    /**
     * Defaults to images. Album saving and download start enabled; everything else is off, zero or
     * null.
     */
    private int fileType = MimeType.ofImage();
    private boolean enableUpload;
    private boolean enableCompress;
    private int maxPictureNumber;
    private int startPictureIndex;
    private int maxVideoNumber;
    private int startVideoIndex;
    private int videoSecond;
    private int minVideoSecond;
    private boolean enablePictureBlur;
    private boolean enablePictureMark;
    private boolean enablePictureRotate;
    private String waterMarkText;
    private String waterMarkImage;
    private boolean enableCameraReverse;
    private boolean enableCameraModel;
    /**
     * Never null: the field starts as an empty list, and enableCameraModel replaces null with one.
     */
    private List<CarModel> carModels = new ArrayList<>();
    private boolean enableSaveAlbum = true;
    private boolean enableDelete;
    private boolean enableDownload = true;
    private int currentIndex;
    /**
     * Never null, as with carModels. A list given to mediaList is held itself, so later changes to
     * it show here.
     */
    private List<MediaEntity> mediaList = new ArrayList<>();
    private OnPickerListener onPickerListener;
    private ImageLoader imageLoader;
    private MediaUploader mediaUploader;
    private AudioTransformer audioTransformer;

    /**
     * Every setter changes the one shared option and returns it for chaining; nothing resets a
     * value between starts.
     */
    public PhoenixOption theme(String theme) {
        this.theme = theme;
        return this;
    }

    /**
     * Takes a MimeType value; the default comes from MimeType.ofImage().
     */
    public PhoenixOption fileType(int fileType) {
        this.fileType = fileType;
        return this;
    }

    public PhoenixOption enableUpload(boolean enableUpload) {
        this.enableUpload = enableUpload;
        return this;
    }

    public PhoenixOption enableCompress(boolean enableCompress) {
        this.enableCompress = enableCompress;
        return this;
    }

    public PhoenixOption maxPictureNumber(int maxPictureNumber) {
        this.maxPictureNumber = maxPictureNumber;
        return this;
    }

    public PhoenixOption startPictureIndex(int startPictureIndex) {
        this.startPictureIndex = startPictureIndex;
        return this;
    }

    public PhoenixOption maxVideoNumber(int maxVideoNumber) {
        this.maxVideoNumber = maxVideoNumber;
        return this;
    }

    public PhoenixOption startVideoIndex(int startVideoIndex) {
        this.startVideoIndex = startVideoIndex;
        return this;
    }

    public PhoenixOption videoSecond(int videoSecond) {
        this.videoSecond = videoSecond;
        return this;
    }

    public PhoenixOption minVideoSecond(int minVideoSecond) {
        this.minVideoSecond = minVideoSecond;
        return this;
    }

    public PhoenixOption enablePictureBlur(boolean enable) {
        this.enablePictureBlur = enable;
        return this;
    }

    public PhoenixOption enablePictureMark(boolean enable) {
        this.enablePictureMark = enable;
        return this;
    }

    public PhoenixOption enablePictureRotate(boolean enable) {
        this.enablePictureRotate = enable;
        return this;
    }

    public PhoenixOption waterMarkText(String waterMarkText) {
        this.waterMarkText = waterMarkText;
        return this;
    }

    public PhoenixOption waterMarkImage(String waterMarkImage) {
        this.waterMarkImage = waterMarkImage;
        return this;
    }

    public PhoenixOption enableCameraReverse(boolean enable) {
        this.enableCameraReverse = enable;
        return this;
    }

    /**
     * Also sets startPictureIndex, overwriting any earlier startPictureIndex call, so call order
     * matters.
     */
    public PhoenixOption enableCameraModel(boolean enable, List<CarModel> carModels, int startIndex) {
        this.enableCameraModel = enable;
        this.carModels = carModels == null ? new ArrayList<CarModel>() : carModels;
        this.startPictureIndex = startIndex;
        return this;
    }

    public PhoenixOption enableSaveAlubm(boolean enable) {
        this.enableSaveAlbum = enable;
        return this;
    }

    public PhoenixOption enableDelete(boolean enableDelete) {
        this.enableDelete = enableDelete;
        return this;
    }

    public PhoenixOption enableDownload(boolean enableDownload) {
        this.enableDownload = enableDownload;
        return this;
    }

    public PhoenixOption currentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    public PhoenixOption mediaList(List<MediaEntity> mediaList) {
        this.mediaList = mediaList == null ? new ArrayList<MediaEntity>() : mediaList;
        return this;
    }

    public PhoenixOption onPickerListener(OnPickerListener onPickerListener) {
        this.onPickerListener = onPickerListener;
        return this;
    }

    /**
     * Set once by the host app; since the option is shared, it serves every later start.
     */
    public PhoenixOption imageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public PhoenixOption mediaUploader(MediaUploader mediaUploader) {
        this.mediaUploader = mediaUploader;
        return this;
    }

    /**
     * SCAudioRecorder.start replaces this whenever it has an upload host.
     */
    public PhoenixOption audioTransformer(AudioTransformer audioTransformer) {
        this.audioTransformer = audioTransformer;
        return this;
    }

    /**
     * Opens the album (TYPE_PICK_MEDIA), the camera (TYPE_TAKE_PICTURE) or the browser
     * (TYPE_BROWSER_PICTURE) with these settings.
     */
    public void start(Context context, int type) {
        Class<?> screen = type == TYPE_BROWSER_PICTURE ? PictureBrowserActivity.class : PickerActivity.class;
        Intent intent = new Intent(context, screen);
        // The type is the only setting put in the intent; the rest stay in this option for the
        // screens to read.
        intent.putExtra(PickerActivity.EXTRA_TYPE, type);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public String getTheme() {
        return theme;
    }

    public int getFileType() {
        return fileType;
    }

    public boolean isEnableUpload() {
        return enableUpload;
    }

    public boolean isEnableCompress() {
        return enableCompress;
    }

    public int getMaxPictureNumber() {
        return maxPictureNumber;
    }

    public int getStartPictureIndex() {
        return startPictureIndex;
    }

    public int getMaxVideoNumber() {
        return maxVideoNumber;
    }

    public int getStartVideoIndex() {
        return startVideoIndex;
    }

    public int getVideoSecond() {
        return videoSecond;
    }

    public int getMinVideoSecond() {
        return minVideoSecond;
    }

    public boolean isEnablePictureBlur() {
        return enablePictureBlur;
    }

    public boolean isEnablePictureMark() {
        return enablePictureMark;
    }

    public boolean isEnablePictureRotate() {
        return enablePictureRotate;
    }

    public String getWaterMarkText() {
        return waterMarkText;
    }

    public String getWaterMarkImage() {
        return waterMarkImage;
    }

    public boolean isEnableCameraReverse() {
        return enableCameraReverse;
    }

    public boolean isEnableCameraModel() {
        return enableCameraModel;
    }

    public List<CarModel> getCarModels() {
        return carModels;
    }

    public boolean isEnableSaveAlbum() {
        return enableSaveAlbum;
    }

    public boolean isEnableDelete() {
        return enableDelete;
    }

    public boolean isEnableDownload() {
        return enableDownload;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns the held list itself; changes the caller makes to it reach the option.
     */
    public List<MediaEntity> getMediaList() {
        return mediaList;
    }

    public OnPickerListener getOnPickerListener() {
        return onPickerListener;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public MediaUploader getMediaUploader() {
        return mediaUploader;
    }

    public AudioTransformer getAudioTransformer() {
        return audioTransformer;
    }
}
