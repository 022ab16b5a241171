/*
 * Single shared pool of PapayaWebView objects, kept in a free list and an active list. getWebView
 * counts back-to-back requests from the same controller and asks WebViewController to free views
 * when the pool is crowded. It prefers a free view already showing the wanted URL, takes the
 * oldest free view only once the pool holds four or more, and otherwise creates one; every view
 * handed out joins the active list. freeWebView hides and detaches a view and moves it to the free
 * list. dispose destroys the free views and forgets the active ones.
 */
package com.jalvedex.ui;

import android.view.View;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

public final class WebViewPool implements Disposable {
    private static WebViewPool instance;
    private ArrayList freeViews;
    private ArrayList activeViews;
    private WeakReference owner;
    private int ownerRequests;

    static {
        instance = new WebViewPool();
    }

    private WebViewPool() {
        freeViews = new ArrayList(8);
        activeViews = new ArrayList(8);
        ownerRequests = 0;
    }

    public static WebViewPool getInstance() {
        return instance;
    }

    @Override
    public final void dispose() {
        freeWebViews();
        activeViews.clear();
    }

    /**
     * Returns the first free view that is reusable, was loaded from a URL rather than a string and
     * has the same URL text, or -1 if none matches; a null url gives -1.
     */
    protected final int findReuseWebViewIndex(URL url) {
        if (url != null) {
            String urlString = url.toString();

            for (int i = 0; i < freeViews.size(); i++) {
                PapayaWebView view = (PapayaWebView) freeViews.get(i);
                if (view.isReusable() && !view.isLoadFromString() && view.getPapayaURL() != null
                        && urlString.equals(view.getPapayaURL().toString())) {
                    return i;
                }
            }
        }

        return -1;
    }

    public final void freeWebView(PapayaWebView view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            // Detaching controller and delegate keeps a pooled view from calling back into its old
            // owner.
            view.setController(null);
            view.setDelegate(null);
            freeViews.add(view);
            activeViews.remove(view);
        }
    }

    public final void freeWebViews() {
        try {
            for (int i = 0; i < freeViews.size(); i++) {
                try {
                    PapayaWebView view = (PapayaWebView) freeViews.get(i);
                    UiHelper.removeFromSuperView(view);
                    // Lets the page know before the view is closed; one failing view does not stop
                    // the rest.
                    view.noWarnCallJS("webdestroyed", "webdestroyed();");
                    view.close();
                } catch (Exception e) {
                    ButtonDialog.Builder.debugWarn("Failed to free view: %s", e);
                }
            }
        } catch (Exception e) {
            ButtonDialog.Builder.debugWarn("Failed to free views: %s", e);
        }

        freeViews.clear();
    }

    public final PapayaWebView getWebView(WebViewController controller) {
        return getWebView(controller, null, null);
    }

    // Hands out a pooled web view, reusing one already showing the url when possible
    // and keeping the pool at about four views in total
    public final PapayaWebView getWebView(WebViewController controller, URL url, ResultHolder reuse) {
        if (reuse != null) {
            // Reset first so the holder reads FALSE unless a matching view is reused.
            reuse.value = Boolean.FALSE;
        }

        // Counts consecutive requests by the same controller; a different controller restarts the
        // count at 1.
        if (owner != null && owner.get() == controller) {
            ownerRequests++;
        } else {
            owner = new WeakReference(controller);
            ownerRequests = 1;
        }

        if (activeViews.size() > 4) {
            WebViewController.freeWebViews(1, controller, true);
        }

        final int reuseIndex = findReuseWebViewIndex(url);
        if (reuseIndex != -1) {
            ownerRequests--;
        } else if (freeViews.size() < ownerRequests && freeViews.size() + activeViews.size() >= 4) {
            WebViewController.freeWebViews(1, controller, false);
        }

        PapayaWebView pooledView = null;
        if (!freeViews.isEmpty()) {
            PapayaWebView view = null;

            if (reuseIndex != -1) {
                view = (PapayaWebView) freeViews.remove(reuseIndex);
                if (reuse != null) {
                    reuse.value = Boolean.TRUE;
                }
            }

            // Below four views in total a new one is created instead; for example, 1 free plus 2
            // active gives 3, so the pool grows.
            if (view == null && freeViews.size() + activeViews.size() >= 4) {
                view = (PapayaWebView) freeViews.remove(0);
            }

            pooledView = view;
        }

        final PapayaWebView result = pooledView != null ? pooledView : new PapayaWebView(
                controller.getContext());
        activeViews.add(result);
        controller.configWebView(result);

        return result;
    }

}
