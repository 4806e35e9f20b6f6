/*
 * Drives the cashier app's card reader flows under Robolectric through the CashierWorld helper,
 * which holds a fake server, a host screen and a reader that the tests control. The flows covered
 * are a Bluetooth scan from device management that stores the picked reader as the default, a
 * payment with a reader the server does not know that goes through the binding screen until keys
 * are loaded and the money lands, and a state check that must carry the phone's number and SIM
 * serial. Each test builds its own CashierWorld. Timers on the main looper are advanced by hand
 * with idleFor, and work on other threads is polled with CashierWorld.waitFor.
 */
package com.fenvetix.cashier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.device.KeyStore2;
import com.fenvetix.cashier.device.storage.DeviceInfo;
import com.fenvetix.cashier.device.storage.DeviceStorage;
import com.fenvetix.cashier.server.CashierServer;
import com.fenvetix.cashier.ui.phone.common.DeviceManagementActivity;
import com.fenvetix.cashier.ui.phone.common.OpenSwiperActivity;
import com.newland.me.MEReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bluetooth scan and pairing list the reader; a new reader is bound, its state checked and its keys loaded. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Test
    public void scanListsTheReaderAndThePickedOneBecomesTheDefault() {
        final CashierWorld world = new CashierWorld();
        world.readerNearby(false);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the add button is clicked.
        final Activity devices = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
        CashierWorld.click(devices, "add_device");
        assertEquals("正在搜索蓝牙收款宝", CashierWorld.text(devices, "device_state"));

        // The reader becomes visible only after the scan has started and shown its searching
        // state, so it is picked up inside the five-second scan window.
        world.readerFound();
        // the scan lasts five seconds, then the readers found are offered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("搜索完成", CashierWorld.text(devices, "device_state"));
        // The latest dialog is the picker that the end of the scan opens; its list has no known
        // id, so findList walks the dialog's view tree to reach it.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ListView list = findList(picker.getWindow().getDecorView());
        assertNotNull("the reader list", list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ME30-0001", list.getAdapter().getItem(0));
        // When the list has not laid out any rows, a null view is passed; AdapterView still hands
        // position 0 to the item listener.
        list.performItemClick(list.getChildCount() > 0 ? list.getChildAt(0) : null, 0, 0);

        // the reader answers with its serial number: it is kept as the default reader
        CashierWorld.waitFor("the reader connected", new Callable<Boolean>() {
            public Boolean call() {
                return CashierWorld.text(devices, "device_state").equals("刷卡器已连接");
            }
        });
        // After connecting, the reader's KSN becomes the app's swiper id, and its Bluetooth
        // address is what DeviceStorage keeps as the default device.
        assertEquals(MEReader.KSN, AppConfig.swiperId);
        DeviceInfo saved = DeviceStorage.getInstance().getDefaultDevice();
        assertNotNull(saved);
        assertEquals(CashierWorld.READER_ADDRESS, saved.getAddress());
        // The device list on the management screen then shows exactly the one saved reader.
        assertEquals(1, ((ListView) CashierWorld.view(devices, "device_list")).getAdapter().getCount());
    }

    @Test
    public void aNewReaderIsBoundToTheMerchantAndItsKeysAreLoaded() {
        final CashierWorld world = new CashierWorld();
        // The merchant's third argument is the password that the binding and revocation flows
        // check; the merchant's balance starts at 0 fen.
        CashierServer.Merchant merchant = world.server.addMerchant("示例小店", "13800138000", "secret1");
        world.server.bindUser("u1", merchant);
        // The card holds 100000 in fen and is the one that swipeAndEnterPin pays with later.
        world.server.addCard(CashierWorld.PAN, CashierWorld.PIN, 100000);
        world.readerNearby(true);

        // A COLLECTION of "12.50" is issued for user u1. At the end it must show up as 1250 in
        // merchant.balanceFen, which is the amount times 100.
        world.startPayment(world.server.issue("u1", "13900139000", "COLLECTION", "12.50"));
        final Activity payment = CashierWorld.open(CashierWorld.nextScreen(world.host));
        world.findReader(payment);

        // the server does not know the reader: the state checker asks the user to bind it
        Intent open = CashierWorld.nextScreen(payment, OpenSwiperActivity.class);
        // This is a precondition: no PIN key is stored for this KSN before binding, so the later
        // containsPik check shows that binding loaded it.
        assertFalse(KeyStore2.containsPik(MEReader.KSN));
        final Activity binding = CashierWorld.open(open);
        assertTrue(CashierWorld.dialogMessage(), CashierWorld.dialogMessage().startsWith("发现新刷卡器"));
        // The new-reader prompt is answered with its negative button, and the flow then goes on to
        // the completion message, so this button is the one that proceeds with binding.
        CashierWorld.pressDialog("dialog_negative");
        CashierWorld.waitFor("the prompt that the reader is open", new Callable<Boolean>() {
            public Boolean call() {
                return "开通完成".equals(CashierWorld.dialogMessage());
            }
        });
        // On the server, the reader's owner is now this merchant's number.
        assertEquals(merchant.merchantNo, world.server.readerOwner(MEReader.KSN));
        // Two seconds of main-looper time let the binding screen close itself after the completion
        // message, with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(binding.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());

        // back on the payment screen the reader is checked again: bound, its keys loaded, waiting for the card
        shadowOf(payment).receiveResult(open, Activity.RESULT_OK, null);
        // The swipe and PIN entry only work once the binding result has been given to the payment
        // screen, which makes it check the reader again.
        CashierWorld.swipeAndEnterPin(payment, CashierWorld.PIN);
        assertTrue(KeyStore2.containsPik(MEReader.KSN));
        CashierWorld.waitFor("the collection done", new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends as soon as the server lists any trade under "18X".
                return !world.server.trades("18X").isEmpty();
            }
        });
        assertEquals(1250, merchant.balanceFen);
    }

    @Test
    public void theStateCheckSendsThePhonesSimCard() {
        final CashierWorld world = new CashierWorld();
        world.merchantWithReader("u1");
        world.readerNearby(true);

        world.startPayment(world.server.issue("u1", "13900139000", "COLLECTION", "12.50"));
        final Activity payment = CashierWorld.open(CashierWorld.nextScreen(world.host));
        // The phone number and SIM serial are set on the shadow TelephonyManager before
        // findReader, because the state check reads them when the reader is found.
        TelephonyManager phone = (TelephonyManager) payment.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("13900139000");
        shadowOf(phone).setSimSerialNumber("89860012345678901234");
        world.findReader(payment);

        // the bound reader is checked with the server: the phone's number and its SIM card go with it
        CashierWorld.waitFor("the reader waiting for the card", new Callable<Boolean>() {
            public Boolean call() {
                return CashierWorld.text(payment, "prompt").startsWith("请用刷卡器刷卡");
            }
        });
        // The check is recorded as a map. The KSN is checked under the key psamNo, while the phone
        // number and SIM serial are found with containsValue, so their keys are not pinned down
        // here.
        assertEquals(MEReader.KSN, world.server.readerCheck.get("psamNo"));
        assertTrue(world.server.readerCheck.toString(), world.server.readerCheck.containsValue("13900139000"));
        assertTrue(world.server.readerCheck.toString(), world.server.readerCheck.containsValue("89860012345678901234"));
    }

    /**
     * Depth-first search that returns the first ListView in child order, the view itself included;
     * it returns null when there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
