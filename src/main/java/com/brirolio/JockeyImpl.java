package com.brirolio;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.SparseArray;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brirolio.util.JockeyUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bridge of one WebView. The page talks to native by loading jockey:// URLs, which the
 * WebViewClient installed by {@link #configure(WebView)} takes; every other URL goes to the client
 * given with {@link #setWebViewClient(WebViewClient)}.
 * <pre>
 * jockey://event/&lt;messageId&gt;?&lt;JSON {"type":event name,"payload":{...}}, URL-encoded&gt;
 * jockey://callback/&lt;messageId&gt;?&lt;JSON answer to a native event, URL-encoded&gt;
 * </pre>
 * Native reaches the page with Jockey.trigger(name, messageId, payload) and answers its events with
 * Jockey.triggerCallback('{"data":..,"messageId":".."}').
 */
public class JockeyImpl implements Jockey {

  private final Map<String, List<JockeyHandler>> mHandlers = new HashMap<>();
  private final SparseArray<JockeyCallback> mCallbacks = new SparseArray<>();
  private final Gson mGson = new Gson();
  private int mMessageCount;

  private WebViewClient mWebViewClient = new WebViewClient();
  private OnValidateListener mValidateListener;
  private OnInterceptEventListener mInterceptListener;

  /**
   * Each WebView needs its own bridge, so every call makes a new one.
   */
  public static Jockey getDefault() {
    return new JockeyImpl();
  }

  @Override public void configure(WebView webView) {
    webView.setWebViewClient(new JockeyWebViewClient());
  }

  @Override public void setOnValidateListener(OnValidateListener listener) {
    mValidateListener = listener;
  }

  @Override public void setOnInterceptEventListener(OnInterceptEventListener listener) {
    mInterceptListener = listener;
  }

  @Override public void setWebViewClient(WebViewClient webViewClient) {
    mWebViewClient = webViewClient == null ? new WebViewClient() : webViewClient;
  }

  @Override public boolean handles(String event) {
    List<JockeyHandler> handlers = mHandlers.get(event);
    return handlers != null && !handlers.isEmpty();
  }

  @Override public void on(String event, JockeyHandler... handlers) {
    List<JockeyHandler> list = mHandlers.get(event);
    if (list == null) {
      list = new ArrayList<>();
      mHandlers.put(event, list);
    }
    Collections.addAll(list, handlers);
  }

  @Override public void off(String event) {
    mHandlers.remove(event);
  }

  @Override public void send(String event, WebView view) {
    send(event, view, null, null);
  }

  @Override public void send(String event, WebView view, Object params) {
    send(event, view, params, null);
  }

  @Override public void send(String event, WebView view, JockeyCallback callback) {
    send(event, view, null, callback);
  }

  @Override public void send(String event, WebView view, Object params, JockeyCallback callback) {
    int messageId = mMessageCount++;
    if (callback != null) {
      add(messageId, callback);
    }
    JockeyUtil.d("send " + event + " #" + messageId);
    view.evaluateJavascript(String.format("Jockey && Jockey.trigger(%s, %d, %s)",
        mGson.toJson(event), messageId, params == null ? "null" : mGson.toJson(params)), null);
  }

  @Override public void triggerCallbackOnWebView(WebView view, int id, String data) {
    String answer = "{\"data\":" + data + ",\"messageId\":\"" + id + "\"}";
    view.evaluateJavascript("Jockey && Jockey.triggerCallback(" + mGson.toJson(answer) + ")", null);
  }

  /**
   * Keeps the callback until the page answers the message with this id.
   */
  protected void add(int messageId, JockeyCallback callback) {
    mCallbacks.put(messageId, callback);
  }

  /**
   * Runs the event's handlers, registering them first through the intercept listener when none is
   * bound yet. The page gets one answer, when every handler has completed; an event that no handler
   * takes is answered at once with null data.
   */
  protected void triggerEventFromWebView(final WebView view, final int messageId, String event,
      Map<Object, Object> payload) {
    if (mValidateListener != null && !mValidateListener.validate(event)) {
      JockeyUtil.d("refused " + event);
      return;
    }
    if (!handles(event) && mInterceptListener != null) {
      mInterceptListener.onIntercept(event);
    }
    if (!handles(event)) {
      JockeyUtil.d("no handler for " + event);
      triggerCallbackOnWebView(view, messageId, null);
      return;
    }
    final List<JockeyHandler> handlers = new ArrayList<>(mHandlers.get(event));
    final int[] pending = {handlers.size()};
    for (JockeyHandler handler : handlers) {
      handler.doPerform(payload, new JockeyHandler.OnCompletedListener() {
        private boolean mCompleted;

        @Override public void onCompleted(String json) {
          if (mCompleted) return;
          mCompleted = true;
          if (--pending[0] == 0) {
            triggerCallbackOnWebView(view, messageId, json);
          }
        }
      });
    }
  }

  protected void triggerCallbackForMessage(int messageId, Map<Object, Object> data) {
    JockeyCallback callback = mCallbacks.get(messageId);
    if (callback != null) {
      mCallbacks.remove(messageId);
      callback.call(data);
    }
  }

  private boolean handleJockeyUrl(WebView view, String url) {
    try {
      Uri uri = Uri.parse(url);
      int messageId = Integer.parseInt(uri.getLastPathSegment());
      Map<Object, Object> json = toMap(uri.getQuery() == null ? null
          : mGson.fromJson(uri.getQuery(), Object.class));
      if ("event".equals(uri.getHost())) {
        triggerEventFromWebView(view, messageId, (String) json.get("type"), toMap(json.get("payload")));
      } else if ("callback".equals(uri.getHost())) {
        triggerCallbackForMessage(messageId, json);
      }
    } catch (RuntimeException e) {
      JockeyUtil.d("bad jockey url " + url + ": " + e);
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  private static Map<Object, Object> toMap(Object json) {
    return json instanceof Map ? (Map<Object, Object>) json : new HashMap<Object, Object>();
  }

  private class JockeyWebViewClient extends WebViewClient {
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (url != null && url.startsWith("jockey://")) {
        return handleJockeyUrl(view, url);
      }
      return mWebViewClient.shouldOverrideUrlLoading(view, url);
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
      mWebViewClient.onPageStarted(view, url, favicon);
    }

    @Override public void onPageFinished(WebView view, String url) {
      mWebViewClient.onPageFinished(view, url);
    }

    @Override public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
      mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override public void onReceivedError(WebView view, WebResourceRequest request,
        WebResourceError error) {
      mWebViewClient.onReceivedError(view, request, error);
    }

    @Override public void onReceivedHttpError(WebView view, WebResourceRequest request,
        WebResourceResponse errorResponse) {
      mWebViewClient.onReceivedHttpError(view, request, errorResponse);
    }

    @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      mWebViewClient.onReceivedSslError(view, handler, error);
    }

    @Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return mWebViewClient.shouldInterceptRequest(view, url);
    }

    @Override public WebResourceResponse shouldInterceptRequest(WebView view,
        WebResourceRequest request) {
      return mWebViewClient.shouldInterceptRequest(view, request);
    }
  }
}
