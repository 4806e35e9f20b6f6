/*
 * Carries the share request: its type, titles, text content and local image paths. It is
 * Parcelable so ShareFragment can receive it through its arguments Bundle. Builder creates a
 * ShareStart and the fragment together, passing that ShareStart into the fragment's arguments. The
 * builder's setters then fill the same ShareStart, confirmListener goes straight to the fragment,
 * and start shows the fragment.
 */
package com.lanvitor.watchdog.service.share;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class ShareStart implements Parcelable {

    /**
     * Defaults to NORMAL, which gives a dialog containing only the sender section.
     */
    private String shareType = ShareType.NORMAL;
    private String shareTitle;//分享标题
    private String imageTitle;//图片标题
    private List<String> imageLocalList;//图片列表
    private String txtTitle;//文案标题
    private String txtContent;//文案内容

    public ShareStart() {

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later field.
     */
    protected ShareStart(Parcel in) {
        shareType = in.readString();
        shareTitle = in.readString();
        imageTitle = in.readString();
        // Paired with writeStringList in writeToParcel.
        imageLocalList = in.createStringArrayList();
        txtTitle = in.readString();
        txtContent = in.readString();
    }

    public static final Creator<ShareStart> CREATOR = new Creator<ShareStart>() {
        @Override
        public ShareStart createFromParcel(Parcel in) {
            return new ShareStart(in);
        }

        @Override
        public ShareStart[] newArray(int size) {
            return new ShareStart[size];
        }
    };

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Field initialisers run in declaration order, so shareStart already exists when
         * getInstance puts it into the fragment's arguments.
         */
        private ShareStart shareStart = new ShareStart();
        private ShareFragment shareFragment = ShareFragment.getInstance(shareStart);

        private Builder() {
        }

        public Builder shareType(@ShareType String shareType) {
            this.shareStart.shareType = shareType;
            return this;
        }

        public Builder shareTitle(String shareTitle) {
            this.shareStart.shareTitle = shareTitle;
            return this;
        }

        public Builder imageTitle(String imageTitle) {
            this.shareStart.imageTitle = imageTitle;
            return this;
        }

        public Builder imageLocalList(List<String> imageLocalList) {
            this.shareStart.imageLocalList = imageLocalList;
            return this;
        }

        public Builder txtTitle(String txtTitle) {
            this.shareStart.txtTitle = txtTitle;
            return this;
        }

        public Builder txtContent(String txtContent) {
            this.shareStart.txtContent = txtContent;
            return this;
        }

        /**
         * The listener goes directly to the fragment rather than into ShareStart, so it is not
         * part of the parcelled data.
         */
        public Builder confirmListener(ShareFragment.ConfirmListener confirmListener) {
            this.shareFragment.setConfirmListener(confirmListener);
            return this;
        }

        /**
         * Shows the fragment created when this builder was constructed as a dialog, under the tag
         * "share".
         */
        public void start(FragmentManager fragmentManager) {
            this.shareFragment.show(fragmentManager, "share");
        }
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public List<String> getImageLocalList() {
        return imageLocalList;
    }

    public void setImageLocalList(List<String> imageLocalList) {
        this.imageLocalList = imageLocalList;
    }

    public String getTxtTitle() {
        return txtTitle;
    }

    public void setTxtTitle(String txtTitle) {
        this.txtTitle = txtTitle;
    }

    public String getTxtContent() {
        return txtContent;
    }

    public void setTxtContent(String txtContent) {
        this.txtContent = txtContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeString(shareType);
        dest.writeString(shareTitle);
        dest.writeString(imageTitle);
        dest.writeStringList(imageLocalList);
        dest.writeString(txtTitle);
        dest.writeString(txtContent);
    }

    /**
     * String values for shareType; ShareFragment switches on these values to decide which content
     * sections to add.
     */
    public @interface ShareType {
        String IMG = "IMG";
        String TXT = "TXT";
        String TXT_AND_IMG = "TXT_AND_IMG";
        String NORMAL = "NORMAL";
    }
}
