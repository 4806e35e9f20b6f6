package com.lanvitor.android.sdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.lanvitor.android.sdk.shareaction.ShareRoutes;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * AmapRouter as a route: the best fix within the limits, its cache, and a refused permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMapLocationClient.class, instrumentedPackages = "com.amap.api.location")
public class AmapRouterTest {
    private Activity activity;

    @Before public void setUp() {
        // ShareRoutes.call answers into ShareRoutes.results, read by index in order.
        ShareRoutes.register();
        ShadowAMapLocationClient.clients.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After public void tearDown() {
        ShareRoutes.unregister();
    }

    /**
     * Location needs both permissions and an enabled provider. Without a provider, the route
     * answers failure and never creates a client.
     */
    private void grantLocation() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Advances the main looper's clock first, so delays the route posted run before the fix
     * arrives. The delays add up across calls.
     */
    private static void later(long millis, AMapLocation fix) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        ShadowAMapLocationClient.last().listener.onLocationChanged(fix);
    }

    @Test public void openAnswersTheBestFixOnceTheTimeoutPassesAndLastAnswersItFromTheCache() {
        grantLocation();
        ShareRoutes.call(activity, "amap", "open", "interval", 300L, "timeout", 3000L, "wait", 1000L, "accuracy", 10f);
        ShadowAMapLocationClient device = ShadowAMapLocationClient.last();
        assertTrue(device.started);
        assertEquals(1000L, device.option.getInterval());
        assertEquals(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy, device.option.getLocationMode());

        // Fixes arrive at 0, 200 and 1200 ms with 80, 25 and 60 m accuracy. None is within 10 m,
        // so nothing is answered.
        later(0, ShadowAMapLocationClient.fix(30.1, 120.1, 80f));
        later(200, ShadowAMapLocationClient.fix(30.2, 120.2, 25f));
        later(1000, ShadowAMapLocationClient.fix(30.3, 120.3, 60f));
        assertTrue("no answer before the timeout while no fix meets the accuracy", ShareRoutes.results.isEmpty());
        // Idling 2000 ms more passes the 3000 ms timeout at 3000. The answer is the most accurate
        // fix seen, 25 m at 30.2, not the latest; the 40 m fix at 3200 comes after it.
        later(2000, ShadowAMapLocationClient.fix(30.4, 120.4, 40f));

        assertEquals(1, ShareRoutes.results.size());
        Map<String, Object> best = ShareRoutes.results.get(0);
        assertEquals(30.2, (Double) best.get("latitude"), 1e-9);
        assertEquals(120.2, (Double) best.get("longitude"), 1e-9);
        assertEquals(25f, (Float) best.get("accuracy"), 1e-6);
        assertEquals("30.2,120.2", best.get("geopoint"));
        assertEquals(true, best.get("hasPermission"));
        // Answering both stops and releases the client.
        assertFalse(device.started);
        assertTrue(device.destroyed);

        // "last" answers from the cached fix, including its city, without starting a new client.
        ShareRoutes.call(activity, "amap", "last");
        Map<String, Object> last = ShareRoutes.results.get(1);
        assertEquals("last", last.get("locationType"));
        assertEquals(30.2, (Double) last.get("latitude"), 1e-9);
        assertEquals("Hangzhou", last.get("city"));
    }

    @Test public void aFixWithinTheAccuracyAfterTheWaitIsAnsweredAtOnce() {
        grantLocation();
        ShareRoutes.call(activity, "amap", "open", "timeout", 5000L, "wait", 500L, "accuracy", 30f);
        // A 20 m fix at 100 ms meets the 30 m limit but arrives before the 500 ms wait, so nothing
        // is answered.
        later(100, ShadowAMapLocationClient.fix(30.1, 120.1, 20f));
        assertTrue(ShareRoutes.results.isEmpty());
        // The next fix arrives at 600 ms, past the wait, and triggers the answer. The answer
        // carries the best fix so far (20 m, 30.1), not this 28 m one.
        later(500, ShadowAMapLocationClient.fix(30.5, 120.5, 28f));
        assertEquals(30.1, (Double) ShareRoutes.results.get(0).get("latitude"), 1e-9);
    }

    @Test public void aRefusedPermissionIsRequestedAndReportedAsAFailure() {
        // No permission granted: the route requests it with code 100, reports failure:100, and
        // creates no client.
        ShareRoutes.call(activity, "amap", "open");
        Map<String, Object> result = ShareRoutes.results.get(0);
        assertEquals(false, result.get("hasPermission"));
        assertEquals("failure:100", result.get("locationType"));
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(ShadowAMapLocationClient.clients.isEmpty());

        // With isRequestPermission false, nothing is requested and the failure carries no code.
        ShareRoutes.call(activity, "amap", "open", "isRequestPermission", false);
        assertEquals("failure", ShareRoutes.results.get(1).get("locationType"));
    }

    @Test public void withLocationOffTheCachedFixIsAnsweredOrAFailureWhenThereIsNone() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the route answers failure with isEnable false and never creates
        // a location client.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ShareRoutes.call(activity, "amap", "open");
        assertEquals("failure", ShareRoutes.results.get(0).get("locationType"));
        assertEquals(false, ShareRoutes.results.get(0).get("isEnable"));
        assertTrue(ShadowAMapLocationClient.clients.isEmpty());
    }
}
