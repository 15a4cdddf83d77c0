/*
 * Shows one page of a review card game: a word and its translation in two custom text views, plus
 * optional edit, say and forget buttons. The static factory sets the fragment's fields from the
 * presenter, view, listeners, speech helper and a record getter, and stores only the page index in
 * the arguments. onCreateView inflates the layout and calls initViews, which first calls
 * updateView to set up the buttons and then loads the word and translation for that index into the
 * views. The presenter's revert flag decides which of the two views shows the word and which shows
 * the translation. Both methods read that flag, so the buttons stay with the content they belong
 * to.
 */
package com.syladex.fc.game.learn.view;

import U2.TextHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.game.learn.auxiliary.OnSimpleClickListener;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.game.learn.controls.textview.ChangeTextSizeTextView;
import com.syladex.fc.game.learn.interfaces.IButtonPressed;
import com.syladex.fc.game.learn.interfaces.IButtonSayPressed;
import com.syladex.fc.game.learn.interfaces.IGamePresenter;
import com.syladex.fc.game.learn.interfaces.IGameView;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.presentation.interfaces.ISpeakable;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.Map;

import z2.FontLevel;
import z2.Language;

public class ReviewItFragment extends Fragment {
    /**
     * Key of the only value kept in the arguments Bundle, the page index.
     */
    private static final String ARG_PAGE_NUM = "page";
    private OnSimpleClickListener _onSimpleClickListener = null;
    private IButtonPressed forgetButtonListener;
    private IButtonPressed editButtonListener;
    private IButtonSayPressed sayButtonListener;
    private IGamePresenter mParentPresenter;
    private IRecordGetter recordGetter;
    private IGameView mParentView;
    private ISpeakable speakable;

    /**
     * Defaults only; the factory overwrites all three flags.
     */
    private Boolean mShowForgetButton = false;
    private Boolean mShowEditButton = true;
    private Boolean mShowSayButton = true;


    /**
     * Every field is set before the Bundle is attached. The fragment needs this method for
     * initViews and updateView to find a presenter, a parent view and a record getter. The Bundle
     * holds only idx, which the two say-button checks and initViews read back to pick the card.
     */
    public static ReviewItFragment getFragment(int idx,
                                               IGameView parentView,
                                               IGamePresenter parentPresenter, IRecordGetter recordGetter,
                                               IButtonPressed editButtonListener,
                                               IButtonSayPressed sayButtonListener,
                                               IButtonPressed forgetButtonListener, ISpeakable speakable,
                                               OnSimpleClickListener onSimpleClickListener,
                                               boolean showEditButton, boolean showSayButton, boolean showForgetButton) {
        ReviewItFragment f = new ReviewItFragment();
        f.setParentView(parentView);
        f.setParentPresenter(parentPresenter);
        f.setRecordGetter(recordGetter);
        f.setEditButtonListener(editButtonListener);
        f.setSayButtonListener(sayButtonListener);
        f.setForgetButtonListener(forgetButtonListener);
        f.setSpeakable(speakable);
        f.setOnSimpleClickListener(onSimpleClickListener);
        f.setShowEditButton(showEditButton);
        f.setShowSayButton(showSayButton);
        f.setShowForgetButton(showForgetButton);
        Bundle b = new Bundle();
        b.putInt(ARG_PAGE_NUM, idx);
        f.setArguments(b);
        return f;
    }

    /**
     * Decides whether the translation side gets a say button. With no word or no translation at
     * the index the result is false. If either language is unknown it is true. Otherwise it is
     * true only when the word is in the native language and the speech helper can speak the
     * translation. With native English, an English word and a French translation, the result is
     * canSpeakOnWord on the French entry. A French word with an English translation gives false.
     */
    private boolean showTranslationSayButton() {
        final int idx = getArguments().getInt(ARG_PAGE_NUM);
        final IWord word = recordGetter.getWord(idx);
        final IWord translate = recordGetter.getTranslation(idx);

        if (word != null && translate != null) {
            final Language word_language = word.getLanguage();
            final Language translate_language = translate.getLanguage();
            final Language native_language = PreferenceParams.getInstance().getNativeLanguage();

            final boolean isSpecialLanguage = word_language.isUnknown() || translate_language.isUnknown();
            final boolean canParticipateSpeakTranslation = word_language.getId() == native_language.getId()
                    || translate_language.getId() == native_language.getId();

            if (isSpecialLanguage) {
                return true;
            }

            if (canParticipateSpeakTranslation) {
                if (native_language.getId() == word_language.getId()) {
                    return speakable.canSpeakOnWord(translate);
                }
            }
        }

        return false;
    }

