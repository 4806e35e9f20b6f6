/*
 * Sends analytics events through the router. Each overload of bury reduces to a type id plus an
 * optional string map, serializes that map to one JSON string under the key vals, and starts the
 * DataEmbedding route with action open using the share module's context. The public constants are
 * event type ids for callers to pass in; this class does not use any of them itself. The
 * four-argument overload decides which of carId, shareUrl and extraVals end up in the map.
 */
package com.lanvitor.android.sdk.pureshare.open.tool;

import android.text.TextUtils;

import com.lanvitor.android.router.core.RouteIntent;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.pureshare.ShareSocial;
import com.lanvitor.android.sdk.pureshare.util.GsonSingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:分享埋点管理类
 */

public class BuryManager {

    public static final String BURY_DFC_APP_SHARE = "DFC_APP_SHARE";

    public static final String BURY_DFC_APP_SHARE_NOMP = "DFC_APP_SHARE_NOMP";

    /**
     * 复制链接
     */
    public static final String SHARE_COPY = "YXGJ_PF_SHARE_COPY_URL_BTN";

    /**
     * 分享好友
     */
    public static final String SHARE_HAOYOU = "YXGJ_PF_SHARE_WXFRIEND_BTN";

    /**
     * 分享到微信群
     */
    public static final String SHARE_CIRCLE = "YXGJ_PF_SHARE_WXCOMMUNITY_BTN";

    public static final String APP_YX_TGC_HAIBAO = "APP_YX_TGC_HAIBAO";

    public static final String SHARE_PREVIEW = "share_channel_preview";

    public static final String SHARE_WEWORK_THIRDPARTY = "APP_CARPAGE_SHARE_SHARE_WORK_WECHAT_C";//企业微信

    public static final String SHARE_QZONE = "share_channel_QQkonjian";//QQ空间
    public static final String SHARE_QQ = "share_channel_QQ";
    public static final String SHARE_CIRCLE_SUCCESS = "share_channel_circle_success";
    public static final String SHARE_MULTI = "share_channel_duotu";
    public static final String SHARE_MEITU = "share_channel_meitu";

    public static final String SHARE_DOUYIN_FOLLOWERS_GROUP = "DFC_MKT_WEIDIAN_SHARE_SHARE_TO_DOUYIN_FANS_C";
    public static final String DFC_MEITU_SHARE_CIRCLE_SUCCESS = "dfc_meitu_share_circle_success";

    /**
     * A null or empty map sends the event with only typeId, so the receiving route sees no vals
     * key at all rather than an empty JSON object.
     */
    public static void bury(String typeId, Map<String, String> vals){
        Map<String, Object> data = new HashMap<>();
        data.put("typeId", typeId);
        if( vals != null && !vals.isEmpty()) {
            data.put("vals", GsonSingleton.getGsonInstance().toJson(vals));
        }
        Router.start(ShareSocial.getContext(), RouteIntent.createWithParams("DataEmbedding", "open", data));
    }

    public static void bury(String typeId, String carId, String shareUrl){
        bury(typeId, carId, shareUrl, null);
    }

    /**
     * A null or empty typeId drops the event. When both carId and shareUrl are empty and there
     * are no extraVals, a single event with no vals is sent.
     */
    public static void bury(String typeId, String carId, String shareUrl, Map<String, String> extraVals) {
        if (TextUtils.isEmpty(typeId)) {
            return;
        }
        Map<String, String> vals = new HashMap<>();
        // An empty carId and shareUrl with no extraVals produce one event with no vals.
        if (TextUtils.isEmpty(carId) && TextUtils.isEmpty(shareUrl)) {
            // If extraVals is present while carId and shareUrl are both empty, control falls
            // through, and the event carries only the extra entries.
            if (extraVals == null) {
                bury(typeId, null);
                return;
            }
        } else {
            if (!TextUtils.isEmpty(carId)) {
                vals.put("carId", carId);
            }
            if (!TextUtils.isEmpty(shareUrl)) {
                vals.put("shareUrl", shareUrl);
            }
        }
        // Extra entries are added last, so a carId or shareUrl key in extraVals replaces the
        // argument. For example, carId "7" with extraVals {carId: "9"} sends carId "9".
        if(extraVals != null) {
            vals.putAll(extraVals);
        }
        bury(typeId, vals);
    }
}
