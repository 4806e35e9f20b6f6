package com.lanvitor.android.sdk.wallet;

import static com.lanvitor.android.sdk.wallet.Wallet.TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.NewWithdrawActivity;
import com.lanvitor.android.sdk.wallet.activity.PayOrRechargeActivity;
import com.lanvitor.android.sdk.wallet.activity.QuickPayResultActivity;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.sdk.wallet.activity.WithdrawConfrimActivity;
import com.lanvitor.android.sdk.wallet.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the wallet home, a recharge through a bound card and a withdrawal to it move money
 * on the server and show the result; the withdrawal's amount is checked first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class RechargeWithdrawTest {

    /**
     * Opens the home and waits for its wallet info, which is shown by the recharge/withdraw row.
     */
    private static WalletActivity home() {
        Router.start(Wallet.host(), "scc://open/myWallet");
        final WalletActivity home = Wallet.opened(WalletActivity.class);
        Wallet.await("wallet info", () -> home.findViewById(R.id.recharge_withdraw_container).getVisibility() == View.VISIBLE);
        return home;
    }

    /**
     * Only a dialog that has the grid gpv_pay_password counts as the password dialog.
     */
    private static void enterInDialog(String password) {
        Wallet.await("password dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gpv_pay_password) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.gpv_pay_password)).setText(password);
    }

    @Test
    public void rechargeThroughABoundCardRaisesTheBalance() {
        WalletServer server = Wallet.initReadyUser(0);
        server.bindCard(TOKEN, Wallet.CARD, true);
        home().findViewById(R.id.recharge_tv).performClick();

        final NewChargeMethodActivity charge = Wallet.opened(NewChargeMethodActivity.class);
        ((EditText) charge.findViewById(R.id.et_amount)).setText("100");
        final RecyclerView methods = charge.findViewById(R.id.listView);
        Wallet.await("recharge methods", () -> methods.getAdapter().getItemCount() > 0);
        Wallet.selectPayMethod(methods, "银行卡快捷充值");
        charge.findViewById(R.id.tv_submit).performClick();

        PayOrRechargeActivity cards = Wallet.opened(PayOrRechargeActivity.class);
        final ListView list = cards.findViewById(R.id.bank_cards_lv);
        // The one card bound above is the only row.
        Wallet.await("cards", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        enterInDialog(Wallet.PASSWORD);

        QuickPayResultActivity result = Wallet.awaitOpened(QuickPayResultActivity.class);
        assertEquals("充值成功", Wallet.text(result.getWindow().getDecorView(), R.id.trade_result_tv));
        assertEquals("100.00元", Wallet.text(result.getWindow().getDecorView(), R.id.actual_pay_tv));
        // 100.00 yuan, in cents.
        assertEquals(10000, server.balance(TOKEN));
    }

    @Test
    public void withdrawChecksTheAmountThenPaysOutToTheCard() {
        // 10000 cents is shown as "可转余额100.00元，".
        final WalletServer server = Wallet.initReadyUser(10000);
        server.bindCard(TOKEN, Wallet.CARD, true);
        home().findViewById(R.id.withdraw_tv).performClick();

        final NewWithdrawActivity withdraw = Wallet.awaitOpened(NewWithdrawActivity.class);
        Wallet.await("card and balance", () -> Wallet.text(withdraw.getWindow().getDecorView(), R.id.tv_bank_num).equals("尾号0128")
                && Wallet.text(withdraw.getWindow().getDecorView(), R.id.balance_tip_tv).equals("可转余额100.00元，"));
        final View submit = withdraw.findViewById(R.id.tv_submit);
        EditText amount = withdraw.findViewById(R.id.et_amount);

        // More than the balance: the server's check refuses it, and it can't be submitted.
        amount.setText("500");
        // The first later() lets the typed amount reach the server's check, and the second lets
        // its answer settle before the button is read.
        Wallet.later();
        Wallet.await("amount check", () -> server.requests.contains("POST /withdraw/checkAmount.json"));
        Wallet.later();
        assertFalse(submit.isEnabled());

        // Within the balance, so the fee check passes and submit is enabled.
        amount.setText("50");
        Wallet.later();
        Wallet.await("fee", submit::isEnabled);
        submit.performClick();
        enterInDialog(Wallet.PASSWORD);

        WithdrawConfrimActivity done = Wallet.awaitOpened(WithdrawConfrimActivity.class);
        View root = done.getWindow().getDecorView();
        assertEquals("￥ 50.00", Wallet.text(root, R.id.tv_withdraw_amount));
        assertEquals("￥ 48.00", Wallet.text(root, R.id.tv_real_arrive_amount));
        assertEquals("预计2小时内到账", Wallet.text(root, R.id.tv_time));
        // 48.00 arrives within hours, for a fee of 2.00.
        assertEquals(5000, server.balance(TOKEN));
    }

    @Test
    public void aChangedAmountWaitsForItsOwnFeeCheck() {
        final WalletServer server = Wallet.initReadyUser(10000);
        server.bindCard(TOKEN, Wallet.CARD, true);
        home().findViewById(R.id.withdraw_tv).performClick();
        final NewWithdrawActivity withdraw = Wallet.awaitOpened(NewWithdrawActivity.class);
        Wallet.await("card", () -> Wallet.text(withdraw.getWindow().getDecorView(), R.id.tv_bank_num).equals("尾号0128"));
        final View submit = withdraw.findViewById(R.id.tv_submit);
        EditText amount = withdraw.findViewById(R.id.et_amount);
        amount.setText("50");
        Wallet.later();
        Wallet.await("fee", submit::isEnabled);

        // The fee checked for 50.00 does not stand for 60.00.
        amount.setText("60");
        // Changing the amount disables submit at once, until the fee for the new amount comes
        // back.
        assertFalse(submit.isEnabled());
        Wallet.later();
        Wallet.await("fee", submit::isEnabled);
        submit.performClick();
        enterInDialog(Wallet.PASSWORD);
        Wallet.awaitOpened(WithdrawConfrimActivity.class);
        // 10000 - 6000 cents: 60.00 was taken, not the 50.00 checked first.
        assertEquals(4000, server.balance(TOKEN));
    }
}
