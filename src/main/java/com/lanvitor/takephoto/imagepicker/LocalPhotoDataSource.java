/*
 * Loads every image from the MediaStore external images table, newest first, through a
 * LoaderManager cursor loader and builds ImageItems from the rows. provideMediaItems stores the
 * listener and starts the loader, and onCreateLoader builds the query. onLoadFinished groups the
 * items into folders by parent directory. It then passes the flat list and the folders to the
 * listener and the flat list to the AndroidImagePicker singleton. The listener must be set through
 * provideMediaItems before the loader reports.
 */
package com.lanvitor.takephoto.imagepicker;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanvitor.takephoto.imagepicker.imp.DataSource;
import com.lanvitor.takephoto.imagepicker.imp.OnImagesLoadedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPhotoDataSource implements DataSource,
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id given to initLoader; any other id makes onCreateLoader return null.
     */
    public static final int LOADER_ALL = 0;         //加载所有图片
    /**
     * onLoadFinished reads these by index: [0] path, [1] display name, [2] date added.
     */
    private final String[] IMAGE_PROJECTION = {     //查询图片需要的数据列
            MediaStore.Images.Media.DATA,           //图片的真实路径
            MediaStore.Images.Media.DISPLAY_NAME,   //图片的显示名称
            MediaStore.Images.Media.DATE_ADDED,     //图片的被添加的时间，long型
            MediaStore.Images.Media._ID
    };

    private Context mContext;
    private List<Folder> folders = new ArrayList<>();
    private List<ImageItem> allImages;

    private OnImagesLoadedListener imagesLoadedListener;

    public LocalPhotoDataSource(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    public void provideMediaItems(OnImagesLoadedListener imagesLoadedListener) {
        this.imagesLoadedListener = imagesLoadedListener;
        if (mContext != null) {
            // Requires an Activity context or the cast throws; a null context means no load and no
            // listener call.
            LoaderManager loaderManager = ((Activity) mContext).getLoaderManager();
            loaderManager.initLoader(LOADER_ALL, null, this);
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id != LOADER_ALL) {
            return null;
        }
        // No selection is given, so all external images are returned, sorted by date added, newest
        // first.
        return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                null, null, IMAGE_PROJECTION[2] + " DESC");

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            folders.clear();
            // Replaced rather than cleared, so lists already handed out stay unchanged.
            allImages = new ArrayList<>();
            // An empty cursor gives the listener and the picker singleton the empty lists.
            if (cursor.getCount() <= 0) {
                imagesLoadedListener.onImagesLoaded(allImages);
                imagesLoadedListener.onImagesFolderSortLoaded(folders);
                AndroidImagePicker.getInstance().setAllImages(allImages);
                return;
            }
            cursor.moveToFirst();
            do {
                String path =
                        cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                String name =
                        cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                long dateTime =
                        cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));

                // Type 1 equals MediaStore's MEDIA_TYPE_IMAGE, the value the combined photo and
                // video source reads for images. The date is scaled from seconds to milliseconds,
                // e.g. 1,500,000,000 becomes 1,500,000,000,000.
                ImageItem imageItem = new ImageItem(1, path, name, dateTime * 1000L);
                allImages.add(imageItem);
                // 每次创建一个存放到List当中的对象
                File parentFile = new File(path).getParentFile();
                // Folders are keyed on the parent directory; with newest-first rows, the item set
                // as cover here is the newest one whenever the folder is new.
                Folder folder = Folder.newFolder();
                folder.setName(parentFile.getName());
                folder.setCover(imageItem);
                folder.setPath(parentFile.getPath());
                // Relies on Folder's equals to find an existing folder; on a match the item is
                // appended and this candidate is dropped.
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

            // The listener receives items, then folders; the singleton is updated last.
            imagesLoadedListener.onImagesLoaded(allImages);
            imagesLoadedListener.onImagesFolderSortLoaded(folders);
            AndroidImagePicker.getInstance().setAllImages(allImages);

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
