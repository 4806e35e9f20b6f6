/*
 * Loads device images from a PhotoDirectoryLoader cursor managed by the activity's LoaderManager
 * and groups them into PhotoDirectory entries by bucket, with an extra all-photos directory placed
 * first. getPhotoDirs registers the loader, and onLoadFinished walks the cursor once, drops
 * unusable rows and hands the list to the callback. The callback receives either that list or null
 * when the cursor is null, empty or reading it throws.
 */
package com.lanvitor.plugincenter.component_lib.picker.core;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lanvitor.plugincenter.component_lib.picker.entity.PhotoBean;
import com.lanvitor.plugincenter.component_lib.picker.entity.PhotoDirectory;
import com.lanvitor.plugincenter.component_lib.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper {

    /**
     * Position of the combined directory in the delivered list.
     */
    static final int INDEX_ALL_PHOTOS = 0;
    static final String ALL_PHOTO_NAME = "照片";
    /**
     * Bucket id and display name given to the combined directory, which holds every accepted photo
     * regardless of bucket.
     */
    static final String ALL_BUCKET_ID = "ALL";

    public interface PhotosResultCallback {
        void onResultCallback(List<PhotoDirectory> dirs);
    }

    public void getPhotoDirs(final AppCompatActivity activity, final PhotosResultCallback resultCallback) {
        // Loader id 0 is scoped to this activity's LoaderManager, so a later call while that
        // loader exists reuses it instead of creating another.
        LoaderManager.getInstance(activity).initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
                return new PhotoDirectoryLoader(activity);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                boolean delivered = false;
                try {
                    if (data == null) {
                        return;
                    }
                    // An empty result returns here without a list; the finally block then reports
                    // null to the callback.
                    int count = data.getCount();
                    if (count <= 0) {
                        return;
                    }
                    data.moveToFirst();


                    List<PhotoDirectory> directories = new ArrayList<>();
                    PhotoDirectory photoDirectoryAll = new PhotoDirectory();
                    photoDirectoryAll.setName(ALL_PHOTO_NAME);
                    photoDirectoryAll.setId(ALL_BUCKET_ID);

                    do {
                        String bucketId = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                        String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                        String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        String imageName = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                        if (TextUtils.isEmpty(path)) {
                            // Like the size and file checks, an empty path skips only this row.
                            continue;
                        }
                        // Rows with zero size, or whose path no longer exists as a file, are
                        // dropped, so they appear in neither their bucket nor the combined
                        // directory.
                        long size = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                        if (size < 1) {
                            continue;
                        }
                        if (!FileUtils.fileIsExists(path)) {
                            continue;
                        }

                        PhotoBean media = new PhotoBean(path, imageName);

                        PhotoDirectory photoDirectory = new PhotoDirectory();
                        photoDirectory.setId(bucketId);
                        photoDirectory.setName(name);

                        // contains and indexOf match by PhotoDirectory's equality; only the first
                        // accepted row of a bucket sets its cover path and date added, later rows
                        // just add their photo.
                        if (!directories.contains(photoDirectory)) {
                            photoDirectory.setCoverPath(path);
                            photoDirectory.addPhoto(media);
                            photoDirectory.setDateAdded(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)));
                            directories.add(photoDirectory);
                        } else {
                            directories.get(directories.indexOf(photoDirectory)).addPhoto(media);
                        }
                        photoDirectoryAll.addPhoto(media);
                    } while (data.moveToNext());

                    // The combined directory's cover is its first photo path in cursor order.
                    if (photoDirectoryAll.getPhotoPaths().size() > 0) {
                        photoDirectoryAll.setCoverPath(photoDirectoryAll.getPhotoPaths().get(0));
                    }
                    // Inserted at index 0 only after the loop, so the bucket directories keep
                    // their first-seen order behind it; rows A and C in bucket 1 and B in bucket 2
                    // give [all {A,B,C} cover A, bucket 1 {A,C} cover A, bucket 2 {B} cover B].
                    directories.add(INDEX_ALL_PHOTOS, photoDirectoryAll);
                    if (null != resultCallback) {
                        resultCallback.onResultCallback(directories);
                    }
                    // Set after the callback so the finally block sends null only when no list
                    // went out.
                    delivered = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // report failure only when no directory list was delivered
                    if (!delivered && null != resultCallback) {
                        resultCallback.onResultCallback(null);
                    }
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {/*do nothing*/}
        });
    }
}
