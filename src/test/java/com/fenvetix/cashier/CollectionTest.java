/*
 * A Robolectric test that runs one card collection end to end through CashierWorld. The partner
 * starts the payment, the paired reader is found, and the card is swiped with its PIN. The server
 * moves the amount from the card to the merchant. The signed slip goes to the server, and the
 * result screen reports success back to the partner and closes the screens.
 */
package com.fenvetix.cashier;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvetix.cashier.server.CashierServer;
import com.fenvetix.cashier.ui.phone.BillSignatureActivity;
import com.fenvetix.cashier.ui.phone.ConfirmResultActivity;
import com.fenvetix.cashier.ui.phone.collection.CollectionPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A collection from the partner's request to the card, the PIN, the server, the slip and the result. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    @Test
    public void cardIsSwipedWithItsPinAndTheCollectionIsReportedToThePartner() {
        final CashierWorld world = new CashierWorld();
        CashierServer.Merchant merchant = world.merchantWithReader("u1");
        // The card starts with 100000 in balanceFen and holds the same PIN the holder types later.
        final CashierServer.Card card = world.server.addCard(CashierWorld.PAN, CashierWorld.PIN, 100000);
        world.readerNearby(true);

        // A request for 12.50 comes to 1250 in fen, the amount the balances below move.
        world.startPayment(world.server.issue("u1", "13900139000", "COLLECTION", "12.50"));
        Intent intent = CashierWorld.nextScreen(world.host);
        assertEquals(CollectionPaymentActivity.class.getName(), intent.getComponent().getClassName());
        final Activity payment = CashierWorld.open(intent);
        world.findReader(payment);
        CashierWorld.swipeAndEnterPin(payment, CashierWorld.PIN);

        Intent slip = CashierWorld.nextScreen(payment);
        assertEquals(BillSignatureActivity.class.getName(), slip.getComponent().getClassName());
        // The card loses 100000 - 1250 = 98750 and the merchant gains 1250, so the server has
        // booked the trade before the slip screen opens.
        assertEquals(98750, card.balanceFen);
        assertEquals(1250, merchant.balanceFen);
        final CashierServer.Trade trade = world.server.trades("18X").get(0);

        // the card holder signs the slip; it goes to the server with the transaction
        Activity signing = CashierWorld.open(slip);
        FrameLayout area = (FrameLayout) CashierWorld.view(signing, "sign_area");
        // A down at (10, 10) and a move to (60, 40) draw one stroke, so the slip has a signature
        // to send.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0);
        area.getChildAt(0).dispatchTouchEvent(down);
        area.getChildAt(0).dispatchTouchEvent(move);
        CashierWorld.click(signing, "sign_confirm");
        Intent result = CashierWorld.nextScreen(signing);
        assertEquals(ConfirmResultActivity.class.getName(), result.getComponent().getClassName());
        // The signature reaches the server on the same trade that was booked during the swipe.
        assertEquals("true", trade.fields.get("signed"));

        Activity done = CashierWorld.open(result);
        assertEquals("收款成功", CashierWorld.text(done, "result_title"));
        CashierWorld.click(done, "button_left");
        assertTrue(world.outcome.events.toString(), world.outcome.has("SUCCEED:COLLECTION"));
        // The left button both reports success to the partner and finishes the payment screen as
        // well as the result screen.
        assertTrue(done.isFinishing() && payment.isFinishing());
    }
}
