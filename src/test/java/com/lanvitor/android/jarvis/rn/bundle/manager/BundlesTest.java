package com.lanvitor.android.jarvis.rn.bundle.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draranex.auction.RNTestSupport;
import com.lanvitor.android.jarvis.rn.bundle.manager.callback.CheckUpdateCallback;
import com.lanvitor.android.jarvis.rn.bundle.manager.callback.DoUpdateCallback;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNBundle;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNModuleInfo;
import com.lanvitor.android.sdk.naughty.core.UpdaterContext;
import com.lanvitor.android.sdk.naughty.server.BundleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Bundles copied from the assets and updated from the bundle servers (a replacement on
 * this machine): RNManager's start, and jarvis.rn BundleManager's hot fix and second update.
 */
@RunWith(RobolectricTestRunner.class)
public class BundlesTest {
    private Application app;
    private BundleServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BundleServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rnManagerCopiesTheAssetBundlesReportsTheirVersionsAndFetchesNewerOnes() throws Exception {
        // Published before the start, so the first check already sees a version above the 1.0.0
        // copied from the assets.
        server.publish("home", "1.1.0", "master", "// home 1.1.0", false);

        RNTestSupport.startAsApp(app, server.url());

        // The reported version is the copy from the assets, taken before any update.
        assertEquals("1.0.0", server.reported.get("home"));
        // Bundles sit in the app's private N3JSBundle directory, one folder per module.
        final File bundle = new File(app.getDir("N3JSBundle", 0), "home/index.android.jsbundle");
        RNTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The stored value is branch, "&&", then version; startsWith leaves room for
                // anything after it.
                return UpdaterContext.getBranchVersion(app, "home").startsWith("master&&1.1.0");
            }
        });
        assertEquals("// home 1.1.0", new String(Files.readAllBytes(bundle.toPath()), "UTF-8"));
    }

    /** The hub is pointed at the server before RNManager's start starts the bundle manager. */
    private void initBundleManager() throws Exception {
        // Must come before the start, or the bundle manager starts against its own host.
        BundleManager.setCustomHost(server.url());
        RNTestSupport.startAsApp(app, server.url());
    }

    private static String read(RNModuleInfo info) throws Exception {
        return new String(Files.readAllBytes(new File(info.filePath).toPath()), "UTF-8");
    }

    @Test
    public void bundleManagerCopiesHotFixesAndUpdatesBundles() throws Exception {
        initBundleManager();
        // Right after the start, only the asset copy, 1.0.0, is installed.
        RNModuleInfo home = BundleManager.requireBundleInfo("home");
        assertEquals("1.0.0", home.version);
        assertTrue(read(home).contains("home"));

        // A hot fix replaces the bundle at once.
        server.publish("home", "1.0.1", "master", "// home 1.0.1", true);
        BundleManager.hotfix();
        RNTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1.0.1".equals(BundleManager.requireBundleInfo("home").version);
            }
        });
        // hotfix() leaves the reported version at the 1.0.0 sent at start.
        assertEquals("1.0.0", server.reported.get("home"));
        assertEquals("// home 1.0.1", read(BundleManager.requireBundleInfo("home")));

        // A second update is checked, then done.
        server.publish("home", "1.2.0", "master", "// home 1.2.0", false);
        final List<RNBundle> found = new ArrayList<>();
        BundleManager.checkSecondUpdate(new CheckUpdateCallback() {
            @Override
            public void onChecked(boolean checkResult, String checkDescription, boolean forceUpdate, int updateCategory, List<RNBundle> unReadyBundles) {
                // The check answers later, so waitFor polls this list until it is filled.
                found.addAll(unReadyBundles);
            }
        });
        RNTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !found.isEmpty();
            }
        });
        // Only home was published, so the first entry is its 1.2.0.
        assertEquals("1.2.0", found.get(0).version);
        final List<String> finished = new ArrayList<>();
        BundleManager.doSecondUpdate(false, found, new DoUpdateCallback() {
            @Override
            public void onProgress(boolean done, int currentPos, int total) {
            }

            @Override
            public void onFinished(boolean success, String updateStatus, boolean done) {
                finished.add(updateStatus);
            }
        });
        RNTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !finished.isEmpty();
            }
        });
        assertEquals("success", finished.get(0));
        assertEquals("// home 1.2.0", read(BundleManager.requireBundleInfo("home")));

        // An unknown version cannot be switched to.
        final List<Boolean> changed = new ArrayList<>();
        // 9.9.9 was never published or installed.
        BundleManager.changeLocalBundleVersion("home", "9.9.9", new LambdaCallback<Boolean>() {
            @Override
            public void onCallback(Boolean data) {
                changed.add(data);
            }
        });
        RNTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !changed.isEmpty();
            }
        });
        assertEquals(false, changed.get(0));
        // The refused switch leaves the effective bundle at the second update's 1.2.0.
        assertEquals("1.2.0", BundleManager.getEffectBundles().get(0).version);
    }
}
