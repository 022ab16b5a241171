/*
 * Resolves web-page resources from three places: assets listed in web-resources.lst, a private
 * cache directory whose file names are MD5 hashes of host-stripped URLs, and network downloads.
 * Callers hand it papaya_cache_* URIs, singly or embedded in HTML, and get a local URI or data
 * source back, or a filled-in UrlRequest to fetch. Requests wait in pendingRequests and run as
 * DownloadTasks in activeTasks, at most four at a time; each enqueue and each completion or
 * failure calls awakeTasks, which drains the queue. Finished downloads go to the cache or, for
 * __db_cache URLs, to a key-value database. A cache clear is scheduled three minutes after the
 * last resource consumer unregisters, unless another registers first.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class WebCache extends BaseFileCache implements UrlRequestTask.Delegate {

    /**
     * Cap on concurrent network downloads; awakeTasks starts a task only while activeTasks holds
     * fewer than this.
     */
    private static final int MAX_CONNECTIONS = 4;

    /**
     * Clears the cache when run; unregisterResourceConsumer posts it with a delay, and
     * registerResourceConsumer sets its cancelled flag and forgets it.
     */
    final class CacheClearTask extends CancellableTask {
        private WebCache webCache;

        CacheClearTask() {
            this.webCache = WebCache.this;
        }

        @Override
        protected final void runTask() {
            webCache.clearCache();
        }
    }

    private static final Pattern slashPattern = Pattern.compile("/");

    /**
     * One StringBuilder per thread for createLocalRefHtml, reset with setLength(0) on reuse;
     * toString returns a copy, so reuse does not alter earlier results.
     */
    private static final ThreadLocal builderCache = new ThreadLocal();

    private CacheClearTask clearTask;
    /**
     * Filled from the asset list in prepareCacheDir; bundleFilename tests normalized names against
     * it, so a lookup hits only if the list line is spelled exactly as normalizeBundleUri produces
     * it, e.g. web-resources/img/a.png.
     */
    private final HashSet bundleFiles = new HashSet(2000);
    /**
     * Waiting requests: the insert methods add at the head, the append methods at the tail, and
     * awakeTasks walks from the head.
     */
    private final LinkedList pendingRequests = new LinkedList();
    /**
     * Running download tasks, matched by request identity in removeRequest and by URL string in
     * existInQueue; the login task from tryLogin is not added here.
     */
    private final ArrayList activeTasks = new ArrayList(MAX_CONNECTIONS);

    private ResourceConsumerList resourceConsumers = new ResourceConsumerList();
    private LoginRequest loginRequest;

    public WebCache(String cacheDirName, Context context) {
        super(cacheDirName, context);
    }

    /**
     * Called with the lock held by the enqueue and completion methods. A pending request whose
     * save file already exists is removed and, if it has a delegate, completed without network.
     * Otherwise, when connected and a slot is free, a DownloadTask starts unless one for the same
     * URL is already running. While offline, expired SocialQueryRequests fail with error 0 and
     * other requests wait.
     */
    private synchronized void awakeTasks() {
        Iterator iter = this.pendingRequests.iterator();
        while (iter.hasNext()) {
            UrlRequest req = (UrlRequest) iter.next();

            boolean cacheable = req.isCacheable();
            // Cacheable requests are examined even when all slots are busy, so one whose file
            // already exists can finish at once; starting a download is still gated below.
            if (cacheable || this.activeTasks.size() < MAX_CONNECTIONS) {
                File saveFile = req.getSaveFile();
                if (saveFile != null && saveFile.exists()) {
                    if (saveFile.exists()) {
                        iter.remove();
                        if (req.getDelegate() != null) {
                            // A DownloadTask built without this cache as delegate, used only to
                            // deliver the finished callback to the request.
                            new DownloadTask(req).fireConnectionFinishedToRequest();
                        }
                    }
                } else {
                    if (Session.getInstance().isConnected()) {
                        if (this.activeTasks.size() < MAX_CONNECTIONS) {
                            // Skipping, not removing, leaves the duplicate queued; it is retried
                            // when a later completion calls awakeTasks again.
                            if (!existInQueue(req.getUrl())) {
                                iter.remove();
                                DownloadTask task = new DownloadTask(req, this);
                                this.activeTasks.add(task);
                                task.execute();
                            }
                        }
                    } else {
                        if (req instanceof SocialQueryRequest) {
                            SocialQueryRequest queryRequest = (SocialQueryRequest) req;
                            if (queryRequest.isExpired()) {
                                iter.remove();
                                queryRequest.connectionFailed(null, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Errors are only printed; the set then stays empty or partial, bundle lookups miss, and
     * callers fall back to the cache or the network.
     */
    private void collectAssets() {
        try {
            InputStream is = this.context.getAssets().open("web-resources.lst");
            FileUtils.linesFromStream(is, this.bundleFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean encapsuleHttpInTcp() {
        return false;
    }

    /**
     * Prefixes web-resources/ and drops "." and ".." segments rather than resolving them. Example:
     * "img/../a.png" splits into img, .., a.png; the .. is skipped, giving
     * "web-resources/img/a.png". A name without a slash, e.g. "a.png", becomes
     * "web-resources/a.png" directly.
     */
    public static String normalizeBundleUri(String uri) {
        String result;
        String segment;
        if (!uri.contains("/")) {
            result = "web-resources/" + uri;
        } else {
            String[] segments = slashPattern.split(uri);
            StringBuilder sb = new StringBuilder(uri.length());
            sb.append("web-resources").append('/');
            int i = 0;
            int length = segments.length;
            while (i < length) {
                segment = segments[i];
                if (!(segment.equals("..") || segment.equals("."))) {
                    sb.append(segment);
                    if (i < length - 1) {
                        sb.append('/');
                    }
                }
                i++;
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the appended separator
     * keeps a sibling such as /data/cache2 from counting as inside /data/cache. Any IOException
     * counts as outside.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Removes the default base URL prefix so an absolute URL on that host and its relative form
     * hash to the same cache name; other URLs pass through unchanged.
     */
    private static String stripHost(String s) {
        if (s.startsWith(SocialConfig.DEFAULT_BASE_URL)) {
            s = s.substring(SocialConfig.DEFAULT_BASE_URL.length());
        }
        return s;
    }

    /**
     * Queues at the tail, then lets awakeTasks start what it can.
     */
    public final synchronized void appendRequest(UrlRequest req) {
        try {
            this.pendingRequests.add(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        awakeTasks();
    }

    /**
     * Null entries are skipped; an exception part-way is printed and the requests already added
     * stay queued.
     */
    public final synchronized void appendRequests(List reqs) {
        try {
            int i = 0;
            while (i < reqs.size()) {
                UrlRequest req = (UrlRequest) reqs.get(i);
                if (req != null) {
                    this.pendingRequests.addLast(req);
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        awakeTasks();
    }

    public final String bundleContentUri(String uri) {
        return bundleContentUri(uri, true);
    }

    public final String bundleContentUri(String uri, boolean warnIfNotfound) {
        String filename = bundleFilename(uri, warnIfNotfound);
        return filename != null ? "file:///android_asset/" + filename : null;
    }

    /**
     * Same lookup without the warning, returning a DataSource over the asset-relative name.
     */
    public final DataSource bundleFD(String uri) {
        String filename = bundleFilename(uri, false);
        return filename != null ? new DataSource(filename) : null;
    }

    public final String bundleFilename(String uri, boolean warnIfNotfound) {
        String filename = normalizeBundleUri(uri);
        if (!this.bundleFiles.contains(filename)) {
            if (warnIfNotfound) {
                ButtonDialog.Builder.debugWarn("not found in bundle %s", uri);
            }
            filename = null;
        }
        return filename;
    }

    /**
     * Asset first, cache second; cacheOrBundleContentUri below uses the opposite order.
     */
    public final String bundleOrCacheContentUri(String cacheUri, String bundleUri) {
        String result = bundleContentUri(bundleUri, false);
        return result == null ? cacheContentUri(cacheUri) : result;
    }

    /**
     * Yields cacheUriPrefix plus the MD5 file name only when the file exists; the content branch
     * of fdFromPapayaUri strips that prefix to find the file again.
     */
    public final synchronized String cacheContentUri(String key) {
        String cacheUri;
        try {
            File file = cachedFile(key, true);
            cacheUri = file != null ? WebCacheUris.cacheUriPrefix + file.getName() : null;
        } catch (Exception err) {
            err.printStackTrace();
            cacheUri = null;
        }
        return cacheUri;
    }

    public final String cacheOrBundleContentUri(String cacheUri, String bundleUri) {
        String result = cacheContentUri(cacheUri);
        return result == null ? bundleContentUri(bundleUri, false) : result;
    }

    public final DataSource cacheOrBundleFD(String cacheUri, String bundleUri) {
        DataSource ds = cachedFD(cacheUri);
        return ds == null ? bundleFD(bundleUri) : ds;
    }

    /**
     * Returns a bare cache file name rather than a path, or the asset name when no cache file
     * exists.
     */
    public final String cacheOrBundleFilename(String cacheUri, String bundleUri) {
        File file = cachedFile(cacheUri, false);
        return !file.exists() ? bundleFilename(bundleUri, false) : file.getName();
    }

    public final synchronized DataSource cachedFD(String uri) {
        DataSource dataSource;
        try {
            File file = cachedFile(uri, true);
            dataSource = file != null ? new DataSource(file) : null;
        } catch (Exception err) {
            err.printStackTrace();
            dataSource = null;
        }
        return dataSource;
    }

    /**
     * The file name is the MD5 of the host-stripped URI, matching keyToStoreName. With checkExist
     * false the target path is returned whether or not it exists, as saveCacheWebFile needs for
     * writing; any exception yields null.
     */
    public final synchronized File cachedFile(String uri, boolean checkExist) {
        File result;
        try {
            String filename = FileUtils.md5(stripHost(uri));
            result = new File(this.cacheDir, filename);
            if (checkExist && !result.exists()) {
                result = null;
            }
        } catch (Exception err) {
            err.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * A failed login clears loginRequest and retries after 1500 ms; its task was not added to
     * activeTasks, so nothing is removed. Other tasks free their slot. Error -4 is not logged. The
     * request's failure callback and awakeTasks run even when this bookkeeping throws.
     */
    @Override
    public final synchronized void connectionFailed(UrlRequestTask task, int error) {
        try {
            if (error != -4) {
                ButtonDialog.Builder.debugWarn("connection failed %d, %s", error, task);
            }
            if (task.getRequest() == this.loginRequest) {
                this.loginRequest = null;
                UiHelper.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        tryLogin();
                    }
                }, 1500L);
            } else {
                this.activeTasks.remove(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.fireConnectionFailedToRequest(error);
        awakeTasks();
    }

    /**
     * Login completion only clears loginRequest, with no callback to the request. For other
     * requests the body is saved under the URL key when cacheable and without its own save file,
     * or routed to the key-value database when not cacheable; then the request is notified. The
     * finally block frees the slot even if handling throws, and awakeTasks then refills it.
     */
    @Override
    public final synchronized void connectionFinished(UrlRequestTask task) {
        try {
            UrlRequest req = task.getRequest();
            if (req == this.loginRequest) {
                this.loginRequest = null;
            } else {
                JSONObject dbCacheJson;
                // An empty body is logged but the request is still notified below.
                if (task.getDataLength() <= 0) {
                    ButtonDialog.Builder.debugWarn("null data from %s", req.getUrl());
                } else if (req.isCacheable() && req.getSaveFile() == null) {
                    saveBytesWithKey(req.getUrl().toString(), task.getData());
                }
                if (!req.isCacheable()) {
                    // Responses whose URL carries a __db_cache descriptor are stored in the key-value database
                    try {
                        byte[] bytes = task.getData();
                        if (bytes != null) {
                            String url = req.getUrl().toString();
                            // The parameter value runs from after "__db_cache=" to the next '&' or
                            // the end. Example: "...?a=1&__db_cache=%7B%7D&b=2" yields "%7B%7D",
                            // which Uri.decode turns into "{}" before JSON parsing; its name and
                            // scope pick the database, key names the entry and life sets the
                            // expiry.
                            int paramStart = url.indexOf("__db_cache=");
                            if (paramStart >= 0) {
                                int paramEnd;
                                int ampersand = url.indexOf('&', paramStart);
                                if (ampersand == -1) {
                                    paramEnd = url.length();
                                } else {
                                    paramEnd = ampersand;
                                }
                                dbCacheJson = PhotoSaver.parseJsonObject(Uri.decode(url.substring("__db_cache=".length() + paramStart, paramEnd)));
                                if (dbCacheJson != null) {
                                    String content = StringUtils.utf8String(bytes, null);
                                    if (content != null) {
                                        int expiration = dbCacheJson.optInt("life", 0);
                                        // A body containing "__life__" is itself parsed as JSON
                                        // and its life field replaces the descriptor's.
                                        if (content.contains("__life__")) {
                                            expiration = PhotoSaver.parseJsonObject(content).optInt("life", 0);
                                        }
                                        DatabaseWrapper dbWrapper = DatabaseManager.getInstance().findDatabase(dbCacheJson.optString("name", ""), dbCacheJson.optInt("scope", 0));
                                        if (dbWrapper != null) {
                                            // A body containing "__redirect__" stores null with
                                            // expiry 0 under the key instead of the body.
                                            if (content.contains("__redirect__")) {
                                                dbWrapper.kvSave(dbCacheJson.optString("key"), null, 0);
                                            } else {
                                                dbWrapper.kvSave(dbCacheJson.optString("key"), content, expiration);
                                            }
                                        } else {
                                            ButtonDialog.Builder.debugWarn("db is null %s", dbCacheJson);
                                        }
                                    } else {
                                        ButtonDialog.Builder.debugWarn("content is null");
                                    }
                                } else {
                                    ButtonDialog.Builder.debugWarn("invalid db cache json");
                                }
                            }
                        }
                    } catch (Exception e) {
                        ButtonDialog.Builder.debugWarn("failed to handle db cache: %s", e);
                    }
                }
                task.fireConnectionFinishedToRequest();
            }
        } catch (Exception err) {
            ButtonDialog.Builder.debugWarn(err, "error occurred in connectionFinished");
        } finally {
            this.activeTasks.remove(task);
        }
        awakeTasks();
    }

    /**
     * Returns a local URI or null; in the null cases with a resolvable URL and a non-null
     * requestOut, requestOut is filled for the caller to fetch. A URI without a scheme, or a
     * papaya_cache_bundle URI not in the assets, becomes a non-cacheable request;
     * papaya_cache_file tries cache then assets and otherwise becomes a cacheable request. Other
     * schemes give null and leave requestOut alone.
     */
    public final String contentUriFromPapayaUri(String sourceUri, URL baseUrl, UrlRequest requestOut) {
        URL url;
        int urlStart = sourceUri.indexOf("://");
        String prefix;
        String uri;
        String contentUri;
        if (urlStart == -1) {
            URL requestUrl = PhotoSaver.createURL(sourceUri, baseUrl);
            if (requestUrl != null) {
                if (requestOut != null) {
                    requestOut.setUrl(requestUrl);
                    requestOut.setCacheable(false);
                }
                contentUri = null;
            } else {
                ButtonDialog.Builder.debugWarn("malformed url %s, base %s", sourceUri, baseUrl);
                contentUri = null;
            }
            return contentUri;
        }
        prefix = sourceUri.substring(0, urlStart);
        uri = sourceUri.substring(urlStart + 3);
        if ("papaya_cache_bundle".equals(prefix)) {
            contentUri = bundleContentUri(uri, true);
            if (contentUri != null) {
                return contentUri;
            }
            URL requestUrl = PhotoSaver.createURL(uri, baseUrl);
            if (requestUrl != null) {
                if (requestOut != null) {
                    requestOut.setUrl(requestUrl);
                    requestOut.setCacheable(false);
                }
                contentUri = null;
            } else {
                ButtonDialog.Builder.debugWarn("malformed url %s, base %s", uri, baseUrl);
                contentUri = null;
            }
            return contentUri;
        } else if ("papaya_cache_file".equals(prefix)) {
            url = PhotoSaver.createURL(uri, baseUrl);
            if (url != null) {
                // The cache is keyed by the full resolved URL, the bundle by the relative uri.
                contentUri = cacheOrBundleContentUri(url.toString(), uri);
                if (contentUri != null || requestOut == null) {
                    return contentUri;
                }
                requestOut.setUrl(url);
                requestOut.setCacheable(true);
                return contentUri;
            }
            ButtonDialog.Builder.debugWarn("malformed url %s, base %s", uri, baseUrl);
            contentUri = null;
            return contentUri;
        } else {
            ButtonDialog.Builder.debugWarn("unsupported scheme %s, %s", prefix, sourceUri);
            contentUri = null;
            return contentUri;
        }
    }

    public final String createLocalRefHtml(String html, URL baseUrl, boolean extReqInHtml, boolean requireSid) {
        if (html == null || html.length() == 0) {
            ButtonDialog.Builder.debugWarn("empty html content");
            return "";
        }
        ArrayList requests = new ArrayList(8);
        StringBuilder sb = (StringBuilder) builderCache.get();
        if (sb == null) {
            // Sized at 1.3 times the input on first use, so longer replacement URIs usually fit
            // without regrowth.
            sb = new StringBuilder((int) (html.length() * 1.3));
            builderCache.set(sb);
        } else {
            sb.setLength(0);
        }
        int start = 0;
        int quoteStart = html.indexOf("\"papaya_cache");
        while (quoteStart != -1) {
            sb.append(html, start, quoteStart);
            int quoteEnd = html.indexOf('\"', quoteStart + 1);
            // Unterminated quote: copying resumes from the opening quote, so the remainder is
            // output unchanged.
            if (quoteEnd == -1) {
                start = quoteStart;
                break;
            }
            start = quoteEnd + 1;
            String url = html.substring(quoteStart + 1, quoteEnd);
            int urlStart = url.indexOf("://");
            if (urlStart != -1) {
                String prefix = url.substring(0, urlStart);
                url = url.substring(urlStart + 3);
                try {
                    URL realUrl = PhotoSaver.createURL(url, baseUrl);
                    String fullUrl = realUrl.toString();
                    if ("papaya_cache_file".equals(prefix)) {
                        String localUri = cacheOrBundleContentUri(fullUrl, url);
                        if (localUri != null) {
                            sb.append('\"').append(localUri).append('\"');
                        } else {
                            UrlRequest req = new UrlRequest(realUrl, true);
                            req.setRequireSid(requireSid);
                            // Script files get connection type 1.
                            if (url.endsWith(".js")) {
                                req.setConnectionType(1);
                            }
                            requests.add(req);
                            sb.append('\"');
                            if (extReqInHtml) {
                                url = fullUrl;
                            }
                            sb.append(url).append('\"');
                        }
                    } else if ("papaya_cache_bundle".equals(prefix)) {
                        String localUri = bundleOrCacheContentUri(fullUrl, url);
                        if (localUri != null) {
                            sb.append('\"').append(localUri).append('\"');
                        } else {
                            sb.append('\"');
                            if (extReqInHtml) {
                                url = fullUrl;
                            }
                            sb.append(url).append('\"');
                        }
                    } else if ("papaya_cache_css".equals(prefix)) {
                        ButtonDialog.Builder.error("papaya_cache_css is not supported");
                        sb.append('\"');
                        if (extReqInHtml) {
                            url = fullUrl;
                        }
                        sb.append(url).append('\"');
                    } else {
                        ButtonDialog.Builder.error("unknown papaya_cache scheme: " + prefix);
                    }
                } catch (Exception e) {
                    // An exception, e.g. from a URL that cannot be resolved, ends the scan; start
                    // is already past this value, so the rest of the HTML is copied unchanged
                    // after the loop.
                    break;
                }
            }
            // Searches from start, past the closing quote just consumed, which opens nothing.
            quoteStart = html.indexOf("\"papaya_cache", start);
        }
        if (start < html.length()) {
            sb.append(html, start, html.length());
        }
        // Head insertion puts these ahead of work queued earlier.
        if (!requests.isEmpty()) {
            insertRequests(requests);
        }
        return sb.toString();
    }

    /**
     * Detaches each running task and its request from their delegates, then empties activeTasks;
     * pending requests are not touched.
     */
    @Override
    protected final void doDispose() {
        int i = 0;
        while (i < this.activeTasks.size()) {
            DownloadTask task = (DownloadTask) this.activeTasks.get(i);
            try {
                task.setDelegate(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                task.getRequest().setDelegate(null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            i++;
        }
        this.activeTasks.clear();
    }

    @Override
    protected final boolean doInitCache() {
        return true;
    }

    /**
     * Checks only running tasks, comparing URL strings; a null URL or an exception gives false.
     */
    public final synchronized boolean existInQueue(URL url) {
        boolean found = false;
        synchronized (this) {
            if (url == null) {
                return found;
            }
            try {
                int i = 0;
                while (i < this.activeTasks.size()) {
                    DownloadTask task = (DownloadTask) this.activeTasks.get(i);
                    if (task.getRequest().getUrl().toString().equals(url.toString())) {
                        found = true;
                        break;
                    } else {
                        i++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                found = false;
            }
            return found;
        }
    }

    public final DataSource fdFromPapayaUri(String sourceUri, URL baseUrl, UrlRequest requestOut) {
        URL url;
        DataSource dataSource;
        int urlStart = sourceUri.indexOf("://");
        DataSource result;
        String prefix;
        String uri;
        String path;
        File file;
        if (urlStart == -1) {
            url = PhotoSaver.createURL(sourceUri, baseUrl);
            if (url != null) {
                if (requestOut != null) {
                    requestOut.setUrl(url);
                    requestOut.setCacheable(false);
                }
                result = null;
            } else {
                ButtonDialog.Builder.debugWarn("malformed url %s, base %s", sourceUri, baseUrl);
                result = null;
            }
            return result;
        }
        prefix = sourceUri.substring(0, urlStart);
        uri = sourceUri.substring(urlStart + 3);
        if ("papaya_cache_bundle".equals(prefix)) {
            dataSource = bundleFD(uri);
            if (dataSource != null) {
                return dataSource;
            }
            url = PhotoSaver.createURL(uri, baseUrl);
            if (url != null) {
                if (requestOut != null) {
                    requestOut.setUrl(url);
                    requestOut.setCacheable(false);
                }
                result = null;
            } else {
                ButtonDialog.Builder.debugWarn("malformed url %s, base %s", uri, baseUrl);
                result = null;
            }
            return result;
        } else if ("papaya_cache_file".equals(prefix)) {
            url = PhotoSaver.createURL(uri, baseUrl);
            if (url != null) {
                dataSource = cacheOrBundleFD(url.toString(), uri);
                if (dataSource != null || requestOut == null) {
                    return dataSource;
                }
                requestOut.setUrl(url);
                requestOut.setCacheable(true);
                return dataSource;
            }
            ButtonDialog.Builder.debugWarn("malformed url %s, base %s", uri, baseUrl);
            result = null;
            return result;
        } else if ("http".equals(prefix)) {
            if (requestOut != null) {
                requestOut.setUrl(PhotoSaver.createURL(sourceUri, baseUrl));
            }
            result = null;
            return result;
        } else if ("content".equals(prefix)) {
            // Expects the form cacheContentUri produces, cacheUriPrefix followed by a file name,
            // and resolves that name inside cacheDir; a name whose canonical path falls outside
            // the directory is refused.
            path = sourceUri.substring(WebCacheUris.cacheUriPrefix.length());
            file = new File(this.cacheDir, path);
            if (!isWithinDir(this.cacheDir, file)) {
                ButtonDialog.Builder.debugWarn("cache file outside cache dir %s", sourceUri);
                result = null;
                return result;
            }
            if (file.exists()) {
                return new DataSource(file);
            }
            ButtonDialog.Builder.debugWarn("cache file doesn't exist %s", file);
            result = null;
            return result;
        } else if (sourceUri.startsWith("file:///android_asset/")) {
            return new DataSource(sourceUri.substring("file:///android_asset/".length()));
        } else {
            ButtonDialog.Builder.debugWarn("unsupported scheme %s, %s", prefix, sourceUri);
            result = null;
            return result;
        }
    }

    /**
     * Puts one request at the head so it is considered before everything already waiting.
     */
    public final synchronized void insertRequest(UrlRequest req) {
        try {
            this.pendingRequests.add(0, req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        awakeTasks();
    }

    /**
     * Walks the list backwards with addFirst so the batch keeps its order at the head: inserting
     * [a, b] into [x] gives [a, b, x]. Nulls are skipped.
     */
    public final synchronized void insertRequests(List reqs) {
        try {
            int i = reqs.size() - 1;
            while (i >= 0) {
                UrlRequest req = (UrlRequest) reqs.get(i);
                if (req != null) {
                    this.pendingRequests.addFirst(req);
                }
                i--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        awakeTasks();
    }

    /**
     * Same naming as cachedFile, so both map a URL to one file name.
     */
    @Override
    protected final String keyToStoreName(String key) {
        return FileUtils.md5(stripHost(key));
    }

    public final synchronized void onConnectionEstablished() {
    }

    public final void onConnectionLost() {
    }

    public final void onSessionIdUpdated(String oldSidStr, String newSidStr) {
    }

    @Override
    protected final void prepareCacheDir() {
        // Private to the app: the web views read the files through the content provider.
        this.cacheDir = this.context.getDir(this.cacheDirName, Context.MODE_PRIVATE);
        collectAssets();
    }

    /**
     * A consumer arriving cancels any scheduled clear.
     */
    public final void registerResourceConsumer(ResourceConsumer consumer) {
        if (this.clearTask != null) {
            this.clearTask.cancelled = true;
            this.clearTask = null;
        }
        this.resourceConsumers.registerResourceConsumer(consumer);
    }

    public final String relativeUriFromPapayaUri(String uri) {
        int schemeEnd = uri.indexOf("://");
        if (schemeEnd == -1) {
            return uri;
        }
        return uri.substring(schemeEnd + 3);
    }

    /**
     * A pending request is simply dequeued with no callback; a running one has its task cancelled,
     * its slot freed and the queue advanced. Returns false for null, for a request in neither
     * list, or on an exception.
     */
    public final boolean removeRequest(UrlRequest request) {
        boolean removed;
        if (request == null) {
            removed = false;
        } else {
            synchronized (this) {
                try {
                    if (this.pendingRequests.contains(request)) {
                        this.pendingRequests.remove(request);
                        removed = true;
                    } else {
                        int i = 0;
                        while (i < this.activeTasks.size()) {
                            DownloadTask task = (DownloadTask) this.activeTasks.get(i);
                            if (task.getRequest() == request) {
                                task.cancelTask();
                                this.activeTasks.remove(i);
                                awakeTasks();
                                return true;
                            }
                            i++;
                        }
                        removed = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    removed = false;
                }
            }
        }
        return removed;
    }

    /**
     * Writes to the URL's cache path, looked up without an existence check; failures are only
     * printed.
     */
    public final synchronized void saveCacheWebFile(String url, byte[] data) {
        try {
            FileUtils.writeBytesToFile(cachedFile(url, false), data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most one login in flight. Without network it retries every 1500 ms until available;
     * a null context counts as available. The login task runs outside activeTasks, so it does not
     * take one of the four slots.
     */
    public final synchronized void tryLogin() {
        if (this.loginRequest == null) {
            Context context = SocialManager.getInstance().getApplicationContext();
            if (context == null || WebBridge.isNetworkAvailable(context)) {
                ButtonDialog.Builder.debugWarn("send login request");
                this.loginRequest = new LoginRequest();
                new DownloadTask(this.loginRequest, this).execute();
            } else {
                UiHelper.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        tryLogin();
                    }
                }, 1500L);
            }
        }
    }

    /**
     * When the last consumer leaves and no clear is already scheduled, clearCache is queued to run
     * after 180000 ms, three minutes.
     */
    public final void unregisterResourceConsumer(ResourceConsumer consumer) {
        this.resourceConsumers.unregisterResourceConsumer(consumer);
        try {
            if (this.resourceConsumers.size() == 0 && this.clearTask == null) {
                this.clearTask = new CacheClearTask();
                UiHelper.postDelayed(this.clearTask, 180000L);
            }
        } catch (Exception e) {
            ButtonDialog.Builder.debugWarn("Failed to clear web cache: " + e);
        }
    }
}
