package com.lanvitor.android.router.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanvitor.android.router.param.parse.RouterParamJsonAdditionalSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes as the app's code opens them: protocol strings, Router.parse(...).call with a callback,
 * IntellijCall and RouteIntent. The modules are registered through RouteModules.newEmptyModule.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
  /** The JSON parameter of the garage route. */
  public static class Car {
    String name;
    int seats;
  }

  /**
   * One entry per call of the garage park method, in call order, so two modules in one route give
   * two entries.
   */
  private final List<Map<String, Object>> calls = new ArrayList<>();
  private Activity activity;

  @Before public void registerModules() {
    // App sets the JSON-aware parser in onCreate.
    Router.setParamParser(new RouterParamJsonAdditionalSupport());
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Both modules get the same park method, so one protocol string that names both must reach
    // each of them.
    for (String name : new String[]{"garage", "garageNorth"}) {
      BaseModule garage = RouteModules.newEmptyModule(name);
      // Only "note" is declared with true. It is the one parameter the routes leave out, while
      // leaving out count fails the start.
      garage.addMethod(new MethodInfo(garage, RouterTest.class, false, void.class, "park",
          new MethodInfo.ParamInfo("count", int.class, false),
          new MethodInfo.ParamInfo("models", String[].class, false),
          new MethodInfo.ParamInfo("car", Car.class, false),
          new MethodInfo.ParamInfo("note", String.class, true)) {
        @Override public Object invoke(Map<String, Object> params) {
          calls.add(params);
          return void.class;
        }
      });
    }
    BaseModule valuer = RouteModules.newEmptyModule("valuer");
    valuer.addMethod(new MethodInfo(valuer, RouterTest.class, false, void.class, "estimate",
        new MethodInfo.ParamInfo("__RouterId__", int.class, false),
        new MethodInfo.ParamInfo("vin", String.class, false)) {
      @Override public Object invoke(final Map<String, Object> params) {
        // Like OpenWallet.getBalance: the answer comes later, through Router.invokeCallback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override public void run() {
            // The price is 1000 times the vin length: "LSVAM" has 5 characters, giving 5000.
            Router.invokeCallback((Integer) params.get("__RouterId__"),
                Collections.singletonMap("price", 1000 * ((String) params.get("vin")).length()));
          }
        });
        return void.class;
      }
    });
    BaseModule pages = RouteModules.newEmptyModule("pages");
    // from yields more than one method; the tests reach both open and open.present on pages.
    for (MethodInfo method : ActivityMethodInfo.from(pages, false, Activity.class,
        new MethodInfo.ParamInfo("url", String.class, false), new MethodInfo.ParamInfo("title", String.class, true))) {
      pages.addMethod(method);
    }
  }

  /**
   * Modules, the parser and the interceptors live in static Router state, so each test must undo
   * them or the next test sees them.
   */
  @After public void unregister() {
    for (String name : new String[]{"garage", "garageNorth", "valuer", "pages"}) {
      RouteModules.remove(name);
    }
    Router.setParamParser(null);
    for (ParseInterceptor interceptor : Router.getParseInterceptorList()) {
      Router.removeParseInterceptor(interceptor);
    }
  }

  private void assertParked(Map<String, Object> params) {
    // The null key carries the context passed to start.
    assertSame(activity, params.get(null));
    assertEquals(3, params.get("count"));
    // Order is kept and %20 is decoded to a space.
    assertArrayEquals(new String[]{"A4", "Q5 L"}, (String[]) params.get("models"));
    Car car = (Car) params.get("car");
    assertEquals("demo", car.name);
    assertEquals(5, car.seats);
    // The left-out optional parameter is absent, not present with a null value.
    assertTrue(!params.containsKey("note"));
  }

  @Test public void protocolStringReachesEveryModuleWithTypedParams() {
    int started = Router.start(activity,
        "dfc://park/garage/garageNorth?count=3&models[]=A4&models[]=Q5%20L&car={\"name\":\"demo\",\"seats\":5}");
    // start returns the number of modules called, here 2.
    assertEquals(2, started);
    assertEquals(2, calls.size());
    assertParked(calls.get(0));
    assertParked(calls.get(1));

    // A required parameter left out fails the start, and the target is not called.
    assertEquals(-1, Router.start(activity, "dfc://park/garage?models[]=A4&car={}"));
    // The failed start added no call.
    assertEquals(2, calls.size());
  }

  @Test public void resultComesBackThroughTheCallback() {
    final List<Map<String, Object>> results = new ArrayList<>();
    Router.parse("dfc://estimate/valuer?vin=LSVAM").call(activity, new Callback() {
      @Override public void onResult(Map<String, Object> result) {
        results.add(result);
      }
    });
    assertTrue(results.isEmpty());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Collections.<String, Object>singletonMap("price", 5000), results.get(0));
  }

  @Test public void activityRouteStartsTheScreenWithItsExtras() {
    // The url value is percent-encoded so that its own ?, / and = do not split the route's query;
    // it is decoded once.
    int requestCode = Router.start(activity, "dfc://open/pages?url=https%3A%2F%2Fm.example%2Fcar%3Fid%3D1&title=Car");
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Activity.class.getName(), started.intent.getComponent().getClassName());
    assertEquals("https://m.example/car?id=1", started.intent.getStringExtra("url"));
    assertEquals("Car", started.intent.getStringExtra("title"));
    // The returned request code is also the __RouterId__ extra and the code the screen is started
    // with.
    assertEquals(requestCode, started.intent.getIntExtra("__RouterId__", 0));
    assertEquals(requestCode, started.requestCode);

    // open.present opens the same screen; from a non-Activity context it needs a new task.
    assertTrue(Router.start(RuntimeEnvironment.getApplication(), "dfc://open.present/pages?url=u") > 0);
    Intent fromApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("u", fromApp.getStringExtra("url"));
    assertTrue((fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test public void aTrailingAmpersandStillStartsTheRoute() {
    // The empty pair after the last & is ignored.
    assertTrue(Router.start(activity, "dfc://open/pages?url=u&title=Car&") > 0);
    assertEquals("Car", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("title"));
  }

  @Test public void intellijCallAndRouteIntentMatchTheStringFormAfterTheInterceptors() {
    Car car = new Car();
    car.name = "demo";
    car.seats = 5;
    // Typed values go in directly, with no encoding, and reach park the same as the string form.
    IntellijCall.create("garage", "park").put("count", 3).put("models", new String[]{"A4", "Q5 L"}).put("car", car)
        .call(activity);
    assertParked(calls.get(0));

    // An interceptor sees the intents first and may hand on others: "oldGarage" is renamed.
    final List<String> seen = new ArrayList<>();
    Router.addParseInterceptor(new ParseInterceptor() {
      @Override public Callable<?> intercept(Chain chain) {
        // Only the first intent is used; the test starts one.
        RouteIntent intent = chain.routeIntents()[0];
        seen.add(intent.getModuleName());
        // proceed takes the replacement intent, so lookup uses "garage" and never the old name.
        return chain.proceed(RouteIntent.createWithParams("garage", intent.getMethodName(), intent.getParams()));
      }
    });
    Map<String, Object> params = new HashMap<>();
    params.put("count", 3);
    params.put("models", new String[]{"A4", "Q5 L"});
    params.put("car", car);
    // Starting with a RouteIntent returns 0 here, not a module count.
    assertEquals(0, Router.start(activity, RouteIntent.createWithParams("oldGarage", "park", params)));
    assertEquals(Collections.singletonList("oldGarage"), seen);
    assertParked(calls.get(1));
  }

  @Test public void unknownModuleOrMethodIsReportedNotThrownByParse() {
    // parse does not throw; it returns an ExceptionCallable whose cause names the missing module
    // or method.
    Callable<?> unknownModule = Router.parse("dfc://open/nowhere");
    assertTrue(((ExceptionCallable) unknownModule).getCause().getMessage().contains("nowhere"));
    Callable<?> unknownMethod = Router.parse("dfc://fly/garage");
    assertTrue(((ExceptionCallable) unknownMethod).getCause().getMessage().contains("fly"));
    assertTrue(Router.parse("no protocol") instanceof ExceptionCallable);
    assertEquals(-1, Router.start(activity, "dfc://open/nowhere"));
    try {
      // parseOrThrow wraps the same cause in a RuntimeException.
      Router.parseOrThrow("dfc://open/nowhere");
      fail();
    } catch (RuntimeException expected) {
      assertTrue(expected.getCause().getMessage().contains("nowhere"));
    }
    // With several modules the known one still runs.
    assertEquals(1, Router.start(activity, "dfc://park/nowhere/garage?count=3&models[]=A4&models[]=Q5%20L&car={\"name\":\"demo\",\"seats\":5}"));
    assertParked(calls.get(0));
  }
}
