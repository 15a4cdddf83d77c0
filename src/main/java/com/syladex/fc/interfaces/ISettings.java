/*
 * Declares the app's settings: the text-to-speech package, the help animation flag, per-game field
 * visualization, keyboard type, item index display, the repeat-mode filter, theme name and
 * translation separators. Each is read by a getter, and some also have a paired setter.
 */
package com.syladex.fc.interfaces;

import android.content.Context;

import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.domain.enums.KeyboardType;

import java.util.Map;
import java.util.Set;

public interface ISettings {

    String getTTSPackage();

    Boolean isHelpAnimation();

    Map<GameType, FieldVisualizationType> getFieldVisualization();

    void setFieldVisualization(Map<GameType, FieldVisualizationType> typeField);

    KeyboardType getKeyboardType();

    void setExtendedViewItemIndex(boolean sort);

    Boolean getExtendedViewItemIndex();

    Boolean getShowOnlyLearnedWordsInRepeatMode();

    /**
     * The returned name is matched by ThemeManager against the localized theme name strings, so
     * the Context is needed to resolve them.
     */
    String getTheme(Context context);

    Set<String> getTranslationSeparators();

    void setTranslationSeparators(Set<String> separators);

    void setTTSPackage(String packageName);
}
