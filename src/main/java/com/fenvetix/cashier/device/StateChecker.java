/*
 * Asks the business server about the connected swiper, identified by its KSN. When the response
 * code is "0000" it reads the payload's "state", plus "msg" only when state is "-1". Errors from
 * the reader lookup, the call or the JSON reads propagate out of check.
 */
package com.fenvetix.cashier.device;

import com.fenvetix.cashier.device.driver.SwiperManager;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi;

import org.json.JSONObject;

public class StateChecker {
    public void check() throws Exception {

        String deviceId = SwiperManager.peekInstance()
                .getKsn();
        ApiResult result = BusinessApi.getInstance().checkUserDeviceInfo(deviceId, "", "", "", "", "");

        String appVerState = "";
        String merchantName = "";

        if ("0000".equals(result.code)) {
            JSONObject jPayload = (JSONObject) result.payload;
            // getString throws JSONException if "state" is missing, and that exception propagates
            // to the caller.
            appVerState = jPayload.getString("state");

            if ("-1".equals(appVerState)) {
                merchantName = jPayload.getString("msg");
            }
        }


        if ("-2".equals(appVerState) || "-1".equals(appVerState) || "0".equals(appVerState) || "1".equals(appVerState)) {

        }else if ("".equals(appVerState)) {

        }else {

        }
    }
}
