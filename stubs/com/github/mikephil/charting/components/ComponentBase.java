package com.github.mikephil.charting.components;

/*
 * Stand-in for MPAndroidChart's ComponentBase (the library is served by no registry): the enabled
 * flag shared by the chart's axes, legend and description.
 */
public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
