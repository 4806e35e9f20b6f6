package com.fenvetix.cashier.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Loads the pictures of a list's rows (the banks' logos) from their URLs into the rows' image
 * views, with Glide; a recycled row's earlier load is dropped.
 */
public class ScrollBitmap {
    private final Context context;
    private final Bitmap defaultBitmap;
    private final boolean diskCache;

    /**
     * @param threads       the least number of loading threads
     * @param maxThreads    the most (Glide sizes its own pool, so neither is needed)
     * @param defaultBitmap shown while loading and when a load fails (null: nothing)
     * @param diskCache     whether loaded pictures are kept on disk
     */
    public ScrollBitmap(int threads, int maxThreads, Bitmap defaultBitmap, Context context, boolean diskCache) {
        // The application context keeps no Activity alive, and Glide ties the loads to the
        // application's lifecycle.
        this.context = context.getApplicationContext();
        this.defaultBitmap = defaultBitmap;
        this.diskCache = diskCache;
    }

    /** @param fromNetwork false while the list is flung: only pictures already loaded are shown */
    public void loadImage(ImageView view, String url, boolean fromNetwork) {
        BitmapDrawable placeholder = defaultBitmap == null ? null : new BitmapDrawable(context.getResources(), defaultBitmap);
        // into(view) cancels the view's earlier request. A cache-only request that misses fails,
        // so the error placeholder shows.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
                .diskCacheStrategy(diskCache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE)
                .onlyRetrieveFromCache(!fromNetwork).into(view);
    }
}
