package blur;

/**
 * Settings of one blur: the size of the result, the blur radius in pixels of the sampled image, and the
 * sampling factor by which the source is scaled down before blurring.
 */
public class BlurOptions {
    public int width;
    public int height;
    public int radius = 25;
    public int sampling = 1;
}
