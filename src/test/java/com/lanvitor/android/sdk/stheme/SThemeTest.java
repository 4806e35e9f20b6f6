package com.lanvitor.android.sdk.stheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;

import com.lanvitor.android.router.core.BaseModule;
import com.lanvitor.android.router.core.IntellijCall;
import com.lanvitor.android.router.core.MethodInfo;
import com.lanvitor.android.router.core.RouteModules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SThemeTest {

  @Test public void readsTheThemeForCallersAndPages() throws Exception {
    // Clears config left by other tests so the null check after the worker means something.
    SThemeResourceInstance.getInstance().setBusinessConfig(null);
    // init on a worker thread must leave the config unread.
    Thread worker = new Thread(() -> STheme.init(RuntimeEnvironment.getApplication()));
    worker.start();
    worker.join();
    assertNull("read only on the main thread", SThemeResourceInstance.getInstance().getBusinessConfig());

    STheme.init(RuntimeEnvironment.getApplication());
    // #FF571A from stheme.json is read as the opaque ARGB 0xFFFF571A.
    assertEquals(0xFFFF571A, SThemeColorV2.PrimaryColor.getColor());
    assertEquals(Color.BLACK, SThemeColorV2.TextTitleColor.getColor()); // not in stheme.json: the default
    // The page-facing theme is a JSON string with #RRGGBB values.
    JSONObject page = new JSONObject(new SThemeJavaInterface().getTheme());
    assertEquals("#FF571A", page.getString("color_primary"));
    assertEquals("#F2F3F5", page.getString("color_background_page"));

    // A throwaway route module maps getTheme to getThemeAsync with the caller's router id. It is
    // removed after the call so other tests do not see it.
    BaseModule module = RouteModules.newEmptyModule("sthemeTest");
    module.addMethod(new MethodInfo(module, STheme.class, false, void.class, "getTheme",
        new MethodInfo.ParamInfo("__RouterId__", int.class, false)) {
      @Override public Object invoke(Map<String, Object> params) {
        STheme.getThemeAsync((Integer) params.get("__RouterId__"));
        return void.class;
      }
    });
    List<Map<String, Object>> results = new ArrayList<>();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    IntellijCall.create("sthemeTest", "getTheme").call(activity, results::add);
    RouteModules.remove("sthemeTest");
    // The result is read right after call, so the theme is delivered during it.
    assertEquals("#FF571A", results.get(0).get("color_primary"));
  }

  @Test public void rgbaColoursKeepTheirOpacity() {
    Map<String, Object> config = new HashMap<>(SThemeResourceInstance.getInstance().getDefaultConfig());
    config.put("color_mask", "rgba(0, 0, 0, 0.6)");
    config.put("color_line", "rgba(255,0,0,1)");
    SThemeResourceInstance.getInstance().setBusinessConfig(config);
    // Alpha 0.6 of 255 is 153, which is 0x99. Alpha 1 gives 0xFF, so the red line equals
    // Color.RED.
    assertEquals(0x99000000, SThemeColorV2.MaskColor.getColor());
    assertEquals(Color.RED, SThemeColorV2.LineColor.getColor());
    // Reset so later tests read the default config.
    SThemeResourceInstance.getInstance().setBusinessConfig(null);
  }
}
