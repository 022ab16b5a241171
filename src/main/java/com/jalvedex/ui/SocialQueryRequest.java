/*
 * Sends a social query as a dispatchable request to the "query" URL, with the query's payload as
 * its "payload" parameter. It serves as its own delegate, turning connection results into the
 * query delegate's response or failure callbacks.
 */
package com.jalvedex.ui;

import com.jalvedex.social.PPYSocialQuery;

import java.util.HashMap;

import org.json.JSONObject;

public final class SocialQueryRequest extends UrlRequest implements UrlRequestTask.Delegate {
    private PPYSocialQuery query;
    /**
     * Set when the object is built; isExpired measures age from here.
     */
    private long startTime = System.currentTimeMillis();

    public SocialQueryRequest(PPYSocialQuery query) {
        super();
        this.query = query;
        HashMap params = new HashMap(1);
        params.put("payload", query.getPayloadString());
        this.url = PhotoSaver.createURL(PhotoSaver.compositeUrl("query", params),
                SocialConfig.DEFAULT_WEB_URL);
        this.dispatchable = true;
        this.setDelegate(this);
    }

    @Override
    public final void connectionFailed(UrlRequestTask task, int errorCode) {
        PPYSocialQuery.QueryDelegate queryDelegate = query.getQueryDelegate();
        if (queryDelegate != null) {
            queryDelegate.onQueryFailed(query, null);
        }
    }

    @Override
    public final void connectionFinished(UrlRequestTask task) {
        PPYSocialQuery.QueryDelegate queryDelegate = query.getQueryDelegate();
        if (queryDelegate != null) {
            final JSONObject response = PhotoSaver.parseJsonObject(StringUtils.utf8String(task.getData(), "{}"));
            // Only status 1 counts as success; any other value, or a missing status read as 0,
            // reports failure with the response's error string.
            if (PhotoSaver.getJsonInt(response, "status", 0) == 1) {
                queryDelegate.onQueryResponse(query, response);
            } else {
                queryDelegate.onQueryFailed(query, PhotoSaver.getJsonString(response, "error"));
            }
        }
    }

    public final boolean isExpired() {
        // Expired once canceled or older than 45 seconds; for example, 45001 ms after
        // construction.
        return query.isCanceled() || System.currentTimeMillis() - startTime > 45000L;
    }
}
