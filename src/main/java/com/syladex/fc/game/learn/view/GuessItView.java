/*
 * Quiz screen that shows one asked word with its details and up to five answer buttons, each
 * holding a candidate word. activate finds the word view and the buttons in the host activity,
 * applies the font size and field visualization, and wires the click listeners. update fills the
 * word view and buttons from the presenter's lists and records which word each button shows. A
 * click sends that word to presenter.translateSelected. updateButtonState, resetButtonState,
 * enableButtons and disableButtons find buttons through that record. deactivate and destroy clear
 * the view and both collections.
 */
package com.syladex.fc.game.learn.view;

import U2.b_2;
import app.util2.Logger;

import android.view.View;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.game.learn.animation.AnimationObject.Field;
import com.syladex.fc.game.learn.animation.AnimationObject.Values;
import com.syladex.fc.game.learn.controls.auxiliary.ButtonDrawingState;
import com.syladex.fc.game.learn.controls.button.ChangeTextAnimatedButton;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.game.learn.controls.textview.ChangeTextAnimatedTextView;
import com.syladex.fc.game.learn.interfaces.IButtonPressed;
import com.syladex.fc.game.learn.interfaces.IButtonSayPressed;
import com.syladex.fc.helpers.GameViewHelper;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.preferences.HintManager;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import z2.e_2;
import z2.j_2;
import z2.p_2;

public class GuessItView extends LearnView {
    private ChangeTextAnimatedTextView word_text;

    /**
     * Button ids in display order; update fills buttons in this order and hides the ones that get
     * no item.
     */
    private static final int[] translate_btns_res = new int [] {R.id.game_guessit_Translate1, R.id.game_guessit_Translate2,
                                                                R.id.game_guessit_Translate3, R.id.game_guessit_Translate4,
                                                                R.id.game_guessit_Translate5};

    /**
     * Filled by activate in the same order as translate_btns_res and emptied on deactivate and
     * destroy.
     */
    private final List<ChangeTextAnimatedButton> translate_btns = new ArrayList<ChangeTextAnimatedButton>();
    /**
     * Links each button to the word it currently shows; the state and enable methods walk this
     * map, so a button counts only after update has given it a word.
     */
    private final Map<ChangeTextAnimatedButton, IWord> btn_word = new HashMap<ChangeTextAnimatedButton, IWord>();

    /**
     * A single Values object reused for the asked word and cleared on each setText.
     */
    private final Values mWordValues = new Values();
    /**
     * One Values per answer, reused across rounds and rebuilt only when the number of answers
     * changes.
     */
    private final List<Values> mTranslationValues = new ArrayList<Values>();

    /**
     * The asked word, set by update; the say and forget listeners read it at press time.
     */
    protected IWord word = null;

    public GuessItView(int resId) {
        super(resId);
    }

    private void setButtonsListener() {
        for (final ChangeTextAnimatedButton button : translate_btns) {
            if(button != null) {
                // The lambda captures its own button, so the click handler can look up that
                // button's word; null entries get no listener.
                button.setOnSimpleClickListener(() -> GuessItView.this.onTranslateCheckedChanged(button));
            }
        }
    }

    /**
     * The gender field is added only when b_2.a.i0 returns false for the genders, and the image
     * comes from the first media item of the parent record.
     */
    private void setText(IWord item, final boolean showColorized) {
        mWordValues.clear();
        mWordValues.addLanguage(item.getLanguage());
        mWordValues.addText(Field.WORD, LanguageHelper.colorizedWordWithGenderColor(getParentActivity(), item.getWord(), item.getGenders(), LanguageHelper.excludeGenderFromShowing(item.getLanguage()), showColorized));
        mWordValues.addText(Field.TRANSCRIPTION, item.getTranscription());
        mWordValues.addText(Field.SAMPLE, item.getSample());

        if (!b_2.a.i0(item.getGenders())) {
            mWordValues.addText(Field.GENDER, LanguageHelper.convertGendersIntoString(getParentActivity(), item.getGenders(), item.getLanguage(), LanguageHelper.excludeGenderFromShowing(item.getLanguage()), showColorized));
        }

        IRecord parent = (IRecord) item.getParent();
        if(parent != null) {
            ILxMedia media = parent.getMedia();
            if(media != null && media.getSize() > 0) {
                mWordValues.addImage(media.getValue(0).getBitmap());
            }

            // recycle is called on any non-null media, even an empty one.
            if (media != null) {
                media.recycle();
            }

        }

        word_text.setTextWithAnimation(mWordValues);
    }

