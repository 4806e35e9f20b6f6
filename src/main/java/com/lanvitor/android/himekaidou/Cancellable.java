package com.lanvitor.android.himekaidou;

/**
 * Stops an upload that is under way.
 */
public interface Cancellable {
  /** Returned when nothing was started, so there is nothing to stop. */
  Cancellable DO_NOTHING = new Cancellable() {
    @Override
    public void cancel() {
    }
  };

  /**
   * Callers may always call this; on DO_NOTHING it has no effect.
   */
  void cancel();
}
