/*
 * Wraps two translation entries in a mutable list, finds an entry by language id, and turns the
 * two entry languages into a LanguagePair2.
 */
package app.grammar;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.List;
import com.syladex.core.languages.LanguageType;

public final class TranslationPairs  {

    public final ArrayList<TranslationEntry> entries;

    public TranslationPairs(TranslationEntry first, TranslationEntry second) {
        List<TranslationEntry> list = CollectionsKt.listOf(new TranslationEntry[]{first, second});
        ArrayList<TranslationEntry> entryList = new ArrayList<>();
        entryList.addAll(list);
        this.entries = entryList;
    }

    public TranslationEntry findByLanguage(LanguageType language) {
        return entries.stream().filter(entry -> entry.language.id == language.id).findFirst().orElse(null);
    }

    public LanguagePair2 toPair() {
        LanguagePair2 result = null;
        if(entries.size() == 2) {
            result = new LanguagePair2();
            // Entry languages are stored in list order with reversed left false, without the id
            // sorting that setLanguages applies. Any list size other than two yields null.
            result.languages.set(0, entries.get(0).language);
            result.languages.set(1, entries.get(1).language);
        }
        return result;
    }
}
