package retrofit2.ext;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request and its response: at BODY the lines, the headers (less the skipped ones) and
 * the bodies, a response body up to the given number of bytes.
 */
public final class HttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public enum Level {
        NONE, BODY
    }

    public interface Logger {
        void log(String message);
    }

    private final Logger mLogger;
    /**
     * Nothing is logged until setLevel(BODY) is called.
     */
    private volatile Level mLevel = Level.NONE;
    /**
     * By default the whole response body is logged.
     */
    private volatile long mResponseBodyMaxLogBytes = Long.MAX_VALUE;
    private volatile List<String> mSkippedHeaders = new ArrayList<>();

    public HttpLoggingInterceptor() {
        this(new Logger() {
            @Override
            public void log(String message) {
                Log.i("HttpLoggingInterceptor", message);
            }
        });
    }

    public HttpLoggingInterceptor(Logger logger) {
        mLogger = logger;
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        mLevel = level;
        return this;
    }

    public HttpLoggingInterceptor setResponseBodyMaxLogBytes(int maxBytes) {
        mResponseBodyMaxLogBytes = maxBytes;
        return this;
    }

    /**
     * Header names, in any case, that are not logged.
     */
    public HttpLoggingInterceptor setSkippedHeaders(List<String> headerNames) {
        List<String> skipped = new ArrayList<>();
        for (String name : headerNames) {
            // Names are lowercased with Locale.US so matching does not depend on the device
            // locale.
            skipped.add(name.toLowerCase(Locale.US));
        }
        // The list is swapped whole, so a running intercept sees either the old list or the new
        // one.
        mSkippedHeaders = skipped;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (mLevel == Level.NONE) {
            return chain.proceed(request);
        }

        mLogger.log("--> " + request.method() + " " + request.url());
        logHeaders(request.headers());
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            // The body is written here into a buffer, and written again when the request is sent.
            requestBody.writeTo(buffer);
            // Decoded with the body's declared charset, falling back to UTF-8, so binary bodies
            // are logged as garbled text.
            mLogger.log(buffer.readString(charset(requestBody.contentType())));
        }
        mLogger.log("--> END " + request.method());

        long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        // nanoTime is used because it is not moved by wall-clock changes.
        long tookMs = (System.nanoTime() - startNs) / 1000000L;

        mLogger.log("<-- " + response.code() + " " + response.message() + " "
                + response.request().url() + " (" + tookMs + "ms)");
        logHeaders(response.headers());
        // peekBody copies at most the limit, so the caller still gets the full body. The copy may
        // end partway through a multibyte character.
        ResponseBody body = response.peekBody(mResponseBodyMaxLogBytes);
        mLogger.log(body.source().readString(charset(body.contentType())));
        mLogger.log("<-- END HTTP");
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            if (!mSkippedHeaders.contains(headers.name(i).toLowerCase(Locale.US))) {
                mLogger.log(headers.name(i) + ": " + headers.value(i));
            }
        }
    }

    private static Charset charset(MediaType contentType) {
        // If the media type names no charset, UTF-8 is used.
        return contentType == null ? UTF_8 : contentType.charset(UTF_8);
    }
}
