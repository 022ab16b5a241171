/*
 * A TextView that differs from the platform default only by starting with black text.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public final class BubbleTextView extends TextView {

    public BubbleTextView(Context context) {
        super(context);
        setTextColor(Color.BLACK);
    }
}
