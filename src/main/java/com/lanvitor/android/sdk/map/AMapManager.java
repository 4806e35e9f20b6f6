/*
 * Singleton that starts the map activity and hands the location chosen there back to a caller's
 * callback. getLocationInMap registers a local broadcast receiver first and only then starts the
 * activity, so a broadcast the activity sends cannot arrive before the receiver exists.
 */
package com.lanvitor.android.sdk.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvitor.android.sdk.map.entity.MapLocation;
import com.lanvitor.android.sdk.map.view.AMapActivity;

/**
 * 高德地图功能信息提供
 */
public class AMapManager {
  private final static AMapManager ourInstance = new AMapManager();

  public static AMapManager getInstance() {
    return ourInstance;
  }

  private AMapManager() {
  }

  private final IntentFilter sAMapReceiverFilter =
      new IntentFilter("com.lanvitor.android.sdk.amap_location.receiver");

  public void getLocationInMap(final Context context, final IaMapLocation callback) {
    // Uses the application context so the receiver does not hold the calling activity. Each call
    // adds its own receiver.
    registerLocationReceiver(context.getApplicationContext(), callback);

    Intent intent = new Intent(context, AMapActivity.class);
    // NEW_TASK lets a non-Activity context start the activity; CLEAR_TOP reuses an existing
    // instance on the back stack.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  private void registerLocationReceiver(Context context, final IaMapLocation callback) {
    final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // One-shot: the receiver unregisters on its first matching broadcast, even when the extra
        // is missing.
        localBroadcastManager.unregisterReceiver(this);
        MapLocation mapLocation = intent.getParcelableExtra("amap_locationData");
        // With no location in the broadcast, the callback is never invoked.
        if (mapLocation != null) {
          Log.d("Location_FCMap", mapLocation.toString());
          callback.selectedLocation(mapLocation);
        }
      }
    };
    localBroadcastManager.registerReceiver(receiver, sAMapReceiverFilter);
  }
}
