/*
 * Callback that reports a result as a code plus a string value.
 */
package cn.com.melrevik.callback;

public interface StringCallback {
    public void onResult(String code,String strValue);
}
