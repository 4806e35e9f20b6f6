/*
 * Holds the data for a mini program share card: title, description, fallback web link, image link,
 * original id, page path and a test flag. It also carries that data across Android Parcel
 * boundaries. Values come in through the all-args constructor or the setters, and unset fields
 * stay as empty strings and false. writeToParcel and the Parcel constructor must handle the seven
 * fields in the same order so that CREATOR rebuilds an equal copy.
 */
package com.lanvitor.android.sdk.pureshare.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MiniProgramModel implements Parcelable {
    private String mTitle = "";               //小程序 title
    private String mDescription = "";         //小程序 description
    private String mWebpageUrl = "";        //小程序 webpageurl 兼容低版本的网页链接
    private String mImgUrl = "";              //大图 url 和 标题 设置一个
    private String mUserName = "";            //小程序原始 id 不能为空
    private String mPath = "";     //小程序页面路径
    private boolean mMiniProgramTest = false; //是否为测试小程序

    /**
     * Android calls createFromParcel to rebuild a model from a Parcel written by writeToParcel.
     * newArray only allocates an array whose slots are all null.
     */
    public static final Creator<MiniProgramModel> CREATOR = new Creator<MiniProgramModel>() {
        @Override
        public MiniProgramModel createFromParcel(Parcel in) {
            return new MiniProgramModel(in);
        }

        @Override
        public MiniProgramModel[] newArray(int size) {
            return new MiniProgramModel[size];
        }
    };

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getWebpageUrl() {
        return mWebpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        mWebpageUrl = webpageUrl;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public boolean isMiniProgramTest() {
        return mMiniProgramTest;
    }

    public void setMiniProgramTest(boolean miniProgramTest) {
        mMiniProgramTest = miniProgramTest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the read order in the Parcel constructor. Adding, removing or
        // reordering a field on one side alone shifts every later read.
        parcel.writeString(this.mTitle);
        parcel.writeString(this.mDescription);
        parcel.writeString(this.mWebpageUrl);
        parcel.writeString(this.mImgUrl);
        parcel.writeString(this.mUserName);
        parcel.writeString(this.mPath);
        // Parcel has no boolean writer here, so the flag goes out as byte 1 for true and 0 for
        // false.
        parcel.writeByte((byte) (mMiniProgramTest ? 1 : 0));
    }

    protected MiniProgramModel(Parcel in) {
        // readString gives back exactly what was written, including null, so the empty-string
        // defaults do not survive a null that was set before parceling.
        this.mTitle = in.readString();
        this.mDescription = in.readString();
        this.mWebpageUrl = in.readString();
        this.mImgUrl = in.readString();
        this.mUserName = in.readString();
        this.mPath = in.readString();
        // Only byte 1 reads as true. writeToParcel only ever writes 0 or 1.
        this.mMiniProgramTest = in.readByte() == 1;
    }

    /**
     * The arguments are stored without checks, so null arguments stay null and are parceled as
     * null.
     */
    public MiniProgramModel(String title, String description, String webpageUrl, String imgUrl, String userName, String path, boolean miniProgramTest) {
        mTitle = title;
        mDescription = description;
        mWebpageUrl = webpageUrl;
        mImgUrl = imgUrl;
        mUserName = userName;
        mPath = path;
        mMiniProgramTest = miniProgramTest;
    }

    /**
     * Leaves every string as "" and the test flag false until the setters are called.
     */
    public MiniProgramModel() {
    }
}
