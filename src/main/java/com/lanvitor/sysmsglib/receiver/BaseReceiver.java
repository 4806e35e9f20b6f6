/*
 * Picks a custom notification sound for incoming JPush broadcasts. It acts only on the
 * notification-received and custom-message-received actions. For those it parses the extras JSON,
 * reads its "sound" entry and plays the bundled raw sound that matches one of four known file
 * names. It always returns false, so callers can't tell whether a sound was played.
 */
package com.lanvitor.sysmsglib.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.util.SoundUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseReceiver {
    /**
     * These names are compared exactly with the "sound" value in the push extras JSON. Any other
     * value plays nothing.
     */
    private final static  String CHENIU_PAIMAI_ONSHOT = "PUSH_NOTIFY_CHENIU_PAIMAI_ONSHOT.caf";
    private final static  String DFC_PAIMAI_ONSHOT = "PUSH_NOTIFY_DFC_PAIMAI_ONSHOT.caf";
    private final static  String TANGECHE_ONSHOT = "PUSH_NOTIFY_TGC_CUSTOMER.caf";
    private final static  String SECOND_HAND_CAR_ONSHOT = "PUSH_NOTIFY_USEDCAR_CUSTOMER.caf";

    public static boolean onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();

        // Both actions go through the same path. Every other action falls straight through to
        // return false.
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)||JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) { // 自定义消息不会展示在通知栏，完全要开发者写代码去处理
            if (null == bundle) {
                return false;
            }
            // EXTRA_EXTRA holds the JSON object sent with the push. If it is absent, no sound is
            // played.
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

            if (null != extras) {
                try {
                    JSONObject obj = new JSONObject(extras);
                    // optString defaults to an empty string when "sound" is missing, and that
                    // matches none of the four constants.
                    String mpSound = obj.optString("sound","");
                    if (TextUtils.equals(mpSound,CHENIU_PAIMAI_ONSHOT)) {
                        //筹牛拍卖
                        SoundUtil.loadAndPlay(context, R.raw.notify_cheniu_auction_invoke);
                    } else if (TextUtils.equals(mpSound,DFC_PAIMAI_ONSHOT)) {
                        //大风车拍卖
                        SoundUtil.loadAndPlay(context,R.raw.notify_dafengche_auction_invoke);
                    }else if (TextUtils.equals(mpSound,TANGECHE_ONSHOT)) {
                        //唐歌车
                        SoundUtil.loadAndPlay(context,R.raw.notify_tangeche_invoke);
                    }else if (TextUtils.equals(mpSound,SECOND_HAND_CAR_ONSHOT)) {
                        //二手车
                        SoundUtil.loadAndPlay(context,R.raw.notify_second_hand_car_invoke);
                    }

                } catch (JSONException e) {
                    // Malformed extras JSON is only logged, and the method still returns false.
                    e.printStackTrace();
                }
            }
        }
        // The same result is returned on every path, whether or not a sound was played.
        return false;
    }
}
