package com.lanvitor.android.androiddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.draranex.auction.RNTestSupport;
import com.draranex.auction.utils.AccountUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;
import com.lanvitor.android.androiddemo.module.RNPermissionsPackage;
import com.lanvitor.android.androiddemo.utils.RouterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The androiddemo copies that are built: a route called for the JavaScript side
 * (RouterUtil.rnCall), and the permissions package on the npm module.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidDemoTest {

    @Test
    public void rnCallHandsTheRouteResultToTheJavaScriptCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app must be started before login.
        RNTestSupport.startAsApp(app);
        AccountUtil.login("u3", "t3", "137", "shop3", "");
        // Runs the work posted to the main looper, so the login is in place before routing.
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object[]> answers = new ArrayList<>();
        Callback callback = new Callback() {
            @Override
            public void invoke(Object... args) {
                answers.add(args);
            }
        };

        // The callback runs before rnCall returns. The first argument is null, and the second is a
        // map read as ReadableMap.
        RouterUtil.rnCall(screen, "yichengpaizunxiangban://get/privilege", callback);
        assertEquals(null, answers.get(0)[0]);
        assertEquals("shop3", ((ReadableMap) answers.get(0)[1]).getString("shopCode"));
        // A route that does not exist is not called back.
        RouterUtil.rnCall(screen, "yichengpaizunxiangban://get/nothing", callback);
        // The size stays at 1, which shows the unknown route added no answer.
        assertEquals(1, answers.size());

        // The permissions module must come first in the list.
        List<NativeModule> modules = new RNPermissionsPackage().createNativeModules(RNTestSupport.reactContext(app));
        assertTrue(modules.get(0) instanceof com.reactnativecommunity.rnpermissions.RNPermissionsModule);
    }
}
