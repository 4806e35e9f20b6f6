// Stands in for the React Native bundle servers (the naughty bundle server and the jarvis bundle
// hub), on this machine: bundles are published to it, it answers which of the versions a client
// reports have newer ones, and serves their files.
package com.lanvitor.android.sdk.naughty.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BundleServer {
    private static final String FILE = "index.android.jsbundle";

    private static class Published {
        String name;
        String version;
        String branch;
        byte[] content;
        boolean hotfix;
        long createdAt = System.currentTimeMillis();
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, List<Published>> published = new HashMap<>();
    /** The versions each client reported last, by bundle name. */
    public final Map<String, String> reported = new LinkedHashMap<>();

    public BundleServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void publish(String name, String version, String branch, String content, boolean hotfix) {
        Published p = new Published();
        p.name = name;
        p.version = version;
        p.branch = branch;
        p.content = content.getBytes(StandardCharsets.UTF_8);
        p.hotfix = hotfix;
        List<Published> versions = published.get(name);
        if (versions == null) {
            versions = new ArrayList<>();
            published.put(name, versions);
        }
        versions.add(p);
    }

    private String fileUrl(Published p) {
        return url() + "/files/" + p.name + "/" + p.version + "/" + FILE;
    }

    /** The newest published version after the given one (any, or hot fixes only). */
    private Published newer(String name, String version, boolean hotfixOnly) {
        Published best = null;
        List<Published> versions = published.get(name);
        if (versions == null) {
            return null;
        }
        for (Published p : versions) {
            if ((!hotfixOnly || p.hotfix) && compare(p.version, version) > 0 && (best == null || compare(p.version, best.version) > 0)) {
                best = p;
            }
        }
        return best;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D.*", "0")) : 0;
            int n = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D.*", "0")) : 0;
            if (m != n) {
                return m < n ? -1 : 1;
            }
        }
        return 0;
    }

    /** {name: "1.0.0"} or {name: {version, branch}} to name → version, kept as reported. */
    private Map<String, String> versions(Map<String, Object> dependencies) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : dependencies.entrySet()) {
            Object v = e.getValue();
            result.put(e.getKey(), v instanceof Map ? String.valueOf(((Map<?, ?>) v).get("version")) : String.valueOf(v));
        }
        reported.clear();
        reported.putAll(result);
        return result;
    }

    private Map<String, Object> naughtyItem(Published p) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("name", p.name);
        item.put("version", p.version);
        item.put("branch", p.branch);
        item.put("repository", fileUrl(p));
        item.put("miniRepository", "");
        item.put("hosts", "");
        item.put("createdAt", String.valueOf(p.createdAt));
        item.put("state", "published");
        return item;
    }

    private Map<String, Object> hubItem(Published p) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("name", p.name);
        item.put("version", p.version);
        item.put("branch", p.branch);
        item.put("repository", fileUrl(p));
        item.put("hosts", new ArrayList<String>());
        return item;
    }

    private static Map<String, Object> envelope(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", true);
        body.put("data", data);
        return body;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        Object answer;
        if (path.startsWith("/files/")) {
            String[] parts = path.split("/");
            for (Published p : published.containsKey(parts[2]) ? published.get(parts[2]) : new ArrayList<Published>()) {
                if (p.version.equals(parts[3])) {
                    send(exchange, 200, p.content);
                    return;
                }
            }
            send(exchange, 404, new byte[0]);
            return;
        } else if (path.equals("/bundle/update") || path.equals("/bundle/latest")) {
            Map<String, Object> request = gson.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, String> e : versions((Map<String, Object>) request.get("dependencies")).entrySet()) {
                Published p = newer(e.getKey(), path.equals("/bundle/latest") ? "0" : e.getValue(), false);
                if (p != null) {
                    items.add(naughtyItem(p));
                }
            }
            answer = envelope(map("items", items));
        } else if (path.equals("/bundle/history")) {
            String name = exchange.getRequestURI().getQuery().replaceFirst("^name=", "");
            List<Object> items = new ArrayList<>();
            for (Published p : published.containsKey(name) ? published.get(name) : new ArrayList<Published>()) {
                items.add(naughtyItem(p));
            }
            answer = envelope(map("items", items));
        } else if (path.equals("/rn/bundle/hotfix") || path.equals("/rn/bundle/update")) {
            Map<String, String> form = form(body);
            boolean hotfix = path.endsWith("hotfix");
            Map<String, Object> local = gson.fromJson(form.get("bundles"), new TypeToken<Map<String, Object>>() { }.getType());
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, String> e : versions(local).entrySet()) {
                Published p = newer(e.getKey(), e.getValue(), hotfix);
                if (p != null) {
                    items.add(hubItem(p));
                }
            }
            Map<String, Object> data = map("items", items);
            if (!hotfix) {
                data.put("forceUpdate", false);
            }
            answer = envelope(data);
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
