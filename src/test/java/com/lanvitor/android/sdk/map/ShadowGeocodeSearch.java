package com.lanvitor.android.sdk.map;

import android.content.Context;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * AMap's reverse-geocoding service, which the search SDK reaches on AMap's servers: the test sees
 * the point asked about and answers with an address (or with none).
 */
@Implements(value = GeocodeSearch.class, isInAndroidSdk = false)
public class ShadowGeocodeSearch {
    /**
     * Static: only the most recently built search can be reached, and each new one replaces it.
     */
    public static ShadowGeocodeSearch lastSearch;

    public GeocodeSearch.OnGeocodeSearchListener listener;
    public RegeocodeQuery query;

    @Implementation
    protected void __constructor__(Context context) {
        lastSearch = this;
    }

    @Implementation
    protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void getFromLocationAsyn(RegeocodeQuery query) {
        // Only records the query. The listener hears nothing until the test calls answer().
        this.query = query;
    }

    /** The service's answer: the formatted address, or no address when null. */
    public void answer(String formatAddress) {
        RegeocodeAddress address = null;
        if (formatAddress != null) {
            address = new RegeocodeAddress();
            address.setFormatAddress(formatAddress);
        }
        // Calls the listener on the test's thread, with the query last recorded. The code passed
        // is 1000 with an address and 1804 without.
        listener.onRegeocodeSearched(new RegeocodeResult(query, address), formatAddress != null ? 1000 : 1804);
    }
}
