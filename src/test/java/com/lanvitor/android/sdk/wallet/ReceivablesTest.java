package com.lanvitor.android.sdk.wallet;

import static com.lanvitor.android.sdk.wallet.Wallet.TOKEN;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.server.CashierServer;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.fenvetix.cashier.ui.phone.collection.CollectionPaymentActivity;
import com.fenvetix.cashier.ui.phone.myaccount.FenvetixServiceProtocolActivity;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.activity.CollectActivity;
import com.lanvitor.android.sdk.wallet.activity.TransResultActivity;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.sdk.wallet.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The route kReceivablesOpen and the collection screen hand the request the wallet server got from
 * the cashier's platform over to FenvetixPayment, which opens the cashier's screen for it; the
 * outcome the cashier reports reaches the wallet's listeners. A request the cashier does not know
 * is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class ReceivablesTest {

    /** The cashier's server on this machine, issuing the wallet server's requests. */
    private static CashierServer cashier(WalletServer server) {
        // Reset so that no merchant or request from an earlier test remains.
        CashierServer cashier = CashierServer.get();
        cashier.reset();
        // Leaves the cashier SDK so its state from an earlier test does not carry over before the
        // base URL changes.
        FenvetixPayment.getInstance().exitSDK();
        AppConfig.baseUrl = cashier.url();
        // With null (as in the first test), no request the cashier knows is issued.
        server.useCashier(cashier::issue);
        return cashier;
    }

    private static Intent awaitCashierScreen() {
        // peek waits without taking the intent; get then takes it, so the next wait sees only
        // newer screens.
        Wallet.await("cashier screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void receivablesRouteOpensTheCashiersActivationAndHearsItsOutcome() {
        WalletServer server = Wallet.initReadyUser(0);
        // No bindUser here, so u1 has no merchant and the cashier starts with registration.
        cashier(server);
        Router.start(Wallet.host(), "scc://SCCPayReceivablesOpen/kReceivablesOpen");
        // A user without a merchant starts with the cashier's agreement.
        assertEquals(FenvetixServiceProtocolActivity.class.getName(), awaitCashierScreen().getComponent().getClassName());
        // The business code tells which flow the cashier runs for the wallet.
        assertEquals(BusinessCode.MERCHANT_REGISTER, FenvetixPayment.getInstance().getBusinessCode());

        // The cashier reports the registration done.
        FenvetixPayment.getInstance().onPaymentSuccess("");
        Wallet.await("activated", () -> "开通POS机收款成功".equals(ShadowToast.getTextOfLatestToast()));

        // A request the cashier did not issue is refused, and the wallet shows why.
        server.useCashier(null);
        Router.start(Wallet.host(), "scc://SCCPayReceivablesOpen/kReceivablesOpen");
        Wallet.await("refused", () -> "交易请求无效".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void collectionCreatesTheTransactionAndTheCashierCollectsIt() {
        final WalletServer server = Wallet.initReadyUser(0);
        server.bindCard(TOKEN, Wallet.CARD, false);
        server.setPosActive(TOKEN);
        CashierServer cashier = cashier(server);
        // With a merchant bound to u1, collection skips registration and goes to the card reader.
        cashier.bindUser("u1", cashier.addMerchant("示例小店", "13800138000", "secret1"));
        // Loads the wallet info, now with POS active, before the home opens.
        Wallet.refreshWalletInfo();
        // App turns POS collection off; a host that offers it turns it on.
        WalletSdk.getConfig().enablePosCollection(true);
        Router.start(Wallet.host(), "scc://open/myWallet");
        WalletActivity home = Wallet.opened(WalletActivity.class);
        home.findViewById(R.id.pos_collection_area).performClick();

        final CollectActivity collect = Wallet.opened(CollectActivity.class);
        // "尾号0128" shows the last four digits of CARD.
        Wallet.await("account", () -> Wallet.text(collect.getWindow().getDecorView(), R.id.tv_bank_card_suffix).equals("尾号0128"));
        assertEquals("工商银行", Wallet.text(collect.getWindow().getDecorView(), R.id.tv_bank_name));
        ((EditText) collect.findViewById(R.id.et_amount)).setText("88");
        collect.findViewById(R.id.tv_submit).performClick();
        Wallet.await("confirm step", () -> collect.findViewById(R.id.ll_step_confirm).getVisibility() == View.VISIBLE);
        // The "88" that was typed is shown as "88.00" on the confirm step.
        assertEquals("88.00", Wallet.text(collect.getWindow().getDecorView(), R.id.tv_amount));

        // later() makes the second tap on tv_submit count.
        Wallet.later();
        collect.findViewById(R.id.tv_submit).performClick();
        // The cashier takes the amount of the request to the card reader's payment screen.
        Intent pay = awaitCashierScreen();
        assertEquals(CollectionPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("88.00", ((PaymentForCallTransInfo) pay.getSerializableExtra("trans_info")).getAmount());

        // The cashier reports the collection done: the wallet shows its result.
        FenvetixPayment.getInstance().onPaymentSuccess("");
        TransResultActivity result = Wallet.awaitOpened(TransResultActivity.class);
        assertEquals("成功收款88.00元", Wallet.text(result.getWindow().getDecorView(), R.id.tv_message));
    }
}
