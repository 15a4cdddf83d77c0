/*
 * Static helpers that turn a LanguageType into a readable name, falling back to fallbackName when
 * the primary name is null or empty.
 */
package app.grammar;

import java.util.ArrayList;
import com.syladex.core.languages.LanguageType;

public abstract class LanguageNames {
    static {
        new ArrayList<>();
    }
    
    public static String getDisplayName(final LanguageType language) {
        // A null language yields "English", which is not empty, so the fallback lookup is then
        // skipped.
        String result = language != null
                ? ((LanguageType) language).displayName
                : "English";
        if(result == null || result. isEmpty()) {
            result = ((LanguageType) language).fallbackName;
        }
        
        return result;
    }
    
    public static String getUpperCaseName(final LanguageType language) {
        String result = language != null
                ? ((LanguageType) language).label.toUpperCase()
                : "English";
        if(result == null || result. isEmpty()) {
            result = ((LanguageType) language).fallbackName;
        }
        
        return result;
    }
}
