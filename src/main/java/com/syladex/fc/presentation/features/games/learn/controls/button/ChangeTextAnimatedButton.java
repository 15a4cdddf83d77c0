/*
 * A button that shows a word, optionally combined with a grammatical gender by the app's language
 * helper, and can swap its text through a ChangeTextAnimator. The parent constructors run first:
 * they inflate the layout and create mTextView. Only after that is mTextView registered in an
 * AnimationObject under the WORD field and handed to the animator. setWord and setGender both
 * display through the parent's setText, while this class keeps its own copy of the bare word, so a
 * gender is always added to the plain word and never to an already gendered text.
 */
package com.syladex.fc.presentation.features.games.learn.controls.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject;
import com.syladex.fc.presentation.features.games.learn.animation.ChangeTextAnimator;

import java.util.TimeZone;

import app.util2.AppUtilsKt;

public class ChangeTextAnimatedButton extends ChangeTextSizeButton {

    /**
     * Views the animator is allowed to change; it is created after the parent constructor returns,
     * so init must run after it.
     */
    private final AnimationObject mObject;
    /**
     * Bare word from the last setWord call. It shadows the parent's field of the same name, which
     * setText overwrites with the gendered text, so this copy stays free of gender.
     */
    private CharSequence mOriginalText = "";
    private ChangeTextAnimator animator;

    public ChangeTextAnimatedButton(Context context) {
        super(context);
        TimeZone timeZone = AppUtilsKt.UTC_ZONE;
        mObject = new AnimationObject(this);
        init(context, null);
    }

    public ChangeTextAnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TimeZone timeZone = AppUtilsKt.UTC_ZONE;
        mObject = new AnimationObject(this);
        init(context, attrs);
    }

    public ChangeTextAnimatedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TimeZone timeZone = AppUtilsKt.UTC_ZONE;
        mObject = new AnimationObject(this);
        init(context, attrs);
    }

    /**
     * Reaches the helper through the application object; the cast throws ClassCastException if the
     * application is not a MainApplication.
     */
    private LanguageHelper getLanguageHelper() {
        return ((MainApplication) getContext().getApplicationContext())
                .getProvider().getInfrastructure().getHelpers().getLanguageHelper();
    }

    /**
     * Relies on mTextView already being set by the CustomButton constructor; clearing first leaves
     * WORD as the only field the animator drives.
     */
    private void init(Context context, AttributeSet attrs) {

        mObject.clear();
        mObject.addTextView(AnimationObject.Field.WORD, this.mTextView);

        animator = new ChangeTextAnimator(context, attrs, mObject, ChangeTextAnimator.SIMPLE_CHANGETEXT_LISTENER);
    }

    /**
     * Combines the stored bare word with the gender, so repeated calls replace the gender instead
     * of stacking it; blank or null text leaves the displayed text as it was.
     */
    public void setGender(CharSequence text) {
        TimeZone timeZone = AppUtilsKt.UTC_ZONE;
        if (!AppUtilsKt.isBlankOrNull(text)) {
            super.setText(getLanguageHelper().addGenderToWord(mOriginalText, text));
        }
    }

    /**
     * Hands the values to the animator, which changes the registered WORD view, instead of setting
     * the text directly as setValues does.
     */
    public void setTextWithAnimation(AnimationObject.Values objValues){
        animator.setText(objValues);
    }

    /**
     * Resets the word to empty before applying the map, so a key that is absent leaves the button
     * blank. A GENDER entry is combined with whatever word is stored at the moment it is visited,
     * and a WORD entry visited later replaces the displayed text.
     */
    public void setValues(AnimationObject.Values objValues) {
        TimeZone timeZone = AppUtilsKt.UTC_ZONE;
        setWord("");
        setGender("");

        for (AnimationObject.Field field : objValues.mTexts.keySet()) {
            if (field == AnimationObject.Field.WORD) {
                setWord(objValues.mTexts.get(field));
            }

            if (field == AnimationObject.Field.GENDER) {
                setGender(objValues.mTexts.get(field));
            }
        }
    }

    /**
     * Stores the word before displaying it so a later setGender can combine with it; the gravity
     * is set back to centre on every call.
     */
    public void setWord(CharSequence text) {
        mOriginalText = text;

        super.setText(text);
        super.setTextGravity(Gravity.CENTER);
    }
}
