/*
 * Runs one type-the-translation round: a word card is shown and the learner types its translation,
 * either with the system keyboard or with the in-app KeyboardView. Widgets are looked up in
 * activate(). Button presses, the IME Done action and custom key events are forwarded to
 * TypeItPresenter, which calls back update, enableState, setTranslateText…,
 * showWrongTranslateAnimation and the popup methods. The current card is held in word and
 * translate, and the two AnimationObject.Values buffers are reused for every text change.
 * setActivity must run before activate and resume, because init (called from setActivity) creates
 * the keyboard layout and the shake animation that those methods use.
 */
package com.syladex.fc.game.learn.view;

import app.util2.Logger;
import U2.Localizer;
import U2.UiHelper;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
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
import com.syladex.fc.controls.interfaces.NoPopupDialogActionModeCallback;
import com.syladex.fc.dialogs.SyladexPopupDialog;
import com.syladex.fc.domain.enums.KeyboardType;
import com.syladex.fc.game.enums.SyladexKeyboards;
import com.syladex.fc.game.enums.TypeItState;
import com.syladex.fc.game.learn.animation.AnimationObject;
import com.syladex.fc.game.learn.animation.ChangeTextAnimator;
import com.syladex.fc.game.learn.auxiliary.StringEqualityChecker;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.game.learn.controls.edittext.ChangeTextAnimatedEdit;
import com.syladex.fc.game.learn.controls.textview.ChangeTextAnimatedTextView;
import com.syladex.fc.game.learn.interfaces.IButtonPressed;
import com.syladex.fc.game.learn.interfaces.IButtonSayPressed;
import com.syladex.fc.game.learn.interfaces.IGameActivity;
import com.syladex.fc.game.learn.presenter.TypeItPresenter;
import com.syladex.fc.helpers.GameViewHelper;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.helpers.TextHelper;
import com.syladex.fc.keyboard.KeyboardLayout;
import com.syladex.fc.keyboard.KeyboardView;
import com.syladex.fc.preferences.HintManager;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.settings.GameSettings;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.List;

import z2.FontType;
import z2.Language;

public class TypeItView extends LearnView {

    /**
     * The card's shown word and the translation the learner must type. Both are set only by update
     * and updateInWrongAnswerMode, and are read later by the say, edit and forget button handlers.
     */
    protected IWord word = null;
    protected IWord translate = null;

    /**
     * Visibility of these four buttons is switched as a set by enableButtons for each TypeItState.
     */
    protected TextView showButton;
    protected TextView checkButton;
    protected TextView rightButton;
    protected TextView tryAgainButton;

    protected ChangeTextAnimatedTextView wordView;
    /**
     * translateEdit takes the learner's input in the waited state; translateView shows the
     * read-only result after a surrender or wrong answer. enableViews keeps exactly one of the two
     * visible.
     */
    protected ChangeTextAnimatedEdit translateEdit;
    protected ChangeTextAnimatedTextView translateView;

    /**
     * Loaded by init; showWrongTranslateAnimation dereferences it, so init must have run with a
     * non-null activity.
     */
    protected Animation animation_shake = null;
    /**
     * Created once in init; activate and resume call it whenever the custom keyboard is in use, so
     * a null here means setActivity has not run yet.
     */
    protected KeyboardLayout keyboardLayout = null;
    protected KeyboardView keyboardView;

    protected Localizer localizer = Localizer.getInstance();

    /**
     * Reusable buffers cleared at the start of every update*AnimationValues call, so text or
     * images from the previous card are not carried over.
     */
    protected AnimationObject.Values mWordValues = new AnimationObject.Values();
    /**
     * Filled by both setTranslateText and setTranslateTextWithWrongAnswer, and fed to both
     * translation widgets.
     */
    protected AnimationObject.Values mTranslationValues = new AnimationObject.Values();;

    /**
     * Counts calls to showSyladexKeyboardMessage until its preference flag is stored: the first
     * call only raises it to 1, and the popup appears on the second.
     */
    protected int numberRuns = 0;

    /**
     * No widgets are bound here; they are looked up in activate.
     */
    public TypeItView(int id) {
        super(id);
    }

