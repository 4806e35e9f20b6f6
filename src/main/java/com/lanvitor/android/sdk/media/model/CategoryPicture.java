package com.lanvitor.android.sdk.media.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of the category browser: its category name and address.
 */
public class CategoryPicture implements Parcelable {
    private String typeName;
    private String photoUrl;

    public CategoryPicture(String typeName, String photoUrl) {
        this.typeName = typeName;
        this.photoUrl = photoUrl;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Changing one order without the
     * other swaps the name and the address.
     */
    protected CategoryPicture(Parcel in) {
        typeName = in.readString();
        photoUrl = in.readString();
    }

    public String getTypeName() {
        return typeName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeName);
        dest.writeString(photoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryPicture> CREATOR = new Creator<CategoryPicture>() {
        @Override
        public CategoryPicture createFromParcel(Parcel in) {
            return new CategoryPicture(in);
        }

        @Override
        public CategoryPicture[] newArray(int size) {
            return new CategoryPicture[size];
        }
    };
}
