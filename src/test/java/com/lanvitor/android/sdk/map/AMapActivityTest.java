package com.lanvitor.android.sdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.lanvitor.android.sdk.map.entity.MapLocation;
import com.lanvitor.android.sdk.map.view.AMapActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The point picker as AMapManager opens it: shows the device's position, a long press asks the
 * reverse geocoder for the point's address and marks it, done hands the point to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAMapLocationClient.class, ShadowGeocodeSearch.class},
        instrumentedPackages = {"com.amap.api.location", "com.amap.api.services"})
public class AMapActivityTest {
    private final List<MapLocation> chosen = new ArrayList<>();
    private AMapActivity screen;

    @Before public void openPicker() {
        // Keeps the map view from reaching the network during the test.
        MapsInitializer.setNetworkEnable(false);
        // The client list is static and shared across tests. Clearing it makes last() refer to
        // this test's client.
        ShadowAMapLocationClient.clients.clear();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // getLocationInMap only starts the picker. The test builds the picker itself from the
        // started intent.
        AMapManager.getInstance().getLocationInMap(caller, new IaMapLocation() {
            @Override public void selectedLocation(MapLocation location) {
                chosen.add(location);
            }
        });
        Intent intent = shadowOf(caller.getApplication()).getNextStartedActivity();
        assertEquals(AMapActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(AMapActivity.class, intent).setup().get();
    }

    @Test public void showsThePositionMarksALongPressedPointWithItsAddressAndHandsItOnWhenDone() {
        ShadowAMapLocationClient device = ShadowAMapLocationClient.last();
        assertTrue(device.started);
        device.listener.onLocationChanged(ShadowAMapLocationClient.fix(30.27, 120.15, 15f));
        // Runs the work the fix posted to the main thread before the map is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Location shown = ((MapView) screen.findViewById(R.id.amap_view)).getMap().getMyLocation();
        assertNotNull(shown);
        assertEquals(30.27, shown.getLatitude(), 1e-9);
        // The picker stops locating after its first fix.
        assertFalse(device.started);

        // A long press asks the reverse geocoder about exactly that point.
        screen.onMapLongClick(new LatLng(30.28, 120.16));
        assertEquals(30.28, ShadowGeocodeSearch.lastSearch.query.getPoint().getLatitude(), 1e-9);
        ShadowGeocodeSearch.lastSearch.answer("浙江省杭州市西湖区文三路");

        screen.findViewById(R.id.doneMap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chosen.size());
        // The chosen point's coordinates are handed on as strings.
        assertEquals("120.16", chosen.get(0).getLongitude());
        assertEquals("30.28", chosen.get(0).getLatitude());
        // The formatted address is handed on with 附近 appended.
        assertEquals("浙江省杭州市西湖区文三路附近", chosen.get(0).getAddress());
        assertTrue(screen.isFinishing());
    }

    @Test public void doneWithoutAPointIsRefusedAndAPointWithoutAddressSaysSo() {
        // With no point chosen, done only shows a toast and the picker stays open.
        screen.findViewById(R.id.doneMap).performClick();
        assertEquals("地址选择失败,请清除重试", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.onMapLongClick(new LatLng(30.28, 120.16));
        // No address from the geocoder still lets done hand on the point, with a placeholder
        // address.
        ShadowGeocodeSearch.lastSearch.answer(null);
        screen.findViewById(R.id.doneMap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂未查询到合适的地址信息", chosen.get(0).getAddress());
    }
}
