/*
 * Shows one page of a word/translation review. The factory stores only the page index in the
 * argument bundle and hands every collaborator (record source, parent presenter and view, button
 * listeners, speech checker, show flags) to the instance through setters. onCreateView inflates
 * the page and runs initViews. initViews wires click forwarding, calls updateView to set up the
 * edit, say and forget buttons, then fills both text views with word, transcription, gender and
 * sample. When the presenter asks to revert cards, the word's data goes into the translation view
 * and vice versa, while the edit button, image and field layout stay on the fixed word view.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.infrastructure.preferences.PreferenceParams.Types;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener;
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.presentation.features.games.learn.controls.textview.ChangeTextSizeTextView;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonSayPressed;
import com.syladex.fc.presentation.features.games.learn.interfaces.IGamePresenter;
import com.syladex.fc.presentation.features.games.learn.interfaces.IGameView;
import com.syladex.fc.presentation.interfaces.ISpeakable;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.Map;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IndexType;
import app.util2.AppUtilsKt;

public class ReviewItFragment extends Fragment {
    /**
     * Bundle key for the page index; every recordGetter lookup in this class uses the value stored
     * under it.
     */
    private static final String ARG_PAGE_NUM = "page";
    private IRecordGetter recordGetter;
    private IButtonPressed editButtonListener;
    private IButtonSayPressed sayButtonListener;
    private IButtonPressed forgetButtonListener;
    private ISpeakable speakable;
    private OnSimpleClickListener _onSimpleClickListener = null;
    private IGamePresenter mParentPresenter = null;
    private IGameView mParentView = null;
    /**
     * These defaults only matter if the fragment is built without getFragment, which overwrites
     * all three.
     */
    private Boolean mShowSayButton = true;
    private Boolean mShowForgetButton = false;
    private Boolean mShowEditButton = true;

    /**
     * Supplies the pair for a page index; a null on either side makes the fragment treat the page
     * as empty.
     */
    public interface IRecordGetter {
        IWord getWord(int index);
        IWord getTranslation(int index);
    }
    
    /**
     * Requires the fragment to be attached, since getContext is dereferenced directly.
     */
    private MainApplication getApplication()
    {
    	return (MainApplication) getContext().getApplicationContext();
    }
    
    /**
     * The first argument is the page index; it is the only value put in the arguments bundle,
     * everything else is set on the instance before it is returned.
     */
    public static ReviewItFragment getFragment(int fragment, IGameView parentView, IGamePresenter parentPresenter, IRecordGetter recordGetter,
                                               IButtonPressed editButtonListener, IButtonSayPressed sayButtonListener,
                                               IButtonPressed forgetButtonListener, ISpeakable speakable,
                                               OnSimpleClickListener onSimpleClickListener,
                                               boolean showEditButton, boolean showSayButton, boolean showForgetButton) {
        // Create a new fragment
        ReviewItFragment fragment2 = new ReviewItFragment();
        fragment2.setParentView(parentView);
        fragment2.setParentPresenter(parentPresenter);
        fragment2.setRecordGetter(recordGetter);
        fragment2.setEditButtonListener(editButtonListener);
        fragment2.setSayButtonListener(sayButtonListener);
        fragment2.setForgetButtonListener(forgetButtonListener);
        fragment2.setSpeakable(speakable);
        fragment2.setOnSimpleClickListener(onSimpleClickListener);
        fragment2.setShowEditButton(showEditButton);
        fragment2.setShowSayButton(showSayButton);
        fragment2.setShowForgetButton(showForgetButton);
        // Provide it with input data as arguments
        Bundle reviewItFragmentArg = new Bundle();
        reviewItFragmentArg.putInt(ARG_PAGE_NUM, fragment);
        fragment2.setArguments(reviewItFragmentArg);

        return fragment2;
    }

    private LanguageHelper getLanguageHelper()
    {
    	return getApplication().getProvider().getInfrastructure().getHelpers().getLanguageHelper();
    }
    
    private PreferenceParams getPreferences()
    {
    	return getApplication().getProvider().getInfrastructure().getPreferences().getPreferences();
    }

    public void setParentPresenter(IGamePresenter parentPresenter) {
        mParentPresenter = parentPresenter;
    }

    public void setParentView(IGameView parentView) {
        mParentView = parentView;
    }

    /**
     * Static entry points for callers holding the fragment; both end in the same single listener.
     */
    public static void onTranslateClicked(ReviewItFragment owner)
    {
        owner.notifyTranslateClicked();
    }

    public static void onWordClicked(ReviewItFragment owner)
    {
        owner.notifyWordClicked();
    }

    private void notifyWordClicked()
    {
        if (_onSimpleClickListener != null) _onSimpleClickListener.onClick();
    }

    /**
     * Word and translation clicks reach the same onClick, so the listener cannot tell which side
     * was tapped.
     */
    private void notifyTranslateClicked()
    {
        if (_onSimpleClickListener != null) _onSimpleClickListener.onClick();
    }

    /**
     * Decides the translation side's say button. If either language supports gender it is shown
     * outright. Otherwise it is shown only when the native language is the word's language and
     * speech works for the translation; every other case hides it. Example: native language L,
     * word in L, translation in M, neither with gender support, so canSpeakOnWord(translate)
     * decides.
     */
    private boolean showTranslationSayButton()
    {
        int position = getArguments().getInt(ARG_PAGE_NUM);
        IWord word = recordGetter.getWord(position);
        IWord translate = recordGetter.getTranslation(position);

        if (word == null || translate == null) return false;

        LanguageType wordLanguage = word.getLanguage();
        LanguageType translateLanguage = translate.getLanguage();
        LanguageType nativeLanguage = getPreferences().getNativeLanguage();

        boolean isHaveGenderLanguage = wordLanguage.isGenderSupported() || translateLanguage.isGenderSupported();
        boolean nativeLanguageMatched = (wordLanguage.code == nativeLanguage.code) || (translateLanguage.code == nativeLanguage.code);

        if (isHaveGenderLanguage) {
            return true;
        } else if (nativeLanguageMatched) {
            // Если артилкля нет, но нативный язык совпадает с языком, написанным на кнопке слово,
            // то pronounce для этого языка не нужна.
            if (nativeLanguage.code == wordLanguage.code) return speakable.canSpeakOnWord(translate);
        }

        return false;
    }

    /**
     * Mirror rule for the word side, with one difference: when neither language is the native one,
     * speech support for the word alone decides instead of hiding the button. If only the word's
     * language is native, it stays hidden.
     */
    private boolean showWordSayButton()
    {
        int position = getArguments().getInt(ARG_PAGE_NUM);
    	IWord word = recordGetter.getWord(position);
    	IWord translate = recordGetter.getTranslation(position);

        if (word == null || translate == null) return false;

        LanguageType wordLanguage = word.getLanguage();
        LanguageType translateLanguage = translate.getLanguage();
        LanguageType nativeLanguage = getPreferences().getNativeLanguage();

        boolean isHaveGenderLanguage = wordLanguage.isGenderSupported() || translateLanguage.isGenderSupported();
        boolean nativeLanguageMatched = (wordLanguage.code == nativeLanguage.code) || (translateLanguage.code == nativeLanguage.code);

        if (isHaveGenderLanguage) {
        	return true;
        } else if (nativeLanguageMatched) {
        	// Если артилкля нет, но нативный язык совпадает с языком, написанным на кнопке слово,
        	// то pronounce для этого языка не нужна.
        	if (nativeLanguage.code == translateLanguage.code) return speakable.canSpeakOnWord(word);
        } else {
        	return speakable.canSpeakOnWord(word);
        }

        return false;
    }

    /**
     * Does nothing until a view exists or when the word view is not in it.
     */
    public void clear() {
        View view = getView();
        if (view == null) return;

        ChangeTextSizeTextView wordView = (ChangeTextSizeTextView) view.findViewById(R.id.game_reviewit_word);
        if (wordView == null) return;

        wordView.clear();
    }

    /**
     * mParentPresenter must be set before this runs. A missing text view or recordGetter ends
     * setup before any click listener is attached.
     */
    public void initViews(final View view) {
        ChangeTextSizeTextView wordView = (ChangeTextSizeTextView) view.findViewById(R.id.game_reviewit_word);
        ChangeTextSizeTextView translateView = (ChangeTextSizeTextView) view.findViewById(R.id.game_reviewit_translate);
        boolean showGenderColorInWord = getPreferences().getParamBoolean(Types.COLORIZED_WORD_IN_GENDER_COLOR);
       
        if (wordView == null || translateView == null || recordGetter == null) return;

        boolean isRevertCards = mParentPresenter.needRevertCards();

        wordView.setOnSimpleClickListener(new OnSimpleClickListener() {
            @Override
            public void onClick() {
                notifyWordClicked();
            }
        });
        translateView.setOnSimpleClickListener(new OnSimpleClickListener() {
            @Override
            public void onClick() {
                notifyTranslateClicked();
            }
        });

        // Buttons are configured before the pair is fetched, so a page whose word or translation
        // is null still gets its button setup but no text.
        updateView(view);

        int position = getArguments().getInt(ARG_PAGE_NUM);
        IWord word = recordGetter.getWord(position);
        IWord translate = recordGetter.getTranslation(position);
        IRecord iRecord = (word != null) ? (IRecord) word.getParent() : null;

        if (word == null || translate == null) return;

		// Reverting swaps only these targets; the image below and the edit button in updateView
		// keep using wordView directly.
		ChangeTextSizeTextView wordTextView = isRevertCards ? translateView : wordView;
		ChangeTextSizeTextView translateTextView = isRevertCards ? wordView : translateView;

        // Sizes cross over: the word text takes the SECOND side's modifier and the translation
        // text the FIRST, matching PairItView.onSetFontModifier.
        int firstWordFontSize = mParentPresenter.getFontModifier(IndexType.FIRST);
        int secondWordFontSize = mParentPresenter.getFontModifier(IndexType.SECOND);
		
		wordTextView.changeFontSize(secondWordFontSize);
		translateTextView.changeFontSize(firstWordFontSize);
		
        LanguageType wordLanguage = word.getLanguage();
        boolean excludeGenderFromShowing = getLanguageHelper().excludeGenderFromShowing(wordLanguage);
		CharSequence csWord = getLanguageHelper().colorizedWordWithGenderColor(word.getWord(), word.getGenders(), excludeGenderFromShowing, showGenderColorInWord);
		
		wordTextView.setWord(csWord);
		wordTextView.setTag(word.getId());
		String transc = AppUtilsKt.nullToEmpty(word.getTranscription());
		wordTextView.setTransc(transc);

		// The gender line is set only when the word has genders; an empty collection leaves it
		// untouched.
		if (!AppUtilsKt.isEmptyCollection(word.getGenders())) {
			CharSequence gender = getLanguageHelper().convertGendersIntoString(word.getGenders(), wordLanguage, excludeGenderFromShowing, getPreferences().getParamBoolean(Types.COLORIZED_WORD_IN_GENDER_COLOR));
            wordTextView.setGender(AppUtilsKt.nullToEmptyCharSequence(gender));
		}

        String Example = AppUtilsKt.nullToEmpty(word.getSample());
        wordTextView.setSample(Example, word.getLanguage());

        // iRecord is non-null here because word passed the check above. Only the first picture is
        // shown, always on the fixed word view, and the media list is recycled once read.
        if (iRecord.getMedia() != null) {
            ILxMedia imgs = iRecord.getMedia();
            if (imgs.getSize() > 0)
                wordView.setImage(imgs.getValue(0).getBitmap());
            imgs.recycle();
        }

        // The translation repeats the word's steps on the swapped target, with the sample set
        // before the gender line and no image.
        LanguageType translateLanguage = translate.getLanguage();
        boolean excludeGenderFromShowing1 = getLanguageHelper().excludeGenderFromShowing(translateLanguage);
		CharSequence csTranslate = getLanguageHelper().colorizedWordWithGenderColor(translate.getWord(), translate.getGenders(), excludeGenderFromShowing1, showGenderColorInWord);
		
		translateTextView.setWord(csTranslate);
		translateTextView.setTag(translate.getId());
		String transc2 = AppUtilsKt.nullToEmpty(translate.getTranscription());
        translateTextView.setTransc(transc2);

		
        String example2 = AppUtilsKt.nullToEmpty(translate.getSample());
        translateTextView.setSample(example2, translate.getLanguage());
        if (!AppUtilsKt.isEmptyCollection(translate.getGenders())) {
            LanguageType language = translate.getLanguage();
            boolean excludeGenderFromShowing2 = getLanguageHelper().excludeGenderFromShowing(language);
            CharSequence gender = getLanguageHelper().convertGendersIntoString(translate.getGenders(), language, excludeGenderFromShowing2, getPreferences().getParamBoolean(Types.COLORIZED_WORD_IN_GENDER_COLOR));
            translateTextView.setGender(AppUtilsKt.nullToEmptyCharSequence(gender));
        }

    }


    public void setOnSimpleClickListener(OnSimpleClickListener _onSimpleClickListener) {
        this._onSimpleClickListener = _onSimpleClickListener;
    }

    public void setRecordGetter(IRecordGetter recordGetter) {
        this.recordGetter = recordGetter;
    }

    public void setEditButtonListener(IButtonPressed l) {
        this.editButtonListener = l;
    }

    public void setSayButtonListener(IButtonSayPressed l) {
        this.sayButtonListener = l;
    }

    public void setForgetButtonListener(IButtonPressed l) {
        this.forgetButtonListener = l;
    }

    /**
     * Inflated without attaching to container, as fragments require; initViews fills it before it
     * is returned.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Опрделяем наш item.xml для нашего фрагмента
        View view = layoutInflater.inflate(R.layout.game_reviewit_item, container, false);
        initViews(view);
        return view;
    }

    public void setSpeakable(ISpeakable speakable) {
        this.speakable = speakable;
    }

    /**
     * Rerun from initViews; a null view is ignored. The edit button lives only on the fixed word
     * view, while say and forget buttons follow the logical word and translation views chosen by
     * card reversal.
     */
    public void updateView(View view) {
        if (view == null) return;

        ChangeTextSizeTextView wordView = (ChangeTextSizeTextView) view.findViewById(R.id.game_reviewit_word);
        ChangeTextSizeTextView translateView = (ChangeTextSizeTextView) view.findViewById(R.id.game_reviewit_translate);

        wordView.showEditButton(mShowEditButton);
        translateView.showEditButton(false);

        boolean isRevertCards = mParentPresenter.needRevertCards();
        ChangeTextSizeTextView wordTextView = isRevertCards ? translateView : wordView;
        ChangeTextSizeTextView translationTextView = isRevertCards ? wordView : translateView;
        // The global flag comes first, so with mShowSayButton false neither per-side rule is
        // evaluated.
        boolean wordSayButton = (mShowSayButton && showWordSayButton());
        boolean translationSayButton = (mShowSayButton && showTranslationSayButton());

		wordTextView.showSayButton(wordSayButton);
        translationTextView.showSayButton(translationSayButton);

        wordView.setEditButtonListener(editButtonListener);
        // Say listeners are attached only to buttons that are shown.
        if (wordSayButton) wordTextView.setSayButtonListener(sayButtonListener);
        if (translationSayButton) translationTextView.setSayButtonListener(sayButtonListener);

        translationTextView.showForgetButton(mShowForgetButton);
        if (mShowForgetButton) translationTextView.setForgetButtonListener(forgetButtonListener);

        // Only the LEARN_IT entry of the parent's map is used, applied to the fixed word view and
        // followed by reArrange; without that key the layout is not touched here.
        Map<GameType, FieldVisualizationType> map = mParentView.getFieldVisualization();
        if (map.containsKey(GameType.LEARN_IT)) {
            wordView.setFieldVisualizationType(map.get(GameType.LEARN_IT));
            wordView.reArrange();
        }
    }

    /**
     * Read only in updateView, so a change after the view exists takes effect on the next
     * updateView call.
     */
    public void setShowForgetButton(boolean showForgetButton) {
        mShowForgetButton = showForgetButton;
    }

    public void setShowEditButton(boolean showEditButton) {
        mShowEditButton = showEditButton;
    }

    public void setShowSayButton(boolean showSayButton) {
        mShowSayButton = showSayButton;
    }
}
