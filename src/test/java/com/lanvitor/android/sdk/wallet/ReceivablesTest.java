package com.lanvitor.android.sdk.wallet;

import static com.lanvitor.android.sdk.wallet.Wallet.TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.activity.CollectActivity;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.sdk.wallet.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9: kReceivablesOpen and the collection screen hand the server's request over to the
 * cashier's FenvetixPayment, and their listeners get the outcome the cashier reports (the
 * cashier's checking of requests is not in yet: it answers that it is not available).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class ReceivablesTest {

    private static final String CASHIER_ANSWER = "收银台暂不可用";

    @Test
    public void receivablesRouteHandsTheActivationRequestToTheCashier() {
        final WalletServer server = Wallet.initReadyUser(0);
        Router.start(Wallet.host(), "scc://SCCPayReceivablesOpen/kReceivablesOpen");
        Wallet.await("cashier's answer", () -> CASHIER_ANSWER.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.posSecrets(TOKEN).size());
    }

    @Test
    public void collectionCreatesTheTransactionThenHandsItToTheCashier() {
        final WalletServer server = Wallet.initReadyUser(0);
        server.bindCard(TOKEN, Wallet.CARD, false);
        server.setPosActive(TOKEN);
        Wallet.refreshWalletInfo();
        // App turns POS collection off; a host that offers it turns it on.
        WalletSdk.getConfig().enablePosCollection(true);
        Router.start(Wallet.host(), "scc://open/myWallet");
        WalletActivity home = Wallet.opened(WalletActivity.class);
        home.findViewById(R.id.pos_collection_area).performClick();

        final CollectActivity collect = Wallet.opened(CollectActivity.class);
        Wallet.await("account", () -> Wallet.text(collect.getWindow().getDecorView(), R.id.tv_bank_card_suffix).equals("尾号0128"));
        assertEquals("工商银行", Wallet.text(collect.getWindow().getDecorView(), R.id.tv_bank_name));
        ((EditText) collect.findViewById(R.id.et_amount)).setText("88");
        collect.findViewById(R.id.tv_submit).performClick();
        Wallet.await("confirm step", () -> collect.findViewById(R.id.ll_step_confirm).getVisibility() == View.VISIBLE);
        assertEquals("88.00", Wallet.text(collect.getWindow().getDecorView(), R.id.tv_amount));
        assertEquals(1, server.posSecrets(TOKEN).size());

        Wallet.later();
        collect.findViewById(R.id.tv_submit).performClick();
        Wallet.await("cashier's answer", () -> CASHIER_ANSWER.equals(ShadowToast.getTextOfLatestToast()));
        // Not a collection result: the screen stays on the confirmation.
        assertFalse(collect.isFinishing());
    }
}
