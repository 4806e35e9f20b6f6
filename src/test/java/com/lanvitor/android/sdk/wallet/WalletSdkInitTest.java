package com.lanvitor.android.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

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

/**
 * Job 1: WalletSdk.init as App.initWallet calls it: the business code, the wallet server of the
 * build type, POS collection off and withdraw on; the wallet then works against the server set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class WalletSdkInitTest {

    /** App.initWallet's call. */
    private static void initAsApp() {
        WalletSdk.init()
                .setBusinessCode("YOUR_BUSINESS_CODE")
                .setWalletServerBaseUrl(Sdk.getHostInfo().getBuildType().select(new BuildType.Selector<String>() {
                    @Override public String onBuildTypeDev() {
                        return "http://spay.dev.dasouche.net/";
                    }

                    @Override public String onBuildTypeTest() {
                        return "http://spay.dev.dasouche.net/";
                    }

                    @Override public String onBuildTypePre() {
                        return "http://scashier-web.prepub.lanvitor.com/";
                    }

                    @Override public String onBuildTypeProd() {
                        return "http://spay.lanvitor.com/";
                    }
                }))
                .enablePosCollection(false)
                .enableWithdraw(true);
    }

    @Test
    public void initAsAppSetsTheServerOfTheBuildTypeAndTheSwitches() {
        String[] servers = {"http://spay.dev.dasouche.net/", "http://spay.dev.dasouche.net/",
                "http://scashier-web.prepub.lanvitor.com/", "http://spay.lanvitor.com/"};
        for (BuildType buildType : BuildType.values()) {
            Sdk.init(RuntimeEnvironment.getApplication(), buildType, () -> AccountInfo.NOT_LOGIN);
            initAsApp();
            assertEquals(servers[buildType.ordinal()], WalletSdk.getConfig().getWalletServerBaseUrl());
        }
        assertEquals("YOUR_BUSINESS_CODE", WalletSdk.getConfig().getPayAlias());

        // Against the server set (here the one on this machine), the home shows the balance and
        // leaves POS collection out.
        final WalletServer server = Wallet.initReadyUser(990);
        Router.start(Wallet.host(), "scc://open/myWallet");
        final WalletActivity home = Wallet.opened(WalletActivity.class);
        Wallet.await("balance", () -> Wallet.text(home.getWindow().getDecorView(), R.id.balance_tv).equals("9.90"));
        assertEquals(View.GONE, home.findViewById(R.id.pos_collection_area).getVisibility());
        assertTrue(server.requests.contains("POST /wallet/v2/info.json"));
    }
}
