package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for MPAndroidChart's BarData (the library is served by no registry): the sets of bars
 * one BarChart draws, and the width of a bar in x units.
 */
public class BarData {

    private final List<IBarDataSet> dataSets;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets != null ? new ArrayList<>(dataSets) : new ArrayList<>();
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    /** A bar is 0.85 x units wide, leaving a gap between bars one unit apart. */
    public float getBarWidth() {
        return 0.85f;
    }
}
