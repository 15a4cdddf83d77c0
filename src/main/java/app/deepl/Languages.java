/*
 * Holds the result of u_2.q over all LanguageType values, computed once at class load.
 */
package app.deepl;

import i3.u_2;

import com.syladex.core.languages.LanguageType;

public abstract class Languages {
    public static final s9.b_2 entries = u_2.q(LanguageType.values());
}
