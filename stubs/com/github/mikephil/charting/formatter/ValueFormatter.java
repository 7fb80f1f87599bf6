package com.github.mikephil.charting.formatter;

/*
 * Stand-in for MPAndroidChart's ValueFormatter (the library is served by no registry): turns an
 * axis value into the label BarChart draws for it.
 */
public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
