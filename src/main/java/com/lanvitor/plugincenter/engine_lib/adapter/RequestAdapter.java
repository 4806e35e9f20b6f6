package com.lanvitor.plugincenter.engine_lib.adapter;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvitor.plugincenter.engine_lib.network.exception.HttpRequestException;

import java.lang.reflect.Type;

/**
 * Unwraps the answers of one server (matched by host): the data of a successful answer, or an
 * HttpRequestException with the server's message.
 */
public abstract class RequestAdapter {

    private static final Gson GSON = new Gson();
    private final String host;

    protected RequestAdapter(String host) {
        this.host = host;
    }

    public boolean accept(String url) {
        // Hosts compared ignoring case; a url without a host never matches.
        return host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * The data element of a successful answer; throws HttpRequestException for a failed one.
     */
    protected abstract JsonElement data(JsonObject answer);

    public <D> D unwrap(String body, Type type) {
        // A body that is not a JSON object throws, which BaseRequest reports as PARSE.
        return convert(data(JsonParser.parseString(body).getAsJsonObject()), type);
    }

    public static <D> D parse(String body, Type type) {
        // String asks for the raw body as it came; every other type goes through Gson.
        return type == String.class ? (D) body : (D) GSON.fromJson(body, type);
    }

    @SuppressWarnings("unchecked")
    private static <D> D convert(JsonElement data, Type type) {
        // A missing or null data yields null, so success callbacks can receive null.
        if (data == null || data.isJsonNull()) {
            return null;
        }
        // String over an object or array gives its JSON text for the caller to parse.
        if (type == String.class && !data.isJsonPrimitive()) {
            return (D) data.toString();
        }
        return GSON.fromJson(data, type);
    }

    static String text(JsonObject answer, String name) {
        JsonElement element = answer.get(name);
        // null when absent or JSON null; an object or array here throws.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
