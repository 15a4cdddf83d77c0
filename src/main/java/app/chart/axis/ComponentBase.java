package app.chart.axis;

import android.graphics.Color;

/**
 * Base class for all components that are added to a chart.
 *
 */
public abstract class ComponentBase {

    /**
     * flag that indicates if this component is enabled or not
     */
    public boolean enabled = true;

    /**
     * the offset on the x-axis at which the component is drawn
     */
    public float xOffset = 5f;

    /**
     * the offset on the y-axis at which the component is drawn
     */
    public float yOffset = 5f;

    /**
     * the text size of the component
     */
    public float textSize = com.github.mikephil.charting.utils.Utils.convertDpToPixel(10f);

    /**
     * the text color of the component
     */
    public int textColor = Color.BLACK;

}
