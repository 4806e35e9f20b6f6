/*
 * Converts touch events to and from EventStoreModel, turns stored events into SendInfoModel upload
 * records, and builds the upload payload either as a JSON body or as a GET URL. Commands reach
 * MotionEventWorkerService as intents carrying an integer under HeatMapConst.SERVICE_TAG: 0
 * upload, 1 save, 2 flush cache. Upload coordinates are normalised against the screen metrics
 * cached by HeatMapService, so that service must be initialised before constructSendModelByEvent
 * can produce anything. Helpers for status and navigation bar heights and the process name feed
 * that initialisation.
 */
package com.lanvitor.android.sdk.heatmap.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvitor.android.sdk.heatmap.lib.model.DeviceInfoModel;
import com.lanvitor.android.sdk.heatmap.lib.model.EventStoreModel;
import com.lanvitor.android.sdk.heatmap.lib.model.HeatMapSendModel;
import com.lanvitor.android.sdk.heatmap.lib.model.SendInfoModel;
import com.lanvitor.android.sdk.heatmap.lib.net.HeatMapApi;
import com.lanvitor.android.sdk.heatmap.lib.store.file.FileStoreHelper;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;
import com.lanvitor.android.sdk.heatmap.lib.util.ViewUtils;
import com.lanvitor.android.sdk.heatmap.lib.worker.MotionEventWorkerService;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 工具类。
 * <p>
 * 包含一些Event 和 StoreObj 之间的转换功能。
 */

public class HeatMapUtil {

    private static final String TAG = "HeatMap-Util";

    private static Gson sGson;

