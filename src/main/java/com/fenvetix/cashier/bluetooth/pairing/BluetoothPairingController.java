/*
 * Runs the pairing of a Bluetooth card swiper from a screen. Unless a prompt is already up,
 * startSearch does one of three things: it goes straight to the connection check for a swiper that
 * already matches, it asks the user to turn Bluetooth on, or it scans. A scan ends either with an
 * automatic match of the stored default device or with a list the user picks from. Either way the
 * SwiperManager instance is configured and checkConnection is called. The active flag, cleared by
 * stop or release, makes later dialogs and scan results no-ops.
 */
package com.fenvetix.cashier.bluetooth.pairing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.cashier.bluetooth.discovery.BluetoothScanner;
import com.fenvetix.cashier.bluetooth.discovery.DiscoveryCallback;
import com.fenvetix.cashier.bluetooth.discovery.EnableCallback;
import com.fenvetix.cashier.bluetooth.pairing.base.BasePairingController;
import com.fenvetix.cashier.bluetooth.pairing.base.PairingCallback;
import com.fenvetix.cashier.device.driver.SwiperManager;
import com.fenvetix.cashier.device.storage.DeviceInfo;
import com.fenvetix.cashier.device.storage.DeviceStorage;
import com.fenvetix.cashier.swiper.connect.ProcessEventType;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.phone.common.DeviceManagementActivity;
import com.fenvetix.cashier.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothPairingController extends BasePairingController {
    /**
     * Created from the application context rather than the screen's context; stop and release end
     * its scan.
     */
    private BluetoothScanner bluetoothManager;

    private CustomDialog customDialog;

    /**
     * Devices from the latest scan or auto-match. Positions in the selection list index into it,
     * and the retry dialog checks whether it is empty.
     */
    private List<DeviceInfo> foundDevices = new ArrayList<DeviceInfo>();
    private Dialog dialog;
    /**
     * Set only in the constructor and cleared by stop or release; once false, the dialog helpers
     * and scan results do nothing.
     */
    private boolean active = false;

    private String[] deviceNames;
    private String[] deviceIds;
    private Context context2;
    /**
     * Set from outside through setStopped; when true, a finished scan neither reports
     * FINISH_SEARCHING nor shows the device list.
     */
    private boolean stopped = false;
    /**
     * True once the scanner reports the stored default device during the current search.
     */
    private boolean deviceSelected = false;

    /**
     * Resolved lazily: startSearch creates it for this controller's swiper type, while
     * checkConnection only peeks at an existing instance.
     */
    private SwiperManager swiper;

    public BluetoothPairingController(Context context, PairingCallback callback) {
        super(context, callback);
        bluetoothManager = new BluetoothScanner(context.getApplicationContext());
        this.context2 = context;
        active = true;
    }

    @Override
    public SwiperType getSwiperType() {
        return SwiperType.QV30E_BLUETOOTH;
    }

    /**
     * Keeps one prompt on screen at a time. It closes whatever is showing and records the new
     * dialog so that isDialogShowing can see it. Any exception is printed and swallowed.
     */
    private void showDialog(CustomDialog dialog) {
        try {
            if (!active) {
                return;
            }
            dismissDialogs();
            this.customDialog = dialog;
            customDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismissDialogs() {
        try {
            if (!active) {
                return;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same effect as stop: it marks the controller inactive and ends any running scan.
     */
    public void release() {
        active = false;
        bluetoothManager.stopScan();
    }

    public boolean getStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Checks the swiper link off the calling thread, and an existing connection skips the KSN
     * read. On success onDeviceReady is called from the worker thread. On failure the retry dialog
     * is posted to the main thread, because Android views must be touched there.
     */
    private void checkConnection() {
        if (swiper == null) {
            swiper = SwiperManager.peekInstance();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (swiper.getConnected() || swiper.validateAndReadKsn()) {
                    callback.onDeviceReady();
                } else {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showConnectFailedDialog();
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    public void startSearch() {
        // A prompt on screen means a flow is already under way, so a repeated call is ignored. The
        // device list does not count here, because it is shown without going through showDialog.
        if (isDialogShowing()) {
            return;
        }

        if (swiper == null) {
            swiper = SwiperManager.getInstance(context2, this.getSwiperType());
        }

        // A swiper of the matching type is already set up, so no scan is needed.
        if (swiper.isSwiperTypeMatched()) {
            checkConnection();
            return;
        }

        if (bluetoothManager.isEnabled()) {
            prepareSearch();
            deviceSelected = false;
            callback.onStateChanged(ProcessEventType.SEARCHING);
            // Captured as final so that the target-found callback can configure the swiper from
            // it.
            final DeviceInfo lastDevice = DeviceStorage.getInstance().getDefaultDevice();
            // Scans with a 5000 timeout value, targeting the stored default address or "" when
            // none is stored; results arrive through the callbacks below.
            bluetoothManager.scan(5000, lastDevice == null ? "" : lastDevice.getAddress(), new DiscoveryCallback() {

                @Override
                public void onFinished(Set<DeviceInfo> devices) {
                    if (!active) {
                        return;
                    }
                    // Clears the waiting prompt, except after an auto-match, whose connection
                    // check may already have shown its retry dialog.
                    if (!deviceSelected) {
                        dismissDialogs();
                    }
                    // A stopped controller or an already-connected swiper needs no finish event
                    // and no list.
                    if (stopped || swiper.getConnected()) {
                        return;
                    }
                    callback.onStateChanged(ProcessEventType.FINISH_SEARCHING);
                    // When the target device was auto-selected, no list is shown. The flag is
                    // reset when each new search starts.
                    if (!deviceSelected) {
                        updateDevices(devices);
                        deviceSelected = false;
                    }
                }

                @Override
                public void onTargetDeviceFound(DeviceInfo device) {
                    // Marks the auto-match so that onFinished neither dismisses dialogs nor shows
                    // the list.
                    deviceSelected = true;
                    swiper.saveDefaultSwiper(SwiperType.QV30E_BLUETOOTH);
                    swiper.initSwiper(SwiperType.QV30E_BLUETOOTH);
                    // Parameters come from the stored default captured before the scan. The
                    // reported device goes into foundDevices, so the retry dialog can reopen it as
                    // a one-item list.
                    swiper.setParams(lastDevice);
                    foundDevices.clear();
                    foundDevices.add(device);
                    checkConnection();
                }

            });
        } else {
            showEnableBluetoothPrompt();
        }
    }

    /**
     * Runs the connection check only when the current swiper reports the QV30E type; any other
     * type is ignored.
     */
    public void onSwiperReady() {
        if (swiper.getSwiperType() == SwiperType.QV30E) {
            checkConnection();
        }
    }

    public void setCallback(PairingCallback callback) {
        this.callback = callback;
    }

    private boolean canSearch() {
        return false;
    }

    private void prepareSearch() {
    }

    /**
     * Only customDialog is checked, so neither the plain dialog field nor the device list dialog
     * counts.
     */
    private boolean isDialogShowing() {
        if (customDialog != null && customDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Stores the device only when its address is not yet saved, which avoids duplicates, then
     * makes that address the default. A null device is ignored.
     */
    private void rememberDevice(DeviceInfo device) {
        if (device == null) {
            return;
        }
        DeviceStorage storage = DeviceStorage.getInstance();
        if (!storage.hasDevice(device.getAddress())) {
            storage.saveDevice(device);
        }
        storage.setDefaultDevice(device.getAddress());
    }

    /**
     * Replaces the old results with this scan's set, whose iteration order becomes the list order.
     */
    private void updateDevices(Set<DeviceInfo> devices) {
        foundDevices.clear();
        foundDevices.addAll(devices);
        showDeviceList();
    }

    /**
     * The result flag is not inspected, and startSearch runs again either way. If Bluetooth is
     * still off, that call shows the enable prompt once more.
     */
    private void enableBluetooth() {
        prepareSearch();
        callback.onStateChanged(ProcessEventType.OPENING_BLUETOOTH);

        bluetoothManager.enableBluetooth(new EnableCallback() {
            @Override
            public void onEnableResult(boolean result) {
                dismissDialogs();
                startSearch();
            }
        });
    }

    /**
     * A prompt that cannot be cancelled: the positive button finishes the activity, and the
     * negative one starts enabling Bluetooth.
     */
    private void showEnableBluetoothPrompt() {
        callback.onStateChanged(ProcessEventType.REQUEST_BLUETOOTH_OPEN);
        final CustomDialog prompt = new CustomDialog(context2);
        prompt.setCanable(false);
        prompt.setMessage("为搜索蓝牙收款宝,需要打开蓝牙");
        prompt.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                prompt.dismiss();
                finishActivity();
            }
        });
        prompt.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                prompt.dismiss();
                enableBluetooth();
            }
        });
        showDialog(prompt);
    }

    private void showNetworkPoorDialog() {
        final CustomDialog prompt = new CustomDialog(context2);
        prompt.setMessage("当前网络不佳,无法验证您的设备");
        prompt.setCanable(false);
        prompt.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                prompt.dismiss();
                finishActivity();
            }
        });
        showDialog(prompt);
    }

    /**
     * Shown by checkConnection on failure. Retrying re-runs the check when nothing was found, and
     * otherwise reopens the list so that another device can be picked.
     */
    private void showConnectFailedDialog() {
        final CustomDialog prompt = new CustomDialog(context2);
        prompt.setCanable(false);
        prompt.setMessage("设备未连接成功，请重新连接");
        prompt.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                prompt.dismiss();
                finishActivity();
            }
        });
        prompt.setNegativeButton("重新连接", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                prompt.dismiss();
                if (foundDevices == null || foundDevices.size() == 0) {
                    checkConnection();
                } else {
                    showDeviceList();
                }

            }
        });
        showDialog(prompt);
    }

    private void showIncompatibleSwiperDialog() {
        final CustomDialog prompt = new CustomDialog(context2);
        prompt.setCanable(false);
        prompt.setMessage("现在连接的刷卡器不适配，请打开蓝牙或重新连接刷卡器");
        prompt.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                prompt.dismiss();
                finishActivity();
            }
        });
        prompt.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                prompt.dismiss();
                enableBluetooth();
            }
        });
        showDialog(prompt);
    }

    /**
     * Does nothing after stop or release, or while stopped is set. An empty result leads to the
     * no-device prompt instead of a list.
     */
    private void showDeviceList() {
        if (stopped || !active) {
            return;
        }
        if (foundDevices == null || foundDevices.size() == 0) {
            showNoDeviceDialog();
        } else {
            deviceIds = new String[foundDevices.size()];
            deviceNames = new String[foundDevices.size()];

            // Names are filled in list order, so a clicked position maps back to the same
            // foundDevices entry. Example: two devices with the second unnamed give [name0,
            // "Unknown Device"].
            for (int i = 0; i < foundDevices.size(); i++) {
                deviceNames[i] = foundDevices.get(i).getName() == null ? "Unknown Device" : foundDevices.get(i).getName();
            }

            ListView deviceList = new ListView(context2);
            // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
            deviceList.setBackgroundColor(-1);

            // The item layout is looked up by name at run time through ResourceHelper.
            ArrayAdapter<String> deviceListAdapter = new ArrayAdapter<String>(context2, ResourceHelper.getLayoutId(
                    context2, "fenvetix_select_phone_number_item"), deviceNames);
            deviceList.setAdapter(deviceListAdapter);

            final CustomDialog deviceDialog = new CustomDialog(context2);
            deviceDialog.setTitle("请选择要连接的蓝牙收款宝");
            deviceDialog.setView(deviceList);

            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Points the Bluetooth swiper at the picked device and starts the connection
                    // check before closing the list.
                    swiper.saveDefaultSwiper(SwiperType.QV30E_BLUETOOTH);
                    swiper.initSwiper(SwiperType.QV30E_BLUETOOTH);
                    swiper.setParams(foundDevices.get(position));
                    checkConnection();
                    deviceDialog.dismiss();
                }
            });
            deviceDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finishActivity();
                }
            });
            deviceDialog.setCanable(false);
            // Closes any tracked prompt first. This dialog is shown directly, so customDialog
            // keeps its old value.
            dismissDialogs();
            deviceDialog.show();
        }
    }

    private void showNoDeviceDialog() {
        final CustomDialog prompt = new CustomDialog(context2);
        prompt.setCanable(false);
        prompt.setMessage("没有连接设备，请连接示例刷卡器；确认后进入设备管理界面");
        prompt.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                prompt.dismiss();
                finishActivity();
            }
        });
        prompt.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                prompt.dismiss();
                // Reuses the current screen's intent, extras included, and retargets it to
                // DeviceManagementActivity; the current activity stays open. context2 must be an
                // Activity.
                Intent intent = ((Activity) context2).getIntent();
                intent.setClass(context2, DeviceManagementActivity.class);
                ((Activity) context2).startActivity(intent);
            }
        });
        showDialog(prompt);
    }

    /**
     * Only the constructor sets active back to true, so after this call, dialogs and scan results
     * stay ignored for the life of the controller.
     */
    @Override
    public void stop() {
        active = false;
        bluetoothManager.stopScan();
    }
}
