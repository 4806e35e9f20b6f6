/*
 * Public-field record of one web network exchange: the request's method, URL, headers and body;
 * the response's status code, headers and body; and extra timing, error and view-name data.
 * Nothing is initialized, so unset fields stay null or zero.
 */
package com.lanvitor.android.jarvis.webview.bridge.model;

import java.util.Map;

public final class ResultWebNetworkItem {
    public Request request;
    public Response response;
    public Extra extra;

    public static class Response {
        public String body;
        public Map<String, String> header;
        public int statusCode;
    }

    public static class Request {
        public String body;
        public Map<String, String> header;
        public String method;
        public String url;
    }

    public static class Extra {
        public long duration;
        public String error;
        public long startDate;
        public String visibleViewName;
    }
}
