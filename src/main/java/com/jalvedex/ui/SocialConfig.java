/*
 * Holds the fixed server settings: a base URL built from the default host and port, the web server
 * URL under "social/", and a query parameter string. The web server URL is also parsed once into
 * DEFAULT_WEB_URL. If parsing fails, the error is logged and DEFAULT_WEB_URL stays null.
 */
package com.jalvedex.ui;

import java.net.MalformedURLException;
import java.net.URL;

public final class SocialConfig
{
  public static final String DEFAULT_HOST = "connect.social.example";
  public static final String DEFAULT_BASE_URL = "http://" + DEFAULT_HOST + ":8080/";
  public static final String DEFAULT_QUERY_PARAMS = StringUtils.format("__m=%s&__v=%d&__id=%s", new Object[] { "social", Integer.valueOf(140), "com.jalvedex.socialsdk.new.lite" });
  public static final boolean socialEnabled = true;

  public static final String WEB_SERVER_URL = DEFAULT_BASE_URL + "social/";
  public static URL DEFAULT_WEB_URL;

  static
  {
    try {
      DEFAULT_WEB_URL = new URL(WEB_SERVER_URL); } catch (MalformedURLException ex) {
      ButtonDialog.Builder.e("invalid url string for default_web_url: %s", new Object[] { WEB_SERVER_URL });
    }
  }
}
