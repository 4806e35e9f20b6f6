/*
 * Stand-in for the camera SDK's recognition (OCR) service on this machine. The real service reads
 * the printed fields of ID cards, licences, bank cards and so on; optical character recognition
 * cannot be had here, so this one reads the fields from the machine-readable code (QR, PDF417,
 * Data Matrix, ...) that such documents carry, holding them as a JSON object with the document
 * "type" and its fields. It stores every picture it is sent and serves it back.
 *   POST /ocr/recognize  multipart "type" + "image" -> {"success", "data": {fields..., "imageUrl"}}
 *                        or {"success": false, "message"} when no code of that document type is found
 *   POST /upload         multipart "file"          -> {"url"}
 *   GET  /images/<id>    the stored picture
 */
package com.lanvitor.android.sdk.camera.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class RecognitionServer {
    private static final List<String> TYPES = Arrays.asList("idCard", "drivingLicense", "driverLicense",
            "bankCard", "nameplate", "businessLicense", "qualityCertificate");
    private final HttpServer server;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public RecognitionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                send(exchange, 200, "image/jpeg", images.get(path.substring(8)));
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/ocr/recognize")) {
                Map<String, byte[]> parts = multipart(exchange);
                String type = parts.containsKey("type") ? new String(parts.get("type"), StandardCharsets.UTF_8) : "";
                if (!TYPES.contains(type) || !parts.containsKey("image")) {
                    json(exchange, 400, error("unknown document type or no image"));
                    return;
                }
                JsonObject answer = recognize(type, parts.get("image"));
                if (answer.get("success").getAsBoolean()) {
                    answer.getAsJsonObject("data").addProperty("imageUrl", store(parts.get("image")));
                }
                json(exchange, 200, answer);
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/upload")) {
                Map<String, byte[]> parts = multipart(exchange);
                if (!parts.containsKey("file")) {
                    json(exchange, 400, error("no file"));
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("url", store(parts.get("file")));
                json(exchange, 200, answer);
            } else {
                json(exchange, 404, error("not found"));
            }
        } catch (RuntimeException e) {
            json(exchange, 500, error(String.valueOf(e.getMessage())));
        }
    }

    /**
     * Reads the document's code from the picture; it must name the document type asked for.
     */
    private static JsonObject recognize(String type, byte[] image) throws IOException {
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
        if (picture == null) {
            return error("not a picture");
        }
        int[] pixels = picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth());
        String text;
        try {
            text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return error("nothing recognised");
        }
        JsonObject fields;
        try {
            fields = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return error("not a document code");
        }
        if (!fields.has("type") || !type.equals(fields.remove("type").getAsString())) {
            return error("not a " + type);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", fields);
        return answer;
    }

    private String store(byte[] image) {
        String id = images.size() + 1 + ".jpg";
        images.put(id, image);
        return url() + "/images/" + id;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        return answer;
    }

    /**
     * The parts of a multipart/form-data body by name.
     */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = readAll(exchange.getRequestBody());
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
