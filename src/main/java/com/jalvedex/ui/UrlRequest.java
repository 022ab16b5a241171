/*
 * Describes one URL fetch: the URL, an optional file to save to, request and connection type
 * codes, and cache, session-id and dispatchable flags. When the request is cacheable, its save
 * file comes from the web cache entry for the URL. The delegate that gets connection callbacks is
 * held weakly, and cancel drops it before removing the request from the web cache.
 */
package com.jalvedex.ui;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;

public class UrlRequest {
    protected URL url;
    private File saveFile;
    private int requestType = 0;
    private int connectionType = 0;
    private boolean cacheable = false;
    protected boolean requireSid = true;
    protected boolean dispatchable = false;
    private WeakReference delegateRef;

    /**
     * Leaves url null, so setUrl must come before setCacheable(true), which reads url.toString().
     */
    public UrlRequest() {
    }

    public UrlRequest(URL url, boolean cacheable) {
        this.url = url;
        this.cacheable = cacheable;
        resetSaveFile();
    }

    private void resetSaveFile() {
        // Only a cacheable request takes a cache file; turning caching off keeps the old saveFile.
        if (cacheable) {
            saveFile = SocialManager.getInstance().getWebCache()
                    .cachedFile(url.toString(), false);
        }
    }

    public void cancel() {
        // The delegate is cleared first so no callback reaches it after cancel, even if the
        // removal fails.
        setDelegate(null);
        try {
            // Any failure while removing the request from the cache is ignored.
            SocialManager.getInstance().getWebCache()
                    .removeRequest(this);
        } catch (Exception e) {
        }
    }

    public int getConnectionType() {
        return connectionType;
    }

    public UrlRequestTask.Delegate getDelegate() {
        return delegateRef != null ? (UrlRequestTask.Delegate) delegateRef.get() : null;
    }

    public int getRequestType() {
        return requestType;
    }

    public File getSaveFile() {
        return saveFile;
    }

    public URL getUrl() {
        return url;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isDispatchable() {
        return this.dispatchable;
    }

    public boolean isRequireSid() {
        return requireSid;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        resetSaveFile();
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setDelegate(UrlRequestTask.Delegate delegate) {
        if (delegate == null) {
            delegateRef = null;
        } else {
            delegateRef = new WeakReference(delegate);
        }
    }

    public void setDispatchable(boolean dispatchable) {
        this.dispatchable = dispatchable;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setRequireSid(boolean requireSid) {
        this.requireSid = requireSid;
    }

    public void setSaveFile(File saveFile) {
        this.saveFile = saveFile;
    }

    public void setUrl(URL url) {
        // Does not refresh saveFile; call setCacheable again to pick the file for the new URL.
        this.url = url;
    }

    @Override
    public String toString() {
        return "PPYUrlRequest{"
                + "_url=" + url
                + ", _requestType=" + requestType
                + ", _connectionType=" + connectionType
                + ", _cacheable=" + cacheable
                + ", _requireSid=" + requireSid
                + ", _delegateRef=" + delegateRef
                + '}';
    }
}
