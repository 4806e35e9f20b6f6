/*
 * Turns a native result into the string handed to the JavaScript completion listener. Null stays
 * null. A declared String type goes through toString. Any other declared type is serialized to
 * JSON by Gson using mType, the declared type, rather than the runtime class.
 */
package com.lanvitor.android.jarvis.webview.bridge.callback;

import com.google.gson.Gson;
import com.brirolio.JockeyHandler;

import java.lang.reflect.Type;

public final class JsToNativeCallBack<T> {

  private final JockeyHandler.OnCompletedListener mListener;
  private final Type                              mType;

  public JsToNativeCallBack(JockeyHandler.OnCompletedListener listener, Type type) {
    mListener = listener;
    mType = type;
  }

  public void callBack(T info) {

    if (info == null) {
      mListener.onCompleted(null);
    } else if (mType == String.class) {
      mListener.onCompleted(info.toString());
    } else {
      Gson gson = new Gson();
      String json = gson.toJson(info, mType);
      mListener.onCompleted(json);
    }

  }
}
