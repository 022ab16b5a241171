/*
 * Static colour lookup keyed by style: 1 for light, 2 for dark. currentColors is fixed to the
 * accent table, so color(1) gives white and color(2) gives black.
 */
package com.jalvedex.ui;

import android.graphics.Color;

import java.util.HashMap;

public final class ColorPalette {
    private static final int STYLE_LIGHT = 1;
    private static final int STYLE_DARK = 2;

    private static final HashMap labelColors = new HashMap();
    private static final HashMap backgroundColors = new HashMap();
    private static final HashMap accentColors = new HashMap();

    private static HashMap currentColors = accentColors;

    static {
        labelColors.put(STYLE_LIGHT, Color.BLACK);
        backgroundColors.put(STYLE_LIGHT, Color.parseColor("#EFEDE7"));
        accentColors.put(STYLE_LIGHT, Color.WHITE);

        labelColors.put(STYLE_DARK, Color.WHITE);
        backgroundColors.put(STYLE_DARK, Color.BLACK);
        accentColors.put(STYLE_DARK, Color.BLACK);
    }

    public static int color(int colorIndex) {
        // Any other index finds no entry, and unboxing the null throws NullPointerException.
        return ((Integer) currentColors.get(colorIndex)).intValue();
    }

}
