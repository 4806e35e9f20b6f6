/*
 * Logs each HTTP exchange passing through an OkHttp chain to Android's debug log, then hands the
 * caller a response whose body can still be read. intercept lets the request proceed first. It
 * then logs the request line, a URL-decoded copy of the URL, the request headers and any
 * plain-text request body. For responses whose content type mentions json or text,
 * cloneInputStreamToBytes buffers the whole body, logs status, headers and an indented body, and
 * returns the bytes for ForwardingResponseBody to replay; any other response is returned as it
 * came. The nested Util class supplies copying, JSON indenting, URL decoding, plain-text detection
 * and chunked logging.
 */
package com.lanvitor.fengche.fcnetwork;

import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @apiNote Log 拦截器
 */
class NetworkLogInterceptor implements Interceptor {
    /**
     * Tag for every Log.d call that longLogDebug makes for this interceptor.
     */
    private static final String TAG_LOG = "=FengChe=";
    /**
     * Size of the byte array that copyLarge reads into on each pass.
     */
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request is sent before anything is logged, so the request log appears only after the
        // server has answered; if proceed throws an IOException, nothing is logged at all.
        Response response = chain.proceed(request);

        @SuppressWarnings("StringBufferReplaceableByString")
        final StringBuilder sb = new StringBuilder();
        // Placeholders are filled in this order: thread name, method, URL, decoded URL, then the
        // header-and-body text. The method and the URL each get their own ">>>" line.
        sb.append("Thread: %s\n");
        sb.append("Request Url \n");
        sb.append(">>>%s\n");
        sb.append(">>>%s\n");
        sb.append("DecodeUrl:%s\n");
        sb.append("Headers:\n");
        sb.append("%s\n");
        sb.append("-----End-----");
        sb.append("End-----");

        // getHeadersContent writes the request body into a buffer, and an IOException from that
        // write propagates out of intercept even though a response was already received.
        Util.longLogDebug(TAG_LOG,
                String.format(Locale.CHINA,
                        sb.toString(),
                        Thread.currentThread().getName(),
                        request.method(),
                        request.url(),
                        getDecodeUrl(request),
                        getHeadersContent(request)
                )
        );

