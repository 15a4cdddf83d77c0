/*
 * Builds a table sized to the number of c0_2 values, mapping index 1 to 1, index 0 to 2 and index
 * 2 to 3. A NoSuchFieldError skips only its own entry, leaving that slot at 0.
 */
package ha;

public abstract class h0_2 {
    public static final int[] $SwitchMap$ha$c0_2;

    static {
        int[] map = new int[c0_2.values().length];
        try {
            c0_2 variance = c0_2.INVARIANT;
            map[1] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            c0_2 variance = c0_2.INVARIANT;
            map[0] = 2;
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
