/*
 * Answers a router request for the device location and delivers one result map through
 * Router.invokeCallback under the caller's id. open first checks permission, requesting it or
 * reporting failure, then whether a location provider is on, falling back to the last saved fix
 * when it is not. Otherwise it starts an AMap client whose listener keeps the most accurate fix,
 * saves it as JSON in SharedPreferences, and stops when the wait, timeout and accuracy rules are
 * met. last and getLastResult read back that saved JSON, merging it into the map with type "last".
 */
package com.lanvitor.android.sdk.map.router;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvitor.android.router.core.Router;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AmapRouter {
  private static final String TAG = "AmapRouter";
  /**
   * Sent with the permission request and echoed in the "failure:100" location type.
   */
  private static final int PERMISSIONS_REQUEST_CODE = 100; // 获取所有定位权限
  private static final String PREF_GPS = "PREF_AMAP_GPS";
  private static final String PREF_GPS_KEY = "PREF_AMAP_GPS_KEY";
  /**
   * Floor for the update interval: a requested 500ms becomes 1000ms.
   */
  private static final Long MIN_INTERVAL = 1000L;
  private static final String LATITUDE = "latitude";
  private static final String LONGITUDE = "longitude";
  private static final String ACCURACY = "accuracy";
  private static final String ALTITUDE = "altitude";
  private static final String SPEED = "speed";
  private static final String CITY = "city";
  private static final String STATE = "state";
  private static final String DISTRICT = "district";
  private static final String STREET = "street";
  private static final String STREET_NUM = "streetNum";
  private static final String G_COORD = "gcoord";
  private static final String GEO_POINT = "geopoint";
  private static final String TIMESTAMP = "timestamp";
  private static final String LOCATION_TYPE = "locationType";
  /**
   * Error fields are added only when AMap reports a failed fix.
   */
  private static final String ERR_CODE = "errorCode";
  private static final String ERR_INFO = "errorInfo";
  private static final String IS_ENABLE = "isEnable";
  private static final String HAS_PERMISSION = "hasPermission";

  /**
   * Null or negative interval, wait, timeout and accuracy fall back to 2000ms, 0ms, 3000ms and
   * 100. A permission request path needs context to be an Activity, as the cast requires.
   */
  public static void open(Context context, Long interval,
      Long timeout, Long wait, Float accuracy,
      Boolean isRequestPermission, int id) {
    final Map<String, Object> result = new HashMap<>(30);
    result.put(HAS_PERMISSION, hasLocationPermission(context));
    if (isRequestPermission == null) isRequestPermission = true;
    // Without permission, exactly one callback is sent now, typed "failure:100" if permission was
    // requested or "failure" if not; no location is attempted.
    if (!((Boolean) result.get(HAS_PERMISSION))) {
      if (isRequestPermission) {
        requestPermission((Activity) context, result);
      } else {
        result.put(LOCATION_TYPE, "failure");
      }
      Router.invokeCallback(id, result);
      return;
    }
    result.put(IS_ENABLE, isLocationEnabled(context));
    final SharedPreferences pref = context.getSharedPreferences(PREF_GPS, Context.MODE_PRIVATE);
    // With neither GPS nor the network provider on, the caller gets the cached fix or a failure.
    if ((!(Boolean) result.get(IS_ENABLE))) {
      getLastResult(id, result, pref);
      return;
    }
    // 设置默认定位间隔为2000ms
    long realInterval = 2000L;
    if (interval != null && interval >= 0) {
      realInterval = interval < MIN_INTERVAL ? MIN_INTERVAL : interval;
    }
    long defaultWait = 0L;
    long realWait = defaultWait;
    if (wait != null && wait >= 0) realWait = wait;

    long defaultTimeout = 3000L;
    long realTimeout = defaultTimeout;
    // A timeout shorter than the wait is raised to it, e.g. wait 5000 and timeout 1000 give 5000.
    // With no timeout given, the 3000ms default is kept even if the wait is longer.
    if (timeout != null && timeout >= 0) realTimeout = timeout < realWait ? realWait : timeout;

    // A timeout of 0 asks only for the cached fix, so the client is never started.
    if (realTimeout == 0) {
      getLastResult(id, result, pref);
      return;
    }

    float defaultAccuracy = 100;
    float realAccuracy = defaultAccuracy;
    if (accuracy != null && !(accuracy < 0)) realAccuracy = accuracy;

    final AMapLocationClient mapLocationClient = new AMapLocationClient(context);

    AMapLocationClientOption mapLocationClientOption = new AMapLocationClientOption();

    mapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    mapLocationClientOption.setInterval(realInterval);
    mapLocationClient.setLocationOption(mapLocationClientOption);

    final long startTime = SystemClock.elapsedRealtime();
    final long fwait = realWait;
    final long ftimeout = realTimeout;
    final float faccuracy = realAccuracy;
    // Runs once per fix at realInterval. It updates the shared result map and stops the client
    // after the single callback it sends.
    AMapLocationListener aMapLocationListener = new AMapLocationListener() {
      @Override
      public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

          float resultAccuracy = 0F;
          // An accuracy of 0 means no fix is stored yet; otherwise the stored radius is compared
          // with the new one.
          if (result.containsKey(ACCURACY)
              && result.get(ACCURACY) != null) {
            resultAccuracy = (float) result.get(ACCURACY);
          }
          float currentAccuracy = aMapLocation.getAccuracy();

          // Keep the fix with the smallest accuracy radius
          if (resultAccuracy == 0 || resultAccuracy > currentAccuracy) {
            // Fields are stored only when the new fix is better, so the map always holds the
            // smallest-radius fix seen.
            result.put(GEO_POINT, aMapLocation.getLatitude() + ","
                + aMapLocation.getLongitude());
            result.put(LATITUDE, aMapLocation.getLatitude());
            result.put(LONGITUDE, aMapLocation.getLongitude());
            result.put(CITY, aMapLocation.getCity());
            result.put(STATE, aMapLocation.getProvince());
            result.put(DISTRICT, aMapLocation.getDistrict());
            result.put(ALTITUDE, aMapLocation.getAltitude());
            result.put(STREET, aMapLocation.getStreet());
            result.put(STREET_NUM, aMapLocation.getStreetNum());
            result.put(ACCURACY, currentAccuracy);
            result.put(SPEED, aMapLocation.getSpeed());
            result.put(G_COORD, "GCJ02");
            result.put(TIMESTAMP, System.currentTimeMillis());
          }

          // The map is saved after every successful fix, even an unimproved one, so last() returns
          // the most recent best fix.
          Log.d(TAG, result.toString());

          // 保存
          pref.edit().putString(PREF_GPS_KEY, new Gson().toJson(result)).apply();

          // With no wait, the first successful fix is returned at once.
          if (fwait == 0) {
            Router.invokeCallback(id, result);

            mapLocationClient.stopLocation();
            mapLocationClient.onDestroy();
            return;
          }

          long diffTime = SystemClock.elapsedRealtime() - startTime;

          Log.d(TAG, "TIME DIFF:" + diffTime + "ms");

          // Past the timeout the best fix so far is returned, however inaccurate. Example: wait
          // 2000, timeout 5000, accuracy 50; a 30m fix at 1000ms is too early, and a 40m fix at
          // 2100ms is returned.
          if (diffTime >= ftimeout) {
            Router.invokeCallback(id, result);

            mapLocationClient.stopLocation();
            mapLocationClient.onDestroy();
          } else if (aMapLocation.getAccuracy() <= faccuracy && diffTime >= fwait) {
            Router.invokeCallback(id, result);

            mapLocationClient.stopLocation();
            mapLocationClient.onDestroy();
          }
        } else {
          // 停止定位
          mapLocationClient.stopLocation();
          mapLocationClient.onDestroy();
          Log.d(TAG, aMapLocation.getErrorInfo());
          result.put(ERR_CODE, aMapLocation.getErrorCode());
          result.put(ERR_INFO, aMapLocation.getErrorInfo());
          // A permission error marks the map, requests permission again and reports "failure:100"
          // instead of plain "failure".
          if (aMapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
            result.put(HAS_PERMISSION, false);
            requestPermission((Activity) context, result);
            Router.invokeCallback(id, result);
            return;
          } else {
            result.put(LOCATION_TYPE, "failure");
          }
          Router.invokeCallback(id, result );
        }
      }
    };

    mapLocationClient.setLocationListener(aMapLocationListener);

    mapLocationClient.startLocation();
  }

  /**
   * Reports "failure" when nothing was ever saved. Otherwise the saved map overwrites matching
   * keys, then isEnable is forced to false and the type to "last". Gson returns saved numbers as
   * Double.
   */
  private static void getLastResult(int id, Map<String, Object> result, SharedPreferences pref) {
    String json = pref.getString(PREF_GPS_KEY, null);
    if (TextUtils.isEmpty(json)) {
      result.put(LOCATION_TYPE, "failure");
      Router.invokeCallback(id, result);
      return;
    }
    Type mapType = new TypeToken<Map<String, Object>>() {
    }.getType();
    result.putAll(new Gson().<Map<String, Object>>fromJson(json, mapType));
    result.put(IS_ENABLE, false);
    result.put(LOCATION_TYPE, "last");
    Router.invokeCallback(id, result);
  }

  /**
   * Returns the cached fix without checking permission or providers.
   */
  public static void last(Context context, int id) {
    final Map<String, Object> result = new HashMap<>(30);
    SharedPreferences pref = context.getSharedPreferences(PREF_GPS, Context.MODE_PRIVATE);
    getLastResult(id, result, pref);
  }

  /**
   * Only starts the system dialog; the user's answer is not awaited, so the result map already
   * says "failure:100".
   */
  private static void requestPermission(Activity activity, Map<String, Object> result) {
    ActivityCompat.requestPermissions(activity,
        new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        },
        PERMISSIONS_REQUEST_CODE);
    result.put(LOCATION_TYPE, "failure:" + PERMISSIONS_REQUEST_CODE);
  }

  /**
   * True when either GPS or the network provider is enabled, false if the location service is
   * unavailable.
   */
  private static boolean isLocationEnabled(Context context) {
    LocationManager locationManager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager != null) {
      boolean gpsProviderEnable =
          locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      boolean networkProviderEnable =
          locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      return gpsProviderEnable || networkProviderEnable;
    } else {
      return false;
    }
  }

  /**
   * Both coarse and fine location must be granted; a package lookup failure counts as no
   * permission.
   */
  private static boolean hasLocationPermission(Context context) {
    try {
      int targetSdkVersion = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
      boolean coarseGranted = selfPermissionGranted(context, targetSdkVersion, Manifest.permission.ACCESS_COARSE_LOCATION);
      boolean fineGranted = selfPermissionGranted(context, targetSdkVersion, Manifest.permission.ACCESS_FINE_LOCATION);
      return coarseGranted && fineGranted;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * 检测某权限是否授权
   *
   * @param context        上下文
   * @param targetSdkVersion 应用的target sdk版本
   * @param permission       权限名
   * @return 是否授权
   */
  private static boolean selfPermissionGranted(Context context, int targetSdkVersion, String permission) {
    // For Android < Android M, self permissions are always granted.
    boolean result = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (targetSdkVersion >= Build.VERSION_CODES.M) {
        // targetSdkVersion >= Android M, we can
        // use Context#checkSelfPermission
        result = ContextCompat.checkSelfPermission(context, permission)
            == PackageManager.PERMISSION_GRANTED;
      } else {
        // targetSdkVersion < Android M, we have to use PermissionChecker
        result = PermissionChecker.checkSelfPermission(context, permission)
            == PermissionChecker.PERMISSION_GRANTED;
      }
    }
    // On devices below M this stays true without any check.
    return result;
  }
}
