/*
 * Tracks ajax requests a web page starts, keyed by the caller's id. startRequest builds the URL,
 * records an AjaxRequest in pendingRequests and queues it on the shared web cache. When the task
 * finishes or fails, the callbacks find the entry by request identity, cache a successful body in
 * responseCache, optionally call ppy_onAjaxFinished with status 1 or 0, and drop the entry. Most
 * map work is posted to the handler thread.
 */
package com.jalvedex.ui;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Manages the state of AjaxRequest
 */
public final class AjaxRequestManager implements Disposable, UrlRequestTask.Delegate {
  /**
   * Finished bodies by ajax id, kept until newRemoveContent takes each one out.
   */
  private HashMap responseCache = new HashMap();
  /**
   * In-flight requests by ajax id.
   */
  private HashMap pendingRequests = new HashMap();
  private WebBridge host;

  public AjaxRequestManager(WebBridge host) {
    this.host = host;
  }

  /**
   * Detaches each pending request from this manager and empties both maps, dropping any unread
   * bodies.
   */
  private void clearAll() {
    for (Iterator iterator = pendingRequests.values().iterator(); iterator.hasNext();) {
      AjaxRequest request = (AjaxRequest)iterator.next();
      request.setDelegate(null);
    }
    pendingRequests.clear();
    responseCache.clear();
  }

  /**
   * Posted to the handler thread; an unknown id does nothing, while a known one is detached and
   * taken out of the web cache.
   */
  public final void cancelRequest(final String requestId) {
    UiHelper.runInHandlerThread(new Runnable() {
      public final void run() {
        AjaxRequest ajaxRequest = (AjaxRequest)AjaxRequestManager.this.pendingRequests.remove(requestId);
        if (ajaxRequest != null) {
          ajaxRequest.setDelegate(null);
          SocialManager.getInstance().getWebCache().removeRequest(ajaxRequest);
        }
      }
    });
  }

  @Override
  public final synchronized void connectionFailed(final UrlRequestTask sender, int reason) {
    UiHelper.runInHandlerThread(new Runnable() {
      private String ajaxId;
      public final void run() {
        // Matched by identity, since the map is keyed by id rather than by request.
        for (Iterator iterator = pendingRequests.entrySet().iterator(); iterator.hasNext();) {
          Map.Entry entry = (Map.Entry) iterator.next();
          AjaxRequest ajaxRequest = (AjaxRequest) entry.getValue();
          if (ajaxRequest != sender.getRequest())
            continue;
          ajaxId = (String) entry.getKey();
          if (ajaxRequest.isShouldCallback() && host.getWebView() != null) {
            // Status 0 reports failure; the page gets the caller's original URL, without the cache
            // parameter.
            host.getWebView().callJSFunc("ppy_onAjaxFinished('%s', %d, '%s')", ajaxId, 0, PhotoSaver.escapeJS(ajaxRequest.getOriginalUrlString()));
          }
          break;
        }
        // Stays null when no entry matches, for example after cancelRequest removed it, so nothing
        // is removed.
        if (ajaxId != null) {
          pendingRequests.remove(ajaxId);
        }
      }
    });
  }

  @Override
  public final void connectionFinished(final UrlRequestTask sender) {
    UiHelper.runInHandlerThread(new Runnable() {
      private String ajaxId;
      public final void run() {
        for (Iterator iterator = pendingRequests.entrySet().iterator(); iterator.hasNext();) {
          Map.Entry entry = (Map.Entry) iterator.next();
          AjaxRequest ajaxRequest = (AjaxRequest) entry.getValue();
          if (ajaxRequest != sender.getRequest())
            continue;
          ajaxId = (String) entry.getKey();
          // Cached before the page is told, so the body is already in place when the status-1 call
          // runs.
          responseCache.put(ajaxId, StringUtils.utf8String(sender.getData(), ""));
          if (ajaxRequest.isShouldCallback() && host.getWebView() != null) {
            host.getWebView().callJSFunc("ppy_onAjaxFinished('%s', %d, '%s')", ajaxId, 1, PhotoSaver.escapeJS(ajaxRequest.getOriginalUrlString()));
          }
          break;
        }
        if (ajaxId != null) {
          pendingRequests.remove(ajaxId);
        }
      }
    });
  }

  @Override
  public final void dispose() {
    // Cleared at once on the main thread, otherwise posted to the handler thread.
    if (UiHelper.isMainThread()) {
      clearAll();
    } else {
      UiHelper.runInHandlerThread(new Runnable() {
        public final void run() {
          clearAll();
        }
      });
    }
  }

  /**
   * Returns the body and forgets it; a second call for the same id returns null.
   */
  public final String newRemoveContent(String requestId) {
    return (String)responseCache.remove(requestId);
  }

  public final void startRequest(final String ajaxId, final String url, final boolean callback, final String cacheName, final int cacheScope, final String cacheKey, final int cacheLife) {
    UiHelper.runInHandlerThread(new Runnable() {
      public final void run() {
        // A null id is stored under the empty-string id.
        String realId = ajaxId != null ? ajaxId : "";
        // Cancels any earlier request with the same id, so only the newest one calls back. This
        // already runs on the handler thread, so it cancels now, before the new one is registered.
        cancelRequest(realId);
        String realUrl = url;
        // The cache parameter is added only when both cacheName and cacheKey are given. For url "a?x=1" the
        // result is "a?x=1&__db_cache=<encoded JSON>".
        if (cacheName != null && cacheKey != null) {
          StringBuilder builder = new StringBuilder(url);
          if (url.contains("?")) {
            builder.append('&');
          } else {
            builder.append('?');
          }
          builder.append("__db_cache=");
          // If building the JSON fails, the trace is printed and the URL ends with a bare
          // __db_cache=.
          try {
            JSONObject param = new JSONObject();
            param.put("name", cacheName);
            param.put("scope", cacheScope);
            param.put("key", cacheKey);
            param.put("life", cacheLife);
            builder.append(PhotoSaver.encodeUriComponent(param.toString()));
          } catch (Exception e) {
            e.printStackTrace();
          }
          realUrl = builder.toString();
        }
        // Resolved against the web view's base URL; a null result is only logged.
        URL requestUrl = PhotoSaver.createURL(realUrl, host.getWebView().getPapayaURL());
        if (requestUrl != null) {
          AjaxRequest request = new AjaxRequest();
          request.setDispatchable(true);
          request.setUrl(requestUrl);
          request.setConnectionType(1);
          request.setDelegate(AjaxRequestManager.this);
          request.setCacheable(false);
          request.setAjaxId(realId);
          request.setShouldCallback(callback);
          request.setOriginalUrlString(url);
          request.setRequireSid(host.getWebView().isRequireSid());
          // Registered before queueing so a completion callback can find it.
          pendingRequests.put(realId, request);
          SocialManager.getInstance().getWebCache().appendRequest(request);
        } else {
          ButtonDialog.Builder.e("Ajax URL is null, %s, %s", realId, url);
        }
      }
    });
  }
}
