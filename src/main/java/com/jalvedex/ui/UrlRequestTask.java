package com.jalvedex.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONTokener;

/**
 * Runs one UrlRequest in the background (DownloadTask does the transfer) and holds its answer.
 * On the main thread it hands the commands of a dispatchable request's answer to
 * SocialManager.handleResponse, then reports connectionFinished (status 200) or
 * connectionFailed(status) to its delegate, or, without one, to the request's delegate.
 */
public abstract class UrlRequestTask extends AsyncTask<Object, Void, Integer> {
    public interface Delegate {
        public void connectionFailed(UrlRequestTask task, int code);

        public void connectionFinished(UrlRequestTask task);
    }

    /** Decoded pictures by url, shared by every task. */
    private static final BitmapCache bitmapCache = new BitmapCache(50);

    protected UrlRequest request;
    protected byte[] data;
    protected long dataLength;
    protected URL redirectUri;
    protected Delegate delegate;

    public UrlRequestTask(UrlRequest request) {
        this(request, null);
    }

    public UrlRequestTask(UrlRequest request, Delegate delegate) {
        this.request = request;
        this.delegate = delegate;
    }

    private static String bitmapKey(URL url, boolean rounded) {
        // The plain and rounded pictures of one url are cached under different keys.
        return rounded ? url.toString() + "#rounded" : url.toString();
    }

    /**
     * The picture of url if a task has decoded it before and it is still in memory, else null.
     */
    public static Bitmap getCachedBitmap(URL url, boolean rounded) {
        if (url == null) {
            return null;
        }
        // Every access goes through this lock, since tasks may read and fill the cache from
        // different threads.
        synchronized (bitmapCache) {
            return bitmapCache.get(bitmapKey(url, rounded));
        }
    }

    public abstract void cancelTask();

    /**
     * Hands each command of the answer, a JSON array of arrays, to SocialManager.handleResponse.
     * Answers that are not an array (a query's JSON object, for example) carry no commands.
     */
    private void dispatchResponse() {
        String content = StringUtils.utf8String(getData(), null);
        if (content == null) {
            return;
        }
        try {
            // Only the first JSON value is read; any text after it is ignored.
            Object value = new JSONTokener(content).nextValue();
            if (value instanceof JSONArray) {
                JSONArray commands = (JSONArray) value;
                for (int i = 0; i < commands.length(); i++) {
                    // Entries that are not arrays give null and are skipped.
                    JSONArray command = commands.optJSONArray(i);
                    if (command != null) {
                        SocialManager.getInstance().handleResponse(command);
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop, and commands handled before it stay handled.
            ButtonDialog.Builder.debugWarn("Failed to dispatch the response of %s: %s", request, e);
        }
    }

    public final void fireConnectionFailedToRequest(int code) {
        Delegate requestDelegate = request.getDelegate();
        if (requestDelegate != null) {
            requestDelegate.connectionFailed(this, code);
        }
    }

    public final void fireConnectionFinishedToRequest() {
        Delegate requestDelegate = request.getDelegate();
        if (requestDelegate != null) {
            requestDelegate.connectionFinished(this);
        }
    }

    /**
     * The answer decoded as a picture, with rounded corners if asked, and kept in the shared
     * cache under the request's url.
     */
    public final Bitmap getBitmap(boolean rounded) {
        URL url = request.getUrl();
        Bitmap bitmap = url != null ? getCachedBitmap(url, rounded) : null;
        if (bitmap == null) {
            byte[] bytes = getData();
            if (bytes != null) {
                // Bytes that are not a picture give null, and nothing is cached.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null && rounded) {
                    bitmap = UiHelper.getRoundedCornerBitmap(bitmap);
                }
                if (bitmap != null && url != null) {
                    synchronized (bitmapCache) {
                        bitmapCache.put(bitmapKey(url, rounded), bitmap);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * The answer's bytes: those read into memory, or else those of the request's save file, where
     * a cacheable request's answer goes.
     */
    public final byte[] getData() {
        // Once read from the file, the bytes are kept, so later changes to the file are not seen.
        // dataLength is not updated by this.
        if (data == null) {
            File saveFile = request.getSaveFile();
            if (saveFile != null && saveFile.exists()) {
                data = FileUtils.dataFromFile(saveFile);
            }
        }
        return data;
    }

    public final long getDataLength() {
        return dataLength;
    }

    public final URL getRedirectUri() {
        return redirectUri;
    }

    public final UrlRequest getRequest() {
        return request;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A missing result is reported as a failure with code -1.
        int code = result != null ? result.intValue() : -1;
        // Only 200 counts as success; any other code, including other 2xx codes, goes to
        // connectionFailed.
        if (code == HttpURLConnection.HTTP_OK) {
            if (request.isDispatchable()) {
                // Commands are handled before any delegate hears connectionFinished.
                dispatchResponse();
            }
            // The task's own delegate replaces the request's; only one of the two is ever told.
            if (delegate != null) {
                delegate.connectionFinished(this);
            } else {
                fireConnectionFinishedToRequest();
            }
        } else if (delegate != null) {
            delegate.connectionFailed(this, code);
        } else {
            fireConnectionFailedToRequest(code);
        }
    }

    public final void setData(byte[] data) {
        this.data = data;
        // setDataLength can later set a length that differs from the array.
        this.dataLength = data != null ? data.length : 0L;
    }

    public final void setDataLength(long dataLength) {
        this.dataLength = dataLength;
    }

    public final void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public final void setRedirectUri(URL redirectUri) {
        this.redirectUri = redirectUri;
    }
}
