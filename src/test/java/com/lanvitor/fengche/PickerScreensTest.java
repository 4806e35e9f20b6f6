/*
 * Drives the library's picker activities under Robolectric against the ERP set up by
 * FengcheHost.init. Each test waits for a list to fill, taps rows by their text and reads the
 * result Intent that the screen set. open() starts each screen through its full lifecycle and
 * records its controller. closeScreens() tears every recorded screen down after the test, so none
 * stays subscribed to the default EventBus in the next one. waitFor, findText and clickText come
 * from FengcheHost, and content() gives the decor view so that buttons outside a list can be found
 * by their text.
 */
package com.lanvitor.fengche;

import static com.lanvitor.fengche.FengcheHost.clickText;
import static com.lanvitor.fengche.FengcheHost.findText;
import static com.lanvitor.fengche.FengcheHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.adapter.ProvinceAdapter;
import com.lanvitor.fengche.lib.base.common.BaseLibConstant;
import com.lanvitor.fengche.lib.base.event.ProvinceEvent;
import com.lanvitor.fengche.lib.base.event.SelectEvent;
import com.lanvitor.fengche.lib.base.view.CarBrandSelectActivity;
import com.lanvitor.fengche.lib.base.view.CarOrCustomerLoacationActivity;
import com.lanvitor.fengche.lib.base.view.ColorStatusActivity;
import com.lanvitor.fengche.lib.base.view.StoreSelectActivity;
import com.lanvitor.fengche.lib.base.view.SyncCarBrandSelectActivity;
import com.lanvitor.fengche.lib.base.widget.EmptyLayout;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Each picker lists what the ERP returns and hands the choice back as its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class PickerScreensTest {
  /**
   * Controllers of the screens opened in the current test, in opening order. JUnit makes a new
   * test instance per method, so the list starts empty each time.
   */
  private final List<ActivityController<?>> opened = new ArrayList<>();

  /** Screens are stopped after each test, so none stays registered on the event bus. */
  @After public void closeScreens() {
    for (ActivityController<?> controller : opened) {
      // Pause, stop and destroy run in the order Android uses, undoing the resume reached by
      // setup().
      controller.pause().stop().destroy();
    }
  }

  private <T extends Activity> T open(Class<T> screen, Intent intent) {
    // Each screen gets a fresh init, so the token is in place before the activity runs.
    FengcheHost.init("token-1");
    // setup() takes the activity through create, start and resume, so anything the screen starts
    // in those callbacks has begun when this returns.
    ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
    opened.add(controller);
    return controller.get();
  }

  private static View content(Activity activity) {
    return activity.getWindow().getDecorView();
  }

  @Test public void brandSeriesAndModelPickerReturnsTheThreeLevels() {
    CarBrandSelectActivity screen = open(CarBrandSelectActivity.class,
        new Intent().putExtra(BaseLibConstant.CAR_BRAND_ENTERTYPE, CarBrandSelectActivity.COMMON));
    View brands = screen.findViewById(R.id.baselib_rv_car_brand_brand);
    // The brand list fills asynchronously, so the test blocks until 宝马 is shown before it reads or
    // taps anything.
    waitFor(() -> findText(brands, "宝马") != null);
    // In the COMMON entry type, 不限品牌 is listed alongside the ERP's brands.
    assertNotNull(findText(brands, "不限品牌"));

    clickText(brands, "奥迪");
    View series = screen.findViewById(R.id.baselib_rv_car_brand_series);
    waitFor(() -> findText(series, "奥迪A6(进口)") != null);
    clickText(series, "奥迪A4L");
    View models = screen.findViewById(R.id.baselib_rv_car_brand_model);
    // No waitFor comes before the model tap: the models are expected to be listed once the series
    // tap returns.
    clickText(models, "2020款 40 TFSI 时尚型");

    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // The three levels come back together as one Parcelable SelectEvent under the key car_type.
    SelectEvent chosen = shadowOf(screen).getResultIntent().getParcelableExtra("car_type");
    assertEquals("B001", chosen.getBrand().getCode());
    assertEquals("S001", chosen.getSeries().getCode());
    assertEquals("M001", chosen.getModel().getCode());
    assertTrue(screen.isFinishing());
  }

  @Test public void byShopCodeListsOnlyTheBrandsInStock() {
    CarBrandSelectActivity screen = open(CarBrandSelectActivity.class, new Intent()
        .putExtra(BaseLibConstant.CAR_BRAND_ENTERTYPE, CarBrandSelectActivity.BY_SHOPCODE)
        .putExtra("store_id", "ST01"));
    View brands = screen.findViewById(R.id.baselib_rv_car_brand_brand);
    waitFor(() -> findText(brands, "奥迪") != null);
    // 宝马 is in the full brand list but not in store ST01's, so its absence shows that the store
    // filter took effect.
    assertNull(findText(brands, "宝马"));
    // "不限品牌" (no code) is itself the choice.
    clickText(brands, "不限品牌");
    SelectEvent chosen = shadowOf(screen).getResultIntent().getParcelableExtra("car_type");
    // The unrestricted choice comes back as a brand object with an empty code.
    assertEquals("", chosen.getBrand().getCode());
  }

  @Test public void otherPlatformPickerReturnsItsModel() {
    // PLATEFORM_NAME selects another platform's catalogue. For che300 the codes come back as X1
    // and XM1 rather than the B/S/M codes of the first test.
    SyncCarBrandSelectActivity screen = open(SyncCarBrandSelectActivity.class,
        new Intent().putExtra(BaseLibConstant.PLATEFORM_NAME, "che300"));
    View brands = screen.findViewById(R.id.baselib_rv_car_brand_brand);
    waitFor(() -> findText(brands, "丰田") != null);
    clickText(brands, "大众");
    clickText(screen.findViewById(R.id.baselib_rv_car_brand_series), "朗逸");
    clickText(screen.findViewById(R.id.baselib_rv_car_brand_model), "2019款 1.5L 自动舒适版");
    SelectEvent chosen = shadowOf(screen).getResultIntent().getParcelableExtra("car_type");
    assertEquals("X1", chosen.getBrand().getCode());
    assertEquals("XM1", chosen.getModel().getCode());
  }

  @Test public void locationPickerReturnsProvinceAndCity() {
    CarOrCustomerLoacationActivity screen = open(CarOrCustomerLoacationActivity.class, new Intent()
        .putExtra(BaseLibConstant.CAR_OR_CUSTOMER_LOCATION_ENTER_TYPE, CarOrCustomerLoacationActivity.CAR));
    View provinces = screen.findViewById(R.id.baselib_rv_province);
    waitFor(() -> findText(provinces, "浙江") != null);
    clickText(provinces, "浙江");
    clickText(screen.findViewById(R.id.baselib_rv_city), "杭州");
    Intent result = shadowOf(screen).getResultIntent();
    // car_location joins the province and city names with one space. The codes come back
    // separately, 330000 for the province of city 330100.
    assertEquals("浙江 杭州", result.getStringExtra("car_location"));
    assertEquals("330100", result.getStringExtra("city_code"));
    assertEquals("330000", result.getStringExtra("province_code"));
  }

  @Test public void aRetryAfterAProvinceWithoutCitiesListsEachProvinceOnce() {
    CarOrCustomerLoacationActivity screen = open(CarOrCustomerLoacationActivity.class, new Intent()
        .putExtra(BaseLibConstant.CAR_OR_CUSTOMER_LOCATION_ENTER_TYPE, CarOrCustomerLoacationActivity.CAR));
    // The count of 3 asserted at the end shows that the reload replaced the province list rather
    // than appending to it.
    RecyclerView provinces = screen.findViewById(R.id.baselib_rv_province);
    // 江苏 has no cities: the empty layout shows, and a tap on it loads the provinces again.
    clickText(provinces, "江苏");
    EmptyLayout empty = screen.findViewById(R.id.base_empty_layout);
    // The wait covers both visibility and the clickEnable flag, so the tap below lands on a layout
    // that is ready to retry.
    waitFor(() -> empty.getVisibility() == View.VISIBLE && empty.clickEnable);
    empty.performClick();
    // GONE again marks the reload as finished, so the item count is read only after it.
    waitFor(() -> empty.getVisibility() == View.GONE);
    assertEquals(3, provinces.getAdapter().getItemCount());
  }

  /** Counts the province choices posted on the event bus. */
  public static class ProvinceChoices {
    /**
     * Incremented by the event bus and read only after unregister.
     */
    int count;

    /**
     * This EventBus dispatches to public methods named onEvent by reflection, so the name and
     * visibility must stay as they are.
     */
    public void onEvent(ProvinceEvent event) {
      count++;
    }
  }

  @Test public void aPreselectedProvinceIsChosenOnceWhenItsRowIsBoundAgain() {
    CarOrCustomerLoacationActivity screen = open(CarOrCustomerLoacationActivity.class, new Intent()
        .putExtra(BaseLibConstant.CAR_OR_CUSTOMER_LOCATION_ENTER_TYPE, CarOrCustomerLoacationActivity.CAR));
    RecyclerView provinces = screen.findViewById(R.id.baselib_rv_province);
    waitFor(() -> findText(provinces, "浙江") != null);
    ((ProvinceAdapter) provinces.getAdapter()).setmPreProvinceCode("330000");
    ProvinceChoices choices = new ProvinceChoices();
    EventBus.getDefault().register(choices);
    // Three forced relayouts bind the 浙江 row again each time. With the count asserted at 1, the
    // adapter must post ProvinceEvent only once for the preselected row.
    for (int i = 0; i < 3; i++) {
      provinces.getAdapter().notifyDataSetChanged();
      // Measuring and laying out at the current size runs the RecyclerView's layout pass at once,
      // and that pass rebinds the rows after notifyDataSetChanged.
      provinces.measure(View.MeasureSpec.makeMeasureSpec(provinces.getWidth(), View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(provinces.getHeight(), View.MeasureSpec.EXACTLY));
      provinces.layout(provinces.getLeft(), provinces.getTop(), provinces.getRight(), provinces.getBottom());
    }
    EventBus.getDefault().unregister(choices);
    assertEquals(1, choices.count);
    // The posted event chose 浙江, so its cities are listed and 杭州 can be tapped without picking the
    // province by hand.
    clickText(screen.findViewById(R.id.baselib_rv_city), "杭州");
    assertEquals("330000", shadowOf(screen).getResultIntent().getStringExtra("province_code"));
  }

  @Test public void colourPickerReturnsTheColourOrTheTypedOne() {
    ColorStatusActivity screen = open(ColorStatusActivity.class,
        new Intent().putExtra("activity_enter_type", ColorStatusActivity.ENTER_TYPE_COLOR));
    View list = screen.findViewById(R.id.base_rv_color_status);
    waitFor(() -> findText(list, "白色") != null);
    clickText(list, "黑色");
    // 黑色 has dict code 1. dict_name is compared with 色 removed, so either 黑 or 黑色 passes.
    assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("dict_code"));
    assertEquals("黑", shadowOf(screen).getResultIntent().getStringExtra("dict_name").replace("色", ""));

    // "其他颜色" asks for the colour instead of returning at once.
    ColorStatusActivity other = open(ColorStatusActivity.class,
        new Intent().putExtra("activity_enter_type", ColorStatusActivity.ENTER_TYPE_COLOR));
    View otherList = other.findViewById(R.id.base_rv_color_status);
    clickText(otherList, "其他颜色");
    // The screen stays open because 其他颜色 waits for typed text instead of returning.
    assertFalse(other.isFinishing());
    ((EditText) other.findViewById(R.id.base_et_note)).setText("香槟金 ");
    clickText(content(other), "确定");
    Intent result = shadowOf(other).getResultIntent();
    // The other-colour entry returns code 16 and name 其他, with the typed colour in
    // user_input_text.
    assertEquals("16", result.getStringExtra("dict_code"));
    assertEquals("其他", result.getStringExtra("dict_name"));
    assertEquals("香槟金", result.getStringExtra("user_input_text"));
  }

  @Test public void colourPickerKeepsTheColourTypedBefore() {
    // Passing code 16 and the earlier text in the Intent preselects 其他颜色 and refills the note, so
    // pressing 确定 alone returns both.
    ColorStatusActivity screen = open(ColorStatusActivity.class, new Intent()
        .putExtra("activity_enter_type", ColorStatusActivity.ENTER_TYPE_COLOR)
        .putExtra("dict_code", "16").putExtra("user_input_text", "香槟金"));
    waitFor(() -> findText(screen.findViewById(R.id.base_rv_color_status), "其他颜色") != null);
    clickText(content(screen), "确定");
    assertEquals("16", shadowOf(screen).getResultIntent().getStringExtra("dict_code"));
    assertEquals("香槟金", shadowOf(screen).getResultIntent().getStringExtra("user_input_text"));
  }

  @Test public void interiorColourPickerShowsTheServersError() {
    ColorStatusActivity screen = open(ColorStatusActivity.class,
        new Intent().putExtra("activity_enter_type", ColorStatusActivity.ENTER_TYPE_INTERIOR_COLOR));
    // The ERP holds no interior colours and answers with an error.
    waitFor(() -> findText(screen.findViewById(R.id.base_empty_layout), "加载失败，点击重试") != null);
  }

  @Test public void statusPickerShowsTheStatusesAndReturnsTheChoiceWithItsNote() {
    ColorStatusActivity screen = open(ColorStatusActivity.class,
        new Intent().putExtra("activity_enter_type", ColorStatusActivity.ENTER_TYPE_USER_DEFINE_STATUS));
    View list = screen.findViewById(R.id.base_rv_color_status);
    clickText(list, "已预订");
    ((EditText) screen.findViewById(R.id.base_et_note)).setText("客户周五提车");
    clickText(content(screen), "确定");
    Intent result = shadowOf(screen).getResultIntent();
    // The result pairs the tapped status's code B with the note, and both are sent only when 确定 is
    // pressed.
    assertEquals("B", result.getStringExtra("dict_code"));
    assertEquals("客户周五提车", result.getStringExtra("user_input_text"));
  }

  @Test public void storePickerReturnsTheStoreOfTheCity() {
    StoreSelectActivity screen = open(StoreSelectActivity.class,
        new Intent().putExtra(BaseLibConstant.CITY_SHOP_ENTERTYPE, StoreSelectActivity.ENTER_COMMON));
    View cities = screen.findViewById(R.id.baselib_rv_city_list);
    waitFor(() -> findText(cities, "南京") != null);
    clickText(cities, "杭州");
    View shops = screen.findViewById(R.id.baselib_rv_shop_list);
    // The wait is for 杭州所有门店, so the shop list of the tapped city has loaded before a shop is
    // tapped.
    waitFor(() -> findText(shops, "杭州所有门店") != null);
    clickText(shops, "杭州滨江店");
    Intent result = shadowOf(screen).getResultIntent();
    assertEquals("ST02", result.getStringExtra("store_id"));
    assertEquals("杭州滨江店", result.getStringExtra("store_name"));
    // The city code of the tapped city comes back alongside the store's id and name.
    assertEquals("330100", result.getStringExtra("city_code"));
  }
}
