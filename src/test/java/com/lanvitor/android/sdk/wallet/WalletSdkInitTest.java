package com.lanvitor.android.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.draranex.auction.App;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.sdk.wallet.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;

/**
 * WalletSdk.init as App.initWallet calls it: the business code, the wallet server of the
 * build type, POS collection off and withdraw on; the wallet then works against the server set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class WalletSdkInitTest {

    @Test
    public void initAsAppSetsTheServerOfTheBuildTypeAndTheSwitches() throws Exception {
        // App.onCreate ran initWallet; it runs again here for each build type.
        App app = (App) RuntimeEnvironment.getApplication();
        // initWallet is looked up by name among App's declared methods; setAccessible lets the
        // call through whatever its access.
        Method initWallet = App.class.getDeclaredMethod("initWallet");
        initWallet.setAccessible(true);
        Map<BuildType, String> servers = new EnumMap<>(BuildType.class);
        for (BuildType buildType : BuildType.values()) {
            // Sdk.init comes first, because initWallet picks the wallet server from the build type
            // set here.
            Sdk.init(app, buildType, () -> AccountInfo.NOT_LOGIN);
            initWallet.invoke(app);
            servers.put(buildType, WalletSdk.getConfig().getWalletServerBaseUrl());
            assertEquals("YOUR_BUSINESS_CODE", WalletSdk.getConfig().getPayAlias());
        }
        // DEV and TEST share the development server; PRE and PROD have their own.
        assertEquals(servers.get(BuildType.DEV), servers.get(BuildType.TEST));
        // DEV and TEST share one URL, so three distinct URLs means PRE and PROD each differ from
        // it and from each other.
        assertEquals(3, new HashSet<>(servers.values()).size());

        // Against the server set (here the one on this machine), the home shows the balance and
        // leaves POS collection out.
        final WalletServer server = Wallet.initReadyUser(990);
        Router.start(Wallet.host(), "scc://open/myWallet");
        final WalletActivity home = Wallet.opened(WalletActivity.class);
        // The balance arrives with the info request, so the text is polled until it appears.
        Wallet.await("balance", () -> Wallet.text(home.getWindow().getDecorView(), R.id.balance_tv).equals("9.90"));
        assertEquals(View.GONE, home.findViewById(R.id.pos_collection_area).getVisibility());
        assertTrue(server.requests.contains("POST /wallet/v2/info.json"));
    }
}
