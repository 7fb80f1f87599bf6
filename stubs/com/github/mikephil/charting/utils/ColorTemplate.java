package com.github.mikephil.charting.utils;

import android.graphics.Color;

/*
 * Stand-in for MPAndroidChart's ColorTemplate (the library is served by no registry): the one
 * color the app takes from it.
 */
public final class ColorTemplate {

    private ColorTemplate() {
    }

    /** Android's holo blue, #33B5E5. */
    public static int getHoloBlue() {
        return Color.rgb(0x33, 0xB5, 0xE5);
    }
}
