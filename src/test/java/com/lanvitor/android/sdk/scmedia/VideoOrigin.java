package com.lanvitor.android.sdk.scmedia;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** A video host on this machine for the cache tests: GET with byte ranges, and HEAD. */
final class VideoOrigin {
  final Map<String, byte[]> videos = new ConcurrentHashMap<>();
  final AtomicInteger gets = new AtomicInteger();
  private final HttpServer server;

  VideoOrigin() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", exchange -> {
      byte[] video = videos.get(exchange.getRequestURI().getPath());
      if (video == null) {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
        return;
      }
      exchange.getResponseHeaders().set("Content-Type", "video/mp4");
      exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
      if ("HEAD".equals(exchange.getRequestMethod())) {
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(video.length));
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
        return;
      }
      gets.incrementAndGet();
      String range = exchange.getRequestHeaders().getFirst("Range");
      int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
      if (range != null) {
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (video.length - 1) + "/" + video.length);
      }
      exchange.sendResponseHeaders(range == null ? 200 : 206, video.length - from);
      try (OutputStream out = exchange.getResponseBody()) {
        // Sent in pieces, as a network would.
        for (int i = from; i < video.length; i += 4096) {
          out.write(video, i, Math.min(4096, video.length - i));
          out.flush();
          Thread.sleep(4);
        }
      } catch (IOException | InterruptedException ignored) {
        // the client stopped reading
      }
      exchange.close();
    });
    server.start();
  }

  String put(String name, int size) {
    byte[] video = new byte[size];
    new java.util.Random(name.hashCode()).nextBytes(video);
    videos.put("/v/" + name, video);
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/v/" + name;
  }

  byte[] get(String url) {
    return videos.get(url.substring(url.indexOf("/v/")));
  }

  void stop() {
    server.stop(0);
  }
}
