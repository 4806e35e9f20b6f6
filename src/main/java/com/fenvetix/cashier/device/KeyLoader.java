/*
 * Downloads payment keys in two calls and stores them in KeyStore2: a login call whose payload
 * carries a "TPKs" array, then a checkin call whose payload carries "PIKs" and, if present,
 * "MACs". The blocking path (loadKeysSyncFor) and the AsyncTask path run the same steps, and each
 * stops at the first response whose code is not "0000". The async path reports through Callback2
 * on the UI thread. The singleton's loaded and failed flags carry the background outcome to
 * onPostExecute. setCallback must be called before loadKeys or loadKeysWith, because onPreExecute
 * calls the listener without a null check.
 */
package com.fenvetix.cashier.device;

import android.os.AsyncTask;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.alarm.PaymentApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyLoader {
    /**
     * onStart fires before the background work begins, and one of onError or onSuccess follows
     * once it ends.
     */
    public interface Callback2 {
        void onStart();

        /**
         * code is ERROR_EXCEPTION with the thrown exception and a null message, or ERROR_FAILED
         * with a null exception and the server's message.
         */
        void onError(int code, Exception exception, String message);

        void onSuccess();
    }

    public static final int ERROR_EXCEPTION = -1;
    public static final int ERROR_FAILED = -2;

    private static KeyLoader instance;
    private Callback2 listener;
    /**
     * Set only after both key sets are saved; failed is set only when the background work threw.
     */
    private boolean loaded = false;
    private boolean failed = false;

    private KeyLoader() {
    }

    public static synchronized KeyLoader getInstance() {
        if (instance == null) {
            instance = new KeyLoader();
        }

        //reset
        instance.loaded = false;
        instance.failed = false;

        return instance;
    }

    public void loadKeys() {
        new LoadTask().execute("");
    }

    public void loadKeysWith(String bankCardMask) {
        // The mask becomes params[0], which is passed to both server calls; loadKeys passes an
        // empty string instead.
        new LoadTask().execute(bankCardMask);
    }

    public void setCallback(Callback2 listener) {
        this.listener = listener;
    }

    /**
     * 同步方法
     *
     * @param errorMessage 失败时，用于获取返回失败的原因
     * @return 密钥下载成功标示
     * @throws Exception
     */
    public boolean loadKeysSync(StringBuilder errorMessage) throws Exception {
        return loadKeysSyncFor("", errorMessage);
    }

    /**
     * 同步方法
     *
     * @param bankCardMask
     * @param errorMessage 失败时，用于获取返回失败的原因
     * @return 密钥下载成功标示
     * @throws Exception
     */
    public boolean loadKeysSyncFor(String bankCardMask, StringBuilder errorMessage) throws Exception {
        try {
            PaymentApi paymentApi = PaymentApi.getInstance();

            ApiResult tpkApiResult = paymentApi.login(AppConfig
                    .TransType.KEY_DOWNLOAD, bankCardMask);
            // Any code other than exactly "0000", including a null code, counts as failure, and
            // the server message is appended to the caller's builder.
            if (!"0000".equals(tpkApiResult.code)) {
                errorMessage.append(tpkApiResult.message);
                return false;
            }
            // The TPKs are stored before checkin runs, so on this path a checkin refusal leaves
            // them in KeyStore2; only a thrown exception clears the store here.
            saveTpk(tpkApiResult);

            ApiResult pikApiResult = paymentApi.checkin(AppConfig
                    .TransType.KEY_DOWNLOAD, bankCardMask);

            if (!"0000".equals(pikApiResult.code)) {
                errorMessage.append(pikApiResult.message);
                return false;
            }
            savePikMac(pikApiResult);

            return true;
        } catch (Exception e) {
            // Clears all three key maps, then rethrows the same exception to the caller.
            KeyStore2.clear();
            throw e;
        }
    }

    private void saveTpk(ApiResult result) throws JSONException {
        JSONObject jPayload = (JSONObject) result.payload;

        // getJSONArray throws JSONException when "TPKs" is absent, which both callers treat as an
        // exception.
        JSONArray jTpk = jPayload.getJSONArray("TPKs");
        KeyStore2.setTpks(jTpk);
    }

    private void savePikMac(ApiResult result) throws JSONException {
        JSONObject jPayload = (JSONObject) result.payload;

        KeyStore2.setPiks(jPayload.getJSONArray("PIKs"));
        // MACs are optional; when absent, any MACs stored earlier remain in KeyStore2 unless it
        // was cleared.
        if (jPayload.has("MACs")) {
            KeyStore2.setMacs(jPayload.getJSONArray("MACs"));
        }
    }

    private class LoadTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.onStart();
        }

        @Override
        protected Object doInBackground(String... params) {
            return loadInBackground(params);
        }

        protected Object loadInBackground(String... params) {
            try {
                PaymentApi paymentApi = PaymentApi.getInstance();

                ApiResult tpkApiResult = paymentApi.login(AppConfig
                        .TransType.KEY_DOWNLOAD, params[0]);
                if (!"0000".equals(tpkApiResult.code)) {
                    // Returning the refused result with loaded still false sends onPostExecute to
                    // the ERROR_FAILED branch with this result's message.
                    return tpkApiResult;
                }

                saveTpk(tpkApiResult);

                ApiResult pikApiResult = paymentApi.checkin(AppConfig
                        .TransType.KEY_DOWNLOAD, params[0]);

                if (!"0000".equals(pikApiResult.code)) {
                    return pikApiResult;
                }
                savePikMac(pikApiResult);

                loaded = true;
                return pikApiResult;
            } catch (Exception e) {
                // The exception itself becomes the task result, so onPostExecute can cast it back.
                failed = true;
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // failed is checked first because the result is then an Exception, not an ApiResult.
            // In every failure branch the key store is cleared before the listener is told.
            if (failed) {
                KeyStore2.clear();
                listener.onError(ERROR_EXCEPTION, (Exception) result, null);
            } else if (!loaded) {
                KeyStore2.clear();
                listener.onError(ERROR_FAILED, null, ((ApiResult) result)
                        .message);
            } else {
                listener.onSuccess();
            }
        }
    }
}
