/*
 * Static helpers that turn captured traffic into readable text and rebuild requests from edited
 * parameters. readBodyAsString reads request and response bodies into strings under a byte cap
 * without consuming the live response stream; it relies on hasBody, bodyEncoded and copy for
 * status, encoding and gzip handling. The format helpers lay out JSON, URLs and form bodies for
 * display. The param helpers split query strings or form bodies into HttpParam lists, which
 * initNewRequest turns back into a GET or POST Request.
 */
package com.lanvitor.networkplugin.helper;

import com.lanvitor.networkplugin.data.HttpParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class Utils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Formats one character at a time: each opening bracket adds four spaces of indent and a
     * newline, each closing bracket removes four and starts a new line, and commas break the line.
     * For example {"a":1,"b":2} becomes {, then "a":1, and "b":2 each indented four spaces, then
     * }. A null input yields an empty string.
     */
    public static String formatJson(String json) {
        if (null == json) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int deep = 0;
        for (int i = 0; i < json.length(); i++) {
            char charAt = json.charAt(i);
            switch (charAt) {
                case '[':
                case '{':
                    deep += 4;
                    sb.append(charAt).append("\n").append(nowBackSpace(deep));
                    break;
                case ']':
                case '}':
                    deep -= 4;
                    sb.append("\n").append(nowBackSpace(deep)).append(charAt);
                    break;
                case ',':
                    // A comma directly before a closing bracket gets no newline, since the bracket
                    // starts its own; the indent is still appended.
                    sb.append(charAt).append((i + 1 < json.length() && (json.charAt(i + 1) == '}' || json.charAt(i + 1) == ']')) ? "" : "\n").append(nowBackSpace(deep));
                    break;
                default:
                    sb.append(charAt);
                    break;
            }
        }
        return sb.toString();
    }

    public static StringBuilder formatURL(String url) {
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (int i = 0; i < url.length(); i++) {
            char charAt = url.charAt(i);
            if (charAt == '/' && ++index == 3) {
                return sb;
            }
            sb.append(charAt);
        }
        return sb;
    }

    /**
     * Puts each '&'-separated pair on its own line by replacing every '&' with a newline.
     */
    public static StringBuilder formatPreRequestBody(String requestBody) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < requestBody.length(); i++) {
            char charAt = requestBody.charAt(i);
            if (charAt == '&') {
                sb.append("\n");
            } else {
                sb.append(charAt);
            }
        }
        return sb;
    }

    /**
     * Returns the number of '&' characters plus one, so an empty body reports 1 and a=1&b=2
     * reports 2.
     */
    public static int getRequestParamsCount(String requestBody) {
        int size = 1;
        for (int i = 0; i < requestBody.length(); i++) {
            char charAt = requestBody.charAt(i);
            if (charAt == '&') {
                size++;
            }
        }
        return size;
    }

    /**
     * Splits a form body into key/value pairs. The first '=' of a pair ends the key, and later '='
     * characters stay in the value. Values ended by '&' are URL-decoded, falling back to the raw
     * text if decoding fails. For a=1&b=x=y the result is (a,1) and (b,x=y), and a body without
     * '=' yields an empty list.
     */
    public static List<HttpParam> getPostParams(String requestBody) {
        HttpParam httpParam = new HttpParam();
        // Reverses the space, ampersand, newline separator that readBodyAsString(Request) inserts
        // into form bodies, restoring plain '&'.
        String newRequestBody = requestBody.replace(" &\n","&");
        List<HttpParam> list = new ArrayList<>();
        if (!requestBody.contains("=")) {
            return list;
        }
        StringBuilder sbkey = new StringBuilder();
        StringBuilder sbvalue = new StringBuilder();
        int flag = 0;//0为key 1为value
        for (int i = 0; i < newRequestBody.length(); i++) {
            char charAt = newRequestBody.charAt(i);
            switch (charAt) {
                case '&':
                    try {
                        httpParam.value = URLDecoder.decode(sbvalue.toString(), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        httpParam.value = sbvalue.toString();
                    }
                    sbvalue = new StringBuilder();
                    list.add(httpParam);
                    httpParam = new HttpParam();
                    flag = 0;
                    break;
                case '=':
                    if (flag == 1) {
                        sbvalue.append(charAt);
                        break;
                    }
                    flag = 1;
                    httpParam.key = sbkey.toString();
                    sbkey = new StringBuilder();
                    break;
                default:
                    if (flag == 0) {
                        sbkey.append(charAt);
                    } else {
                        sbvalue.append(charAt);
                    }
                    break;
            }
        }
        httpParam.value = sbvalue.toString();
        list.add(httpParam);
        return list;
    }

    /**
     * Builds a string of deep spaces; zero or a negative value gives an empty string.
     */
    public static String nowBackSpace(int deep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < deep; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Parses the part after the first '?' into key/value pairs. Values ended by '&' are
     * URL-decoded, while the final value is kept as written. For ?a=1&b&c=2 the result is (a,1)
     * and (c,2), and a URL without '?' yields an empty list.
     */
    public static List<HttpParam> getGetParams(String url) {
        List<HttpParam> httpParams = new ArrayList<>();
        StringBuilder sbkey = new StringBuilder();
        StringBuilder sbvalue = new StringBuilder();
        HttpParam httpParam = new HttpParam();
        int flag = 1;//0为value 1为key
        int i = url.indexOf("?");
        if (i == -1) {
            return httpParams;
        }
        for (int j = i + 1; j < url.length(); j++) {
            char charAt = url.charAt(j);
            switch (charAt) {
                case '&':
                    // In key mode an '&' means the segment had no '=', so its key text is
                    // discarded.
                    if (flag == 1) {
                        sbkey = new StringBuilder();
                        break;
                    }
                    flag = 1;
                    try {
                        httpParam.value = URLDecoder.decode(sbvalue.toString(), "utf-8");
                        sbvalue = new StringBuilder();
                        httpParams.add(httpParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case '=':
                    if (flag == 0) {
                        sbvalue.append(charAt);
                        break;
                    }
                    flag = 0;
                    httpParam = new HttpParam();
                    httpParam.key = sbkey.toString();
                    sbkey = new StringBuilder();
                    break;
                default:
                    if (flag == 0) {
                        sbvalue.append(charAt);
                    } else {
                        sbkey.append(charAt);
                    }
                    break;
            }
        }
        httpParam.value = sbvalue.toString();
        httpParams.add(httpParam);
        return httpParams;
    }

    /**
     * Builds a new request from edited params. For GET, the base URL up to and including '?' is
     * followed by key=value pairs joined with '&', so base?a=1 with (a,2),(b,3) becomes
     * base?a=2&b=3. For POST, the pairs become a form body at the same URL. A null list returns
     * the original request, any other method yields null, and the original headers are not copied.
     */
    public static Request initNewRequest(Request request, List<HttpParam> httpParams) {
        if (httpParams == null) {
            return request;
        }
        Request newRequest = null;
        if (request.method().equals("GET")) {

            String url = subStringBaseUrl(request.url().toString());
            StringBuilder stringBuilder = null;
            for (HttpParam httpParam : httpParams) {
                if (stringBuilder == null) {
                    stringBuilder = new StringBuilder();
                } else {
                    stringBuilder.append("&");
                }
                stringBuilder.append(httpParam.key).append("=").append(httpParam.value);
            }
            // An empty parameter list leaves stringBuilder null, and then nothing is appended.
            newRequest = new Request.Builder().get().url(url + (stringBuilder == null ? "" : stringBuilder)).build();
        } else if (request.method().equals("POST")) {
            FormBody.Builder builder = new FormBody.Builder();
            for (HttpParam httpParam : httpParams) {
                builder.add(httpParam.key, httpParam.value);
            }
            newRequest = new Request.Builder().url(request.url()).post(builder.build()).build();
        }
        return newRequest;
    }

    /**
     * 截取url中?及之前的部分
     */
    public static String subStringBaseUrl(String url) {
        // Keeps the '?', so parameters can be appended straight after it. With no '?', the whole
        // url followed by a '?' is returned.
        return url.indexOf("?") == -1 ? url + "?" : url.substring(0, url.indexOf("?") + 1);
    }

    /**
     * Reads the body of the given Request as a string.
     */
    public static String readBodyAsString(final Request request, final int maxBytes) throws IOException {
        // Returns a placeholder instead of text when there is no body, when maxBytes is not
        // positive, or when the declared length exceeds maxBytes; an unknown length of -1 passes
        // the size check.
        final RequestBody body = request.body();
        final boolean hasBody = (body != null);

        if (!hasBody) {
            return "<no request body...>\n";
        } else if (maxBytes <= 0) {
            return "<set maxBytes greater than zero to watch...>\n";
        } else if (body.contentLength() > maxBytes) {
            return "<response body is larger than " + maxBytes + " bytes...>\n";
        }

        // Uses the content type's charset when one is given, else UTF-8.
        Charset charset = UTF8;
        final MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }

        // Writes the body into a local Buffer, which is then decoded with the chosen charset.
        final Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (Throwable t) {
            return "<error occur in buffering request body: " + t + "...>";
        }

        String requestBodyString;
        try {
            requestBodyString = buffer.readString(charset);
        } catch (Throwable t) {
            return "<error occur in reading request body: " + t + "...>";
        }

        // Matches only a content type with no parameters, since the whole MediaType text is
        // compared. Separators are inserted before URL-decoding, so an encoded %26 inside a value
        // adds no separator: a=x%26y&b=2 becomes a=x&y, a line break, then b=2.
        if ("application/x-www-form-urlencoded".equals(String.valueOf(contentType))) {
            try {
                requestBodyString = requestBodyString.replace("&", " &\n");
                requestBodyString = URLDecoder.decode(requestBodyString, charset.name());
            } catch (Throwable t) {
                requestBodyString = "<error occur in decoding requestBodyString: " + t + "...>";
            }
        }
        return requestBodyString;
    }

    /**
     * Reads the body of the given Response as a string.
     */
    public static String readBodyAsString(final Response response, final int maxBytes) throws IOException {

        // hasBody decides from the request method, status code and headers, not from the body
        // object.
        final ResponseBody body = response.body();
        final boolean hasBody = hasBody(response);

        if (!hasBody) {
            return "<no response body...>";
        } else if (maxBytes <= 0) {
            return "<set maxBytes greater than zero to watch...";
        }

        final BufferedSource source = body.source();
        // Asks the source to buffer up to maxBytes + 1 bytes, so a buffer larger than maxBytes
        // proves the body exceeds the cap. With maxBytes 65536, a 70000-byte body buffers 65537
        // bytes and returns the placeholder. The Integer.MAX_VALUE branch avoids int overflow of
        // the + 1.
        source.request(maxBytes == Integer.MAX_VALUE ? (long) Integer.MAX_VALUE : maxBytes + 1);
        if (source.buffer().size() > maxBytes) {
            return "<response body is larger than " + maxBytes + " bytes...>";
        }

        Charset charset = UTF8;
        final MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }

        // Reading a clone leaves the buffered bytes in the source, so the caller can still read
        // the full response body.
        final Buffer buffer = source.buffer();
        // Bodies without Content-Encoding, or with identity, are decoded directly. Otherwise only
        // gzip is expanded, and any other encoding returns a placeholder.
        if (!bodyEncoded(response.headers())) {
            try {
                return buffer.clone().readString(charset);
            } catch (Throwable t) {
                return "<error occur in reading response body: " + t + "...>";
            }
        }

        final String contentEncoding = response.header("Content-Encoding");
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            Buffer gzippedResponseBody = buffer.clone();
            try {
                // The compressed size only sets the initial capacity of the output stream, which
                // grows as copy writes the decompressed bytes.
                return copy(new GZIPInputStream(gzippedResponseBody.inputStream()), new ByteArrayOutputStream((int) gzippedResponseBody.size())).toString(charset.name());
            } catch (Throwable t) {
                return "<error occur in reading encoded response body: " + t + "...>";
            }
        } else {
            return "<not supported Content-Encoding of body: " + contentEncoding + "...>";
        }

    }

    /**
     * Returns true if the response must have a (possibly 0-length) body.
     */
    public static boolean hasBody(Response response) {
        // HEAD requests never yield a body regardless of the response headers.
        if ("HEAD".equals(response.request().method())) {
            return false;
        }
        // Any status outside 1xx, 204 and 304 counts as having a body: 200 returns true here,
        // while 204 falls through to the header check.
        int responseCode = response.code();
        if ((responseCode < 100 || responseCode >= 200) //
                && responseCode != HttpURLConnection.HTTP_NO_CONTENT //
                && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
            return true;
        }

        // If the Content-Length or Transfer-Encoding headers disagree with the
        // response code, the response is malformed. For best compatibility, we
        // honor the headers.
        if (Long.parseLong(response.header("Content-Length", "-1")) != -1 //
                || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"))) {
            return true;
        }
        return false;
    }

    /**
     * True for any Content-Encoding other than absent or identity, compared case-insensitively, so
     * gzip or br return true.
     */
    public static boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !"identity".equalsIgnoreCase(contentEncoding);
    }

    /**
     * Copies in 4 KB chunks until end of stream, then flushes and returns the same out so the call
     * can be chained; neither stream is closed.
     */
    public static <T extends OutputStream> T copy(InputStream in, T out) throws IOException {
        byte[] buffer = new byte[4 * 1024];
        int read;
        while (-1 != (read = in.read(buffer))) {
            out.write(buffer, 0, read);
        }
        out.flush();
        return out;
    }

    /**
     * Renders each entry as key, colon, space, value on its own line; an empty map gives an empty
     * string.
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()
                ) {
            stringBuilder
                    .append(entry.getKey())
                    .append(": ")
                    .append(entry.getValue())
                    .append("\n");
        }
        return stringBuilder.toString();
    }

}
