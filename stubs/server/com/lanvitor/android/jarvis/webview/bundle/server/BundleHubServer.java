// Stands in for the H5 bundle hub (https://bundle-hub.example/), on this machine: bundles are
// published to it as zips (with their mista.json), it answers which of the versions a client
// reports have newer ones (with each bundle's offline switch), lists a bundle's versions, and
// serves the zips.
package com.lanvitor.android.jarvis.webview.bundle.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BundleHubServer {

    private static class Published {
        String name;
        String version;
        String env;
        byte[] zip;
        String md5;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, List<Published>> published = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    /** What the client reported in its last update check: name to {version, env}. */
    public final Map<String, Map<String, String>> reported = new LinkedHashMap<>();

    public BundleHubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes a version whose zip holds mista.json and the given files. */
    public synchronized void publish(String name, String version, String env, Map<String, String> files) throws Exception {
        Published p = new Published();
        p.name = name;
        p.version = version;
        p.env = env;
        Map<String, String> config = new LinkedHashMap<>();
        config.put("name", name);
        config.put("version", version);
        config.put("env", env);
        config.put("branch", "master");
        config.put("url", pageUrl(name));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // the zip's first entry is its root folder, which the client strips
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.putNextEntry(new ZipEntry(name + "/mista.json"));
            zip.write(gson.toJson(config).getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(name + "/" + file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        p.zip = bytes.toByteArray();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(p.zip)) {
            md5.append(String.format("%02x", b & 0xFF));
        }
        p.md5 = md5.toString();
        List<Published> versions = published.get(name);
        if (versions == null) {
            versions = new ArrayList<>();
            published.put(name, versions);
        }
        versions.add(p);
    }

    /** Whether the clients use the bundle offline. */
    public synchronized void enable(String name, boolean enable) {
        enabled.put(name, enable);
    }

    private String pageUrl(String name) {
        return url() + "pages/" + name + "/index.html";
    }

    private Map<String, Object> item(Published p) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("name", p.name);
        item.put("version", p.version);
        item.put("url", pageUrl(p.name));
        item.put("md5", p.md5);
        item.put("repositoryZip", url() + "files/" + p.name + "/" + p.version + ".zip");
        return item;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? Integer.parseInt(x[i]) : 0;
            int n = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (m != n) {
                return m < n ? -1 : 1;
            }
        }
        return 0;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Object data;
        if (path.startsWith("/files/")) {
            String[] parts = path.split("/");
            for (Published p : versions(parts[2])) {
                if ((p.version + ".zip").equals(parts[3])) {
                    send(exchange, 200, p.zip);
                    return;
                }
            }
            send(exchange, 404, new byte[0]);
            return;
        } else if (path.equals("/h5/bundle/update")) {
            Map<String, Map<String, String>> names = gson.fromJson(query.get("names"),
                    new TypeToken<Map<String, Map<String, String>>>() { }.getType());
            reported.clear();
            reported.putAll(names);
            List<Object> items = new ArrayList<>();
            List<Object> extra = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> e : names.entrySet()) {
                Published newest = null;
                for (Published p : versions(e.getKey())) {
                    if (p.env.equals(query.get("env")) && compare(p.version, e.getValue().get("version")) > 0
                            && (newest == null || compare(p.version, newest.version) > 0)) {
                        newest = p;
                    }
                }
                if (newest != null) {
                    items.add(item(newest));
                }
                if (enabled.containsKey(e.getKey())) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("name", e.getKey());
                    info.put("enable", enabled.get(e.getKey()));
                    extra.add(info);
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("items", items);
            result.put("extra", extra);
            data = result;
        } else if (path.equals("/h5/bundle/history")) {
            List<Object> value = new ArrayList<>();
            for (Published p : versions(query.get("name"))) {
                if (p.env.equals(query.get("env"))) {
                    value.add(item(p));
                }
            }
            data = java.util.Collections.singletonMap("value", value);
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", true);
        body.put("data", data);
        send(exchange, 200, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private List<Published> versions(String name) {
        List<Published> versions = published.get(name);
        return versions == null ? new ArrayList<Published>() : versions;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
