/*
 * Turns network and business failures into short user-facing texts and shows them as toasts.
 * getMessage maps an exception type to a fixed text and wraps it as default(text) when a default
 * is given; showMessage toasts that result. showResponseMessage instead prefers a server message
 * from the wallet Response, and otherwise combines a tip with a network-error label.
 */
package com.lanvitor.android.sdk.wallet.utils;

import android.text.TextUtils;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.utils.ToastUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.ext.BizFailureException;
import retrofit2.ext.HttpFailureException;
import retrofit2.ext.bean.StdResponse;

public final class NetworkToastUtil {

  public static String getMessage(Throwable e, String defaultMsg) {
    if (e == null) {
      return defaultMsg == null ? "" : defaultMsg;
    }
    String msg = e.getMessage();
    if (msg == null) {
      msg = "";
    }
    // Type checks run in this order, so a timeout takes precedence over the message test; any
    // other exception keeps its own message text.
    if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
      msg = "网络访问超时";
    } else if (e instanceof UnknownHostException || e instanceof ConnectException
        || msg.contains("UnknownHostException")) {
      msg = "无法连接到服务器";
    } else if (e instanceof HttpFailureException) {
      msg = "网络返回了不正确的结果: " + ((HttpFailureException) e).getResponse().code();
    } else if (e instanceof BizFailureException) {
      msg = "业务处理失败";
      try {
        // For business failures the server's msg is returned on its own, without wrapping; if the
        // cast or lookup throws, the generic business text is wrapped below instead.
        StdResponse bizResponse = (StdResponse) ((BizFailureException) e).getBizDataCast();
        msg = bizResponse.getMsg();
        return msg == null ? (defaultMsg == null ? "" : defaultMsg) : msg;
      } catch (Throwable e1) {
        // pass
      }
    }
    // A non-empty default becomes a prefix with the detail in parentheses; otherwise the detail
    // alone is returned, which may be empty.
    return !TextUtils.isEmpty(defaultMsg) ? defaultMsg + "(" + msg + ")" : msg;
  }

  public static void showMessage(Throwable e, String defaultMsg) {
    String msg = getMessage(e, defaultMsg);
    if (!TextUtils.isEmpty(msg)) {
      ToastUtil.show(msg);
    }
  }

  public static void showResponseMessage(Response r, Throwable throwable,
      String tip) {
    if (r != null && !StringUtils.isBlank(r.getMessage())) {
      ToastUtil.show(r.getMessage());
      return;
    }
    StringBuilder sb = new StringBuilder();
    if (!StringUtils.isBlank(tip)) {
      sb.append(tip);
    }
    // Only connection-level failures add the network label; an UnknownHostException is recognised
    // here by its message text alone.
    if (throwable != null && (throwable instanceof ConnectTimeoutException
        || throwable instanceof SocketTimeoutException || throwable instanceof ConnectException
        || (throwable.getMessage() != null && throwable.getMessage()
        .contains("UnknownHostException")))) {
      if (sb.length() > 0) {
        sb.append(": ");
      }
      sb.append("网络异常");
    }
    if (sb.length() > 0) {
      ToastUtil.show(sb.toString());
    }
  }

  public static void showResponseMessage(Response r, Throwable throwable,
      int tipResId) {
    // The tip resource is resolved through the host application's resources.
    String tip = Sdk.getHostInfo().getApplication().getResources().getString(tipResId);
    showResponseMessage(r, throwable, tip);
  }
}
