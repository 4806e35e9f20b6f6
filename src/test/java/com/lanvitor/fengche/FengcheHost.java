package com.lanvitor.fengche;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.android.utils.GlobalPool;
import com.lanvitor.android.utils.TypeFactory;
import com.lanvitor.fengche.lib.base.BaseLibAppParamsProxy;
import com.lanvitor.fengche.lib.base.common.BaseLibConstant;
import com.lanvitor.fengche.lib.base.interfaces.base.BaseLibInit;
import com.lanvitor.fengche.lib.base.model.ExtraAppInfo;
import com.lanvitor.fengche.server.ErpServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Sets the base library up as App.initHscrolllib does, with the ERP replacement on this machine
 * holding a small catalogue. The tests that use it run with instrumentedPackages retrofit2, where
 * Retrofit takes the Android platform as on a device: callbacks come on the main looper.
 */
public final class FengcheHost {
  /**
   * One ERP server for the whole run, created on first use.
   */
  private static ErpServer erp;

  private FengcheHost() {
  }

  /**
   * App's two calls (its ExtraAppInfo in GlobalPool, then BaseLibAppParamsProxy.init), pointed at
   * the ERP replacement.
   */
  public static ErpServer init(final String token) {
    final ExtraAppInfo info = new ExtraAppInfo.Builder()
        .setBaseUrl(erp().url())
        .setErpUrl(erp().url())
        .setVersion("3.8.5")
        .setAppName("yichengpai")
        .build();
    // Every lookup of the app info gets this same instance.
    GlobalPool.group(BaseLibConstant.EXTRA_APP_INFO).put(new TypeFactory<ExtraAppInfo>() {
      @Override public ExtraAppInfo newInstance() {
        return info;
      }
    });
    BaseLibAppParamsProxy.init(new BaseLibInit() {
      // The token is read on each call, so init("") logs out for calls that follow.
      @Override public String getToken() {
        return token;
      }

      @Override public boolean isDebug() {
        return true;
      }
    });
    return erp();
  }

  /**
   * synchronized, so only one server is ever created.
   */
  static synchronized ErpServer erp() {
    if (erp == null) {
      try {
        erp = new ErpServer();
      } catch (IOException e) {
        // Wrapped unchecked so callers need no throws clause.
        throw new IllegalStateException(e);
      }
      // "" and "che300" hold two separate catalogues. A request names one of them, e.g.
      // getSyncCarBrand("che300").
      erp.addBrand("", "B001", "奥迪", "A");
      erp.addBrand("", "B002", "宝马", "B");
      erp.addBrand("", "B003", "奔驰", "B");
      erp.addSeries("", "B001", "一汽-大众奥迪", "S001", "奥迪A4L");
      erp.addSeries("", "B001", "一汽-大众奥迪", "S002", "奥迪Q5L");
      erp.addSeries("", "B001", "奥迪(进口)", "S003", "奥迪A6(进口)");
      erp.addSeries("", "B002", "华晨宝马", "S101", "宝马3系");
      erp.addModel("", "S001", "M001", "2020款 40 TFSI 时尚型", "2020款",
          "基本参数/厂商", "一汽-大众奥迪", "基本参数/级别", "中型车", "发动机/排量", "2.0T", "发动机/最大功率", "140kW");
      erp.addModel("", "S001", "M002", "2021款 45 TFSI 臻选动感型", "2021款",
          "基本参数/厂商", "一汽-大众奥迪", "基本参数/级别", "中型车", "发动机/排量", "2.0T", "发动机/最大功率", "183kW",
          "安全装备/气囊", "6个");
      erp.addBrand("che300", "X1", "大众", "D");
      erp.addBrand("che300", "X2", "丰田", "F");
      erp.addSeries("che300", "X1", "", "XS1", "朗逸");
      erp.addModel("che300", "XS1", "XM1", "2019款 1.5L 自动舒适版", "2019款");
      erp.addProvince("330000", "浙江", 'Z');
      erp.addProvince("110000", "北京", 'B');
      erp.addProvince("320000", "江苏", 'J');
      erp.addCity("330000", "330100", "杭州");
      erp.addCity("330000", "330200", "宁波");
      erp.addCity("110000", "110100", "北京");
      erp.addStore("330100", "杭州", "ST01", "杭州西湖店");
      erp.addStore("330100", "杭州", "ST02", "杭州滨江店");
      erp.addStore("320100", "南京", "ST11", "南京江宁店");
      erp.addDictEntry("carColor", "1", "黑色", "#000000");
      erp.addDictEntry("carColor", "2", "白色", "#FFFFFF");
      // A dictionary entry may have no colour (null).
      erp.addDictEntry("carColor", "16", "其他颜色", null);
      erp.addDictEntry("user_car_status", "A", "在售", null);
      erp.addDictEntry("user_car_status", "B", "已预订", null);
      erp.addStockCar("B001", "ST01", "330100", "A", false);
      erp.addStockCar("B002", "ST11", "320100", "A", true);
    }
    return erp;
  }

  /** Runs the main looper until the condition holds, for at most ten seconds. */
  public static void waitFor(BooleanSupplier condition) {
    // Deadline ten seconds from now.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      // Runs the tasks posted to the main looper, where Retrofit delivers its callbacks.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        // Gives the server and network threads time between checks.
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    fail("timed out");
  }

  /** The shown view under root whose text is exactly text, or null. */
  public static TextView findText(View root, String text) {
    // A view that is not VISIBLE is skipped along with everything under it.
    if (root.getVisibility() != View.VISIBLE) {
      return null;
    }
    // Only an exact match counts, not a substring.
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
      return (TextView) root;
    }
    if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
        TextView found = findText(group.getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Clicks the row showing text: the list item that holds it, or the view itself. */
  public static void clickText(View root, String text) {
    waitFor(() -> findText(root, text) != null);
    View view = findText(root, text);
    // Climbs to the nearest ancestor with a click listener. If there is none, the topmost view
    // reached is clicked.
    while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
      view = (View) view.getParent();
    }
    view.performClick();
  }
}
