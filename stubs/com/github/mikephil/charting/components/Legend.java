package com.github.mikephil.charting.components;

/*
 * Stand-in for MPAndroidChart's Legend (the library is served by no registry): only its enabled
 * flag is kept; the stand-in BarChart draws no legend.
 */
public class Legend extends ComponentBase {
}
