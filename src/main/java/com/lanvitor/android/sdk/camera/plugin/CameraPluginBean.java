package com.lanvitor.android.sdk.camera.plugin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the caller asked for one plugin, handed to the camera screen in its intent.
 */
public class CameraPluginBean implements Parcelable {
    private String mCameraPluginID;
    private List<String> mToolsList;
    private String mCodeType;
    private String mResultProtocol;
    private Map<String, Object> mCustomParam;

    public CameraPluginBean() {
    }

    @SuppressWarnings("unchecked")
    protected CameraPluginBean(Parcel in) {
        // Elements of the list and the map are unparcelled with this class's loader. A value class
        // it cannot see fails to read.
        ClassLoader loader = getClass().getClassLoader();
        mCameraPluginID = in.readString();
        // The reads must keep the write order of writeToParcel: id, tools, code type, result
        // protocol, map.
        mToolsList = in.readArrayList(loader);
        mCodeType = in.readString();
        mResultProtocol = in.readString();
        // A map written as null reads back as null. Otherwise the result is always a HashMap.
        mCustomParam = in.readHashMap(loader);
    }

    public static final Creator<CameraPluginBean> CREATOR = new Creator<CameraPluginBean>() {
        @Override
        public CameraPluginBean createFromParcel(Parcel in) {
            return new CameraPluginBean(in);
        }

        @Override
        public CameraPluginBean[] newArray(int size) {
            return new CameraPluginBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCameraPluginID);
        dest.writeList(mToolsList);
        dest.writeString(mCodeType);
        dest.writeString(mResultProtocol);
        // Every value must be a type Parcel can write, or writing throws a RuntimeException. A
        // null map stays null.
        dest.writeMap(mCustomParam == null ? null : new HashMap<>(mCustomParam));
    }

    public String getCameraPluginID() {
        return mCameraPluginID;
    }

    public void setCameraPluginID(String cameraPluginID) {
        mCameraPluginID = cameraPluginID;
    }

    public List<String> getToolsList() {
        return mToolsList;
    }

    public void setToolsList(List<String> toolsList) {
        mToolsList = toolsList;
    }

    public String getCodeType() {
        return mCodeType;
    }

    public void setCodeType(String codeType) {
        mCodeType = codeType;
    }

    public String getResultProtocol() {
        return mResultProtocol;
    }

    public void setResultProtocol(String resultProtocol) {
        mResultProtocol = resultProtocol;
    }

    public Map<String, Object> getCustomParam() {
        return mCustomParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        mCustomParam = customParam;
    }
}
