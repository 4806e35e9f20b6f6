/*
 * Lets the user pick a single point on a 2D AMap view and hand it back to the caller. On start the
 * map requests a location through activate, which runs a one-shot location request whose result
 * only moves the my-location dot. A long press clears the map, reverse-geocodes the pressed point
 * through AddressUtil and drops a red marker titled with the address. The Done button then sends
 * that marker's longitude, latitude and title as a MapLocation in a local broadcast and finishes.
 * markerOption carries the chosen point from the long-press callback to onClick, and the MapView
 * must receive every Activity lifecycle call.
 */
package com.lanvitor.android.sdk.map.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.lanvitor.android.sdk.map.R;
import com.lanvitor.android.sdk.map.address.AddressUtil;
import com.lanvitor.android.sdk.map.entity.MapLocation;

public class AMapActivity extends Activity implements View.OnClickListener, AMap.OnMarkerClickListener, AMap.OnMapLongClickListener
        , LocationSource, AMapLocationListener {
    private MapView mapView;
    private AMap aMap;//map
    /**
     * Options of the most recently added marker; onClick reads its position and title as the
     * selection, so it is the state shared between placing and confirming a point.
     */
    private MarkerOptions markerOption;//标记

    /**
     * Created lazily in activate, then stopped, destroyed and set back to null in
     * destroyLocationReq.
     */
    private AMapLocationClient mLocationClient;//声明mLocationClient对象
    /**
     * Callback handed over by the map in activate; forwarding a fix to it is what draws the
     * location dot, and it is nulled in destroyLocationReq so late fixes are ignored.
     */
    private OnLocationChangedListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_amap_layout_view);
        initMapView(savedInstanceState);

    }


    /****************************
     * 初始化地图
     ***********************************/

    private void initMapView(Bundle savedInstanceState) {
        mapView = findViewById(R.id.amap_view);
        // The MapView must receive onCreate with the saved state before getMap is used; the
        // lifecycle overrides below forward the matching calls.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        Button clearMap = findViewById(R.id.clearMap);
        Button doneMap = findViewById(R.id.doneMap);
        clearMap.setOnClickListener(this);
        doneMap.setOnClickListener(this);
    }

    private void setUpMap() {
        setUpMapLocation();
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLongClickListener(this);
    }

    /*******************************
     * 地图上面定位相关设置
     ***********************************/

    private void setUpMapLocation() {
        // The style is applied before my-location is enabled so the first dot already uses the
        // custom icon and accuracy circle.
        resetLocationStyle();
        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置是否显示定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setMyLocationEnabled(true);
    }

    /**
     * 重置定位icon,样式
     */
    private void resetLocationStyle() {
        if (aMap != null) {
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // 自定义定位蓝点图标
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
            // 自定义精度范围的圆形边框颜色
            myLocationStyle.strokeColor(Color.BLACK);
            // 设置圆形的填充颜色
            myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
            // 自定义精度范围的圆形边框宽度
            myLocationStyle.strokeWidth(1f);
            aMap.setMyLocationStyle(myLocationStyle);
        }
    }

    /*****************************
     * 地图上面设置标注
     ***********************************/

    private void addMarkersToMap(LatLng latlngPoint, String address) {
        // Does nothing if the map is missing or the reverse-geocode gave no position.
        if (aMap != null && latlngPoint != null) {
            markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                    .position(latlngPoint)
                    .title(address)
                    .snippet(null)
                    .draggable(true);
            // The info window shows the title, so it is opened only when an address was found;
            // with an empty address the marker is placed silently.
            if (!TextUtils.isEmpty(address)) {
                aMap.addMarker(markerOption).showInfoWindow();
            } else {
                aMap.addMarker(markerOption);
            }
        }
    }

    /**
     * Also used before each long press so the map holds at most one marker at a time.
     */
    private void clearMarkersAtMap() {
        if (aMap != null) {
            aMap.clear();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.clearMap) {
            clearMarkersAtMap();
        } else if (i == R.id.doneMap) {
            // A selection exists only after a long press produced a marker; otherwise the user is
            // asked to clear and retry, and the activity stays open.
            if (markerOption != null && markerOption.getPosition() != null) {
                sendDataOnKeyDone(markerOption);
                finish();
            } else {
                Toast.makeText(this, "地址选择失败,请清除重试", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void sendDataOnKeyDone(MarkerOptions options) {
        // Local broadcasts reach only receivers in this app registered for this exact action, so
        // the action and the extra key form the contract with whoever waits for the result.
        Intent intent = new Intent("com.lanvitor.android.sdk.amap_location.receiver");
        // MapLocation takes longitude before latitude, both as decimal strings, e.g. latitude 39.9
        // and longitude 116.4 become ("116.4", "39.9", address).
        intent.putExtra("amap_locationData",
                new MapLocation(String.valueOf(options.getPosition().longitude),
                        String.valueOf(options.getPosition().latitude),
                        options.getTitle()));

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Bounces the marker 100 screen pixels up and back via ViewHelper, then toasts its address
        // if it has one.
        if (aMap != null && marker != null) {
            //弹起动画
            ViewHelper.jumpPoint(marker, aMap.getProjection());
            if (!TextUtils.isEmpty(marker.getTitle())) {
                Toast.makeText(this, marker.getTitle(), Toast.LENGTH_SHORT).show();
            }
        }
        // Returning true consumes the click, so the SDK's default marker-click handling is
        // skipped, even when the guard above fails.
        return true;
    }


    /**********************************
     * Map Lifecycle
     ************************************/

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // Stops and frees the location client first, so its listener is detached before the map
        // view and the activity go away.
        destroyLocationReq();
        if (mapView != null) {
            mapView.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Removing the old marker first keeps at most one marker on the map.
        clearMarkersAtMap();
        // Reverse geocoding is asynchronous; the marker is added only when the result arrives, at
        // the position the lookup returns.
        AddressUtil.getLocationNameByPosition(this, AddressUtil.convertToLatLonPoint(latLng),
                new AddressUtil.AddressResultListener() {
                    @Override
                    public void onGetLocationResult(LatLng latLng, String addressDesc) {
                        addMarkersToMap(latLng, addressDesc);
                    }
                });
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes arriving after deactivate find mListener null and are dropped.
        if (mListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // Only one fix is wanted: the client stops after the first success, and activate
                // restarts it when the map activates the source again.
                stopLocation();
            } else {
                // Failures also stop the request; the message is chosen by error code, with a
                // generic one for any code not listed.
                stopLocation();
                if (amapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                    Toast.makeText(this, "定位权限未开启,请开启定位权限后重试", Toast.LENGTH_SHORT).show();
                } else if (amapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES) {
                    Toast.makeText(this, "当前GPS信号差,建议到相对开阔的露天场所再次尝试", Toast.LENGTH_SHORT).show();
                } else if (amapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION) {
                    Toast.makeText(this, "定位结果被模拟导致定位失败,请取消模拟地址后重试", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "定位失败,请重新尝试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    public void activate(final OnLocationChangedListener onLocationChangedListener) {
        // The map calls this once my-location is enabled, passing the listener that draws the dot.
        mListener = onLocationChangedListener;
        // Clearing first and then re-applying the style gives each activation a map with no
        // markers and the custom location style.
        clearMarkersAtMap();
        resetLocationStyle();
        // The first activation builds a high-accuracy client; later ones reuse it with its
        // existing options and simply start it again.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationClient.setLocationListener(this);
            //设置定位参数
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置高精度
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        } else {
            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        destroyLocationReq();
    }

    /**
     * Shared by deactivate and onDestroy; once the field is null a second call skips the client
     * step and only resets the fields.
     */
    private void destroyLocationReq() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }
}