    /**
     * INVISIBLE rather than GONE keeps each button's layout space, so the remaining buttons do not
     * shift between states. waited shows Show and Check, surrender shows only Try again, and
     * wrong_answer shows Right and Try again. Any other state leaves the buttons as they were.
     */
    private void enableButtons(TypeItState state) {
        switch (state) {
            case waited:
                setVisibilityView(showButton, View.VISIBLE);
                setVisibilityView(checkButton, View.VISIBLE);
                setVisibilityView(rightButton, View.INVISIBLE);
                setVisibilityView(tryAgainButton, View.INVISIBLE);
                break;
            case surrender:
                setVisibilityView(showButton, View.INVISIBLE);
                setVisibilityView(checkButton, View.INVISIBLE);
                setVisibilityView(rightButton, View.INVISIBLE);
                setVisibilityView(tryAgainButton, View.VISIBLE);
                break;
            case wrong_answer:
                setVisibilityView(showButton, View.INVISIBLE);
                setVisibilityView(checkButton, View.INVISIBLE);
                setVisibilityView(rightButton, View.VISIBLE);
                setVisibilityView(tryAgainButton, View.VISIBLE);
                break;
        }
    }

    /**
     * The waited state re-arms the editable field through activateEditText. surrender and
     * wrong_answer swap in translateView and disable the edit, which also makes the custom
     * keyboard listener ignore keys, since that listener checks isEnabled.
     */
    private void enableViews(TypeItState state) {
        switch (state) {
            case waited: {
                translateView.setVisibility(View.GONE);
                translateEdit.setVisibility(View.VISIBLE);
                activateEditText();
                translateEdit.setEnabled(true);
                translateEdit.setClickable(true);
                translateEdit.setCursorVisible(true);
            }
            break;
            case surrender:
            case wrong_answer: {
                translateView.setVisibility(View.VISIBLE);
                translateEdit.setVisibility(View.GONE);
                translateEdit.setEnabled(false);
                translateEdit.setClickable(false);
                translateEdit.setCursorVisible(false);
            }
            break;
        }
    }

