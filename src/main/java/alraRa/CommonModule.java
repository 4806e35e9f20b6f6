/*
 * Exposes device helpers to JavaScript as commonModule. It sends the user to an installed app
 * store or to a fallback URL, and it reads and writes strings in the ycpUserData preferences. It
 * also keeps a scheme string and a snapshot of network type, signal strength, carrier and model.
 * startPhoneNetUtil wires a screen-unlock listener and a PhoneNetUtil listener, and the
 * PhoneNetUtil listener writes phoneInfo, which getPhoneInfo later hands to JS.
 */
package alraRa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanvitor.android.sdk.naughty.RNManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共模块
 */

public class CommonModule extends ReactContextBaseJavaModule {
    /**
     * Null until startPhoneNetUtil runs; both the unlock callback and getNetDBM go through it.
     */
    private PhoneNetUtil phoneNetUtil;
    /**
     * Static so the static sendEvent can reach the bridge; each new instance overwrites it, and
     * sendEvent throws a null pointer if no instance exists yet.
     */
    public static ReactApplicationContext reactApplicationContext;
    // 应用市场包名
    private String[] apkList = new String[]{
            "com.tencent.android.qqdownloader",
            "com.baidu.appsearch",
            "com.qihoo.appstore",
            "com.xiaomi.market",
            "com.huawei.appmarket",
            "com.oppo.market",
            "com.bbk.appstore"
    };
    // 应用市场详情页Activity
    private String[] activityList = new String[]{
            "com.tencent.pangu.link.LinkProxyActivity",
            "com.baidu.appsearch.appcontent.TopicDetailActivity",
            "com.qihoo.appstore.distribute.SearchDistributionActivity",
            "com.xiaomi.market.ui.AppDetailActivity",
    };
    /**
     * Shared across instances; within this class it is only read by getSchemeUrl and reset to
     * empty by setSchemeUrl.
     */
    public static String schemeString = "";
    public Context context;
    /**
     * 构造方法
     *
     * @param reactContext React 上下文
     */
    public CommonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        reactApplicationContext = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> params = new HashMap<>();
        params.put("IsAndroid", true);
        return params;
    }

    @ReactMethod
    public void gotoMarket(String flag, String url) {
        // Walks stores in apkList order and stops at the first installed one whose package
        // contains any comma-separated token of flag; e.g. flag "xiaomi,huawei" with both
        // installed opens the Xiaomi market, which comes first.
        for (int i = 0; i < apkList.length; i++) {
            if (isAppInstalled(apkList[i])) {
                String[] flags = flag.split(",");
                for (int j = 0; j < flags.length; j++) {
                    // A plain substring test, so an empty flag matches the first installed store,
                    // because split gives one empty token and indexOf("") is 0. flag must be
                    // non-null once any listed store is installed.
                    if (apkList[i].indexOf(flags[j]) != -1) {
                        gotoDetail(apkList[i]);
                        return;
                    }
                }
            }
        }
        // Reached only when no installed store matched, including when none are installed; the URL
        // goes to whatever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 从非 Activity 上下文启动需要新任务标志
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void gotoDetail(String packagetorun){
        // The details link always names this app's own package, not packagetorun; packagetorun
        // only picks which store app receives the intent.
        Uri uri = Uri.parse("market://details?id="+context.getPackageName());
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packagetorun);
        context.startActivity(intent);
    }

    private boolean isAppInstalled (String packageName){
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line means it is installed.
            pm.getPackageInfo(packageName , PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @ReactMethod
    private void getSchemeUrl(Callback callback) {
        // Passes the shared schemeString as it stands, which is empty after setSchemeUrl.
        callback.invoke(schemeString);
    }

    @ReactMethod
    private void getUserData(String key, Callback callback) {
        // 获取存储
        SharedPreferences sp = context.getSharedPreferences("ycpUserData", Context.MODE_PRIVATE);
        // A key never written yields the empty string, so JS cannot tell a missing key from a
        // stored empty value.
        String userData = sp.getString(key,  "");
        callback.invoke(userData);
    }

    @ReactMethod
    private void setUserData(String key, String value) {
        // 获取存储
        SharedPreferences sp = context.getSharedPreferences("ycpUserData", Context.MODE_PRIVATE);
        // 存入数据
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // Writes synchronously and ignores the boolean result; RNBridgeModule uses the same
        // ycpUserData file, so values are visible through either module.
        editor.commit();// 提交修改
    }

    @ReactMethod
    private void setSchemeUrl() {
        schemeString = "";
    }
    //向前端传递数据
    public static void sendEvent(String eventName, String data) {
        reactApplicationContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, data);
    }
    @ReactMethod
    public static void icbcPayEvent(String eventName, String data) {
        // Lets JS emit a device event back to JS listeners under any name, routed through the
        // static sendEvent.
        sendEvent(eventName,data);
    }


    private String NSString = "";
    @ReactMethod
    public void startPhoneNetUtil(){
        // Must run before getNetDBM or getPhoneInfo give anything; each call builds and starts
        // another ScreenListener and sets the PhoneNetUtil listener again.
        final Context screenListenerContext = RNManager.getApplication();
        ScreenListener listener = new ScreenListener(RNManager.getApplication());
        listener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
            }

            @Override
            public void onUserPresent() {
                // Each unlock requests a reading from PhoneNetUtil; onNetDbm below is where
                // readings become phoneInfo.
                phoneNetUtil.getNetDBM(screenListenerContext);
            }
        });
        phoneNetUtil = PhoneNetUtil.getInstance(RNManager.getApplication());
        phoneNetUtil.setPhoneNetListener(new PhoneNetUtil.PhoneNetListener() {
            @Override
            public void onNetDbm(int signalStrength) {
                //获取信号强度
                TelephonyManager phoneManager = (TelephonyManager)RNManager.getApplication().getSystemService(RNManager.getApplication().TELEPHONY_SERVICE);
                //获取运营商
                String ISP = phoneManager.getNetworkOperatorName();
                //终端型号
                String phoneType = Build.MODEL;
                String netWorkType = getNetworkType(RNManager.getApplication());
                // Single-quoted key/value text, e.g. Wi-Fi at -70 gives
                // {'signalType':'WIFI','signalStrength':'-70',...} followed by carrier and model.
                phoneInfo = "{'signalType':'" + netWorkType + "','signalStrength':'"+signalStrength+"','isp':'"+ISP+"','phoneType':'"+phoneType+"'}";
            }
        });
    }
    /**
     * Empty until the first onNetDbm; holds only the latest reading.
     */
    private String phoneInfo = "";
    /**
     * 主动触发返回信号dbm
     */
    @ReactMethod
    private void getNetDBM(){
        // A reading is requested only after startPhoneNetUtil has set phoneNetUtil; the value
        // reaches phoneInfo through that method's listener, not through this call.
        if(phoneNetUtil == null){
            phoneNetUtil.getInstance(RNManager.getApplication());
        }else{
            phoneNetUtil.getNetDBM(RNManager.getApplication());
        }
    }
    @ReactMethod
    private void getPhoneInfo(Callback callback) {
        // Returns the last stored snapshot, not a new reading; getNetDBM or a screen unlock
        // refreshes it.
        callback.invoke(phoneInfo);
    }

    // 网络制式
    public String getNetworkType(Context context) {
        // Stays UnKnown when there is no active network or when it is neither Wi-Fi nor mobile.
        String strNetworkType = "UnKnown";
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            strNetworkType = "WIFI";
        } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            String _strSubTypeName = networkInfo.getSubtypeName();

            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();

            // Maps the radio technology to a generation label, e.g. NETWORK_TYPE_LTE gives "4G"
            // and NETWORK_TYPE_HSPA gives "3G".
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:    //联通2g
                case TelephonyManager.NETWORK_TYPE_CDMA:    //电信2g
                case TelephonyManager.NETWORK_TYPE_EDGE:    //移动2g
                case TelephonyManager.NETWORK_TYPE_1xRTT:   //2g
                case TelephonyManager.NETWORK_TYPE_IDEN:    //2g
                    strNetworkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:  //3g
                case TelephonyManager.NETWORK_TYPE_UMTS:    //3g
                case TelephonyManager.NETWORK_TYPE_EVDO_0:  //3g
                case TelephonyManager.NETWORK_TYPE_HSDPA:   //3g
                case TelephonyManager.NETWORK_TYPE_HSUPA:   //3g
                case TelephonyManager.NETWORK_TYPE_HSPA:    //3g
                case TelephonyManager.NETWORK_TYPE_EVDO_B:  //3g
                case TelephonyManager.NETWORK_TYPE_EHRPD:   //3g
                case TelephonyManager.NETWORK_TYPE_HSPAP:   //3g
                    strNetworkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:     //移动4g
                    strNetworkType = "4G";
                    break;
                default:
                    // Unlisted radio types fall back to the subtype name: TD-SCDMA, WCDMA or
                    // CDMA2000, in any case, become "3G", and any other name is returned verbatim,
                    // e.g. a subtype "NR" comes back as "NR".
                    if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") || _strSubTypeName.equalsIgnoreCase("WCDMA") || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                        strNetworkType = "3G";
                    } else {
                        strNetworkType = _strSubTypeName;
                    }

                    break;
            }
        }
        return strNetworkType;
    }

    @Override
    public String getName() {
        // 定义对应的模块名
        return "commonModule";
    }
}
