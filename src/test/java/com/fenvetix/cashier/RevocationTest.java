/*
 * Tests revoking today's collections in the cashier app through CashierWorld. In the first flow, a
 * wrong revocation password only gets a toast, and the right one leads to the revocation payment
 * screen, where the card is swiped. The record selection screen is then opened, the picked record
 * comes back as a result, and entering the PIN on the reader revokes the trade on the server and
 * puts the balances back. The second flow checks that the selection list loads today's collections
 * 20 rows at a time, on the UI thread, and that a row's check mark follows its position rather
 * than a recycled view. swipeAfterThePassword holds the steps both flows share, from the password
 * screen to a swiped card.
 */
package com.fenvetix.cashier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fenvetix.cashier.server.CashierServer;
import com.fenvetix.cashier.ui.phone.BillSignatureActivity;
import com.fenvetix.cashier.ui.phone.revocation.RevocationConfirmActivity;
import com.fenvetix.cashier.ui.phone.revocation.RevocationPaymentActivity;
import com.fenvetix.cashier.ui.phone.revocation.RevocationRecordSelectionActivity;
import com.fenvetix.cashier.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The merchant's password, the card of today's collection, the record to revoke, the PIN, the server. */
@RunWith(RobolectricTestRunner.class)
public class RevocationTest {

    @Test
    public void todaysCollectionIsRevokedWithTheCardThatPaidIt() {
        final CashierWorld world = new CashierWorld();
        CashierServer.Merchant merchant = world.merchantWithReader("u1");
        // The card starts with 100000 fen, and today's collection of 3000 is recorded against this
        // merchant and card.
        CashierServer.Card card = world.server.addCard(CashierWorld.PAN, CashierWorld.PIN, 100000);
        final CashierServer.Trade collection = world.server.addCollection(merchant, card, 3000);
        world.readerNearby(true);

        world.startPayment(world.server.issue("u1", "13900139000", "REVOCATION", ""));
        final Activity password = CashierWorld.open(CashierWorld.nextScreen(world.host));
        // A REVOCATION order opens the password screen first, not the payment screen.
        assertEquals(RevocationConfirmActivity.class, password.getClass());
        // The wrong password is tried first on the same screen; swipeAfterThePassword then types
        // the right one over it.
        CashierWorld.type(password, "shoudan_cancel_pwd", "wrong-one");
        CashierWorld.click(password, "shoudan_cancel_pwd_next");
        CashierWorld.waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return "撤销密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        final Activity payment = swipeAfterThePassword(world, password);

        Intent pick = CashierWorld.nextScreen(payment, RevocationRecordSelectionActivity.class);
        Activity selection = CashierWorld.open(pick);
        ListView records = (ListView) CashierWorld.view(selection, "revocation_list");
        assertEquals(1, records.getAdapter().getCount());
        // getView builds a fresh row to click, so the click does not depend on the list having
        // been laid out.
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        CashierWorld.click(selection, "shoudan_cancel_pwd_next");
        // The selection screen's result intent is handed to the payment screen by hand, with the
        // same intent that started it.
        shadowOf(payment).receiveResult(pick, Activity.RESULT_OK, shadowOf(selection).getResultIntent());

        CashierWorld.waitFor("the reader asking for the PIN", new Callable<Boolean>() {
            public Boolean call() {
                return CashierWorld.text(payment, "prompt").startsWith("请用刷卡器输入密码");
            }
        });
        CashierWorld.sleep(300);
        com.newland.me.MEReader.get().enterPin(CashierWorld.PIN);
        // The signature screen opening marks the end of the revocation on the payment side.
        CashierWorld.nextScreen(payment, BillSignatureActivity.class);
        // On the server, the trade is marked REVOCATION_SUCCESS and can no longer be revoked.
        assertEquals("REVOCATION_SUCCESS", collection.posStatus);
        assertFalse(collection.revocable);
        // Afterwards the card is back at its starting 100000 and the merchant at 0, so revoking
        // the 3000 collection undoes it in full.
        assertEquals(100000, card.balanceFen);
        assertEquals(0, merchant.balanceFen);
    }

