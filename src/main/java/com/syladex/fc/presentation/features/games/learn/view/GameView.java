/*
 * Abstract base for a game screen's view: it holds the layout resource, the presenter, the hosting
 * activity and the current game mode, and passes dialog requests to a dialog shower that
 * subclasses create. The presenter and activity are set after construction through setPresenter
 * and setActivity. activate, destroy, getSpeakable and every service getter dereference the
 * activity, so it must be set before they run. The service getters walk from the parent activity's
 * application, cast to MainApplication, through its provider to the shared infrastructure objects.
 * Most lifecycle hooks are empty defaults for subclasses to override.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syladex.fc.base.sqlite.IndexType;
import app.util2.Localizer;
import app.util2.Logger;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.domain.enums.GameTypeMode;
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper;
import com.syladex.fc.infrastructure.helpers.text.StringEqualityChecker;
import com.syladex.fc.infrastructure.helpers.text.TextHelper;
import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.controls.buttons.ProgressRoundButton;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.presentation.features.games.learn.interfaces.GameViewDialogShower;
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameActivity;
import com.syladex.fc.presentation.features.games.learn.interfaces.IGamePresenter;
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameView;
import com.syladex.fc.presentation.interfaces.IActionListener;
import com.syladex.fc.presentation.interfaces.ISpeakable;
import com.syladex.fc.presentation.interfaces.OnBooleanActionListener;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.Map;

public abstract class GameView implements IGameView, GameViewDialogShower {
    protected int resourceId;
    protected IGamePresenter presenter;
    private GameViewDialogShower _dialogShower = null;
    protected GameTypeMode mGameTypeMode;
    protected IGameActivity activity = null;

    /**
     * getDefaultGameTypeMode is abstract and called here, so a subclass override runs before that
     * subclass's own field initializers and must not depend on them.
     */
    public GameView(int resourceId) {
        this.resourceId = resourceId;
        this.mGameTypeMode = this.getDefaultGameTypeMode();
    }

    @Override
    public Map<GameType, FieldVisualizationType> getFieldVisualization() {
        // Without a presenter this returns null, and callers that index the map directly then
        // fail.
        if (this.presenter != null) {
            return this.presenter.getFieldVisualization();
        }
        return null;
    }

    @Override
    public FieldVisualizationType getFieldVisualizationForGame(GameType gameType, FieldVisualizationType defaultValue) {
        // Requires a presenter with a non-null map. A game missing from the map falls back to
        // defaultValue: a map without SELECT_IT, asked with TEXT_IMAGE, gives TEXT_IMAGE.
        FieldVisualizationType result = getFieldVisualization().get(gameType);
        return result != null ? result : defaultValue;
    }

    /**
     * The first dialog request creates the shower through the subclass factory, and later requests
     * reuse that same instance.
     */
    private GameViewDialogShower getDialogShower() {
        if (this._dialogShower == null) {
            this._dialogShower = createDialogShower();
        }
        return this._dialogShower;
    }

    public abstract GameViewDialogShower createDialogShower();

    public static void setButtonText(final ProgressRoundButton view, final String text) {
        // Posting queues the change on the view's message queue, so callers on any thread can use
        // it; the text changes later, not before this returns.
        view.post(() -> view.setText(text));
    }

    // Applies the visibility on the view's thread; hidden views are also disabled.
    public static void setVisibilityView(final View view, final int visibility) {
        view.post(() -> {
            view.setVisibility(visibility);
            // Any value other than VISIBLE, INVISIBLE or GONE changes visibility but leaves the
            // enabled state as it was.
            if (visibility == View.VISIBLE) {
                view.setEnabled(true);
            }
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                view.setEnabled(false);
            }
        });
    }

    public View inflate(LayoutInflater inflater, ViewGroup viewGroup) {
        // attachToRoot is false, so viewGroup only supplies layout parameters and the caller must
        // add the returned view itself.
        return inflater.inflate(this.resourceId, viewGroup, false);
    }

    public void setPresenter(IGamePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public IGamePresenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void checked(IWord wordView, IWord translation) {
    }

    public void onSetFontModifier(IndexType lang, int modifier) {
    }

    @Override
    public void activate() {
        if (this.activity != null) {
            // The activity null check does not cover the presenter, which must already be set here
            // because its game type is read.
            this.activity.selectGame(this.presenter.getGameType());
            // In debug mode a localized debug suffix is appended to the subclass's title.
            if (this.getPreferences().getDebugMode()) {
                this.activity.setTitle(this.getTitle() +
                        this.getLocalizer().getString(R.string.app_title_debug)
                );
            } else {
                this.activity.setTitle(this.getTitle());
            }
        }
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void onPostActivate() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        // Unlike activate, this has no null check, so destroy requires setActivity to have been
        // called.
        this.activity.finishNormal();
    }

    @Override
    public void invalidate() {
    }

    @Override
    public void askForNextRound(OnBooleanActionListener listener) {
        this.getDialogShower().askForNextRound(listener);
    }

    public void setActivity(IGameActivity activity) {
        this.activity = activity;
    }

    public ISpeakable getSpeakable() {
        return this.activity.getSpeakable();
    }

    @Override
    public Activity getParentActivity() {
        if (this.activity != null) {
            return this.activity.getActivity();
        }
        return null;
    }

    @Override
    public GameTypeMode getGameTypeMode() {
        return this.mGameTypeMode;
    }

    /**
     * The forget-word button is hidden by default; subclasses return true to show it.
     */
    public Boolean getShowForgetWordButton() {
        return false;
    }

    public void setGameTypeMode(GameTypeMode gameTypeMode) {
        this.mGameTypeMode = gameTypeMode;
    }

    @Override
    public void showDialogForAllWordsHaveLearned(IActionListener p1, IActionListener p2) {
        getDialogShower().showDialogForAllWordsHaveLearned(p1, p2);
    }

    public Localizer getLocalizer() {
        // This getter and the ones below it go through getParentActivity, which returns null
        // before setActivity, so they can only be used once the activity is attached.
        return ((MainApplication) this.getParentActivity().getApplication()).getProvider().getInfrastructure().getCores().getLocalizer();
    }

    public PreferenceParams getPreferences() {
        return ((MainApplication) this.getParentActivity().getApplication()).getProvider().getInfrastructure().getPreferences().getPreferences();
    }

    public Logger getLog() {
        return ((MainApplication) this.getParentActivity().getApplication()).getProvider().getInfrastructure().getCores().getLog();
    }

    public HintManager getHintManager() {
        return ((MainApplication) this.getParentActivity().getApplication()).getProvider().getInfrastructure().getManagers().getHintManager();
    }

    public TextHelper getTextHelper() {
        return ((MainApplication) this.getParentActivity().getApplication()).getProvider().getInfrastructure().getHelpers().getTextHelper();
    }

    public StringEqualityChecker getStringEqualityChecker() {
        return ((MainApplication) this.getParentActivity().getApplication()).getProvider().getInfrastructure().getHelpers().getStringEqualityChecker();
    }

    public LanguageHelper getLanguageHelper() {
        return ((MainApplication) this.getParentActivity().getApplication()).getProvider().getInfrastructure().getHelpers().getLanguageHelper();
    }

    public abstract GameTypeMode getDefaultGameTypeMode();

}
