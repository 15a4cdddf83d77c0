/*
 * Groups one editing row: its view, its database record and two WordControls keyed FIRST and
 * SECOND. The constructor back-links every control to this item, which ImageViewElement relies on
 * when it saves through mWordControls.getWordItem(). Incoming images, whether bitmaps or files,
 * always go to the SECOND control's image element.
 */
package com.syladex.fc.editing;

import android.graphics.Bitmap;
import android.view.View;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.editing.auxiliary.TextPair;
import com.syladex.fc.editing.enums.ImageAppType;

import java.util.HashMap;
import java.util.Map;

import w6.g_2;

import z2.j_2;

public class WordItem {

    public HashMap<j_2, WordControl> controls;
    public View child;
    public IRecord record;

    /**
     * Every control in the map gets this item as its owner, so the map must not be replaced
     * without repeating that link.
     */
    public WordItem(View child, HashMap<j_2, WordControl> controls, IRecord record) {
        this.child = child;
        this.controls = controls;
        this.record = record;

        for (WordControl control : this.controls.values()) {
            control.setWordItem(this);
        }
    }

    public boolean contains(ImageViewElement imageViewElement) {
        if (imageViewElement != null) {
            for (WordControl wc : controls.values()) {
                if (wc.containsImageElement(imageViewElement)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The argument is only checked for null; when it is non-null, both words are returned no
     * matter which control holds the element, and a null argument gives an empty pair.
     */
    public TextPair getByImageViewElement(ImageViewElement imageViewElement) {
        TextPair pair = new TextPair();
        if (imageViewElement != null) {
            pair.add(TextPair.Index.FIRST, this.controls.get(j_2.FIRST).getWord());
            pair.add(TextPair.Index.SECOND, this.controls.get(j_2.SECOND).getWord());
        }
        return pair;
    }

    public Map<j_2, WordControl> getControls() {
        return controls;
    }

    /**
     * Returns the opposite side for a control in this item, or null for a control that is not in
     * it; this assumes the map holds exactly FIRST and SECOND.
     */
    public WordControl getPairedWordControls(WordControl wc) {
        if (controls.containsValue(wc)) {
            return controls.get(j_2.FIRST) == wc ? controls.get(j_2.SECOND) : controls.get(j_2.FIRST);
        }
        return null;
    }

    public void passImage(Bitmap bitmap, ImageAppType appType) {
        if (bitmap != null) {
            ImageViewElement wc = controls.get(j_2.SECOND).getImageElement();
            if (wc != null) wc.setImage(bitmap, appType);
        }
    }

    /**
     * Only the first entry is used; a null or empty array does nothing.
     */
    public void passImageFiles(g_2[] files, ImageAppType appType) {
        if (files != null && files.length > 0) {
            ImageViewElement wc = controls.get(j_2.SECOND).getImageElement();
            if (wc != null) wc.setImageFromFile(files[0].a(), appType);
        }
    }

    public void recycle() {
        for (WordControl control: controls.values()) {
            control.recycle();
        }
    }
}
