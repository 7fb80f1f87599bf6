package com.github.mikephil.charting.components;

/*
 * Stand-in for MPAndroidChart's Description (the library is served by no registry): only its
 * enabled flag is kept; the stand-in BarChart draws no description text.
 */
public class Description extends ComponentBase {
}
