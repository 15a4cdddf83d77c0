package app.grammar;

import java.util.ArrayList;

public abstract class LanguageNames {
    static {
        new ArrayList<>();
    }
    
    /**
     * A null language gives "English"; otherwise the display name, or fallbackName when that is
     * null or empty.
     */
    public static String getDisplayName(final Language language) {
        String result = language != null
                ? ((Language3) language).displayName
                : "English";
        if(result == null || result. isEmpty()) {
            result = ((Language3) language).fallbackName;
        }
        
        return result;
    }
    
    /**
     * Same rule, using the upper-cased label.
     */
    public static String getUpperCaseName(final Language language) {
        String result = language != null
                ? ((Language3) language).label.toUpperCase()
                : "English";
        if(result == null || result. isEmpty()) {
            result = ((Language3) language).fallbackName;
        }
        
        return result;
    }
}
