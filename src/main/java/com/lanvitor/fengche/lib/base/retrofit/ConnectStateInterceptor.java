/*
 * Logs each HTTP exchange to logcat for debugging and then passes the response on with its body
 * still readable. It first lets the rest of the chain run. It then logs the request's method, its
 * raw and decoded URL, its headers with token values masked, and its text body. Next it reads the
 * entire response body into memory and logs the status, the headers and the body pretty-printed as
 * JSON. Finally it returns a copy of the response whose body replays the saved bytes. The nested
 * Util class supplies the copying, text detection, JSON formatting and chunked logging these steps
 * use.
 */
package com.lanvitor.fengche.lib.base.retrofit;

import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.NonNull;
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

public class ConnectStateInterceptor implements Interceptor {
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originRequest = chain.request();
        // Logging starts only after the rest of the chain returns. An exception from proceed
        // therefore leaves nothing logged, and the request and response logs come out together.
        Response originResponse = chain.proceed(originRequest);

        Log.d("FengChe", String.format(Locale.CHINA, "Thread: %s\n"
                        + "Request Url \n"
                        + ">>>%s\n>>>%s\n"
                        + "DecodeUrl:%s\n"
                        + "Headers:\n"
                        + "%s\n"
                        + "-----End-----End-----",
                Thread.currentThread().getName(),
                originRequest.method(),
                originRequest.url(),
                getDecodeUrl(originRequest),
                getHeadersContent(originRequest))
        );

