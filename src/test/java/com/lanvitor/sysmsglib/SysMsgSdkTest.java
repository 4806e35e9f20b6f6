package com.lanvitor.sysmsglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.msgcenter.MsgCenterServer;
import com.lanvitor.push.PushSdk;
import com.lanvitor.sysmsglib.entity.SettingsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The push registration ID follows the login (App.initSysMsgSdk), and the push settings
 * on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class SysMsgSdkTest {

    @Test
    public void loginRegistersTheRegistrationIdAndLogoutRemovesIt() {
        final Application app = RuntimeEnvironment.getApplication();
        MsgCenterServer server = AsApp.init(app);
        // The test starts logged out, so the registration awaited below can only come from the
        // login notification.
        AsApp.account = AccountInfo.NOT_LOGIN;
        // App.initSysMsgSdk has registered its account listener.
        final String regId = PushSdk.getRegistrationID(app);
        // registrationOf looks entries up by this ID, so the ID has to exist before login.
        assertFalse(regId.isEmpty());

        AsApp.account = new AccountInfo("u7", "tok7", "shop7", "13900000000");
        Sdk.accountNotifier().notifyAccountLoggedIn(AsApp.account, false);
        // (Apps of earlier tests in this sandbox still listen, with their own registration IDs.)
        AsApp.await("registration", () -> registrationOf(server, regId) != null);
        // The await does not keep its result, so the entry is read again.
        Map<String, String> registration = registrationOf(server, regId);
        assertEquals("u7", registration.get("userId"));
        assertEquals("yichengpaizunxiangban", registration.get("app"));
        assertEquals("yichengpaizunxiangban-enterprise", registration.get("appKeyAlias"));
        assertEquals("3.8.5", registration.get("version"));
        assertEquals("dev", registration.get("env"));
        assertEquals("android", registration.get("platform"));

        // Logging out must remove exactly this ID's entry. The wait ends only once no entry
        // carries it.
        Sdk.accountNotifier().notifyAccountLoggedOut(AsApp.account, false);
        AsApp.await("unregistration", () -> registrationOf(server, regId) == null);

        // A registration the server refuses reaches the callback with the server's reason.
        final List<String> failures = new ArrayList<>();
        // An empty first argument is refused by the server. onSuccess records a marker, so an
        // unexpected success fails the message check instead of timing out.
        SysMsgSdk.registerWithCallback("", "label", new SysMsgSdk.RegisterCallback() {
            @Override
            public void onSuccess() {
                failures.add("success");
            }

            @Override
            public void onFail(String msg) {
                failures.add(msg);
            }
        });
        AsApp.await("refusal", () -> !failures.isEmpty());
        assertEquals("userId, regId and app are required", failures.get(0));
    }

    private static Map<String, String> registrationOf(MsgCenterServer server, String regId) {
        // The loop runs over a copy, so an entry the server adds or removes meanwhile does not
        // disturb it.
        for (Map<String, String> registration : new ArrayList<>(server.registrations)) {
            if (regId.equals(registration.get("regId"))) return registration;
        }
        // Null means no entry for the ID. Both the registration wait and the removal wait rely on
        // this.
        return null;
    }

    @Test
    public void settingsAreReadAndChangedOnTheServer() {
        AsApp.init(RuntimeEnvironment.getApplication());
        // Every callback appends to this one list. Each wait expects one more entry, so the index
        // tells which call produced it.
        final List<Object> results = new ArrayList<>();
        SysMsgSdk.GetSettingsCallback read = new SysMsgSdk.GetSettingsCallback() {
            @Override
            public void onFail(String msg) {
                results.add(msg);
            }

            @Override
            public void onSuccess(SettingsEntity data) {
                results.add(data);
            }
        };
        SysMsgSdk.getSettings(read);
        AsApp.await("settings", () -> results.size() == 1);
        // A fresh user starts with the message center not closed.
        assertEquals(Boolean.FALSE, ((SettingsEntity) results.get(0)).isCloseMsgc);

        SysMsgSdk.putSettings("22:00-08:00", true, new SysMsgSdk.SimpleCallback() {
            @Override
            public void onFail() {
                results.add("put failed");
            }

            @Override
            public void onSuccess() {
                results.add("put");
            }
        });
        AsApp.await("put", () -> results.size() == 2);
        assertEquals("put", results.get(1));
        // The second read must show both values the put wrote.
        SysMsgSdk.getSettings(read);
        AsApp.await("settings again", () -> results.size() == 3);
        SettingsEntity changed = (SettingsEntity) results.get(2);
        assertEquals("22:00-08:00", changed.noDisturbTime);
        assertEquals(Boolean.TRUE, changed.isCloseMsgc);

        // Without a user the server refuses the change, and the caller is told.
        AsApp.account = AccountInfo.NOT_LOGIN;
        SysMsgSdk.putSettings("", false, new SysMsgSdk.SimpleCallback() {
            @Override
            public void onFail() {
                results.add("refused");
            }

            @Override
            public void onSuccess() {
                results.add("put");
            }
        });
        AsApp.await("refusal", () -> results.size() == 4);
        assertEquals("refused", results.get(3));
    }
}
