/*
 * Axis that adds minimum and maximum label counts to AxisBase.
 */
package app.chart.axis;

final public class YAxis extends AxisBase {
    public int minimumLabelCount;
    public int maximumLabelCount;
}
