/*
 * Holds a static, non-final content URI prefix for web cache entries.
 */
package com.jalvedex.ui;

public final class WebCacheUris
{
  public static String cacheUriPrefix = "content://com.jalvedex.package.webcache/cache/";

  private WebCacheUris()
  {
  }
}
