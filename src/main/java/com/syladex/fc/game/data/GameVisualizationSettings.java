/*
 * Keeps display options for games: the separators that split a translation string into parts, a
 * timer limit, and a visualization type for each game type. The separator set is turned into a
 * regular expression each time it is replaced, and separateString splits text with that
 * expression.
 */
package com.syladex.fc.game.data;

import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GameVisualizationSettings {
    private Set<String> translationSeparator = Collections.synchronizedSet(new HashSet<String>());
    private String regExprForSeparators = "";
    private Integer mRecallItTimerLimit = 10;
    private Map<GameType, FieldVisualizationType> mFieldVisualization = Collections.synchronizedMap(new HashMap<GameType, FieldVisualizationType>());

    public GameVisualizationSettings() {
        translationSeparator.add(",");
        translationSeparator.add(";");
        makeRegExpForSeparators();
        mRecallItTimerLimit = 10;
    }

    public GameVisualizationSettings(Set<String> translationSeparator) {
        this.translationSeparator.addAll(translationSeparator);
        makeRegExpForSeparators();
    }

    /**
     * Each separator gets a leading backslash, and the separators are joined with |, so the
     * default , and ; give \,|\; or \;|\, depending on set order. An empty set leaves the
     * expression empty.
     */
    private void makeRegExpForSeparators() {
        if (translationSeparator != null) {
            regExprForSeparators = "";
            for (String sep : translationSeparator) {
                if (regExprForSeparators.isEmpty())
                    regExprForSeparators += "\\" + sep;
                else
                    regExprForSeparators += "|\\" + sep;
            }
        }
    }

    public Map<GameType, FieldVisualizationType> getFieldVisualization() {
        return mFieldVisualization;
    }

    public Integer getRecallItTimerLimit() {
        return mRecallItTimerLimit;
    }

    /**
     * Changing this set directly does not rebuild the split expression; setTranslationSeparator
     * does.
     */
    public Set<String> getTranslationSeparator() {
        return translationSeparator;
    }

    /**
     * Returns null for a null string or when there are no separators. With , and ; the text "a,
     * b;c" splits into "a", " b" and "c", and the spaces are kept.
     */
    public String[] separateString(String string) {
        return (string != null && regExprForSeparators != null && !regExprForSeparators.isEmpty()) ? string.split(regExprForSeparators) : null;
    }

    /**
     * Entries are copied into the internal synchronized map, so later changes to the caller's map
     * do not reach it.
     */
    public void setFieldVisualization(Map<GameType, FieldVisualizationType> fieldVisualization) {
        mFieldVisualization.clear();
        mFieldVisualization.putAll(fieldVisualization);
    }

    /**
     * Zero or negative limits are ignored, and the previous value stays.
     */
    public void setRecallItTimerLimit(int recallItTimerLimit) {
        if (recallItTimerLimit > 0)
            mRecallItTimerLimit = recallItTimerLimit;
    }

    public void setTranslationSeparator(Set<String> translationSeparator) {
        this.translationSeparator.clear();
        this.translationSeparator.addAll(translationSeparator);
        makeRegExpForSeparators();
    }
}
