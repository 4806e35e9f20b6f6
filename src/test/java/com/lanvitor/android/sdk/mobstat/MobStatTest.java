package com.lanvitor.android.sdk.mobstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvitor.android.sdk.clocksync.ClockSync;
import com.lanvitor.android.sdk.dataupload.server.DataTrackServer;
import com.lanvitor.android.sdk.mobstat.lib.MobStat;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import com.lanvitor.localproxy.LocalProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * MobStat's events and pages are sent to the data track server, stamped with the server's
 * time once ClockSync is initialised.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: MobStat's uploader is set up once per class loader, and the splash SDK's
// tests start it against their own server.
@Config(instrumentedPackages = "com.lanvitor.android.sdk.mobstat")
public class MobStatTest {

    @After
    public void stopProxying() {
        LocalProxy.reset();
    }

    @Test
    public void eventsAndPagesAreSentWithTheServersTime() {
        Sdk.init(RuntimeEnvironment.getApplication(), BuildType.DEV, () -> AccountInfo.NOT_LOGIN);
        DataTrackServer server = DataTrackServer.get();
        // The server is shared through get(), so rows left by other tests are dropped first.
        server.clear();
        server.strategy("EventEntry", 2, 0, 1);
        server.strategy("PageEntry", 1, 0, 2);
        // The server's clock runs 3 600 000 ms (one hour) ahead, so server-stamped times stand
        // apart from local ones.
        server.clockOffsetMillis = 3600_000L;

        ClockSync.init(server.url() + "v1/time");
        // The timestamps checked below must be the server's, so nothing is sent until the sync is
        // in.
        await(ClockSync::isTimeSynced);
        long serverNow = System.currentTimeMillis() + 3600_000L;
        // Within a minute of local time plus the offset, to allow for request delay.
        assertTrue(Math.abs(ClockSync.currentTimeMillis() - serverNow) < 60_000);

        // As splash's MobStatUtils.addBury does.
        MobStat.setUserId(7);
        MobStat.onEvent("share", Collections.singletonMap("carId", "c1"));
        MobStat.onEvent("open");
        // Uploads run off the main thread; await idles the looper until both rows are there.
        await(() -> server.rows("EventEntry").size() == 2);
        List<Map<String, String>> events = server.rows("EventEntry");
        assertEquals("share", events.get(0).get("eventId"));
        assertEquals("{\"carId\":\"c1\"}", events.get(0).get("attributes"));
        // An event without attributes is stored with an empty field, not "{}".
        assertEquals("", events.get(1).get("attributes"));
        // setUserId applies to the events sent after it.
        assertEquals("7", events.get(1).get("userId"));
        assertTrue(Math.abs(Long.parseLong(events.get(0).get("timestamp")) - serverNow) < 60_000);

        // An end without its start sends nothing; a page that was started goes with its time.
        MobStat.onTrackPage("car/detail", MobStat.PAGE_TYPE_RN, "end");
        MobStat.onTrackPage("home", MobStat.PAGE_TYPE_RN, "begin");
        MobStat.onTrackPage("home", MobStat.PAGE_TYPE_RN, "end");
        await(() -> server.rows("PageEntry").size() == 1);
        Map<String, String> page = server.rows("PageEntry").get(0);
        assertEquals("home", page.get("pageID"));
        // The server records MobStat.PAGE_TYPE_RN as "3".
        assertEquals("3", page.get("pageType"));
        assertTrue(Long.parseLong(page.get("duration")) >= 0);
    }

    /**
     * Polls every 10 ms for up to 5 s, idling the main looper so posted work runs. It throws on
     * timeout instead of hanging the test.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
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
