package com.jalvedex.social;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named query to the social server (SocialManager.submitQuery). Its payload is the JSON text
 * {"query": name, "params": {key: value, ...}}; binary values are sent as Base64 text. The
 * server's answer, or the failure, goes to the query's delegate.
 */
public final class PPYSocialQuery {
    public interface QueryDelegate {
        public void onQueryResponse(PPYSocialQuery query, JSONObject response);

        public void onQueryFailed(PPYSocialQuery query, String error);
    }

    private final String queryName;
    private final JSONObject params = new JSONObject();
    private final QueryDelegate queryDelegate;

    public PPYSocialQuery(String queryName, QueryDelegate queryDelegate) {
        this.queryName = queryName;
        this.queryDelegate = queryDelegate;
    }

    public void put(String key, Object value) {
        if (value instanceof byte[]) {
            // NO_WRAP keeps the Base64 text on one line inside the JSON string.
            value = Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        }
        try {
            params.put(key, value);
        } catch (JSONException e) {
            // JSONObject rejects a null key and NaN or infinite numbers; these come back as a bad
            // argument.
            throw new IllegalArgumentException(e);
        }
    }

    public String getPayloadString() {
        // Built anew on each call, so it holds every param put up to now.
        JSONObject payload = new JSONObject();
        try {
            payload.put("query", queryName);
            payload.put("params", params);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return payload.toString();
    }

    public QueryDelegate getQueryDelegate() {
        return queryDelegate;
    }

    /**
     * Nothing cancels a query yet; SocialQueryRequest drops it only when it times out.
     */
    public boolean isCanceled() {
        return false;
    }
}
