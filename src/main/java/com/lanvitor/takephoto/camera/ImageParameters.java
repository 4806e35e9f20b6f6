package com.lanvitor.takephoto.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the picture handed to the editor was taken: the turn the camera's display needed.
 */
public class ImageParameters implements Parcelable {
    /**
     * Degrees, as given to Camera.setDisplayOrientation; CameraFragment passes 90.
     */
    public int mDisplayOrientation;

    public ImageParameters(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, so a new field must go into both at
     * the same place.
     */
    protected ImageParameters(Parcel in) {
        mDisplayOrientation = in.readInt();
    }

    public static final Creator<ImageParameters> CREATOR = new Creator<ImageParameters>() {
        @Override
        public ImageParameters createFromParcel(Parcel in) {
            return new ImageParameters(in);
        }

        @Override
        public ImageParameters[] newArray(int size) {
            return new ImageParameters[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDisplayOrientation);
    }
}
