package com.lanvitor.plugincenter.component_lib.picker.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A MediaStore bucket (an album) and its pictures.
 */
public class PhotoDirectory {

    private String id;
    private String name;
    private String coverPath;
    private long dateAdded;
    /**
     * getPhotoList returns this live list. PickerActivity installs it as the shown list and flags
     * beans in it.
     */
    private final List<PhotoBean> photos = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void addPhoto(PhotoBean photo) {
        photos.add(photo);
    }

    public List<PhotoBean> getPhotoList() {
        return photos;
    }

    public List<String> getPhotoPaths() {
        // This returns a new list in photo order. A photo's path may be null.
        List<String> paths = new ArrayList<>();
        for (PhotoBean each : photos) {
            paths.add(each.getPath());
        }
        return paths;
    }

    @Override
    public boolean equals(Object o) {
        // Albums are equal by id alone; name, cover and photos are ignored.
        return o instanceof PhotoDirectory && TextUtils.equals(id, ((PhotoDirectory) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
