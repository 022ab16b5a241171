package com.jalvedex.ui;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports every scroll to its listener (TabBarView shows or hides its
 * arrows from it).
 */
public final class TabScrollView extends HorizontalScrollView {
    /**
     * Null until setDelegate runs; only one listener is kept, and each call replaces the last.
     */
    private ScrollChangeListener delegate;

    public TabScrollView(Context context) {
        super(context);
    }

    public void setDelegate(ScrollChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // The superclass handles the change first, and then the delegate, if any, is told.
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (delegate != null) {
            delegate.scrollChanged(left, top, oldLeft, oldTop);
        }
    }

    public interface ScrollChangeListener {
        void scrollChanged(int left, int top, int oldLeft, int oldTop);
    }
}
