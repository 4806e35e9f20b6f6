package com.lanvitor.android.sdk.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.model.CategoryPicture;
import com.lanvitor.android.sdk.media.server.MediaServer;
import com.lanvitor.android.sdk.media.ui.picker.PictureBrowserActivity;
import com.lanvitor.android.sdk.media.ui.picker.PictureCategoryBrowserActivity;
import com.lanvitor.android.sdk.media.widget.videoview.PhoenixVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * browserMedia/open as the app calls it, and the picture browsers: paging, delete, download.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureBrowserTest {
  MediaServer server;
  Activity caller;
  final List<Map<String, Object>> results = new ArrayList<>();

  @Before public void setUp() throws Exception {
    server = new MediaServer();
    // Reuses the app-style config; its image loader only tags views, so browsing needs no network.
    MediaPickerRoutesTest.configureAsApp(server.url() + "/upload");
    caller = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After public void stop() {
    server.stop();
  }

  PictureBrowserActivity browse(String medias, int index) {
    // The medias JSON is URI-encoded into the query, and every browse here enables delete.
    Router.parse("scc://open/browserMedia?index=" + index + "&enableDelete=true&medias=" + android.net.Uri.encode(medias))
        .call(caller, new Callback() {
          @Override public void onResult(Map<String, Object> result) {
            results.add(result);
          }
        });
    Intent intent = shadowOf(caller).getNextStartedActivity();
    // The route starts PictureBrowserActivity, and the test builds that screen from the same
    // intent.
    return Robolectric.buildActivity(PictureBrowserActivity.class, intent).setup().get();
  }

  @Test public void browseDeleteAndHandBackWhatIsLeft() {
    String medias = "[{\"mediaType\":\"image\",\"mediaUrl\":\"http://img/a.jpg\"},"
        + "{\"mediaType\":\"video\",\"mediaUrl\":\"http://img/b.mp4\",\"cover\":\"http://img/b.jpg\",\"duration\":3000},"
        + "{\"mediaType\":\"image\",\"mediaUrl\":\"http://img/c.jpg\"}]";
    PictureBrowserActivity browser = browse(medias, 1);
    TextView title = browser.findViewById(R.id.picture_title);
    ViewPager pager = browser.findViewById(R.id.preview_pager);
    // The title is the 1-based position over the count, so index 1 shows "2/3".
    assertEquals("2/3", title.getText().toString());
    assertEquals(1, pager.getCurrentItem());
    assertEquals(View.VISIBLE, browser.findViewById(R.id.iv_delete).getVisibility());

    // The shown page is the video, with its cover loaded through the app's image loader.
    PhoenixVideoView video = findVideo(pager);
    assertEquals(View.VISIBLE, video.getVisibility());

    pager.setCurrentItem(2);
    assertEquals("3/3", title.getText().toString());
    browser.findViewById(R.id.iv_delete).performClick();
    // Deleting the last page leaves two, and the pager lands on the new last item: "2/2".
    assertEquals("2/2", title.getText().toString());
    browser.findViewById(R.id.tv_back).performClick();
    // Back hands the remaining addresses to the callback. The video is listed by its mediaUrl, not
    // its cover.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("http://img/a.jpg", "http://img/b.mp4"), results.get(0).get("urls"));
    assertTrue(browser.isFinishing());
  }

  @Test public void deletingTheLastPictureClosesWithAnEmptyList() {
    PictureBrowserActivity browser = browse("[{\"mediaType\":\"image\",\"mediaUrl\":\"http://img/a.jpg\"}]", 5);
    // An index past the end shows the first picture.
    assertEquals("1/1", ((TextView) browser.findViewById(R.id.picture_title)).getText().toString());
    // Deleting the only picture calls back with an empty list and closes without a back press.
    browser.findViewById(R.id.iv_delete).performClick();
    assertEquals(Arrays.asList(), results.get(0).get("urls"));
    assertTrue(browser.isFinishing());
  }

  @Test public void downloadSavesThePictureShown() throws Exception {
    File picture = MediaPickerRoutesTest.jpeg("served.jpg", 0xFF336699);
    MediaServerUpload.upload(server, picture);
    String url = MediaServerUpload.lastUrl;
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    PictureBrowserActivity browser = browse("[{\"mediaType\":\"image\",\"mediaUrl\":\"" + url + "\"}]", 0);
    browser.findViewById(R.id.iv_download).performClick();
    // Waits up to about 5 s for the download's toast, idling the main looper between checks.
    for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    String toast = ShadowToast.getTextOfLatestToast();
    assertTrue(toast, toast.startsWith(browser.getString(R.string.picture_save_success)));
    // The toast is the success text, a newline, then the saved file's path.
    File saved = new File(toast.substring(toast.indexOf('\n') + 1));
    assertTrue(saved.getName().endsWith(".png"));
    // The saved file is byte-for-byte the uploaded one, not re-encoded.
    assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));
  }

  @Test public void categoryBrowserShowsOneTabPerCategory() {
    // The entry with no address and the one with no category are left out, so the tabs read (2)
    // and (1) in first-seen order.
    ArrayList<CategoryPicture> photos = new ArrayList<>(Arrays.asList(
        new CategoryPicture("外观", "http://img/1.jpg"), new CategoryPicture("内饰", "http://img/2.jpg"),
        new CategoryPicture("外观", "http://img/3.jpg"), new CategoryPicture("外观", ""),
        new CategoryPicture("", "http://img/4.jpg")));
    Intent intent = new Intent(caller, PictureCategoryBrowserActivity.class);
    intent.putParcelableArrayListExtra(PictureCategoryBrowserActivity.SC_PHOTO_LIST, photos);
    PictureCategoryBrowserActivity browser = Robolectric.buildActivity(PictureCategoryBrowserActivity.class, intent).setup().get();
    TabLayout tabs = browser.findViewById(R.id.photo_browser_tl_photo);
    assertEquals(2, tabs.getTabCount());
    assertEquals("外观(2)", tabs.getTabAt(0).getText().toString());
    assertEquals("内饰(1)", tabs.getTabAt(1).getText().toString());
    // The title counts all 3 shown pictures, not just the first tab's.
    assertEquals("1/3", ((TextView) browser.findViewById(R.id.photo_browser_tv_toolbar_title)).getText().toString());
  }

  /**
   * Every page holds a video view but only the video page shows it, and only pages the pager has
   * created are searched.
   */
  private static PhoenixVideoView findVideo(ViewPager pager) {
    for (int i = 0; i < pager.getChildCount(); i++) {
      PhoenixVideoView video = pager.getChildAt(i).findViewById(R.id.preview_video);
      if (video.getVisibility() == View.VISIBLE) {
        return video;
      }
    }
    throw new AssertionError("no video page");
  }
}
