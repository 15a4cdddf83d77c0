/*
 * Holds two languages in id-ascending stored order plus a reversed flag that records a swap.
 * getFirst, getSecond, getBySlot, equals and hashCode read through IndexType.getType(reversed),
 * which turns a caller-facing slot into a stored index. The Stored accessors and the variant
 * checks read the list directly. The list contents and the flag are public and mutable.
 */
package app.grammar;

import java.util.ArrayList;
import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IndexType;

public final class LanguagePair2 implements LanguagePair {
    /**
     * Every constructor leaves exactly two elements; indexes 0 and 1 are the stored order, not
     * necessarily what callers see.
     */
    public final ArrayList<LanguageType> languages;
    public boolean reversed;


    /**
     * Defaults to ENG then SPA, not reversed; the copy constructors start here and then overwrite
     * these values.
     */
    public LanguagePair2() {
        this.reversed = false;
        this.languages = new ArrayList<>(2);
        this.languages.add(LanguageType.ENG);
        this.languages.add(LanguageType.SPA);
    }

    public LanguageType getFirst() {
        IndexType keyForCurrentAccess = IndexType.FIRST;
        // The reversed flag translates the caller-facing slot into a stored list index.
        IndexType resolvedSide = keyForCurrentAccess.getType(reversed);
        return languages.get(resolvedSide.index);
    }

    public LanguageType getSecond() {
        IndexType keyForCurrentAccess = IndexType.SECOND;
        IndexType resolvedSide = keyForCurrentAccess.getType(reversed);
        return languages.get(resolvedSide.index);
    }

    public LanguageType getFirstStored() {
        return languages.get(0);
    }

    public LanguageType getSecondStored() {
        return languages.get(1);
    }

    // Longer names some callers use for the members above.
    public LanguageType getFirstLanguage() {
        return getFirst();
    }

    public LanguageType getSecondLanguage() {
        return getSecond();
    }

    public LanguageType getFirstOriginalLanguage() {
        return getFirstStored();
    }

    public LanguageType getSecondOriginalLanguage() {
        return getSecondStored();
    }

    public LanguageType getLanguage(final IndexType slot) {
        return getBySlot(slot);
    }

    public IndexType getSlotOf(final LanguageType language) {
        IndexType result = null;
        if(language != null && languages.contains(language)) {
            // Decides by id against the language currently in the FIRST slot; any other contained
            // language must be in SECOND. Returns null for a null or absent language.
            IndexType keyForGivenLanguage = ((LanguageType) getBySlot(IndexType.FIRST)).id == ((LanguageType) language).id
                    ? IndexType.FIRST
                    : IndexType.SECOND;
            result = keyForGivenLanguage;
        }
        return result;
    }

    public LanguageType getBySlot(final IndexType slot){
        final IndexType resolvedSide = slot.getType(reversed);
        return languages.get(resolvedSide.index);
    }

    public void setLanguages(LanguageType first, LanguageType second) {
        if(first != null && second != null) {
            // Stores the lower id first and records the swap in reversed; for example, ids 7 and 3
            // give stored [3, 7] with reversed true. Equal ids keep the given order, not reversed;
            // a null argument leaves the pair unchanged.
            if(((LanguageType) first).id <= ((LanguageType) second).id) {
                languages.set(0, first);
                languages.set(1, second);
                reversed = false;
            } else { // first > second
                languages.set(1, first);
                languages.set(0, second);
                reversed = true;
            }
        }
    }

    public boolean isMarked() {
        LanguageType first = getFirst();
        LanguageType second = getSecond();
        // True when either caller-facing language reports isSpecial.
        return first != null && second != null
                && (((LanguageType) first).isSpecial() || ((LanguageType) second).isSpecial());
    }

    // existing + variants
    public boolean isCovered(LanguageType language) {
        // Checks exact membership first; only if that fails and the language has variants is it
        // tested as a variant of either stored language.
        boolean result = languages.contains(language);
        if(!result && LanguageType.hasVariants(language)) {
            boolean variantFirst = LanguageType.isVariantOf(language, languages.get(0));
            boolean variantSecond = LanguageType.isVariantOf(language, languages.get(1));
            result = variantFirst || variantSecond;
        }

        return result;
    }

    public boolean containsBoth(LanguageType language1, LanguageType language2) {
        boolean result = false;
        if(languages.contains(language1) && languages.contains(language2)) {
            result = true;
        }
        return result;
    }

