/*
 * Stand-in, on this machine, for the three servers the plugin centre talks to: the plugin list
 * (plugin-host.example), the log centre's track API (log-center.example) and the message centre's
 * staff look-up and work notices (msgcenter.example). Those hosts reach it through LocalProxy; it
 * tells them apart by the Host header, and keeps everything in memory: plugins published to it,
 * track events, a staff directory and the notices sent.
 */
package com.lanvitor.plugincenter.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvitor.localproxy.LocalProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PluginCenterServer {
    public static final List<String> HOSTS = Arrays.asList("plugin-host.example", "log-center.example", "msgcenter.example");
    private static PluginCenterServer instance;

    /** Track events as their form fields were sent. */
    public final List<Map<String, String>> events = new ArrayList<>();
    /** Notices sent: the mobile, the title and the markdown text. */
    public final List<String[]> notices = new ArrayList<>();
    private final List<JsonObject> plugins = new ArrayList<>();
    private final List<JsonObject> staff = new ArrayList<>();
    private final HttpServer server;

    /** One server for the class loader, routed from the three hosts. */
    public static synchronized PluginCenterServer get() {
        if (instance == null) {
            try {
                instance = new PluginCenterServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String host : HOSTS) {
            LocalProxy.route(host, instance.server.getAddress().getPort());
        }
        return instance;
    }

    private PluginCenterServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void clear() {
        events.clear();
        notices.clear();
        plugins.clear();
        staff.clear();
    }

    /** A plugin the server lists from now on. */
    public synchronized void publishPlugin(String name, String desc, String protocol) {
        JsonObject plugin = new JsonObject();
        plugin.addProperty("name", name);
        plugin.addProperty("desc", desc);
        plugin.addProperty("protocol", protocol);
        plugins.add(plugin);
    }

    /** A member of staff in the directory. */
    public synchronized void addStaff(String id, String name, String mobile, String email) {
        JsonObject one = new JsonObject();
        one.addProperty("id", id);
        one.addProperty("userId", "u" + id);
        one.addProperty("name", name);
        one.addProperty("mobile", mobile);
        one.addProperty("email", email);
        staff.add(one);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject answer;
        synchronized (this) {
            if (host.equals("plugin-host.example") && path.equals("/plugin/getPlugins") && method.equals("GET")) {
                answer = envelope("code", 0, gsonArray(plugins));
            } else if (host.equals("log-center.example") && path.equals("/api/trackApi/commonAdd.json") && method.equals("POST")) {
                Map<String, String> form = form(body);
                if (form.get("typeId") == null || form.get("typeId").isEmpty()) {
                    answer = failure("success", "message", "typeId missing");
                } else {
                    events.add(form);
                    answer = envelope("success", true, new Gson().toJsonTree(events.size()));
                }
            } else if (host.equals("msgcenter.example") && path.equals("/v1/contacts/user/name") && method.equals("GET")) {
                String names = form(exchange.getRequestURI().getRawQuery()).get("names");
                JsonArray found = new JsonArray();
                for (JsonObject one : staff) {
                    if (names != null && !names.isEmpty() && one.get("name").getAsString().contains(names)) {
                        found.add(one);
                    }
                }
                answer = envelope("success", true, found);
            } else if (host.equals("msgcenter.example") && path.equals("/v1/send/enterprise/push") && method.equals("POST")) {
                answer = notice(JsonParser.parseString(body).getAsJsonObject());
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends the markdown message to each mobile that belongs to someone in the directory. */
    private JsonObject notice(JsonObject request) {
        JsonObject content = request.getAsJsonObject("msgContent");
        if (!"markdown".equals(request.get("msgType").getAsString()) || content == null) {
            return failure("success", "msg", "unsupported message");
        }
        boolean delivered = false;
        for (JsonElement mobile : request.getAsJsonArray("mobileList")) {
            for (JsonObject one : staff) {
                if (one.get("mobile").getAsString().equals(mobile.getAsString())) {
                    notices.add(new String[]{mobile.getAsString(), content.get("title").getAsString(), content.get("text").getAsString()});
                    delivered = true;
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("success", delivered);
        JsonObject response = new JsonObject();
        response.add("result", result);
        JsonObject ding = new JsonObject();
        ding.add("response", response);
        JsonObject data = new JsonObject();
        data.add("dingding", ding);
        return envelope("success", true, data);
    }

    private static JsonArray gsonArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject each : list) {
            array.add(each);
        }
        return array;
    }

    private static JsonObject envelope(String okField, Object ok, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add(okField, new Gson().toJsonTree(ok));
        answer.add("data", data);
        return answer;
    }

    private static JsonObject failure(String okField, String messageField, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty(okField, false);
        answer.addProperty(messageField, message);
        return answer;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
