/*
 * Builds an ordinal table for switching over LanguageType, marking ZHO_TRAD with 1 and every other
 * constant with 0.
 */
package app.deepl;

import com.syladex.core.languages.LanguageType;

public abstract class LanguageSwitchMap {
    public static final int[] $SwitchMap$app$grammar$LanguageType;

    static {
        int[] ordinals = new int[LanguageType.values().length];
        // A missing constant leaves its slot at 0 rather than failing class loading.
        try {
            ordinals[LanguageType.ZHO_TRAD.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$app$grammar$LanguageType = ordinals;
    }
}
