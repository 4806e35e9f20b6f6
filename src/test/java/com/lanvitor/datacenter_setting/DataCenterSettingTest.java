/*
 * Runs DataCenterSetting against a local ConfigServer. startServer points the singleton's private
 * base URL at the server by reflection and clears the instance, so each test gets a fresh
 * singleton and an empty cache. Files are published before they are asked for, and the server
 * records each request path, which lets a test tell a cached answer from a fetched one.
 * collectInto appends successes to a list and turns any failure into an AssertionError, while the
 * missing-file test checks the other way round; tearDown stops the server after each test.
 */
package com.lanvitor.datacenter_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanvitor.datacenter_setting.data.vo.Configuration;
import com.lanvitor.sysmsglib.AsApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DataCenterSetting fetches the configuration file of the build type (DEV reads the test
 * file) from the config server on this machine, and keeps it until a forced refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class DataCenterSettingTest {
    /**
     * Path the server must serve for a normal request, one without the heat-map flag.
     */
    private static final String TEST_FILE = "/projects/finance/power/tangeche/android_test.json";
    /**
     * Path read instead when the heat-map flag, the third argument, is true.
     */
    private static final String HEAT_MAP_TEST_FILE = "/projects/finance/power/tangeche/android_heatmap_test.json";
    /**
     * Set by startServer, which each test calls first, and stopped in tearDown.
     */
    private ConfigServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchesTheBuildTypesFileAndCachesIt() throws Exception {
        startServer();

        // writeListA is switched on but missing: the configuration turns it off.
        server.publish(TEST_FILE, "{\"heatmap\":true,\"isOpenSpm\":true,\"html\":{\"white\":[\"a.example\"]},"
                + "\"heatMapCfg\":{\"enableEnterPoint\":true,\"enterPoints\":[\"MainActivity@home\",\"ListActivity\"],"
                + "\"enableWriteListA\":true}}");
        final List<Configuration> results = new ArrayList<>();
        Callback callback = collectInto(results);
        DataCenterSetting.getInstance().getConfiguration(callback);
        AsApp.await("configuration", () -> results.size() == 1);
        Configuration configuration = results.get(0);
        assertTrue(configuration.heatmap);
        assertTrue(configuration.isOpenSpm);
        assertEquals(Arrays.asList("a.example"), configuration.html.white);
        // A black list absent from the file comes out as an empty list, not null.
        assertTrue(configuration.html.black.isEmpty());
        assertTrue(configuration.heatMapCfg.enableEnterPoint);
        // Entries are cut at the @, so "MainActivity@home" is kept as "MainActivity".
        assertEquals(Arrays.asList("MainActivity", "ListActivity"), configuration.heatMapCfg.enterPoints);
        assertFalse(configuration.heatMapCfg.enableWriteListA);

        // Asked again, it answers from its cache at once.
        server.publish(TEST_FILE, "{\"heatmap\":false}");
        // The file has changed, but the cached object comes back synchronously: no wait, the same
        // instance, and still only one request on the server.
        DataCenterSetting.getInstance().getConfiguration(callback);
        assertEquals(2, results.size());
        assertSame(configuration, results.get(1));
        assertEquals(1, server.requests.size());

        // true forces a refresh, which fetches again and picks up the new file.
        DataCenterSetting.getInstance().getConfiguration(callback, true);
        AsApp.await("refresh", () -> results.size() == 3);
        assertFalse(results.get(2).heatmap);
        assertEquals(Arrays.asList(TEST_FILE, TEST_FILE), server.requests);
    }

    @Test
    public void aHeatMapRequestIsNotAnsweredFromTheNormalCache() throws Exception {
        startServer();
        server.publish(TEST_FILE, "{\"heatmap\":false}");
        server.publish(HEAT_MAP_TEST_FILE, "{\"heatmap\":true}");
        final List<Configuration> results = new ArrayList<>();
        Callback callback = collectInto(results);
        DataCenterSetting.getInstance().getConfiguration(callback);
        AsApp.await("configuration", () -> results.size() == 1);
        // No forced refresh but the heat-map flag set: even with a normal configuration cached, it
        // must go to the server for the other path.
        DataCenterSetting.getInstance().getConfiguration(callback, false, true);
        AsApp.await("heat-map configuration", () -> results.size() == 2);
        assertTrue(results.get(1).heatmap);
        assertEquals(Arrays.asList(TEST_FILE, HEAT_MAP_TEST_FILE), server.requests);
    }

    private static Callback collectInto(final List<Configuration> results) {
        return new Callback() {
            @Override
            public void onSuccess(Configuration configuration) {
                results.add(configuration);
            }

            @Override
            public void onFailure(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        };
    }

    @Test
    public void aMissingFileIsAFailure() throws Exception {
        startServer();

        // The heat-map file is not published: the server answers 404.
        final List<Throwable> failures = new ArrayList<>();
        // Only the heat-map path is asked for, and on a fresh singleton, so no cached answer can
        // stand in for the 404.
        DataCenterSetting.getInstance().getConfiguration(new Callback() {
            @Override
            public void onSuccess(Configuration configuration) {
                throw new AssertionError("no file, no configuration");
            }

            @Override
            public void onFailure(Throwable throwable) {
                failures.add(throwable);
            }
        }, false, true);
        AsApp.await("failure", () -> failures.size() == 1);
    }

    /** DataCenterSetting has no URL setting: the test points its base URL at this machine. */
    private void startServer() throws Exception {
        // AsApp gets the application before DataCenterSetting is first used.
        AsApp.init(RuntimeEnvironment.getApplication());
        server = new ConfigServer();
        // BASE_URL is static, so it is set with a null target and applies to the instance created
        // after it.
        Field baseUrl = DataCenterSetting.class.getDeclaredField("BASE_URL");
        baseUrl.setAccessible(true);
        baseUrl.set(null, server.url());
        // Clearing the singleton drops anything cached by an earlier test, so the next getInstance
        // builds a new one that uses the new base URL.
        Field instance = DataCenterSetting.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
