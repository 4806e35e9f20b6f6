package com.fenvetix.cashier.network.api;

import com.fenvetix.cashier.alarm.FileUpload;
import com.fenvetix.cashier.alarm.HttpUtils;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.net.CodedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The cashier server's transport: form requests to AppConfig.baseUrl and their JSON answers as
 * ApiResult. Requests that act for the user check first that a session exists.
 */
public class BaseApi {
    /**
     * The charset of every form body and query string built here.
     */
    protected static final String ENCODING = "UTF-8";
    /** CodedException code of a request made without a session. */
    public static final int ERROR_NO_SESSION = 0x1002;

    /**
     * Protected, so only subclasses make instances.
     */
    protected BaseApi() {
    }

    /** Makes sure the shared HTTP client exists before the first request. */
    public void initialize() {
        // Called only for its side effect; the returned instance is dropped.
        com.fenvetix.cashier.alarm.HttpClientHolder.getInstance();
    }

    public void init() {
        initialize();
    }

    /** Refuses a request for the user when no session (user token) exists. */
    protected void checkSession() throws CodedException {
        // An empty token counts as no session, the same as null.
        if (AppConfig.TransType.userToken == null || AppConfig.TransType.userToken.length() == 0) {
            // The message is empty; callers tell this error apart by ERROR_NO_SESSION, not by its
            // text.
            throw new CodedException("", ERROR_NO_SESSION, 0);
        }
    }

    protected void prepareRequest() throws CodedException {
        checkSession();
    }

    /** The fields every request for the user carries: its token and the terminal. */
    protected List<NameValuePair> buildBaseParams(boolean withSession) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Without a session the list starts empty, so a public request carries neither token nor
        // terminal. The token is read when the list is built, not when the request is sent.
        if (withSession) {
            params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
            params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        }
        return params;
    }

    protected List<NameValuePair> createParams(boolean withSession) {
        return buildBaseParams(withSession);
    }

    protected ApiResult doGet(String url, List<NameValuePair> params) throws IOException, CodedException {
        // A null list goes out as no fields. doPut and doDelete pass params on as given.
        return ApiResult.fromJson(HttpUtils.getJsonWithParams(url, params == null ? new ArrayList<NameValuePair>() : params, ENCODING));
    }

    protected ApiResult doPost(String url, List<NameValuePair> params) throws IOException, CodedException {
        return ApiResult.fromJson(HttpUtils.postForm(url, params == null ? new ArrayList<NameValuePair>() : params, ENCODING));
    }

    protected ApiResult doPut(String url, List<NameValuePair> params) throws IOException, CodedException {
        return ApiResult.fromJson(HttpUtils.putForm(url, params, ENCODING));
    }

    protected ApiResult doDelete(String url, List<NameValuePair> params) throws IOException, CodedException {
        return ApiResult.fromJson(HttpUtils.deleteJson(url, params, ENCODING));
    }

    protected ApiResult doUpload(String url, FileUpload upload, List<NameValuePair> params) throws IOException, CodedException {
        return ApiResult.fromJson(HttpUtils.postJson(url, upload.toEntity(params)));
    }

    protected InputStream doDownload(String url, List<NameValuePair> params) throws IOException, CodedException {
        // The answer is left unparsed; the caller reads the stream and closes it.
        return HttpUtils.getStreamWithParams(url, params, ENCODING);
    }

    protected ApiResult sendRequest(String url, List params) throws IOException, CodedException {
        // Always a POST, with no session check of its own: callers run checkSession or ensureLogin
        // before it.
        return doPost(url, params);
    }

    /** A request that needs no session. */
    protected ApiResult sendPublicRequest(String url, List params) throws IOException, CodedException {
        // The same POST as sendRequest; the only difference is that callers make no session check
        // first.
        return doPost(url, params);
    }
}
