/*
 * Exposes upload to the router: it picks the internal or default uploader and hands the outcome
 * back as a result map under the caller's request code.
 */
package com.lanvitor.android.himekaidou;

import com.lanvitor.android.router.core.Router;

import java.util.HashMap;
import java.util.Map;

public final class HimekaidouRoute {

  /**
   * The key success is always present, while msg and url are added only when non-null, so a
   * failure map has no url key.
   */
  private static Map<String, Object> uploadResultMap(boolean success, String message, String url) {
    Map<String, Object> resultMap = new HashMap<>(3);
    resultMap.put("success", success);
    if (null != message) {
      resultMap.put("msg", message);
    }
    if (null != url) {
      resultMap.put("url", url);
    }
    return resultMap;
  }

  public static void _upload(final int requestCode
    , final String localFilePath
    , final String dir
    , final String name
    , String env) {
    Himekaidou instance;
    // Any env other than "internal", null included, uses the default image uploader.
    if ("internal".equals(env)) {
      instance = Himekaidou.getInternal();
    } else {
      instance = Himekaidou.getDefault();
    }

    instance.uploadFile(localFilePath, dir, name, new Callback<String>() {
      @Override
      public void onSuccess(String url) {
        Router.invokeCallback(requestCode, uploadResultMap(true, "上传成功", url));
      }

      @Override
      public void onFailure(Exception e) {
        Router.invokeCallback(requestCode, uploadResultMap(false, e.getMessage(), null));
      }
    });
  }

}
