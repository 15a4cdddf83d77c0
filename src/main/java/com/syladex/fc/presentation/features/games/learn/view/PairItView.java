/*
 * Runs a pair-matching round: a column of word buttons and a column of translation buttons, each
 * built from five layout ids and matched by index. update turns each word into display values
 * (gender-coloured text, gender line, first picture) and pushes them into both columns. activate
 * registers check listeners that forward every selection and deselection to the presenter. The
 * presenter calls back into checked, the correct/wrong state methods and the uncheck methods. The
 * listeners are kept in fields so deactivate can detach the same instances activate added.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import android.graphics.Bitmap;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject;
import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject.Values;
import com.syladex.fc.presentation.features.games.learn.controls.PairItButtons;
import com.syladex.fc.presentation.features.games.learn.controls.listeners.ToggleButtonListener;
import com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ChangeTextSizeToggleButton;
import com.syladex.fc.presentation.features.games.learn.presenter.PairItPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.syladex.fc.base.sqlite.IndexType;
import app.util2.AppUtilsKt;

public class PairItView extends LearnView
{
	/**
	 * Null until the first activate; held so deactivate removes exactly the listener instances
	 * that were registered.
	 */
	private ToggleButtonListener<IWord> wordsListener;
	private ToggleButtonListener<IWord> translateListener;

	private final PairItButtons word_btns;
	private final PairItButtons translate_btns;

	public PairItView(int layoutId)
	{
		super(layoutId);
		
		List<Integer> wordIds = Arrays
				.asList(R.id.game_pairit_tableLayout_Word1, R.id.game_pairit_tableLayout_Word2,
						R.id.game_pairit_tableLayout_Word3, R.id.game_pairit_tableLayout_Word4,
						R.id.game_pairit_tableLayout_Word5);
		
		word_btns = new PairItButtons(wordIds);
		
		List<Integer> translateIds = Arrays
				.asList(R.id.game_pairit_tableLayout_Translate1, R.id.game_pairit_tableLayout_Translate2,
						R.id.game_pairit_tableLayout_Translate3, R.id.game_pairit_tableLayout_Translate4,
						R.id.game_pairit_tableLayout_Translate5);
		
		translate_btns = new PairItButtons(translateIds);
	}

	/**
	 * Adds the record's first picture, if any, to the values. The bitmap is read before the media
	 * list's recycle call, and recycle runs whenever the list exists, even when it holds no
	 * pictures. A null record or null values changes nothing.
	 */
	private void addImage(IRecord iR, Values v)
	{
		if (iR == null || v == null) return;
		ILxMedia imgs = iR.getMedia();
		Bitmap bmp = null;
		if (imgs != null && imgs.getSize() > 0)
		{
			bmp = imgs.getValue(0).getBitmap();
		}
		if (imgs != null) imgs.recycle();

		if (bmp != null) v.addImage(bmp);
	}

	/**
	 * Builds one button's display values: the language, the word coloured by gender when
	 * needColorized is set, a gender line only when the word has genders, and the word plus its
	 * parent record attached as objects.
	 */
	private Values createWordText(IWord iWord, boolean needColorized)
	{
		Values v = new AnimationObject.Values();
		v.addLanguage(iWord.getLanguage());
		CharSequence csWord = getLanguageHelper().colorizedWordWithGenderColor(iWord.getWord(), iWord.getGenders(), getLanguageHelper().excludeGenderFromShowing(iWord.getLanguage()), needColorized);
		v.addText(AnimationObject.Field.WORD, csWord);
		if (!AppUtilsKt.isEmptyCollection(iWord.getGenders()))
		{
			CharSequence gender = getLanguageHelper().convertGendersIntoString(iWord.getGenders(), iWord.getLanguage(), getLanguageHelper().excludeGenderFromShowing(iWord.getLanguage()), needColorized);
			v.addText(AnimationObject.Field.GENDER, gender);
		}
		v.addObject(AnimationObject.Field.IWORD, iWord);
		v.addObject(AnimationObject.Field.IRECORD, iWord.getParent());
		return v;
	}

	@Override
	public void activate()
	{
		super.activate();
		word_btns.activate(activity.getActivity(), this);
		// Each check or uncheck in the word column goes straight to the presenter with that
		// button's word; the translation column below does the same with the translate callbacks.
		word_btns.addCheckedListener(wordsListener = new ToggleButtonListener<IWord>() {
			@Override
			public void onChecked(IWord extra)
			{
				presenter.wordSelected(extra);
			}

			@Override
			public void onUnChecked(IWord extra) { presenter.wordUnselect(extra); }
		});
		
		translate_btns.activate(activity.getActivity(), this);
		translate_btns.addCheckedListener(translateListener = new ToggleButtonListener<IWord>() {

			@Override
			public void onChecked(IWord extra)
			{	
				presenter.translateSelected(extra);
			}

			@Override
			public void onUnChecked(IWord extra)
			{
				presenter.translateUnselect(extra);
			}
		});
		
	}

	/**
	 * Called for a matched pair; hiding both buttons takes the pair out of play in each column.
	 */
	@Override
	public void checked(IWord iWord1, IWord iWord2)
	{
		word_btns.setInvisible(iWord1);
		translate_btns.setInvisible(iWord2);
	}

	@Override
	public void deactivate()
	{
		super.deactivate();
		// The null checks cover deactivate running before any activate.
		if (wordsListener != null)
			word_btns.removeCheckedListener(wordsListener);
		word_btns.deactivate();
		translate_btns.deactivate();
		if (translateListener != null)
			translate_btns.removeCheckedListener(translateListener);
		
	}

	@Override
	public void destroy() 
	{
		word_btns.deactivate();
		translate_btns.deactivate();
		super.destroy();
	}

	public void disableButtons()
    {
        word_btns.disableButtons();
        translate_btns.disableButtons();
    }

    public void enableButtons()
    {
        word_btns.enableButtons();
        translate_btns.enableButtons();
	}

    @Override
    public String getTitle()
    {
        return getLocalizer().getString(R.string.game_pairit_title);
    }

	@Override
	public void invalidate()
	{
		getPresenter().invalidate();
		word_btns.invalidate();
		translate_btns.invalidate();
	}

	public void makeTranslationsCorrect()
	{
		translate_btns.puntInRightState();
	}
	
	public void makeTranslationsNotCorrect()
	{
		translate_btns.putInWrongState();
	}
	
	public void makeWordsCorrect()
	{
		word_btns.puntInRightState();
	}
	
	public void makeWordsNotCorrect()
	{
		word_btns.putInWrongState();
	}

	/**
	 * Sides map crosswise: FIRST resizes the translation column and any other side resizes the
	 * word column. ReviewItFragment follows the same rule, where the word text takes the SECOND
	 * modifier.
	 */
	@Override
	public void onSetFontModifier(IndexType sideId, int fontSize)
	{
		if (sideId == IndexType.FIRST)
		{
			for (ChangeTextSizeToggleButton tsBtn : translate_btns.getButtons())
			{
				tsBtn.changeFontSize(fontSize);
			}
		}
		else
		{
			for (ChangeTextSizeToggleButton tsBtn : word_btns.getButtons())
			{
				tsBtn.changeFontSize(fontSize);
			}
		}
	}

	public void uncheckTranslations()
	{
        translate_btns.uncheck();
	}

	public void uncheckWords()
	{
        word_btns.uncheck();
	}

	@Override
	public void update(List<IWord> wordsList, List<IWord> translationsList)
	{
		// Read once per update, so every button in the round uses the same colouring setting.
		boolean needColorized = getPreferences().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);
		
        // Only as many pairs are shown as fit both columns. With 3 words and 5 buttons per column,
        // min is 3 and two buttons per column get no values. translationsList is read with the
        // same index, so it needs at least min entries.
        int min = Math.min(Math.min(wordsList.size(), word_btns.getButtonCount()), translate_btns.getButtonCount());

		List<Values> wordValues = new ArrayList<>();
		List<Values> translateValues = new ArrayList<>();

		for(int i = 0; i < min; i++){

			IRecord wordRecord = (IRecord) wordsList.get(i).getParent();
			IRecord translateRecord = (IRecord) translationsList.get(i).getParent();

			Values wordValue = createWordText(wordsList.get(i), needColorized);
			Values translateValue = createWordText(translationsList.get(i), needColorized);

			// We know which pair shows image. So place image over that pair
			Boolean showImageOverWord = ((PairItPresenter) getPresenter()).showImage(wordsList.get(i));
			Boolean showImageOverTranslate = ((PairItPresenter) getPresenter()).showImage(translationsList.get(i));

			// true puts the image over the word; false moves it to the translation only when the
			// presenter also answers true for the translation, otherwise neither side gets one.
			// Each branch adds at most one picture per pair.
			if (showImageOverWord != null) {
				if (showImageOverWord) {
					addImage(wordRecord, wordValue);
				} else if (showImageOverTranslate) {
					addImage(translateRecord, translateValue);
				}
			} else {
				// Otherwise the image is placed over the word.
				addImage(wordRecord, wordValue);
			}

			wordValues.add(wordValue);
			translateValues.add(translateValue);
		}

		word_btns.update(wordValues);
		translate_btns.update(translateValues);

		// Buttons are re-enabled after each refill, undoing any earlier disableButtons.
		enableButtons();
	}

}