    /**
     * foreignWord starts as the record's FIRST word and becomes the SECOND word when its language
     * id matches oppositeLanguage. If u() holds for either language, speech is offered only when
     * it is false for the asked word's language, and foreignWord is checked. Otherwise it is
     * offered only when the native language is oppositeLanguage, and the asked word is checked.
     * Example: an asked word in a non-native language with the native language opposite is checked
     * itself; an asked word in the native language gives false.
     */
    private boolean showSayButton() {
        IRecord parent = (IRecord) word.getParent();
        if (word != null && parent != null) {
            e_2 language = word.getLanguage();
            IWord foreignWord = parent.getWord(j_2.FIRST);
            IWord nativeWord = parent.getWord(j_2.SECOND);
            e_2 oppositeLanguage = parent.getLanguagePair().L0(language);
            if (nativeWord.getLanguage().getId() == oppositeLanguage.getId()) {
                foreignWord = nativeWord;
            }

            e_2 nativeLanguage = PreferenceParams.getInstance().getNativeLanguage();
            boolean foreignIsArtificial = (language.u() || oppositeLanguage.u());
            boolean foreignIsNative = (language.getId() == nativeLanguage.getId() || oppositeLanguage.getId() == nativeLanguage.getId());

            if (foreignIsArtificial) {
                if (!language.u()) {
                    return getSpeakable().canSpeakOnWord(foreignWord);
                }
            } else if (foreignIsNative && (nativeLanguage.getId() == oppositeLanguage.getId())) {
                return getSpeakable().canSpeakOnWord(word);
            }

        }
        return false;
    }

    private void updateEditCardButton() {
        // presenter is read when the button is pressed, not when the listener is set.
        IButtonPressed editPressed = () -> GuessItView.this.presenter.fireEditCard();
        word_text.setEditButtonListener(editPressed);
    }

