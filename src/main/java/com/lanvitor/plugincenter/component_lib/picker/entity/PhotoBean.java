package com.lanvitor.plugincenter.component_lib.picker.entity;

import android.text.TextUtils;

/**
 * A picture on the device (or a path handed in) and whether it is chosen. Its id is the MediaStore
 * path unless set.
 */
public class PhotoBean implements Cloneable {

    private String id;
    private String path;
    private String name;
    private boolean choose;

    public PhotoBean() {
    }

    public PhotoBean(String path, String name) {
        // A bean made from a path uses that path as its id.
        this.id = path;
        this.path = path;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    @Override
    public PhotoBean clone() {
        // This is a shallow copy that includes the choose flag.
        try {
            return (PhotoBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Both id and path must match. Two null ids, or two null paths, count as equal.
        return o instanceof PhotoBean && TextUtils.equals(id, ((PhotoBean) o).id)
                && TextUtils.equals(path, ((PhotoBean) o).path);
    }

    @Override
    public int hashCode() {
        // Hashing on path alone stays consistent with equals, since equal beans share their path.
        return path == null ? 0 : path.hashCode();
    }
}
