package com.lanvitor.fengche;

import static com.lanvitor.fengche.FengcheHost.clickText;
import static com.lanvitor.fengche.FengcheHost.findText;
import static com.lanvitor.fengche.FengcheHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.fengche.lib.hscroll.R;
import com.lanvitor.fengche.lib.hscroll.activity.HsModelConfigActivity;
import com.lanvitor.fengche.lib.hscroll.model.HsModelConfigBean;
import com.lanvitor.fengche.server.ErpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The routes DFCScanResult/open and hscrollReceiverProcess/hscrollReceiverGoConfig open the
 * model config table, loaded from the ERP, and the chosen model goes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class HsModelConfigRouteTest {

  /**
   * setup() runs create, start and resume, so the screen has already begun its ERP load when it is
   * returned.
   */
  private HsModelConfigActivity open(Intent intent) {
    ActivityController<HsModelConfigActivity> controller =
        Robolectric.buildActivity(HsModelConfigActivity.class, intent).setup();
    return controller.get();
  }

  /**
   * This route answers the caller through the callback passed to call(), as a map per choice, not
   * as an activity result.
   */
  @Test public void scanResultRouteComparesTheModelsAndAnswersTheCaller() {
    ErpServer erp = FengcheHost.init("token-1");
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    final List<Map<String, Object>> results = new ArrayList<>();
    Router.parse("dfc://open/DFCScanResult?vinNumber=LFV3A28K8L3000001&modelCodes[]=M001&modelCodes[]=M002")
        .call(caller, results::add);
    // Robolectric only records the started intent, so the test builds the screen from it by hand.
    Intent started = shadowOf(caller).getNextStartedActivity();
    final HsModelConfigActivity screen = open(started);
    final LinearLayout header = screen.findViewById(R.id.hslib_content_touchable_ll);
    // Two header children, one for each modelCodes[] entry in the route.
    waitFor(() -> header.getChildCount() == 2);
    // The modelCodes[] array reaches the ERP as one comma-joined query value, in route order: M001
    // then M002.
    assertEquals("M001,M002", erp.requests().get(erp.requests().size() - 1).query.get("modelCodes"));

    // Rows where the models differ come first; "显示全部" adds the rows they share.
    View table = screen.findViewById(R.id.hslib_config_value_rv);
    waitFor(() -> findText(table, "最大功率") != null);
    assertNotNull(findText(table, "183kW"));
    // "厂商" is a row both models share, so it stays hidden until "显示全部" is tapped.
    assertNull(findText(table, "厂商"));
    clickText(screen.getWindow().getDecorView(), "显示全部");
    waitFor(() -> findText(table, "厂商") != null);

    clickText(header, "2021款 45 TFSI 臻选动感型");
    clickText(screen.getWindow().getDecorView(), "确认选择");
    // Exactly one answer reaches the caller, and it carries the M002 model with its series and
    // brand.
    assertEquals(1, results.size());
    assertEquals("M002", results.get(0).get("modelCode"));
    assertEquals("奥迪A4L", results.get(0).get("seriesName"));
    assertEquals("B001", results.get(0).get("brandCode"));
    assertTrue(screen.isFinishing());
  }

  @Test public void goConfigRouteReturnsTheChosenHeaderAsResult() {
    FengcheHost.init("token-1");
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    // The reqCode query value becomes the request code of the started-for-result intent.
    Router.start(caller, "dfc://hscrollReceiverGoConfig/hscrollReceiverProcess?enterType=1&vinCode=LFV3&carModels[]=M001&carModels[]=M002&reqCode=7");
    ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
    assertEquals(7, started.requestCode);
    HsModelConfigActivity screen = open(started.intent);
    LinearLayout header = screen.findViewById(R.id.hslib_content_touchable_ll);
    clickText(header, "2020款 40 TFSI 时尚型");
    clickText(screen.getWindow().getDecorView(), "确认选择");
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // The choice comes back as the serialized header bean under "headers_bean".
    HsModelConfigBean.HeadersBean chosen = (HsModelConfigBean.HeadersBean)
        shadowOf(screen).getResultIntent().getSerializableExtra("headers_bean");
    assertEquals("M001", chosen.getModelCode());
  }

  @Test public void anUnknownModelShowsTheLoadError() {
    FengcheHost.init("token-1");
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    // M999 is unknown to the ERP, so the load fails.
    Router.parse("dfc://open/DFCScanResult?vinNumber=V&modelCodes[]=M999").call(caller, result -> { });
    HsModelConfigActivity screen = open(shadowOf(caller).getNextStartedActivity());
    View empty = screen.findViewById(R.id.hslib_empty_layout);
    waitFor(() -> findText(empty, "加载失败，点击重试") != null);
    // A failed load adds no header.
    assertEquals(0, ((LinearLayout) screen.findViewById(R.id.hslib_content_touchable_ll)).getChildCount());
  }
}
