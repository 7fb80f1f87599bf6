package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/*
 * Stand-in for MPAndroidChart's IBarDataSet (the library is served by no registry): what BarChart
 * reads from a set of bars to draw them.
 */
public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The color of the bar at the given entry index. */
    int getColor(int index);

    /** May be null. */
    String getLabel();
}
