/*
 * Sorts lists of categories (IBase) and records (IRecord) in place, with one comparator for each
 * CategorySortingType, and picks a locale for lowercasing names from the language on the chosen
 * side. Category names are compared by compareStringAlphabetical, which compares the text with
 * digits removed first and then the digits as one number, so embedded numbers sort numerically.
 * Record words use plain lowercased string order. The learned-date orders split items into learned
 * and not learned, then order each group by statistic update date and creation date. Category
 * sorting logs and swallows any exception, while record sorting lets it reach the caller.
 */
package com.syladex.fc.helpers

import app.util2.Logger as h_2
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.enums.CategorySortingType
import com.syladex.fc.statistic.sqlite.IState
import z2.j_2
import z2.p_2

class ActivitySortHelper {
    companion object {
        /**
         * Matches every non-digit character, so replacing with "" keeps only the digits.
         */
        private val extractOnlyDigits = Regex("\\D")
        /**
         * Matches every digit, so replacing with "" keeps only the non-digit text.
         */
        private val removeDigits = Regex("\\d")

        /**
         * Joins all digits of data into one number, so "v1 part 2" gives 12. Text with no digits
         * gives 0, and a digit run too large for Long makes toLongOrNull return null, which also
         * gives 0.
         */
        private fun extractLong(data:String):Long {

            val onlyDigits = extractOnlyDigits.replace(data, "")
            if (onlyDigits.isEmpty()) {
                return 0L
            }
            return onlyDigits.toLongOrNull() ?: 0L
        }

        /**
         * Compares the digit values only when the digit-free texts match. For "lesson 9" vs
         * "lesson 10", both strip to "lesson ", and 9 - 10 = -1, so "lesson 9" sorts first.
         */
        private fun compareStringAlphabetical(str1:String, str2:String):Int {
            // Plain lexicographic result, which would put "lesson 10" first; it is returned only
            // if the digit-aware comparison throws.
            val defaultCompare = str1.compareTo(str2)
            try {
                val woDigit1 = removeDigits.replace(str1, "")
                val woDigit2 = removeDigits.replace(str2, "")
                val result = woDigit1.compareTo(woDigit2)
                if (result == 0) {
                    val onlyDigit1 = extractLong(str1)
                    val onlyDigit2 = extractLong(str2)
                    // Both values are non-negative, so the difference fits in a Long; it is
                    // reduced to -1, 0 or 1 instead of being narrowed to Int.
                    val numbersDiff:Long = onlyDigit1 - onlyDigit2
                    return when {
                        numbersDiff > 0 -> 1
                        numbersDiff < 0 -> -1
                        else -> 0
                    }
                }
                return result
            }
            catch(e:Exception) {
                // The failure is logged, and the plain comparison below is used so the sort can
                // still proceed.
                h_2.error("ActivitySortHelper::compareStringAlphabetical $str1, $str2", e)
            }
            return defaultCompare
        }

        /**
         * The side from j_2.FIRST.k(langDirection) selects which name and which language each
         * comparison uses. Any exception from the comparator or the sort is logged and not
         * rethrown.
         */
        fun sortCategories(categories:MutableList<IBase>, sortingType: CategorySortingType, langDirection:Boolean) {
            try {
                // sortWith is stable, so categories the comparator ties keep their current
                // relative order.
                categories.sortWith { o1, o2 ->
                    val side = j_2.FIRST.k(langDirection)
                    var lang = o1.getLanguagePair().getLanguage(side)
                    // The language of o1's pair is used to lowercase both names. When that
                    // language has no locale, L0 on the pair is tried, and p_2.ENG is the last
                    // fallback.
                    if (lang.locale == null) {
                        lang = o1.getLanguagePair()?.L0(lang)
                        if (lang?.locale == null) {
                            lang = p_2.ENG
                        }
                    }

                    // Any sorting type not listed here falls to the last branch, which compares
                    // names in o1, o2 order through compareStringAlphabetical.
                    return@sortWith when (sortingType) {
                        // The arguments are swapped (o2 first) to reverse the alphabetical order.
                        CategorySortingType.ALPHABET_DESCENDING -> compareStringAlphabetical(o2.getName(side).lowercase(lang.locale), o1.getName(side).lowercase(lang.locale))
                        CategorySortingType.CREATION_DATE_DESCENDING -> o2.creationDate.compareTo(o1.creationDate)
                        CategorySortingType.CREATION_DATE_ASCENDING -> o1.creationDate.compareTo(o2.creationDate)

                        CategorySortingType.LEARNED_DATE_DESCENDING -> {

                            // A category counts as learned when its progress is above zero or it
                            // has any item in GAME_LEARNING.
                            val thisLearned = o1.getProgress() > 0.0f || o1.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING) > 0
                            val thatLearned = o2.getProgress() > 0.0f || o2.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING) > 0

                            // The first branch holds exactly when both flags are equal. Otherwise
                            // an unlearned o1 returns -1, so in this order unlearned categories
                            // come before learned ones.
                            val res = when {
                                (!thisLearned || thatLearned) && (thisLearned || !thatLearned) -> 0
                                (!thisLearned && thatLearned) -> -1
                                else -> 1
                            }

                            if (res != 0) {
                                return@sortWith res
                            }

                            // neither category has been learned yet
                            if (!thisLearned) {
                                // When both are unlearned, the oldest creation date comes first.
                                return@sortWith o1.creationDate.compareTo(o2.creationDate)
                            }

                            val thisLastUpdateDate = o1.getStatisticLastUpdateDate()
                            val thatLastUpdateDate = o2.getStatisticLastUpdateDate()

                            // When both are learned, the earlier statistic update date comes
                            // first.
                            val resultLastUpdateDt = thisLastUpdateDate.compareTo(thatLastUpdateDate)

                            // On equal update dates, the category with more GAME_LEARNING items
                            // goes later. If the counts also tie, the result stays 0 and creation
                            // date ascending decides below.
                            val result = if (resultLastUpdateDt == 0) {
                                val MAX_LEARNED_STATUS = IState.GeneralStatus.GAME_LEARNING
                                val thisNumberOfLearned = o1.getAllNumberOf(MAX_LEARNED_STATUS)
                                val thatNumberOfLearned = o2.getAllNumberOf(MAX_LEARNED_STATUS)
                                when {
                                    thisNumberOfLearned > thatNumberOfLearned -> 1
                                    thatNumberOfLearned > thisNumberOfLearned -> -1
                                    else -> resultLastUpdateDt
                                }
                            }
                            else {
                                resultLastUpdateDt
                            }

                            if (result == 0) o1.creationDate.compareTo(o2.creationDate) else result
                        }
                        // Mirror of LEARNED_DATE_DESCENDING: learned categories come first.
                        // Unlearned ones are ordered newest-created first. Learned ones are
                        // ordered by latest statistic update first, then by more GAME_LEARNING
                        // items first, then newest created first.
                        CategorySortingType.LEARNED_DATE_ASCENDING -> {
                            val thisLearned = o1.getProgress() > 0.0f || o1.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING) > 0
                            val thatLearned = o2.getProgress() > 0.0f || o2.getAllNumberOf(IState.GeneralStatus.GAME_LEARNING) > 0

                            val res = when {
                                (!thisLearned || thatLearned) && (thisLearned || !thatLearned) -> 0
                                (!thisLearned && thatLearned) -> 1
                                else -> -1
                            }
                            if (res != 0) {
                                return@sortWith res
                            }

                            // neither category has been learned yet
                            if (!thisLearned) {
                                return@sortWith o2.creationDate.compareTo(o1.creationDate)
                            }

                            val thisLastUpdateDate = o1.getStatisticLastUpdateDate()
                            val thatLastUpdateDate = o2.getStatisticLastUpdateDate()

                            val resultLastUpdateDt = thatLastUpdateDate.compareTo(thisLastUpdateDate)

                            val result = if (resultLastUpdateDt == 0) {
                                val MAX_LEARNED_STATUS = IState.GeneralStatus.GAME_LEARNING
                                val thisNumberOfLearned = o1.getAllNumberOf(MAX_LEARNED_STATUS)
                                val thatNumberOfLearned = o2.getAllNumberOf(MAX_LEARNED_STATUS)
                                when {
                                    thisNumberOfLearned > thatNumberOfLearned -> -1
                                    thatNumberOfLearned > thisNumberOfLearned -> 1
                                    else -> resultLastUpdateDt
                                }
                            }
                            else {
                                resultLastUpdateDt
                            }

                            if (result == 0) o2.creationDate.compareTo(o1.creationDate) else result
                        }
                        else -> compareStringAlphabetical(o1.getName(side).lowercase(lang.locale), o2.getName(side).lowercase(lang.locale))
                    }
                }
            }
            catch (e:Exception) {
                h_2.getInstance().error("ActivitySortHelper::sortCategories", e)
            }

        }

        /**
         * Sorts by the word on the side from j_2.FIRST.k(langDirection), taking the locale from
         * word1's language with the same L0 and p_2.ENG fallback as sortCategories. There is no
         * try/catch, so comparator exceptions reach the caller.
         */
        fun sortRecords(records:MutableList<IRecord>, sortingType: CategorySortingType, langDirection:Boolean) {

            records.sortWith { o1, o2 ->
                val side = j_2.FIRST
                val word1 = o1.getWord(side.k(langDirection))
                val word2 = o2.getWord(side.k(langDirection))
                var lang = word1.language
                if (lang.locale == null) {
                    lang = o1.getLanguagePair()?.L0(lang)
                    if (lang?.locale == null) {
                        lang = p_2.ENG
                    }
                }
                // Word orders use plain lowercased compareTo, so digits inside words compare
                // character by character, e.g. "word10" sorts before "word9". Any type not listed
                // falls to the last branch, which is ascending word order.
                when (sortingType) {
                    CategorySortingType.ALPHABET_DESCENDING -> word2.word.lowercase(lang.locale).compareTo(word1.word.lowercase(lang.locale))
                    CategorySortingType.CREATION_DATE_DESCENDING -> o2.creationDate.compareTo(o1.creationDate)
                    CategorySortingType.CREATION_DATE_ASCENDING -> o1.creationDate.compareTo(o2.creationDate)

                    CategorySortingType.LEARNED_DATE_DESCENDING -> {

                        // A record counts as learned when its state's progress or its
                        // game-learning progress is above zero.
                        val thisLearned = o1.getState().getProgress() > 0.0 || o1.getState().getGameLearningProgress() > 0.0f
                        val thatLearned = o2.getState().getProgress() > 0.0 || o2.getState().getGameLearningProgress() > 0.0f

                        // Unlearned records come first. Two unlearned records sort newest created
                        // first. Two learned records sort by earlier lastUpdateDate, then newest
                        // created first.
                        val res = when {
                            (!thisLearned || thatLearned) && (thisLearned || !thatLearned) -> 0
                            (!thisLearned && thatLearned) -> -1
                            else -> 1
                        }

                        if (res != 0) {
                            return@sortWith res
                        }

                        // neither record has been learned yet
                        if (!thisLearned) {
                            return@sortWith o2.creationDate.compareTo(o1.creationDate)
                        }

                        val thisLastUpdateDate = o1.getState().lastUpdateDate
                        val thatLastUpdateDate = o2.getState().lastUpdateDate

                        val result = thisLastUpdateDate.compareTo(thatLastUpdateDate)

                        return@sortWith if (result == 0) o2.creationDate.compareTo(o1.creationDate) else result
                    }
                    CategorySortingType.LEARNED_DATE_ASCENDING -> {

                        val thisLearned = o1.getState().getProgress() > 0.0 || o1.getState().getGameLearningProgress() > 0.0f
                        val thatLearned = o2.getState().getProgress() > 0.0 || o2.getState().getGameLearningProgress() > 0.0f

                        // Learned records come first. Two unlearned records sort oldest created
                        // first. Two learned records sort by later lastUpdateDate, then oldest
                        // created first.
                        val res = when {
                            (!thisLearned || thatLearned) && (thisLearned || !thatLearned) -> 0
                            (!thisLearned && thatLearned) -> 1
                            else -> -1
                        }
                        if (res != 0) {
                            return@sortWith res
                        }

                        // neither record has been learned yet
                        if (!thisLearned) {
                            return@sortWith o1.creationDate.compareTo(o2.creationDate)
                        }

                        val thisLastUpdateDate = o1.getState().lastUpdateDate
                        val thatLastUpdateDate = o2.getState().lastUpdateDate

                        val result = thatLastUpdateDate.compareTo(thisLastUpdateDate)

                        return@sortWith if (result == 0) o1.creationDate.compareTo(o2.creationDate) else result
                    }
                    else -> return@sortWith  word1.word.lowercase(lang.locale).compareTo(word2.word.lowercase(lang.locale))
                }
            }
        }
    }
}
