/*
 * Highlights one word button and one translate button in turn. The two indices are chosen from
 * GameHelper.getRandom and kept apart when possible. The button lists are copied from the view at
 * construction. setButtons can later replace them, and process is synchronized with it.
 */
package com.syladex.fc.game.animation;

import android.content.Context;
import android.view.View;

import com.syladex.fc.game.view.PairItView;
import com.syladex.fc.util.GameHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaitItGameHelpAnimator extends AbstractGameHelpAnimator<PairItView> {
	
	private List<View> words = new ArrayList<View>();
	private List<View> translates = new ArrayList<View>();

	
	public PaitItGameHelpAnimator(Context context, PairItView view) {
		super(context, view);
		words.addAll(view.getWordButtons().getButtons());
		translates.addAll(view.getTranslateButtons().getButtons());
	}

	/**
	 * The given lists are stored as they are, so later changes to them by the caller are seen by
	 * process.
	 */
	public synchronized void setButtons(List<View> words, List<View> translates) {
	    this.words = words;
	    this.translates = translates;
	}
	
	@Override
	public synchronized void process() {
		// With either list empty, nothing is animated.
		if(words.size()==0 || translates.size()==0) return;
		
	    int wordBtnIndex = (words.size()>=2) ? GameHelper.getRandom(words.size()) : 0;
	    int translateBtnIndex = 1;
        if(translates.size()>=2)
        	translateBtnIndex = GameHelper.getRandom(translates.size());
        else if (translates.size()==1)
        	translateBtnIndex = 0;

        // Equal indices are separated by moving the translate index up one and wrapping. With 3
        // translates and both indices 2, the translate index becomes 3 and wraps to 0. With a
        // single translate, it wraps back to 0, so equal indices remain.
        if(translateBtnIndex == wordBtnIndex){
            translateBtnIndex++;
            if(translateBtnIndex>=translates.size()){
                translateBtnIndex = 0;
            }
        }

        animate(Arrays.asList(words.get(wordBtnIndex), translates.get(translateBtnIndex)));
	}

}
