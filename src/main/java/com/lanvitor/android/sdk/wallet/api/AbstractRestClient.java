package com.lanvitor.android.sdk.wallet.api;

import android.content.Context;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.api.model.JsonConvertable;
import com.lanvitor.android.sdk.wallet.api.model.ListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.ext.HttpFailureException;
import retrofit2.ext.OrgJsonResponseBodyConverters;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Base of the older REST clients: each names its server in {@link #getBaseUrl()} and its paths
 * relative to it. Answers are JSON envelopes read by {@link Response#fromJson}; request type 0 is a
 * GET with the parameters in the query, any other type a form POST.
 */
public abstract class AbstractRestClient {

    /**
     * Any value other than this posts a form; post() passes 1.
     */
    public static final int GET = 0;

    private interface RestApi {
        @GET
        Call<JSONObject> get(@Url String url, @QueryMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Call<JSONObject> post(@Url String url, @FieldMap Map<String, Object> params);
    }

    /**
     * This is shared by every client. It is built once, on the first request.
     */
    private static RestApi sApi;

    /**
     * The result of a request: onSuccess when the envelope says it succeeded, otherwise onFailure
     * with the envelope (null when no answer came, then with the cause).
     */
    public interface ResponseCallBack<T> {
        void onSuccess(Response<T> response);

        void onFailure(Response<T> response, Throwable e);
    }

    protected abstract String getBaseUrl();

    /**
     * Synchronized so that racing first calls build only one instance.
     */
    private static synchronized RestApi api() {
        if (sApi == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5000, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .addInterceptor(chain -> {
                        // The token is read on every request, so a new login is used without
                        // rebuilding the client.
                        String token = Sdk.getLazyPattern().getAccountInfo().getToken();
                        okhttp3.Response response = chain.proceed(chain.request().newBuilder()
                                .header("AppName", Sdk.getHostInfo().getAppName())
                                .header("Authorization", "Token token=" + token)
                                .header("Lanvitor-Security-Token", token)
                                .header("PayAlias", WalletSdk.getConfig().getPayAlias())
                                .build());
                        // A non-2xx answer is not handed on as a body; it is thrown with the raw
                        // response attached.
                        if (!response.isSuccessful()) {
                            throw new HttpFailureException(retrofit2.Response.error(response.body(), response));
                        }
                        return response;
                    })
                    .build();
            // Every call passes a full address through @Url, so this base never shapes a request,
            // but Retrofit requires one.
            sApi = new Retrofit.Builder()
                    .baseUrl("http://localhost/")
                    .addConverterFactory(new OrgJsonResponseBodyConverters())
                    .client(client)
                    .build()
                    .create(RestApi.class);
        }
        return sApi;
    }

    private String absoluteUrl(String url) {
        String base = getBaseUrl();
        return base.endsWith("/") ? base + url : base + "/" + url;
    }

    /**
     * Sends the request; parameters whose value is null are left out.
     */
    protected void doRequest(int requestType, String url, Map<String, Object> params, Callback<JSONObject> callback) {
        // The caller's map is copied, so dropping null values never changes it.
        Map<String, Object> fields = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    fields.put(entry.getKey(), entry.getValue());
                }
            }
        }
        Call<JSONObject> call = requestType == GET ? api().get(absoluteUrl(url), fields)
                : api().post(absoluteUrl(url), fields);
        call.enqueue(callback);
    }

    /**
     * No model is read here, and the context is null.
     */
    protected void doRequest(int requestType, String url, Map<String, Object> params, ResponseCallBack back) {
        request(null, requestType, url, params, null, false, back);
    }

    protected void post(String url, Map<String, Object> params, Callback<JSONObject> callback) {
        doRequest(1, url, params, callback);
    }

    protected void post(String url, Map<String, Object> params, ResponseCallBack back) {
        doRequest(1, url, params, back);
    }

    /**
     * Like doRequest; the envelope's data object is also read into the model class.
     */
    protected void requestObject(Context context, int requestType, String url, Map<String, Object> params,
                                 Class<? extends JsonConvertable> modelClass, ResponseCallBack back) {
        request(context, requestType, url, params, modelClass, false, back);
    }

    /**
     * Like doRequest; each object of the envelope's data array is read into the model class, and
     * the model is a {@link ListResult} of them.
     */
    protected void requestObjectList(Context context, int requestType, String url, Map<String, Object> params,
                                     Class<? extends JsonConvertable> modelClass, ResponseCallBack back) {
        request(context, requestType, url, params, modelClass, true, back);
    }

    @SuppressWarnings("unchecked")
    private void request(final Context context, int requestType, String url, Map<String, Object> params,
                         final Class<? extends JsonConvertable> modelClass, final boolean list,
                         final ResponseCallBack back) {
        doRequest(requestType, url, params, new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, retrofit2.Response<JSONObject> response) {
                Response resp = Response.fromJson(response.body());
                // A model that fails to read fails the call, even when the envelope reports
                // success.
                if (modelClass != null) {
                    try {
                        resp.setModel(list ? readList(context, resp.getData(), modelClass)
                                : readObject(context, resp.getData(), modelClass));
                    } catch (Exception e) {
                        back.onFailure(resp, e);
                        return;
                    }
                }
                // With no model class, only the envelope's own flag decides.
                if (resp.isSuccess()) {
                    back.onSuccess(resp);
                } else {
                    back.onFailure(resp, null);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // No answer arrived, so there is no envelope, only the cause.
                back.onFailure(null, t);
            }
        });
    }

    private static Object readObject(Context context, Object data, Class<? extends JsonConvertable> modelClass)
            throws Exception {
        // Data that is not a JSON object gives a null model, not a failure.
        return data instanceof JSONObject ? modelClass.newInstance().fromJson(context, (JSONObject) data) : null;
    }

    private static ListResult<Object> readList(Context context, Object data, Class<? extends JsonConvertable> modelClass)
            throws Exception {
        List<Object> items = new ArrayList<>();
        // Data that is not an array gives an empty list. An item that is not an object throws, and
        // the call fails.
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i++) {
                // The model class needs a public no-argument constructor.
                items.add(modelClass.newInstance().fromJson(context, array.getJSONObject(i)));
            }
        }
        return new ListResult<>(items);
    }
}
