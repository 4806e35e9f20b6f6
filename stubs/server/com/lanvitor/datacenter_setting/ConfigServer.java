/*
 * Stand-in for the static file server that holds the remote configuration files
 * (static-files.example/projects/...json) on this machine: it serves the files published to it and
 * counts the requests; an unknown path is a 404.
 */
package com.lanvitor.datacenter_setting;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigServer {
    private final HttpServer server;
    private final Map<String, String> files = new HashMap<>();
    /** Paths asked for, in order. */
    public final List<String> requests = new ArrayList<>();

    public ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public synchronized void publish(String path, String content) {
        files.put(path, content);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String content;
        synchronized (this) {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            content = "GET".equals(exchange.getRequestMethod()) ? files.get(path) : null;
        }
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = content.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
