package com.lanvitor.android.sdk.wallet;

import static com.lanvitor.android.sdk.wallet.Wallet.TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.activity.EarnestMoneyActivity;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.TransResultActivity;
import com.lanvitor.android.sdk.wallet.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The route kSccPayMargin/open shows the earnest-money accounts and recharges one from the wallet
 * balance with the pay password; more than the balance is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class EarnestMoneyTest {

    /** Taps recharge on the account; once the recharge methods are there, types the amount and submits. */
    private static NewChargeMethodActivity recharge(EarnestMoneyActivity margins, String amount) {
        final RecyclerView list = margins.findViewById(R.id.listView);
        // The first row's holder is created and bound directly to reach its recharge button.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.recharge).performClick();
        final NewChargeMethodActivity charge = Wallet.opened(NewChargeMethodActivity.class);
        final RecyclerView methods = charge.findViewById(R.id.listView);
        Wallet.await("recharge methods", () -> methods.getAdapter().getItemCount() == 1);
        // Pays from the wallet balance, the only method offered.
        Wallet.selectPayMethod(methods, "钱包余额");
        ((EditText) charge.findViewById(R.id.et_amount)).setText(amount);
        charge.findViewById(R.id.tv_submit).performClick();
        Wallet.await("password dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.gpv_pay_password)).setText(Wallet.PASSWORD);
        return charge;
    }

    @Test
    public void showsTheMarginAndRechargesItFromTheBalance() {
        // Amounts are in hundredths: a balance of 80.00 and a margin of 100.00, matching the
        // 100.00元 shown.
        final WalletServer server = Wallet.initReadyUser(8000);
        server.addMargin(TOKEN, "M1", "拍卖保证金", "MARGIN_AUCTION", 10000);
        Wallet.refreshWalletInfo();

        Router.start(RuntimeEnvironment.getApplication(), "scc://open/kSccPayMargin");
        final EarnestMoneyActivity margins = Wallet.opened(EarnestMoneyActivity.class);
        final RecyclerView list = margins.findViewById(R.id.listView);
        Wallet.await("margins", () -> list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals("拍卖保证金", Wallet.text(holder.itemView, R.id.earnest_money_name));
        assertEquals("余留金额：100.00元", Wallet.text(holder.itemView, R.id.remaining_amount));

        recharge(margins, "50");
        TransResultActivity result = Wallet.awaitOpened(TransResultActivity.class);
        assertEquals("成功充值50.00元", Wallet.text(result.getWindow().getDecorView(), R.id.tv_message));
        // Recharging 50.00 moves 5000: the margin goes from 10000 to 15000 and the balance from
        // 8000 to 3000.
        assertEquals(15000, server.marginBalance(TOKEN, "M1"));
        assertEquals(3000, server.balance(TOKEN));

        // More than the balance left is refused, and nothing moves.
        Wallet.later();
        // A second 50.00 exceeds the 30.00 left. It is refused with a toast, the screen stays
        // open, and both balances stay as they were.
        NewChargeMethodActivity charge = recharge(margins, "50");
        Wallet.await("refused", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(charge.isFinishing());
        assertEquals(3000, server.balance(TOKEN));
        assertEquals(15000, server.marginBalance(TOKEN, "M1"));
    }
}
