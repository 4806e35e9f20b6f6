/*
 * Declares an event bridge bound to an Android WebView. Handlers are registered per event name
 * with on and removed with off, events are sent into a given WebView, and two boolean listeners
 * can validate or intercept event names.
 */
package com.brirolio;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface Jockey {
  void configure(WebView webView);

  void setOnValidateListener(OnValidateListener listener);

  void setOnInterceptEventListener(OnInterceptEventListener listener);

  void setWebViewClient(WebViewClient webViewClient);

  boolean handles(String event);

  void on(String event, JockeyHandler... handlers);

  void off(String event);

  /**
   * The four send overloads differ only in whether params and a callback are supplied.
   */
  void send(String event, WebView view);
  void send(String event, WebView view, Object params, JockeyCallback callback);
  void send(String event, WebView view, Object params);
  void send(String event, WebView view, JockeyCallback callback);

  void triggerCallbackOnWebView(WebView view, int id, String data);

  public interface OnValidateListener {
    boolean validate(String event);
  }

  public interface OnInterceptEventListener {
    boolean onIntercept(String event);
  }
}
