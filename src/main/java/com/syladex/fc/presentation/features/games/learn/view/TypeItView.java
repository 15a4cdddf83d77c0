/*
 * Drives the type-it game screen, where the user sees a word and types its translation with either
 * the system keyboard or a built-in keyboard view chosen for the language pair. setActivity runs
 * init, which builds the built-in keyboard layouts and the shake animation, and activate relies on
 * that layout when it binds the views, keyboard and listeners and enters the waited state. Button
 * presses, the Done action and the end of the edit field's text animation are forwarded to the
 * TypeItPresenter. The presenter answers through update, updateInWrongAnswerMode, enableState and
 * the setTranslateText methods. enableState swaps between the editable field and a read-only
 * translation view. A wrong answer gets a shake, a red color fade and a colored comparison of the
 * typed text against the correct spelling.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.domain.enums.KeyboardType;
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings;
import com.syladex.fc.infrastructure.helpers.text.StringEqualityChecker;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.controls.KeyboardLayout;
import com.syladex.fc.presentation.controls.KeyboardView;
import com.syladex.fc.presentation.controls.interfaces.NoPopupDialogActionModeCallback;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.features.games.enums.SyladexKeyboards;
import com.syladex.fc.presentation.features.games.enums.TypeItState;
import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject;
import com.syladex.fc.presentation.features.games.learn.animation.ChangeTextAnimator;
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.presentation.features.games.learn.controls.edittext.ChangeTextAnimatedEdit;
import com.syladex.fc.presentation.features.games.learn.controls.textview.ChangeTextAnimatedTextView;
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameActivity;
import com.syladex.fc.presentation.features.games.learn.presenter.TypeItPresenter;
import com.syladex.fc.statistic.sqlite.GameType;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IndexType;
import app.util2.AppUtilsKt;
import app.util2.Localizer;
import app.util2.Logger;

import java.util.List;
import java.util.Map;

public class TypeItView extends LearnView {

    protected TextView showButton;
    protected TextView checkButton;
    protected TextView rightButton;
    protected TextView tryAgainButton;
    /**
     * These views are bound in activate and stay null before that, which is why deactivate, update
     * and updateInWrongAnswerMode check them for null.
     */
    protected ChangeTextAnimatedTextView wordView;
    protected ChangeTextAnimatedEdit translateEdit;
    protected KeyboardView keyboardView;
    protected ChangeTextAnimatedTextView translateView;
    /**
     * The shown word and the expected translation of the current card are set by update and
     * updateInWrongAnswerMode. Both stay null until the first update with non-empty lists, and
     * both say-button checks return false while either is null.
     */
    protected IWord word = null;
    protected IWord translate = null;
    protected Animation animation_shake = null;
    /**
     * Created once by init. activate, resume and the layout-switch key all use it without a null
     * check whenever the built-in keyboard is in use.
     */
    protected KeyboardLayout keyboardLayout = null;
    /**
     * Holders reused for every card: each update clears and refills them rather than allocating
     * new ones, with one holder for the word side and one for the translation side.
     */
    protected AnimationObject.Values mWordValues = new AnimationObject.Values();
    protected AnimationObject.Values mTranslationValues = new AnimationObject.Values();
    /**
     * Counts calls to showSyladexKeyboardMessage while its preference flag is absent, starting at
     * zero for each view instance.
     */
    protected int numberRuns = 0;

    /**
     * Listener, называется при завершении анимации "появления" шрифта
     */
    ChangeTextAnimator.IAnimationListener editTextAnimationListener = new ChangeTextAnimator.IAnimationListener() {

        @Override
        public void onPrevAnimation() {
        }

        @Override
        public void onPostAnimation() {
            // Runs when the edit field finishes showing text set by setTranslateText or
            // setTranslateTextWithWrongAnswer, so the presenter can continue its flow.
            getTypeItPresenter().endOfEditFieldAnimation();
        }
    };

    public TypeItView(int layoutId) {
        super(layoutId);
    }

    public TypeItPresenter getTypeItPresenter() {
        // Unchecked cast: the presenter given to this view has to be a TypeItPresenter, or a
        // ClassCastException is thrown on first use.
        return (TypeItPresenter) presenter;
    }

    public LanguageType getCheckingLanguage() {
        return presenter.getCheckingLanguage();
    }

    public LanguageType getSourceLanguage() {
        return presenter.getSourceLanguage();
    }

    @Override
    public String getTitle() {
        return getLocalizer().getString(R.string.game_typeit_title);
    }

    /**
     * Установка необходимых параметров для view
     */
    @Override
    public void activate() {
        super.activate();
        // Any failure while binding is only logged. The remaining steps, including setListeners
        // and enableState, are then skipped, and the screen stays partly set up.
        try {
            // Инициализация
            showButton = (TextView) activity.getActivity().findViewById(R.id.game_typeit_Show);
            checkButton = (TextView) activity.getActivity().findViewById(R.id.game_typeit_Check);
            rightButton = (TextView) activity.getActivity().findViewById(R.id.textview_right_button);
            tryAgainButton = (TextView) activity.getActivity().findViewById(R.id.textview_try_again);

            wordView = (ChangeTextAnimatedTextView) activity.getActivity().findViewById(R.id.game_typeit_Word);
            translateEdit = (ChangeTextAnimatedEdit) activity.getActivity().findViewById(R.id.game_typeit_Translate);
            translateView = (ChangeTextAnimatedTextView) activity.getActivity().findViewById(R.id.textview_translation);
            // The forget button starts hidden; update turns it on later through
            // updateForgetWordButton.
            translateView.showForgetButton(false);

            // Read once here for the initial layout. The touch and focus listeners below call
            // isAndroidKeyboard again on every event.
            boolean isAndroidKeyboard = isAndroidKeyboard();

            // set mode for word view
            FieldVisualizationType type = getFieldVisualizationForGame(GameType.TYPE_IT, FieldVisualizationType.TEXT_IMAGE);
            wordView.setFieldVisualizationType(type);
            wordView.setCompactMode(true);
            translateView.setVisibility(View.GONE);
            translateEdit.setVisibility(View.VISIBLE);
            translateEdit.setCustomSelectionActionModeCallback(new NoPopupDialogActionModeCallback());
            translateEdit.setLongClickable(false);
            translateEdit.setTextIsSelectable(false);
            translateEdit.setCursorVisible(true);

            // keyboard
            keyboardView = (KeyboardView) activity.getActivity().findViewById(R.id.keyboard_view);
            keyboardView.setVisibility(isAndroidKeyboard ? View.GONE : View.VISIBLE);
            if (!isAndroidKeyboard) {
                // keyboardLayout is created in init, which setActivity runs, so setActivity has to
                // come before activate whenever the built-in keyboard is used.
                keyboardLayout.set(getCheckingLanguage(), getSourceLanguage());
                keyboardView.setKeyboard(keyboardLayout.getCurrentKeyboard(), keyboardLayout.getCurrentLanguage());
            }
            // end keyboard
            translateEdit.setFocusableInTouchMode(true);
            translateEdit.setFocusable(true);
            translateEdit.requestFocus();
            translateEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            translateEdit.setRawInputType(1);
            // activateEditText repeats several of these settings and makes the text selectable,
            // overriding the setTextIsSelectable(false) above.
            activateEditText();
            setListeners();

            // open keyboard and настройка видимости
            if (isAndroidKeyboard) {
                // keyboard opened
                AppUtilsKt.showKeyboard(activity.getActivity().getWindow(), activity.getActivity(), translateEdit);
            } else {
                // set adjust pan mode
                AppUtilsKt.setSoftInputAdjustPan(activity.getActivity().getWindow());
            }

            // Returning true consumes the touch, so the field's own touch handling does not run
            // while the built-in keyboard is in use. Returning false leaves normal handling in
            // place for the system keyboard.
            translateEdit.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent e) {
                    // если у пользователя задан SyladexKeyboard - то всегда скрываем системную клавиатуру
                    // (only while it is in use: a pair it does not support gets the system keyboard)
                    if (!isAndroidKeyboard()) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        return (true);
                    }
                    return (false);
                }
            });

            // On focus gain the system keyboard is opened when it is in use; otherwise any system
            // keyboard is hidden on every focus change, so it never covers the built-in one.
            translateEdit.setOnFocusChangeListener((view, hasFocus) -> {
                if (isAndroidKeyboard()) {
                    // keyboard opened
                    if (hasFocus) {
                        AppUtilsKt.showKeyboard(activity.getActivity().getWindow(), activity.getActivity(), translateEdit);
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            });

            // Each screen starts with the edit field visible and only the Show and Check buttons
            // shown.
            enableState(TypeItState.waited);
        } catch (Exception e) {
            Logger.error("TypeItView::activate", e);
        }
    }

    /**
     * Restores the edit field to an editable, focused state. enableViews calls it each time the
     * waited state is entered, after the field was disabled in the wrong-answer or surrender
     * state.
     */
    public void activateEditText() {
        translateEdit.setCustomSelectionActionModeCallback(new NoPopupDialogActionModeCallback());
        translateEdit.setLongClickable(false);
        translateEdit.setTextIsSelectable(true);
        translateEdit.setCursorVisible(true);
        translateEdit.setFocusableInTouchMode(true);
        translateEdit.setFocusable(true);
        translateEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        translateEdit.setRawInputType(524289);
        translateEdit.requestFocus();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // These checks cover a deactivate that comes before activate has bound the views.
        if (wordView != null) {
            wordView.clear();
        }
        if (translateView != null) {
            translateView.clear();
        }

        if (translateEdit != null) {
            // Forcing the window's soft input to always hidden, then clearing focus and hiding the
            // input method, keeps the system keyboard from staying open after the game is left.
            activity.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            translateEdit.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(translateEdit.getWindowToken(), 0);
        }

    }

    /**
     * Must run after the views are bound in activate. The Done action of the system keyboard and
     * the Check button both end in onCheck.
     */
    private void setListeners() {

        showButton.setOnClickListener((new View.OnClickListener() {

            public void onClick(final View v) {
                TypeItView.this.onShow();
            }
        }));

        checkButton.setOnClickListener((new View.OnClickListener() {

            public void onClick(final View v) {
                TypeItView.this.onCheck();
            }
        }));

        rightButton.setOnClickListener((new View.OnClickListener() {

            public void onClick(final View v) {
                TypeItView.this.onRightButtonPressed();
            }
        }));

        tryAgainButton.setOnClickListener((new View.OnClickListener() {

            public void onClick(final View v) {
                TypeItView.this.onTryAgain();
            }
        }));

        translateEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onCheck();
                return true;
            }
            return false;
        });

        keyboardView.setOnKeyboardActionListener((new KeyboardView.OnKeyboardActionListener() {

            public void onText(final CharSequence text, final int[] codes) {
                // Key presses are ignored while the field is disabled, that is, in the
                // wrong-answer and surrender states.
                if (!translateEdit.isEnabled())
                    return;

                Editable editable = translateEdit.getText();
                // return position of cursor
                int start = translateEdit.getSelectionStart();
                // return position of cursor
                int end = translateEdit.getSelectionEnd();
                // A non-null text comes from a character key; a null text with codes comes from a
                // control key.
                if (text != null) {
                    if (start != end) {
                        // задан текст плюс выделение
                        Selection.removeSelection(editable);
                        // With a selection, for example start 2 and end 5 with text "a", the three
                        // selected characters are replaced and the cursor is placed at 3.
                        editable.replace(start, end, text);
                        Selection.setSelection(editable, start + text.length());
                    } else {
                        editable.insert(start, text);
                    }
                } else {
                    if (codes != null) {
                        // backspace key
                        if (codes[0] == -5) {
                            // было выделление
                            if (start != end) {
                                editable.delete(start, end);
                            } else // backspace
                            if (start > 0) {
                                // Without a selection, the character before the cursor is removed;
                                // at position 0 nothing happens.
                                editable.delete(start - 1, start);
                            }
                        } else {
                            // switch to the next keyboard layout
                            if (codes[0] == -10) {
                                // Moves to the next registered layout and reloads the keyboard
                                // view with it and its language.
                                keyboardLayout.getNextLayout();
                                keyboardView.setKeyboard(keyboardLayout.getCurrentKeyboard(), keyboardLayout.getCurrentLanguage());
                            }
                        }
                    }
                }
            }
        }));

    }

    @Override
    public void resume() {
        // Re-applies the keyboard choice on return: it either opens the system keyboard, or looks
        // up the keyboard view again and rebinds it to the layout for the current checking and
        // source languages.
        if (isAndroidKeyboard()) {
            // keyboard opened
            AppUtilsKt.showKeyboard(activity.getActivity().getWindow(), activity.getActivity(), translateEdit);
        } else {
            keyboardLayout.set(getCheckingLanguage(), getSourceLanguage());
            keyboardView = (KeyboardView) activity.getActivity().findViewById(R.id.keyboard_view);
            keyboardView.setKeyboard(keyboardLayout.getCurrentKeyboard(), keyboardLayout.getCurrentLanguage());
        }
    }

    public void onRightButtonPressed() {
        getTypeItPresenter().onRightButtonPressed();
    }

    public void onShow() {
        getTypeItPresenter().onShowButtonPressed();
    }

    public void onCheck() {
        // Passes the raw typed text; judging it is left to the presenter.
        getTypeItPresenter().onCheckButtonPressed(translateEdit.getText().toString());
    }

    public void onTryAgain() {
        getTypeItPresenter().onTryAgainPressed(translateEdit.getText().toString());
    }

    public void init() {
        // Does nothing without an activity. The layout is built only once per view, registering
        // every SyladexKeyboards entry with its language id, layout resource and weight, while the
        // shake animation is reloaded on each call.
        if (this.activity != null) {
            /**
             * start inner keyboard
             */
            if (keyboardLayout == null) {
                keyboardLayout = new KeyboardLayout(activity.getActivity());
                for (SyladexKeyboards e : SyladexKeyboards.values()) {
                    keyboardLayout.add(e.getLangId(), e.getXmlResId(), e.getWeight());
                }
            }
            // end inner keyboard
            // load shake animation
            animation_shake = AnimationUtils.loadAnimation(activity.getActivity(), R.anim.typeit_shake_animation);
        }
    }

    @Override
    public void invalidate() {
        FieldVisualizationType defaultType = FieldVisualizationType.TEXT_IMAGE;
        Map<GameType, FieldVisualizationType> fieldVisualization = getFieldVisualization();
        GameType gameType = GameType.TYPE_IT;
        // Falls back to TEXT_IMAGE when no visualization is stored for TYPE_IT; reArrange then
        // lays out the word view again for the chosen mode.
        FieldVisualizationType type = fieldVisualization.containsKey(gameType)
                ? getFieldVisualization().get(gameType) : defaultType;
        wordView.setFieldVisualizationType(type);
        wordView.reArrange();
    }

    //region [private methods]
    private boolean isAndroidKeyboard() {
        // The system keyboard is used when the user chose it, or when the built-in keyboards do
        // not support the current checking and source language pair. In the second case it is used
        // whatever the preference says.
        boolean isAndroidKeyboard = getPreferences().getKeyboardType() == KeyboardType.ANDROID;
        return isAndroidKeyboard || !SyladexKeyboards.Companion.isKeyboardSupported(getCheckingLanguage(), getSourceLanguage());
    }

    /**
     * waited shows Show and Check; surrender shows only Try again; wrong_answer shows Right and
     * Try again. Hidden buttons are INVISIBLE rather than GONE, and a state not listed here leaves
     * the buttons as they are.
     */
    private void enableButtons(TypeItState state) {
        switch (state) {
            case waited:
                GameView.setVisibilityView(showButton, View.VISIBLE);
                GameView.setVisibilityView(checkButton, View.VISIBLE);
                GameView.setVisibilityView(rightButton, View.INVISIBLE);
                GameView.setVisibilityView(tryAgainButton, View.INVISIBLE);
                break;

            case surrender:
                GameView.setVisibilityView(showButton, View.INVISIBLE);
                GameView.setVisibilityView(checkButton, View.INVISIBLE);
                GameView.setVisibilityView(rightButton, View.INVISIBLE);
                GameView.setVisibilityView(tryAgainButton, View.VISIBLE);
                break;

            case wrong_answer:
                GameView.setVisibilityView(showButton, View.INVISIBLE);
                GameView.setVisibilityView(checkButton, View.INVISIBLE);
                GameView.setVisibilityView(rightButton, View.VISIBLE);
                GameView.setVisibilityView(tryAgainButton, View.VISIBLE);
                break;
        }
    }

    /**
     * Swaps between the editable field in waited and the read-only translation view in
     * wrong_answer and surrender, showing exactly one of the two.
     */
    private void enableViews(TypeItState state) {
        switch (state) {
            case waited:
                translateView.setVisibility(View.GONE);
                translateEdit.setVisibility(View.VISIBLE);
                activateEditText();
                translateEdit.setEnabled(true);
                translateEdit.setClickable(true);
                translateEdit.setCursorVisible(true);
                break;
            case wrong_answer:
            case surrender:
                translateView.setVisibility(View.VISIBLE);
                translateEdit.setVisibility(View.GONE);
                // The edit field is disabled while hidden, so the built-in keyboard's input
                // check above blocks it.
                translateEdit.setEnabled(false);
                translateEdit.setClickable(false);
                translateEdit.setCursorVisible(false);
                break;
        }
    }

    private void updateEditCardButtons() {
        // The edit-card listener is reattached on every update and asks the presenter to edit the
        // current card.
        wordView.setEditButtonListener(() -> presenter.fireEditCard());
    }

    private void updateSayButtons() {
        final boolean showWordSayButton = showWordSayButton();
        final boolean showTranslationSayButton = showTranslationSayButton();

        wordView.showSayButton(showWordSayButton);
        translateView.showSayButton(showTranslationSayButton);

        if (showWordSayButton) {
            // Both say listeners pass the record that owns the translation word to the presenter's
            // speak action.
            wordView.setSayButtonListener(o -> presenter.fireSpeakRecordByButton((IRecord) translate.getParent()));
        }
        if (showTranslationSayButton) {
            translateView.setSayButtonListener(o -> presenter.fireSpeakRecordByButton((IRecord) translate.getParent()));
        }
    }

    /**
     * When either language is special, the translation view gets a say button only if the
     * translation's language is not special and the shown word can be spoken. Otherwise, when the
     * native language is one of the pair, the button needs the word to be in the native language
     * and the translation to be speakable; when neither is native, it depends only on the
     * translation being speakable. For example, with the word in the native language, the result
     * is canSpeakOnWord(translation).
     */
    private boolean showTranslationSayButton() {
        boolean result = false;
        if (!(this.word == null || this.translate == null)) {
            final LanguageType primaryLanguage = this.word.getLanguage();
            final LanguageType secondaryLanguage = this.translate.getLanguage();
            final LanguageType nativeLanguage = getPreferences().getNativeLanguage();

            final boolean primaryLanguageGenderless = primaryLanguage.isSpecial() || secondaryLanguage.isSpecial();
            final boolean languageNative = primaryLanguage.code == nativeLanguage.code
                    || secondaryLanguage.code == nativeLanguage.code;

            if (primaryLanguageGenderless) {
                if (!secondaryLanguage.isSpecial()) {
                    result = getSpeakable().canSpeakOnWord(this.word);
                }
            } else {
                if (languageNative) {
                    if (nativeLanguage.code == primaryLanguage.code) {
                        result = getSpeakable().canSpeakOnWord(this.translate);
                    }
                } else {
                    result = getSpeakable().canSpeakOnWord(this.translate);
                }
            }
        }
        return result;
    }

    /**
     * Mirror check for the word view. When a special language is involved, the word's language
     * must be non-special and the translation is tested for speech. Otherwise the button appears
     * only when the translation is in the native language and the word can be spoken, and never
     * when neither language is native.
     */
    private boolean showWordSayButton() {
        boolean result = false;
        if (!(this.word == null || this.translate == null)) {
            final LanguageType primaryLanguage = this.word.getLanguage();
            final LanguageType secondaryLanguage = this.translate.getLanguage();
            final LanguageType nativeLanguage = getPreferences().getNativeLanguage();

            final boolean primaryLanguageGenderless = primaryLanguage.isSpecial() || secondaryLanguage.isSpecial();
            final boolean languageNative = primaryLanguage.code == nativeLanguage.code
                    || secondaryLanguage.code == nativeLanguage.code;

            if (primaryLanguageGenderless) {
                if (!primaryLanguage.isSpecial()) {
                    result = getSpeakable().canSpeakOnWord(this.translate);
                }
            } else {
                if (languageNative) {
                    if (nativeLanguage.code == secondaryLanguage.code) {
                        result = getSpeakable().canSpeakOnWord(this.word);
                    }
                }
            }
        }
        return result;
    }
    //endregion

    //region [override]
    @Override
    public void onSetFontModifier(IndexType side, int fontModifier) {
        // FIRST resizes the shown word. Any other side resizes both the edit field and the
        // translation view, so the text keeps its size when enableState swaps them.
        if (side == IndexType.FIRST) {
            wordView.changeFontSize(fontModifier);
        } else {
            translateEdit.changeFontSize(fontModifier);
            translateView.changeFontSize(fontModifier);
        }
    }

    @Override
    public void update(List<IWord> words, List<IWord> translate) {
        // The call is ignored when either list is empty or the views are not bound yet; only the
        // first entry of each list is used.
        if (!(words.isEmpty() || translate.isEmpty() || wordView == null || translateEdit == null)) {
            this.word = words.get(0);
            this.translate = translate.get(0);
            // The state is reset before the texts are set, so the edit field is visible and
            // enabled again for the new card.
            enableState(TypeItState.waited);

            setWordText(this.word);
            // Passing null fills the translation holder with an empty word text, which clears
            // whatever was typed for the previous card.
            setTranslateText(null);

            updateEditCardButtons();
            updateSayButtons();
            updateForgetWordButton();
        }
    }

    /**
     * While the button is shown, each update attaches a new ForgetWordListener. It reads this
     * view's presenter and translate at press time, so it acts on whichever card is current then.
     */
    public void updateForgetWordButton() {
        final boolean showForgetWordButton = getShowForgetWordButton();
        this.translateView.showForgetButton(showForgetWordButton);
        if (showForgetWordButton) {
            this.translateView.setForgetButtonListener(new ForgetWordListener(this));
        }
    }

    @Override
    public Boolean getShowForgetWordButton() {
        // Always true in this class, so updateForgetWordButton shows the forget button on every
        // card.
        return Boolean.TRUE;
    }

    public void updateInWrongAnswerMode(List<IWord> words, List<IWord> translate) {
        // Same guard as update, but it enters wrong_answer and does not set the translation text
        // or the edit, say and forget buttons.
        if (!(words.isEmpty() || translate.isEmpty() || wordView == null || translateEdit == null)) {
            this.word = words.get(0);
            this.translate = translate.get(0);
            enableState(TypeItState.wrong_answer);
            setWordText(this.word);
        }
    }

    public void showWrongTranslateAnimation(final String userInput) {
        // setAnimationListener replaces any listener from an earlier call, so when the shake ends
        // the presenter receives the userInput of the latest call.
        animation_shake.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                getTypeItPresenter().onEndOfWrongTranslationAnimation(userInput);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });
        // The text color fades from opaque red to the theme's text color over 750 ms while the
        // shake runs. The presenter is notified when the shake ends, not when the fade does.
        Integer colorRed = 0xFFFF0000;

        TypedValue typedValue = new TypedValue();
        activity.getActivity().getTheme().resolveAttribute(R.attr.colorText, typedValue, true);
        Integer colorText = typedValue.data;

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorRed, colorText);
        colorAnimation.setDuration(750);
        colorAnimation.setInterpolator(new LinearInterpolator());

        colorAnimation.addUpdateListener(animator -> translateEdit.setTextColor((Integer) animator.getAnimatedValue()));

        colorAnimation.start();
        translateEdit.startAnimation(animation_shake);
    }

    /**
     * A null word yields only an empty WORD text. Otherwise the holder gets the gender-colorized
     * word, a gender string when the word has genders and a language, its sample when non-empty,
     * and the first image of its record when useImage is set.
     */
    private void updateWordAnimationValues(IWord word, boolean useImage, AnimationObject.Values values) {
        final boolean colorizedWordInGenderColor = getPreferences().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);
        values.clear();
        if (word != null) {
            values.addLanguage(word.getLanguage());
            CharSequence rawText = getLanguageHelper().colorizedWordWithGenderColor(
                    word.getWord(), word.getGenders(),
                    getLanguageHelper().excludeGenderFromShowing(word.getLanguage()),
                    colorizedWordInGenderColor);
            values.addText(AnimationObject.Field.WORD, rawText);
            final boolean hasSample = !AppUtilsKt.isEmptyString(word.getSample());
            // Genders are shown only when the collection is non-empty and the word has a language,
            // since conversion to a string needs the language.
            final boolean hasGenders = !AppUtilsKt.isEmptyCollection(word.getGenders()) && word.getLanguage() != null;
            if (hasGenders) {
                values.addText(AnimationObject.Field.GENDER, getLanguageHelper().convertGendersIntoString(
                        word.getGenders(),
                        word.getLanguage(),
                        getLanguageHelper().
                                excludeGenderFromShowing(word.getLanguage()),
                        colorizedWordInGenderColor));
            }
            Bitmap image = null;
            if (useImage) {
                IRecord parent = (IRecord) word.getParent();
                if (parent != null && parent.getMedia() != null) {
                    ILxMedia media = parent.getMedia();
                    // Only the first media item's bitmap is taken, and the media is recycled
                    // whether or not it had any items.
                    if (media.getSize() > 0) {
                        image = media.getValue(0).getBitmap();
                    }
                    media.recycle();
                }
            }
            if (hasSample) {
                values.addText(AnimationObject.Field.SAMPLE, word.getSample());
            }
            if (image != null) {
                values.addImage(image);
            }
        } else {
            values.addText(AnimationObject.Field.WORD, "");
        }
    }

    /**
     * With non-empty input, the result is the user's text with its differing parts colored, a line
     * break, then the correct spelling; with empty input, only the correct spelling. The whole
     * text is scaled to 0.8 relative size. For example, input "hous" for "house" gives two lines:
     * the input as marked by indicateNotCorrectPart, then "house".
     */
    private void updateTranslationAnimationValues(IWord translate, String userInput, AnimationObject.Values values) {
        values.clear();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (translate != null) {
            if (!AppUtilsKt.isEmptyString(userInput)) {
                // The correct spelling goes in as the reference text and the user's input as the
                // text to color, matching indicateNotCorrectPart's parameter order.
                CharSequence notCorrectSpanString = indicateNotCorrectPart(
                        presenter.getGameSettings(),
                        presenter.getCheckingLanguage(),
                        presenter.getSourceLanguage(),
                        AppUtilsKt.getThemeColor(activity.getActivity(), R.attr.colorWrongEnteredText),
                        AppUtilsKt.nullToEmpty(translate.getWord()),
                        AppUtilsKt.nullToEmpty(userInput));
                sb.append(notCorrectSpanString);
                sb.append("\n");
            }

            sb.append(AppUtilsKt.nullToEmpty(translate.getWord()));
            values.addText(AnimationObject.Field.WORD, getTextHelper().changeRelativeFontSize(sb, 0.8F));
        } else {
            values.addText(AnimationObject.Field.WORD, "");
        }
    }

    public void setWordText(IWord source) {
        // useImage is true only here, so a card image appears on the word side and never on the
        // translation side.
        updateWordAnimationValues(source, true, mWordValues);
        wordView.setTextWithAnimation(mWordValues);
    }

    public void setTranslateText(IWord translate) {
        // The same values go to both the edit field and the read-only view, so whichever one
        // enableState shows has the text. Only the edit field reports the end of its animation to
        // the presenter.
        updateWordAnimationValues(translate, false, mTranslationValues);
        translateEdit.setTextWithAnimation(mTranslationValues, editTextAnimationListener);
        translateView.setTextWithAnimation(mTranslationValues);
    }

    public void setTranslateTextWithWrongAnswer(IWord translate, String userInput) {
        updateTranslationAnimationValues(translate, userInput, mTranslationValues);
        translateEdit.setTextWithAnimation(mTranslationValues, editTextAnimationListener);
        translateView.setTextWithAnimation(mTranslationValues);
    }

    public void enableState(TypeItState newState) {
        // Views are switched before buttons, so the edit field is already enabled or disabled when
        // the matching buttons appear.
        enableViews(newState);
        enableButtons(newState);
    }

    @Override
    public void setActivity(IGameActivity activity) {
        // super.setActivity has to run first, since init reads this.activity and does nothing
        // while it is null.
        super.setActivity(activity);
        this.init();
    }

    public void showSyladexKeyboardMessage() {
        // Runs only while the preference flag is absent. numberRuns starts at 0, so the first call
        // just counts; the second shows the message and stores the flag, and every later call
        // returns at once.
        if (!getPreferences().paramExist(PreferenceParams.Types.SHOW_SYLADEX_KEYBOARD_MESSAGE)) {
            // показываем сообщение
            if (this.numberRuns == 1) {
                SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(activity.getActivity());
                Localizer localizer = getLocalizer();
                builder.content(localizer.getText(localizer.context, R.string.game_type_it_syladex_keyboard_message));
                builder.onPositive(TypeItView::onKeyboardMessageResult)
                        .show();
                getPreferences().setParam(PreferenceParams.Types.SHOW_SYLADEX_KEYBOARD_MESSAGE, true);
            }
            this.numberRuns++;
        }
    }

    /**
     * Handler for the positive button; it takes no action and ignores the result.
     */
    public static void onKeyboardMessageResult(SyladexPopupDialog.DialogResult dialogResult) {
    }

    public void showRightButtonMessage() {
        SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(activity.getActivity())
                .title(getLocalizer().getString(R.string.dialog_right_answer_button));
        Localizer localizer = getLocalizer();
        // Both buttons report the never-show checkbox state to the presenter, with true for the
        // positive button and false for cancel.
        builder.content(localizer.getText(localizer.context, R.string.game_type_it_right_button_hint_message))
                .neverShowCheckBox(true)
                .positiveButtonText(getLocalizer().getString(R.string.dialog_right_answer_button))
                .negativeButtonText(getLocalizer().getString(R.string.dialog_cancel_button))
                .onPositive(dialogResult -> getTypeItPresenter()
                        .onRightButtonFirstDialogHintShowed(dialogResult.getNotShowThisMessage(), true))
                .onNegative(dialogResult -> getTypeItPresenter()
                        .onRightButtonFirstDialogHintShowed(dialogResult.getNotShowThisMessage(), false))
                .show();
    }

    /**
     * Returns part i of the comparison result: unchanged if it matched, covered over its full
     * length with a span of the given color if not, and empty when i is past the end of the word
     * list.
     */
    private static CharSequence getWordPart(int color, StringEqualityChecker.EqualResult result, int i) {
        CharSequence textPart;
        if (i < result.words.size()) {
            textPart = result.words.get(i);
            boolean equalResult = result.equality.get(i);
            if (!equalResult) {
                SpannableString sb = new SpannableString(textPart);
                sb.setSpan(new ForegroundColorSpan(color), 0, textPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textPart = sb;
            }
        } else {
            textPart = "";
        }
        return textPart;
    }
    //endregion

    /**
     * @param gameSettings         - настройки игры
     * @param greenText            - с чем сравниваем оригинальный текст, собственно правильное написание слова
     * @param wordTranslate        - оригинальный текст, написание слова со стороны пользователя
     * @param firstColor           - цвет, которым будет раскрашено то, что отличается от greenText
     * @param checkingLanguage     - язык изучения
     * @param sourceLanguage       - язык, который знает пользователь
     * @return - wordTranslate, в котором раскрашены части, отличающиеся от greenText
     */
    public CharSequence indicateNotCorrectPart(GameSettings gameSettings, LanguageType checkingLanguage, LanguageType sourceLanguage, int firstColor, CharSequence greenText, CharSequence wordTranslate) {
        try {
            // Null arguments, a negative last-equal index and any exception all leave
            // wordTranslate returned unchanged; an exception is also logged.
            if (!(greenText == null || wordTranslate == null)) {
                String green = greenText.toString();
                String translate = wordTranslate.toString();

                StringEqualityChecker checker = getStringEqualityChecker();
                int numberParts = checker.getStringParts(gameSettings, translate);
                // Input that splits into several parts is compared part by part; input with a
                // single part is compared character by character through the last equal index.
                if (numberParts > 1) {
                    StringEqualityChecker.EqualResult result = checker.getEqualResult(gameSettings, checkingLanguage, sourceLanguage, green, translate);
                    // первое слово
                    CharSequence res = getWordPart(firstColor, result, 0);
                    // Rebuilds the input as part 0, then separator i-1 followed by part i for each
                    // later index. For example, three equality entries and three words give part0
                    // + sep0 + part1 + sep1 + part2, with each unequal part colored. An index that
                    // has an equality entry but no word is skipped together with its separator.
                    for (int i = 1; i < result.equality.size(); i++) {
                        String sep = result.getSeparator(i - 1);
                        if (i < result.words.size()) {
                            CharSequence word = getWordPart(firstColor, result, i);
                            res = TextUtils.concat(res, sep, word);
                        }
                    }
                    return (res);
                } else {
                    int lastEqualIndex = checker.getLastEqualIndex(gameSettings, checkingLanguage, sourceLanguage, green, translate);
                    if (lastEqualIndex >= 0) {
                        // When the correct spelling is longer than the input and the input matches
                        // up to its end, the input stays uncolored and a colored "?" is appended.
                        if (green.length() > translate.length() && lastEqualIndex >= translate.length()) {
                            // For example, green "house" with input "hous" and an index of 4 or
                            // more gives "hous?" with only the "?" colored.
                            SpannableString sb = new SpannableString("?");
                            sb.setSpan(new ForegroundColorSpan(firstColor), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            return (TextUtils.concat(wordTranslate, sb));
                        }
                        // Otherwise everything from lastEqualIndex to the end of the input is
                        // colored; for example, an index of 2 for the input "hoose" colors "ose".
                        SpannableString sb = new SpannableString(wordTranslate);
                        sb.setSpan(new ForegroundColorSpan(firstColor), lastEqualIndex, wordTranslate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        return (sb);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("TextHelper::indicateNotCorrectPart", e);
        }
        return (wordTranslate);
    }

}
