package com.fenvetix.cashier;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.device.KeyStore2;
import com.fenvetix.cashier.device.driver.SwiperManager;
import com.fenvetix.cashier.device.storage.DeviceInfo;
import com.fenvetix.cashier.device.storage.DeviceStorage;
import com.fenvetix.cashier.device.storage.DeviceType;
import com.fenvetix.cashier.server.CashierServer;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.util.ResourceHelper;
import com.newland.me.MEReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The world around the cashier in the tests: the cashier server stand-in, a partner app that
 * starts payments and hears their outcome, a Bluetooth card reader near the phone, and the card
 * holder at the reader. The main looper is paused: waiting runs it while the cashier's worker
 * threads and the reader do their part.
 */
public final class CashierWorld {
    public static final String READER_ADDRESS = "00:11:22:33:44:55";
    public static final String PAN = "6222021234567890123";
    public static final String PIN = "123456";
    public static final MEReader.Card CARD = new MEReader.Card("B" + PAN + "^ZHANG/SAN^4912101",
            PAN + "=49121010000000000", "", null, null);

    public final CashierServer server = CashierServer.get();
    public final Outcome outcome = new Outcome();
    public Activity host;

    /** What the cashier told the partner app, as "EVENT:CODE:text". */
    public static final class Outcome implements BusinessListener {
        public final List<String> events = new ArrayList<String>();

        public void onBusinessSucceed(BusinessCode code, String param) {
            events.add("SUCCEED:" + code + ":" + param);
        }

        public void onBusinessFailed(BusinessCode code, String errorCode, String message) {
            events.add("FAILED:" + code + ":" + errorCode + ":" + message);
        }

        public void onBusinessTimeout(BusinessCode code) {
            events.add("TIMEOUT:" + code);
        }

        public void onInterrupted(BusinessCode code, int reason, String message) {
            events.add("INTERRUPTED:" + code + ":" + message);
        }

        public boolean has(String prefix) {
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }

    public CashierWorld() {
        server.reset();
        FenvetixPayment.getInstance().exitSDK();
        AppConfig.release();
        AppConfig.baseUrl = server.url();
        SwiperManager.release();
        KeyStore2.clear();
        MEReader.get().reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        AppConfig.appContext = app;
        DeviceStorage.getInstance().close();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The partner app hands the cashier the request its server got for the user. */
    public void startPayment(String secret) {
        FenvetixPayment.getInstance().startPayment(host, outcome, secret);
    }

    /** A merchant bound to the partner's user, with the Bluetooth reader near by. */
    public CashierServer.Merchant merchantWithReader(String userId) {
        CashierServer.Merchant merchant = server.addMerchant("示例小店", "13800138000", "secret1");
        server.bindUser(userId, merchant);
        server.bindReader(MEReader.KSN, merchant);
        return merchant;
    }

    /** The reader is switched on near the phone, with Bluetooth on; it was paired before. */
    public void readerNearby(boolean paired) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if (paired) {
            DeviceStorage storage = DeviceStorage.getInstance();
            storage.saveDevice(new DeviceInfo("ME30-0001", READER_ADDRESS, DeviceType.BLUETOOTH));
            storage.setDefaultDevice(READER_ADDRESS);
        }
    }

    /** The reader answers the phone's Bluetooth discovery. */
    public void readerFound() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER_ADDRESS);
        shadowOf(device).setName("ME30-0001");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("waited in vain for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the activity started last, once it starts one. */
    public static Intent nextScreen(final Activity from) {
        final Intent[] started = new Intent[1];
        waitFor("a screen started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The screen of the given class the activity starts, passing over the others it started. */
    public static Intent nextScreen(final Activity from, final Class<? extends Activity> screen) {
        final Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName() + " started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                        started[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return started[0];
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        assertNotNull(intent);
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static View view(Activity activity, String id) {
        View view = activity.findViewById(ResourceHelper.getId(activity, id));
        assertNotNull(id, view);
        return view;
    }

    public static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    public static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    public static void click(Activity activity, String id) {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog showing last. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof CustomDialog && dialog.isShowing() ? ((CustomDialog) dialog).getMessage().toString() : null;
    }

    /** Presses a button of the dialog showing last ("dialog_positive" or "dialog_negative"). */
    public static void pressDialog(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceHelper.getId(dialog.getContext(), button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payment screen finds the reader, then the holder swipes the card and types the PIN. */
    public void payAtReader(Activity payment, String pin) {
        findReader(payment);
        swipeAndEnterPin(payment, pin);
    }

    /** The payment screen searches for readers, and the bound one is found. */
    public void findReader(final Activity payment) {
        waitFor("the reader search", new Callable<Boolean>() {
            public Boolean call() {
                return text(payment, "prompt").equals("正在搜索蓝牙设备");
            }
        });
        readerFound();
    }

    /** The reader finds its card and its PIN: the holder swipes and types the PIN on its pad. */
    public static void swipeAndEnterPin(final Activity payment, String pin) {
        waitFor("the reader waiting for the card", new Callable<Boolean>() {
            public Boolean call() {
                return text(payment, "prompt").startsWith("请用刷卡器刷卡");
            }
        });
        MEReader.get().swipe(CARD);
        waitFor("the reader asking for the PIN", new Callable<Boolean>() {
            public Boolean call() {
                return text(payment, "prompt").startsWith("请用刷卡器输入密码");
            }
        });
        sleep(300);
        MEReader.get().enterPin(pin);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