    private static String sLastActivityName;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Shared by both payload builders; only fields marked with @Expose are serialised, and
        // since serializeNulls is not set, null fields are left out of the JSON.
        sGson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
    }

    public static void setLastActivityName(String lastActivityName) {
        HeatMapUtil.sLastActivityName = lastActivityName;
    }

    public static String getLastActivityName() {
        return HeatMapUtil.sLastActivityName;
    }

    /**
     * Debug text for an event. The raw action value is compared, so pointer actions, or any action
     * with pointer index bits set, give an empty name; the coordinates printed are
     * screen-absolute.
     */
    public static String eventToString(MotionEvent event) {
        String actionName = "";
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionName = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_MOVE:
                actionName = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_UP:
                actionName = "ACTION_UP";
                break;
            case MotionEvent.ACTION_CANCEL:
                actionName = "ACTION_CANCEL";
                break;
            default:
                break;
        }
        return String.format(Locale.CHINA, "%s --> x : %s  ||  y : %s || downTime : %s  || eventTime : %s", actionName, event.getRawX(), event.getRawY(), event.getDownTime(), event.getEventTime());
    }

    /**
     * 通过Event构造 StoreObj
     *
     * @param event   事件对象
     * @param pageTag
     * @return 构造的存储对象
     */
    public static EventStoreModel constructStoreObjByEvent(MotionEvent event, String pageTag) {
        return constructStoreObjByEvent(null, event, pageTag);
    }

    /**
     * 通过Event构造 StoreObj
     *
     * @param viewInfo class holding view findView information
     * @param event    事件对象
     * @param pageTag
     * @return 构造的存储对象
     */
    public static EventStoreModel constructStoreObjByEvent(ViewUtils.ViewInfo viewInfo, MotionEvent event, String pageTag) {
        return constructStoreObjByEvent(viewInfo, event, pageTag, null);
    }

    /**
     * 通过Event构造 StoreObj
     *
     * @param viewInfo  class holding view findView information
     * @param event     事件对象
     * @param pageTag
     * @param sessionId
     * @return 构造的存储对象
     */
    public static EventStoreModel constructStoreObjByEvent(ViewUtils.ViewInfo viewInfo, MotionEvent event, String pageTag, String sessionId) {
        DeviceInfoModel.initCompareTime(event);
        EventStoreModel eventStoreModel = new EventStoreModel();

        eventStoreModel.pageTag = pageTag;
        eventStoreModel.sessionId = sessionId;

        // The raw action is kept with its pointer bits. Both view-relative x/y and screen-absolute
        // rawX/rawY are stored: replay rebuilds the event from x/y, while upload records are built
        // from rawX/rawY.
        eventStoreModel.action = event.getAction();
        eventStoreModel.metaState = event.getMetaState();
        eventStoreModel.deviceId = event.getDeviceId();
        eventStoreModel.edgeFlags = event.getEdgeFlags();
        eventStoreModel.downTime = event.getDownTime();
        eventStoreModel.eventTime = event.getEventTime();
        eventStoreModel.pressure = event.getPressure();
        eventStoreModel.size = event.getSize();
        eventStoreModel.x = event.getX();
        eventStoreModel.rawX = event.getRawX();
        eventStoreModel.y = event.getY();
        eventStoreModel.rawY = event.getRawY();
        eventStoreModel.xPrecision = event.getXPrecision();
        eventStoreModel.yPrecision = event.getYPrecision();
        // Wall-clock time of capture; downTime and eventTime are uptime-based and restart at boot,
        // so this is the value copied into upload records.
        eventStoreModel.timestamp = System.currentTimeMillis();

        // Without view info, the percent and view fields stay as the model initialises them.
        if (viewInfo != null) {
            eventStoreModel.xPercent = viewInfo.getDetectXPercent();
            eventStoreModel.yPercent = viewInfo.getDetectYPercent();
            eventStoreModel.viewResourceID = viewInfo.getResourceName();
            eventStoreModel.viewLocalUUID = viewInfo.getViewLocalUUID();
            eventStoreModel.viewLocalUUIDEx = viewInfo.getViewLocalUUIDEx();
            eventStoreModel.viewParentLocalUUID = viewInfo.getParentScrollableLocalUUID();
            eventStoreModel.viewParentLocalUUIDEx = viewInfo.getParentScrollableLocalUUIDEx();
        }

        return eventStoreModel;
    }

    /**
     * 通过Store Obj 构造 Event
     *
     * @param eventStoreModel
     * @return
     */
    public static MotionEvent getEventByStoreObj(EventStoreModel eventStoreModel) {
        // Rebuilds a single-pointer event from the view-relative x and y, not the raw coordinates;
        // the event comes from MotionEvent's pool, so the caller should recycle it.
        return MotionEvent.obtain(eventStoreModel.downTime, eventStoreModel.eventTime, eventStoreModel.action, eventStoreModel.x, eventStoreModel.y, eventStoreModel.pressure, eventStoreModel.size,
                eventStoreModel.metaState, eventStoreModel.xPrecision, eventStoreModel.yPrecision, eventStoreModel.deviceId, eventStoreModel.edgeFlags);
    }

    /**
     * events may be null; initRecord passes null just to start the service. A null context makes
     * this a no-op.
     */
    public static void startSaveService(Context context, ArrayList<EventStoreModel> events) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MotionEventWorkerService.class);
        // 1：保存
        intent.putExtra(HeatMapConst.SERVICE_TAG, 1);
        intent.putParcelableArrayListExtra(HeatMapConst.EVENT_SAVE_EXTRA, events);
        context.startService(intent);
    }

    public static void startSendService(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MotionEventWorkerService.class);
        // 0：上传
        intent.putExtra(HeatMapConst.SERVICE_TAG, 0);
        context.startService(intent);
    }

    public static void stopSendService(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MotionEventWorkerService.class);
        // The extra has no effect on stopService, which stops the service by its component
        // whatever command it was handling.
        intent.putExtra(HeatMapConst.SERVICE_TAG, 0);
        context.stopService(intent);
    }

    /**
     * Code 2 asks the service to flush its cache; unlike save, it carries no events.
     */
    public static void startFlushCacheService(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MotionEventWorkerService.class);
        // 2：刷新缓存
        intent.putExtra(HeatMapConst.SERVICE_TAG, 2);
        context.startService(intent);
    }

    /**
     * Returns null when the file is missing or holds no records; the records are read back through
     * FileStoreHelper.
     */
    public static String makeJsonData(File model) {
        if (model != null && model.exists()) {
            List<SendInfoModel> models = FileStoreHelper.getINSTANCE().getSerializableObj(model);
            return makeJsonData(models);
        }
        return null;
    }

    public static String makeGetUrl(File model) {
        if (model != null && model.exists()) {
            @SuppressWarnings("unchecked")
            List<SendInfoModel> models = FileStoreHelper.getINSTANCE().getSerializableObj(model);
            return makeGetUrl(models);
        }
        return null;
    }

    public static String makeGetUrl(List<SendInfoModel> models) {
        StringBuilder urlBuilder = new StringBuilder();
        // The server URL is read before the empty check but is dropped when there is nothing to
        // send, so callers get null rather than a bare URL.
        String serverUrl = HeatMapApi.getServerUrl();
        urlBuilder.append(serverUrl);
        if (models == null || models.size() == 0) {
            return null;
        }
        urlBuilder.append(makeShotDataUrl(models));
        return urlBuilder.toString();
    }

    private static String makeShotDataUrl(List<SendInfoModel> models) {
        StringBuilder builder = new StringBuilder();
        if (models != null && models.size() > 0) {
            SendInfoModel sendInfoModel1st = models.get(0);
            // Session and user are taken from the first record only, so a batch is expected to
            // share them; the whole list then follows as URL-encoded JSON in parameter a.
            builder.append(String.format(Locale.CHINA, "?s=%s&l=10002&u=%s&v=1&a=", encodeQueryValue(sendInfoModel1st.SessionID), encodeQueryValue(sendInfoModel1st.UserID)));
            String jsonData = sGson.toJson(models);
            builder.append(encodeQueryValue(jsonData));
        }
        return builder.toString();
    }

    /**
     * String.valueOf turns a null SessionID or UserID into the text null. UTF-8 is a charset every
     * Java platform must support, so the unencoded fallback is reached only in theory.
     */
    private static String encodeQueryValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * 构造网络请求中的JSON数据
     */
    private static String makeJsonData(List<SendInfoModel> models) {
        // Same shape as the GET form: s and u come from the first record, and a holds the full
        // list, serialised through the @Expose-only Gson.
        HeatMapSendModel sendModel = new HeatMapSendModel();
        if (models != null && models.size() > 0) {
            SendInfoModel sendInfoModel1st = models.get(0);
            sendModel.s = sendInfoModel1st.SessionID;
            sendModel.u = sendInfoModel1st.UserID;
            sendModel.a = models;
            return sGson.toJson(sendModel);
        }
        return null;
    }

    /**
     * 通过Event构建要发送的Model
     *
     * @param model
     * @return
     */
    public static SendInfoModel constructSendModelByEvent(EventStoreModel model) {
        // UserID stays unset when the SDK has no lazy pattern. Returns null, dropping the event,
        // when screen metrics are unavailable, so callers must skip null results.
        SendInfoModel sendModel = new SendInfoModel();

        if (Sdk.getLazyPattern() != null) {
            sendModel.UserID = Sdk.getLazyPattern().getAccountInfo().getUserId();
        }
        sendModel.SessionID = model.sessionId;
        sendModel.pageId = model.pageTag;

        if (HeatMapService.getDeviceInfoModel() == null) {
            Logger.w(TAG, "getDeviceInfoModel is null");
            return null;
        }

        // Horizontal position as a percent of screen width with one decimal: rawX 540 on a 1080 px
        // screen gives 540*1000/1080 = 500, which rounds to 500, and dividing by 10 gives "50.0".
        sendModel.xAxis = String.valueOf(Math.round(model.rawX * 1000f / HeatMapService.getDeviceInfoModel().screenWidth) / 10d);
        // Vertical position is measured from below the status bar: rawY 1000, a status bar of 80
        // and a canvas height of 1840 give 920*1000/1840 = 500, so "50.0".
        sendModel.yAxis = String.valueOf(Math.round((model.rawY - HeatMapService.getDeviceInfoModel().statusBarHeight) * 1000f / HeatMapService.getDeviceInfoModel().getRealCanvasHeight()) / 10d);
        sendModel.timestamp = model.timestamp;

        // View-relative fraction as a percent with two decimals: xPercent 0.12345 becomes 1234.5,
        // rounds to 1235, and 1235/100f is 12.35.
        sendModel.x = Math.round(model.xPercent * 10000) / 100f;
        sendModel.y = Math.round(model.yPercent * 10000) / 100f;

        sendModel.elementId = model.viewLocalUUIDEx;
        sendModel.elementPId = model.viewParentLocalUUIDEx;
        // An empty string keeps elementPId in the JSON, where Gson would otherwise omit it as
        // null.
        if (sendModel.elementPId == null) {
            sendModel.elementPId = "";
        }
        sendModel.viewLocalUUID = model.viewLocalUUID;
        sendModel.viewResourceID = model.viewResourceID;
        sendModel.viewParentLocalUUID = model.viewParentLocalUUID;
        return sendModel;
    }

    /**
     * Looks up the platform status_bar_height dimension; returns 0 if resources are null or the
     * resource is absent.
     */
    public static int getStatusBarHeight(Resources resources) {
        int height = 0;
        if (resources != null) {
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId);
            }
        }
        return height;
    }

    public static int getNavigationBarHeight(Resources resources) {
        // Returns 0 when the platform config reports no navigation bar, even if a
        // navigation_bar_height dimension exists.
        if (!HeatMapUtil.hasNavBar(resources)) {
            return 0;
        }
        int height = 0;
        if (resources != null) {
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId);
            }
        }
        return height;
    }

    public static boolean hasNavBar(Resources resources) {
        // Reads the platform config_showNavigationBar flag by name; returns false when that
        // resource does not exist.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {
            return false;
        }
    }

    /**
     * Matches the pid against the running app processes first; if that list is null or lacks the
     * pid, it falls back to reading /proc.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcesses) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return getProcessName(pid);
    }

    private static String getProcessName(int pid) {
        String processName = null;
        BufferedReader reader = null;
        try {
            // readLine returns the whole cmdline, and trim strips the trailing NUL terminator,
            // since it removes every leading and trailing char at or below a space. An empty file
            // makes readLine return null, trim throws, and the method returns null.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = reader.readLine();
            processName = processName.trim();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }
}
