package com.jalvedex.ui;

import org.json.JSONObject;

/**
 * Declares a single callback that receives a JSONObject context to refresh from.
 */
public interface Refreshable {
  void refreshWithCtx(JSONObject ctx);
}