    private void updateForgetWordButton() {
        Boolean showForgetWordButton = getShowForgetWordButton();
        word_text.showForgetButton(showForgetWordButton);
        if (showForgetWordButton) {
            // The word field is read when the listener runs, so the word shown at that moment is
            // the one forgotten.
            IButtonPressed forgetPressed = new IButtonPressed() {
                @Override
                public void pressed() {
                    HintManager hintManager = HintManager.getInstance();
                    if (!hintManager.isDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE)) {
                        // The hint is shown once; the word is forgotten after it is confirmed
                        GameViewHelper.INSTANCE.showForgetWordButtonMessage(getParentActivity(), () -> {
                            hintManager.setDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE, true);
                            presenter.forgetWord(word);
                        });
                    } else {
                        presenter.forgetWord(word);
                    }
                }
            };
            word_text.setForgetButtonListener(forgetPressed);
        }
    }

    private void updateSayButtons() {
        boolean showSayButton = showSayButton();
        word_text.showSayButton(showSayButton);
        // The argument is ignored; the record spoken is the parent of the current word, and the
        // second argument is passed as null.
        IButtonSayPressed speakPressed = (dummy) -> presenter.fireSpeakRecordByButton((IRecord) word.getParent(), null);
        if (showSayButton) {
            word_text.setSayButtonListener(speakPressed);
        }
    }

    @Override
    public void activate() {
        super.activate();
        try {
            PreferenceParams glob_prefs = PreferenceParams.getInstance();
            // The value stored for p_2.ENG is applied to both the word view and every answer
            // button.
            int FontModifier = glob_prefs.getFontSizeModifier(p_2.ENG);
            // Clearing first keeps repeated activate calls from adding the same buttons twice.
            translate_btns.clear();
            word_text = ((ChangeTextAnimatedTextView)activity.getActivity().findViewById(R.id.game_guessit_Word));
            word_text.changeFontSize(FontModifier);
            {
                // The SELECT_IT entry is used, with TEXT_IMAGE as the default.
                FieldVisualizationType fv = getFieldVisualizationForGame(GameType.SELECT_IT, FieldVisualizationType.TEXT_IMAGE);
                word_text.setFieldVisualizationType(fv);
            }

            {
                for (int id : GuessItView.translate_btns_res) {
                    ChangeTextAnimatedButton btn = ((ChangeTextAnimatedButton) activity.getActivity().findViewById(id));
                    translate_btns.add(btn);
                    btn.changeFontSize(FontModifier);
                }
                setButtonsListener();
            }
        }
        catch(Exception ex) {
            // Any exception, such as a failed view cast, is logged and swallowed, so
            // translate_btns may hold only the buttons found before the failure.
            Logger2.error("Error setActivity.", ex);
        }

    }


    @Override
    public void deactivate() {
        super.deactivate();
        // word_text stays null when activate never ran or failed early.
        if (word_text != null) {
            word_text.clear();
        }
        translate_btns.clear();
        btn_word.clear();
    }

    @Override
    public void destroy() {
        if (word_text != null) {
            word_text.clear();
        }
        translate_btns.clear();
        btn_word.clear();
        // The local state is cleared before the base class finishes the activity.
        super.destroy();

    }

    /**
     * Only buttons that have been given a word through update are affected.
     */
    public void disableButtons() {
        /* Disable all buttons */
        for (Map.Entry<ChangeTextAnimatedButton, IWord> entry : btn_word.entrySet()) {
            entry.getKey().disableButton();
        }
    }

    public void enableButtons() {
        /* Enable all buttons */
        for (Map.Entry<ChangeTextAnimatedButton, IWord> entry : btn_word.entrySet()) {
            entry.getKey().enableButton();
        }
    }

    @Override
    public String getTitle() {
        return mLocalizer.d(R.string.game_guessit_title);
    }

    @Override
    public void invalidate() {

        FieldVisualizationType defF = FieldVisualizationType.TEXT_IMAGE;
        // Unlike getFieldVisualizationForGame, a key mapped to null passes null through; only a
        // missing key falls back to TEXT_IMAGE.
        FieldVisualizationType fv = getFieldVisualization().containsKey(GameType.SELECT_IT) ? getFieldVisualization().get(GameType.SELECT_IT) : defF;
        word_text.setFieldVisualizationType(fv);
        word_text.reArrange();
    }

    public void onSetFontModifier(j_2 position, int modifier) {
        // FIRST resizes the word view; any other position resizes every answer button.
        if(position == j_2.FIRST) {
            word_text.changeFontSize(modifier);
        }
        else {
            for (ChangeTextAnimatedButton btn : translate_btns) {
                btn.changeFontSize(modifier);
            }
        }
    }

    protected void onTranslateCheckedChanged(final ChangeTextAnimatedButton button) {
        final IWord word = btn_word.get(button);
        // Clicks on a button with no recorded word are ignored.
        if(word != null) {
            presenter.translateSelected(word);
        }
    }

    public void resetButtonState(IWord word) {
        for(Map.Entry<ChangeTextAnimatedButton, IWord> item : btn_word.entrySet()) {
            // Matching uses ==, so the caller must pass the same instance that update placed on
            // the button.
            if(item.getValue() == word) {
                item.getKey().changeState(ButtonDrawingState.NORMAL);
            }
        }
    }

    @Override
    public void update(final List<IWord> leftItems, final List<IWord> rightItems)
    {
        PreferenceParams prefs = PreferenceParams.getInstance();
        final boolean showColorized = prefs.getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);

        // An empty list on either side leaves the previous round on screen unchanged.
        if (leftItems.isEmpty() || rightItems.isEmpty()) {
            return;
        }

        setText(leftItems.get(0), showColorized);
        word = leftItems.get(0);

        // Every button is first shown and reset to NORMAL; the loop below hides any that get no
        // item.
        for(ChangeTextAnimatedButton button : translate_btns) {
            button.setVisibility(View.VISIBLE);
            button.changeState(ButtonDrawingState.NORMAL);
        }

        // Example: after a round with 5 answers, a round with 4 rebuilds the list with 4 new
        // Values; another round with 4 reuses them.
        if (mTranslationValues.size() != rightItems.size()) {
            mTranslationValues.clear();
            for (int i = 0; i < rightItems.size(); i++) {
                mTranslationValues.add(new Values());
            }
        }

        for (int i = 0; i < rightItems.size(); i++) {
            IWord item = rightItems.get(i);
            mTranslationValues.get(i).clear();
            mTranslationValues.get(i).addLanguage(item.getLanguage());
            mTranslationValues.get(i).addText(Field.WORD, LanguageHelper.colorizedWordWithGenderColor(getParentActivity(), item.getWord(), item.getGenders(), LanguageHelper.excludeGenderFromShowing(item.getLanguage()), showColorized));
            if (!b_2.a.i0(item.getGenders())) {
                mTranslationValues.get(i).addText(Field.GENDER, LanguageHelper.convertGendersIntoString(getParentActivity(), item.getGenders(), item.getLanguage(), LanguageHelper.excludeGenderFromShowing(item.getLanguage()), showColorized));
            }
        }
        int i;
        // Bounded by both sizes: 3 answers fill buttons 0 to 2 and hide 3 and 4, while 7 answers
        // fill only the 5 buttons.
        for (i = 0; i < rightItems.size() && i < translate_btns.size(); i++) {
            ChangeTextAnimatedButton button = translate_btns.get(i);
            if(button != null)  {
                button.setTextWithAnimation(mTranslationValues.get(i));
                btn_word.put(button , rightItems.get(i));
            }
        }
        for(; i < translate_btns.size(); i++) {
            // INVISIBLE keeps the button's layout space, so the remaining buttons do not shift.
            translate_btns.get(i).setVisibility(View.INVISIBLE);
        }

        // These run after word is assigned, because the say button's visibility and every listener
        // depend on it.
        updateEditCardButton();
        updateSayButtons();
        updateForgetWordButton();

        enableButtons();
    }

    /**
     * Every button showing this exact instance gets RIGHT_PRESSED when result is true and
     * WRONG_PRESSED otherwise.
     */
    public void updateButtonState(IWord word, boolean result) {
        for(Map.Entry<ChangeTextAnimatedButton, IWord> item : btn_word.entrySet()) {
            if(item.getValue() == word) {
                if(result) {
                    item.getKey().changeState(ButtonDrawingState.RIGHT_PRESSED);
                }
                else {
                    item.getKey().changeState(ButtonDrawingState.WRONG_PRESSED);
                }
            }
        }
    }
}
