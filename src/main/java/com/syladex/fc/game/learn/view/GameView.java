/*
 * Abstract base for a game screen that a host activity shows and a presenter drives. The host
 * supplies the activity and presenter through setters before activate is called, and the layout
 * resource given to the constructor is used by inflate. activate selects the presenter's game type
 * on the activity and sets the screen title. Dialog requests go to a GameViewDialogShower that
 * each subclass creates on first use. The initial game type mode also comes from a subclass hook.
 */
package com.syladex.fc.game.learn.view;

import U2.g_2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.controls.buttons.ProgressRoundButton;
import com.syladex.fc.domain.enums.GameTypeMode;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.game.learn.interfaces.GameViewDialogShower;
import com.syladex.fc.game.learn.interfaces.IGameActivity;
import com.syladex.fc.game.learn.interfaces.IGamePresenter;
import com.syladex.fc.game.learn.interfaces.IGameView;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.presentation.interfaces.IActionListener;
import com.syladex.fc.presentation.interfaces.ISpeakable;
import com.syladex.fc.presentation.interfaces.OnBooleanActionListener;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.Map;

import z2.j_2;

public abstract class GameView implements IGameView, GameViewDialogShower {

    /**
     * Instance from g_2.c(); activate passes string resource ids to its d method to build the
     * title.
     */
    protected g_2 mLocalizer = g_2.c();
    protected IGameActivity activity = null;
    protected IGamePresenter presenter;
    protected int resourceId = 0;
    /**
     * Stays null until the first dialog request; read only through getDialogShower.
     */
    private GameViewDialogShower _dialogShower = null;
    protected GameTypeMode mGameTypeMode = null;

    /**
     * getDefaultGameTypeMode runs here, before any subclass field initializers, so an override
     * must not depend on the subclass's own instance fields.
     */
    public GameView(int resId) {
        super();
        resourceId = resId;
        mGameTypeMode = getDefaultGameTypeMode();
    }

    /**
     * createDialogShower is called once and its result is cached; if it returns null, it is called
     * again on the next request.
     */
    private GameViewDialogShower getDialogShower() {
        if (_dialogShower == null) {
            _dialogShower = createDialogShower();
        }
        return _dialogShower;
    }

    /**
     * Posting to the button's queue defers the change to the UI thread, so callers on any thread
     * may use this.
     */
    protected static void setButtonText(final ProgressRoundButton button, final String text) {
        button.post(() -> button.setText(text));
    }

    /**
     * VISIBLE also enables the view and GONE or INVISIBLE disable it, so a hidden view stops
     * taking clicks; any other value leaves the enabled state unchanged.
     */
    public static void setVisibilityView(final View view, final int visibility) {
        view.post(() -> {
            view.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                view.setEnabled(true);
            }
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                view.setEnabled(false);
            }
        });
    }

    @Override
    public void activate() {
        // Does nothing before setActivity; once an activity is set, a presenter must be set too,
        // because getGameType is read from it.
        if (activity != null) {
            activity.selectGame(presenter.getGameType());
            // In debug mode a localized suffix is appended to the screen title.
            if (PreferenceParams.getInstance().getDebugMode()) {
                activity.setTitle(getTitle() + mLocalizer.d(R.string.app_title_debug));
            } else {
                activity.setTitle(getTitle());
            }
        }
    }

    @Override
    public void askForNextRound(final OnBooleanActionListener listener) {
        getDialogShower().askForNextRound(listener);
    }

    @Override
    public void checked(IWord fromWord, IWord word) {
    }

    public void deactivate() {}

    @Override
    public void destroy() {
        // Needs setActivity to have been called first.
        activity.finishNormal();
    }

    @Override
    public Map<GameType, FieldVisualizationType> getFieldVisualization() {
        // Returns null when no presenter is set.
        return presenter != null ? presenter.getFieldVisualization() : null;
    }

    public FieldVisualizationType getFieldVisualizationForGame(GameType gameType,
            FieldVisualizationType defaultValue) {
        // Falls back to defaultValue when the map has no entry or maps the game type to null; the
        // map is used directly, so a presenter is required.
        FieldVisualizationType fv = getFieldVisualization().get(gameType);
        return fv != null ? fv : defaultValue;
    }

    @Override
    public GameTypeMode getGameTypeMode() {
        return mGameTypeMode;
    }

    @Override
    public Activity getParentActivity() {
        // Null until an activity is set.
        return activity != null ? activity.getActivity() : null;
    }

    @Override
    public IGamePresenter getPresenter() {
        return presenter;
    }

    /**
     * Defaults to false; GuessItView reads this in updateForgetWordButton to decide whether the
     * forget button is shown.
     */
    protected Boolean getShowForgetWordButton() {
        return false;
    }

    public ISpeakable getSpeakable() {
        return activity.getSpeakable();
    }

    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params and the caller must add the
        // returned view.
        return inflater.inflate(resourceId, parent, false);
    }

    public void invalidate() {}

    public void onPostActivate() {}

    public void onSetFontModifier(j_2 position, int modifier) {}

    public void pause() {}

    public void resume() {}

    public void setActivity(IGameActivity activity) {
        this.activity = activity;
    }

    public void setGameTypeMode(final GameTypeMode gameTypeMode) {
        mGameTypeMode = gameTypeMode;
    }

    public void setPresenter(IGamePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDialogForAllWordsHaveLearned(IActionListener onOkAction,
            IActionListener onCheckHistoryAction) {
        getDialogShower().showDialogForAllWordsHaveLearned(onOkAction, onCheckHistoryAction);
    }

    protected abstract GameViewDialogShower createDialogShower();

    protected abstract GameTypeMode getDefaultGameTypeMode();
}
