/*
 * Reverse-geocodes a point into a readable address through the AMap search service and converts
 * between the two AMap coordinate classes. The listener always receives the queried point,
 * converted to LatLng, together with either the formatted address plus a "nearby" suffix or a
 * fixed "no address found" message.
 */
package com.lanvitor.android.sdk.map.address;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class AddressUtil {
  public static void getLocationNameByPosition(Context context, final LatLonPoint latLonPoint,
      final AddressResultListener listener) {
    // The application context lets the async search outlive the caller's activity.
    GeocodeSearch geocoderSearch = new GeocodeSearch(context.getApplicationContext());

    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
      @Override
      public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Success is judged only by a non-null result and address; the result code parameter is
        // not read.
        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
          Log.e("Location_FCMap", regeocodeResult.getRegeocodeAddress().getFormatAddress());
          if (listener != null) {
            listener.onGetLocationResult(convertToLatLng(latLonPoint),
                regeocodeResult.getRegeocodeAddress().getFormatAddress() + "附近");
          }
        } else {
          if (listener != null) {
            listener.onGetLocationResult(convertToLatLng(latLonPoint), "暂未查询到合适的地址信息");
          }
        }
      }

      // Only the reverse lookup is requested, so the forward callback has nothing to do.
      @Override
      public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
      }
    });

    // The query uses a radius of 200 and the AMap coordinate type; the result arrives
    // asynchronously on the listener above.
    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
    geocoderSearch.getFromLocationAsyn(query);
  }

  /**
   * Copies latitude and longitude unchanged; no datum conversion takes place.
   */
  public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
    return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
  }

  public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
    return new LatLonPoint(latLng.latitude, latLng.longitude);
  }
	
	public interface AddressResultListener {
		void onGetLocationResult(LatLng current, String address);
	}
}
