/*
 * Web view for the social service's pages that loads each page from a local page database or
 * through a request queued in the web cache. The HTML is then injected with the server URL as its
 * base, so relative references resolve against the server. loadPapayaUri turns the URL's query
 * into a JSON payload for the page script and picks the source. For network loads,
 * connectionFinished later feeds the response to loadPapayaString. Page events pass through an
 * inner client to a weakly held delegate. Script calls from other threads are posted to a handler
 * thread. The native bridge object is exposed only to URLs with one of a few allowed prefixes.
 */
package com.jalvedex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class PapayaWebView extends WebView implements UrlRequestTask.Delegate {

    public static interface WebViewDelegate {
        void onPageFinished(PapayaWebView view, String url);

        void onPageStarted(PapayaWebView view, String url, Bitmap icon);

        void onReceivedError(PapayaWebView view, int errorCode, String description, String failingUrl);

        void onWebLoaded(PapayaWebView view);

        boolean shouldOverrideUrlLoading(PapayaWebView view, String url);
    }

    /**
     * Each callback forwards to the delegate only while one is still reachable; with no delegate
     * the event is dropped.
     */
    public final class PapayaWebViewClient extends WebViewClient {
        @Override
        public final void onPageFinished(WebView view, String url) {
            PapayaWebView papayaWebView = (PapayaWebView)view;
            WebViewDelegate delegate = papayaWebView.getDelegate();
            if (delegate != null) {
                delegate.onPageFinished(papayaWebView, url);
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            PapayaWebView papayaWebView = (PapayaWebView)view;
            WebViewDelegate delegate = papayaWebView.getDelegate();
            if (delegate != null) {
                delegate.onPageStarted(papayaWebView, url, favicon);
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            PapayaWebView papayaWebView = (PapayaWebView)view;
            WebViewDelegate delegate = papayaWebView.getDelegate();
            if (delegate != null) {
                delegate.onReceivedError(papayaWebView, errorCode, description, failingUrl);
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            PapayaWebView papayaWebView = (PapayaWebView)view;
            WebViewDelegate delegate = papayaWebView.getDelegate();
            boolean overridden = delegate != null ? delegate.shouldOverrideUrlLoading(papayaWebView, url) : false;
            // When the delegate does not take over, the WebView goes on to load the URL itself, so
            // the bridge is added or removed for that URL first.
            if (!overridden) {
                papayaWebView.offerBridgeTo(url);
            }
            return overridden;
        }
    }

    final class DefaultChromeClient extends WebChromeClient {

    }

    /**
     * Download requests are delivered to this listener and ignored.
     */
    final class EmptyDownloadListener implements DownloadListener {
        @Override
        public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
        }
    }

    final class EmptyPictureListener implements PictureListener {
        @Override
        public final void onNewPicture(WebView view, Picture picture) {
        }
    }

    /**
     * Splits a query string into its key=value items.
     */
    private static final Pattern ampersandPattern = Pattern.compile("&");

    /** Listener of web view */
    private WeakReference delegateRef;

    private WebViewController controller;
    /**
     * URL of the page now shown; newURL resolves relative paths against it.
     */
    private URL papayaUrl;
    private PageHistory history;
    private PapayaWebViewClient webViewClient = new PapayaWebViewClient();
    private String defaultTitle;

    /** Object for calling JS methods */
    private WebBridge papayaScript;
    private long startTime;
    /**
     * The request this view still waits for. connectionFailed ignores any other request, and
     * loadPapayaUri cancels this one before it starts a new load.
     */
    private UrlRequest pendingRequest = null;
    /** Whether page is loaded from local js/html */
    private boolean loadedFromString = false;

    /**
     * Copied into each network request, where it also picks connection type 1 (true) or 0 (false),
     * and passed to the web cache when references are rewritten.
     */
    private boolean requireSid = true;
    /** Whether page is closed */
    private boolean closed = false;
    /**
     * Set back to true by every loadPapayaUri. PageHistory reloads a top page rather than reuse
     * the view while this is false.
     */
    private boolean reusable = true;
    /** can be added into page pool */
    private boolean recyclable = true;

    /**
     * Passes the document title from the bridge caller to updateTitleFromHTML; each side waits at
     * most two seconds for the other.
     */
    private Exchanger titleExchanger = new Exchanger();

    /**
     * Every constructor runs setupHooks, so settings, clients and the bridge exist before the view
     * is used.
     */
    public PapayaWebView(Context context) {
        super(context);
        setupHooks();
    }

    public PapayaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupHooks();
    }

    public PapayaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupHooks();
    }

    /**
     * Runs the script by loading a javascript: URL. Calls made off the main thread are posted
     * through UiHelper and skipped if the view has closed by the time they run.
     */
    public final void callJS(final String script) {
        if (closed) return;
        if (UiHelper.isMainThread()) {
            loadUrl("javascript:" + script);
        } else {
            UiHelper.runInHandlerThread(new Runnable() {
                @Override
                public final void run() {
                    if (!closed) {
                        loadUrl("javascript:" + script);
                    }
                }
            });
        }
    }

    public final void callJSFunc(String format, Object... objects) {
        callJS(StringUtils.format(format, objects));
    }

    public final void changeOrientation(int orientation) {
        noWarnCallJS("changeorientation", "changeorientation(" + orientation + ")");
    }

    /**
     * Marks the view closed first so queued and later script calls are skipped. Cleanup errors are
     * printed, and destroy still runs.
     */
    public final void close() {
        closed = true;
        try {
            papayaScript.close();
            setDelegate(null);
            stopLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        destroy();
    }

    @Override
    public final void connectionFailed(UrlRequestTask task, int errorCode) {
        // Only the current request reports an error; stale requests that a newer load replaced are
        // ignored.
        if (task.getRequest() == pendingRequest) {
            pendingRequest = null;
            fireLoadError(task.getRequest().getUrl(), errorCode, null);
        }
    }

    @Override
    public final void connectionFinished(UrlRequestTask task) {
        if (closed) return;
        // Decodes the body as UTF-8 and records the final URL, which is the redirect target if
        // there was one. It then injects the HTML with references rewritten to local ones.
        String responseStr = FileUtils.decodeData(task.getData(), "UTF-8");
        pendingRequest = null;
        loadedFromString = true;
        URL redirectUrl = task.getRedirectUri();
        if (redirectUrl != null) {
            papayaUrl = redirectUrl;
        } else {
            papayaUrl = task.getRequest().getUrl();
        }
        // The load time is measured from when the HTML is injected, not from when the request
        // started.
        startTime = System.currentTimeMillis();
        loadPapayaString(responseStr, papayaUrl, true);
    }

    /**
     * Called with the title from the page side and paired with a waiting updateTitleFromHTML. If
     * no one is waiting within two seconds, the timeout is printed and the title is dropped.
     */
    public final void exchangeTitle(String title) {
        try {
            titleExchanger.exchange(title, 2L, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void fireLoadError(URL url, int errorCode, String description) {
        WebViewDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onReceivedError(this, errorCode, description, url.toString());
        }
    }

    public final void fireStartLoad(URL url) {
        WebViewDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onPageStarted(this, url.toString(), null);
        }
    }

    /**
     * Prefers the controller's activity; without a controller, the view's context is cast to
     * Activity.
     */
    public final Activity getActivity() {
        if (controller != null) {
            return controller.getActivityContext();
        }
        return (Activity)getContext();
    }

    public final WebViewController getController() {
        return controller;
    }

    public final String getDefaultTitle() {
        return this.defaultTitle;
    }

    public final WebViewDelegate getDelegate() {
        return this.delegateRef != null ? (WebViewDelegate)this.delegateRef.get() : null;
    }

    public final PageHistory getHistory() {
        return history;
    }

    public final int getOrientation() {
        return UiHelper.getOrientation(getActivity());
    }

    public final PapayaWebViewClient getMyWebViewClient() {
        return this.webViewClient;
    }

    public final WebBridge getPapayaScript() {
        return this.papayaScript;
    }

    public final URL getPapayaURL() {
        return papayaUrl;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    public final boolean isLoadFromString() {
        return this.loadedFromString;
    }

    public final boolean isRecyclable() {
        return this.recyclable;
    }

    public final boolean isRequireSid() {
        return this.requireSid;
    }

    public final boolean isReusable() {
        return reusable;
    }

    /**
     * Injects the HTML with serverURL as base URL, optionally rewriting references through the web
     * cache. serverURL must be non-null because its string form is used. The bridge is set for the
     * new URL before the load so the page sees the right interface.
     */
    public final void loadPapayaString(String html, URL serverURL, boolean needRewriteToLocalRef) {
        WebCache webCache = SocialManager.getInstance().getWebCache();
        loadedFromString = true;
        papayaUrl = serverURL;
        String finalHtml = needRewriteToLocalRef ? webCache.createLocalRefHtml(html, serverURL, true, requireSid)
                : html;
        offerBridgeTo(serverURL.toString());
        loadDataWithBaseURL(serverURL.toString(), finalHtml, "text/html", "UTF-8", null);
    }

    public final void loadPapayaUri(URL url) {
        WebCache webCache = SocialManager.getInstance().getWebCache();

        // Cancels an outstanding network load: the request leaves the cache queue and this view
        // stops being its delegate.
        if (pendingRequest != null) {
            webCache.removeRequest(pendingRequest);
            pendingRequest.setDelegate(null);
            pendingRequest = null;
        }

        // Lets the old page clean up if it defines webdestroyed, and clears the previous request
        // payload.
        noWarnCallJS("webdestroyed", "webdestroyed();");
        papayaScript.setRequestJson(null);
        // Every new load starts out reusable and recyclable again.
        reusable = true;
        recyclable = true;

        String path = url.getPath();
        String htmlContent = null;
        try {
            if (!StringUtils.isEmpty(path)) {
                String query = url.getQuery();
                JSONObject payload = new JSONObject();
                if (!StringUtils.isEmpty(query)) {
                    // Each item is parsed on its own. For an item b=x%20y#top, the payload gets b
                    // set to x y and __anchor__ set to top. An item with an empty key or value, or
                    // without an equals sign, adds nothing beyond a possible anchor.
                    String[] queryItems = ampersandPattern.split(query);
                    for (int i = 0; i < queryItems.length; i++) {
                        String item = queryItems[i];
                        int equalsIndex = item.indexOf('=');
                        int anchorIndex = item.indexOf('#');
                        String key;
                        String value;
                        if (anchorIndex != -1) {
                            payload.put("__anchor__", item.substring(anchorIndex + 1));
                        }
                        if (equalsIndex != -1) {
                            key = item.substring(0, equalsIndex);
                            if (anchorIndex == -1) {
                                value = item.substring(equalsIndex + 1);
                            } else {
                                value = item.substring(equalsIndex + 1, anchorIndex);
                            }
                            if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                                value = Uri.decode(value);
                                payload.put(key, value);
                            }
                        }
                    }
                    // __current__ keeps the path with its raw query, while __page__ below gets the
                    // bare path.
                    payload.put("__current__", path + "?" + query);
                } else {
                    payload.put("__current__", path);
                }
                payload.put("__page__", path);
                papayaScript.setRequestJson(payload.toString());
                // Paths containing /static_ are looked up in the local page database by the part
                // after the slash. For example, /app/static_home looks up static_home. A miss is
                // logged and falls through to a network request.
                int pos = path.indexOf("/static_");
                if (pos != -1) {
                    String pagePath = path.substring(pos + 1);
                    htmlContent = PageDatabaseManager.getInstance().newPageContent(pagePath);
                    if (htmlContent == null) {
                        ButtonDialog.Builder.debugWarn("not found in page database: %s", pagePath);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (htmlContent != null) {
            // A local page is injected at once with the rewritten URL as base, so no request is
            // queued and no start event fires.
            loadPapayaString(htmlContent, PhotoSaver.rewriteURL(url), true);
        } else {
            // Otherwise the page is requested through the web cache and arrives later in
            // connectionFinished or connectionFailed.
            pendingRequest = new UrlRequest(url, false);
            pendingRequest.setDelegate(this);
            pendingRequest.setRequireSid(isRequireSid());
            if (isRequireSid()) {
                pendingRequest.setConnectionType(1);
            } else {
                pendingRequest.setConnectionType(0);
            }

            webCache.insertRequest(pendingRequest);
            // Stays false until the fetched HTML is injected.
            loadedFromString = false;
            fireStartLoad(url);
        }
    }

    /**
     * Empty paths give null. With a current page, the path resolves against it. Without one, a
     * path lacking :// is appended to the web server URL, so /a becomes the server URL followed by
     * /a.
     */
    public final URL newURL(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        if (papayaUrl != null) {
            return PhotoSaver.createURL(path, papayaUrl);
        }
        return path.contains("://") ? PhotoSaver.createURL(path, null)
                : PhotoSaver.createURL(SocialConfig.WEB_SERVER_URL + path, null);
    }

    /**
     * Call JS function if it can be found in page
     */
    public final void noWarnCallJS(String funcName, String func) {
        // Wraps the call in a typeof guard, so a page without the function just skips it instead
        // of raising a script error.
        callJS(StringUtils.format("if (typeof %s != 'undefined') %s;", funcName, func));
    }

    /**
     * The native bridge is there only for the social server's own pages and the cached and bundled
     * files they use; a change takes effect at the page that loads next.
     */
    private void offerBridgeTo(String url) {
        // A plain string prefix check on the server URL, the cache URI prefix or the app's asset
        // folder. Other URLs lose the interface named Papaya, which scripts reach as
        // window.Papaya.
        if (url.startsWith(SocialConfig.WEB_SERVER_URL) || url.startsWith(WebCacheUris.cacheUriPrefix)
                || url.startsWith("file:///android_asset/")) {
            addJavascriptInterface(papayaScript, "Papaya");
        } else {
            removeJavascriptInterface("Papaya");
        }
    }

    public final void openUriString(String uriStr) {
        // javascript: URLs run inside the current page, so they leave the bridge setting as it is.
        if (!uriStr.startsWith("javascript:")) {
            offerBridgeTo(uriStr);
        }
        loadUrl(uriStr);
    }

    public final void setClosed(boolean closed) {
        this.closed = closed;
    }

    public final void setController(WebViewController controller) {
        this.controller = controller;
    }

    public final void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public final void setDelegate(WebViewDelegate delegate) {
        this.delegateRef = new WeakReference(delegate);
    }

    public final void setHistory(PageHistory history) {
        this.history = history;
    }

    public final void setLoadFromString(boolean isFromString) {
        this.loadedFromString = isFromString;
    }

    public final void setPapayaScript(WebBridge script) {
        this.papayaScript = script;
    }

    public final void setPapayaURL(URL url) {
        this.papayaUrl = url;
        if (this.history != null) {
            this.history.setUri(url);
        }
    }

    public final void setRecyclable(boolean recyclable) {
        this.recyclable = recyclable;
    }

    public final void setRequireSid(boolean requireSid) {
        this.requireSid = requireSid;
    }

    public final void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public final void setVisibility(int visibility) {
        // The bridge is told of every visibility change. When shown, a view found under a parent
        // other than the controller's content view is added to that content view.
        super.setVisibility(visibility);
        papayaScript.updateViewsVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (controller == null) {
                ButtonDialog.Builder.debugWarn("contorller is null, parent %s", getParent());
            } else if (getParent() != controller.getContentView()) {
                ButtonDialog.Builder.debugWarn("inconsistent parent views, %s, %s", getParent(), controller.getContentView());
                UiHelper.addView(controller.getContentView(), this, true);
            }
        }
    }

    /**
     * Turns off the WebView cache, enables JavaScript and disables form and password saving. It
     * also creates the bridge that loadPapayaUri and setVisibility use, so it must run before
     * either.
     */
    public final void setupHooks() {
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        defaultTitle = ResourceHelper.string("web_default_title");
        setBackgroundColor(ColorPalette.color(1));

        WebSettings webSettings = getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setLoadsImagesAutomatically(true);
        setDownloadListener(new EmptyDownloadListener());
        setPictureListener(new EmptyPictureListener());
        setWebChromeClient(new DefaultChromeClient());
        setWebViewClient(webViewClient);
        papayaScript = new WebBridge(this);
        // The bridge is exposed for the first page; offerBridgeTo adjusts it on later navigations.
        addJavascriptInterface(papayaScript, "Papaya");
    }

    /**
     * Asks the page to send document.title back through the bridge, then blocks for up to two
     * seconds waiting for exchangeTitle. On a timeout, or when there is no history, the exception
     * is printed and the title stays unchanged.
     */
    public final void updateTitleFromHTML() {
        callJS("window.Papaya.updateTitle_(document.title)");
        try {
            String newTitle = (String) titleExchanger.exchange(null, 2L, TimeUnit.SECONDS);
            history.setTitle(newTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
