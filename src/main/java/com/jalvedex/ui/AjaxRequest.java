/*
 * Adds three caller-set fields to a URL request: an id string, a callback flag (false by default)
 * and the URL string the request came from.
 */
package com.jalvedex.ui;

import java.net.URL;

public final class AjaxRequest extends UrlRequest {
    private String ajaxId;
    private boolean shouldCallback = false;
    private String originalUrl;

    public AjaxRequest() {
        super();
        // Only the no-argument constructor marks the request dispatchable; the URL constructor
        // keeps the base default of false.
        this.dispatchable = true;
    }

    public AjaxRequest(URL url, boolean cacheable) {
        super(url, cacheable);
    }

    public final String getAjaxId() {
        return ajaxId;
    }

    public final String getOriginalUrlString() {
        return originalUrl;
    }

    public final boolean isShouldCallback() {
        return shouldCallback;
    }

    public final void setAjaxId(String ajaxId) {
        this.ajaxId = ajaxId;
    }

    public final void setOriginalUrlString(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public final void setShouldCallback(boolean shouldCallback) {
        this.shouldCallback = shouldCallback;
    }

}
