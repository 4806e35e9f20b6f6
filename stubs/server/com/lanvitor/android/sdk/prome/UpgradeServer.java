package com.lanvitor.android.sdk.prome;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the upgrade server that Prome asks (Prome.Config SERVER_CUSTOMER with setServerHost(url())).
 * POST /app/piebridge/publish?appCode&subType&versionName&versionCode&strategy&changeLog with the package as body
 * publishes a release (its MD5 and size computed here); GET /app/piebridge/version?appCode&subType&version
 * answers whether the given version must upgrade to the latest release; GET /download/... serves the package,
 * honouring "Range: bytes=N-".
 */
public class UpgradeServer {
    private final HttpServer server;
    private final Map<String, Map<String, Object>> releases = new ConcurrentHashMap<>();
    private final Map<String, byte[]> packages = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public UpgradeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/piebridge/publish", this::publish);
        server.createContext("/app/piebridge/version", this::version);
        server.createContext("/download/", this::download);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void publish(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        byte[] body = readAll(exchange.getRequestBody());
        String path = "/download/" + q.get("appCode") + "/" + q.get("versionCode") + ".apk";
        packages.put(path, body);
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("newVersionName", q.get("versionName"));
        release.put("newVersionCode", q.get("versionCode"));
        release.put("upgradeStrategy", q.get("strategy"));
        release.put("upgradeCopy", q.get("changeLog"));
        release.put("downloadUrl", url() + path);
        release.put("newMd5", md5(body));
        release.put("newSize", body.length);
        releases.put(q.get("appCode") + "/" + q.get("subType"), release);
        send(exchange, 200, gson.toJson(envelope(true, release)).getBytes(StandardCharsets.UTF_8), null);
    }

    private void version(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (q.get("appCode") == null || !"android".equals(q.get("osType"))) {
            send(exchange, 200, gson.toJson(envelope(false, null)).getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Map<String, Object> release = releases.get(q.get("appCode") + "/" + q.get("subType"));
        Map<String, Object> data = release == null ? new HashMap<String, Object>() : new LinkedHashMap<>(release);
        data.put("needUpgrade", release != null && compare(q.get("version"), (String) release.get("newVersionCode")) < 0);
        send(exchange, 200, gson.toJson(envelope(true, data)).getBytes(StandardCharsets.UTF_8), null);
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] body = packages.get(exchange.getRequestURI().getPath());
        if (body == null) {
            send(exchange, 404, new byte[0], null);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        if (from > 0 && from < body.length) {
            byte[] part = new byte[body.length - from];
            System.arraycopy(body, from, part, 0, part.length);
            send(exchange, 206, part, "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        } else {
            send(exchange, 200, body, null);
        }
    }

    private static Map<String, Object> envelope(boolean success, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("success", success);
        map.put("code", success ? "0" : "400");
        map.put("message", success ? "ok" : "appCode and osType=android are required");
        map.put("data", data);
        return map;
    }

    private static int compare(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentRange) throws IOException {
        if (contentRange != null) exchange.getResponseHeaders().set("Content-Range", contentRange);
        exchange.getResponseHeaders().set("Content-Type", status == 200 && body.length > 0 && body[0] == '{' ? "application/json" : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
