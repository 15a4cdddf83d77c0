/*
 * Button that keeps its plain word apart from the shown text, so a gender can be appended to it,
 * and hands animated text changes to a ChangeTextAnimator built over its text view. setValues
 * resets the word and gender, then applies the WORD and GENDER entries of the given values.
 */
package com.syladex.fc.game.learn.controls.button;

import U2.b_2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.syladex.fc.game.learn.animation.AnimationObject;
import com.syladex.fc.game.learn.animation.ChangeTextAnimator;
import com.syladex.fc.helpers.LanguageHelper;

import java.util.Set;

public class ChangeTextAnimatedButton extends ChangeTextSizeButton {

    private       ChangeTextAnimator animator;
    /**
     * Word last given to setWord and used by setGender as its base. It is separate from
     * CustomButton's field of the same name, which super.setText updates.
     */
    private       CharSequence mOriginalText = b_2.a.J();
    /**
     * Animation target for this view; init registers the text view as its WORD field.
     */
    private final AnimationObject mObject = new AnimationObject(this);

    public ChangeTextAnimatedButton(Context context) {
        super(context);
        init(context, null);
    }

    public ChangeTextAnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChangeTextAnimatedButton(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context, attrs);
    }

    /**
     * Runs after the superclass constructor, so mTextView has already been inflated by
     * CustomButton.initializeViews.
     */
    private void init(Context context, AttributeSet attrs) {
        mObject.clear();
        mObject.addTextView(AnimationObject.Field.WORD, mTextView);
        animator = new ChangeTextAnimator(context, attrs, mObject, ChangeTextAnimator.SIMPLE_CHANGETEXT_LISTENER);
    }

    /**
     * Adds the gender to the current word, not to any earlier result, so it only has the intended
     * effect after the word is set.
     */
    public void setGender(CharSequence value) {
        if (!b_2.a.g0(value)) {
            super.setText(LanguageHelper.addGenderToWord(mOriginalText, value));
        }
    }

    public void setTextWithAnimation(AnimationObject.Values values) {
         animator.setText(values);
    }

    /**
     * Entries other than WORD and GENDER are ignored.
     */
    public void setValues(AnimationObject.Values values) {
        setWord(b_2.a.J());
        setGender(b_2.a.J());
        Set<AnimationObject.Field> fflds = values.mTexts.keySet();
        for(AnimationObject.Field fld : fflds) {
            if (fld == AnimationObject.Field.WORD) {
                setWord(values.mTexts.get(fld));
            }
            if (fld == AnimationObject.Field.GENDER) {
                setGender(values.mTexts.get(fld));
            }
        }
    }

    /**
     * Stores the base word for setGender before showing it, and centers the text.
     */
    public void setWord(CharSequence value) {
        mOriginalText = value;
        super.setText(mOriginalText);
        super.setTextGravity(Gravity.CENTER);
    }
}
