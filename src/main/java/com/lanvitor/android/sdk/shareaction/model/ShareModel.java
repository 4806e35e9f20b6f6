/*
 * A Parcelable bundle of share parameters: title, summary, icon and link URLs, mini-program path,
 * origin ID and type, share type, and a list of image URLs. It also holds one process-wide shared
 * instance. getEmptyShareModel and addConstructorModel both change that static INSTANCE and return
 * it, so every holder of it sees the same object, and each call overwrites the values from the one
 * before. Parcel copies made through CREATOR are new, separate objects.
 */
package com.lanvitor.android.sdk.shareaction.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ShareModel implements Parcelable {

    /**
     * Created eagerly; getSharedINSTANCE, getEmptyShareModel and addConstructorModel all return
     * this same object.
     */
    private static ShareModel INSTANCE = new ShareModel();

    public static ShareModel getSharedINSTANCE() {
        return INSTANCE;
    }

    /**
     * Sets the strings and the list to null and the share type to -1 on the shared instance;
     * mMiniProgramType is not assigned here, so it keeps its last value.
     */
    public static ShareModel getEmptyShareModel() {
        INSTANCE.setTitle(null);
        INSTANCE.setSummary(null);
        INSTANCE.setIconUrl(null);
        INSTANCE.setLinkUrl(null);
        INSTANCE.setMiniProgramOriginID(null);
        INSTANCE.setMiniProgramPath(null);
        INSTANCE.setShareType(-1);
        INSTANCE.setImgUrlList(null);
        return INSTANCE;
    }

    /**
     * Copies every field of constructorModel onto INSTANCE, not onto this, and returns INSTANCE,
     * so a.addConstructorModel(b) leaves a unchanged unless a is the shared instance. A null
     * argument returns the reset shared instance instead. The list reference is assigned, not
     * duplicated, so both models then point at the same List.
     */
    public ShareModel addConstructorModel(ShareModel constructorModel) {
        if (constructorModel == null) return ShareModel.getEmptyShareModel();
        INSTANCE.setTitle(constructorModel.getTitle());
        INSTANCE.setSummary(constructorModel.getSummary());
        INSTANCE.setIconUrl(constructorModel.getIconUrl());
        INSTANCE.setLinkUrl(constructorModel.getLinkUrl());
        INSTANCE.setMiniProgramOriginID(constructorModel.getMiniProgramOriginID());
        INSTANCE.setMiniProgramPath(constructorModel.getMiniProgramPath());
        INSTANCE.setMiniProgramType(constructorModel.getMiniProgramType());
        INSTANCE.setShareType(constructorModel.getShareType());
        INSTANCE.setImgUrlList(constructorModel.getImgUrlList());

        return INSTANCE;
    }

    public ShareModel() {
    }

    private String mTitle;
    private String mSummary;
    private String mIconUrl;
    private String mLinkUrl;

    /**
     * 点击分享后，展示分享表单时，用于识别：1、分享方式  2、分享具体类型
     */
    private int mShareType = -1;

    /**
     * 点击分享后，展示分享表单时，用于识别：1、分享方式  2、分享具体类型
     *
     * @return
     */
    public int getShareType() {
        return mShareType;
    }

    /**
     * 如果是特殊的类型，则需要自行设定；如果不是，则不用设置
     *
     * @param mShareType
     * @return
     */
    public ShareModel setShareType(int mShareType) {
        // Returns this so calls can be chained, as setImgUrlList does; the other setters return
        // void.
        this.mShareType = mShareType;
        return this;
    }

    /**
     * 微信小程序预览的时候，是不需要传递图片Url的；在其他情况下需要传递
     */
    private List<String> mImgUrlList;

    public List<String> getImgUrlList() {
        return mImgUrlList;
    }

    public ShareModel setImgUrlList(List<String> mImgUrlList) {
        this.mImgUrlList = mImgUrlList;
        return this;
    }

    private String mMiniProgramPath;
    private String mMiniProgramOriginID;

    /**
     * Defaults to 0. getEmptyShareModel leaves it alone, but addConstructorModel copies it.
     */
    private int mMiniProgramType = 0;
    /*
    0-正式版(默认)，1-开发版，2-体验版
     */

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String mLinkUrl) {
        this.mLinkUrl = mLinkUrl;
    }

    public String getMiniProgramPath() {
        return mMiniProgramPath;
    }

    public void setMiniProgramPath(String mMiniProgramPath) {
        this.mMiniProgramPath = mMiniProgramPath;
    }

    public String getMiniProgramOriginID() {
        return mMiniProgramOriginID;
    }

    public void setMiniProgramOriginID(String mMiniProgramOriginID) {
        this.mMiniProgramOriginID = mMiniProgramOriginID;
    }

    public int getMiniProgramType() {
        return mMiniProgramType;
    }

    public void setMiniProgramType(int mMiniProgramType) {
        this.mMiniProgramType = mMiniProgramType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: six strings, two ints, then
     * the list. Reordering either side shifts values into the wrong fields.
     */
    protected ShareModel(Parcel in) {
        mTitle = in.readString();
        mSummary = in.readString();
        mIconUrl = in.readString();
        mLinkUrl = in.readString();
        mMiniProgramPath = in.readString();
        mMiniProgramOriginID = in.readString();
        mMiniProgramType = in.readInt();
        mShareType = in.readInt();
        // A list written as null comes back as null here, not as an empty list.
        mImgUrlList = in.createStringArrayList();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mSummary);
        dest.writeString(mIconUrl);
        dest.writeString(mLinkUrl);
        dest.writeString(mMiniProgramPath);
        dest.writeString(mMiniProgramOriginID);
        dest.writeInt(mMiniProgramType);
        dest.writeInt(mShareType);
        dest.writeStringList(mImgUrlList);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<ShareModel> CREATOR = new Creator<ShareModel>() {
        @Override
        public ShareModel createFromParcel(Parcel in) {
            return new ShareModel(in);
        }

        @Override
        public ShareModel[] newArray(int size) {
            return new ShareModel[size];
        }
    };


}
