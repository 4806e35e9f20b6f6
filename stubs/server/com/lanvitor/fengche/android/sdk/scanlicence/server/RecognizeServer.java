// Stands in for the licence recognition server and its image store (test class path only), on this
// machine. PUT /upload/<md5>.jpg stores a photo once its bytes match the MD5 it is named by and
// answers the object's URL; GET /objects/<md5>.jpg serves it; POST /recognition/ocr (form imgUrl,
// picType) reads the stored photo named by imgUrl. The OCR engine is not rebuilt: this stand-in
// reads the licence from the QR code printed on the photographed document (JSON of the licence
// fields), the one machine-readable part of it, and answers the fields in the recognition format.
package com.lanvitor.fengche.android.sdk.scanlicence.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class RecognizeServer {
  private final Gson gson = new Gson();
  /** Stored photos by MD5. */
  private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
  private final HttpServer server;

  public RecognizeServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The base URL the scan is pointed at, ending with "/". */
  public String url() {
    return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
  }

  public int storedCount() {
    return objects.size();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      String method = exchange.getRequestMethod();
      if ("PUT".equals(method) && path.startsWith("/upload/")) {
        upload(exchange, path.substring("/upload/".length()));
      } else if ("GET".equals(method) && path.startsWith("/objects/")) {
        byte[] photo = objects.get(md5Of(path.substring("/objects/".length())));
        if (photo == null) {
          send(exchange, 404, envelope(false, "404", "no such object", null));
        } else {
          exchange.sendResponseHeaders(200, photo.length);
          try (OutputStream out = exchange.getResponseBody()) {
            out.write(photo);
          }
        }
      } else if ("POST".equals(method) && path.equals("/recognition/ocr")) {
        recognize(exchange);
      } else {
        send(exchange, 404, envelope(false, "404", "no such api: " + path, null));
      }
    } finally {
      exchange.close();
    }
  }

  private void upload(HttpExchange exchange, String name) throws IOException {
    byte[] photo = exchange.getRequestBody().readAllBytes();
    String md5 = md5Of(name);
    if (!md5.equals(hex(photo))) {
      send(exchange, 400, envelope(false, "400", "content does not match its MD5", null));
      return;
    }
    objects.put(md5, photo);
    send(exchange, 200, envelope(true, "200", "", url() + "objects/" + md5 + ".jpg"));
  }

  private void recognize(HttpExchange exchange) throws IOException {
    Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    if (!"vehicle_driving_permit".equals(form.get("picType"))) {
      send(exchange, 200, envelope(false, "400", "unsupported picType: " + form.get("picType"), null));
      return;
    }
    String imgUrl = form.get("imgUrl");
    byte[] photo = null;
    if (imgUrl != null && imgUrl.startsWith(url() + "objects/")) {
      photo = objects.get(md5Of(URI.create(imgUrl).getPath().substring("/objects/".length())));
    }
    if (photo == null) {
      send(exchange, 200, envelope(false, "404", "image not found: " + imgUrl, null));
      return;
    }
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
    if (image == null) {
      send(exchange, 200, envelope(false, "415", "not an image", null));
      return;
    }
    int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    JsonObject licence;
    try {
      String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
          new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
      licence = gson.fromJson(text, JsonObject.class);
    } catch (NotFoundException | com.google.zxing.ChecksumException | com.google.zxing.FormatException
        | com.google.gson.JsonSyntaxException e) {
      licence = null;
    }
    if (licence == null || !licence.has("vehicleVinNumber")) {
      send(exchange, 200, envelope(false, "422", "未识别到行驶证", null));
      return;
    }
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("ocrResult", licence);
    Map<String, Object> answer = envelope(true, "200", "", data);
    answer.put("traceId", UUID.randomUUID().toString());
    send(exchange, 200, answer);
  }

  private static String md5Of(String fileName) {
    int dot = fileName.indexOf('.');
    return dot < 0 ? fileName : fileName.substring(0, dot);
  }

  private static String hex(byte[] bytes) throws IOException {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
  }

  private static Map<String, String> parseForm(String body) throws IOException {
    Map<String, String> form = new LinkedHashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return form;
  }

  private static Map<String, Object> envelope(boolean success, String code, String msg, Object data) {
    Map<String, Object> envelope = new LinkedHashMap<>();
    envelope.put("success", success);
    envelope.put("code", code);
    envelope.put("msg", msg);
    envelope.put("data", data);
    return envelope;
  }

  private void send(HttpExchange exchange, int status, Object body) throws IOException {
    byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
