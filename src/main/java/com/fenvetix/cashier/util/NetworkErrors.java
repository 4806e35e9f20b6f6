/*
 * Turns exceptions from network calls into user-facing messages, shows them as short toasts, and
 * classifies exceptions as timeouts or expired sessions. getErrorMessage maps socket, unknown-host
 * and connect-timeout failures to a connection message. It maps read timeouts to a timeout message
 * and CodedException codes 4096 to 4098 to fixed texts. Any other exception keeps its own message.
 * showError runs getErrorMessage and then showToast on the UI thread.
 */
package com.fenvetix.cashier.util;

import android.app.Activity;
import android.widget.Toast;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import com.fenvetix.cashier.net.CodedException;

import org.apache.http.conn.ConnectTimeoutException;

public class NetworkErrors {

    private NetworkErrors() {
    }

    public static String getErrorMessage(Exception ex) {
        String error = ex.getMessage();
        if (ex instanceof SocketException || ex instanceof UnknownHostException
                || ex instanceof ConnectTimeoutException) {
            error = "网络连接异常";
        } else if (ex instanceof SocketTimeoutException) {
            error = "网络连接超时";
        } else if (ex instanceof CodedException) {
            CodedException cex = (CodedException) ex;
            switch (cex.getErrorCode()) {
                case 4098:
                    error = "您的登录状态异常,请重新登录";
                    break;
                case 4096:
                    error = "服务器返回数据异常";
                    break;
                case 4097:
                    int code = cex.getSubCode();
                    String format = "服务器返回错误,状态码 %d";
                    error = String.format(format, code);
                    break;
                default:
                    break;
            }
        } else {
            // Only exceptions of none of the recognised types are logged; a CodedException with an
            // unknown code is not.
            AppLogger.getInstance().logError(ex);
        }
        return error;
    }

    /**
     * A null activity or exception shows nothing.
     */
    public static void showError(final Activity activity, Exception ex) {
        if (activity != null && ex != null) {
            String msg = getErrorMessage(ex);
            showToast(activity, msg);
        }
    }

    /**
     * Posted through runOnUiThread, so showError can be called from background threads.
     */
    private static void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {

            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True for both read and connect timeouts; a null argument gives false, since instanceof is
     * false for null.
     */
    public static boolean isTimeout(Exception ex) {
        return (ex != null && ex instanceof SocketTimeoutException)
                || ex instanceof ConnectTimeoutException;
    }
    /**
     * 是否为响应号的session过期
     */
    public static boolean isSessionExpired(Exception ex) {
        // Uses the same code 4098 that getErrorMessage maps to the re-login message.
        if (ex != null && ex instanceof CodedException) {
            CodedException cex = (CodedException) ex;
            return cex.getErrorCode() == 4098;
        }
        return false;
    }
}
