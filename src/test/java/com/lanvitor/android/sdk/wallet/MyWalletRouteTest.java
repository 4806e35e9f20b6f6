package com.lanvitor.android.sdk.wallet;

import static com.lanvitor.android.sdk.wallet.Wallet.TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.sdk.wallet.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The route myWallet/open (and open.present) shows the wallet home with the server's balance;
 * myWallet/getBalance answers the balance through the router.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class MyWalletRouteTest {

    @Test
    public void openShowsTheBalanceFromTheServer() {
        // Balance is in cents: 123456 is shown as "1,234.56" once the server's answer arrives.
        WalletServer server = Wallet.initReadyUser(123456);
        server.bindCard(TOKEN, Wallet.CARD, true);
        Application app = RuntimeEnvironment.getApplication();

        Router.start(app, "scc://open/myWallet");
        Intent intent = shadowOf(app).peekNextStartedActivity();
        // Router.start was given the Application, not an Activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK to start a screen.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        final WalletActivity home = Wallet.opened(WalletActivity.class);
        // The balance loads asynchronously, so the test waits for the text instead of reading it
        // right after setup.
        Wallet.await("balance", () -> Wallet.text(home.getWindow().getDecorView(), R.id.balance_tv).equals("1,234.56"));
        View root = home.getWindow().getDecorView();
        assertEquals("1张", Wallet.text(root, R.id.bank_card_count_tv));
        assertEquals("冻结金额 0.00元", Wallet.text(root, R.id.frozen_balance_tv));
        // App turns POS collection off.
        assertEquals(View.GONE, root.findViewById(R.id.pos_collection_area).getVisibility());

        // opened() already took the first intent, so the next started one belongs to the present
        // route.
        Router.start(app, "scc://open.present/myWallet");
        assertEquals(WalletActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHostThatTurnsWithdrawOffHidesIt() {
        Wallet.initReadyUser(5000);
        // Turned off after Wallet.init, which turns withdraw on, and before the home opens.
        WalletSdk.getConfig().enableWithdraw(false);
        Router.start(RuntimeEnvironment.getApplication(), "scc://open/myWallet");
        final WalletActivity home = Wallet.opened(WalletActivity.class);
        Wallet.await("balance", () -> Wallet.text(home.getWindow().getDecorView(), R.id.balance_tv).equals("50.00"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.recharge_tv).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.withdraw_tv).getVisibility());
    }

    @Test
    public void getBalanceAnswersTheBalanceAndAnEmptyMapWhenTheServerRefuses() {
        WalletServer server = Wallet.initReadyUser(5000);
        Application app = RuntimeEnvironment.getApplication();
        final List<Map<String, Object>> results = new ArrayList<>();

        Router.parse("scc://getBalance/myWallet").call(app, results::add);
        // The answer comes later through the callback, so the test waits for it before reading.
        Wallet.await("balance answer", () -> results.size() == 1);
        // The balance in the answer is a Long in cents, so 5000L, not 5000.
        assertEquals(5000L, results.get(0).get("balance"));

        // An account the server does not know (HTTP 401) gets an answer without a balance.
        server.clear();
        Router.parse("scc://getBalance/myWallet").call(app, results::add);
        Wallet.await("refused answer", () -> results.size() == 2);
        assertTrue(results.get(1).isEmpty());
    }
}
