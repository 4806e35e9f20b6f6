package com.lanvitor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvitor.push.entity.NotificationMessage;
import com.lanvitor.push.entity.Registration;
import com.lanvitor.sysmsglib.MsgListActivity;
import com.lanvitor.sysmsglib.SysMsgSdk;
import com.lanvitor.sysmsglib.entity.BusinessType;
import com.lanvitor.sysmsglib.entity.MessageExtra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 1: App.initPushSdk. The push service's registration reaches the listener, and opening a
 * notification of the message centre opens the message list of its business type.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSdkTest {

    @Test
    public void registrationReachesTheListenerAndAnOpenedNotificationOpensItsList() {
        final Application app = RuntimeEnvironment.getApplication();
        final List<Registration> registrations = new ArrayList<>();
        // As App.initPushSdk:
        PushSdk.init(app, true);
        PushSdk.addListener(new OnMessageListener() {
            @Override
            public void onRegistered(Registration registration) {
                registrations.add(registration);
            }

            @Override
            public boolean onNotificationMessageReceived(NotificationMessage message) {
                return false;
            }

            @Override
            public boolean onNotificationMessageOpened(NotificationMessage message) {
                if (message == null) return false;
                String extra = message.getExtra();
                if (TextUtils.isEmpty(extra)) return false;
                MessageExtra messageExtra = new Gson().fromJson(extra, MessageExtra.class);
                if (messageExtra == null) return false;
                BusinessType businessType = messageExtra.getBusinessType();
                if (businessType == null) return false;
                BusinessType.TypeLevel typeLevel = businessType.getTypeLevel2();
                if (typeLevel == null) return false;
                SysMsgSdk.openMsgList(app, typeLevel.getCode(), 10, typeLevel.getName(), true);
                return true;
            }

            @Override
            public boolean onPassthroughMessageReceived(NotificationMessage message) {
                return false;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        String registrationId = PushSdk.getRegistrationID(app);
        assertFalse(registrationId.isEmpty());
        assertFalse(registrations.isEmpty());
        for (Registration registration : registrations) {
            assertEquals(registrationId, registration.getRegistrationID());
        }

        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(opened("{\"businessType\":{\"typeLevel2\":{\"code\":\"AUCTION\",\"name\":\"拍卖消息\"}}}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MsgListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("AUCTION", started.getStringExtra("type"));
        assertEquals("拍卖消息", started.getStringExtra("subtitle"));
        assertEquals(10, started.getIntExtra("pageSize", 0));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A notification that names no business type opens nothing.
        app.sendBroadcast(opened("{\"sound\":\"PUSH_NOTIFY_TGC_CUSTOMER.caf\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The broadcast the push service sends when a notification is tapped. */
    private static Intent opened(String extra) {
        return new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("cn.jpush.android.MSG_ID", "m1")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "新消息")
                .putExtra("cn.jpush.android.ALERT", "您有一条拍卖消息")
                .putExtra("cn.jpush.android.EXTRA", extra);
    }
}
