/*
 * Checks NetWorkUtil.sendEventData against an HTTP server on the loopback address. signIn sets up
 * the SDK with an account before each test, and send() posts one JSON event and blocks until its
 * callback reports a status or a failure. One test reads the headers and body that reach the
 * server. The other switches on the failure limit, lets eleven sends fail to connect and checks
 * that the next send is answered 500 without reaching the server.
 */
package com.lanvitor.android.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * NetWorkUtil.sendEventData posts an event, with the SDK's headers, to a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilTest {

    /**
     * Created in each test and stopped after it; the server binds to port 0, so the system picks a
     * free port.
     */
    private HttpServer mServer;

    @Before
    public void signIn() {
        // Sets up the SDK in its DEV build type. The token "tok" given here comes back as the TT
        // header in the first test.
        Sdk.init(RuntimeEnvironment.getApplication(), BuildType.DEV, new Sdk.LazyInitial() {
            @Override
            public AccountInfo getAccountInfo() {
                return new AccountInfo("u1", "tok", "shop", "138");
            }
        });
    }

    @After
    public void stop() {
        // Stops at once, with no wait, so exchanges that are still running are cut off.
        mServer.stop(0);
    }

    @Test
    public void sendEventDataPostsTheEvent() throws Exception {
        // The server keeps each event it is posted, with the headers it came with.
        final List<String> events = new CopyOnWriteArrayList<>();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/event", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Joins the four header values and the body, separated by spaces, into one line
                // per event.
                events.add(exchange.getRequestHeaders().getFirst("AppName") + " "
                        + exchange.getRequestHeaders().getFirst("version") + " "
                        + exchange.getRequestHeaders().getFirst("TT") + " "
                        + exchange.getRequestHeaders().getFirst("Lanvitor-Std-Response") + " "
                        + read(exchange.getRequestBody()));
                // Status 204 with length -1 sends no body.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        mServer.start();
        // The first event has to be answered 204 before the empty sender below is run.
        assertEquals(204, send("http://127.0.0.1:" + mServer.getAddress().getPort() + "/event"));
        // A sender with nothing to send sends nothing.
        NetWorkUtil.sendEventData(new BaseSendImp<String>() {
            @Override
            public Request makeRequest() {
                return null;
            }

            @Override
            public void onResponse(Call call, Response response) {
            }
        });

        // There is exactly one entry, so the sender with a null request reached the server no
        // times. Its fields are AppName, version 3.8.5, TT (the token), Lanvitor-Std-Response 1,
        // then the body.
        assertEquals("[yichengpaizunxiangban 3.8.5 tok 1 {\"event\":\"click\"}]", events.toString());
    }

    @Test
    public void afterElevenFailedConnectionsTheNextEventIsAnsweredWith500() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<>();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/event", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                events.add(read(exchange.getRequestBody()));
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        mServer.start();
        // A port that nobody listens on: each event sent there fails to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int deadPort = closed.getLocalPort();
        closed.close();

        // The failure limit is global state in NetWorkUtil; it is switched on only for this test.
        NetWorkUtil.setsNeedLimitFailTime(true);
        try {
            // Eleven refused connections, each reported through onFailure as -1.
            for (int i = 0; i < 11; i++) {
                assertEquals(-1, send("http://127.0.0.1:" + deadPort + "/event"));
            }
            // The limit is passed: the next event is answered with 500 and never reaches the server.
            assertEquals(500, send("http://127.0.0.1:" + mServer.getAddress().getPort() + "/event"));
            // The 500 came from NetWorkUtil, since the server saw no event.
            assertTrue(events.isEmpty());
        } finally {
            // Switching the limit off and clearing the failure count in finally keeps a failed
            // assertion from leaking state into later tests.
            NetWorkUtil.setsNeedLimitFailTime(false);
            NetWorkUtil.resetFailTime();
        }
    }

    /** Sends one event; returns the answer's status, or -1 when the send failed. */
    private static int send(final String url) throws InterruptedException {
        // sendEventData answers on another thread; the latch makes this method wait for that
        // answer.
        final CountDownLatch done = new CountDownLatch(1);
        // One-element array, so the anonymous callbacks can write the status they get.
        final int[] code = {0};
        NetWorkUtil.sendEventData(new BaseSendImp<String>() {
            @Override
            public Request makeRequest() {
                // The body is whatever setRequestSource stored, read back through
                // getRequestSource.
                return new Request.Builder().url(url).post(RequestBody.create(
                        MediaType.parse("application/json"), getRequestSource())).build();
            }

            @Override
            public void onResponse(Call call, Response response) {
                code[0] = response.code();
                done.countDown();
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                // -1 marks a failed send, as against any HTTP status.
                code[0] = -1;
                done.countDown();
            }
        }.setRequestSource("{\"event\":\"click\"}"));
        // A send with no answer within ten seconds fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return code[0];
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads 1024 bytes at a time until end of stream, then decodes all of them as UTF-8.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
