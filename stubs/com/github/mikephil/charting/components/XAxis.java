package com.github.mikephil.charting.components;

/*
 * Stand-in for MPAndroidChart's XAxis (the library is served by no registry): the horizontal axis
 * with the side its labels are drawn on.
 */
public class XAxis extends AxisBase {

    /** The side of the chart the x labels sit on. */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
