package com.lanvitor.plugincenter.engine_lib.network.requestcall;

import android.os.Handler;
import android.os.Looper;

import com.lanvitor.plugincenter.engine_lib.adapter.RequestAdapter;
import com.lanvitor.plugincenter.engine_lib.network.HttpRequest;
import com.lanvitor.plugincenter.engine_lib.network.callback.HttpCallback;
import com.lanvitor.plugincenter.engine_lib.network.exception.HttpRequestException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET request (params go into the query); PostRequest sends them in the body. The callback is
 * called on the main thread.
 */
public class BaseRequest {

    protected String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public BaseRequest url(String url) {
        this.url = url;
        return this;
    }

    public BaseRequest param(String key, String value) {
        // A null value becomes empty, so the key is still sent.
        params.put(key, value == null ? "" : value);
        return this;
    }

    public BaseRequest build() {
        // Checked here so request() can parse the url without a null check.
        if (url == null || HttpUrl.parse(url) == null) {
            throw new HttpRequestException("bad url: " + url);
        }
        return this;
    }

    protected Request.Builder request() {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> each : params.entrySet()) {
            builder.addQueryParameter(each.getKey(), each.getValue());
        }
        return new Request.Builder().url(builder.build()).get();
    }

    public <D> void enqueue(final Type type, final HttpCallback<D> callback) {
        // Chosen by the url's host; with none, the body is parsed straight into type.
        final RequestAdapter adapter = HttpRequest.adapterFor(url);
        HttpRequest.client().newCall(request().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, "NETWORK", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // Read before the status check, because an error status sends its body as the
                    // message.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    fail(callback, "NETWORK", String.valueOf(e.getMessage()));
                    return;
                }
                // Any non-2xx status fails with the HTTP code as error code.
                if (!response.isSuccessful()) {
                    fail(callback, String.valueOf(response.code()), body);
                    return;
                }
                try {
                    // Parsed on the OkHttp thread; only the result is posted to the main thread.
                    final D data = adapter == null ? RequestAdapter.<D>parse(body, type) : adapter.<D>unwrap(body, type);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSucceed(data);
                        }
                    });
                } catch (HttpRequestException e) {
                    // Caught ahead of RuntimeException so server failures keep the SERVER code;
                    // the message may be null.
                    fail(callback, "SERVER", e.getMessage());
                } catch (RuntimeException e) {
                    // Anything else from parsing, such as a body that is not JSON or does not fit
                    // type.
                    fail(callback, "PARSE", String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /**
     * Failures also arrive on the main thread, so callbacks may touch views.
     */
    private static void fail(final HttpCallback<?> callback, final String code, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(code, msg);
            }
        });
    }
}
