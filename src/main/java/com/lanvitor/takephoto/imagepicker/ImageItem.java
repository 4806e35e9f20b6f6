/*
 * Describes one picked image or video, with its local file, optional video details and upload
 * state. It can travel as a Parcel or through Java serialization. The Parcel constructor and
 * writeToParcel handle the same eleven instance fields in the same order, and equals and hashCode
 * compare all eleven, so two items are equal only when every field matches, upload state included.
 */
package com.lanvitor.takephoto.imagepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * des:图片的实体类
 */
public class ImageItem implements Serializable, Parcelable {
    /**
     * Fixed so that serialized items stay readable while the field layout is unchanged.
     */
    private static final long serialVersionUID = 7247714666080613254L;

    /**
     * Parcelable requires this static CREATOR to rebuild items and arrays from a Parcel.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    public int type;//类型:1 图片 3 视频
    public String localPath;//图片/视频本地保存路径
    public String name;//图片/视频名
    public long addTime;//图片/视频添加时间



    //以下是只有视频才有的属性

    public long videoDuration;//视频持续时长
    /**
     * Only filled in by the video constructor or from a Parcel; image items leave it null.
     */
    public String videoDurationFormat;//视频持续时长的格式化字符串(例如:06:19)
    /**视频缩略图路径*/
    public String videoThumbnailPath;

    //以下是经过上传后，产生的属性
    public int uploadStae = STATE_NOT_UPLOAD;//上传状态默认是 0
    public String onlinePath;//上传成功后的地址
    /**
     * Coordinates are kept as strings, and nothing in this class sets them apart from the Parcel
     * constructor.
     */
    public String latitude;
    public String longitude;
    /**
     * Values for uploadStae; a new item starts at STATE_NOT_UPLOAD.
     */
    public static final int STATE_NOT_UPLOAD = 0;//未上传
    public static final int STATE_UPLOAD_ING = 1;//上传中
    public static final int STATE_UPLOAD_FAIL = 2;//上传失败
    public static final int STATE_UPLOAD_SUCCESS = 3;//上传成功


    /**
     * Values for type, matching the 1 and 3 in its comment.
     */
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_VIDEO = 3;

    /**
     * Used when callers set the public fields directly, as the camera screen does with type,
     * localPath and addTime.
     */
    public ImageItem() {
    }

    public ImageItem(int type,String localPath, String name, long addTime) {
        this.type = type;
        this.localPath = localPath;
        this.name = name;
        this.addTime = addTime;
    }

    public ImageItem(int type ,String localPath, String name, long addTime, long videoDuration, String videoDurationFormat) {
        this.type = type;
        this.localPath = localPath;
        this.name = name;
        this.addTime = addTime;
        this.videoDuration = videoDuration;
        this.videoDurationFormat = videoDurationFormat;
    }

    /**
     * Reads must follow writeToParcel exactly, field by field; adding or reordering a field in one
     * method without the other shifts every later value.
     */
    protected ImageItem(Parcel in) {
        type = in.readInt();
        localPath = in.readString();
        name = in.readString();
        addTime = in.readLong();
        videoDuration = in.readLong();
        videoDurationFormat = in.readString();
        videoThumbnailPath = in.readString();
        uploadStae = in.readInt();
        onlinePath = in.readString();
        latitude = in.readString();
        longitude = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        // Each reference field is compared null-safely, so two nulls count as equal and a null
        // never equals a non-null.
        if (this == o) return true;
        if (!(o instanceof ImageItem)) return false;

        ImageItem item = (ImageItem) o;

        if (type != item.type) return false;
        if (addTime != item.addTime) return false;
        if (videoDuration != item.videoDuration) return false;
        if (uploadStae != item.uploadStae) return false;
        if (localPath != null ? !localPath.equals(item.localPath) : item.localPath != null)
            return false;
        if (name != null ? !name.equals(item.name) : item.name != null) return false;
        if (videoDurationFormat != null ? !videoDurationFormat.equals(item.videoDurationFormat) : item.videoDurationFormat != null)
            return false;
        if (videoThumbnailPath != null ? !videoThumbnailPath.equals(item.videoThumbnailPath) : item.videoThumbnailPath != null)
            return false;
        if (onlinePath != null ? !onlinePath.equals(item.onlinePath) : item.onlinePath != null)
            return false;
        if (latitude != null ? !latitude.equals(item.latitude) : item.latitude != null)
            return false;
        // The final comparison is returned directly, since no other checks remain.
        return longitude != null ? longitude.equals(item.longitude) : item.longitude == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, keeping equal items' hashes equal, with
        // the usual multiplier of 31.
        int result = type;
        result = 31 * result + (localPath != null ? localPath.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // Folds the 64-bit long into an int by XOR-ing its high half into its low half before the
        // cast.
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        result = 31 * result + (int) (videoDuration ^ (videoDuration >>> 32));
        result = 31 * result + (videoDurationFormat != null ? videoDurationFormat.hashCode() : 0);
        result = 31 * result + (videoThumbnailPath != null ? videoThumbnailPath.hashCode() : 0);
        result = 31 * result + uploadStae;
        result = 31 * result + (onlinePath != null ? onlinePath.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here sets the read order of the Parcel constructor.
        dest.writeInt(this.type);
        dest.writeString(this.localPath);
        dest.writeString(this.name);
        dest.writeLong(this.addTime);
        dest.writeLong(this.videoDuration);
        dest.writeString(this.videoDurationFormat);
        dest.writeString(this.videoThumbnailPath);
        dest.writeInt(this.uploadStae);
        dest.writeString(this.onlinePath);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
    }
}
