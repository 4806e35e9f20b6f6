package com.lanvitor.android.himekaidou;

/**
 * A Callback that also hears how many bytes of the total are sent.
 */
public interface ProgressCallback<T> extends Callback<T> {
  /**
   * progress is the count of bytes sent so far, out of total.
   */
  void onProgress(int progress, int total);
}
