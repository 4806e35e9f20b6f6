package com.lanvitor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanvitor.sysmsglib.MsgListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * App.initPushSdk. The push service registers the install, and App's listener opens the
 * message list of a tapped notification's business type.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, so that no App of another test (the SDKs keep their listeners in statics)
// answers the notification first.
@Config(instrumentedPackages = "com.lanvitor.push")
public class PushSdkTest {

    @Test
    public void registrationReachesTheListenerAndAnOpenedNotificationOpensItsList() {
        final Application app = RuntimeEnvironment.getApplication();
        // App.initPushSdk has run: the push service registered the install.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PushSdk.getRegistrationID(app).isEmpty());

        // Earlier starts are dropped, so the next intent read is the one this notification opened.
        shadowOf(app).clearNextStartedActivities();
        // businessType.typeLevel2 supplies the list's type (code) and subtitle (name).
        app.sendBroadcast(opened("{\"businessType\":{\"typeLevel2\":{\"code\":\"AUCTION\",\"name\":\"拍卖消息\"}}}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MsgListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("AUCTION", started.getStringExtra("type"));
        assertEquals("拍卖消息", started.getStringExtra("subtitle"));
        assertEquals(10, started.getIntExtra("pageSize", 0));
        // NEW_TASK is needed because the list is started from the application context, not from an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A notification that names no business type opens nothing.
        app.sendBroadcast(opened("{\"sound\":\"PUSH_NOTIFY_TGC_CUSTOMER.caf\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The broadcast the push service sends when a notification is tapped. */
    private static Intent opened(String extra) {
        // The package is set so the broadcast goes only to this app's receivers.
        return new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("cn.jpush.android.MSG_ID", "m1")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "新消息")
                .putExtra("cn.jpush.android.ALERT", "您有一条拍卖消息")
                .putExtra("cn.jpush.android.EXTRA", extra);
    }
}
