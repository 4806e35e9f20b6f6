package retrofit2.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.tls.OkHostnameVerifier;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * retrofit2.ext as the SDKs' ServiceAccessors put it together, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitExtTest {

    /** A self-signed certificate for 127.0.0.1 and its key (DER, base64). */
    private static final String CERT = "MIIBTTCB9qADAgECAhQgYeMgEZY3mRpPYQrwo6Py4u1U0TAKBggqhkjOPQQDAjAUMRIwEAYDVQQDDAkxMjcuMC4wLjEwIBcNMDAwMTAxMDAwMDAwWhgPMjA5OTEyMzEwMDAwMDBaMBQxEjAQBgNVBAMMCTEyNy4wLjAuMTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABFmN+xBhq9REEEGlFEZhzzdM2wjw0rWjHDdGmpnGslQM8sBiOJKU6SjBu5WUYTL550HmjxojF8TS2rpU76NNU7OjJDAiMA8GA1UdEQQIMAaHBH8AAAEwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNGADBDAh866+93D+S7H259Ymo8uw0No7p6W3zEBcyPXf+6VZx8AiBplD6ceFaG07pknQdz0FlVQZvWUhyfdXVgVUUC1QzdaQ==";
    /**
     * The PKCS#8 private key that matches CERT, read with KeyFactory "EC". The TLS server needs
     * both.
     */
    private static final String KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgS1SECQ53q6hbghW5gUfjXUEJKZ1I1dzBR6IYAfmOmyihRANCAARZjfsQYavURBBBpRRGYc83TNsI8NK1oxw3RpqZxrJUDPLAYjiSlOkowbuVlGEy+edB5o8aIxfE0tq6VO+jTVOz";

    static final class Sum {
        int sum;
    }

    interface CalcService {
        /**
         * Without arguments the envelope's success flag decides: false throws BizFailureException,
         * which carries the parsed envelope.
         */
        @StandardResponse
        @GET("sum")
        Call<StdResponse<Sum>> sum(@Query("a") Integer a, @Query("b") Integer b);

        /**
         * Success only when "code" is 0; any other code throws BizFailureException.
         */
        @StandardResponse(key = "code", value = {0})
        @GET("words")
        Call<Map<String, Object>> words(@Query("q") String q);

        /**
         * With no annotation the whole body comes back as a JSONObject, envelope included.
         */
        @GET("sum")
        Call<JSONObject> sumJson(@Query("a") Integer a, @Query("b") Integer b);

        /**
         * The body is saved to a file under the cache folder "downloads".
         */
        @GET("echo")
        Call<File> echo(@Query("text") String text);
    }

    private HttpServer mServer;
    private final List<String> mLog = new ArrayList<>();
    private CalcService mService;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port; the base URL reads it back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new Calculator());
        mServer.start();
        // As the SDKs' ServiceAccessors build their client and Retrofit.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        mLog.add(message);
                    }
                }).setLevel(HttpLoggingInterceptor.Level.BODY)
                        .setResponseBodyMaxLogBytes(12)
                        .setSkippedHeaders(Arrays.asList("Host", "Connection", "Accept-Encoding")))
                .build();
        // Retrofit uses the first factory that takes a type. Gson accepts any type, so it must
        // come last or it would shadow the converters before it.
        mService = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/")
                .addConverterFactory(new FileResponseBodyConverters(
                        new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads")))
                .addConverterFactory(new StandardResponseConverters())
                .addConverterFactory(new OrgJsonResponseBodyConverters())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(CalcService.class);
    }

    @After
    public void stop() {
        mServer.stop(0);
    }

    @Test
    public void standardResponseGivesDataOrBizFailure() throws Exception {
        assertEquals(5, mService.sum(2, 3).execute().body().getData().sum);
        try {
            // Retrofit leaves out a null @Query, so the request has no b and the server answers "b
            // is missing".
            mService.sum(2, null).execute();
            fail("a failure envelope is a business failure");
        } catch (BizFailureException e) {
            StdResponse<?> response = e.getBizDataCast();
            assertFalse(response.isSuccess());
            assertEquals("b is missing", response.getMsg());
        }

        // With a key and codes, the key's value decides.
        assertEquals(3.0, mService.words("one two three").execute().body().get("count"));
        try {
            // The server trims the query, finds it empty and answers code 1.
            mService.words("").execute();
            fail("code 1 is no success code");
        } catch (BizFailureException e) {
            assertEquals(1.0, e.<Map<String, Object>>getBizDataCast().get("code"));
        }
    }

    @Test
    public void orgJsonAndFileConverters() throws Exception {
        JSONObject json = mService.sumJson(4, 6).execute().body();
        assertEquals(10, json.getJSONObject("data").getInt("sum"));

        File file = mService.echo("saved text").execute().body();
        assertEquals("saved text", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void loggingInterceptorLogsBodiesAndSkipsHeaders() throws Exception {
        assertEquals(5, mService.sum(2, 3).execute().body().getData().sum);
        assertTrue(mLog.toString(), mLog.get(0).matches("--> GET http://127.0.0.1:\\d+/sum\\?a=2&b=3"));
        assertTrue(mLog.toString(), mLog.contains("User-Agent: okhttp/3.12.13"));
        for (String line : mLog) {
            assertFalse(line, line.startsWith("Host:") || line.startsWith("Accept-Encoding:"));
        }
        // The logged response body stops at the byte limit; the caller still read all of it.
        assertTrue(mLog.toString(), mLog.contains("{\"success\":t"));
        assertEquals("<-- END HTTP", mLog.get(mLog.size() - 1));
    }

    @Test
    public void trustManagerBuilderMakesWorkingSocketFactory() throws Exception {
        Certificate certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(CERT, Base64.DEFAULT)));
        PrivateKey key = KeyFactory.getInstance("EC")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(KEY, Base64.DEFAULT)));
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading null gives an empty key store; the key is kept under an empty password.
        keyStore.load(null);
        keyStore.setKeyEntry("server", key, new char[0], new Certificate[]{certificate});
        KeyManagerFactory keyManagerFactory =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, new char[0]);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagerFactory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", new Calculator());
        server.start();
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/sum?a=1&b=1";
        try {
            // As the SDKs' ServiceAccessors: the system's trust refuses a self-signed server.
            X509TrustManager system = new X509TrustManagerBuilder().trustWhatSystemTrust().build();
            // The system manager has some issuers, so the refusal below is a matter of trust, not
            // an empty store.
            assertTrue(system.getAcceptedIssuers().length > 0);
            try {
                get(system, url);
                fail("a self-signed server is not trusted by the system");
            } catch (SSLHandshakeException expected) {
            }
            // A manager that trusts the server's certificate gets its answer.
            X509TrustManager trusting = new X509TrustManagerImpl.Builder()
                    .trustSpecifiedCertificates(new ByteArrayInputStream(certificate.getEncoded())).build();
            assertEquals("{\"success\":true,\"data\":{\"sum\":2}}", get(trusting, url));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aTruncatedPinnedCertificateIsReportedNotReplacedBySystemTrust() {
        // 100 bytes cut the certificate short so it cannot be parsed. The builder must throw
        // rather than quietly fall back to system trust, which would drop the pin.
        byte[] truncated = Arrays.copyOf(Base64.decode(CERT, Base64.DEFAULT), 100);
        try {
            new X509TrustManagerImpl.Builder().trustSpecifiedCertificates(new ByteArrayInputStream(truncated)).build();
            fail("the pinning is lost without a signal");
        } catch (IllegalArgumentException expected) {
        }
    }

    private static String get(X509TrustManager manager, String url) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(X509TrustManagerBuilder.createSSLSocketFactory(manager), manager)
                .hostnameVerifier(OkHostnameVerifier.INSTANCE)
                .build();
        return client.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Adds numbers, counts words and echoes text, answering in the envelopes the services read. */
    private static final class Calculator implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            // A request with no query gives no pairs.
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String path = exchange.getRequestURI().getPath();
            String answer;
            if (path.equals("/sum")) {
                answer = !query.containsKey("a") ? "{\"success\":false,\"msg\":\"a is missing\"}"
                        : !query.containsKey("b") ? "{\"success\":false,\"msg\":\"b is missing\"}"
                        : "{\"success\":true,\"data\":{\"sum\":"
                        + (Integer.parseInt(query.get("a")) + Integer.parseInt(query.get("b"))) + "}}";
            } else if (path.equals("/words")) {
                String q = query.get("q").trim();
                // Words are split on runs of whitespace: "one two three" gives 3.
                answer = q.isEmpty() ? "{\"code\":1}" : "{\"code\":0,\"count\":" + q.split("\\s+").length + "}";
            } else {
                // Any other path echoes the text parameter as the body.
                answer = query.get("text");
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length is counted in UTF-8 bytes, not characters, so non-ASCII text is framed
            // correctly.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }
    }
}
