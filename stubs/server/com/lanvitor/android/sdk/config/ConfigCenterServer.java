package com.lanvitor.android.sdk.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the config centre that SCConfig's HostService asks. POST /api/publish?appKey&token&envType&envName
 * with a JSON object of hosts publishes an environment (the first publish of an app key sets its token);
 * GET /api/envs?appKey&token lists the app's environments and GET /api/hosts?appKey&token&envType the hosts of
 * one. A wrong token or an unknown environment answers code 401 or 404 with no data.
 */
public class ConfigCenterServer {
    private final HttpServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Map<String, String>>> hosts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> envNames = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public ConfigCenterServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String app = q.get("appKey");
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/publish")) {
            tokens.putIfAbsent(app, q.get("token"));
        }
        if (app == null || !tokens.containsKey(app) || !tokens.get(app).equals(q.get("token"))) {
            reply(exchange, 401, "invalid app key or token", null);
            return;
        }
        Map<String, Map<String, String>> envs = hosts.computeIfAbsent(app, k -> new LinkedHashMap<>());
        Map<String, String> names = envNames.computeIfAbsent(app, k -> new LinkedHashMap<>());
        switch (path) {
            case "/api/publish":
                Map<String, String> published = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() { }.getType());
                envs.put(q.get("envType"), published);
                names.put(q.get("envType"), q.get("envName"));
                reply(exchange, 200, "ok", published.size());
                break;
            case "/api/envs":
                List<Map<String, String>> list = new ArrayList<>();
                for (Map.Entry<String, String> env : names.entrySet()) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("envType", env.getKey());
                    item.put("envName", env.getValue());
                    list.add(item);
                }
                reply(exchange, 200, "ok", list);
                break;
            case "/api/hosts":
                Map<String, String> envHosts = envs.get(q.get("envType"));
                if (envHosts == null) {
                    reply(exchange, 404, "no such environment", null);
                    return;
                }
                List<Map<String, String>> hostList = new ArrayList<>();
                for (Map.Entry<String, String> host : envHosts.entrySet()) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("key", host.getKey());
                    item.put("value", host.getValue());
                    hostList.add(item);
                }
                reply(exchange, 200, "ok", hostList);
                break;
            default:
                reply(exchange, 404, "unknown path", null);
        }
    }

    private void reply(HttpExchange exchange, int code, String message, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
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
}
