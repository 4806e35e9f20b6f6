package com.draranex.auction.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.draranex.auction.RNTestSupport;
import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.AccountLogEvent;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The routes UserAccount set, remove and privilege, and privilege/get.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private static final String SCHEME = "yichengpaizunxiangban://";
    private Application app;
    /**
     * Notices arrive in the order the listener is called. Only the latest one is asserted, so
     * earlier entries do not matter.
     */
    private final List<String> notices = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RNTestSupport.startAsApp(app);
        // A new listener is registered in every setUp, and it adds to this test's list.
        Sdk.accountObservable().registerListener(new AccountLogEvent.OnAccountChangedListener() {
            @Override
            public void onAccountLoggedIn(AccountInfo accountInfo, boolean fromCache) {
                notices.add("in " + accountInfo.getUserId());
            }

            @Override
            public void onAccountLoggedOut(AccountInfo lastAccount, boolean passive) {
                notices.add("out " + lastAccount.getUserId());
            }
        });
    }

    /**
     * This returns only the first result, and only if the callback ran before call() returned. The
     * looper is not idled here, so a result posted later reads as null.
     */
    private Map<String, Object> call(String protocol) {
        final List<Map<String, Object>> results = new ArrayList<>();
        Router.parse(protocol).call(app, new Callback() {
            @Override
            public void onResult(Map<String, Object> result) {
                results.add(result);
            }
        });
        return results.isEmpty() ? null : results.get(0);
    }

    @Test
    public void userAccountRoutesLogInHandOutTheShopAndLogOut() {
        // The roles value is stored as the account extra KEY_USER_ROLE. The token goes to the
        // SDK's account info.
        Router.start(app, SCHEME + "set/UserAccount?userId=u9&userToken=t9&userPhone=139&shopCode=s9&roles=admin");
        // Idling lets the posted login work finish before the account is read.
        shadowOf(Looper.getMainLooper()).idle();
        AccountInfo account = AccountUtil.getCurrentAccountInfo();
        assertEquals("u9", account.getUserId());
        assertEquals("t9", Sdk.getLazyPattern().getAccountInfo().getToken());
        assertEquals("admin", account.getExtra(AccountUtil.KEY_USER_ROLE));
        assertEquals("in u9", notices.get(notices.size() - 1));

        // Both routes must report the shop from the same login.
        assertEquals("s9", call(SCHEME + "privilege/UserAccount").get("shopCode"));
        assertEquals("s9", call(SCHEME + "get/privilege").get("shopCode"));

        // Without the shop the login is refused.
        assertEquals(-1, Router.start(app, SCHEME + "set/UserAccount?userId=u10&userToken=t10"));
        shadowOf(Looper.getMainLooper()).idle();
        // The refused route leaves the earlier account in place.
        assertEquals("u9", AccountUtil.getCurrentAccountInfo().getUserId());

        Router.start(app, SCHEME + "remove/UserAccount");
        // Idling delivers the logout so that the listener records it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountUtil.getCurrentAccountInfo().isLoggedIn());
        assertEquals("out u9", notices.get(notices.size() - 1));
    }
}
