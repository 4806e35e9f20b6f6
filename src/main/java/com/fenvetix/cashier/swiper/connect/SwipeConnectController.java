/*
 * Drives connecting to a card reader and reports progress to a ConnectionListener. connect()
 * either starts a check session at once through SwiperStateChecker, or forces the QV30E type,
 * requires bluetooth and scans five seconds for the stored default reader, falling back to a pick
 * list of the readers found. The checker answers through onPrepare, onCheckStarted, onSuccess and
 * onFailure, which update signingUp, emit ConnectionState values and choose a follow-up dialog.
 * The active flag, cleared by release(), stops late scan and checker callbacks from touching the
 * UI, and one dialog at a time is tracked in the dialog field.
 */
package com.fenvetix.cashier.swiper.connect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.fenvetix.android.swiper.SwiperBusType;
import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.cashier.alarm.SwiperStateChecker;
import com.fenvetix.cashier.alarm.SwiperStateListener;
import com.fenvetix.cashier.bluetooth.discovery.BluetoothScanner;
import com.fenvetix.cashier.bluetooth.discovery.DiscoveryCallback;
import com.fenvetix.cashier.bluetooth.discovery.EnableCallback;
import com.fenvetix.cashier.device.driver.CardReaderStatus;
import com.fenvetix.cashier.device.driver.SwiperManager;
import com.fenvetix.cashier.device.storage.DeviceInfo;
import com.fenvetix.cashier.device.storage.DeviceStorage;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.CustomListViewDialog;
import com.fenvetix.cashier.ui.phone.common.DeviceManagementActivity;
import com.fenvetix.cashier.util.NetworkErrors;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SwipeConnectController implements SwiperStateListener {
	public enum ConnectionState {
		/**
		 * States sent to ConnectionListener.onConnectionState; onFailure and onSuccess pick the
		 * AUDIO or BLUETOOTH variant from the current swiper type.
		 */
		OPENING_BLUETOOTH, SIGN_UP_START, SEARCHING, FINISH_SEARCHING, SIGN_UP_FAILED_AUDIO, SIGN_UP_FAILED_BLUETOOTH, SIGN_UP_SUCCESS_AUDIO, SIGN_UP_SUCCESS_BLUETOOTH, NONE_AVAILABLE_AUDIO_DEVICE_WITH_BLUETOOTH_CLOSED, ONLINE_VALIDATING,
	}

	public static final int REQUEST_CODE = 101;
	private SwiperManager swiperManager;
	/**
	 * Readers from the last finished scan; showDeviceList builds its labels in the same order, so
	 * a clicked index picks the matching reader.
	 */
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private ConnectionListener listener;
	private CustomDialog dialog;
	/**
	 * True from construction until release(); once it is false, dialogs are not shown and checker
	 * callbacks return early.
	 */
	private boolean active = false;
	private String[] deviceAddresses;
	private String[] deviceNames;
	/**
	 * Set in onPrepare and cleared in onSuccess or onFailure; while it is set, scan results and
	 * the device list are ignored.
	 */
	private boolean signingUp = false;
	private Context context;
	private BluetoothScanner scanner;

	public SwipeConnectController(Context context) {
		this.context = context;
		this.scanner = new BluetoothScanner(context);
		this.swiperManager = SwiperManager.getInstance(context);
		// A saved swiper type that does not match is replaced by QV30E, which is saved and
		// initialized.
		if (!swiperManager.isSwiperTypeMatched()) {
			swiperManager.saveDefaultSwiper(SwiperType.QV30E);
			swiperManager.initSwiper(SwiperType.QV30E);
		}
		active = true;
	}

	public void init(Context context, boolean resume) {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private void attachContext(Context context) {
	}

	private void handleNotUse(CardReaderStatus status) {
	}

	private void resetState() {

	}

	/**
	 * Only one dialog is tracked: the previous one is dismissed before the new one is shown.
	 * Nothing is shown after release(), and exceptions are printed and swallowed.
	 */
	private void showDialog(CustomDialog dialog) {
		try {
			if (!active) {
				return;
			}
			if (isDialogBlocked()) {
				return;
			}
			dismissDialog();
			this.dialog = dialog;
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissDialog() {
		try {
			if (!active) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		active = false;
		scanner.stopScan();
	}

	public void destroy() {
	}

	/**
	 * 是否正在连接刷卡器
	 */
	private boolean isConnecting() {
		return false;
	}

	public boolean isSigningUp() {
		return signingUp;
	}

	public void setSigningUp(boolean signingUp) {
		this.signingUp = signingUp;
	}

	private boolean isDialogBlocked() {
		return false;
	}

	/**
	 * Blue or audio
	 */

	public void connect() {

		// Returns while a tracked dialog is visible, so repeated calls do not stack dialogs.
		if (isDialogShowing()) {
			return;
		}

		if (isDialogBlocked()) {
			return;
		}

		// A present device or a saved bluetooth type skips scanning and starts the check session
		// directly.
		if (swiperManager.isDevicePresent()) {
			launchSession();
			return;
		}

		if (swiperManager.getSwiperType() == SwiperType.QV30E_BLUETOOTH) {
			launchSession();
			return;
		}

		// Every path below runs with QV30E saved and initialized.
		if (swiperManager.getSwiperType() != SwiperType.QV30E) {
			swiperManager.saveDefaultSwiper(SwiperType.QV30E);
			swiperManager.initSwiper(SwiperType.QV30E);
		}
		// With bluetooth off no scan is possible. If there is neither audio hardware nor a device,
		// the user gets the no-device dialog; otherwise the call only logs and returns.
		if (!scanner.isEnabled()) {
			if (!swiperManager.isPhysicalDevicePresent(SwiperBusType.AUDIO) && !swiperManager.isDevicePresent()) {
				showNoDeviceAudioDialog();
				return;
			} else {
				Log.d("More", "Unknown  Error \n *\n *\n *\n *");
				return;
			}
		}

		if (listener != null) {
			listener.onConnectionState(ConnectionState.SEARCHING);
		}

		final DeviceInfo defaultDevice = DeviceStorage.getInstance().getDefaultDevice();
		// Scans for 5000 ms, passing the stored default reader's address, or an empty string when
		// none is stored.
		scanner.scan(5 * 1000, defaultDevice == null ? "" : defaultDevice.getAddress(), new DiscoveryCallback() {
			@Override
			public void onFinished(Set<DeviceInfo> devices) {
				if (active) {
					dismissDialog();
					// Results are dropped while a check session is signing up or the swiper
					// reports connected, so the list never interrupts a session.
					if (signingUp || swiperManager.getConnected()) {
						return;
					}
					listener.onConnectionState(ConnectionState.FINISH_SEARCHING);
					onDevicesFound(devices);
				}
			}

			@Override
			public void onTargetDeviceFound(DeviceInfo deviceInfo) {
				// The target is the stored default reader, so the type switches to QV30E_BLUETOOTH
				// and a session starts without showing the list.
				swiperManager.saveDefaultSwiper(SwiperType.QV30E_BLUETOOTH);
				swiperManager.initSwiper(SwiperType.QV30E_BLUETOOTH);
				swiperManager.setTargetDevice(defaultDevice);
				launchSession();
			}
		});

	}

	private void retryAudioConnect() {
		if (swiperManager.getSwiperType() == SwiperType.QV30E) {
			launchSession();
		}
	}

	private void launchSession() {
		// Each call starts a new checker, with this object as listener and toString() passed as
		// the second argument.
		SwiperStateChecker.create(context, toString(), this);
	}

	@Override
	public void onPrepare() {
		signingUp = true;
		dismissDialog();
		resetState();
		if (listener != null) {
			listener.onConnectionState(ConnectionState.SIGN_UP_START);
		}
	}

	@Override
	public void onCheckStarted() {
		if (listener != null) {
			listener.onConnectionState(ConnectionState.ONLINE_VALIDATING);
		}
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFailure(SwiperStateChecker.FailureCause cause, Object data, String message, Exception ee) {
		// signingUp is cleared before the active check, so a released controller does not stay
		// marked as signing up.
		signingUp = false;
		if (!active) {
			return;
		}
		// An expired session is treated as not logged in, and that case below shows no dialog.
		if (NetworkErrors.isSessionExpired(ee)) {
			cause = SwiperStateChecker.FailureCause.FAILED_CAUSE_NOT_LOGGED_IN;
		}
		// data is cast to CardReaderStatus. A disable status reports ONLINE_VALIDATING; any other
		// status picks the failure state from the swiper type.
		CardReaderStatus status = (CardReaderStatus) data;
		if (status == CardReaderStatus.disable) {
			listener.onConnectionState(ConnectionState.ONLINE_VALIDATING);
		} else {
			if (swiperManager.getSwiperType() == SwiperType.QV30E) {
				listener.onConnectionState(ConnectionState.SIGN_UP_FAILED_AUDIO);
			} else {
				listener.onConnectionState(ConnectionState.SIGN_UP_FAILED_BLUETOOTH);
			}
		}
		dismissDialog();
		switch (cause) {
		case FAILED_CAUSE_STATE_NOTUSE:
			handleNotUse(status);
			break;
		case FAILED_CAUSE_NOT_LOGGED_IN:
			break;
		case FAILED_CAUSE_UNTOUCHABLE:
			// Deletes the saved swiper before showDisconnectedDialog, which also resets the type
			// to QV30E.
			swiperManager.deleteSwiper();
			showDisconnectedDialog();
			break;
		case FAILED_CAUSE_GET_SWIPER_STATE_FAIL:
			showPoorNetworkDialog();
			break;
		default:
			// For QV30E, bluetooth off shows the incompatible dialog, and bluetooth on with no
			// scan running shows the list from the last scan. A scan in progress only reports
			// SEARCHING and leaves the list to onFinished.
			if (swiperManager.getSwiperType() == SwiperType.QV30E) {
				if (!scanner.isEnabled()) {
					showIncompatibleDialog();

				} else {
					if (!scanner.isScanning()) {
						showDeviceList();
					} else {
						if (listener != null) {
							listener.onConnectionState(ConnectionState.SEARCHING);
						}
					}
				}
			} else if (swiperManager.getSwiperType() == SwiperType.QV30E_BLUETOOTH) {
				showDisconnectedDialog();
			}
		}
	}

	private boolean isDialogShowing() {
		if (dialog == null) {
			return false;
		}
		return dialog.isShowing();
	}

	@Override
	public void onSuccess() {
		signingUp = false;
		if (!active) {
			return;
		}
		dismissDialog();
		// swipeTypeValidated is sent before the success state, which is BLUETOOTH for
		// QV30E_BLUETOOTH and AUDIO for any other type.
		if (listener != null) {
			listener.swipeTypeValidated();
		}
		if (swiperManager.getSwiperType() == SwiperType.QV30E_BLUETOOTH) {
			if (listener != null) {
				listener.onConnectionState(ConnectionState.SIGN_UP_SUCCESS_BLUETOOTH);
			}
		} else {
			if (listener != null) {
				listener.onConnectionState(ConnectionState.SIGN_UP_SUCCESS_AUDIO);
			}
		}
	}

	/**
	 * Adds the reader only if its address is not stored, then marks it default, which clears the
	 * flag on every other row; picking a reader that is already saved just moves the flag to it.
	 */
	private void saveAndSelectDevice(DeviceInfo device) {
		if (device == null) {
			return;
		}
		DeviceStorage storage = DeviceStorage.getInstance();
		if (!storage.hasDevice(device.getAddress())) {
			storage.saveDevice(device);
		}
		storage.setDefaultDevice(device.getAddress());
	}

	private void onDevicesFound(Set<DeviceInfo> set) {
		// Replaces rather than merges, so the list reflects the latest scan.
		devices.clear();
		devices.addAll(set);
		showDeviceList();
	}

	private void openBluetoothAndRetry() {
		if (listener != null) {
			listener.onConnectionState(ConnectionState.OPENING_BLUETOOTH);
		}
		scanner.enableBluetooth(new EnableCallback() {
			@Override
			public void onEnableResult(boolean success) {
				// The success flag is not checked: connect() runs again either way and decides
				// again from the current bluetooth state.
				dismissDialog();
				connect();
			}
		});
	}

	private void showNoDeviceAudioDialog() {
		if (listener != null) {
			listener.onConnectionState(ConnectionState.NONE_AVAILABLE_AUDIO_DEVICE_WITH_BLUETOOTH_CLOSED);
		}
		final CustomDialog alertDialog = new CustomDialog(context);
		alertDialog.setCanable(false);
		alertDialog.setMessage("没有找到刷卡器，请打开蓝牙或把刷卡器插入耳机孔");
		// The button in the negative slot opens bluetooth and retries, while the one in the
		// positive slot ends the flow through notifyFinish.
		alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				openBluetoothAndRetry();
			}
		});
		alertDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				if (listener != null) {
					listener.notifyFinish();
				}
			}
		});
		showDialog(alertDialog);
	}

	private void showPoorNetworkDialog() {
		final CustomDialog alertDialog = new CustomDialog(context);
		alertDialog.setCanable(false);
		alertDialog.setMessage("当前网络不佳,无法验证您的设备");
		alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				if (listener != null) {
					listener.notifyFinish();
				}
			}
		});
		showDialog(alertDialog);
	}

	private void showDisconnectedDialog() {
		// Resets to QV30E first, so a retry without scanned readers restarts the session on that
		// type.
		if (swiperManager.getSwiperType() != SwiperType.QV30E) {
			swiperManager.saveDefaultSwiper(SwiperType.QV30E);
			swiperManager.initSwiper(SwiperType.QV30E);
		}
		final CustomDialog alertDialog = new CustomDialog(context);
		alertDialog.setCanable(false);
		alertDialog.setMessage("设备未连接成功，请重新连接");
		alertDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				if (listener != null) {
					listener.notifyFinish();
				}
			}
		});
		alertDialog.setNegativeButton("重新连接", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				// With no readers from a scan, retrying starts a new session; otherwise the user
				// picks again from the last list.
				if (devices == null || devices.size() == 0) {
					launchSession();
				} else {
					showDeviceList();
				}
			}
		});
		showDialog(alertDialog);
	}

	private void showIncompatibleDialog() {
		final CustomDialog alertDialog = new CustomDialog(context);
		alertDialog.setCanable(false);
		alertDialog.setMessage("现在连接的刷卡器不适配，请打开蓝牙或重新连接刷卡器");
		alertDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				if (listener != null) {
					listener.notifyFinish();
				}
			}
		});
		alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				openBluetoothAndRetry();
			}
		});
		showDialog(alertDialog);
	}

	private void showDeviceList() {
		if (signingUp || !active) {
			return;
		}
		// && binds tighter than ||, so the list is skipped when the type is QV30E and matched, or
		// when the swiper is connected, whatever its type.
		if (swiperManager.getSwiperType() == SwiperType.QV30E && swiperManager.isSwiperTypeMatched() || swiperManager.getConnected()) {
			return;
		}
		if (devices == null || devices.size() == 0) {
			showNoDeviceDialog();
			return;
		}
		deviceAddresses = new String[devices.size()];
		deviceNames = new String[devices.size()];

		for (int i = 0; i < devices.size(); i++) {
			// Labels are built in the order of devices, with "Unknown Device" for a null name, so
			// the clicked index maps back to devices.get(which).
			deviceNames[i] = devices.get(i).getName() == null ? "Unknown Device" : devices.get(i).getName();
		}
		final CustomListViewDialog listDialog = new CustomListViewDialog(context);
		listDialog.setTitle("请选择要连接的蓝牙收款宝");
		listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				listDialog.dismiss();
				swiperManager.saveDefaultSwiper(SwiperType.QV30E_BLUETOOTH);
				swiperManager.initSwiper(SwiperType.QV30E_BLUETOOTH);
				swiperManager.setTargetDevice(devices.get(which));
				launchSession();
			}
		}, deviceNames);
		listDialog.setCanable(false);
		listDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listDialog.dismiss();
				if (listener != null) {
					listener.notifyFinish();
				}
			}
		});
		listDialog.setCanable(false);
		if (isDialogBlocked()) {
			return;
		}
		// The list dialog is not stored in the dialog field, so isDialogShowing() and later
		// dismissDialog() calls do not see it.
		dismissDialog();
		listDialog.show();
	}

	private void showNoDeviceDialog() {
		final CustomDialog alertDialog = new CustomDialog(context);
		alertDialog.setCanable(false);
		alertDialog.setMessage("没有连接设备，请连接示例刷卡器；确认后进入设备管理界面");
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				if (listener != null) {
					listener.notifyFinish();
				}
			}
		});
		alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				// Reuses the current activity's intent, retargeted to DeviceManagementActivity, so
				// context must be an Activity here.
				Intent intent = ((Activity) context).getIntent();
				intent.setClass(context, DeviceManagementActivity.class);
				((Activity) context).startActivity(intent);
			}
		});
		showDialog(alertDialog);
	}

	/**
	 * notifyFinish is sent when the user cancels a dialog, and swipeTypeValidated is sent once a
	 * check succeeds.
	 */
	public interface ConnectionListener {
		void onConnectionState(ConnectionState state);

		void notifyFinish();

		void swipeTypeValidated();
	}
}