    @Test
    public void scrollingToTheEndLoadsEachFurtherPageOfTodaysCollections() {
        final CashierWorld world = new CashierWorld();
        CashierServer.Merchant merchant = world.merchantWithReader("u1");
        CashierServer.Card card = world.server.addCard(CashierWorld.PAN, CashierWorld.PIN, 1000000);
        // There are 45 collections, of 100 to 144 fen. At 20 rows a page the list grows from 20 to
        // 40 to 45, and the last page is short.
        for (int i = 0; i < 45; i++) {
            world.server.addCollection(merchant, card, 100 + i);
        }
        world.readerNearby(true);
        world.startPayment(world.server.issue("u1", "13900139000", "REVOCATION", ""));
        Activity password = CashierWorld.open(CashierWorld.nextScreen(world.host));
        Activity payment = swipeAfterThePassword(world, password);
        Activity selection = CashierWorld.open(CashierWorld.nextScreen(payment, RevocationRecordSelectionActivity.class));
        final ListView records = (ListView) CashierWorld.view(selection, "revocation_list");
        // Only the first page is loaded when the screen opens.
        assertEquals(20, records.getAdapter().getCount());
        // rows recycled by scrolling show only the checked row's mark, and it moves to the next row picked
        records.performItemClick(records.getChildAt(0), 0, 0);
        // The height of one row sets the scroll steps below.
        int row = records.getChildAt(0).getHeight();
        // Selecting position 2 and laying out moves row 0 off screen, so its view can be recycled
        // for another position.
        records.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            // Three half-row steps upward bring position 0 back into view in a recycled row.
            records.scrollListBy(-row / 2);
        }
        // Two rows are on screen, and only the checked position 0 shows a mark, even though the
        // views were reused.
        assertEquals("[true, false]", checks(records));
        // Picking the second visible row moves the single mark there, and row 0 is unchecked.
        records.performItemClick(records.getChildAt(1), 1, 1);
        assertEquals("[false, true]", checks(records));

        // page 2: its rows reach the list only on the UI thread, while the list is told of them
        scrollToEnd(selection, records);
        // For two seconds the count must stay 20. The loop only sleeps and never runs the main
        // looper, so any change here would mean rows were added from another thread.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            assertEquals(20, records.getAdapter().getCount());
            CashierWorld.sleep(20);
        }
        // Page 2 brings the list to 40, and scrolling to the end again adds the last 5 rows, for
        // 45.
        waitForRows(records, 40);
        // page 3
        scrollToEnd(selection, records);
        waitForRows(records, 45);
    }

    /** Enters the right password, lets the reader be found and swipes the card; returns the payment screen. */
    private static Activity swipeAfterThePassword(CashierWorld world, Activity password) {
        // This is the password the merchant set up by merchantWithReader is expected to accept;
        // the next screen must be the revocation payment screen.
        CashierWorld.type(password, "shoudan_cancel_pwd", "secret1");
        CashierWorld.click(password, "shoudan_cancel_pwd_next");
        final Activity payment = CashierWorld.open(CashierWorld.nextScreen(password, RevocationPaymentActivity.class));
        world.findReader(payment);
        CashierWorld.waitFor("the reader waiting for the card", new Callable<Boolean>() {
            public Boolean call() {
                return CashierWorld.text(payment, "prompt").startsWith("请用刷卡器刷卡");
            }
        });
        // The card is swiped only once the prompt shows that the reader is waiting, so the swipe
        // is not lost.
        com.newland.me.MEReader.get().swipe(CashierWorld.CARD);
        return payment;
    }

    /**
     * Selects the last row and lays out the list, then calls the activity's own scroll listener
     * with the idle state. The activity is the list's OnScrollListener, and that call is what asks
     * for the next page.
     */
    private static void scrollToEnd(Activity selection, ListView records) {
        records.setSelection(records.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) selection).onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Reads the CheckBox of each row currently on screen, in on-screen order. For example, "[true,
     * false]" means the first visible row is checked.
     */
    private static String checks(ListView records) {
        List<Boolean> checks = new ArrayList<Boolean>();
        for (int i = 0; i < records.getChildCount(); i++) {
            checks.add(((CheckBox) records.getChildAt(i).findViewById(ResourceHelper.getId(records.getContext(), "if_selected"))).isChecked());
        }
        return checks.toString();
    }

    /**
     * The row count must match exactly, so a page loaded twice would also make the wait fail.
     */
    private static void waitForRows(final ListView records, final int rows) {
        CashierWorld.waitFor(rows + " records", new Callable<Boolean>() {
            public Boolean call() {
                return records.getAdapter().getCount() == rows;
            }
        });
    }
}
