package com.brirolio.util;

import android.util.Log;

public final class JockeyUtil {
  private static final String TAG = "Jockey";

  public static boolean DEBUG = false;

  private JockeyUtil() {
  }

  public static void d(String msg) {
    if (DEBUG) {
      Log.d(TAG, msg);
    }
  }
}
