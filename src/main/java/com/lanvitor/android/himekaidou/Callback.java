package com.lanvitor.android.himekaidou;

/**
 * Result of an upload: the public URL of the stored object, or why it failed.
 */
public interface Callback<T> {
  void onSuccess(T result);

  /**
   * Receives why the upload did not finish; the counterpart of onSuccess.
   */
  void onFailure(Exception e);
}
