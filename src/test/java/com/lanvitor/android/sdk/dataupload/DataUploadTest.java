package com.lanvitor.android.sdk.dataupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvitor.android.sdk.dataupload.collect.CollectPlugin;
import com.lanvitor.android.sdk.dataupload.collect.DataPacket;
import com.lanvitor.android.sdk.dataupload.server.DataTrackServer;
import com.lanvitor.android.sdk.dataupload.upload.CollectBehavior;
import com.lanvitor.android.sdk.dataupload.upload.UploadManager;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import com.lanvitor.localproxy.LocalProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A plugin's records are stored and uploaded in batches of its strategy's barrier; a batch
 * the server does not take stays stored and goes with the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUploadTest {

    @After
    public void stopProxying() {
        LocalProxy.reset();
    }

    /** A record as a collecting plugin makes one. */
    public static class Fix extends DataPacket {
        double lat;
        double lng;

        Fix(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    private CollectBehavior<Fix> behavior;

    @Test
    public void recordsGoInBatchesAndFailedOnesStay() {
        Application app = RuntimeEnvironment.getApplication();
        Sdk.init(app, BuildType.DEV, () -> AccountInfo.NOT_LOGIN);
        DataTrackServer server = DataTrackServer.get();
        server.clear();
        server.strategy("gps", 3, 0, 1);
        UploadManager.register(new CollectPlugin<Fix>() {
            @Override
            public void onTriggered(Application application, CollectBehavior<Fix> b) {
                behavior = b;
            }

            @Override
            public String pluginCode() {
                return "gps";
            }
        });
        File csv = new File(UploadManager.DATA_UPLOAD_DIR, "v1_gps.csv");

        behavior.submit(new Fix(30.1, 120.1));
        behavior.submit(new Fix(30.2, 120.2));
        await(() -> records(csv) == 2);
        assertTrue(server.rows("gps").isEmpty());

        behavior.submit(new Fix(30.3, 120.3));
        await(() -> server.rows("gps").size() == 3);
        List<Map<String, String>> rows = server.rows("gps");
        assertEquals("30.1", rows.get(0).get("lat"));
        assertEquals("120.3", rows.get(2).get("lng"));
        assertTrue(server.devices.get(0).contains("\"packageName\":\"" + app.getPackageName() + "\""));
        await(() -> !csv.exists());

        // The server is down: the batch is kept, and goes with the next record once it is back.
        server.accepting = false;
        behavior.submitList(java.util.Arrays.asList(new Fix(31.1, 121.1), new Fix(31.2, 121.2), new Fix(31.3, 121.3)));
        await(() -> server.refused == 1 && records(csv) == 3);
        server.accepting = true;
        behavior.submit(new Fix(31.4, 121.4));
        await(() -> server.rows("gps").size() == 7);
        assertEquals("31.1", server.rows("gps").get(3).get("lat"));
        await(() -> !csv.exists());
    }

    /** Records of a code the server gives no strategy stay; a barrier timeout holds the batch that long. */
    @Test
    public void noStrategyKeepsRecordsAndABarrierTimeoutWaits() {
        Application app = RuntimeEnvironment.getApplication();
        Sdk.init(app, BuildType.DEV, () -> AccountInfo.NOT_LOGIN);
        DataTrackServer server = DataTrackServer.get();
        server.clear();
        server.strategy("late", 1, 400, 1);
        final List<CollectBehavior<Fix>> behaviors = new java.util.ArrayList<>();
        for (final String code : new String[]{"kept", "late"}) {
            UploadManager.register(new CollectPlugin<Fix>() {
                @Override
                public void onTriggered(Application application, CollectBehavior<Fix> b) {
                    behaviors.add(b);
                }

                @Override
                public String pluginCode() {
                    return code;
                }
            });
        }
        File kept = new File(UploadManager.DATA_UPLOAD_DIR, "v1_kept.csv");
        File late = new File(UploadManager.DATA_UPLOAD_DIR, "v1_late.csv");
        behaviors.get(0).submit(new Fix(1, 2));
        behaviors.get(1).submit(new Fix(3, 4));
        await(() -> records(kept) == 1 && records(late) == 1);
        long stored = System.currentTimeMillis();
        assertTrue(server.rows("late").isEmpty());
        await(() -> server.rows("late").size() == 1);
        assertTrue(System.currentTimeMillis() - stored >= 300);
        assertTrue(server.rows("kept").isEmpty());
        assertEquals(1, records(kept));
    }

    private static int records(File csv) {
        try {
            return csv.exists() ? new String(Files.readAllBytes(csv.toPath()), "UTF-8").split("\u0002").length - 1 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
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
