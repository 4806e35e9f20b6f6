// Stands in for the Aliyun OSS object storage and the in-house STS token server that Himekaidou
// uploads through (test class path only). It runs on this machine: GET .../sts_token issues a
// temporary key, PUT /<bucket>/<key> checks the request's OSS signature against an issued key and
// stores the body, GET /<bucket>/<key> serves what was stored.
package com.lanvitor.android.himekaidou.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OssStorageServer {
  /** Issued temporary keys: access key id to {secret, security token}. */
  private final Map<String, String[]> keys = new ConcurrentHashMap<>();
  /** Stored objects by "bucket/key". */
  private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
  private final HttpServer server;

  public OssStorageServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The base of every URL this server answers, e.g. http://127.0.0.1:40000 */
  public String url() {
    return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
  }

  public byte[] object(String bucket, String key) {
    return objects.get(bucket + "/" + key);
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getRawPath();
      String method = exchange.getRequestMethod();
      if ("GET".equals(method) && path.endsWith("/sts_token")) {
        issueToken(exchange);
      } else if ("PUT".equals(method)) {
        putObject(exchange, path);
      } else if ("GET".equals(method) && objects.containsKey(path.substring(1))) {
        send(exchange, 200, objects.get(path.substring(1)));
      } else {
        error(exchange, 404, "NoSuchKey", "no object at " + path);
      }
    } finally {
      exchange.close();
    }
  }

  private void issueToken(HttpExchange exchange) throws IOException {
    String id = "STS." + UUID.randomUUID().toString().replace("-", "");
    String secret = UUID.randomUUID().toString();
    String token = UUID.randomUUID().toString();
    // Issued keys never expire in this stub, even though the response advertises an Expiration one
    // hour out; real OSS refuses STS credentials once they have expired.
    keys.put(id, new String[]{secret, token});
    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    iso.setTimeZone(TimeZone.getTimeZone("UTC"));
    String json = "{\"StatusCode\":200,\"AccessKeyId\":\"" + id + "\",\"AccessKeySecret\":\"" + secret
        + "\",\"SecurityToken\":\"" + token + "\",\"Expiration\":\""
        + iso.format(new Date(System.currentTimeMillis() + 3600_000L)) + "\"}";
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
  }

  private void putObject(HttpExchange exchange, String path) throws IOException {
    byte[] body = readAll(exchange.getRequestBody());
    Headers headers = exchange.getRequestHeaders();
    if (!String.valueOf(body.length).equals(headers.getFirst("Content-Length"))) {
      error(exchange, 400, "IncompleteBody", "body shorter than its Content-Length");
      return;
    }
    String authorization = headers.getFirst("Authorization");
    if (authorization == null || !authorization.startsWith("OSS ") || authorization.indexOf(':') < 0) {
      error(exchange, 403, "AccessDenied", "no OSS authorization");
      return;
    }
    String id = authorization.substring(4, authorization.lastIndexOf(':'));
    String[] key = keys.get(id);
    if (key == null || !key[1].equals(headers.getFirst("x-oss-security-token"))) {
      error(exchange, 403, "InvalidAccessKeyId", "unknown key or token");
      return;
    }
    // This stub only checks the signature: it never compares the Date header with the clock or
    // Content-MD5 with the body, whereas OSS rejects a skewed Date and a mismatched digest.
    if (!authorization.substring(authorization.lastIndexOf(':') + 1).equals(sign(key[0], stringToSign(exchange, path)))) {
      error(exchange, 403, "SignatureDoesNotMatch", "bad signature");
      return;
    }
    objects.put(path.substring(1), body);
    exchange.getResponseHeaders().set("ETag", "\"" + hex(md5(body)) + "\"");
    exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
    send(exchange, 200, new byte[0]);
  }

  /** VERB, Content-MD5, Content-Type, Date, the x-oss- headers sorted, then /bucket/key. */
  private static String stringToSign(HttpExchange exchange, String path) {
    Headers headers = exchange.getRequestHeaders();
    StringBuilder builder = new StringBuilder(exchange.getRequestMethod()).append('\n')
        .append(value(headers, "Content-MD5")).append('\n')
        .append(value(headers, "Content-Type")).append('\n')
        .append(value(headers, "Date")).append('\n');
    Map<String, String> ossHeaders = new TreeMap<>();
    for (Map.Entry<String, java.util.List<String>> entry : headers.entrySet()) {
      String name = entry.getKey().toLowerCase(Locale.US);
      if (name.startsWith("x-oss-")) {
        ossHeaders.put(name, entry.getValue().get(0).trim());
      }
    }
    for (Map.Entry<String, String> entry : ossHeaders.entrySet()) {
      builder.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
    }
    return builder.append(java.net.URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8)).toString();
  }

  private static String value(Headers headers, String name) {
    String value = headers.getFirst(name);
    return value == null ? "" : value.trim();
  }

  private static String sign(String secret, String stringToSign) {
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] md5(byte[] data) {
    try {
      return MessageDigest.getInstance("MD5").digest(data);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String hex(byte[] bytes) {
    StringBuilder builder = new StringBuilder();
    for (byte b : bytes) {
      builder.append(String.format("%02X", b));
    }
    return builder.toString();
  }

  private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", "application/xml");
    send(exchange, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
        + message + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }
}
