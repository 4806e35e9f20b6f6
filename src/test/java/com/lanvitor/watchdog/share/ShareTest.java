package com.lanvitor.watchdog.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.himekaidou.Himekaidou;
import com.lanvitor.android.himekaidou.HimekaidouConfig;
import com.lanvitor.android.himekaidou.server.OssStorageServer;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.plugincenter.component_lib.picker.PickerStart;
import com.lanvitor.plugincenter.component_lib.picker.activity.PickerActivity;
import com.lanvitor.plugincenter.component_lib.picker.activity.PreviewActivity;
import com.lanvitor.plugincenter.component_lib.picker.entity.PhotoBean;
import com.lanvitor.plugincenter.engine_lib.notice.NoticeManager;
import com.lanvitor.localproxy.LocalProxy;
import com.lanvitor.plugincenter.server.PluginCenterServer;
import com.lanvitor.watchdog.R;
import com.lanvitor.watchdog.service.PluginCenter;
import com.lanvitor.watchdog.service.activity.MenuActivity;
import com.lanvitor.watchdog.service.share.ShareFragment;
import com.lanvitor.watchdog.service.share.router.ShareCenterRouter;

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
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The share dialog sends its text and a picture uploaded through Himekaidou as a notice to
 * the receiver; the picker's preview screen chooses pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Each test gets its own storage server; tearDown stops it, and setUp points Himekaidou at the
     * new one.
     */
    private OssStorageServer storage;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Sdk.init(app, BuildType.DEV, () -> AccountInfo.NOT_LOGIN);
        storage = new OssStorageServer();
        // The STS token, endpoint and base URL all lead to the local storage server, so the upload
        // lands there and the picture URL in the notice starts with storage.url() + "/lanvitor/".
        Himekaidou.setDefault(new Himekaidou(new HimekaidouConfig.Builder()
                .setStsServer(storage.url() + "/aliyun_oss/lanvitor/sts_token")
                .setBucketName("lanvitor")
                .setEndpoint(storage.url())
                .setBaseUrl(storage.url() + "/lanvitor/")
                .build()));
        // The plugin centre's servers first: its HTTP client takes the proxy settings when it is made.
        PluginCenterServer.get();
        PluginCenter.init(app, false);
    }

    @After
    public void tearDown() {
        // Himekaidou's default and LocalProxy are set through static calls; resetting them here
        // keeps one test's servers out of the next.
        Himekaidou.setDefault(null);
        storage.stop();
        LocalProxy.reset();
    }

    @Test
    public void theShareDialogSendsTextAndAnUploadedPicture() throws Exception {
        PluginCenterServer server = PluginCenterServer.get();
        // The server comes from get(), as in setUp; clearing it means only this test's staff and
        // notices count.
        server.clear();
        server.addStaff("1", "张三", "13800000001", "zs@lanvitor.example");
        server.addStaff("2", "李四", "13800000002", "ls@lanvitor.example");
        // Only the start of a PNG signature plus four bytes: the upload is compared byte for byte,
        // never decoded.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        File file = File.createTempFile("shot", ".png");
        Files.write(file.toPath(), picture);

        MenuActivity host = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ShareCenterRouter.openShareDialog(host, 5, "TXT_AND_IMG", "反馈问题", "截图",
                Collections.singletonList(file.getPath()), "问题描述", "首页白屏");
        // Runs the fragment transaction posted to the main looper, so the dialog can be found by
        // its "share" tag.
        shadowOf(Looper.getMainLooper()).idle();
        ShareFragment dialog = (ShareFragment) host.getSupportFragmentManager().findFragmentByTag("share");
        View root = dialog.getView();
        assertEquals("反馈问题", ((TextView) root.findViewById(R.id.component_fragment_share_title)).getText().toString());
        ViewGroup rows = root.findViewById(R.id.component_fragment_share_container);
        assertEquals(4, rows.getChildCount());

        // Row 0 picks the sender (张三 becomes 发送人 in the notice) and row 1 the receiver.
        pickStaff(rows.getChildAt(0), "张");
        // No receiver yet: the dialog says so and sends nothing.
        root.findViewById(R.id.component_fragment_share_confirm_txt).performClick();
        assertEquals("请填写接收人", ShadowToast.getTextOfLatestToast());
        assertTrue(server.notices.isEmpty());

        pickStaff(rows.getChildAt(1), "李");
        root.findViewById(R.id.component_fragment_share_confirm_txt).performClick();
        // Sending uploads the picture and posts the notice off the main thread, so the test polls.
        await(() -> !server.notices.isEmpty());
        String[] notice = server.notices.get(0);
        // Notice fields: [0] is the receiver's phone (李四's), [1] the title, [2] the markdown body.
        assertEquals("13800000002", notice[0]);
        assertEquals("分享通知", notice[1]);
        assertTrue(notice[2], notice[2].startsWith("#### 发送人:张三\n#### 问题描述:首页白屏\n#### 截图:\n![]("));
        // The body ends with the picture's markdown, so the URL runs from after "![](" to just
        // before the closing ")".
        String url = notice[2].substring(notice[2].indexOf("![](") + 4, notice[2].length() - 1);
        String prefix = storage.url() + "/lanvitor/pluginCenter/android/";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(".png"));
        // The extra 10 is the length of "/lanvitor/", which leaves the object key
        // "pluginCenter/android/….png" in the bucket "lanvitor".
        assertArrayEquals(picture, storage.object("lanvitor", url.substring(storage.url().length() + 10)));
        // The success toast can come after the notice has been recorded, so it is awaited as well.
        await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张三", NoticeManager.storage().getConfirmStaff("SENDER").getName());
    }

    /** Types a name into a search row and picks the first person the message centre finds. */
    private static void pickStaff(View row, String name) {
        EditText search = row.findViewById(R.id.common_search_et);
        search.requestFocus();
        search.setText(name);
        RecyclerView found = row.findViewById(R.id.common_search_staffRv);
        // Search results arrive asynchronously; the list must both have items and be shown before
        // a row can be clicked.
        await(() -> found.getAdapter().getItemCount() > 0 && found.getVisibility() == View.VISIBLE);
        // A RecyclerView makes no child views until it is laid out: measuring it 1080 wide and at
        // most 1920 high, then laying it out, binds the first row so getChildAt(0) exists.
        found.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        found.layout(0, 0, 1080, 1920);
        found.getChildAt(0).performClick();
        // Only the first character is compared: picking with "张" must fill a result that starts
        // with "张".
        assertEquals(name, ((TextView) row.findViewById(R.id.common_search_result_txt)).getText().toString().substring(0, 1));
    }

    @Test
    public void thePreviewChoosesThePicturesThePickerHandsBack() {
        MenuActivity host = Robolectric.buildActivity(MenuActivity.class).setup().get();
        PhotoBean a = new PhotoBean("/sdcard/DCIM/a.jpg", "a.jpg");
        PhotoBean b = new PhotoBean("/sdcard/DCIM/b.jpg", "b.jpg");
        List<List<PhotoBean>> done = new ArrayList<>();
        // Both pictures start out chosen, up to the limit of 2; each result list the picker hands
        // back is added to done.
        PickerStart.newBuilder(host).maxChoose(2).chooseList(new ArrayList<>(List.of(a, b)))
                .listener(done::add).start();
        Intent pickerIntent = shadowOf(host).getNextStartedActivity();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pickerIntent).setup().get();
        picker.findViewById(com.lanvitor.plugincenter.component_lib.R.id.component_activity_picker_preview_txt).performClick();
        Intent previewIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), previewIntent.getComponent().getClassName());

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        View check = preview.findViewById(com.lanvitor.plugincenter.component_lib.R.id.component_view_checkbox_iv);
        TextView doneTxt = preview.findViewById(com.lanvitor.plugincenter.component_lib.R.id.component_activity_preview_done_txt);
        // The preview opens on the first chosen picture, a.
        assertTrue(check.isSelected());
        // Unchoosing the first picture leaves the second one chosen.
        check.performClick();
        assertFalse(check.isSelected());
        // Done stays enabled because b is still chosen.
        assertTrue(doneTxt.isEnabled());
        doneTxt.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Activities built one at a time get no results from each other, so the preview's
        // RESULT_OK is handed to the picker by hand. The Intent is empty, yet done still gets [b],
        // so the picker takes the choice from its own state, not from extras.
        shadowOf(picker).receiveResult(previewIntent, Activity.RESULT_OK, new Intent());
        assertEquals(1, done.size());
        assertEquals(Collections.singletonList(b), done.get(0));
        assertTrue(picker.isFinishing());
    }

    /**
     * Polls for up to 10 s. Each round idles the main looper, so callbacks posted from worker
     * threads run, then sleeps 10 ms. A condition that already holds returns at once, without
     * idling.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
