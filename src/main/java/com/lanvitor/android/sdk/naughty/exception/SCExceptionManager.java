/*
 * Handles exceptions from React Native native-module calls: it hides the splash screen, shows a
 * short toast, finishes the current activity if one exists, and sends only JSException instances
 * to ExceptionUtils.uploadFile.
 */
package com.lanvitor.android.sdk.naughty.exception;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.devsupport.JSException;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.util.SplashScreen;

public class SCExceptionManager implements NativeModuleCallExceptionHandler {

    @Override
    public void handleException(final Exception e) {
        SplashScreen.hide();
        Toast.makeText(RNManager.getApplication(), "模块异常", Toast.LENGTH_SHORT).show();
        //模块异常直接 finish
        Activity activity = RNManager.getInstance().currentActivity();
        if (activity != null) {
            activity.finish();
        }

        // Other exception types are not uploaded or rethrown here.
        if (e instanceof JSException) {
            //js 的异常才上传文件
            ExceptionUtils.uploadFile(e);
        }

    }

}
