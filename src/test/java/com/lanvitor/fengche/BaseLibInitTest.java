/*
 * Checks, under Robolectric, three things: the ERP Retrofit instance adds the app-info and token
 * headers to each call and reads the token again on each call, a JSON body holding a percent sign
 * goes through and is answered, and the shared OkHttp client rejects a body shorter than its
 * Content-Length. Each test first calls FengcheHost.init with a token. In the first test, init
 * also returns the ErpServer whose recorded requests are read back. The third test talks instead
 * to a bare ServerSocket on a loopback port it picks itself.
 */
package com.lanvitor.fengche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvitor.fengche.lib.base.model.Brand;
import com.lanvitor.fengche.lib.base.retrofit.RetrofitFactory;
import com.lanvitor.fengche.lib.base.retrofit.StandRespS;
import com.lanvitor.fengche.lib.base.service.BrandApi;
import com.lanvitor.fengche.lib.base.util.SingleInstanceUtils;
import com.lanvitor.fengche.server.ErpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * App.initHscrolllib hands the library its app info and token; every call the library makes
 * carries them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class BaseLibInitTest {

  @Test public void libraryCallsCarryTheAppInfoAndTheToken() throws Exception {
    // init comes first, and the headers asserted below carry the token it was given.
    ErpServer erp = FengcheHost.init("token-1");
    BrandApi api = RetrofitFactory.getErpInstance().create(BrandApi.class);
    Response<StandRespS<List<Brand>>> response = api.getSyncCarBrand("che300").execute();
    assertTrue(response.body().isSuccess());
    assertEquals("大众", response.body().getData().get(0).getName());

    // The newest entry of requests() is taken as the call just made, and its headers are read by
    // name.
    Map<String, String> headers = erp.requests().get(erp.requests().size() - 1).headers;
    assertEquals("token-1", headers.get("tt"));
    assertEquals("token-1", headers.get("_security_token"));
    assertEquals("yichengpai", headers.get("appname"));
    assertEquals("3.8.5", headers.get("version"));
    assertEquals("1", headers.get("lanvitor-std-response"));
    assertEquals("android", headers.get("os"));

    // Logged out: the token is read on every call, and no token headers go out.
    FengcheHost.init("");
    // This reuses the api object built while the token was set. A missing tt header therefore
    // shows that the token is read per call and not captured when the service was created.
    api.getSyncCarBrand("che300").execute();
    headers = erp.requests().get(erp.requests().size() - 1).headers;
    // appname still goes out without a token, so only the token headers depend on being logged in.
    assertFalse(headers.containsKey("tt"));
    assertEquals("yichengpai", headers.get("appname"));
  }

  /** An API of a library caller that posts a JSON body. */
  interface BrandSearchApi {
    @POST("/pc/sync/car/brand/list.json")
    Call<StandRespS<List<Brand>>> search(@Query("platform") String platform, @Body RequestBody body);
  }

  @Test public void aJsonBodyWithAPercentSignIsSentAndAnswered() throws Exception {
    FengcheHost.init("token-1");
    BrandSearchApi api = RetrofitFactory.getErpInstance().create(BrandSearchApi.class);
    // The body is a ready-made RequestBody with an explicit UTF-8 JSON media type, so the percent
    // sign and the Chinese text are sent as the body's own bytes.
    Response<StandRespS<List<Brand>>> response = api.search("che300",
        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"keyword\":\"降价 5%\"}")).execute();
    assertEquals("大众", response.body().getData().get(0).getName());
  }

  @Test public void aResponseCutShortFailsTheCall() throws Exception {
    FengcheHost.init("token-1");
    // Port 0 lets the system choose a free port, read back below with getLocalPort. A backlog of
    // one is enough for the single call made here.
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    new Thread(() -> {
      try (Socket socket = server.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        // Reads request lines up to the blank line that ends the HTTP head. The request carries no
        // body, since Request.Builder defaults to GET.
        while (!in.readLine().isEmpty()) {
          // the request's head
        }
        // The connection closes after 16 of the 100 bytes it announced.
        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n"
            + "Content-Length: 100\r\n\r\n{\"success\":true,").getBytes(StandardCharsets.UTF_8));
      } catch (Exception ignored) {
      }
    }).start();
    try {
      // This calls the shared client directly, without Retrofit. execute() itself is expected to
      // throw on the body that stops 84 bytes short, and a Response handed back reaches fail().
      SingleInstanceUtils.getOkhttpClientInstance().newCall(new Request.Builder()
          .url("http://127.0.0.1:" + server.getLocalPort() + "/pc/sync/car/brand/list.json").build()).execute();
      fail("a response cut short was handed on");
    } catch (ProtocolException expected) {
      // unexpected end of stream
    } finally {
      // Closing in finally frees the port even when fail() throws its AssertionError.
      server.close();
    }
  }
}
