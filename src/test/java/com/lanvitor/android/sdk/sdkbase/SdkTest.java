package com.lanvitor.android.sdk.sdkbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sdk.init as App calls it, account notices, build types and base URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /**
     * Static and read by the lazy initial on every call. A test that sets it puts NOT_LOGIN back,
     * because other tests share it.
     */
    private static AccountInfo sCurrent = AccountInfo.NOT_LOGIN;

    /** As App.initSdkBase: the build type from the BUILD_TYPE meta-data, the account read lazily. */
    static void initAsApp(Application app) throws PackageManager.NameNotFoundException {
        String buildType = app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("BUILD_TYPE");
        // getOrThrow throws IllegalArgumentException for an unknown or null name (see
        // buildTypesSelectTheirValueAndUrl).
        Sdk.init(app, BuildType.getOrThrow(buildType), new Sdk.LazyInitial() {
            @Override
            public AccountInfo getAccountInfo() {
                return sCurrent;
            }
        });
    }

    @Test
    public void initReadsTheHostAndNotifiesAccountListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        initAsApp(app);

        HostInfo hostInfo = Sdk.getHostInfo();
        assertEquals("yichengpaizunxiangban", hostInfo.getAppName());
        assertEquals("3.8.5", hostInfo.getVersionName());
        assertEquals(385, hostInfo.getVersionCode());
        assertSame(BuildType.DEV, hostInfo.getBuildType());
        assertSame(app, hostInfo.getApplication());
        assertEquals("yichengpaizunxiangban", hostInfo.getScheme());

        // The account is asked for each time, so a login after init shows at once.
        assertFalse(Sdk.getLazyPattern().getAccountInfo().isLoggedIn());
        // Without a login the token is empty, not null.
        assertEquals("", Sdk.getLazyPattern().getAccountInfo().getToken());
        sCurrent = new AccountInfo("u1", "tok", "shop9", "138",
                Collections.<String, Object>singletonMap("userRoles", "admin"));
        assertEquals("tok", Sdk.getLazyPattern().getAccountInfo().getToken());
        assertEquals("admin", Sdk.getLazyPattern().getAccountInfo().getExtra("userRoles"));

        final List<String> events = new ArrayList<>();
        Sdk.accountObservable().registerListener(new AccountLogEvent.OnAccountChangedListener() {
            @Override
            public void onAccountLoggedIn(AccountInfo accountInfo, boolean fromCache) {
                events.add("in " + accountInfo.getUserId() + " " + fromCache);
            }

            @Override
            public void onAccountLoggedOut(AccountInfo lastAccount, boolean passive) {
                events.add("out " + lastAccount.getUserId() + " " + passive);
            }
        });
        Sdk.accountNotifier().notifyAccountLoggedIn(sCurrent, false);
        Sdk.accountNotifier().notifyAccountLoggedOut(sCurrent, true);
        // Listeners are called within the notify call, in the order of the calls.
        assertEquals("[in u1 false, out u1 true]", events.toString());
        sCurrent = AccountInfo.NOT_LOGIN;
    }

    @Test
    public void buildTypesSelectTheirValueAndUrl() throws Exception {
        initAsApp(RuntimeEnvironment.getApplication());
        assertSame(BuildType.PRE, BuildType.getOrThrow("PRE"));
        for (String unknown : new String[]{"STAGING", null}) {
            try {
                BuildType.getOrThrow(unknown);
                fail("no build type " + unknown);
            } catch (IllegalArgumentException expected) {
            }
        }

        // Values are given as dev, test, pre, prod, so PRE picks the third, "2".
        assertEquals("2", BuildType.PRE.select("0", "0", "2", "1"));
        assertEquals("test", BuildType.TEST.select(new BuildType.Selector<String>() {
            @Override public String onBuildTypeDev() { return "dev"; }
            @Override public String onBuildTypeTest() { return "test"; }
            @Override public String onBuildTypePre() { return "pre"; }
            @Override public String onBuildTypeProd() { return "prod"; }
        }));

        Application app = RuntimeEnvironment.getApplication();
        BaseUrlSelector.Builder builder = new BaseUrlSelector.Builder()
                .setProdUrl("https://prod").setPreUrl("http://pre").setDevUrl("http://dev");
        // Indexed by ordinal DEV, TEST, PRE, PROD. No test URL is set, so TEST gets the dev URL.
        String[] expected = {"http://dev", "http://dev", "http://pre", "https://prod"};
        for (BuildType buildType : BuildType.values()) {
            // BaseUrlSelector picks by the build type Sdk was last inited with.
            Sdk.init(app, buildType, Sdk.getLazyPattern());
            assertEquals(expected[buildType.ordinal()], builder.build().select());
        }
        assertEquals("https://prod", builder.setCustomUrl("").build().select());
        assertEquals("http://custom", builder.setCustomUrl("http://custom").build().select());
        // Puts back the DEV setup from the manifest for the tests that follow.
        initAsApp(app);
    }
}
