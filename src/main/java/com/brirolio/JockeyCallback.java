package com.brirolio;

import java.util.Map;

/**
 * Receives the page's answer to an event sent from native; data is never null.
 */
public interface JockeyCallback {
  void call(Map<Object, Object> data);
}
