package com.lanvitor.takephoto.imagepicker;

import com.lanvitor.takephoto.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's state shared by its screens: all pictures listed and the ones chosen, in the order
 * they were chosen.
 */
public class AndroidImagePicker {
    /**
     * One picker per process, so chosen and listed items stay from one session to the next until
     * cleared.
     */
    private static final AndroidImagePicker INSTANCE = new AndroidImagePicker();

    private final List<ImageItem> mAllImages = new ArrayList<>();
    private final List<ImageItem> mSelectedImages = new ArrayList<>();
    private final List<OnImageSelectedListener> mListeners = new ArrayList<>();

    public static AndroidImagePicker getInstance() {
        return INSTANCE;
    }

    /**
     * A listener added twice is still called only once per change.
     */
    public void addOnImageSelectedListener(OnImageSelectedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnImageSelectedListener(OnImageSelectedListener listener) {
        mListeners.remove(listener);
    }

    public List<ImageItem> getAllImages() {
        return mAllImages;
    }

    public void setAllImages(List<ImageItem> images) {
        // Passing back the list this returns is skipped, since clearing first would empty the
        // source before the copy.
        if (images != mAllImages) {
            mAllImages.clear();
            mAllImages.addAll(images);
        }
    }

    public void clearAllImages() {
        mAllImages.clear();
    }

    /**
     * Listeners are told even when the item was already chosen. Position is passed on as given.
     */
    public void addSelectedImageItem(int position, ImageItem item) {
        if (!mSelectedImages.contains(item)) {
            mSelectedImages.add(item);
        }
        notifySelected(position, item);
    }

    public void deleteSelectedImageItem(int position, ImageItem item) {
        // Listeners are told whether or not the item was chosen.
        mSelectedImages.remove(item);
        notifySelected(position, item);
    }

    /**
     * Adds without telling listeners. Items already chosen keep their first place in the order.
     */
    public void addSelectImage(List<ImageItem> items) {
        for (ImageItem item : items) {
            if (!mSelectedImages.contains(item)) {
                mSelectedImages.add(item);
            }
        }
    }

    public void clearSelectedImages() {
        mSelectedImages.clear();
    }

    public boolean isSelect(ImageItem item) {
        return mSelectedImages.contains(item);
    }

    /**
     * The live list: changes made through it change the selection.
     */
    public List<ImageItem> getSelectedImages() {
        return mSelectedImages;
    }

    /**
     * A copy; later changes to the selection do not show in it.
     */
    public List<ImageItem> getSelectImageItemList() {
        return new ArrayList<>(mSelectedImages);
    }

    public List<String> getSelectPathList() {
        List<String> paths = new ArrayList<>();
        for (ImageItem item : mSelectedImages) {
            paths.add(item.localPath);
        }
        return paths;
    }

    public int getSelectImageCount() {
        return mSelectedImages.size();
    }

    public int getSelectLimit() {
        return ConfigManager.getInstence().getMaxPhotoNum();
    }

    /**
     * Pictures already taken in this session, which use up part of the limit.
     */
    public int getIndex() {
        return ConfigManager.getInstence().getPicIndex();
    }

    private void notifySelected(int position, ImageItem item) {
        // Loops over a copy so a listener may remove itself while being called.
        for (OnImageSelectedListener listener : new ArrayList<>(mListeners)) {
            listener.onImageSelected(position, item, mSelectedImages.size(), getSelectLimit());
        }
    }

    public interface OnImageSelectedListener {
        void onImageSelected(int position, ImageItem item, int selectedItemsCount, int maxSelectedImagesNum);
    }
}
