/*
 * Builds a lookup table sized to the number of c0_2 values, mapping indices 0, 1 and 2 to 1, 2 and
 * 3. Each write sits in its own try for NoSuchFieldError, and unset slots stay 0.
 */
package ha;

public abstract class a0_2 {
    public static final int[] $SwitchMap$ha$c0_2;

    static {
        int[] map = new int[c0_2.values().length];
        try {
            c0_2 variance = c0_2.INVARIANT;
            map[0] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            c0_2 variance = c0_2.INVARIANT;
            map[1] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            c0_2 variance = c0_2.INVARIANT;
            map[2] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        $SwitchMap$ha$c0_2 = map;
    }
}
