/*
 * View contract for a game screen. It returns its presenter, parent activity, title and mode, and
 * the visualization type chosen per game type, with a default for types that have none. update
 * pushes the lists of translation and learning words, and checked passes a word together with a
 * translation. The remaining calls follow activation and the activity lifecycle.
 */
package com.syladex.fc.game.learn.interfaces;

import android.app.Activity;

import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.domain.enums.GameTypeMode;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.List;
import java.util.Map;

public interface IGameView {
    IGamePresenter getPresenter();

    Map<GameType, FieldVisualizationType> getFieldVisualization();

    FieldVisualizationType getFieldVisualizationForGame(GameType gameType, FieldVisualizationType defaultValue);

    GameTypeMode getGameTypeMode();

    String getTitle();
    Activity getParentActivity();

    void invalidate();

    void checked(IWord wordObject, IWord translateObject);

    void update(List<IWord> translationWords, List<IWord> learningWords);

    void destroy();

    void activate();

    void deactivate();

    void pause();

    void resume();

    void onPostActivate();
}
