/*
 * Pairs the views that show one card (a parent view, text views keyed by Field and an optional
 * image view) with a Values bundle of content for them. Values is filled through chained add
 * calls. setValues then either hands the bundle whole to a custom parent control or copies each
 * text into its matching TextView.
 */
package com.syladex.fc.presentation.features.games.learn.animation;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syladex.fc.presentation.features.games.learn.controls.button.ChangeTextAnimatedButton;
import com.syladex.fc.presentation.features.games.learn.controls.textview.ChangeTextSizeTextView;

import java.util.EnumMap;
import java.util.Map;

import com.syladex.core.languages.LanguageType;

public class AnimationObject {

    /**
     * These are the keys for both the text-view map and the Values maps, and EnumMap iterates them
     * in this declared order.
     */
    public static enum Field {
        WORD, TRANSCRIPTION, SAMPLE, GENDER, IWORD, IRECORD, IMAGE, LANGUAGE;
    }

    /**
     * Content to show. Texts and objects are keyed by Field, and the language starts as
     * LanguageType.ENG.
     */
    public static class Values {
        public Map<Field, CharSequence> mTexts = new EnumMap<>(Field.class);
        public Map<Field, Object> mObjects = new EnumMap<>(Field.class);
        public Bitmap mImage = null;
        public LanguageType mLanguageType = LanguageType.ENG;

        public Values addImage(Bitmap bmp) {
            this.mImage = bmp;
            return this;
        }

        public Values addLanguage(LanguageType languageType) {
            this.mLanguageType = languageType;
            return this;
        }

        public Values addText(Field field, CharSequence text) {
            mTexts.put(field, text);
            return this;
        }

        public Values addObject(Field field, Object object) {
            mObjects.put(field, object);
            return this;
        }

        public Bitmap getImage() {
            return this.mImage;
        }

        public CharSequence getText(Field field) {
            return this.mTexts.get(field);
        }

        public Object getObject(Field field) {
            return this.mObjects.get(field);
        }

        /**
         * Resets only the texts and the image, while stored objects and the language keep their
         * values and carry into the next setValues on a reused Values.
         */
        public void clear() {
            this.mTexts.clear();
            this.mImage = null;
        }
    }

    /**
     * A later addTextView for the same field replaces the earlier view.
     */
    public Map<Field, TextView> mTextViews = new EnumMap<>(Field.class);
    public View mParent;
    public ImageView mImageView = null;

    public AnimationObject(View parent) {
        this.mParent = parent;
    }

    public AnimationObject addImageView(ImageView imageView) {
        this.mImageView = imageView;
        return this;
    }

    public AnimationObject addTextView(Field field, TextView textView) {
        this.mTextViews.put(field, textView);
        return this;
    }

    /**
     * Drops the text and image view references but keeps mParent, so setValues can still reach a
     * custom parent control after clearing.
     */
    public void clear() {
        this.mTextViews.clear();
        this.mImageView = null;
    }

    /**
     * A null Values is ignored. When the parent is one of the two custom controls, it receives the
     * whole bundle and the text-view map is not used.
     */
    public void setValues(Values values) {
        if (values != null) {
            if (this.mParent instanceof ChangeTextSizeTextView) {
                ((ChangeTextSizeTextView) this.mParent).setValues(values);
            }
            else if (this.mParent instanceof ChangeTextAnimatedButton) {
                ((ChangeTextAnimatedButton) this.mParent).setValues(values);
            }
            else {
                // This path copies texts only: the image, objects and language are not applied,
                // and a text whose field has no registered view is skipped.
                for (Field field: values.mTexts.keySet()) {
                    if (this.mTextViews.get(field) != null)
                        this.mTextViews.get(field).setText(values.mTexts.get(field));
                }
            }
        }
    }
}
