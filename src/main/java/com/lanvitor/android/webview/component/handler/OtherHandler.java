/*
 * Turns five page bridge names into native actions: opening a map app, getting a GPS fix through
 * the component, downloading a zipped local page bundle, replying with the bridge version and
 * forwarding network logs. interceptEvent picks the registration method for a name, and each one
 * registers a JockeyHandler under that same name. The download path shares mProgressDialog across
 * its listener callbacks. The dialog is built in onStarted and then updated and cancelled by the
 * later callbacks. When the bundle is ready, the current page is reloaded from the app's files
 * directory instead of the asset folder.
 */
package com.lanvitor.android.webview.component.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.brirolio.JockeyHandler;
import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.component.OtherComponent;
import com.lanvitor.android.webview.helper.SpfTower;
import com.lanvitor.android.webview.helper.download.DownloadHelper;
import com.lanvitor.android.webview.helper.utils.InternalUtil;
import com.lanvitor.android.webview.helper.utils.MapUtil;

import java.util.Map;

class OtherHandler extends Handler {

  /**
   * Bridge names checked in interceptEvent and also used as the registration keys, so each must
   * match the name the page calls.
   */
  private static final String BRIDGE_MAP = "MapBridge";
  private static final String BRIDGE_GPS = "GPSBridge";
  private static final String LOCAL_H5 = "DownLoadH5Handler";
  private static final String JOCKEY_VERSION = "JockeyVersionBridge";
  private static final String WEB_NETWORK = "WebNetworkNotify";

  private OtherComponent mComponent;

  private Context mContext;

  /**
   * Rebuilt by showProgressDialog at each download start; the download callbacks use whichever
   * dialog was built last.
   */
  private ProgressDialog mProgressDialog;

  /**
   * The context is taken once here and later used for the toast, the connectivity service and the
   * files directory.
   */
  public OtherHandler(TowerFragment towerFragment, OtherComponent component) {
    super(towerFragment);
    mComponent = component;
    mContext = towerFragment.getContext();
  }

  /**
   * Returns true once a known name has its handler registered, and false for any other name, which
   * this handler leaves alone.
   */
  @Override protected boolean interceptEvent(String bridge) {
    switch (bridge) {
      case BRIDGE_GPS:
        interceptGPS();
        break;
      case BRIDGE_MAP:
        interceptMap();
        break;
      case LOCAL_H5:
        interceptLocalH5();
        break;
      case JOCKEY_VERSION:
        interceptJockeyVersion();
        break;
      case WEB_NETWORK:
        interceptWebNetwork();
        break;
      default:
        return false;
    }
    return true;
  }

  private void interceptMap() {
    getJockey().on(BRIDGE_MAP, new JockeyHandler() {
      @Override protected void doPerform(Map<Object, Object> data, OnCompletedListener listener) {
        String keyword = MapUtil.optString(data, "keyword", "");
        // The context is read from the fragment at call time, and the map app is started only if
        // the fragment still has one.
        Context context = getTowerFragment().getContext();
        if (context != null) {
          InternalUtil.startMapApplication(context, keyword);
        }
      }
    });
  }

  private void interceptGPS() {
    getJockey().on(BRIDGE_GPS, new JockeyHandler() {
      @Override protected void doPerform(Map<Object, Object> objectObjectMap,
          OnCompletedListener listener) {
        if (mComponent != null) {
          // The Tower carries no input, only the page's completion listener, which the component
          // receives through it.
          Tower tower = new Tower<Object, Object>(null, listener);
          mComponent.getGPS(tower);
        }
      }
    });
  }

  private void interceptLocalH5() {
    getJockey().on(LOCAL_H5, new JockeyHandler() {
      @Override protected void doPerform(Map<Object, Object> data,
          final OnCompletedListener listener) {
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
        // With no active network, or one that is not connected, only a short toast is shown and no
        // download starts.
        if (info == null || !info.isConnected()) {
          Toast.makeText(mContext, "无法连接网络!", Toast.LENGTH_SHORT).show();
          return;
        }
        String downLoadUrl = MapUtil.optString(data, "url", "");
        DownloadHelper helper = new DownloadHelper();
        // The zip is named after the current time in milliseconds, so a time of 123456 gives
        // 123456.zip.
        String fileName = System.currentTimeMillis() + ".zip";
        // The trailing slash lets directory + fileName form the zip path, and the same directory
        // is passed as the third argument.
        String directory = mContext.getFilesDir().getAbsolutePath() + "/";
        helper.startDownload(downLoadUrl, directory + fileName, directory,
            new DownloadHelper.OnDownloadListener() {
              @Override public void onStarted() {
                // The later callbacks use mProgressDialog, so they rely on this callback having
                // run first.
                showProgressDialog();
              }

              @Override public void onProgress(int progress) {
                mProgressDialog.setProgress(progress);
                // At 42 the message reads "42/100"; at exactly 100 it switches to the unzipping
                // text.
                if (progress != 100) {
                  mProgressDialog.setMessage(progress + "/100");
                } else {
                  mProgressDialog.setMessage("解压中...");
                }
              }

              @Override public void onFinished(String path) {
                mProgressDialog.cancel();
                // Records in SpfTower that a local H5 bundle is now present.
                SpfTower.getInstance(mContext).setLocalH5(true);
                if (getTowerFragment() != null) {
                  String loadUrl = getTowerFragment().getLoadUrl((Activity) mContext);
                  loadUrl = loadUrl.replace("file:///android_asset/",
                      "file://" + mContext.getFilesDir().getAbsolutePath() + "/");
                  getTowerFragment().loadUrlForce(loadUrl);
                }
              }

              @Override public void onDownloadError(Exception e) {
                e.printStackTrace();
                mProgressDialog.cancel();
              }

              // Only an unzip failure clears the local H5 flag; a download failure leaves it as it
              // was.
              @Override public void onUnZipError(Exception e) {
                e.printStackTrace();
                mProgressDialog.cancel();
                SpfTower.getInstance(mContext).setLocalH5(false);
              }
            });
      }
    });
  }

  /**
   * 版本校验协议
   */
  private void interceptJockeyVersion() {
    getJockey().on(JOCKEY_VERSION, new JockeyHandler() {
      @Override
      protected void doPerform(Map<Object, Object> data, OnCompletedListener listener) {
        // Both entries go into the page's own map, so the JSON reply also echoes back every field
        // the page sent.
        data.put("H5JockeyVersion", "1");
        data.put("platform", "android");
        listener.onCompleted(InternalUtil.getGson().toJson(data));
      }
    });
  }

  /**
   * 通知网络请求日志
   */
  private void interceptWebNetwork() {
    getJockey().on(WEB_NETWORK, new JockeyHandler() {
      @Override protected void doPerform(Map<Object, Object> data, OnCompletedListener listener) {
        // Passes the raw page map to the config, then completes with no payload.
        getTowerFragment().getTowerConfig().notifyNetwork(data);
        listener.onCompleted(null);
      }
    });
  }

  /**
   * A horizontal bar with a maximum of 100 matches the 0..100 values from onProgress. Because it
   * is not cancelable, it closes only through the cancel calls in the finish and error callbacks.
   */
  private void showProgressDialog() {
    mProgressDialog = new ProgressDialog(mContext);
    mProgressDialog.setIndeterminate(false);
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    mProgressDialog.setMax(100);
    mProgressDialog.setTitle("更新中");
    mProgressDialog.setCancelable(false);
    mProgressDialog.show();
  }
}
