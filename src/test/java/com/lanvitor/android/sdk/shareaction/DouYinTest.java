package com.lanvitor.android.sdk.shareaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.lanvitor.android.sdk.shareaction.activity.BaseDouYinEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Douyin routes: open starts the Douyin app, auth asks it for the scopes and answers the code
 * it gives back to the entry activity (or a cancel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class DouYinTest {
    private Activity activity;

    @Before public void setUp() throws Exception {
        // Registering clears ShareRoutes.results, so the indexes used below count from this test's
        // first call.
        ShareRoutes.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the client key "douyin0123456789" that the auth request must carry.
        AsShareApp.init(activity.getApplication(), "DOUYIN");
    }

    @After public void tearDown() {
        ShareRoutes.unregister();
    }

    /** Douyin's answer to the entry activity the request names. */
    private void douyinAnswers(Intent request, int errorCode, String authCode) {
        // Addressed to the caller package and entry class that the request itself names, as the
        // Douyin app does.
        Intent answer = new Intent()
                .setComponent(new ComponentName(request.getStringExtra(DouYinOpenApiFactory.EXTRA_CALLER_PACKAGE),
                        request.getStringExtra(DouYinOpenApiFactory.EXTRA_CALLER_ENTRY)))
                .putExtra(DouYinOpenApiFactory.EXTRA_ERROR_CODE, errorCode)
                .putExtra(DouYinOpenApiFactory.EXTRA_AUTH_CODE, authCode);
        // The entry activity hands on the answer and finishes at once.
        Activity entry = Robolectric.buildActivity(BaseDouYinEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test public void authAnswersTheCodeDouyinGivesOrACancel() {
        ShareRoutes.call(activity, "douyin", "auth");
        Intent request = AsShareApp.awaitStarted(activity.getApplication(), DouYinOpenApiFactory.DOUYIN_PACKAGE);
        assertEquals("douyin0123456789", request.getStringExtra(DouYinOpenApiFactory.EXTRA_CLIENT_KEY));
        // Only the first scopes are fixed; more may follow the comma.
        assertTrue(request.getStringExtra(DouYinOpenApiFactory.EXTRA_SCOPE).startsWith("user_info,mobile,"));
        // The entry class is a fixed name, not one derived from the test app's package.
        assertEquals("com.draranex.auction.douyinapi.DouYinEntryActivity", request.getStringExtra(DouYinOpenApiFactory.EXTRA_CALLER_ENTRY));
        douyinAnswers(request, 0, "c0de42");
        assertEquals(true, ShareRoutes.results.get(0).get("success"));
        assertEquals("c0de42", ShareRoutes.results.get(0).get("code"));

        ShareRoutes.call(activity, "douyin", "auth");
        douyinAnswers(AsShareApp.awaitStarted(activity.getApplication(), DouYinOpenApiFactory.DOUYIN_PACKAGE), BaseResp.ERROR_CANCEL, null);
        assertEquals(false, ShareRoutes.results.get(1).get("success"));
        // A cancel answers success false with an empty message, not null.
        assertEquals("", ShareRoutes.results.get(1).get("message"));
    }

    @Test public void openStartsDouyinsHome() {
        ShareRoutes.call(activity, "douyin", "open");
        AsShareApp.await("Douyin's home", () -> {
            Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            return intent != null && "snssdk1128://home".equals(intent.getDataString());
        });
    }
}
