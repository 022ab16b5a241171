/*
 * TextView preset with dark-gray text and a 10 dp left indent and no other padding.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public final class IndentedTextView extends TextView {

  public IndentedTextView(Context context) {
    super(context);            
    setTextColor(Color.DKGRAY);
    setPadding(UiHelper.dpToPx(10), 0, 0, 0);
  }

}
