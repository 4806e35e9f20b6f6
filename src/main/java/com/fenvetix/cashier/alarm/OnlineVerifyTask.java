/*
 * Runs a device-info check against BusinessApi for a verify token and reports through
 * VerifyCallback: onStart first, then onSuccess or onFailure. startVerify wraps the token and
 * callback in a task and hands it to TaskRegistry under the name "SwiperOnlineVerify". A response
 * code other than "0000" fails with STATE_FAILED and the server message. With "0000", the numeric
 * "state" in the payload decides the outcome, and 0 means success.
 */
package com.fenvetix.cashier.alarm;

import org.json.JSONObject;

import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.net.ApiResult;

public class OnlineVerifyTask implements Runnable {

    public static final int STATE_SUCCESS = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_FAILED = -1;
    public static final int STATE_CANCELLED = -2;
    public static final int STATE_TIMEOUT = 999;
    public static final int STATE_NETWORK_ERROR = 999;

    private VerifyCallback callback;
    private String verifyToken;

    public OnlineVerifyTask(VerifyCallback cb, String svrToken) {
        callback = cb;
        verifyToken = svrToken;
    }

    public static void startVerify(VerifyCallback cb, String verifyToken){
        OnlineVerifyTask task = new OnlineVerifyTask(cb, verifyToken);

        TaskRegistry.startTask("SwiperOnlineVerify", task);
    }

    @Override
    public void run() {

        String state = "";
        String message = "";

        if (callback != null){
            callback.onStart();
        }

        try {
            ApiResult result = BusinessApi.getInstance().checkUserDeviceInfo(verifyToken, "","","", "","");

            if ("0000".equals(result.code)){
                JSONObject jsonData = (JSONObject) result.payload;
                state = jsonData.getString("state");
                if ("-1".equals(state)){
                    String msg = jsonData.getString("msg");
                }
            }

            message = result.message;

            if (!"0000".equals(result.code)){
                callback.onFailure(STATE_FAILED, message);
                return;
            }

            // Codes other than "0000" are reported above with the server's message.
            int stateCode = Integer.parseInt(state);
            // Any other state is passed through as the failure code, e.g. state "2" calls
            // onFailure(2, message) with the server message.
            if (stateCode == STATE_SUCCESS){
                callback.onSuccess();
            }else{
                callback.onFailure(stateCode, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from the network call, the payload cast, a missing "state" key or a
            // non-numeric state, is reported as STATE_TIMEOUT with the message "Timeout".
            callback.onFailure(STATE_TIMEOUT, "Timeout");
        }
    }
}
