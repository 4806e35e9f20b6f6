package com.lanvitor.fengche.lib.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads local image files as thumbnails on a small thread pool and caches them in memory. LIFO
 * serves the most recent request first, so rows on screen load before rows scrolled past.
 */
public class ImageLoaderUtils {

    public enum Type {
        FIFO, LIFO
    }

    private static volatile ImageLoaderUtils sInstance;

    private final ThreadPoolExecutor mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capped at an eighth of the heap limit, counted in bitmap bytes; sizeOf must use that same
     * unit.
     */
    private final LruCache<String, Bitmap> mCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private ImageLoaderUtils(int threadCount, final Type type) {
        // The pool offers a task to the queue when all threads are busy; LIFO puts it at the head,
        // so the next free thread takes the newest.
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                return type == Type.LIFO ? offerFirst(runnable) : offerLast(runnable);
            }
        };
        // Fixed size: core equals max and the queue is unbounded, so no extra threads start and
        // the keep-alive never applies.
        mExecutor = new ThreadPoolExecutor(threadCount, threadCount, 0, TimeUnit.SECONDS, queue);
    }

    /**
     * Only the first call's thread count and type are used; later arguments are ignored.
     */
    public static ImageLoaderUtils getInstance(int threadCount, Type type) {
        if (sInstance == null) {
            synchronized (ImageLoaderUtils.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoaderUtils(threadCount, type);
                }
            }
        }
        return sInstance;
    }

    /**
     * The path is kept as the view's tag, so a recycled view only shows the last path asked for.
     */
    public void loadThumbnail(final String path, final ImageView imageView, Context context) {
        // Tag is set before the cache check, so a pending load for an older path on this view is
        // dropped when it finishes.
        imageView.setTag(path);
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Cleared so a recycled view does not show its previous image while loading.
        imageView.setImageDrawable(null);
        // Target edge about a third of the screen width; at least 1, or the sampling loop would
        // never end.
        final int size = Math.max(DisplayUtils.getScreenWidth(context) / 3, 1);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, size);
                // An unreadable or missing file is skipped and the view stays blank.
                if (bitmap == null) {
                    return;
                }
                mCache.put(path, bitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shown only if the view still wants this path.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads the bounds only, with no pixels; both sizes are -1 if the file cannot be read,
        // which leaves the sample at 1.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Largest power-of-two sample that keeps both sides at least size, e.g. 4000x3000 with
        // size 360 gives sample 8, so 500x375.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