    /**
     * Mirrors the translation check for the word side. Unknown languages again give true.
     * Otherwise the word is offered for speech when neither language is native, or when the
     * translation is the native one, but not when only the word is native. With native English, a
     * German word and an English translation ask canSpeakOnWord for the German word, while an
     * English word with a German translation gives false. When both sides share the native
     * language, both checks query the speech helper.
     */
    private boolean showWordSayButton() {
        final int idx = getArguments().getInt(ARG_PAGE_NUM);
        final IWord word = recordGetter.getWord(idx);
        final IWord translate = recordGetter.getTranslation(idx);

        if (word != null && translate != null) {
            final Language word_language = word.getLanguage();
            final Language translate_language = translate.getLanguage();
            final Language native_language = PreferenceParams.getInstance().getNativeLanguage();

            final boolean isSpecialLanguage = word_language.isUnknown() || translate_language.isUnknown();
            final boolean canParticipateSpeak = word_language.getId() == native_language.getId()
                    || translate_language.getId() == native_language.getId();

            if (isSpecialLanguage) {
                return true;
            }

            if (!canParticipateSpeak) {
                return speakable.canSpeakOnWord(word);
            } else {
                if (native_language.getId() == translate_language.getId()) {
                    return speakable.canSpeakOnWord(word);
                }
            }
        }

        return false;
    }

    /**
     * Does nothing until the view exists, and only the word view is cleared; the translation view
     * is not touched.
     */
    public void clear() {
        View view = getView();
        if (view != null) {
            ChangeTextSizeTextView wordHolder = view.findViewById(R.id.game_reviewit_word);
            if (wordHolder != null) {
                wordHolder.clear();
            }
        }
    }

    /**
     * Fills the two text views for this page. The colour preference is read before the guard, and
     * the guard returns without changing anything when either view is missing from the layout or
     * no record getter was set.
     */
    public void initViews(View parentView) {
        ChangeTextSizeTextView wordHolder = parentView.findViewById(R.id.game_reviewit_word);
        ChangeTextSizeTextView translationHolder = parentView.findViewById(R.id.game_reviewit_translate);
        boolean params_colorized = PreferenceParams.getInstance().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);
        if (wordHolder == null || translationHolder == null || recordGetter == null) {
            return;
        }

        // True swaps the roles, so the word is drawn in the translation view and the translation
        // in the word view. Later steps therefore go through leftHolder and rightHolder rather
        // than the fixed views.
        boolean isNeedToRevert = mParentPresenter.needRevertCards();
        // Both views forward a plain tap to the same listener, which may be null, hence the check
        // inside each lambda.
        wordHolder.setOnSimpleClickListener(() -> {
            if (_onSimpleClickListener != null) {
                _onSimpleClickListener.onClick();
            }
        });
        translationHolder.setOnSimpleClickListener(() -> {
            if (_onSimpleClickListener != null) {
                _onSimpleClickListener.onClick();
            }
        });


        // Buttons are configured before the content, using the same index and revert flag that the
        // code below reads.
        updateView(parentView);

        int idx = getArguments().getInt(ARG_PAGE_NUM);
        IWord word = recordGetter.getWord(idx);
        IWord translation = recordGetter.getTranslation(idx);

        // The record owning the word supplies the card's image further down.
        IRecord record = word != null ? (IRecord) word.getParent() : null;

        if (word != null && translation != null) {
            ChangeTextSizeTextView leftHolder = !isNeedToRevert ? wordHolder : translationHolder;
            ChangeTextSizeTextView rightHolder = !isNeedToRevert ? translationHolder : wordHolder;

            // The word side gets the SECOND font modifier and the translation side the FIRST,
            // whichever physical view shows them.
            int fModiffontSize = mParentPresenter.getFontModifier(FontLevel.FIRST);

            leftHolder.changeFontSize(mParentPresenter.getFontModifier(FontLevel.SECOND));
            rightHolder.changeFontSize(fModiffontSize);

            final Language language = word.getLanguage();
            // Whether gender is hidden depends on the word's language. The result is used both to
            // colour the word and to build its gender label.
            final boolean excludeGenderFromShowingL = LanguageHelper.excludeGenderFromShowing(language);
            leftHolder.setWord(LanguageHelper.colorizedWordWithGenderColor(requireActivity(), word.getWord(), word.getGenders(), excludeGenderFromShowingL, params_colorized));
            leftHolder.setTag(word.getId());
            leftHolder.setTransc(TextHelper.instance.prepare(word.getTranscription()));

            // setGender is only called when the word has genders.
            if (!TextHelper.instance.isEmpty(word.getGenders())) {
                leftHolder.setGender(TextHelper.instance.formatGender(LanguageHelper.convertGendersIntoString(requireActivity(), word.getGenders(), language, excludeGenderFromShowingL, PreferenceParams.getInstance().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR))));
            }

