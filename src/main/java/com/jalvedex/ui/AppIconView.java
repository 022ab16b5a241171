/*
 * Shows an app's icon by URL, but only once the app's id is present in the session's shared remote
 * string cache. setApp either clears the image and stops listening (id 0), loads at once when the
 * entry exists, or registers as a monitor so onDataStateChanged can load it later.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class AppIconView extends WebImageView implements DataStateListener {
    private int appId;

    public AppIconView(Context context) {
        super(context);
    }

    /**
     * Relative icon URL; appId 42 gives "appicon?id=42".
     */
    public static String composeAppIconUrl(int appId) {
        return "appicon?id=" + appId;
    }

    public final int getAppID() {
        return this.appId;
    }

    @Override
    public final boolean onDataStateChanged(DataObservable obs) {
        boolean handled = false;
        RemoteStringCache imgPathCache = Session.getInstance().invites;
        imgPathCache.get(this.appId);
        if (imgPathCache.contains(this.appId)) {
            setImageUrl(composeAppIconUrl(this.appId));
            handled = true;
        }
        return handled;
    }

    public final void setApp(int appId) {
        this.appId = appId;
        RemoteStringCache imgPathCache = Session.getInstance().invites;
        if (appId == 0) {
            setImageUrl(null);
            imgPathCache.unregisterMonitor(this);
        } else if (imgPathCache.contains(appId)) {
            setImageUrl(composeAppIconUrl(appId));
        } else {
            // Not cached yet: listen for cache changes; onDataStateChanged sets the URL once
            // contains succeeds and returns true.
            imgPathCache.registerMonitor(this);
        }
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        int visibility;
        super.setImageDrawable(drawable);
        // The view takes no space without an image.
        if (drawable == null) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        setVisibility(visibility);
    }
}
