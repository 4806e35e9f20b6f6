package com.lanvitor.sysmsglib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.msgcenter.MsgCenter;
import com.lanvitor.msgcenter.MsgCenterServer;
import com.lanvitor.sysmsglib.adapter.itemtype.AbstractType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Sets the SDKs up as App.initSdkBase and App.initSysMsgSdk do, with the message centre on this
 * machine. The tests that use it run in their own sandbox (instrumentedPackages retrofit2), where
 * Retrofit is made to take the Android platform, as on a device: callbacks come on the main looper.
 */
public final class AsApp {
    /**
     * Read lazily through the LazyInitial below, so a test can change the account after init. init
     * sets it back to user u1.
     */
    public static AccountInfo account = AccountInfo.NOT_LOGIN;
    /**
     * These are static and are cleared by init, so each test starts empty. protocols holds every
     * onHandleProtocol content, plus "upgrade" for each onJumpToUpgrade, in call order.
     */
    public static final List<String> protocols = new ArrayList<>();
    /**
     * Every count passed to onUpdateBadge, in order; a test's last one is the current total.
     */
    public static final List<Integer> badges = new ArrayList<>();

    private AsApp() {
    }

    public static MsgCenterServer init(Application app) {
        // The tests send messages to u1 and expect to see them. Messages for any other user must
        // stay hidden.
        account = new AccountInfo("u1", "tok", "shop1", "13800000000");
        protocols.clear();
        badges.clear();
        Sdk.init(app, BuildType.DEV, new Sdk.LazyInitial() {
            @Override
            public AccountInfo getAccountInfo() {
                return account;
            }
        });
        MsgCenterServer server = MsgCenterServer.get();
        // The server outlives a test, so its earlier types, messages and requests are cleared
        // first.
        server.clear();
        MsgCenter.setCustomUrl(server.url());
        SysMsgSdk.init(new SysMsgSdk.MsgSDKListener() {
            @Override
            public void onUpdateBadge(int count) {
                badges.add(count);
            }

            @Override
            public void onLog(Context context, String event, Map<String, String> params) {
            }

            @Override
            public void onJumpToUpgrade(Context context) {
                protocols.add("upgrade");
            }

            @Override
            public String getUserId() {
                String userId = Sdk.getLazyPattern().getAccountInfo().getUserId();
                // A logged-out account gives "" rather than null.
                return userId == null ? "" : userId;
            }

            @Override
            public String getAppVersion() {
                return Sdk.getHostInfo().getVersionName();
            }

            @Override
            public void onHandleProtocol(Context context, String content) {
                protocols.add(content);
            }

            @Override
            public List<AbstractType> getCustomTypeList() {
                return null;
            }
        });
        return server;
    }

    /** Runs the main looper until the condition holds, or fails after 5 s. */
    public static void await(String what, BooleanSupplier condition) {
        // Idling runs the callbacks Retrofit posts to the main looper; the requests themselves run
        // on other threads. A condition that already holds returns after one idle.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than ending the wait silently.
                throw new AssertionError(e);
            }
        }
    }
}