    public LanguageType getPartner(final LanguageType language) {
        LanguageType result = null;
        if(languages.contains(language) && language != null) {
            // Matches by id against the caller-facing first language and returns the other
            // caller-facing one. Returns null when the language is null or not in the pair.
            result = ((LanguageType) getFirst()).id == ((LanguageType) language).id
                    ? getSecond()
                    : getFirst();
        }
        return result;
    }

    public LanguageType findMatch(final LanguageType language) {
        LanguageType result = null;
        // An exact member returns its caller-facing partner. Otherwise a variant of stored index 0
        // returns stored index 1, and the reverse, read without the reversed mapping. Returns null
        // when nothing matches.
        if(languages.contains(language)) {
            result = getPartner(language);
        } else {
            // check by variants
            if(LanguageType.hasVariants(language)) {
                final boolean isVariantOfFirst = LanguageType.isVariantOf(language, languages.get(0));
                final boolean isVariantOfSecond = LanguageType.isVariantOf(language, languages.get(1));
                if(isVariantOfFirst) {
                    result = languages.get(1);
                } else if(isVariantOfSecond){
                    result = languages.get(0);
                }
            }
        }
        return result;
    }

    public LanguagePair2 normalized() {
        LanguagePair2 result = new LanguagePair2();

        LanguageType first = languages.get(0);
        LanguageType second = languages.get(1);

        // The result starts not reversed. An out-of-order list is swapped and the flag set to
        // true; an ordered list keeps this pair's flag.
        if(((LanguageType) first).id > ((LanguageType) second).id) {
            result.reversed = !result.reversed;
            result.languages.set(0, second);
            result.languages.set(1, first);

        } else {
            result.reversed = reversed;
            result.languages.set(0, first);
            result.languages.set(1, second);
        }

        return result;
    }

    public LanguagePair2 normalizedCopy() {
        LanguagePair2 result = new LanguagePair2();

        LanguageType first = languages.get(0);
        LanguageType second = languages.get(1);

        // Same reordering as normalized, but an already ordered list gets reversed false instead
        // of this pair's flag.
        if(((LanguageType) first).id > ((LanguageType) second).id) {
            result.reversed = true;
            result.languages.set(0, languages.get(1));
            result.languages.set(1, languages.get(0));

        } else {
            result.reversed = false;
            result.languages.set(0, languages.get(0));
            result.languages.set(1, languages.get(1));

        }

        return result;
    }

    @Override
    public boolean equals(final Object another) {
        boolean result = false;

        if (this == another) {
            result = true;
        } else if (another == null || getClass() != another.getClass()) {
            result = false;
        } else{
            // Equality depends on what getBySlot returns for each slot, not on the stored list or
            // flag alone; hashCode hashes the same two slots to stay consistent with it.
            LanguagePair2 anotherLanguagePair = (LanguagePair2) another;
            if(languages == null ) {
                if(anotherLanguagePair.languages == null) {
                    result = true;
                }
            } else {
                if(getBySlot(IndexType.FIRST).equals(anotherLanguagePair.getBySlot(IndexType.FIRST))
                        && getBySlot(IndexType.SECOND).equals(anotherLanguagePair.getBySlot(IndexType.SECOND))) {
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result;
        if (languages == null) {
            result = 0;
        } else {
            result = 1;
            // Hash follows caller-facing order, matching equals.
            result = result * 31 + getBySlot(IndexType.FIRST).hashCode();
            result = result * 31 + getBySlot(IndexType.SECOND).hashCode();
        }
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        super.clone();
        // The copy comes from the copy constructor: a new list holding the same LanguageType
        // elements, with the same flag.
        return new LanguagePair2(this);
    }

    public LanguagePair2(final LanguagePair2 languagePair2) {
        this();
        this.languages.clear();
        // this() first builds the default ENG/SPA list, which is cleared so the result holds
        // exactly the source's elements.
        this.languages.addAll(languagePair2.languages);
        this.reversed = languagePair2.reversed;
    }
    public LanguagePair2(LanguagePair languagePair) {
        this();
        // Another LanguagePair implementation fails this cast with ClassCastException; null keeps
        // the default ENG/SPA pair.
        LanguagePair2 languagePair2 = (LanguagePair2) languagePair;
        if(languagePair2 != null) {
            this.languages.clear();
            this.languages.addAll(languagePair2.languages);
            this.reversed = languagePair2.reversed;
        }
    }
}