        // Reading the body for the log buffers the original stream; the bytes are kept so the
        // body can be served again.
        byte[] bodyBytes = cloneInputStreamToBytes(originResponse);
        if (bodyBytes != null) {
            // The wrapper keeps the original content type and length but reads from the copied
            // bytes, so downstream converters still see the full body.
            ResponseBody body = originResponse.body();
            return originResponse.newBuilder()
                    .body(new ForwardingResponseBody(body, new ByteArrayInputStream(bodyBytes)))
                    .build();
        } else {
            // Null means no body; the original response is passed on unchanged.
            return originResponse;
        }
    }

    private static String getDecodeUrl(Request request) {
        // The single-argument decode turns percent escapes and '+' into plain characters for
        // display only; the request itself is left untouched.
        String decodeUrl = URLDecoder.decode(request.url().toString());
        return TextUtils.isEmpty(decodeUrl) ? "" : decodeUrl;
    }

    /**
     * Builds the request section of the log. Content-Type and Content-Length come from the body
     * first, then every other header follows with token values masked, and last comes the body
     * text when it is plain text and not multipart. A null request yields an empty string.
     */
    private static String getHeadersContent(Request request) throws IOException {
        StringBuilder string = new StringBuilder(256);

        if (request != null) {

            RequestBody requestBody = request.body();
            if (requestBody != null) {
                if (requestBody.contentType() != null) {
                    string.append("Content-Type");
                    string.append(": ");
                    string.append(requestBody.contentType());
                    string.append("\n");
                }
                // A length of -1 means the length is unknown, so the line is left out.
                if (requestBody.contentLength() != -1) {
                    string.append("Content-Length");
                    string.append(": ");
                    string.append(requestBody.contentLength());
                    string.append("\n");
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // These two headers were already printed from the body, so they are skipped here
                // to avoid printing them twice.
                if (!"Content-Type".equalsIgnoreCase(name) &&
                        !"Content-Length".equalsIgnoreCase(name)) {
                    string.append(name);
                    string.append(": ");
                    // token values are masked in logs
                    boolean tokenHeader = "TT".equalsIgnoreCase(name) || "_security_token".equalsIgnoreCase(name);
                    string.append(tokenHeader ? "***" : headers.value(i));
                    string.append("\n");
                }
            }

            if (requestBody != null) {
                Buffer emptyBuffer = new Buffer();
                // The request has already been sent at this point, so its body is written a second
                // time into a local buffer used only for the log.
                requestBody.writeTo(emptyBuffer);

                boolean encoded = true;
                // UTF-8 is used when there is no content type or when the type carries no charset
                // parameter.
                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    encoded = !contentType.toString().startsWith("multipart/form-data");
                    charset = contentType.charset(Charset.forName("UTF-8"));
                }

                // Only the first 64 bytes of the body decide whether it counts as text.
                if (encoded && Util.isPlaintext(emptyBuffer)) {
                    // URL-decode the plain-text request body for readability; text that is not
                    // URL-encoded (a lone '%') is logged as it is
                    String bodyText = emptyBuffer.readString(charset);
                    try {
                        string.append(URLDecoder.decode(bodyText));
                    } catch (IllegalArgumentException e) {
                        string.append(bodyText);
                    }
                }
            }
        }

        return string.toString();
    }


    /**
     * Reads the whole body into memory, so a very large download is fully held before the caller
     * sees it. A read error closes the response and is thrown to the caller.
     */
    private static byte[] cloneInputStreamToBytes(Response response) throws IOException {
        // A missing body returns null, which makes intercept pass the response through unwrapped.
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedSource source = body.source();
            // request(Long.MAX_VALUE) pulls the whole body into the source's buffer. Cloning that
            // buffer lets the copy be read without consuming the original.
            source.request(Long.MAX_VALUE);
            Util.copy(source.buffer().clone().inputStream(), baos);
            byte[] ungzippedBytes = baos.toByteArray();
            Util.closeQuietly(baos);

            final String NOT_PLAIN_TEXT = "{\"Content\": \"NOT Plain Text T.T\"}";
            Charset charset;
            MediaType contentType =  body.contentType();

            // contentType.charset falls back to UTF-8 when the type names no charset.
            if(contentType != null){
                charset = contentType.charset(okhttp3.internal.Util.UTF_8);
            }else{
                charset = okhttp3.internal.Util.UTF_8;
            }

            boolean plainMimeType = contentType != null
                    && contentType.toString() != null
                    && !contentType.toString().startsWith("image/");

            String responseBodyContent = plainMimeType
                    ? new String(ungzippedBytes, charset == null ? okhttp3.internal.Util.UTF_8 : charset) : NOT_PLAIN_TEXT;
            String threadName = Thread.currentThread().getName();

            Log.d("FengChe", String.format(Locale.CHINA, "" +
                            "Thread: %s\n" +
                            "Receive Response on url \n" +
                            "--> %s\n" +
                            "ResponseCode:%s\n" +
                            "Headers:\n" +
                            "%s\n",
                    threadName, response.request().url(),
                    response.code(), response.headers()));

            // Long bodies are split across several logcat entries by longLogDebug.
            Util.longLogDebug("FengChe",
                    String.format(Locale.CHINA, "Response JSON On %s:"
                                    + "\n\n%s\n\n"
                                    + ">>>>>Over>>>>>Over>>>>>",
                            threadName, Util.jsonFormat(responseBodyContent)));
            return ungzippedBytes;
        } catch (IOException e) {
            e.printStackTrace();
            // Closing before rethrowing releases the response, because the caller never receives
            // it.
            response.close();
            throw e;
        }
    }

    /**
     * Replays the buffered bytes as the body while reporting the original body's content type and
     * length. Its source is created once, so the body can be read through only once.
     */
    private static class ForwardingResponseBody extends ResponseBody {
        private final ResponseBody mBody;
        private final BufferedSource mInterceptedSource;

        private ForwardingResponseBody(ResponseBody body, InputStream interceptedStream) {
            this.mBody = body;
            this.mInterceptedSource = Okio.buffer(Okio.source(interceptedStream));
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            return mInterceptedSource;
        }
    }

    /**
     * Helpers used only for the log: stream copying, a text-or-binary check, JSON pretty-printing
     * and splitting of long messages for logcat.
     */
    private static class Util {
        private static final int DEFAULT_BUFFER_SIZE = 4096;

        private static void closeQuietly(OutputStream output) {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ignored) {
            }
        }

        /**
         * Returns -1 when more than Integer.MAX_VALUE bytes were copied; all the data is still
         * written in either case.
         */
        private static int copy(InputStream input, OutputStream output) throws IOException {
            long count = copyLarge(input, output);
            if (count > Integer.MAX_VALUE) {
                return -1;
            }
            return (int) count;
        }


        /**
         * Copies in 4096-byte chunks until read returns -1, and closes neither stream.
         */
        private static long copyLarge(InputStream input, OutputStream output) throws IOException {
            byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
            long count = 0;
            int n = 0;
            while (-1 != (n = input.read(buf))) {
                output.write(buf, 0, n);
                count += n;
            }
            return count;
        }


        /**
         * Treats the buffer as text when up to the first 16 code points in its first 64 bytes
         * contain no control character other than whitespace; an empty buffer counts as text.
         * copyTo leaves the source buffer unread, so the caller can still read the whole body. For
         * example, "a=1&b=2" passes, while a 0x01 byte fails.
         */
        private static boolean isPlaintext(Buffer buffer) {
            try {
                Buffer prefix = new Buffer();
                long byteCount = buffer.size() < 64 ? buffer.size() : 64;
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
         * Pretty-prints with a 4-space indent when the text parses as a JSON object or array, and
         * falls back to jsonFormatManual on a parse error. Text that starts with neither '{' nor
         * '[' returns null.
         */
        private static String jsonFormat(String jsonStr) {
            String destJson = null;
            try {
                if (jsonStr.startsWith("{")) {
                    JSONObject dataJson = new JSONObject(jsonStr);
                    destJson = dataJson.toString(4);
                } else if (jsonStr.startsWith("[")) {
                    JSONArray array = new JSONArray(jsonStr);
                    destJson = array.toString(4);
                }
                if (!TextUtils.isEmpty(destJson)) {
                    // Every backslash is dropped, so an escaped slash such as a\/b prints as a/b.
                    destJson = destJson.replace("\\", "");
                }
            } catch (JSONException e) {
                destJson = jsonFormatManual(jsonStr);
                Log.e("OkHttp", e.getMessage(), e);
            }
            return destJson;
        }

        /**
         * Indents in a single pass with one tab per nesting level and no tracking of strings, so
         * brackets and commas inside string values also move the indent. Tracing {"a":1,"b":"x"}:
         * '{' writes a newline and sets level 1, and the next character gets a tab before it. The
         * comma after 1 adds no newline, and '}' starts a new line at level 0. The result is three
         * lines: {, then a tab plus "a":1,"b":"x", then }.
         */
        private static String jsonFormatManual(String jsonStr) {
            StringBuilder jsonForMatStr = new StringBuilder(jsonStr.length());

            int level = 0;
            char last = '*';
            for (int index = 0; index < jsonStr.length(); index++) {
                char c = jsonStr.charAt(index);
                // Indentation is added lazily, just before the first character written on each new
                // line.
                if (level > 0 && '\n' == jsonForMatStr.charAt(jsonForMatStr.length() - 1)) {
                    jsonForMatStr.append(getLevelStr(level));
                }
                //遇到"{"和"["要增加空格和换行，遇到"}"和"]"要减少空格，以对应
                switch (c) {
                    case '{':
                    case '[':
                        jsonForMatStr.append(c).append("\n");
                        ++level;
                        break;
                    case ',':
                        jsonForMatStr.append(c).append(appendShifter(last));
                        break;
                    case '}':
                    case ']':
                        jsonForMatStr.append("\n");
                        --level;
                        // The level is lowered before the indent is built, so the closing bracket
                        // lines up with the line that opened it.
                        jsonForMatStr.append(getLevelStr(level)).append(c);
                        break;
                    default:
                        jsonForMatStr.append(c);
                        break;
                }
                last = c;
            }
            return jsonForMatStr.toString();
        }

        /**
         * A level of zero or less gives an empty string.
         */
        private static String getLevelStr(int level) {
            StringBuilder levelStr = new StringBuilder(level + 16);
            for (int levelI = 0; levelI < level; levelI++) {
                levelStr.append("\t");
            }
            return levelStr.toString();
        }

        /**
         * Logs the message in pieces of at most 3072 characters. Each piece is cut back to its
         * last newline so that lines are not split, and the cut-off tail is carried into the next
         * piece. After every 100 pieces it sleeps 32 ms to let logcat catch up. Any exception is
         * logged rather than thrown.
         */
        private static void longLogDebug(String tag, @NonNull String msg) {
            try {
                int step = 3 * 1024;
                int count = 0;
                while ((msg.length()) > step) {
                    StringBuilder deleteWarning = new StringBuilder(msg);
                    String str = deleteWarning.substring(0, step);

                    // Look for Last \n
                    String [] tempReFormat = findLastValidReIndex(str);
                    Log.d(tag, tempReFormat[0]);
                    // The next message is the carried tail plus everything after the first 3072
                    // characters, so the loop ends once the remainder fits in one piece.
                    msg = "\n" + tempReFormat[1] + deleteWarning.delete(0, step);
                    count++;
                    if (count % 100 == 0) {
                        StrictMode.noteSlowCall("wait to flush logcat");
                        SystemClock.sleep(32);
                    }
                }
                Log.d(tag, msg);
            } catch (Exception e) {
                Log.e(tag, e.getMessage(), e.getCause());
            }
        }

        /**
         * Splits at the last newline: [0] holds the text before it and [1] starts with the newline
         * itself. With no newline, or one at index 0 or 1, [0] is the whole string and [1] is
         * empty. For "ab\ncd" the result is "ab" and "\ncd".
         */
        private static String[] findLastValidReIndex(String jsonContent) {
            String[] result = new String[2];
            int lastIndex = jsonContent.length();
            StringBuilder builder = new StringBuilder(jsonContent);
            int fIndex1 = builder.lastIndexOf("\n");
            if(fIndex1 == 1 || fIndex1 == 0){
                fIndex1 = lastIndex;
            }
            result[1] = fIndex1 == -1 || fIndex1 == lastIndex ? "" : builder.substring(fIndex1);
            result[0] = fIndex1 == -1 || fIndex1 == lastIndex ? jsonContent : builder.delete(fIndex1, lastIndex).toString();
            return result;
        }

        /**
         * A comma starts a new line only after a quote or a closing bracket, so an entry that
         * follows a bare number, true or false stays on the same line.
         */
        private static String appendShifter(char last) {
            return last == '"' || last == ']' || last == '}' ? "\n" : "";
        }
    }
}
