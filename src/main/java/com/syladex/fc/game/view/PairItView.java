/*
 * Pair-matching screen with two groups of toggle buttons, one for words and one for translations.
 * activate binds both groups to the activity and attaches listeners that report each select and
 * unselect to the presenter. The shared check flag links those listeners to checked(). Each
 * listener clears the flag and calls the presenter. If checked() was not called during that call
 * and the other group already had a selection, the new selection is undone. checked() hides the
 * matched pair, and deactivate detaches the listeners.
 */
package com.syladex.fc.game.view;

import android.view.View;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.game.animation.PaitItGameHelpAnimator;
import com.syladex.fc.game.controls.PairItButtons;
import com.syladex.fc.game.controls.PairItTranslateButtons;
import com.syladex.fc.game.controls.PairItWordButtons;
import com.syladex.fc.game.controls.togglebutton.ChangeTextSizeToggleButton;
import android.util.Log;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

public class PairItView extends GameView {
	private final PairItWordButtons word_btns = new PairItWordButtons();
	private final PairItTranslateButtons translate_btns = new PairItTranslateButtons();
	private PairItButtons.IPairItButtonsListener translateListener;
	private PairItButtons.IPairItButtonsListener wordsListener;
	
	/**
	 * Set true only by checked() and cleared at the start of every listener callback.
	 */
	private volatile boolean check =false;
	public PairItView(int resourceId) {
		super(resourceId);
	}
	
	@Override
	public void activate() {
		super.activate();
		word_btns.activate(activity,this);

		wordsListener = new PairItButtons.IPairItButtonsListener() {
			@Override
			public void onUnchecked(IWord word) {
				check =false;
				presenter.wordUnselect(word);
				touch();
			}

			@Override
			public void onChecked(IWord word) {
				check =false;
				// Whether a translation was already selected is read before the presenter sees the
				// word.
				boolean t =translate_btns.getChecked()!=null;
				presenter.wordSelected(word);
				// For example, a translation is selected and a word is then chosen. If the
				// presenter reports no match, check stays false and the word is unchecked and
				// unselected again. If it calls checked(), the pair is hidden. With no translation
				// selected, the word stays selected and waits.
				if(!check&&t){
					word_btns.uncheck();
					presenter.wordUnselect(word);
				}
				touch();
			}
		};
		word_btns.addCheckedListener(wordsListener);
		
		translate_btns.activate(activity,this);

		translateListener = new PairItButtons.IPairItButtonsListener() {
			@Override
			public void onUnchecked(IWord word) {
				check =false;
				presenter.translateUnselect(word);
				touch();
			}

			@Override
			public void onChecked(IWord word) {
				check=false;
				// Mirrors the word listener, with the two groups swapped.
				boolean t =word_btns.getChecked()!=null;
				presenter.translateSelected(word);
				if(!check&&t){
					translate_btns.uncheck();
					presenter.translateUnselect(word);
				}
				touch();
			}
		};
		
		translate_btns.addCheckedListener(translateListener);
		
		helpAnimator = new PaitItGameHelpAnimator(activity,this);
	}

	
	@Override
	public void update(List<IWord> word, List<IWord> translate) {
		// The count is the smallest of the word list and the two button counts, so 6 words with 5
		// word buttons and 4 translation buttons gives 4. The translation list is read at the same
		// indices and must have at least that many entries.
		int count = Math.min(word.size(),word_btns.getButtonCount());
		count =Math.min(count,translate_btns.getButtonCount());

		IWord[] words = new IWord[count];
		IWord[] translations = new IWord[count];		

		for(int i =0; i < count ;i++){
			words[i]=word.get(i);
			translations[i]=translate.get(i);
		}
		
		word_btns.update(words);
		translate_btns.update(translations);
	}

	@Override
	public int getChangeGameDelay() {
		// Uses the longer of the two groups' animation durations.
		return (int)Math.max(word_btns.getAnimationDuration(activity),translate_btns.getAnimationDuration(activity));
	}
	
	@Override
	public void checked(IWord word, IWord translate) {
		// Runs between the presenter's selection call and the listener's check, so setting check
		// here keeps the listener from undoing the selection.
		word_btns.setInvisible(word);
		translate_btns.setInvisible(translate);
		check=true;
		Log.d(getClass().getSimpleName(), MessageFormat.format("checked {0} - {1}",word.getWord(),translate.getWord()));
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		// Listeners are removed only if activate created them.
		if(wordsListener!=null)
			word_btns.removeCheckedListener(wordsListener);

		word_btns.deactivate();
		translate_btns.deactivate();
		
		if(translateListener!=null)
			translate_btns.removeCheckedListener(translateListener);
	}

	@Override
	public void destroy() {
		word_btns.deactivate();
		translate_btns.deactivate();
		super.destroy();
	}

	@Override
	public void invalidate() {
		word_btns.invalidate();
		translate_btns.invalidate();
	}

	@Override
	public String getTitle() {
		return activity.getResources().getString(R.string.game_pairit_title);
	}

	@Override
	public void update(Collection<IRecord> entity) {
		// Each record gives its FIRST-index word to the word buttons and its SECOND-index word to
		// the translation buttons, so pair i sits at index i in both arrays.
		Object[] word = entity.toArray();
		
		int count = Math.min(entity.size(),word_btns.getButtonCount());
		count =Math.min(count,translate_btns.getButtonCount());

		IWord[] arr_word = new IWord[count];
		IWord[] arr_translate = new IWord[count];		
		
		for(int i =0 ; i < count;++i){
			arr_word[i] =((IRecord)word[i]).getWord(IndexType.FIRST);
			arr_translate[i] =((IRecord)word[i]).getWord(IndexType.SECOND);
		}
		
		word_btns.update(arr_word);
		translate_btns.update(arr_translate);
	}

	@Override
	protected void onSetFontModifier(int modifier) {
		for(ChangeTextSizeToggleButton btn: word_btns.getButtons()) {
			btn.changeFontSize(modifier);
		}
		for(ChangeTextSizeToggleButton btn: translate_btns.getButtons()) {
			btn.changeFontSize(modifier);
		}
	}
	
	@Override
	public void showHelpAnimation(){
		// Only the active buttons are passed to the animator; the cast relies on activate having
		// created a PaitItGameHelpAnimator.
		List<View> wordsBtns =word_btns.getActiveButtons();
		List<View> translateBtns =translate_btns.getActiveButtons();
		
		((PaitItGameHelpAnimator)helpAnimator).setButtons(wordsBtns, translateBtns);
		super.showHelpAnimation();
	}


	public PairItButtons getTranslateButtons() {
		return this.translate_btns;
	}
	
	public PairItButtons getWordButtons() {
		return this.word_btns;
	}
}
