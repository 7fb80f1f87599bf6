package com.github.mikephil.charting.components;

/*
 * Stand-in for MPAndroidChart's YAxis (the library is served by no registry): a vertical value
 * axis (BarChart has a left and a right one).
 */
public class YAxis extends AxisBase {
}
