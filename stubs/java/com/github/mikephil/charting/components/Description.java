// Stand-in for MPAndroidChart's chart Description, which Maven Central doesn't serve.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
