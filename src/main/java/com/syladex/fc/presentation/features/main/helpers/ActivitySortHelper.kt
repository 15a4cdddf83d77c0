/*
 * Orders lists of categories and of records in place for a chosen CategorySortingType, building a
 * Comparator that forwards each pair to a private compare function. Both compare functions pick a
 * side from langDirection, find a locale for case-insensitive text comparison, then branch on the
 * sorting type to compare names, creation dates or learning progress. Category names go through
 * compareStringAlphabetical, which orders names that differ only in their digits by numeric value,
 * while record words use plain string comparison. The helper keeps no mutable state; only the two
 * compiled regexes are shared.
 */
package com.syladex.fc.presentation.features.main.helpers

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.enums.CategorySortingType
import com.syladex.fc.statistic.sqlite.IState
import app.util2.Logger
import com.syladex.core.languages.LanguageType as Language
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
class ActivitySortHelper {
    companion object {
        /**
         * Any exception thrown while sorting, including one from the comparator, is logged and not
         * rethrown, so the caller gets no failure signal.
         */
        fun sortCategories(categories: MutableList<IBase>, sortingType: CategorySortingType, langDirection: Boolean) {
            try {
                var comparator = Comparator { b1: IBase, b2: IBase ->
                    compareCategories(langDirection, sortingType,
                            b1, b2)
                }
                categories.sortWith(comparator)
            } catch (e: Exception) {
                Logger.getInstance().logException("ActivitySortHelper::sortCategories", e)
            }
        }

        /**
         * Unlike sortCategories this has no try/catch, so an exception from compareRecords reaches
         * the caller.
         */
        fun sortRecords(records: MutableList<IRecord>, sortingType: CategorySortingType, langDirection: Boolean) {
            var comparator = Comparator { o1: IRecord, o2: IRecord -> compareRecords(langDirection, sortingType, o1, o2) }
            records.sortWith(comparator)
        }

        /**
         * Returns a negative, zero or positive value as Comparator requires; the side and locale
         * are worked out again for every pair, and only b1's language pair decides the locale used
         * for both names.
         */
        private fun compareCategories(langDirection: Boolean, sortingType: CategorySortingType, b1: IBase, b2: IBase): Int {
            val side = LanguageSide.FIRST.getType(langDirection)
            var language: Language? = b1.languagePair.getBySlot(side)
            // Without a locale, fall back to the pair's other language and then to English
            if ((language as Language).locale == null) {
                language = if (b1.languagePair != null) b1.languagePair.getPartner(language) else null
                if (language == null || (language as Language).locale == null) {
                    language = Language.ENG
                }
            }
            var resultCompare = 0
            when (sortingType) {
                // Arguments are swapped: for b1 named "a" and b2 named "b" the result is positive,
                // so "b" is placed first.
                CategorySortingType.ALPHABET_DESCENDING -> resultCompare = compareStringAlphabetical(b2.getName(side).lowercase((language as Language).locale), b1.getName(side).lowercase((language as Language).locale))
                CategorySortingType.CREATION_DATE_DESCENDING -> resultCompare = b2.creationDate.compareTo(b1.creationDate)
                CategorySortingType.CREATION_DATE_ASCENDING -> resultCompare = b1.creationDate.compareTo(b2.creationDate)
                // Categories with no progress and no GAME_LEARNING words sort before started ones;
                // started ones go from the oldest statisticLastUpdateDate to the newest, then
                // fewer GAME_LEARNING words first, and any remaining tie puts the older
                // creationDate first.
                CategorySortingType.LEARNED_DATE_DESCENDING -> {
                    val isB1Started = b1.progress > 0 || b1.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING) > 0
                    val isB2Started = b2.progress > 0 || b2.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING) > 0
                    if (isB1Started && !isB2Started) {
                        resultCompare = 1
                    } else if (!isB1Started && isB2Started) {
                        resultCompare = -1
                    } else if (isB1Started && isB2Started) {
                        resultCompare = b1.statisticLastUpdateDate.compareTo(b2.statisticLastUpdateDate)
                        if (resultCompare == 0) {
                            val progressB1Words = b1.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING)
                            val progressB2Words = b2.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING)
                            if (progressB1Words > progressB2Words) {
                                resultCompare = 1
                            } else if (progressB2Words > progressB1Words) {
                                resultCompare = -1
                            }
                        }
                    }
                    if (resultCompare == 0) resultCompare = b1.creationDate.compareTo(b2.creationDate)
                }
                // Mirror of the branch above: started categories come first, most recently updated
                // first, then more GAME_LEARNING words first, and the newer creationDate wins the
                // last tie.
                CategorySortingType.LEARNED_DATE_ASCENDING -> {
                    val isB1Started: Boolean = b1.progress > 0 || b1.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING) > 0
                    val isB2Started: Boolean = b2.progress > 0 || b2.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING) > 0
                    if (isB1Started && !isB2Started) {
                        resultCompare = -1
                    } else if (!isB1Started && isB2Started) {
                        resultCompare = 1
                    } else if (isB1Started && isB2Started) {
                        resultCompare = b2.statisticLastUpdateDate.compareTo(b1.statisticLastUpdateDate)
                        if (resultCompare == 0) {
                            val progressB1Words: Int = b1.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING)
                            val progressB2Words: Int = b2.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING)
                            if (progressB1Words > progressB2Words) {
                                resultCompare = -1
                            } else if (progressB2Words > progressB1Words) {
                                resultCompare = 1
                            }
                        }
                    }
                    if (resultCompare == 0) resultCompare = b2.creationDate.compareTo(b1.creationDate)
                }
                else -> resultCompare = compareStringAlphabetical(b1.getName(side).lowercase((language as Language).locale), b2.getName(side).lowercase((language as Language).locale))
            }
            return resultCompare
        }

        private fun compareRecords(langDirection: Boolean, sortingType: CategorySortingType,
                                   o1: IRecord, o2: IRecord): Int {
            // Both words come from the same side, and the locale is taken from o1's word, falling
            // back through o1's language pair.
            val wl1 = o1.getWord(LanguageSide.FIRST.getType(langDirection))
            val wl2 = o2.getWord(LanguageSide.FIRST.getType(langDirection))

            var language: Language? = wl1.language
            // Without a locale, fall back to the pair's other language and then to English
            if ((language as Language).locale == null) {
                language = if (o1.languagePair != null) o1.languagePair.getPartner(language) else null
                if (language == null || (language as Language).locale == null) {
                    language = Language.ENG
                }
            }
            var resultCompare = 0
            when (sortingType) {
                // Record words use String.compareTo directly, so "word 10" sorts before "word 2"
                // here, unlike category names.
                CategorySortingType.ALPHABET_DESCENDING -> resultCompare = wl2.word.lowercase((language as Language).locale).compareTo(wl1.word.lowercase((language as Language).locale))
                CategorySortingType.CREATION_DATE_DESCENDING -> resultCompare = o2.creationDate.compareTo(o1.creationDate)
                CategorySortingType.CREATION_DATE_ASCENDING -> resultCompare = o1.creationDate.compareTo(o2.creationDate)
                // Unstarted records (zero progress and zero gameLearningProgress) come first and
                // started ones follow from the oldest lastUpdateDate; unlike categories there is
                // no word-count step, and the final tie puts the newer creationDate first.
                CategorySortingType.LEARNED_DATE_DESCENDING -> {
                    val isO1Started: Boolean = o1.state.progress > 0 || o1.state.gameLearningProgress > 0.0f
                    val isO2Started: Boolean = o2.state.progress > 0 || o2.state.gameLearningProgress > 0.0f
                    if (isO1Started && !isO2Started) {
                        resultCompare = 1
                    } else if (!isO1Started && isO2Started) {
                        resultCompare = -1
                    } else if (isO1Started && isO2Started) {
                        resultCompare = o1.state.lastUpdateDate.compareTo(o2.state.lastUpdateDate)
                    }
                    if (resultCompare == 0) resultCompare = o2.creationDate.compareTo(o1.creationDate)
                }
                // Started records come first, most recent lastUpdateDate first, and remaining ties
                // put the older creationDate first.
                CategorySortingType.LEARNED_DATE_ASCENDING -> {
                    val isO1Started2: Boolean = o1.state.progress > 0 || o1.state.gameLearningProgress > 0.0f
                    val isO2Started2: Boolean = o2.state.progress > 0 || o2.state.gameLearningProgress > 0.0f
                    if (isO1Started2 && !isO2Started2) {
                        resultCompare = -1
                    } else if (!isO1Started2 && isO2Started2) {
                        resultCompare = 1
                    } else if (isO1Started2 && isO2Started2) {
                        resultCompare = o2.state.lastUpdateDate.compareTo(o1.state.lastUpdateDate)
                    }
                    if (resultCompare == 0) resultCompare = o1.creationDate.compareTo(o2.creationDate)
                }
                else -> resultCompare = wl1.word.lowercase((language as Language).locale).compareTo(wl2.word.lowercase((language as Language).locale))
            }
            return resultCompare
        }

        /**
         * Shared by every comparison: removeDigits strips each digit, extractOnlyDigits strips
         * each non-digit.
         */
        private val removeDigits = Regex("\\d")
        private val extractOnlyDigits: Regex = Regex("\\D")

        // Strings that differ only in their digits are ordered by the numeric value of those digits
        private fun compareStringAlphabetical(first: String, second: String): Int {
            // This plain result is returned whenever the digit-free parts differ or the numeric
            // step throws.
            val result: Int = first.compareTo(second)
            try {
                val s1: String = removeDigits.replace(first, "")
                val s2: String = removeDigits.replace(second, "")
                // Example: "lesson 2" and "lesson 10" both reduce to "lesson ", so 2 and 10 are
                // compared and "lesson 2" comes first, where plain compareTo would put "lesson 10"
                // first because '1' is less than '2'.
                if (s1.compareTo(s2) == 0) {
                    val l1: Long = extractLong(first)
                    val l2: Long = extractLong(second)
                    val resultLong = l1 - l2
                    return if (resultLong > 0) 1 else if (resultLong < 0) -1 else 0
                }
            } catch (ex: Exception) {
                Logger.logError("ActivitySortHelper::compareStringAlphabetical", ex)
            }
            return result
        }

        // Joins all digits of the text into one number; 0 when there are none or it does not fit
        private fun extractLong(text: String): Long {
            // Digits anywhere in the text are joined, so "a1b2" yields 12.
            val d: String = extractOnlyDigits.replace(text, "")
            if (d.isEmpty()) return 0
            // A digit run too long for a Long makes toLongOrNull return null, which becomes 0.
            return d.toLongOrNull() ?: 0L
        }
    }
}
