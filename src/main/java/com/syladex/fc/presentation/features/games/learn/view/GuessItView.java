/*
 * Shows one word and a set of answer buttons, and the player picks its translation. activate looks
 * up the word field and the five buttons in the activity, applies font size and visualization, and
 * wires each button's click. update fills the word field (text, transcription, sample, gender,
 * image) from the first entered word and the buttons from wordsToChose, recording in btn_word
 * which word each button shows. A click looks that word up and passes it to
 * presenter.translateSelected, and updateButtonState and resetButtonState recolor the button whose
 * mapped word is the same object. deactivate and destroy drop the button references and the
 * mapping.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import android.view.View;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.features.games.helpers.GameViewHelper;
import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject;
import com.syladex.fc.presentation.features.games.learn.controls.auxiliary.ButtonDrawingState;
import com.syladex.fc.presentation.features.games.learn.controls.button.ChangeTextAnimatedButton;
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.presentation.features.games.learn.controls.textview.ChangeTextAnimatedTextView;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;
import com.syladex.fc.statistic.sqlite.GameType;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;
import app.util2.AppUtilsKt;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class GuessItView extends LearnView {
    /**
     * The order of these ids sets each button's index, and that index matches the position in
     * wordsToChose, so at most five choices are shown.
     */
    private static final int[] translate_btns_res = new int[]
            {
                    R.id.game_guessit_Translate1,
                    R.id.game_guessit_Translate2,
                    R.id.game_guessit_Translate3,
                    R.id.game_guessit_Translate4,
                    R.id.game_guessit_Translate5
            };
    private final List<ChangeTextAnimatedButton> translate_btns = new ArrayList<ChangeTextAnimatedButton>();
    /**
     * Each button maps to the word it currently shows. put replaces a button's entry each round,
     * and the map is emptied only by deactivate and destroy.
     */
    private final Map<ChangeTextAnimatedButton, IWord> btn_word = new HashMap<ChangeTextAnimatedButton, IWord>();
    private ChangeTextAnimatedTextView word_text;
    protected IWord word = null;
    /**
     * This object is reused for every word and cleared before each refill.
     */
    private final AnimationObject.Values mWordValues = new AnimationObject.Values();
    /**
     * One Values object per choice position, reused while the number of choices stays the same.
     */
    private final List<AnimationObject.Values> mTranslationValues = new ArrayList<>();

    @Override
    public void onSetFontModifier(IndexType lang, int modifier) {
        // The FIRST language scales the word field, and any other index scales every answer
        // button.
        if (lang == IndexType.FIRST) {
            this.word_text.changeFontSize(modifier);
        } else {
            for (ChangeTextAnimatedButton ctl : this.translate_btns) {
                ctl.changeFontSize(modifier);
            }
        }
    }

    @Override
    public String getTitle() {
        return this.getLocalizer().getString(R.string.game_guessit_title);
    }

    @Override
    public void invalidate() {
        FieldVisualizationType fieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;
        Map<GameType, FieldVisualizationType> fieldVisualization = this.getFieldVisualization();
        // With no SELECT_IT entry the field keeps TEXT_IMAGE. This requires a non-null map, so a
        // presenter must be set.
        if (fieldVisualization.containsKey(GameType.SELECT_IT)) {
            fieldVisualizationType = this.getFieldVisualization().get(GameType.SELECT_IT);
        }
        this.word_text.setFieldVisualizationType(fieldVisualizationType);
        // The field is laid out again so that the new visualization type takes effect.
        this.word_text.reArrange();
    }

    public GuessItView(int indexOfResource) {
        super(indexOfResource);
    }

    private void setText(IWord item, boolean colorizedInGender) {
        // Clearing first stops fields from the previous word, such as a gender or image, from
        // staying on screen when the new word lacks them.
        this.mWordValues.clear();
        this.mWordValues.addLanguage(item.getLanguage());
        this.mWordValues.addText(
                AnimationObject.Field.WORD,
                getLanguageHelper().colorizedWordWithGenderColor(
                        item.getWord(),
                        item.getGenders(),
                        getLanguageHelper().excludeGenderFromShowing(item.getLanguage()),
                        colorizedInGender
                )
        );
        this.mWordValues.addText(
                AnimationObject.Field.TRANSCRIPTION,
                item.getTranscription()
        );
        this.mWordValues.addText(
                AnimationObject.Field.SAMPLE,
                item.getSample()
        );
        // A gender line is added only when the word has genders.
        if (!AppUtilsKt.isEmptyCollection(item.getGenders())) {
            this.mWordValues.addText(
                    AnimationObject.Field.GENDER,
                    getLanguageHelper().convertGendersIntoString(
                            item.getGenders(),
                            item.getLanguage(),
                            getLanguageHelper().excludeGenderFromShowing(item.getLanguage()),
                            colorizedInGender
                    )
            );
        }
        // The image comes from the word's parent record: only the first media value's bitmap is
        // used, and only when the media has entries. The media is recycled whenever it is
        // non-null.
        IRecord rec = (IRecord) item.getParent();

        if (rec != null) {
            ILxMedia image = rec.getMedia();
            if (image != null && image.getSize() > 0) {
                this.mWordValues.addImage(image.getValue(0).getBitmap());
            }
            if (image != null) {
                image.recycle();
            }
        }
        this.word_text.setTextWithAnimation(this.mWordValues);
    }

    @Override
    public void activate() {
        super.activate();
        try {
            // The font modifier is read for ENG and applied to both the word field and every
            // button.
            int fontSize = this.getPreferences().getFontSizeModifier(LanguageType.ENG);
            // Clearing keeps repeated activations from appending duplicates: a second activate
            // without it would leave ten entries for five buttons.
            this.translate_btns.clear();

            ChangeTextAnimatedTextView tv;
            ChangeTextAnimatedButton ctl;

            tv = (ChangeTextAnimatedTextView) this.activity.getActivity().findViewById(R.id.game_guessit_Word);
            this.word_text = tv;
            this.word_text.changeFontSize(fontSize);

            FieldVisualizationType fieldVisualizationType = this.getFieldVisualizationForGame(GameType.SELECT_IT, FieldVisualizationType.TEXT_IMAGE);
            this.word_text.setFieldVisualizationType(fieldVisualizationType);

            for (int n_btn : translate_btns_res) {
                // A missing id adds null; setButtonsListener skips nulls, but changeFontSize on
                // one throws into the catch below.
                ctl = (ChangeTextAnimatedButton) this.activity.getActivity().findViewById(n_btn);
                this.translate_btns.add(ctl);
                ctl.changeFontSize(fontSize);
            }
            this.setButtonsListener();
        } catch (Exception e) {
            Logger.error("Error setActivity.", e);
        }
    }

    private void setButtonsListener() {
        for (final ChangeTextAnimatedButton ctl : this.translate_btns) {
            if (ctl != null) {
                // The lambda captures its own button, so a click resolves the word through
                // btn_word at click time.
                ctl.setOnSimpleClickListener(() -> onTranslateCheckedChanged(ctl));
            }
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (this.word_text != null) {
            this.word_text.clear();
        }
        this.translate_btns.clear();
        this.btn_word.clear();
    }

    @Override
    public void destroy() {
        if (this.word_text != null) {
            this.word_text.clear();
        }
        this.translate_btns.clear();
        this.btn_word.clear();
        // Local references are dropped before the base class finishes the activity.
        super.destroy();
    }

    @Override
    public void update(List<IWord> enteredWords, List<IWord> wordsToChose) {
        boolean colorizedInGender = this.getPreferences().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);
        // If either list is empty the screen keeps showing the previous round unchanged.
        if (enteredWords.isEmpty() || wordsToChose.isEmpty()) {
            return;
        }

        // Only the first entered word is shown, and it is kept in word for the say, forget and
        // speak actions.
        setText(enteredWords.get(0), colorizedInGender);
        this.word = enteredWords.get(0);
        // All buttons are shown and reset first, then buttons without a choice are hidden below.
        for (ChangeTextAnimatedButton btn : this.translate_btns) {
            btn.setVisibility(View.VISIBLE);
            btn.changeState(ButtonDrawingState.NORMAL);
        }

        // The list is rebuilt only when the count changes: five choices after four gives five new
        // objects, while five after five reuses them.
        if (mTranslationValues.size() != wordsToChose.size()) {
            mTranslationValues.clear();
            for (int i = 0; i < wordsToChose.size(); i++) {
                mTranslationValues.add(new AnimationObject.Values());
            }
        }
        for (int i = 0; i < wordsToChose.size(); i++) {
            IWord word = wordsToChose.get(i);
            mTranslationValues.get(i).clear();
            mTranslationValues.get(i).addLanguage(word.getLanguage());
            mTranslationValues.get(i).addText(
                    AnimationObject.Field.WORD,
                    getLanguageHelper().colorizedWordWithGenderColor(
                            word.getWord(),
                            word.getGenders(),
                            getLanguageHelper().excludeGenderFromShowing(word.getLanguage()),
                            colorizedInGender
                    )
            );
            if (!AppUtilsKt.isEmptyCollection(word.getGenders())) {
                mTranslationValues.get(i).addText(
                        AnimationObject.Field.GENDER,
                        getLanguageHelper().convertGendersIntoString(
                                word.getGenders(),
                                word.getLanguage(),
                                getLanguageHelper().excludeGenderFromShowing(word.getLanguage()),
                                colorizedInGender
                        )
                );
            }
        }

        for (int i = 0; i < wordsToChose.size(); i++) {
            // Choices beyond the button count are skipped: with six choices and five buttons the
            // sixth is built but never shown.
            if (i < this.translate_btns.size()) {
                ChangeTextAnimatedButton btn = this.translate_btns.get(i);
                if (btn != null) {
                    btn.setTextWithAnimation(mTranslationValues.get(i));
                    this.btn_word.put(btn, wordsToChose.get(i));
                }
            }
        }
        // With three choices, the buttons at index 3 and 4 are hidden.
        for (int i = wordsToChose.size(); i < this.translate_btns.size(); i++) {
            this.translate_btns.get(i).setVisibility(View.INVISIBLE);
        }
        updateEditCardButton();
        updateSayButtons();
        updateForgetWordButton();
        // Only buttons present in btn_word are enabled.
        this.enableButtons();
    }

    private void updateSayButtons() {
        boolean showSayButton = showSayButton();
        this.word_text.showSayButton(showSayButton);
        // The say listener is attached only when the button is shown.
        if (showSayButton)
            this.word_text.setSayButtonListener(tag -> onSayClicked(tag));
    }

    private void updateEditCardButton() {
        this.word_text.setEditButtonListener(() -> onEditCardClicked());
    }

    private void updateForgetWordButton() {
        boolean showForgetButton = this.getShowForgetWordButton();
        this.word_text.showForgetButton(showForgetButton);
        if (showForgetButton) {
            IButtonPressed listener = new IButtonPressed() {
                @Override
                public void pressed() {
                    // On the first press an explanation is shown, and only its confirmation marks
                    // the hint as displayed and forgets the word. Once the hint is marked, each
                    // press forgets the word at once.
                    if (!getHintManager().isDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE)) {
                        GameViewHelper.INSTANCE.showForgetWordButtonMessage(getParentActivity(), getLocalizer(), () -> onForgetConfirmed());
                    } else {
                        presenter.forgetWord(word);
                    }
                }

                private void onForgetConfirmed() {
                    getHintManager().setDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE, true);
                    presenter.forgetWord(word);
                }
            };
            this.word_text.setForgetButtonListener(listener);
        }
    }

    private boolean showSayButton() {
        boolean result = false;
        // getParent is called on word before any check, so this requires update to have set word.
        IRecord rec = (IRecord) this.word.getParent();
        if (this.word != null && rec != null) {
            LanguageType fromLang = this.word.getLanguage();

            // The record's FIRST word is the default and is replaced by the SECOND word when that
            // one is in the partner language.
            IWord toWord = rec.getWord(IndexType.FIRST);
            IWord secondWord = rec.getWord(IndexType.SECOND);

            LanguageType toLang = rec.getLanguagePair().getPartner(fromLang);

            // Pick the record's word written in the partner language
            if (secondWord.getLanguage().id == toLang.id) {
                toWord = secondWord;
            }

            LanguageType nativeLanguageId = this.getPreferences().getNativeLanguage();


            // If either language is special, speech is offered only when fromLang is not special,
            // checked against the partner word. Otherwise it is offered only when the native
            // language is the partner language, checked against the shown word: shown English with
            // native partner German checks word, but shown German with native German gives false.
            boolean isForeignLang = fromLang.isSpecial() || toLang.isSpecial();
            boolean isItNativeLang = fromLang.id == nativeLanguageId.id
                    || toLang.id == nativeLanguageId.id;
            if (isForeignLang) {
                if (!fromLang.isSpecial()) {
                    result = this.getSpeakable().canSpeakOnWord(toWord);
                }
            } else {
                if (isItNativeLang && nativeLanguageId.id == toLang.id) {
                    result = this.getSpeakable().canSpeakOnWord(this.word);
                }
            }
        }
        return result;
    }

    public void enableButtons() {
        // Only buttons that have been given a word are enabled.
        for (Entry<ChangeTextAnimatedButton, IWord> pair : this.btn_word.entrySet()) {
            pair.getKey().enableButton();
        }
    }

    public void disableButtons() {
        for (Entry<ChangeTextAnimatedButton, IWord> pair : this.btn_word.entrySet()) {
            pair.getKey().disableButton();
        }
    }

    public void updateButtonState(IWord checkedWord, boolean isRight) {
        for (Entry<ChangeTextAnimatedButton, IWord> pair : this.btn_word.entrySet()) {
            // Matching uses ==, so checkedWord must be the same instance that update put in
            // btn_word; an equal copy matches no button.
            if (pair.getValue() == checkedWord) {
                if (isRight) {
                    pair.getKey().changeState(ButtonDrawingState.RIGHT_PRESSED);
                } else {
                    pair.getKey().changeState(ButtonDrawingState.WRONG_PRESSED);
                }
            }
        }
    }

    public void resetButtonState(IWord checkedWord) {
        for (Entry<ChangeTextAnimatedButton, IWord> pair : this.btn_word.entrySet()) {
            if (pair.getValue() == checkedWord) {
                pair.getKey().changeState(ButtonDrawingState.NORMAL);
            }
        }
    }

    public void onTranslateCheckedChanged(ChangeTextAnimatedButton btn) {
        // A button that has not yet been given a word returns null, and its click is ignored.
        IWord checkedWord = this.btn_word.get(btn);
        if (checkedWord != null) {
            this.presenter.translateSelected(checkedWord);
        }
    }

    private void onSayClicked(Object tag) {
        // The whole parent record of the shown word is spoken, with null passed as the second
        // argument.
        this.presenter.fireSpeakRecordByButton((IRecord) this.word.getParent(), null);
    }

    private void onEditCardClicked() {
        this.presenter.fireEditCard();
    }
}
