// Stand-in for MPAndroidChart's Legend, which Maven Central doesn't serve.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
