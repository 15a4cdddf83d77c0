/*
 * Connects one parent view to its image and text views and pushes a Values bundle of texts and a
 * bitmap into them. Values and the view registry are both keyed by the same Field enum, so a text
 * only reaches a view registered under the same key. When the parent is a ChangeTextSizeTextView,
 * texts and images go through that parent's setters instead of the child views. Both classes use
 * builder-style add methods that return this, so calls can be chained.
 */
package com.syladex.fc.game.animation;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syladex.fc.game.controls.textview.ChangeTextSizeTextView;

import java.util.EnumMap;
import java.util.Map;

public class AnimationObject {

    public enum Field {
        WORD, TRANSCRIPTION, SAMPLE
    }

    /**
     * Values is a mutable bundle that clear empties for reuse. It holds at most one text per
     * Field, because a later addText on the same key replaces the earlier one.
     */
    public static class Values {
        public Map<Field, String> mTexts = new EnumMap<Field, String>(Field.class);
        public Bitmap mImage = null;

        public Values addImage(Bitmap picture) {
            mImage = picture;

            return this;
        }

        public Values addText(Field fieldId, String text) {
            mTexts.put(fieldId, text);
            return this;
        }
        
        public void clear(){
            mTexts.clear();
            mImage = null;
        }
    }

    public View mParent;
    public ImageView mImageView = null;
    public Map<Field, TextView> mTextViews = new EnumMap<Field, TextView>(Field.class);

    public AnimationObject(View parent) {
        this.mParent = parent;
    }

    public AnimationObject addImageView(ImageView image) {
        this.mImageView = image;

        return this;
    }

    public AnimationObject addTextView(Field fieldId, TextView view) {
        mTextViews.put(fieldId, view);
        return this;
    }
    
    /**
     * Clears only the view registrations, not mParent. Afterwards setValues skips the image, and
     * the non-ChangeTextSizeTextView path sets no texts.
     */
    public void clear(){
        mTextViews.clear();
        mImageView = null;
    }

    /**
     * A null bundle is ignored, leaving every view as it was.
     */
    public void setValues(Values values) {
        if (values == null) {
            return;
        }

        if (values.mTexts != null && mTextViews != null) {
            // All three parent texts are blanked first, so a field missing from values shows as
            // empty rather than keeping its old text.
            if (mParent instanceof ChangeTextSizeTextView) {
                ChangeTextSizeTextView parent = (ChangeTextSizeTextView) (mParent);
                parent.setText("");
                parent.setTransc("");
                parent.setSample("");

                for (Field field : values.mTexts.keySet()) {
                    if (field == Field.WORD) {
                        parent.setText(values.mTexts.get(field));
                    } else if (field == Field.TRANSCRIPTION) {
                        parent.setTransc(values.mTexts.get(field));
                    } else if (field == Field.SAMPLE) {
                        parent.setSample(values.mTexts.get(field));
                    } else {
                        mTextViews.get(field).setText(values.mTexts.get(field));
                    }
                }
            } else {
                // Fields with no registered text view are skipped, and views whose field is absent
                // from values keep their current text.
                for (Field field : values.mTexts.keySet()) {
                    if (mTextViews.get(field) != null) {
                        mTextViews.get(field).setText(values.mTexts.get(field));
                    }
                }
            }

        }

        // The image is applied only after an image view has been added; it goes to a
        // ChangeTextSizeTextView parent, otherwise to the image view.
        if (mImageView != null) {
            if (mParent instanceof ChangeTextSizeTextView) {
                ((ChangeTextSizeTextView) (mParent)).setImage(values.mImage);
            } else {
                mImageView.setImageBitmap(values.mImage);
            }
        }
    }
}
