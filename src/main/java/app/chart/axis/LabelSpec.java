/*
 * Plain mutable holder for a label's text, digit count, bounds and count.
 */
package app.chart.axis;

final public class LabelSpec {
    public String text;
    public int digits;
    public float minimum;
    public float maximum;
    public int count;
}
