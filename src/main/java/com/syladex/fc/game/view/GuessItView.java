/*
 * Multiple-choice word screen: one word is shown with its transcription, sample and, when there is
 * one, an image, above as many as five answer buttons that show candidate translations. activate
 * finds the views in the activity and wires click listeners. update fills the word and the buttons
 * and records which word each button shows. A click looks that word up and hands it to the
 * presenter. The button list and the button-to-word map are shared by these steps and emptied on
 * deactivate and destroy.
 */
package com.syladex.fc.game.view;

import android.view.View;
import android.widget.Button;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.game.animation.AnimationObject;
import com.syladex.fc.game.animation.GuessItGameHelpAnimator;
import com.syladex.fc.game.controls.button.ChangeTextAnimatedButton;
import com.syladex.fc.game.controls.textview.ChangeTextAnimatedTextView;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuessItView extends GameView {
	/**
	 * The order of these ids decides which choice index goes to which button.
	 */
	private final static int[] translate_btns_res = new int[]{R.id.btn1
							           ,R.id.btn2
							           ,R.id.btn3
							           ,R.id.btn4
							           ,R.id.btn5};
	private final List<Button> translate_btns = new ArrayList<Button>();
	/**
	 * A button's entry is replaced on each update; entries are removed only on deactivate or
	 * destroy.
	 */
	private final Map<Button,IWord> btn_word = new HashMap<Button,IWord>();
	private ChangeTextAnimatedTextView word_text;
	private AnimationObject.Values mWordValues = new AnimationObject.Values();
	/**
	 * One values object per choice; the list is rebuilt only when the number of choices changes,
	 * so the objects are reused between updates.
	 */
	private List<AnimationObject.Values> mTranslationValues = new ArrayList<AnimationObject.Values>();
	
	private void setButtonsListener() {
		for(Button btn: translate_btns)
			if(btn!=null)
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTranslateCheckedChanged(v);
					}
				});
	}

	/**
	 * Only the first media item's bitmap is added, and only when the word's parent record has
	 * media with at least one item.
	 */
	private void setText(IWord word) {
		mWordValues.clear();
		mWordValues.addText( AnimationObject.Field.WORD,word.getWord());
		mWordValues.addText( AnimationObject.Field.TRANSCRIPTION,word.getTranscription());
		mWordValues.addText( AnimationObject.Field.SAMPLE,word.getSample());
		IRecord record = (IRecord)word.getParent();
		if(record!=null) {
			ILxMedia media = record.getMedia();
			if(media !=null){
				if(media.getSize()>0) {
					mWordValues.addImage(media.getValue(0).getBitmap());
				}
			}
		}
		word_text.setTextWithAnimation( mWordValues);
	}
	
	public GuessItView(int resourceId) {
		super(resourceId);
	}

	public List<Button> getTranslates() {
		return Collections.unmodifiableList(translate_btns);
	}
	
	@Override
	public void activate() {
		super.activate();

		try{
			
			int value =PreferenceParams.getInstance().getFontSizeModifier();
			
			// Clearing avoids appending a second set of five buttons when activate runs again.
			translate_btns.clear();
			word_text =(ChangeTextAnimatedTextView)activity.findViewById(R.id.textViewWord);
			word_text.changeFontSize(value);

			for(int id: translate_btns_res){
			   // If a lookup returns null, changeFontSize throws, the catch below logs it, the
			   // list stays partly filled and the help animator is not created.
			   ChangeTextAnimatedButton btn =(ChangeTextAnimatedButton)activity.findViewById(id);
				translate_btns.add(btn);
				btn.changeFontSize(value);
			}
			setButtonsListener();
			helpAnimator =new GuessItGameHelpAnimator(activity, this);

		}
		catch(Exception e){
			Log.e(getClass().getName(), "Error setActivity.",e);
		}
		
	}
		
	@Override
	public void update(List<IWord> word, List<IWord> choise) {
		// If either list is empty, the screen is left as it was.
		if(word.isEmpty())
			return;

		if(choise.isEmpty())
			return;

		int i =0;
		setText(word.get(0));
		// All buttons are made visible first; buttons with no choice are hidden again at the end.
		for(Button btn: translate_btns)
			btn.setVisibility(View.VISIBLE);


		// For example, 3 choices after an earlier update with 5 choices: the list is rebuilt with
		// 3 fresh objects.
		if (this.mTranslationValues.size() != choise.size()) {
			this.mTranslationValues.clear();
			for (int j = 0; j < choise.size(); j++) {
				this.mTranslationValues.add(new AnimationObject.Values());
			}
		}

		for( int cIndex = 0; cIndex < choise.size(); cIndex++){
			this.mTranslationValues.get(cIndex).clear();
			this.mTranslationValues.get(cIndex).addText(AnimationObject.Field.WORD, choise.get(cIndex).getWord());
		}

		// With 3 choices and 5 buttons, buttons 0 to 2 get the choices and the loop below hides
		// buttons 3 and 4; choices beyond the fifth get values but no button.
		for(; i < choise.size()&&i < translate_btns.size();++i){
			Button btn =translate_btns.get(i);
			if(btn!=null) {
				if (btn instanceof ChangeTextAnimatedButton) {
					((ChangeTextAnimatedButton) btn).setTextWithAnimation(this.mTranslationValues.get(i));
				} else {
					btn.setText(choise.get(i).getWord());
				}
				btn_word.put(btn, choise.get(i));
			}
		}
		
		for(; i <translate_btns.size() ;++i)
			translate_btns.get(i).setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		translate_btns.clear();
		btn_word.clear();
	}
	
	@Override
	public void destroy() {
		translate_btns.clear();
		btn_word.clear();
		super.destroy();
	}
	
	@Override
	public String getTitle() {
		return activity.getResources().getString(R.string.game_guessit_title);
	}

	@Override
	public void update(Collection<IRecord> entity) {}

	@Override
	protected void onSetFontModifier(int modifier) {
		// word_text is set in activate, so this needs activation to have run.
		word_text.changeFontSize(modifier);
		for(Button btn: translate_btns) {
			if(btn instanceof ChangeTextAnimatedButton)
				((ChangeTextAnimatedButton)btn).changeFontSize(modifier);
		}
	}

	protected void onTranslateCheckedChanged(View translate) {
		// A button with no mapped word sends nothing to the presenter, but touch is still
		// reported.
		IWord word = btn_word.get(translate);
		if(word!=null)
			presenter.translateSelected(word);
		touch();
	}

}
