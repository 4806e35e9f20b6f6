package com.lanvitor.android.sdk.scmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.lanvitor.android.sdk.scmedia.api.player.cache.SCMediaCache;
import com.lanvitor.android.sdk.scmedia.api.util.SCCacheUtils;
import com.lanvitor.android.sdk.scmedia.cache.SCCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The video cache through SCMediaCache and SCCacheUtils, which reach it through the scmedia_cache
 * route module: install, play through the proxy, prefetch, cover, size still to load, cleaning.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
  VideoOrigin origin;

  @Before public void setUp() throws Exception {
    origin = new VideoOrigin();
  }

  @After public void stop() {
    origin.stop();
  }

  static void idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  /** Reads a url on another thread, as a player would, while the main thread runs. */
  static byte[] read(String url) throws Exception {
    AtomicReference<Object> result = new AtomicReference<>();
    Thread player = new Thread(() -> {
      try (InputStream in = new URL(url).openStream()) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        result.set(out.toByteArray());
      } catch (Exception e) {
        result.set(e);
      }
    });
    player.start();
    idleUntil(() -> result.get() != null);
    if (result.get() instanceof Exception) throw (Exception) result.get();
    return (byte[]) result.get();
  }

  @Test public void cacheInstallsServesPrefetchesMeasuresAndCleans() throws Exception {
    String played = origin.put("played.mp4", 300_000);
    String prefetched = origin.put("prefetched.mp4", 200_000);
    String half = origin.put("half.mp4", 400_000);

    // The device has room for the downloads.
    org.robolectric.shadows.ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalCacheDir(), 1 << 20, 1 << 20, 1 << 20);
    SCMediaCache.install(RuntimeEnvironment.getApplication());
    assertTrue(SCCache.isInit());

    // Played through the proxy: the player gets the video while it is written to the cache.
    String proxy = SCMediaCache.getProxyUrl(played);
    assertTrue(proxy, proxy.startsWith("http://127.0.0.1:"));
    assertArrayEquals(origin.get(played), read(proxy));
    idleUntil(() -> SCCache.isCached(played));
    assertArrayEquals(origin.get(played), Files.readAllBytes(SCCache.getCacheFile(played).toPath()));
    // Once complete, the player is sent to the file and the host is not asked again.
    int gets = origin.gets.get();
    assertEquals("file://" + SCCache.getCacheFile(played).getAbsolutePath(), SCMediaCache.getProxyUrl(played));
    assertEquals(gets, origin.gets.get());

    // Prefetch: whole, and up to half.
    SCMediaCache.prefetchTask(Arrays.asList(prefetched));
    SCMediaCache.prefetchTask(Arrays.asList(half), 50);
    idleUntil(() -> SCCache.isCached(prefetched));
    assertArrayEquals(origin.get(prefetched), Files.readAllBytes(SCCache.getCacheFile(prefetched).toPath()));
    AtomicReference<Long> left = new AtomicReference<>();
    idleUntil(() -> {
      left.set(null);
      SCCacheUtils.getSurplusSize(RuntimeEnvironment.getApplication(), half, left::set);
      shadowOf(Looper.getMainLooper()).idle();
      return left.get() != null && left.get() > 0 && left.get() < 400_000;
    });
    assertFalse(SCCache.isCached(half));

    // What is left of a video that was never loaded: its whole size, from the host.
    String other = origin.put("other.mp4", 123_456);
    AtomicReference<Long> size = new AtomicReference<>();
    SCCacheUtils.getSurplusSize(RuntimeEnvironment.getApplication(), other, size::set);
    idleUntil(() -> size.get() != null);
    assertEquals(123_456L, (long) size.get());

    // A cover from the cached file.
    Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
    String cached = SCCache.getCacheFile(played).getAbsolutePath();
    ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(cached), 2_000_000, frame);
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(cached), MediaMetadataRetriever.METADATA_KEY_DURATION, "9000");
    AtomicReference<Bitmap> cover = new AtomicReference<>();
    SCCacheUtils.getCover(RuntimeEnvironment.getApplication(), played, 2_000_000, cover::set);
    idleUntil(() -> cover.get() != null);
    assertEquals(32, cover.get().getWidth());

    // Cleaning empties the cache folder.
    assertTrue(SCMediaCache.cleanCache());
    File dir = SCCache.getCacheFile(played).getParentFile();
    assertEquals(0, dir.listFiles().length);
    assertNotNull(SCMediaCache.getProxyUrl(played));
  }
}
