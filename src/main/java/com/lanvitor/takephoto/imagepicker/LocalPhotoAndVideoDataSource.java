/*
 * Queries the MediaStore external files table for every image and video, newest first, through a
 * LoaderManager cursor loader, and turns each row into an ImageItem. provideMediaItems stores the
 * listener and starts the loader. The framework then calls onCreateLoader to build the query, and
 * later onLoadFinished on the main thread with the resulting cursor. onLoadFinished builds a flat
 * list of all items and groups them into folders by parent directory. It hands both lists to the
 * listener and the flat list to the AndroidImagePicker singleton, so the listener must be set
 * through provideMediaItems before any result arrives.
 */
package com.lanvitor.takephoto.imagepicker;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanvitor.takephoto.imagepicker.imp.DataSource;
import com.lanvitor.takephoto.imagepicker.imp.OnImagesLoadedListener;
import com.lanvitor.takephoto.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPhotoAndVideoDataSource implements DataSource,
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id passed to initLoader; onCreateLoader builds a loader only for this id and returns
     * null for any other.
     */
    public static final int LOADER_ALL = 1;         //加载所有图片/视频
    /**
     * Column order matters because onLoadFinished reads columns by index into this array: [1]
     * path, [2] date added, [3] media type, [5] title, [6] duration, [7] longitude, [8] latitude.
     * Reordering entries changes what each ImageItem field receives.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.TITLE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.LATITUDE

    };
    private Context mContext;
    /**
     * Reused across loads and cleared at the start of each onLoadFinished.
     */
    private List<Folder> folders = new ArrayList<>();
    private List<ImageItem> allImages;

    private OnImagesLoadedListener imagesLoadedListener;

    /**
     * Keeps only rows whose media type is image or video, dropping every other kind of file the
     * table holds.
     */
    private static final String SELECTION =
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    + " OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    private static final Uri URI = MediaStore.Files.getContentUri("external");

    public LocalPhotoAndVideoDataSource(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    public void provideMediaItems(OnImagesLoadedListener imagesLoadedListener) {
        this.imagesLoadedListener = imagesLoadedListener;
        if (mContext != null) {
            // The context must be an Activity or this cast throws; with a null context nothing is
            // loaded and the listener is never called.
            LoaderManager loaderManager = ((Activity) mContext).getLoaderManager();
            // initLoader reuses an existing loader with this id instead of always starting a new
            // query.
            loaderManager.initLoader(LOADER_ALL, null, this);
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id != LOADER_ALL) {
            return null;
        }

        // Sorting by DATE_ADDED descending puts the newest media first, which also decides which
        // item becomes each folder's cover below.
        android.content.CursorLoader cursorLoader = new android.content.CursorLoader(mContext,
                URI, PROJECTION, SELECTION, null, MediaStore.MediaColumns.DATE_ADDED +
                " DESC");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            folders.clear();
            // A fresh list is made on each load, so a list already handed to the listener is not
            // changed by later loads.
            allImages = new ArrayList<>();
            // On an empty result the listener receives the empty lists and the picker singleton is
            // given the empty list.
            if (cursor.getCount() <= 0) {
                imagesLoadedListener.onImagesLoaded(allImages);
                imagesLoadedListener.onImagesFolderSortLoaded(folders);
                AndroidImagePicker.getInstance().setAllImages(allImages);
                return;
            }
            cursor.moveToFirst();
            do {
                String path =
                        cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                String name =
                        cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[5]));
                long dateTime =
                        cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                long duration =
                        cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[6]));
                int mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
                String latitude = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[8]));
                String longitude = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[7]));
                String timeStr = DateUtils.getTime(DateUtils.FORMAT_MM_SS, duration);
                // DATE_ADDED is in seconds and is scaled to milliseconds, e.g. 1,500,000,000
                // becomes 1,500,000,000,000.
                ImageItem imageItem = new ImageItem(mediaType, path, name, dateTime * 1000L, duration, timeStr);
                imageItem.latitude = latitude;
                imageItem.longitude = longitude;
                allImages.add(imageItem);
                // 每次创建一个存放到List当中的对象
                File parentFile = new File(path).getParentFile();
                // The candidate folder takes its name and path from the item's parent directory
                // and this item as cover; because rows arrive newest first, a folder that is kept
                // has its newest item as cover.
                Folder folder = Folder.newFolder();
                folder.setName(parentFile.getName());
                folder.setCover(imageItem);
                folder.setPath(parentFile.getPath());
                // Finding an existing entry relies on Folder's equals; on a match the item is
                // appended to that folder and this candidate, with its cover, is discarded.
                if (!folders.contains(folder)) {
                    List<ImageItem> itemList = new ArrayList<>();
                    itemList.add(imageItem);
                    folder.setImageItems(itemList);
                    folders.add(folder);
                } else {
                    Folder f = folders.get(folders.indexOf(folder));
                    f.getImageItems().add(imageItem);
                }
            } while (cursor.moveToNext());

            // The listener receives the flat list first, then the folders, and only after that is
            // the singleton updated.
            imagesLoadedListener.onImagesLoaded(allImages);
            imagesLoadedListener.onImagesFolderSortLoaded(folders);
            AndroidImagePicker.getInstance().setAllImages(allImages);

        }
    }

    /**
     * Nothing is done on reset; the lists built from the last cursor stay as they are.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