        // 拦截流，为输出日志
        byte[] streamBackUp = cloneInputStreamToBytes(response);
        ResponseBody responseBody = null;
        // A null copy means there was no body, the type was not text or JSON, or reading failed;
        // in each case the response from proceed is returned unchanged.
        if (null != streamBackUp) {
            final ByteArrayInputStream targetInputStream = new ByteArrayInputStream(streamBackUp);
            final ResponseBody repack = response.body();
            // The original body has already been buffered to its end, so the caller gets this
            // body, which replays the copied bytes; it keeps the original type and length.
            responseBody = new ForwardingResponseBody(repack, targetInputStream);
            return response.newBuilder().body(responseBody).build();
        }
        return response;
    }

    /**
     * Response body that takes its type and length from the original body but streams its bytes
     * from the in-memory copy, so the drained original stream is not read again.
     */
    private static class ForwardingResponseBody extends ResponseBody {
        private final ResponseBody mBody;
        private final BufferedSource mInterceptedSource;

        private ForwardingResponseBody(ResponseBody body, InputStream outputStream) {
            this.mBody = body;
            // The byte-array stream is wrapped once here, and source() returns this same buffered
            // source on every call, so its bytes can be read through only once.
            this.mInterceptedSource = Okio.buffer(Okio.source(outputStream));
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            // The length comes from the original body, so it can be -1 when unknown, rather than
            // from the size of the copied bytes.
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            return mInterceptedSource;
        }
    }


    private static String getDecodeUrl(Request request) {
        // Percent escapes are decoded for display, so a URL with q=%E4%BD%A0 shows the decoded
        // characters; an empty result becomes "".
        String url = Util.decodeUri(request.url().toString());
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url;
    }

    /**
     * Builds the header block: Content-Type and Content-Length taken from the body first, then
     * every other header, then the body text if it looks like plain text.
     */
    private static String getHeadersContent(Request request) throws IOException {
        StringBuilder sb = new StringBuilder(256);

        //noinspection ConstantConditions
        if (request != null) {
            RequestBody requestBody = request.body();

            if (null != requestBody) {
                if (requestBody.contentType() != null) {
                    sb.append("Content-Type: ");
                    sb.append(requestBody.contentType());
                    sb.append("\n");
                }
                // -1 is OkHttp's value for an unknown length, so that case adds no line.
                if (requestBody.contentLength() != -1) {
                    sb.append("Content-Length: ");
                    sb.append(requestBody.contentLength());
                    sb.append("\n");
                }
            }

            Headers headers = request.headers();
            int count = headers.size();
            for (int i = 0; i < count; i += 1) {
                String name = headers.name(i);
                // Skip content-type and content-length headers since
                // they're logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length"
                        .equalsIgnoreCase(name)) {
                    sb.append(name);
                    sb.append(": ");
                    sb.append(headers.value(i));
                    sb.append("\n");
                }
            }

            if (null != requestBody) {
                // Request body.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = requestBody.contentType();
                boolean hasRequestBody = true;
                if (null != contentType) {
                    // Multipart bodies are never shown, even when their parts are text; for any
                    // other type the charset parameter is used, with UTF-8 when none is given.
                    hasRequestBody = !contentType.toString()
                            .startsWith("multipart/form-data");
                    charset = contentType.charset(Charset.forName("UTF-8"));
                }

                // The body text also passes through decodeUri, so a form body such as a=1%2C2 is
                // logged as a=1,2.
                if (hasRequestBody && Util.isPlaintext(buffer)) {
                    String content = buffer.readString(charset);
                    content = Util.decodeUri(content);
                    sb.append(content);
                }
            }
        }
        return sb.toString();
    }

    /**
     * @return 响应体的字节副本，未拦截时为 null
     */
    private static byte[] cloneInputStreamToBytes(
            Response originResp) {
        ResponseBody originBody = originResp.body();
        if (originBody == null) {
            return null;
        }

        try {
            String threadName = Thread.currentThread().getName();

            MediaType contentType = originBody.contentType();
            // A missing content type logs the placeholder {"MediaType":"Undefined"} instead of the
            // body, and nothing is copied.
            if (contentType == null) {
                String tplJson = "{\"MediaType\":\"%s\"}";
                tplJson = String.format(tplJson, "Undefined");
                Util.longLogDebug(TAG_LOG,
                        String.format(Locale.CHINA,
                                "Response JSON On %s:\n\n%s\n\n" +
                                        ">>>>>Over" +
                                        ">>>>>Over" +
                                        ">>>>>", threadName, Util.jsonFormat(tplJson)
                        ));

                return null;
            }

            //不是文本流
            if (!(contentType.toString()
                    .contains("json") || contentType.toString()
                    .contains("text"))) {
                final String tplJson = "{\"MediaType\":\"%s\"}";
                Util.longLogDebug(TAG_LOG,
                        String.format(Locale.CHINA,
                                "Response JSON On %s:\n\n%s\n\n" +
                                        ">>>>>Over" +
                                        ">>>>>Over" +
                                        ">>>>>", threadName, Util.jsonFormat(String.format(tplJson, contentType.toString()))
                        ));

                return null;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            BufferedSource source = originBody.source();
            // Requesting Long.MAX_VALUE bytes makes the source read until the stream ends, leaving
            // the whole body in its buffer; cloning that buffer lets the copy be read without
            // consuming it.
            source.request(Long.MAX_VALUE);
            Util.copy(source.buffer().clone().inputStream(), bos);

            byte[] out = bos.toByteArray();
            Util.closeQuietly(bos);

            // The charset parameter of the content type is used for decoding, with UTF-8 when the
            // parameter is absent.
            Charset charset = okhttp3.internal.Util.UTF_8;
            MediaType contentTypeBackUp = originBody.contentType();
            if (contentTypeBackUp != null) {
                charset = contentTypeBackUp.charset(okhttp3.internal.Util.UTF_8);
            }


            String tplJson = "{\"Content\": \"NOT Plain Text T.T\"}";
            // Only image/ types keep the placeholder text; every other type is decoded with the
            // charset and then passed to jsonFormat.
            if (contentTypeBackUp != null && contentTypeBackUp.toString() != null && !contentTypeBackUp.toString()
                    .startsWith("image/")) {
                tplJson = new String(out, charset == null ? okhttp3.internal.Util.UTF_8 : charset);
            }


            // Status and headers are logged in a separate call from the body, so the headers never
            // share a logcat chunk with the body text.
            Util.longLogDebug(TAG_LOG,
                    String.format(Locale.CHINA,
                            "Thread: %s\n" +
                                    "Receive Response on url \n" +
                                    "--> %s\n" +
                                    "ResponseCode:%s\n" +
                                    "Headers:\n" + "" +
                                    "%s\n", threadName, originResp.request()
                                    .url(), originResp.code(), originResp.headers()
                    )
            );

            Util.longLogDebug(TAG_LOG,
                    String.format(Locale.CHINA,
                            "Response JSON On %s:\n\n%s\n\n" +
                                    ">>>>>Over" +
                                    ">>>>>Over" +
                                    ">>>>>", threadName, Util.jsonFormat(tplJson)));

            return out;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /* internal tools */
    private static class Util {
        private static void closeQuietly(final OutputStream output) {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (final IOException ignore) { // NOPMD
                // ignore
            }
        }

        /**
         * Copies every byte and returns the count, or -1 when the count exceeds Integer.MAX_VALUE.
         */
        private static int copy(InputStream input, OutputStream output) throws IOException {
            final long count = copyLarge(input, output);
            if (count > Integer.MAX_VALUE) {
                return -1;
            }
            return (int) count;
        }

        private static long copyLarge(InputStream input, OutputStream output) throws IOException {
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            long count = 0;
            int n;
            // A read may fill fewer than 4096 bytes, so only the first n bytes are written and
            // counted.
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                count += n;
            }
            return count;
        }

        /**
         * Indents JSON objects and arrays by four spaces via org.json; on a parse error it falls
         * back to jsonFormatManual and logs the exception under the tag OkHttp.
         */
        private static String jsonFormat(String jsonStr) {
            String jsonString = null;
            try {
                if (jsonStr.startsWith("{")) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    jsonString = jsonObject.toString(4);
                } else if (jsonStr.startsWith("[")) {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    jsonString = jsonArray.toString(4);
                }

                // Text that starts with neither { nor [ leaves jsonString null and returns it;
                // String.format then prints it as the word null.
                if (TextUtils.isEmpty(jsonString)) {
                    return jsonString;
                }
                // Every backslash is removed, which turns the \/ that JSONObject writes back into
                // / but also strips the backslash from escapes such as \" inside strings.
                jsonString = jsonString.replace("\\", "");
            } catch (JSONException e) {
                jsonString = jsonFormatManual(jsonStr);
                Log.e("OkHttp", e.getMessage(), e);
            }
            return jsonString;
        }

        /**
         * Indents text character by character without parsing, tracking depth in level. For
         * example, {"a":1,"b":"x"} becomes three lines: {, then a tab and "a":1,"b":"x", then }.
         */
        private static String jsonFormatManual(String jsonStr) {// 重新初始化你的字条串缓存区
            StringBuilder sb = new StringBuilder(jsonStr.length());

            int level = 0;
            char previousElseComma = '*';
            for (int i = 0; i < jsonStr.length(); i++) {
                char c = jsonStr.charAt(i);

                // After any newline the next character is preceded by one tab per open level; sb
                // is never empty here because level only rises after a brace has been appended.
                if (level > 0 && '\n' == sb.charAt(sb.length() - 1)) {
                    sb.append(getLevelStr(level));
                }

                switch (c) {
                    case '{':
                    case '[':
                        sb.append(c);
                        sb.append("\n");
                        level++;
                        break;
                    case ',':
                        sb.append(c);
                        // A comma starts a new line only when the character before it is }, ] or a
                        // quote, so the comma after 1 in the example above stays on the same line.
                        sb.append(appendShifter(previousElseComma));
                        break;
                    case '}':
                    case ']':
                        // Closers drop the level before indenting, so } lines up with its opening
                        // line; an unmatched closer takes level below zero, which getLevelStr
                        // renders as no indent.
                        sb.append("\n"); //如果碰到"}"代表缩进该结束了
                        level--;
                        sb.append(getLevelStr(level));
                        sb.append(c);
                        break;
                    default:
                        sb.append(c);
                        break;
                }

                previousElseComma = c;
            }

            return sb.toString();
        }

        /**
         * Returns level tab characters; a level of zero or below gives an empty string.
         */
        private static String getLevelStr(int level) {
            StringBuilder levelStr = new StringBuilder(level + 16);
            for (int levelI = 0; levelI < level; levelI++) {
                levelStr.append("\t");
            }
            return levelStr.toString();
        }

        /**
         * Logcat truncates long entries, so text over 3072 characters is logged in pieces;
         * exceptions are caught and logged so logging never breaks the request.
         */
        private static void longLogDebug(String localTag, String logQuote) {
            try {
                int rate = 0;
                while (logQuote.length() > 3072) {
                    StringBuilder temp = new StringBuilder(logQuote);
                    String[] subQuote = findLastValidReIndex(temp.substring(0, 3072));
                    Log.d(localTag, subQuote[0]);
                    // The text after the last newline in the slice is carried into the next piece
                    // behind a newline, so lines are not cut in the middle when a break exists.
                    logQuote = "\n" + subQuote[1] + temp.delete(0, 3072);
                    rate += 1;
                    // After every 100 pieces the thread sleeps 32 ms and reports a slow call to
                    // StrictMode, giving logcat time to flush.
                    if (rate % 100 == 0) {
                        StrictMode.noteSlowCall("wait to flush logcat");
                        SystemClock.sleep(32);
                    }
                }
                Log.d(localTag, logQuote);
            } catch (Exception e) {
                Log.e(localTag, e.getMessage(), e.getCause());
            }
        }

        /**
         * Splits at the last newline: "ab\ncd" gives "ab" and "\ncd". With no newline, or one only
         * at index 0 or 1, the whole string is kept and the second part is "".
         */
        private static String[] findLastValidReIndex(String subQuote) {
            final String[] results = new String[2];
            final int totalLen = subQuote.length();

            StringBuilder stringBuilder = new StringBuilder(subQuote);

            int lastIndex = stringBuilder.lastIndexOf("\n");
            if (lastIndex == 1 || lastIndex == 0) {
                lastIndex = totalLen;
            }

            String nextSub = (lastIndex != -1 && lastIndex != totalLen) ? stringBuilder.substring(lastIndex) : "";
            String preSub = (lastIndex != -1 && lastIndex != totalLen) ? stringBuilder.delete(lastIndex, totalLen)
                    .toString() : subQuote;

            results[0] = preSub;
            results[1] = nextSub;

            return results;
        }


        /**
         * Inspects at most the first 16 code points within the first 64 bytes; any control
         * character other than whitespace marks the content as binary.
         */
        private static boolean isPlaintext(Buffer buffer) {
            try {
                Buffer prefix = new Buffer();
                long byteCount = buffer.size() < 64 ? buffer.size() : 64;
                // copyTo leaves the source buffer unconsumed, so the caller can still read the
                // full body afterwards.
                buffer.copyTo(prefix, 0, byteCount);
                for (int i = 0; i < 16; i++) {
                    if (prefix.exhausted()) {
                        break;
                    }
                    int codePoint = prefix.readUtf8CodePoint();
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false;
                    }
                }
                return true;
            } catch (EOFException e) {
                return false; // Truncated UTF-8 sequence.
            }
        }

        /**
         * 解析特殊符号url
         *
         * @param url 原始url
         * @return replace url
         */
        private static String decodeUri(String url) {
            return replacer(url);
        }

        private static String replacer(String url) {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            try {
                // A % not followed by two hex digits becomes %25 and + becomes %2B before
                // decoding, so "a+b%zz%41" decodes to "a+b%zzA" rather than failing or turning +
                // into a space. If decoding throws, the text after these replacements is returned.
                String pattern = "%(?![0-9a-fA-F]{2})";
                url = url.replaceAll(pattern, "%25");
                url = url.replaceAll("\\+", "%2B");
                url = URLDecoder.decode(url, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        /**
         * Gives the newline that a comma gets only after }, ] or a quote; otherwise it adds
         * nothing.
         */
        private static String appendShifter(char p) {
            return (p == '}' || p == ']' || p == '"') ? "\n" : "";
        }
    }
}
