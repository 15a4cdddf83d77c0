package app.deepl;

import app.grammar.Language3;

public abstract class LanguageSwitchMap {
    public static final int[] $SwitchMap$app$grammar$Language3;

    static {
        // Constants not set below stay 0, so only ZHO_TRAD maps to 1.
        int[] ordinals = new int[Language3.values().length];
        try {
            ordinals[Language3.ZHO_TRAD.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$app$grammar$Language3 = ordinals;
    }
}
