/*
 * One entry in a history of web pages: it keeps a page's URL and title and borrows a pooled web
 * view to show that page. openWebView either takes a pooled view that already holds the page, or
 * loads the page into a hidden view. setWebView links the view back to this entry, and when given
 * null it unlinks the view and hands it back to the pool. setTitleCtx stores a JSON title context
 * and takes the title from it.
 */
package com.jalvedex.ui;

import android.view.View;

import java.net.URL;

import org.json.JSONObject;

public final class PageHistory {
    private PapayaWebView webView;
    private URL uri;
    private String title;
    private JSONObject titleContext;

    public PageHistory(URL uri, String title) {
        this.uri = uri;
        this.title = title;
    }

    /**
     * Hands the view back to the pool through the null branch of setWebView.
     */
    public final void freeWebView() {
        setWebView(null);
    }

    public final String getTitle() {
        return title;
    }

    public final JSONObject getTitleCtx() {
        return titleContext;
    }

    public final URL getUri() {
        return uri;
    }

    public final PapayaWebView getWebView() {
        return webView;
    }

    /**
     * Lets the page's script react if it defines webdisappeared, while the view stays attached to
     * this entry.
     */
    public final void hideWebView() {
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            webView.noWarnCallJS("webdisappeared", "webdisappeared()");
        }
    }

    /**
     * Load url in web view
     */
    public final boolean openWebView(WebViewController controller, URL serverURL, boolean isTop) {
        // Returns true when the view already showed the page and was made visible directly. It
        // returns false when a hidden load was started, or when nothing happened because the
        // controller or both URLs were null.
        boolean alreadyLoaded = false;
        if (controller == null) {
            ButtonDialog.Builder.debugWarn("nil controller ?!");
        } else if (serverURL == null && uri == null) {
            ButtonDialog.Builder.debugWarn("both uris are null!!!");
        } else {
            // Whenever the rewritten server URL is non-null, it is used in place of the stored
            // uri.
            URL pageUrl = PhotoSaver.rewriteURL(serverURL);
            if (webView == null) {
                ResultHolder holder = new ResultHolder(Boolean.FALSE);
                // Only a top page passes its URL to the pool, so only top pages can get back a
                // view that already holds them. The holder reports whether that happened.
                setWebView(WebViewPool.getInstance().getWebView(controller, isTop ? pageUrl : null, holder));
                if ((Boolean) holder.value) { // found a reusable web view
                    alreadyLoaded = true; // avoid reloading
                    webView.setVisibility(View.VISIBLE);
                } else {
                    // A fresh view stays hidden while it loads, and it loads pageUrl if one was
                    // given, else the stored uri.
                    webView.setVisibility(View.INVISIBLE);
                    webView.loadPapayaUri((pageUrl == null ? uri : pageUrl));
                }
                return alreadyLoaded;
            }

            // A view still tied to another controller is reconfigured for this one before anything
            // is loaded.
            if (webView.getController() != controller) {
                ButtonDialog.Builder.debugWarn("Inconsistent controller of webview !!!");
                controller.configWebView(webView);
            }

            // With no new URL, a top page keeps its view as it is. A view filled from an HTML
            // string or marked not reusable reloads the stored uri instead.
            if (pageUrl == null && isTop) { // top page without a new url
                if (!webView.isReusable() || webView.isLoadFromString()) {
                    webView.setVisibility(View.INVISIBLE);
                    webView.loadPapayaUri(uri);
                } else {
                    alreadyLoaded = true; // avoid reloading
                    webView.setVisibility(View.VISIBLE);
                }
            } else {
                webView.setVisibility(View.INVISIBLE);
                webView.loadPapayaUri(pageUrl == null ? uri : pageUrl);
            }
        }
        return alreadyLoaded;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setTitleCtx(JSONObject titleContext) {
        this.titleContext = titleContext;
        this.title = StringUtils.nonNullString(PhotoSaver.getJsonString(this.titleContext, "title"), title);
    }

    public final void setUri(URL uri) {
        this.uri = uri;
    }

    /**
     * Setting a view while one is already attached is refused with a warning, so the old view must
     * be freed with null first. Freeing tells the page it disappeared, unlinks the history and
     * returns the view to the pool.
     */
    public final void setWebView(PapayaWebView papayaWebView) {
        if (webView != null) {
            if (papayaWebView != null) {
                ButtonDialog.Builder.debugWarn("_webView is not null!");
            } else {
                webView.noWarnCallJS("webdisappeared", "webdisappeared()");
                webView.setHistory(null);
                WebViewPool.getInstance().freeWebView(webView);
                this.webView = null;
            }
        } else {
            this.webView = papayaWebView;
            if (this.webView != null) {
                this.webView.setHistory(this);
            }
        }
    }
}
