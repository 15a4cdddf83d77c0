/*
 * Bundles a parent view with per-field text views and an optional image view, and defines Values,
 * a chained builder of texts, objects, an image and a language keyed by the same Field enum.
 * setValues pushes a Values onto the views. When the parent is one of two custom view types it
 * hands the whole set to the parent; otherwise it writes each text into the matching registered
 * TextView.
 */
package com.syladex.fc.game.learn.animation;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syladex.fc.game.learn.controls.button.ChangeTextAnimatedButton;
import com.syladex.fc.game.learn.controls.textview.ChangeTextSizeTextView;

import java.util.EnumMap;
import java.util.Map;

import z2.e_2;
import z2.p_2;

public class AnimationObject {
    public View mParent;
    /**
     * EnumMap keeps one view per field, so registering a field twice replaces the earlier view.
     */
    public Map<Field, TextView> mTextViews = new EnumMap<Field, TextView>(Field.class);
    public ImageView mImageView = null;

    public static class Values {
        public Map<Field, CharSequence> mTexts = new EnumMap<Field, CharSequence>(Field.class);
        public Map<Field, Object> mObjects = new EnumMap<Field, Object>(Field.class);
        public Bitmap mImage = null;
        public e_2 mLanguageType = p_2.ENG;

        public Values() {
        }

        public Values addImage(final Bitmap image) {
            this.mImage = image;
            return this;
        }

        public Values addLanguage(final e_2 languageType) {
            this.mLanguageType = languageType;
            return this;
        }

        public Values addObject(final Field field, final Object value) {
            this.mObjects.put(field, value);
            return this;
        }

        public Values addText(final Field field, final CharSequence value) {
            this.mTexts.put(field, value);
            return this;
        }

        /**
         * Empties the texts and drops the image, but leaves mObjects and mLanguageType as they
         * were.
         */
        public void clear() {
            this.mTexts.clear();
            this.mImage = null;
        }

        public Bitmap getImage() {
            return this.mImage;
        }

        public Object getObject(final Field field) {
            return this.mObjects.get(field);
        }

        public CharSequence getText(final Field field) {
            return this.mTexts.get(field);
        }
    }

    public enum Field {
        WORD,
        TRANSCRIPTION,
        SAMPLE,
        GENDER,
        IWORD,
        IRECORD,
        IMAGE,
        LANGUAGE;
    }

    public AnimationObject(View parent) {
        this.mParent = parent;
    }

    public AnimationObject addImageView(final ImageView imageView) {
        this.mImageView = imageView;
        return this;
    }

    public AnimationObject addTextView(final Field field, final TextView value) {
        this.mTextViews.put(field, value);
        return this;
    }

    public void clear() {
        this.mTextViews.clear();
        this.mImageView = null;
    }

    public void setValues(Values values) {
        // A null Values leaves every view unchanged.
        if (values != null) {
            // Either custom parent takes the whole Values, and the per-field views are then not
            // written.
            if (this.mParent instanceof ChangeTextSizeTextView) {
                ((ChangeTextSizeTextView) this.mParent).setValues(values);
                return;
            }
            if (this.mParent instanceof ChangeTextAnimatedButton) {
                ((ChangeTextAnimatedButton) this.mParent).setValues(values);
                return;
            }
            // Only texts are applied here; the image and objects are ignored, and fields with no
            // registered view are skipped, e.g. a SAMPLE text with only WORD registered changes
            // nothing.
            for (Field fld : values.mTexts.keySet()) {
                if (this.mTextViews.get(fld) != null)
                    this.mTextViews.get(fld).setText(values.mTexts.get(fld));
            }
        }
    }

}
