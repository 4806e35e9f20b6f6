package com.lanvitor.takephoto.imagepicker;

import java.util.List;

/**
 * A folder of pictures; two folders are the same when their paths are.
 */
public class Folder {
    private String mName;
    private String mPath;
    private ImageItem mCover;
    private List<ImageItem> mImageItems;

    public static Folder newFolder() {
        return new Folder();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public ImageItem getCover() {
        return mCover;
    }

    public void setCover(ImageItem cover) {
        mCover = cover;
    }

    public List<ImageItem> getImageItems() {
        return mImageItems;
    }

    public void setImageItems(List<ImageItem> imageItems) {
        mImageItems = imageItems;
    }

    @Override
    public boolean equals(Object o) {
        // Only the path counts; name, cover and items are ignored. Two folders with null paths are
        // equal.
        return o instanceof Folder && (mPath == null ? ((Folder) o).mPath == null : mPath.equals(((Folder) o).mPath));
    }

    @Override
    public int hashCode() {
        // Matches equals: the same path gives the same hash, and null gives 0.
        return mPath == null ? 0 : mPath.hashCode();
    }
}
