/*
 * Stand-in for the message-centre server (msgcenter.example) on this machine: push registration IDs,
 * message types, messages with their read and click marks, user push settings and push receipts, kept
 * in memory. Only the endpoints the app calls, answering in the {"success", "msg", "data"} envelope.
 * Messages come in through send(), as the centre's senders would put them.
 */
package com.lanvitor.msgcenter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class MsgCenterServer {
    private static MsgCenterServer instance;

    /** Registrations and receipts as their fields were sent. */
    public final List<Map<String, String>> registrations = new ArrayList<>();
    public final List<Map<String, String>> receipts = new ArrayList<>();
    /** Every request as "METHOD path". */
    public final List<String> requests = new ArrayList<>();

    private final HttpServer server;
    private final Map<String, String[]> types = new LinkedHashMap<>(); // code -> {name, parentCode, icon}
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, JsonObject> settings = new HashMap<>();
    private long nextId = 1;

    private static final class Message {
        long id;
        String userId;
        String app;
        String type;
        String timeDisplay;
        JsonObject card;
        boolean read;
        boolean click;
    }

    /**
     * One server for the class loader: the app's service accessors keep the base URL they first
     * used.
     */
    public static synchronized MsgCenterServer get() {
        if (instance == null) {
            try {
                instance = new MsgCenterServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private MsgCenterServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public synchronized void clear() {
        registrations.clear();
        receipts.clear();
        requests.clear();
        types.clear();
        messages.clear();
        settings.clear();
    }

    public synchronized void addType(String code, String name, String parentCode, String icon) {
        types.put(code, new String[]{name, parentCode, icon});
    }

    /** Sends a card to a user's type; returns the message id. */
    public synchronized long send(String userId, String app, String type, String cardJson) {
        Message message = new Message();
        message.id = nextId++;
        message.userId = userId;
        message.app = app;
        message.type = type;
        message.timeDisplay = new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date());
        message.card = JsonParser.parseString(cardJson).getAsJsonObject();
        messages.add(message);
        return message.id;
    }

    public synchronized boolean isRead(long id) {
        return find(id) != null && find(id).read;
    }

    public synchronized boolean isClicked(long id) {
        return find(id) != null && find(id).click;
    }

    private Message find(long id) {
        for (Message message : messages) {
            if (message.id == id) return message;
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        synchronized (this) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            requests.add(method + " " + path);
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(readBody(exchange.getRequestBody())));
            answer = answer(method, path, params);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        if (answer != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JsonObject answer(String method, String path, Map<String, String> p) {
        String route = method + " " + path;
        if (route.equals("POST /v1/util/jpush/reginfo")) {
            if (blank(p.get("userId")) || blank(p.get("regId")) || blank(p.get("app"))) {
                return fail("userId, regId and app are required");
            }
            removeRegistrations(p);
            registrations.add(p);
            return ok(null);
        } else if (route.equals("DELETE /v1/util/jpush/reginfo")) {
            return removeRegistrations(p) ? ok(null) : fail("not registered");
        } else if (route.equals("GET /v1/message/type")) {
            return ok(typeList(p));
        } else if (route.equals("GET /v1/message/list")) {
            return ok(messageList(p));
        } else if (route.equals("PUT /v1/message/markMessage")) {
            return mark(p);
        } else if (route.equals("GET /v1/util/user/setting")) {
            JsonObject setting = settings.get(p.get("userId") + "|" + p.get("app"));
            if (setting == null) {
                setting = new JsonObject();
                setting.addProperty("noDisturbTime", "");
                setting.addProperty("isCloseMsgc", false);
            }
            return ok(setting);
        } else if (route.equals("PUT /v1/util/user/setting")) {
            if (blank(p.get("userId")) || blank(p.get("app"))) {
                return fail("userId and app are required");
            }
            JsonObject setting = new JsonObject();
            setting.addProperty("noDisturbTime", p.get("noDisturbTime"));
            setting.addProperty("isCloseMsgc", Boolean.parseBoolean(p.get("isCloseMsgc")));
            settings.put(p.get("userId") + "|" + p.get("app"), setting);
            return ok(null);
        } else if (route.equals("POST /push/message/report")) {
            receipts.add(p);
            return ok(null);
        }
        return null;
    }

    private boolean removeRegistrations(Map<String, String> p) {
        boolean removed = false;
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Map<String, String> r = registrations.get(i);
            if (Objects.equals(r.get("userId"), p.get("userId")) && Objects.equals(r.get("regId"), p.get("regId"))
                    && Objects.equals(r.get("app"), p.get("app"))) {
                registrations.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private boolean mine(Message m, Map<String, String> p) {
        return m.userId.equals(p.get("userId")) && m.app.equals(p.get("app"));
    }

    /** The types under parentCode (or the one named by code), each with its unread count and latest message. */
    private JsonObject typeList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String[]> type : types.entrySet()) {
            String code = type.getKey();
            if (p.get("code") != null ? !code.equals(p.get("code")) : !Objects.equals(type.getValue()[1], p.get("parentCode"))) {
                continue;
            }
            JsonObject entity = new JsonObject();
            entity.addProperty("code", code);
            entity.addProperty("name", type.getValue()[0]);
            entity.addProperty("icon", type.getValue()[2]);
            int unread = 0;
            Message latest = null;
            for (Message m : messages) {
                if (mine(m, p) && m.type.equals(code)) {
                    if (!m.read) unread++;
                    latest = m;
                }
            }
            entity.addProperty("unReadCount", unread);
            if (latest != null) {
                JsonObject latestMessage = new JsonObject();
                latestMessage.addProperty("content", latest.card.has("title") ? latest.card.get("title").getAsString() : "");
                latestMessage.addProperty("timeDisplay", latest.timeDisplay);
                entity.add("latestMessage", latestMessage);
            }
            list.add(entity);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** A page of a type's messages, newest first, older than lastId when given. */
    private JsonObject messageList(Map<String, String> p) {
        int size = p.get("size") == null ? 20 : Integer.parseInt(p.get("size"));
        long lastId = p.get("lastId") == null ? Long.MAX_VALUE : Long.parseLong(p.get("lastId"));
        JsonArray list = new JsonArray();
        for (int i = messages.size() - 1; i >= 0 && list.size() < size; i--) {
            Message m = messages.get(i);
            if (!mine(m, p) || !m.type.equals(p.get("type")) || m.id >= lastId) {
                continue;
            }
            if (Boolean.parseBoolean(p.get("isMarkRead"))) {
                m.read = true;
            }
            JsonObject entity = new JsonObject();
            entity.addProperty("messageId", m.id);
            entity.addProperty("userId", m.userId);
            entity.addProperty("timeDisplay", m.timeDisplay);
            entity.addProperty("isClick", m.click);
            entity.add("cardDef", m.card);
            list.add(entity);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** Marks one message read and/or clicked, or every message of typeMarkedAsRead read. */
    private JsonObject mark(Map<String, String> p) {
        int marked = 0;
        for (Message m : messages) {
            if (!mine(m, p)) continue;
            if (p.get("messageId") != null && m.id == Long.parseLong(p.get("messageId"))) {
                if (p.get("isRead") != null) m.read = Boolean.parseBoolean(p.get("isRead"));
                if (Boolean.parseBoolean(p.get("isClick"))) {
                    m.click = true;
                    m.read = true;
                }
                marked++;
            } else if (p.get("messageId") == null && m.type.equals(p.get("typeMarkedAsRead"))) {
                m.read = Boolean.parseBoolean(p.get("isRead"));
                marked++;
            }
        }
        return marked > 0 ? ok(null) : fail("no such message");
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", true);
        envelope.addProperty("msg", "");
        envelope.add("data", data);
        return envelope;
    }

    private static JsonObject fail(String msg) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", false);
        envelope.addProperty("msg", msg);
        return envelope;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
