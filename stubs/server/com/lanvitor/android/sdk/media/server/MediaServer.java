// Stands in for the media upload service (MediaUploader's host) and the speech-to-text service
// (AudioToTextProcessor's "<host>/v1/voice.json"), test class path only, on this machine.
// POST .../upload stores the multipart "file" and answers {"code":0,"data":{"url":...}};
// GET /files/<name> serves what was stored; POST /v1/voice.json fetches the WAV at "url", checks
// its format and rate against "format"/"rate" and the user token headers, and answers
// {"data":{"mediumtext":...}} with what it measures in the audio (no words are recognised: the
// text names the voiced stretches and the length).
package com.lanvitor.android.sdk.media.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MediaServer {
  /** Stored files by name. */
  private final Map<String, byte[]> files = new ConcurrentHashMap<>();
  /** The token headers of the last upload, or null. */
  private volatile String lastUploadToken;
  private final AtomicInteger counter = new AtomicInteger();
  private final HttpServer server;
  private final java.util.concurrent.ExecutorService executor;

  public MediaServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    // A pool, so that the speech endpoint can fetch a stored file from this same server.
    executor = java.util.concurrent.Executors.newCachedThreadPool();
    server.setExecutor(executor);
    server.start();
  }

  /** The base of every URL this server answers, e.g. http://127.0.0.1:40000 */
  public String url() {
    return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
  }

  /** The bytes stored under the address an upload answered, or null. */
  public byte[] file(String url) {
    return url.startsWith(url() + "/files/") ? files.get(url.substring((url() + "/files/").length())) : null;
  }

  public int fileCount() {
    return files.size();
  }

  public String lastUploadToken() {
    return lastUploadToken;
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      String method = exchange.getRequestMethod();
      if ("POST".equals(method) && path.endsWith("/upload")) {
        upload(exchange);
      } else if ("POST".equals(method) && path.endsWith("/v1/voice.json")) {
        voice(exchange);
      } else if ("GET".equals(method) && path.startsWith("/files/") && files.containsKey(path.substring(7))) {
        send(exchange, 200, "application/octet-stream", files.get(path.substring(7)));
      } else {
        json(exchange, 404, "{\"code\":404,\"message\":\"nothing at " + path + "\"}");
      }
    } catch (RuntimeException e) {
      json(exchange, 400, "{\"code\":400,\"message\":\"" + e.getMessage() + "\"}");
    } finally {
      exchange.close();
    }
  }

  private void upload(HttpExchange exchange) throws IOException {
    lastUploadToken = exchange.getRequestHeaders().getFirst("Lanvitor-Security-Token");
    Map<String, Part> parts = multipart(exchange);
    Part file = parts.get("file");
    if (file == null || file.data.length == 0) {
      json(exchange, 400, "{\"code\":400,\"message\":\"no file\"}");
      return;
    }
    String name = counter.incrementAndGet() + "-" + (file.fileName == null ? "file" : file.fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
    files.put(name, file.data);
    json(exchange, 200, "{\"code\":0,\"data\":{\"url\":\"" + url() + "/files/" + name + "\"}}");
  }

  private void voice(HttpExchange exchange) throws IOException {
    String token = exchange.getRequestHeaders().getFirst("TT");
    if (token == null || token.isEmpty() || !token.equals(exchange.getRequestHeaders().getFirst("_security_token"))) {
      json(exchange, 401, "{\"code\":401,\"message\":\"no user token\"}");
      return;
    }
    Map<String, Part> parts = multipart(exchange);
    String format = parts.get("format").text();
    int rate = Integer.parseInt(parts.get("rate").text());
    byte[] audio = fetch(parts.get("url").text());
    ByteBuffer wav = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN);
    if (!"wav".equals(format) || audio.length < 44 || !"RIFF".equals(new String(audio, 0, 4, StandardCharsets.US_ASCII))
        || !"WAVE".equals(new String(audio, 8, 4, StandardCharsets.US_ASCII)) || wav.getShort(20) != 1 || wav.getShort(34) != 16) {
      json(exchange, 200, "{\"code\":1,\"message\":\"not a 16-bit PCM WAV\"}");
      return;
    }
    if (wav.getInt(24) != rate) {
      json(exchange, 200, "{\"code\":1,\"message\":\"sample rate " + wav.getInt(24) + " is not " + rate + "\"}");
      return;
    }
    int channels = wav.getShort(22);
    int samples = (audio.length - 44) / 2 / channels;
    // Voiced stretches: runs of 20 ms frames whose mean absolute level is over 500.
    int frame = rate / 50;
    int voiced = 0;
    boolean inVoice = false;
    for (int start = 0; start + frame <= samples; start += frame) {
      long sum = 0;
      for (int i = start; i < start + frame; i++) {
        sum += Math.abs(wav.getShort(44 + i * 2 * channels));
      }
      boolean loud = sum / frame > 500;
      if (loud && !inVoice) {
        voiced++;
      }
      inVoice = loud;
    }
    String text = String.format(Locale.ROOT, "%d voiced, %.2f s", voiced, samples / (double) rate);
    json(exchange, 200, "{\"code\":0,\"data\":{\"mediumtext\":\"" + text + "\"}}");
  }

  private static byte[] fetch(String url) throws IOException {
    try (InputStream in = new URL(url).openStream()) {
      return readAll(in);
    }
  }

  static final class Part {
    String fileName;
    byte[] data;

    String text() {
      return new String(data, StandardCharsets.UTF_8);
    }
  }

  /** The parts of a multipart/form-data body by field name. */
  private static Map<String, Part> multipart(HttpExchange exchange) throws IOException {
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    if (type == null || !type.contains("boundary=")) {
      throw new IllegalArgumentException("not multipart");
    }
    String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
    String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
    Map<String, Part> parts = new HashMap<>();
    for (String chunk : body.split(java.util.regex.Pattern.quote(boundary))) {
      int headerEnd = chunk.indexOf("\r\n\r\n");
      if (headerEnd < 0) {
        continue;
      }
      String headers = chunk.substring(0, headerEnd);
      String content = chunk.substring(headerEnd + 4);
      if (content.endsWith("\r\n")) {
        content = content.substring(0, content.length() - 2);
      }
      Part part = new Part();
      part.data = content.getBytes(StandardCharsets.ISO_8859_1);
      String name = attribute(headers, "name");
      part.fileName = attribute(headers, "filename");
      if (name != null) {
        parts.put(name, part);
      }
    }
    return parts;
  }

  private static String attribute(String headers, String key) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
    return m.find() ? m.group(1) : null;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private static void json(HttpExchange exchange, int status, String body) throws IOException {
    send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
