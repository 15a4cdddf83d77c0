/*
 * Picks one word button and one translation button at random and passes the two to the inherited
 * animate call. The lists start as the view's full button sets and can be replaced through
 * setButtons. Both methods are synchronized on the instance, so process never sees one list
 * swapped without the other.
 */
package com.syladex.fc.game.view;

import android.content.Context;
import android.view.View;

import com.syladex.fc.util.GameHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaitItGameHelpAnimator extends AbstractGameHelpAnimator<PairItView> {
    private List<View> words = new ArrayList<View>();
    private List<View> translates = new ArrayList<View>();

    PaitItGameHelpAnimator (Context context, PairItView view) {
        super(context, view);
        words.addAll(view.getWordButtons().getButtons());
        translates.addAll(view.getTranslateButtons().getButtons());
    }

    public synchronized void setButtons (List<View> words, List<View> translates) {
        this.words = words;
        this.translates = translates;
    }

    @Override
    protected synchronized void process () {
        // Does nothing when either side has no buttons. With a single word button, index 0 is
        // used.
        if ((words.size() != 0) && (translates.size() != 0)) {
            int wC = 0;
            if (words.size() >= 2) {
                wC = GameHelper.getRandom(words.size());
            }
            int tC = 1;
            if (translates.size() >= 2) {
                tC = GameHelper.getRandom(translates.size());
            } else if (translates.size() == 1) {
                tC = 0;
            }
            // avoid highlighting a word and the translation in the same row
            if (tC == wC) {
                // Example: with three translations, wC = 2 and tC = 2, tC + 1 is 3, which is not
                // below 3, so tC wraps to 0. With a single translation the wrap lands back on 0,
                // so the two indices can still match.
                if ((tC + 1) < translates.size()) {
                    tC++;
                } else {
                    tC = 0;
                }
            }
            animate(Arrays.asList(words.get(wC), translates.get(tC)));
        }
    }
}