    /**
     * Returns the word at index from the comparison result, coloured with a ForegroundColorSpan
     * when its equality flag is false. An index past the end of words gives "", so callers can ask
     * for parts that are absent. The index is checked only against words, not against equality.
     */
    private static CharSequence getWordPart(int color, StringEqualityChecker.EqualResult result, int index) {
        if (index < result.words.size()) {
            CharSequence word = result.words.get(index);
            if (!result.equality.get(index)) {
                Spannable spanText = new SpannableString(word);
                spanText.setSpan(new ForegroundColorSpan(color), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                word = spanText;
            }

            return word;
        }
        else {
            return "";
        }
    }

    /**
     * Marks what is wrong in the typed answer against the right one. When the entry has several
     * parts, it is rebuilt part by part with wrong parts coloured. A single-part entry gets a
     * coloured tail or a coloured "?". If either text is null, or an exception is thrown,
     * testingTranslation comes back unchanged.
     */
    public static CharSequence indicateNotCorrectPart(
            GameSettings gameSettings,
            Language checkingLang,
            Language sourceLang,
            int color,
            CharSequence rightTranslation,
            CharSequence testingTranslation) {
        CharSequence result = testingTranslation;

        if (rightTranslation != null && testingTranslation != null) {
            try {
                String rightStr = rightTranslation.toString();
                String testingStr = testingTranslation.toString();

                StringEqualityChecker checker = StringEqualityChecker.getInstance();

                // Parts are counted on the learner's entry, not on the right answer, so the branch
                // chosen depends on what was typed.
                int parts = checker.getStringParts(gameSettings, testingStr);
                if (parts > 1) {
                    StringEqualityChecker.EqualResult equal = checker.getEqualResult(gameSettings, checkingLang, sourceLang, rightStr, testingStr);
                    CharSequence result2 = getWordPart(color, equal, 0);

                    // Separator i-1 goes between parts i-1 and i. With three words and three
                    // equality flags this gives word0 + sep0 + word1 + sep1 + word2. Flags beyond
                    // words.size add nothing.
                    for (int i = 1; i < equal.equality.size(); i++) {
                        String separator = equal.getSeparator(i - 1);
                        if (i < equal.words.size()) {
                            result2 = TextUtils.concat(result2, separator, getWordPart(color, equal, i));
                        }
                    }
                    result = result2;
                } else {
                    // A negative index leaves the entry uncoloured.
                    int lastEqualIndex = checker.getLastEqualIndex(gameSettings, checkingLang, sourceLang, rightStr, testingStr);

                    if (lastEqualIndex >= 0) {
                        // When the correct answer is longer than the entry and the entry matches up
                        // to its end, it is kept as typed and a coloured "?" is appended to mark
                        // that something is missing.
                        if (rightStr.length() > testingStr.length() && lastEqualIndex >= testingStr.length()) {
                            Spannable spanText = new SpannableString("?");
                            spanText.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            result = TextUtils.concat(testingTranslation, spanText);
                        } else {
                            Spannable spanText = new SpannableString(testingTranslation);
                            // Colours from lastEqualIndex to the end. For example, if the checker
                            // returns 2 for a five-character entry, characters 2 to 4 get the
                            // span.
                            spanText.setSpan(new ForegroundColorSpan(color), lastEqualIndex, testingTranslation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            result = spanText;
                        }
                    }
                }

            } catch (Exception e) {
                // result is reassigned only after a branch completes, so a failure midway still
                // returns the entry as typed.
                Logger2.logException("TextHelper::indicateNotCorrectPart", e);
            }
        }

        return result;
    }

    /**
     * A Syladex keyboard preference falls back to the Android keyboard when the current
     * checking/source language pair has no Syladex layout. Because of this, the custom keyboard
     * is only shown for supported pairs.
     */
    private boolean isAndroidKeyboard() {
        boolean isAndroidKeyboard = PreferenceParams.getInstance().getKeyboardType() == KeyboardType.ANDROID;
        if (!isAndroidKeyboard && !SyladexKeyboards.Companion.isKeyboardSupported(getCheckingLanguage(), getSourceLanguage())) {
            return true;
        }

        return isAndroidKeyboard;
    }

    /**
     * Called on every activate. Each setOn… call replaces the previous listener, so repeated
     * activation does not stack handlers.
     */
    private void setListeners() {
        showButton.setOnClickListener(v -> onShow());
        checkButton.setOnClickListener(v -> onCheck());
        rightButton.setOnClickListener(v -> onRightButtonPressed());
        tryAgainButton.setOnClickListener(v -> onTryAgain());

        // With the system keyboard, the Done action submits the answer exactly as the Check button
        // does.
        translateEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE){
                onCheck();
                return true;
            }
            return false;
        });

        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onText(CharSequence text, int[] keyCodes) {

                // Key presses are dropped while the field is disabled, i.e. in the surrender and
                // wrong_answer states.
                if (translateEdit.isEnabled()) {
                    Editable editable =  translateEdit.getText();
                    int start =  translateEdit.getSelectionStart();
                    int end = translateEdit.getSelectionEnd();

                    if (text != null) {
                        // A selection is replaced and the cursor is put after the inserted text.
                        // Replacing 2..5 with "ab" leaves the cursor at 4.
                        if (start != end) {
                            Selection.removeSelection(editable);
                            editable.replace(start, end, text);
                            Selection.setSelection(editable, start + text.length());
                        } else {
                            editable.insert(start, text);
                        }
                    } else if (keyCodes != null) {
                        // Only the first key code is looked at; text input takes priority over key
                        // codes.
                        switch (keyCodes[0]) {
                            // delete key
                            case -5:
                                // Deletes the selection if there is one, otherwise the character
                                // before the cursor. At position 0 with no selection nothing
                                // happens.
                                if (start != end) {
                                    editable.delete(start, end);
                                } else if (start > 0) {
                                    editable.delete(start - 1, start);
                                }
                                break;

                            // switch to the next keyboard layout
                            case -10:
                                // Moves to the next registered layout and redraws the keyboard
                                // with that layout's language.
                                keyboardLayout.getNextLayout();
                                keyboardView.setKeyboard(keyboardLayout.getCurrentKeyboard(), keyboardLayout.getCurrentLanguage());
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Decides whether translateView's speak button is shown. If either language is unknown, it is
     * shown only when the translation's language is known, based on canSpeakOnWord(word). If one
     * side is the native language, it is shown only when the word is native, based on the
     * translation. If neither side is native, it depends on the translation. Without a card it
     * returns false.
     */
    private boolean showTranslationSayButton() {
        boolean display = false;

        if (this.word != null && this.translate != null) {

            Language wordLanguage = this.word.getLanguage();
            Language translateLanguage = this.translate.getLanguage();
            Language nativeLanguage = PreferenceParams.getInstance().getNativeLanguage();
            boolean wordUnknown = wordLanguage.isUnknown() || translateLanguage.isUnknown();
            boolean nativeIsPresent = wordLanguage.getId() == nativeLanguage.getId() || translateLanguage.getId() == nativeLanguage.getId();

            if (wordUnknown) {
                if (!translateLanguage.isUnknown()) {
                    display = this.getSpeakable().canSpeakOnWord(this.word);
                }
            } else if (nativeIsPresent) {
                if (nativeLanguage.getId() == wordLanguage.getId()) {
                    display = this.getSpeakable().canSpeakOnWord(this.translate);
                }
            } else {
                display = this.getSpeakable().canSpeakOnWord(this.translate);
            }

        }
        return display;
    }

    /**
     * Counterpart for the word field. If either language is unknown, it is shown only when the
     * word's language is known, based on canSpeakOnWord(translate). If one side is native, it is
     * shown only when the translation is native, based on the word. With neither side native, it
     * stays false.
     */
    private boolean showWordSayButton() {
        boolean display = false;

        if (this.word != null && this.translate != null) {

            Language wordLanguage = this.word.getLanguage();
            Language translateLanguage = this.translate.getLanguage();
            Language nativeLanguage = PreferenceParams.getInstance().getNativeLanguage();
            boolean wordUnknown = wordLanguage.isUnknown() || translateLanguage.isUnknown();
            boolean nativeIsPresent = wordLanguage.getId() == nativeLanguage.getId() || translateLanguage.getId() == nativeLanguage.getId();

            if (wordUnknown) {
                if (!wordLanguage.isUnknown()) {
                    display = this.getSpeakable().canSpeakOnWord(translate);
                }
            } else if (nativeIsPresent) {
                if (nativeLanguage.getId() == translateLanguage.getId()) {
                    display = this.getSpeakable().canSpeakOnWord(this.word);
                }
            }
        }
        return display;
    }

    /**
     * Only the word field gets an edit button handler; editing is handed to the presenter.
     */
    private void updateEditCardButtons() {
        final IButtonPressed editCardHandler = () -> {
            this.presenter.fireEditCard();
        };

        wordView.setEditButtonListener(editCardHandler);
    }

    /**
     * Both speak buttons share one handler that speaks the record owning the translation
     * (translate's parent cast to IRecord), whichever button is pressed. A listener is attached
     * only to a button that is shown.
     */
    private void updateSayButtons() {
        boolean wordIsVisible = showWordSayButton();
        boolean translateIsVisible = showTranslationSayButton();
        wordView.showSayButton(wordIsVisible);
        translateView.showSayButton(translateIsVisible);

        IButtonSayPressed sayButtonHandler = item -> {
            this.presenter.fireSpeakRecordByButton((IRecord) this.translate.getParent());
        };

        if (wordIsVisible) {
            wordView.setSayButtonListener(sayButtonHandler);
        }

        if (translateIsVisible) {
            translateView.setSayButtonListener(sayButtonHandler);
        }
    }

    /**
     * Builds the wrong-answer text. When the entry is not blank, the first line is the entry with
     * its wrong parts coloured and the second line is the correct word; a blank entry gives the
     * correct word alone. The whole text is scaled to 0.8 of the font size. A null word stores the
     * empty text.
     */
    private void updateTranslationAnimationValues(final IWord word, final String entered, AnimationObject.Values values) {
        values.clear();
        SpannableStringBuilder str = new SpannableStringBuilder();
        if (word != null) {
            if (!UiHelper.getInstance().isBlank(entered)) {
                str.append(indicateNotCorrectPart(
                        this.presenter.getGameSettings(),
                        this.presenter.getCheckingLanguage(),
                        this.presenter.getSourceLanguage(),
                        UiHelper.getInstance().getColor(this.activity.getActivity(), R.attr.colorWrongEnteredText),
                        UiHelper.getInstance().prepareText(word.getWord()),
                        UiHelper.getInstance().prepareText(entered)));
                str.append("\n");
            }

            str.append(UiHelper.getInstance().prepareText(word.getWord()));
            values.addText(AnimationObject.Field.WORD, TextHelper.changeRelativeFontSize(str, 0.8f));
        } else {
            values.addText(AnimationObject.Field.WORD, UiHelper.getInstance().getEmptyText());
        }
    }

    /**
     * Fills values with the word's language, its gender-coloured text, its genders string when
     * present, its sample when not blank, and, when bImage is set, the first image of its record's
     * media. setWordText passes true and setTranslateText passes false, so the translation never
     * carries an image.
     */
    private void updateWordAnimationValues(final IWord word, final boolean bImage, AnimationObject.Values values) {
        boolean useColor = PreferenceParams.getInstance().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);
        values.clear();
        if (word != null) {
            values.addLanguage(word.getLanguage());
            values.addText(AnimationObject.Field.WORD, LanguageHelper.colorizedWordWithGenderColor(
                    getParentActivity(),
                    word.getWord(),
                    word.getGenders(),
                    LanguageHelper.excludeGenderFromShowing(word.getLanguage()),
                    useColor)
            );

            boolean sampleIsEmpty = UiHelper.getInstance().isBlank(word.getSample());

            if (!UiHelper.getInstance().isEmpty(word.getGenders()) && word.getLanguage() != null) {
                values.addText(AnimationObject.Field.GENDER, LanguageHelper.convertGendersIntoString(getParentActivity(),
                        word.getGenders(),
                        word.getLanguage(),
                        LanguageHelper.excludeGenderFromShowing(word.getLanguage()),
                        useColor));
            }

            Bitmap bmp = null;
            if (bImage) {
                // The bitmap is taken from the first media item before the media is recycled.
                IRecord record = (IRecord) word.getParent();
                if (record != null) {
                    ILxMedia media = record.getMedia();
                    if (media != null) {
                        if (media.getSize() > 0) {
                            bmp = media.getValue(0).getBitmap();
                        }
                        media.recycle();
                    }
                }
            }

            if (!sampleIsEmpty) {
                values.addText(AnimationObject.Field.SAMPLE, word.getSample());
            }

            if (bmp != null) {
                values.addImage(bmp);
            }


        } else {
            values.addText(AnimationObject.Field.WORD, UiHelper.getInstance().getEmptyText());
        }
    }

    @Override
    public void activate() {
       // Binds the widgets, configures the answer field, chooses between the system and custom
       // keyboards, wires listeners and enters the waited state. Any exception is logged and stops
       // the remaining setup, leaving the view partly configured.
       super.activate();

        try {
            this.showButton = activity.getActivity().findViewById(R.id.game_typeit_Show);
            this.checkButton = activity.getActivity().findViewById(R.id.game_typeit_Check);
            this.rightButton = activity.getActivity().findViewById(R.id.textview_right_button);
            this.tryAgainButton = activity.getActivity().findViewById(R.id.textview_try_again);
            this.wordView =  activity.getActivity().findViewById(R.id.game_typeit_Word);
            this.translateEdit =  activity.getActivity().findViewById(R.id.game_typeit_Translate);
            this.translateView =  activity.getActivity().findViewById(R.id.textview_translation);

            translateView.showForgetButton(false);

            // This value is computed once, for the initial keyboard visibility. The touch and
            // focus listeners below call isAndroidKeyboard() again on each event and so follow the
            // preference's current value.
            boolean isAndroidKeyboard = isAndroidKeyboard();
            FieldVisualizationType wordFieldType = getFieldVisualizationForGame(GameType.TYPE_IT, FieldVisualizationType.TEXT_IMAGE);
            wordView.setFieldVisualizationType(wordFieldType);
            wordView.setCompactMode(true);

            translateView.setVisibility(View.GONE);
            translateEdit.setVisibility(View.VISIBLE);
            translateEdit.setCustomSelectionActionModeCallback(new NoPopupDialogActionModeCallback());
            translateEdit.setLongClickable(false);
            translateEdit.setTextIsSelectable(false);
            translateEdit.setCursorVisible(true);
            keyboardView = activity.getActivity().findViewById(R.id.keyboard_view);
            keyboardView.setVisibility(isAndroidKeyboard ? View.GONE : View.VISIBLE);

            // Relies on keyboardLayout from init; the layout is picked for the presenter's
            // checking and source languages.
            if (!isAndroidKeyboard) {
                keyboardLayout.set(getCheckingLanguage(), getSourceLanguage());
                keyboardView.setKeyboard(keyboardLayout.getCurrentKeyboard(), keyboardLayout.getCurrentLanguage());
            }

            translateEdit.setFocusableInTouchMode(true);
            translateEdit.setFocusable(true);
            translateEdit.requestFocus();
            translateEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            translateEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);

            activateEditText();
            setListeners();
            // Opens the system keyboard for the field, or hides it so it does not cover the custom
            // one.
            if (isAndroidKeyboard) {
                UiHelper.getInstance().showKeyboard(activity.getActivity().getWindow(), activity.getActivity(), this.translateEdit);
            } else {
                UiHelper.getInstance().hideKeyboard(activity.getActivity().getWindow());
            }

            // While the Syladex keyboard is in use, touches are consumed and the system keyboard
            // is hidden. This stops a tap on the field from opening the Android keyboard over the
            // custom one.
            this.translateEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isAndroidKeyboard()) {
                        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });


            // With the system keyboard, gaining focus opens it. With the custom keyboard, any
            // focus change hides the system one.
            this.translateEdit.setOnFocusChangeListener((v, hasFocus) -> {
                if (isAndroidKeyboard()) {
                    if (hasFocus) {
                        UiHelper.getInstance().showKeyboard(activity.getActivity().getWindow(), activity.getActivity(), this.translateEdit);
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            enableState(TypeItState.waited);
        }catch (Exception ex) {
            Logger2.logException("TypeItView::activate", ex);
        }
    }

    /**
     * Re-applies the editing setup each time the field enters the waited state; it is called from
     * activate and from enableViews. The no-suggestions flag stops the IME from offering
     * suggestions for the typed answer.
     */
    void activateEditText() {
        this.translateEdit.setCustomSelectionActionModeCallback(new NoPopupDialogActionModeCallback());
        this.translateEdit.setLongClickable(false);
        this.translateEdit.setTextIsSelectable(true);
        this.translateEdit.setCursorVisible(true);

        this.translateEdit.setFocusableInTouchMode(true);
        this.translateEdit.setFocusable(true);
        this.translateEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.translateEdit.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.translateEdit.requestFocus();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (this.wordView != null) {
            this.wordView.clear();
        }

        if (this.translateView != null) {
            this.translateView.clear();
        }

        if (this.translateEdit  != null) {
            activity.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            this.translateEdit.clearFocus();
            InputMethodManager imm = (InputMethodManager)activity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.translateEdit.getWindowToken(), 0);
        }
    }

    /**
     * Entry point the presenter uses to switch the round state: fields first, then buttons.
     */
    public void enableState(TypeItState state) {
        enableViews(state);
        enableButtons(state);
    }

    protected Language  getCheckingLanguage() {
        return this.presenter.getCheckingLanguage();
    }

    /**
     * Makes updateForgetWordButton show and wire the forget button in this view unless a subclass
     * overrides it.
     */
    @Override
    protected Boolean getShowForgetWordButton() {
        return Boolean.TRUE;
    }

    protected Language  getSourceLanguage() {
        return this.presenter.getSourceLanguage();
    }

    @Override
    public String getTitle() {
        return mLocalizer.getString(R.string.game_typeit_title);
    }

    /**
     * The presenter must be a TypeItPresenter; any other type throws ClassCastException on this
     * cast.
     */
    public TypeItPresenter getTypeItPresenter() {
        return (TypeItPresenter)this.presenter;
    }

    /**
     * The keyboard layout is built once, with every Syladex keyboard added. The shake animation
     * is reloaded on every call.
     */
    protected void init() {
        if (this.activity != null) {
            if (this.keyboardLayout == null) {
                this.keyboardLayout = new KeyboardLayout(this.activity.getActivity());

                SyladexKeyboards[] syladexKeyboards = SyladexKeyboards.values();

                for (SyladexKeyboards elem : syladexKeyboards) {
                    this.keyboardLayout.add(elem.getLangId(), elem.getXmlResId(), elem.getWeight());
                }
            }

            this.animation_shake = AnimationUtils.loadAnimation(this.activity.getActivity(), R.anim.typeit_shake_animation);
        }
    }

    /**
     * Re-reads the TYPE_IT entry of the field visualization map, falling back to TEXT_IMAGE, and
     * re-lays out the word view.
     */
    @Override
    public void invalidate() {
        FieldVisualizationType defaultType = FieldVisualizationType.TEXT_IMAGE;
        FieldVisualizationType wordFieldType = getFieldVisualization().containsKey(GameType.TYPE_IT) ? getFieldVisualization().get(GameType.TYPE_IT) : defaultType;
        wordView.setFieldVisualizationType(wordFieldType);
        wordView.reArrange();
    }

    /**
     * The raw text goes to the presenter, which decides whether the answer is right.
     */
    protected void onCheck() {
        getTypeItPresenter().onCheckButtonPressed(this.translateEdit.getText().toString());
    }

    protected void onRightButtonPressed() {
        getTypeItPresenter().onRightButtonPressed();
    }

    /**
     * FontType.FIRST resizes the word; any other type resizes both translation widgets together,
     * so the size stays the same when enableViews swaps them.
     */
    @Override
    public void onSetFontModifier(FontType fontType, int modifier) {
        if (fontType == FontType.FIRST) {
            this.wordView.changeFontSize(modifier);
        } else {
            this.translateEdit.changeFontSize(modifier);
            this.translateView.changeFontSize(modifier);
        }
    }

    protected void onShow() {
        getTypeItPresenter().onShowButtonPressed();
    }

    /**
     * The current field text is passed on so the presenter can reuse it for the next attempt.
     */
    protected void onTryAgain() {
        getTypeItPresenter().onTryAgainPressed(this.translateEdit.getText().toString());
    }

    /**
     * With the custom keyboard, re-selects the layout for the presenter's current languages and
     * looks up the keyboard view again. Otherwise it reopens the system keyboard. Keyboard
     * visibility itself is not changed here.
     */
    @Override
    public void resume() {
        if (!isAndroidKeyboard()) {
            keyboardLayout.set(getCheckingLanguage(), getSourceLanguage());
            keyboardView = activity.getActivity().findViewById(R.id.keyboard_view);
            keyboardView.setKeyboard(keyboardLayout.getCurrentKeyboard(), keyboardLayout.getCurrentLanguage());
        } else {
            UiHelper.getInstance().showKeyboard(activity.getActivity().getWindow(), activity.getActivity(), this.translateEdit);
        }
    }

    /**
     * init runs only after the activity is set, because both the keyboard layout and the animation
     * need the activity context.
     */
    @Override
    public void setActivity(IGameActivity activity) {
        super.setActivity(activity);
        init();
    }

    /**
     * A null word fills the buffer with the empty text, which is how update clears the answer.
     * Only the edit field's animation reports back to the presenter, through
     * editTextAnimationListener.
     */
    public void setTranslateText(IWord word) {
        updateWordAnimationValues(word, false, this.mTranslationValues);
        this.translateEdit.setTextWithAnimation(this.mTranslationValues, this.editTextAnimationListener);
        this.translateView.setTextWithAnimation(this.mTranslationValues);
    }

    /**
     * Same two widgets as setTranslateText, but the text is the marked entry followed by the
     * correct word.
     */
    public void setTranslateTextWithWrongAnswer(IWord word, String entered) {
        updateTranslationAnimationValues(word, entered, this.mTranslationValues);
        this.translateEdit.setTextWithAnimation(this.mTranslationValues, this.editTextAnimationListener);
        this.translateView.setTextWithAnimation(this.mTranslationValues);
    }

    /**
     * Passes true so the word field may show the card's image.
     */
    public void setWordText(IWord word) {
        updateWordAnimationValues(word, true, this.mWordValues);
        this.wordView.setTextWithAnimation(this.mWordValues);
    }

    /**
     * Does nothing once the preference flag exists. Before that, the popup is shown on the second
     * call, when numberRuns is 1, and the flag is stored straight away, so the message appears at
     * most once.
     */
    public void showSyladexKeyboardMessage() {
        if (!PreferenceParams.getInstance().paramExist(PreferenceParams.Types.SHOW_SYLADEX_KEYBOARD_MESSAGE)) {
            if (this.numberRuns == 1) {
                new SyladexPopupDialog.Builder(this.activity.getActivity())
                    .content(this.localizer.getText(R.string.game_type_it_syladex_keyboard_message))
                    .onPositive(result -> {
                    }).show();

                PreferenceParams.getInstance().setParam(PreferenceParams.Types.SHOW_SYLADEX_KEYBOARD_MESSAGE, true);
            }
            this.numberRuns++;
        }
    }

    /**
     * The presenter receives the state of the "don't show again" box and whether the positive
     * button was chosen.
     */
    public void showRightButtonMessage() {
        new SyladexPopupDialog.Builder(this.activity.getActivity())
                .title(this.localizer.getString(R.string.dialog_right_answer_button))
                .content(this.localizer.getText(R.string.game_type_it_right_button_hint_message))
                .neverShowCheckBox(true)
                .positiveButtonText(this.localizer.getString(R.string.dialog_right_answer_button))
                .negativeButtonText(this.localizer.getString(R.string.dialog_cancel_button))
                .onPositive(result -> {
                    this.getTypeItPresenter().onRightButtonFirstDialogHintShowed(result.getNotShowThisMessage(),true);
                })
                .onNegative(result -> {
                    this.getTypeItPresenter().onRightButtonFirstDialogHintShowed(result.getNotShowThisMessage(),false);
                })
                .show();
    }

    /**
     * Runs a shake and a 750 ms linear fade of the entry's colour from red to the theme's
     * colorText at the same time. The presenter is told, with the entered text, when the shake
     * ends, not when the colour fade ends. The listener is replaced on each call.
     */
    public void showWrongTranslateAnimation(final String entered) {
        this.animation_shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getTypeItPresenter().onEndOfWrongTranslationAnimation(entered);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Integer colorFrom = Color.RED;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getActivity().getTheme();
        theme.resolveAttribute(R.attr.colorText, typedValue, true);
        Integer colorTo = typedValue.data;
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(750);
        colorAnimation.setInterpolator(new LinearInterpolator());
        colorAnimation.addUpdateListener(animator -> {
            translateEdit.setTextColor((int)animator.getAnimatedValue());
        });
        colorAnimation.start();

        this.translateEdit.startAnimation(this.animation_shake);
    }

    @Override
    public void update(List<IWord> wordsA, List<IWord> wordsB) {
        if (!wordsA.isEmpty() && !wordsB.isEmpty() && this.wordView != null && this.translateEdit != null) {
            this.word = wordsA.get(0);
            this.translate = wordsB.get(0);
            enableState(TypeItState.waited);
            setWordText(this.word);
            setTranslateText(null);
            updateEditCardButtons();
            updateSayButtons();
            updateForgetWordButton();
        }
    }

    /**
     * The first press shows an explanation, and the word is forgotten only in the callback passed
     * to it, which also marks the hint as displayed. Once the hint is recorded, presses forget the
     * translation straight away.
     */
    protected void updateForgetWordButton() {
        boolean show = getShowForgetWordButton();
        this.translateView.showForgetButton(show);
        if (show) {
            this.translateView.setForgetButtonListener(() -> {
                HintManager hm = HintManager.getInstance();
                if (!hm.isDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE)) {
                    GameViewHelper.INSTANCE.showForgetWordButtonMessage(getParentActivity(), () -> {
                        hm.setDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE, true);
                        this.presenter.forgetWord(this.translate);
                    });
                } else {
                    this.presenter.forgetWord(this.translate);
                }
            });
        }
    }

    /**
     * Like update, but enters wrong_answer and refreshes only the word. The translation text and
     * the card buttons are left as they are.
     */
    public void updateInWrongAnswerMode(List<IWord> wordsA, List<IWord> wordsB) {
        if (!wordsA.isEmpty() && !wordsB.isEmpty() && this.wordView != null && this.translateEdit != null) {
            this.word = wordsA.get(0);
            this.translate = wordsB.get(0);
            enableState(TypeItState.wrong_answer);
            setWordText(this.word);
        }
    }

    /**
     * Passed with every edit-field text change; when the change animation finishes, the presenter
     * is notified through endOfEditFieldAnimation.
     */
    ChangeTextAnimator.IAnimationListener editTextAnimationListener = new ChangeTextAnimator.IAnimationListener() {
        @Override
        public void onPostAnimation() {
            getTypeItPresenter().endOfEditFieldAnimation();
        }

        @Override
        public void onPrevAnimation() {

        }
    };

}