            leftHolder.setSample(TextHelper.instance.prepare(word.getSample()), word.getLanguage());
            // The image always goes to wordHolder, even when the cards are reverted. Only the
            // first media entry is shown, and the media object is recycled after that bitmap has
            // been handed over.
            if (record.getMedia() != null) {
                ILxMedia media = record.getMedia();
                if (media.getSize() > 0) {
                    wordHolder.setImage(media.getValue(0).getBitmap());
                }
                media.recycle();
            }
            // Repeats the word-side steps with the translation's own language, though here the
            // sample is set before the gender label.
            final boolean excludeGenderFromShowingR = LanguageHelper.excludeGenderFromShowing(translation.getLanguage());
            rightHolder.setWord(LanguageHelper.colorizedWordWithGenderColor(requireActivity(), translation.getWord(), translation.getGenders(), excludeGenderFromShowingR, params_colorized));
            rightHolder.setTag(translation.getId());
            rightHolder.setTransc(TextHelper.instance.prepare(translation.getTranscription()));

            rightHolder.setSample(TextHelper.instance.prepare(translation.getSample()), translation.getLanguage());
            if (!TextHelper.instance.isEmpty(translation.getGenders())) {
                final Language translation_language = translation.getLanguage();
                final boolean excludeGenderFromShowing = LanguageHelper.excludeGenderFromShowing(translation_language);
                rightHolder.setGender(TextHelper.instance.formatGender(LanguageHelper.convertGendersIntoString(requireActivity(), translation.getGenders(), translation_language, excludeGenderFromShowing, PreferenceParams.getInstance().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR))));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are filled right after inflation, so the factory's setters must have run before
        // the fragment is attached.
        View res = inflater.inflate(R.layout.game_reviewit_item, container, false);
        initViews(res);
        return res;
    }

    public void setEditButtonListener(IButtonPressed editButtonListener) {
        this.editButtonListener = editButtonListener;
    }

    public void setForgetButtonListener(IButtonPressed forgetUnknownButtonListener) {
        this.forgetButtonListener = forgetUnknownButtonListener;
    }

    public void setOnSimpleClickListener(OnSimpleClickListener listener) {
        this._onSimpleClickListener = listener;
    }

    public void setParentPresenter(IGamePresenter parentPresenter) {
        this.mParentPresenter = parentPresenter;
    }

    public void setParentView(IGameView parentView) {
        this.mParentView = parentView;
    }

    public void setRecordGetter(IRecordGetter recordGetter) {
        this.recordGetter = recordGetter;
    }

    public void setSayButtonListener(IButtonSayPressed sayButtonListener) {
        this.sayButtonListener = sayButtonListener;
    }

    public void setShowEditButton(boolean value) {
        this.mShowEditButton = value;
    }

    public void setShowForgetButton(boolean value) {
        this.mShowForgetButton = value;
    }

    public void setShowSayButton(boolean value) {
        this.mShowSayButton = value;
    }

    public void setSpeakable(ISpeakable speakable) {
        this.speakable = speakable;
    }

    /**
     * Sets button visibility and listeners, and does nothing for a null view. The edit button is
     * only ever on wordHolder. The say buttons follow the content: the word check drives
     * leftHolder and the translation check drives rightHolder, and mShowSayButton gates both.
     */
    public void updateView(View view) {
        if (view != null) {
            ChangeTextSizeTextView wordHolder = view.findViewById(R.id.game_reviewit_word);
            ChangeTextSizeTextView translationHolder = view.findViewById(R.id.game_reviewit_translate);


            wordHolder.showEditButton(mShowEditButton);
            translationHolder.showEditButton(false);

            boolean isNeedToRevert = mParentPresenter.needRevertCards();
            ChangeTextSizeTextView leftHolder = !isNeedToRevert ? wordHolder : translationHolder;
            ChangeTextSizeTextView rightHolder = !isNeedToRevert ? translationHolder : wordHolder;

            boolean showSayButtonWord = mShowSayButton && showWordSayButton();
            boolean showSayButtonTranslation = mShowSayButton && showTranslationSayButton();

            leftHolder.showSayButton(showSayButtonWord);
            rightHolder.showSayButton(showSayButtonTranslation);

            wordHolder.setEditButtonListener(editButtonListener);

            // Say listeners are attached only to views whose say button is shown.
            if (showSayButtonWord) {
                leftHolder.setSayButtonListener(sayButtonListener);
            }

            if (showSayButtonTranslation) {
                rightHolder.setSayButtonListener(sayButtonListener);
            }

            // The forget button and its listener always go to whichever view shows the
            // translation.
            rightHolder.showForgetButton(mShowForgetButton);
            if (mShowForgetButton) {
                rightHolder.setForgetButtonListener(forgetButtonListener);
            }

            // The word view's field layout comes from the parent view's map under LEARN_IT.
            // Without that key, setFieldVisualizationType and reArrange are not called.
            Map<GameType, FieldVisualizationType> visualizationMap = mParentView.getFieldVisualization();
            if (visualizationMap.containsKey(GameType.LEARN_IT)) {
                wordHolder.setFieldVisualizationType(visualizationMap.get(GameType.LEARN_IT));
                wordHolder.reArrange();
            }
        }
    }

    /**
     * Supplies the word and translation for a page index. If either is null, both say-button
     * checks return false and initViews skips the content.
     */
    public interface IRecordGetter {
        IWord getTranslation(int idx);

        IWord getWord(int idx);
    }

}
