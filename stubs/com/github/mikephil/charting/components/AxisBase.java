package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/*
 * Stand-in for MPAndroidChart's AxisBase (the library is served by no registry): what BarChart
 * reads from an axis when it draws it (grid lines, a fixed minimum, the label formatter).
 */
public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private Float axisMinimum;
    private ValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Fixes the lowest value of the axis instead of deriving it from the data. */
    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    /** The fixed minimum, or null when the axis starts from the data. */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /** The label formatter, or null for plain numbers. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
