package com.brirolio;

import java.util.Map;

/**
 * Native side of one page event: doPerform gets the event's payload and answers the page through
 * the listener (a JSON text, or null for no data).
 */
public abstract class JockeyHandler {

  protected abstract void doPerform(Map<Object, Object> payload, OnCompletedListener listener);

  public interface OnCompletedListener {
    void onCompleted(String json);
  }
}
