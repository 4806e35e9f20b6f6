package com.lanvitor.android.sdk.wallet;

import static com.lanvitor.android.sdk.wallet.Wallet.TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.server.CashierServer;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.fenvetix.cashier.ui.phone.collection.CollectionPaymentActivity;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.activity.PayActivity;
import com.lanvitor.android.sdk.wallet.activity.PayOrRechargeActivity;
import com.lanvitor.android.sdk.wallet.activity.QuickPayResultActivity;
import com.lanvitor.android.sdk.wallet.activity.TransResultActivity;
import com.lanvitor.android.sdk.wallet.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The route payment/open prepares the order, offers the server's pay methods and pays: from the
 * balance (a wrong pay password is refused), with a bound card, and through Alipay and the
 * cashier's card reader, which hand the outcome back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class PaymentRouteTest {

    /**
     * The answers the payment route gives, in order. "result" is 0 for paid and 1 for not paid.
     * JUnit builds a new instance, so a new list, for each test.
     */
    private final List<Map<String, Object>> results = new ArrayList<>();

    /** Opens the pay screen as the route does, with the method chosen. */
    private PayActivity open(String orderCode, String amount, String method) {
        // The pay screens read the wallet info, so it is loaded before the route starts.
        Wallet.refreshWalletInfo();
        // amount is the order's amount as text in yuan ("50.00"), unlike the server's balances in
        // cents.
        Router.parse("scc://open/payment?amount=" + amount + "&payerId=p1&payerType=1&businessCode=ORDER_PAY&orderCode="
                + orderCode).call(Wallet.host(), results::add);
        final PayActivity pay = Wallet.awaitOpened(PayActivity.class);
        final RecyclerView methods = pay.findViewById(R.id.listView);
        // The pay methods come from the server, so the test waits until the list has them.
        Wallet.await("pay methods", () -> methods.getAdapter().getItemCount() > 0);
        Wallet.selectPayMethod(methods, method);
        // tv_submit is enabled only once the fee for the chosen method is known.
        Wallet.await("fee", () -> pay.findViewById(R.id.tv_submit).isEnabled());
        return pay;
    }

    /**
     * Uses the latest dialog, so callers first wait until that dialog is the password one.
     */
    private static void enterInDialog(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.gpv_pay_password)).setText(password);
    }

    @Test
    public void balancePaysTheOrderAfterAWrongPasswordIsRefused() {
        // 10000 cents is 100.00, enough for the 50.00 order; 5000 remain after paying.
        WalletServer server = Wallet.initReadyUser(10000);
        server.addOrder("O100", "50.00");
        final PayActivity pay = open("O100", "50.00", "钱包余额");
        assertEquals("免手续费", Wallet.text(pay.getWindow().getDecorView(), R.id.fee_tip_tv));

        pay.findViewById(R.id.tv_submit).performClick();
        Wallet.await("password dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gpv_pay_password) != null);
        enterInDialog("111111");
        // The refusal is the dialog that has tv_right.
        Wallet.await("refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_right) != null);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("支付密码错误，您还可以输入4次", Wallet.text(refusal.getWindow().getDecorView(), R.id.tv_message));
        assertFalse(server.isPaid("O100"));

        // Entering it again reopens the password dialog.
        refusal.findViewById(R.id.tv_right).performClick();
        // Any dialog other than the refusal means the password dialog is back.
        Wallet.await("password again", () -> ShadowDialog.getLatestDialog() != refusal);
        enterInDialog(Wallet.PASSWORD);
        Wallet.await("paid", () -> results.size() == 1);
        assertEquals(0, results.get(0).get("result"));
        assertTrue(server.isPaid("O100"));
        // 10000 - 5000 cents for the 50.00 order.
        assertEquals(5000, server.balance(TOKEN));
        assertTrue(pay.isFinishing());
        TransResultActivity result = Wallet.opened(TransResultActivity.class);
        assertEquals("成功支付50.00元", Wallet.text(result.getWindow().getDecorView(), R.id.tv_message));
        // The trade server hears that the order is paid.
        Wallet.await("paid in process", () -> server.isPaidInProcess("O100"));
    }

    @Test
    public void aBoundCardPaysTheOrderWithItsFee() {
        WalletServer server = Wallet.initReadyUser(0);
        server.bindCard(TOKEN, Wallet.CARD, true);
        server.addOrder("O200", "30.00");
        PayActivity pay = open("O200", "30.00", "银行卡快捷支付");
        // The fee is 0.18 on 30.00, so the card is charged 30.18, as the card list and the result
        // show.
        assertEquals("手续费0.18元", Wallet.text(pay.getWindow().getDecorView(), R.id.fee_tip_tv));

        pay.findViewById(R.id.tv_submit).performClick();
        PayOrRechargeActivity cards = Wallet.opened(PayOrRechargeActivity.class);
        assertEquals("30.18", Wallet.text(cards.getWindow().getDecorView(), R.id.tv_amount));
        final ListView list = cards.findViewById(R.id.bank_cards_lv);
        Wallet.await("cards", () -> list.getAdapter().getCount() == 1);
        // The adapter builds the only card's row, and clicking it picks that card.
        list.getAdapter().getView(0, null, list).performClick();
        Wallet.await("password dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gpv_pay_password) != null);
        enterInDialog(Wallet.PASSWORD);

        QuickPayResultActivity result = Wallet.awaitOpened(QuickPayResultActivity.class);
        View root = result.getWindow().getDecorView();
        assertEquals("支付成功", Wallet.text(root, R.id.trade_result_tv));
        assertEquals("30.18元", Wallet.text(root, R.id.actual_pay_tv));
        // No wait here: the route has already answered by the time the result screen starts.
        assertEquals(0, results.get(0).get("result"));
        assertTrue(server.isPaid("O200"));
    }

    @Test
    public void alipayAndTheCardReaderHandTheOutcomeBack() {
        WalletServer server = Wallet.initReadyUser(0);
        server.addOrder("O300", "20.00");
        PayActivity pay = open("O300", "20.00", "支付宝");
        pay.findViewById(R.id.tv_submit).performClick();
        // The Alipay stand-in answers that the user did not pay.
        Wallet.await("alipay answer", () -> results.size() == 1);
        // 1 means the route reports the order as not paid.
        assertEquals(1, results.get(0).get("result"));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(server.isPaid("O300"));

        // POS collection settles to a bound card; the cashier's platform issues the request.
        server.bindCard(TOKEN, Wallet.CARD, true);
        server.setPosActive(TOKEN);
        CashierServer cashier = CashierServer.get();
        // The order of these steps matches ReceivablesTest.cashier: reset the server, leave the
        // SDK, and only then point AppConfig at this server.
        cashier.reset();
        FenvetixPayment.getInstance().exitSDK();
        AppConfig.baseUrl = cashier.url();
        // The wallet server has its POS requests issued by the cashier, so the cashier knows the
        // request it later gets.
        server.useCashier(cashier::issue);
        // u1 is init's user; with a merchant bound to u1, the payment goes straight to the card
        // reader.
        cashier.bindUser("u1", cashier.addMerchant("示例小店", "13800138000", "secret1"));
        server.addOrder("O301", "20.00");
        pay = open("O301", "20.00", "POS机刷储蓄卡");
        pay.findViewById(R.id.tv_submit).performClick();
        // The cashier opens its card payment for the order's amount, then reports it paid.
        Wallet.await("cashier screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent, so later waits see only newer screens.
        Intent collection = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CollectionPaymentActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals("20.00", ((PaymentForCallTransInfo) collection.getSerializableExtra("trans_info")).getAmount());
        // Reports success as the cashier would; the route then answers a second time.
        FenvetixPayment.getInstance().onPaymentSuccess("");
        Wallet.await("cashier answer", () -> results.size() == 2);
        assertEquals(0, results.get(1).get("result"));
    }
}
