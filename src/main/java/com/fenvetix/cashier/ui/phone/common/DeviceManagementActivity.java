package com.fenvetix.cashier.ui.phone.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cashier.bluetooth.pairing.BluetoothPairingController;
import com.fenvetix.cashier.bluetooth.pairing.base.PairingCallback;
import com.fenvetix.cashier.device.driver.SwiperManager;
import com.fenvetix.cashier.device.storage.DeviceInfo;
import com.fenvetix.cashier.device.storage.DeviceStorage;
import com.fenvetix.cashier.swiper.connect.ProcessEventType;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;

import java.util.ArrayList;
import java.util.List;

/**
 * The card readers this phone has paired with; "连接刷卡器" searches for Bluetooth readers, lets
 * the user pick one, connects it, and keeps it as the default reader.
 */
public class DeviceManagementActivity extends BaseActivity implements PairingCallback {
    private final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    private DeviceAdapter adapter;
    private TextView state;
    private BluetoothPairingController pairing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_devices_management"));
        initUI();
    }

    @Override
    protected void initUI() {
        initNavigation();
        setTitle("设备管理");
        state = (TextView) findViewById(getId("device_state"));
        ListView list = (ListView) findViewById(getId("device_list"));
        adapter = new DeviceAdapter();
        list.setAdapter(adapter);
        BtnWithTopLine add = (BtnWithTopLine) findViewById(getId("add_device"));
        add.setBtnText("连接刷卡器");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier search is released first, so only one controller is live at a time.
                if (pairing != null) {
                    pairing.release();
                }
                // The activity serves both as the context and as the callback for pairing events.
                pairing = new BluetoothPairingController(DeviceManagementActivity.this, DeviceManagementActivity.this);
                pairing.startSearch();
            }
        });
        // Stored readers show before any search starts.
        refresh();
    }

    private void refresh() {
        // The adapter reads this list, so it is refilled from storage and then the adapter is
        // told.
        devices.clear();
        devices.addAll(DeviceStorage.getInstance().getAllDevices());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStateChanged(ProcessEventType event) {
        // Other events leave the state text as it was.
        switch (event) {
            case SEARCHING:
                state.setText("正在搜索蓝牙收款宝");
                break;
            case FINISH_SEARCHING:
                state.setText("搜索完成");
                break;
            case OPENING_BLUETOOTH:
                state.setText("正在打开蓝牙");
                break;
            default:
                break;
        }
    }

    /** The picked reader answered: it is kept as the default reader. */
    @Override
    public void onDeviceReady() {
        // The storage and view work is posted to the UI thread, whatever thread the callback came
        // on.
        runOnUiThread(new Runnable() {
            public void run() {
                DeviceInfo device = SwiperManager.getInstance(DeviceManagementActivity.this).getParams();
                // Without an address, nothing is stored, but the state still reads connected.
                if (device != null && device.getAddress() != null) {
                    DeviceStorage storage = DeviceStorage.getInstance();
                    // A reader already stored keeps its stored entry; only the default changes.
                    if (!storage.hasDevice(device.getAddress())) {
                        storage.saveDevice(device);
                    }
                    storage.setDefaultDevice(device.getAddress());
                }
                state.setText("刷卡器已连接");
                // Reloading moves the default marker to the reader just connected.
                refresh();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Any running search is released with the screen.
        if (pairing != null) {
            pairing.release();
        }
        super.onDestroy();
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every field is set below, so no row shows stale values.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(getLayout("fenvetix_device_list_item"), parent, false);
            DeviceInfo device = devices.get(position);
            ((TextView) view.findViewById(getId("device_name"))).setText(device.getName());
            ((TextView) view.findViewById(getId("device_address"))).setText(device.getAddress());
            // GONE hides the marker on every reader that is not the default.
            view.findViewById(getId("device_default")).setVisibility(device.isDefault() ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
