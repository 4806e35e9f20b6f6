/*
 * Robolectric tests for the app's React Native modules and live-player view managers. Each test
 * boots the runtime application as the app, then calls modules by name through a JsSide. Callback
 * results go into one list, in call order. The view managers come from a fresh LiveStreamPackage,
 * and their props and commands are driven the way React Native would drive them. The network type
 * each step sees is set beforehand through the shadow connectivity service.
 */
package alraRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draranex.auction.JsSide;
import com.draranex.auction.RNTestSupport;
import com.draranex.auction.activity.vodplayerview.widget.AliyunVodPlayerView;
import com.draranex.auction.module.livestream.LiveStreamPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.icbc.paysdk.ICBCAPI;
import com.pili.pldroid.player.widget.PLVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's own modules and view managers, from the packages App hands to RNManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {
    private Application app;
    private JsSide js;
    /**
     * Holds only the first argument of each callback invocation, in call order, so the tests read
     * results by position: the third callback answer is answers.get(2). JUnit makes a new test
     * instance per test, so the list starts empty every time.
     */
    private final List<Object> answers = new ArrayList<>();
    private final Callback answer = new Callback() {
        @Override
        public void invoke(Object... args) {
            answers.add(args[0]);
        }
    };

    /**
     * A new JsSide per test, built after the app has started, so every module lookup sees the
     * app's own packages.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RNTestSupport.startAsApp(app);
        js = new JsSide(app);
    }

    /**
     * Replaces the active network with a connected, available network of the given type and
     * subtype 0. Later reads of the connectivity state see that type until it is set again.
     */
    private static void network(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void commonModuleOpensTheMarketKeepsUserDataAndTellsThePhone() throws Exception {
        NativeModule common = js.module("commonModule");
        // getConstants lives on BaseJavaModule, hence the cast from the NativeModule that the
        // lookup returns.
        assertEquals(true, ((com.facebook.react.bridge.BaseJavaModule) common).getConstants().get("IsAndroid"));

        // No store app matches: the url opens.
        JsSide.invoke(common, "gotoMarket", "xiaomi", "https://apps.example/ycp");
        // getNextStartedActivity removes the intent it returns, so the next assertion sees only
        // the intent started after this one.
        assertEquals("https://apps.example/ycp", shadowOf(app).getNextStartedActivity().getDataString());
        // An installed store matching the flag shows the app's own page.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.xiaomi.market";
        // Installing a package with this name is what lets the next call find a store app that
        // matches one entry of the comma-separated flag list.
        shadowOf(app.getPackageManager()).installPackage(store);
        JsSide.invoke(common, "gotoMarket", "huawei,xiaomi", "https://apps.example/ycp");
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.draranex.auction", market.getDataString());
        assertEquals("com.xiaomi.market", market.getPackage());

        // User data is shared with RNBridgeModule.
        JsSide.invoke(common, "setUserData", "city", "hangzhou");
        // Reading the key through the other module gives answers index 0. The unknown key read
        // next gives index 1, and it comes back as an empty string rather than null.
        JsSide.invoke(js.module("RNBridgeModule"), "getUserData", "city", answer);
        JsSide.invoke(common, "getUserData", "missing", answer);
        assertEquals("hangzhou", answers.get(0));
        assertEquals("", answers.get(1));

        // The phone's network and signal, read when the user unlocks the screen.
        network(app, ConnectivityManager.TYPE_WIFI);
        // The listener has to be started before the unlock broadcast, or nothing reads the network
        // and signal.
        JsSide.invoke(common, "startPhoneNetUtil");
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Idling the main looper delivers the broadcast, so the phone info is filled in before
        // getPhoneInfo answers.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JsSide.invoke(common, "getPhoneInfo", answer);
        String info = (String) answers.get(2);
        // The info comes back as one string with single-quoted keys, so the test matches
        // substrings rather than parsing it.
        assertTrue(info, info.contains("'signalType':'WIFI'") && info.contains("'phoneType':'" + android.os.Build.MODEL + "'"));
    }

    @Test
    public void rnBridgeModulePaysThroughIcbcAndThirdCheckMeasuresTheScreen() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the screen makes it the current activity, and the pay call hands that same
        // activity to the payment SDK, as assertSame checks.
        js.resume(screen);
        JsSide.invoke(js.module("RNBridgeModule"), "ICBCPayWithDic", "ICBC_WAPB_THIRD", "1.0.0.0", "cert", "sign", "tran");
        assertSame(screen, ICBCAPI.getInstance().getLastActivity());
        assertEquals("ICBC_WAPB_THIRD", ICBCAPI.getInstance().getLastRequest().getInterfaceName());
        assertEquals("tran", ICBCAPI.getInstance().getLastRequest().getTranData());

        NativeModule thirdCheck = js.module("ThirdCheckModule");
        JsSide.invoke(thirdCheck, "getStatusBarHeight", answer);
        // The expected height is the platform's own status_bar_height dimension, read the same
        // way, so the test holds for any screen configuration.
        int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertEquals(app.getResources().getDimensionPixelSize(id), answers.get(0));
        JsSide.invoke(thirdCheck, "isNavigationBarExist", answer);
        // Robolectric's plain activity has no navigation bar, so the answer here is 0.
        assertEquals(0, answers.get(1));
    }

    /**
     * Builds the package anew on each call and returns the first manager whose name matches. An
     * unknown name fails the test with that name as the message.
     */
    private ViewManager viewManager(String name) {
        for (ViewManager manager : new LiveStreamPackage().createViewManagers(js.context)) {
            if (manager.getName().equals(name)) {
                return manager;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void livePlayersTakeTheirPropsAndCommands() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ThemedReactContext themed = new ThemedReactContext(js.context, screen);

        ViewManager ycp = viewManager("RCTYCPLivePlayer");
        AliyunVodPlayerView player = (AliyunVodPlayerView) ycp.createView(themed, null, null, null);
        // On mobile data the stream waits for the start command.
        network(themed, ConnectivityManager.TYPE_MOBILE);
        ycp.updateProperties(player, new ReactStylesDiffMap(JavaOnlyMap.of("url", "rtmp://live.example/a")));
        assertEquals("rtmp://live.example/a", player.getUrl());
        assertFalse(player.isPlaying());
        // Command ids are looked up in the manager's own commands map and unboxed, so the test
        // does not depend on their numbering.
        ycp.receiveCommand(player, (Integer) ycp.getCommandsMap().get("start"), null);
        assertTrue(player.isPlaying());
        ycp.receiveCommand(player, (Integer) ycp.getCommandsMap().get("pause"), null);
        assertFalse(player.isPlaying());
        network(themed, ConnectivityManager.TYPE_WIFI);
        // Once on WiFi, a new url alone starts playback, with no start command.
        ycp.updateProperties(player, new ReactStylesDiffMap(JavaOnlyMap.of("url", "rtmp://live.example/b")));
        assertTrue(player.isPlaying());
        ycp.receiveCommand(player, (Integer) ycp.getCommandsMap().get("stop"), null);
        assertFalse(player.isPlaying());
        // A later start plays the view again.
        ycp.receiveCommand(player, (Integer) ycp.getCommandsMap().get("start"), null);
        assertTrue(player.isPlaying());

        ViewManager node = viewManager("RCTNodePlayer");
        PLVideoView video = (PLVideoView) node.createView(themed, null, null, null);
        node.updateProperties(video, new ReactStylesDiffMap(JavaOnlyMap.of("inputUrl", "rtmp://live.example/c",
                "scaleMode", "ScaleAspectFit", "autoplay", true)));
        assertEquals("rtmp://live.example/c", video.getVideoPath());
        // The test expects ScaleAspectFit to come out as display aspect ratio 1 on the video view.
        assertEquals(1, video.getDisplayAspectRatio());
        assertTrue(video.isPlaying());
        // onProg must be exported as a direct event, or the progress reports could not reach
        // JavaScript.
        assertNotNull(node.getExportedCustomDirectEventTypeConstants().get("onProg"));
        node.receiveCommand(video, (Integer) node.getCommandsMap().get("pause"), null);
        assertFalse(video.isPlaying());
        node.receiveCommand(video, (Integer) node.getCommandsMap().get("stop"), null);
        // Stop clears the video path as well as stopping playback.
        assertNull(video.getVideoPath());
    }

    @Test
    public void ycpPlayerComesBackFromTheBackgroundWithItsSound() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ViewManager ycp = viewManager("RCTYCPLivePlayer");
        AliyunVodPlayerView player = (AliyunVodPlayerView) ycp.createView(new ThemedReactContext(js.context, screen), null, null, null);
        network(screen, ConnectivityManager.TYPE_WIFI);
        ycp.updateProperties(player, new ReactStylesDiffMap(JavaOnlyMap.of("url", "rtmp://live.example/a")));
        // The volume set here is the one the resume is expected to restore after the pause has
        // muted the player.
        player.setCurrentVolume(60);
        // Nothing in the app registers the manager for host events; the test does, as RN would.
        js.context.addLifecycleEventListener((LifecycleEventListener) ycp);
        // Pause both stops playback and drops the volume to 0. Resume then plays again at the
        // saved 60.
        js.context.onHostPause();
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentVolume());
        js.context.onHostResume(screen);
        assertTrue(player.isPlaying());
        assertEquals(60, player.getCurrentVolume());
    }

    @Test
    public void nodePlayerKeepsAutoplayAndPauseAndReportsProgress() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ViewManager node = viewManager("RCTNodePlayer");
        PLVideoView video = (PLVideoView) node.createView(new ThemedReactContext(js.context, screen), null, null, null);
        node.updateProperties(video, new ReactStylesDiffMap(JavaOnlyMap.of("inputUrl", "rtmp://live.example/c", "autoplay", false)));
        // Without autoplay the stream waits for the start command when the screen comes up.
        js.resume(screen);
        assertFalse(video.isPlaying());
        node.receiveCommand(video, (Integer) node.getCommandsMap().get("start"), null);
        // Once a second the position goes to JavaScript.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(js.calls.stream().anyMatch(call -> "onProg".equals(call[3])));
        // A stream the user paused stays paused when the app comes back to the foreground.
        node.receiveCommand(video, (Integer) node.getCommandsMap().get("pause"), null);
        js.context.onHostPause();
        js.context.onHostResume(screen);
        // The paused state outlives a host pause and resume, so the resume does not restart this
        // stream.
        assertFalse(video.isPlaying());
        // The autoplay prop removed.
        node.updateProperties(video, new ReactStylesDiffMap(JavaOnlyMap.of("autoplay", null)));
        assertFalse(video.isPlaying());
    }
}
