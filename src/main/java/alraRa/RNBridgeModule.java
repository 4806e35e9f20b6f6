/*
 * Lets JavaScript, under the name RNBridgeModule, read and write strings in the ycpUserData
 * preferences and start an ICBC payment. The payment request is built from the five strings JS
 * passes and sent through the ICBCAPI singleton against the current activity. onErr and onResp
 * only log what they receive, so nothing here reports the payment result back to JS.
 */
package alraRa;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.IPayEventHandler;
import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

public class RNBridgeModule extends ReactContextBaseJavaModule implements IPayEventHandler {
    public Context context;

    /**
     * 构造方法
     * @param reactContext React 上下文
     */
    public RNBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @ReactMethod
    private void getUserData(String key, Callback callback) {
        // 获取存储
        SharedPreferences sp = context.getSharedPreferences("ycpUserData", Context.MODE_PRIVATE);
        // CommonModule uses the same file, so keys are shared between the two modules; a missing
        // key returns the empty string.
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
        // Synchronous write; the boolean result is not checked.
        editor.commit();// 提交修改
    }

    /**
     * 整合版发起支付
     *
     * @param interfaceName      接口名称
     * @param interfaceVersion   接口版本
     * @param merCert            商城公钥证书
     * @param merSignMsg         商城签名请求数据中Head部分的签名值
     * @param tranData           商城签名请求数据中的Body部分
     */
    @ReactMethod
    private void ICBCPayWithDic(String interfaceName,String interfaceVersion,String merCert,String merSignMsg,String tranData) {
        PayReq payReq = new PayReq();
        payReq.setMerSignMsg(merSignMsg);
        payReq.setMerCert(merCert);
        payReq.setTranData(tranData);
        payReq.setInterfaceVersion(interfaceVersion);
        payReq.setInterfaceName(interfaceName);
        // Uses the activity currently hosting React Native; the merchant signature and certificate
        // go through unchanged, so the caller must supply them already produced.
        ICBCAPI.getInstance().sendReq(getCurrentActivity(), payReq);
    }

    // 接收所有工行回调
    @Override
    public void onErr(ReqErr err) {
        // Both handlers log the object's toString at debug level under the tag asd.
        Log.d("asd", err.toString());
    }
    @Override
    public void onResp(PayResp resp) {
        Log.d("asd", resp.toString());
    }
    @Override
    public String getName() {
        // 定义对应的模块名
        return "RNBridgeModule";
    }
}
