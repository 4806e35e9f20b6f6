/*
 * Wraps the default Bluetooth adapter to switch it on and to run discovery that reports only
 * devices whose names pass a filter. enableBluetooth registers stateReceiver and asks the adapter
 * to enable. It then reports success 500 ms after STATE_ON arrives, or failure from an 8-second
 * fallback if the adapter is still off. startScan registers deviceFoundReceiver and forwards each
 * accepted device as a DeviceInfo to the current listener. scan adds a timed run on top that
 * collects devices into foundDevices and calls stopScan when its timeout message fires.
 */
package com.fenvetix.cashier.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.cashier.device.storage.DeviceInfo;
import com.fenvetix.cashier.device.storage.DeviceType;
import com.fenvetix.cashier.util.CommonUtils2;

import java.util.Set;
import java.util.TreeSet;

public class BluetoothScanner {

    private BluetoothAdapter adapter;
    private Context context;
    /**
     * Set by startScan and scan, cleared by stopScan and the scan timeout; isScanning also
     * requires the adapter to be on.
     */
    private boolean scanning = false;

    /**
     * Turns each found device into a DeviceInfo of type BLUETOOTH that is not the default; devices
     * with a null or empty name are dropped before the name filter, which calls contains on the
     * name.
     */
    private BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                if (deviceListener != null) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device.getName() == null || device.getName().length() == 0) {
                        return;
                    }
                    if (!isSupportedDevice(device.getName())) {
                        return;
                    }
                    DeviceInfo info = new DeviceInfo();
                    info.setAddress(device.getAddress());
                    info.setName(device.getName());
                    info.setType(DeviceType.BLUETOOTH);
                    info.setDefault(false);
                    deviceListener.onDeviceFound(info);
                }
            }
            // Here success is reported at once on STATE_ON, without the 500 ms delay that
            // stateReceiver adds.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                if (BluetoothAdapter.STATE_ON == state) {
                    if (enableCallback != null) {
                        enableCallback.onEnableResult(true);
                    }
                }
            }
        }
    };
    /**
     * Registered only while enableBluetooth waits; on STATE_ON it defers the success callback by
     * 500 ms through enableHandler instead of calling it from the broadcast.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                if (BluetoothAdapter.STATE_ON == state) {
                    if (enableCallback != null) {
                        enableHandler.sendEmptyMessageDelayed(0, 500);
                    }
                }
            }
        }
    };

    /**
     * A Handler built without a Looper argument binds to the thread that constructs the scanner,
     * so that thread must have a Looper, and callbacks run on it.
     */
    private Handler enableHandler = new Handler() {
        public void handleMessage(Message msg) {
            enableCallback.onEnableResult(true);
        }
    };

    /**
     * Stored by enableBluetooth and read by both receivers and enableHandler; deviceListener is
     * replaced by each startScan call.
     */
    private EnableCallback enableCallback;
    private DeviceFoundListener deviceListener;
    // 仅匹配支持的设备
    private boolean isSupportedDevice(String name) {
        if (name.contains("ME30")) {
            return true;
        }
        // 名称需为三段, 且第一段为 "L"
        String[] split = name.split("-");
        if (split.length != 3) {
            return false;
        }
        if (!"L".equals(split[0])) {
            return false;
        }
        return true;
    }

    /**
     * TreeSet with no comparator, so DeviceInfo's compareTo decides both the order and which
     * devices count as duplicates.
     */
    private Set<DeviceInfo> foundDevices = new TreeSet<DeviceInfo>();

    public BluetoothScanner(Context context) {
        this.context = context;
        scanning = false;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isEnabled(){
        return adapter.isEnabled();
    }
    /**
     * Calls back synchronously with true when the adapter is already on.
     */
    public void enableBluetooth(final EnableCallback callback) {
        if (adapter.isEnabled()) {
            callback.onEnableResult(true);
        } else {
            // Fallback fired 8000 ms later: it unregisters stateReceiver and reports false only if
            // the adapter is still off; when it is on, this handler says nothing and success comes
            // from the stateReceiver path. An exception while unregistering goes to
            // CommonUtils2.handleException.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        context.unregisterReceiver(stateReceiver);
                        if (!adapter.isEnabled()) {
                            callback.onEnableResult(false);
                        }
                    } catch (Exception ex) {
                        CommonUtils2.handleException(ex);
                    }
                }
            };
            // Stored before registering, so the receiver and enableHandler can find it.
            enableCallback = callback;
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            adapter.enable();
            handler.obtainMessage(1234);
            handler.sendEmptyMessageDelayed(1234, 8000);
        }
    }

    public void startScan(DeviceFoundListener listener) {
        context.registerReceiver(deviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        this.deviceListener = listener;
        adapter.startDiscovery();
        scanning = true;
    }

    // 扫描指定的设备
    public void scan(int timeoutMillis, final String address, final DiscoveryCallback callback) {
        foundDevices.clear();
        scanning = true;
        Handler clearTask = new Handler() {
            public void handleMessage(Message msg) {
                scanning = false;
                stopScan();
                callback.onFinished(foundDevices);
            }
        };

        Message message = clearTask.obtainMessage();
        startScan(new DeviceFoundListener() {

            public void onDeviceFound(DeviceInfo newDevice) {
                if (newDevice.getName() != null) {
                    foundDevices.add(newDevice);
                }
                if (newDevice.getAddress().equals(address)) {
                    callback.onTargetDeviceFound(newDevice);
                }
            }
        });
        clearTask.sendEmptyMessageDelayed(0, timeoutMillis);
    }

    /**
     * False once the adapter is off, even if the flag is still set.
     */
    public boolean isScanning() {
        return scanning && isEnabled();
    }
    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }
    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
     * example on a second stopScan or one before any startScan; swallowing it lets stopScan be
     * called repeatedly.
     */
    public void stopScan() {
        scanning = false;
        adapter.cancelDiscovery();
        try {
            context.unregisterReceiver(deviceFoundReceiver);
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Stops discovery only, leaving the receiver registered and the scanning flag as it is, unlike
     * stopScan.
     */
    public void cancelDiscovery() {
        adapter.cancelDiscovery();
    }
}
