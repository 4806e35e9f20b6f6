package com.lanvitor.android.himekaidou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.oss.ClientException;
import com.lanvitor.android.himekaidou.server.OssStorageServer;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Uploads through Himekaidou.getDefault(), as SCUploadTask does, to the local storage and STS token
 * replacement; the config points there through HimekaidouConfig.Builder and Himekaidou.setDefault.
 */
@RunWith(RobolectricTestRunner.class)
public class HimekaidouTest {
  private OssStorageServer server;

  @Before public void pointAtTheLocalStorage() throws Exception {
    // App.onCreate initialises the SDK base, which hands the Application to the OSS client.
    if (Sdk.getHostInfo() == null || Sdk.getHostInfo().getApplication() != RuntimeEnvironment.getApplication()) {
      // Robolectric makes a new Application for each test, so the SDK is set up again whenever the
      // one it holds is not this test's.
      Sdk.init(RuntimeEnvironment.getApplication(), BuildType.DEV, () -> AccountInfo.NOT_LOGIN);
    }
    server = new OssStorageServer();
    // The base URL ends in the bucket and a slash, so an object's URL is server.url() +
    // "/lanvitor/" + its key.
    Himekaidou.setDefault(new Himekaidou(new HimekaidouConfig.Builder()
        .setStsServer(server.url() + "/aliyun_oss/lanvitor/sts_token")
        .setBucketName("lanvitor")
        .setEndpoint(server.url())
        .setBaseUrl(server.url() + "/lanvitor/")
        .build()));
  }

  @After public void stop() {
    // Clearing the default keeps a later caller of getDefault() from reaching this server once it
    // is stopped.
    Himekaidou.setDefault(null);
    server.stop();
  }

  /** Waits for the end of one upload and keeps what was reported. */
  static class Result implements ProgressCallback<String> {
    final CountDownLatch done = new CountDownLatch(1);
    /**
     * -1 stays when no progress was ever reported.
     */
    final AtomicInteger progress = new AtomicInteger(-1);
    final AtomicInteger total = new AtomicInteger(-1);
    volatile String url;
    volatile Exception failure;

    @Override public void onProgress(int progress, int total) {
      this.progress.set(progress);
      this.total.set(total);
    }

    @Override public void onSuccess(String url) {
      this.url = url;
      done.countDown();
    }

    @Override public void onFailure(Exception e) {
      failure = e;
      done.countDown();
    }

    Result await() throws InterruptedException {
      // Success and failure both count down, so this fails only when neither arrived within 30
      // seconds.
      assertTrue("upload did not end", done.await(30, TimeUnit.SECONDS));
      return this;
    }
  }

  @Test public void uploadsAFileWithProgressAndBytes() throws Exception {
    byte[] photo = new byte[300 * 1024];
    new Random(7).nextBytes(photo);
    File file = File.createTempFile("car", ".jpg");
    Files.write(file.toPath(), photo);

    Result fileResult = new Result();
    // The slashes around the directory do not double in the URL: the key comes out as
    // scmedia/<generated name>.jpg.
    Himekaidou.getDefault().uploadFile(file.getPath(), "/scmedia/", null, fileResult);
    fileResult.await();
    assertNull(fileResult.failure);
    String prefix = server.url() + "/lanvitor/scmedia/";
    assertTrue(fileResult.url, fileResult.url.startsWith(prefix) && fileResult.url.endsWith(".jpg"));
    // 10 is the length of "/lanvitor/", so what is left is the object key, for example
    // "scmedia/x.jpg".
    assertArrayEquals(photo, server.object("lanvitor", fileResult.url.substring(server.url().length() + 10)));
    // The last report covers the whole upload: 300 * 1024 = 307200 bytes, as both progress and
    // total.
    assertEquals(photo.length, fileResult.total.get());
    assertEquals(photo.length, fileResult.progress.get());

    Result bytesResult = new Result();
    // Here the directory has no slash and the name has a leading one, and the key is still
    // logs/app.txt.
    Himekaidou.getDefault().uploadFile("crash log".getBytes("UTF-8"), "logs", "/app.txt", bytesResult);
    bytesResult.await();
    assertEquals(server.url() + "/lanvitor/logs/app.txt", bytesResult.url);
    assertArrayEquals("crash log".getBytes("UTF-8"), server.object("lanvitor", "logs/app.txt"));

    // A path that is no file fails at once, and nothing is started.
    Result missing = new Result();
    // A missing file still reports through the callback, so await() returns without a timeout.
    assertSame(Cancellable.DO_NOTHING, Himekaidou.getDefault().uploadFile(file.getPath() + ".gone", "scmedia", "x.jpg", missing));
    assertTrue(missing.await().failure.getMessage().contains("本地文件不存在"));
  }

  @Test public void aCancelledUploadFailsAndStoresNothing() throws Exception {
    final AtomicReference<Cancellable> task = new AtomicReference<>();
    final AtomicBoolean started = new AtomicBoolean();
    Result result = new Result() {
      @Override public void onProgress(int progress, int total) {
        super.onProgress(progress, total);
        started.set(true);
        Cancellable cancellable = task.get();
        if (cancellable != null) {
          cancellable.cancel();
        }
      }
    };
    // The first progress report cancels through task, but the callback can run before set()
    // returns, which is why it checks for null.
    task.set(Himekaidou.getDefault().uploadFile(new byte[8 * 1024 * 1024], "videos", "big.mp4", result));
    // If progress began before task was set, the callback could not cancel, so the cancel happens
    // here.
    if (started.get()) {
      task.get().cancel();
    }
    result.await();
    assertNull(result.url);
    assertTrue(result.failure.getMessage().startsWith("上传失败"));
    // The cause is the OSS client's exception, marked as a cancel.
    assertTrue(((ClientException) result.failure.getCause()).isCanceledException());
    assertNull(server.object("lanvitor", "videos/big.mp4"));
  }
}
