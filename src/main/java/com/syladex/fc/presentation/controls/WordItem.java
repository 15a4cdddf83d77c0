/*
 * Groups one row's view, its record and its word controls keyed by index type. At construction it
 * registers itself with each control, so a control can reach its row and its paired sibling. Word
 * lookups read the FIRST and SECOND controls, and image data from outside goes only to the SECOND
 * control's image element.
 */
package com.syladex.fc.presentation.controls;

import android.view.View;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.presentation.enums.ImageAppType;
import com.syladex.fc.presentation.utils.TextPair;

import java.util.HashMap;
import java.util.Map;

import com.syladex.fc.base.sqlite.IndexType;

public class WordItem {
	public HashMap<IndexType, WordControl> controls;
	public IRecord record;
	public View child;
	
	public WordItem(View child, HashMap<IndexType, WordControl> controls, IRecord record) {
		super();
		this.child = child;
		this.controls = controls;
		this.record = record;
		// Each control gets a back-reference to this item; the map itself is stored, not a copy.
		for (WordControl control: controls.values()) {
			control.setWordItem(this);
		}
	}
	
	public boolean contains(ImageViewElement imageViewElement) {
		if (imageViewElement != null) {
			for (WordControl control: controls.values()) {
				if (control.containsImageElement(imageViewElement))
					return true;
			}
		}
		return false;
	}

	public TextPair getByImageViewElement(ImageViewElement imageViewElement) {
		TextPair textPair = new TextPair();
		// The element is only checked for null: the pair always holds the FIRST and SECOND words,
		// whichever element is passed.
		if (imageViewElement != null) {
			textPair.add(TextPair.Index.FIRST, controls.get(IndexType.FIRST).getWord());
			textPair.add(TextPair.Index.SECOND, controls.get(IndexType.SECOND).getWord());
		}
		return textPair;
	}
	
	public Map<IndexType, WordControl> getControls() {
		return controls;
	}
	
	public WordControl getPairedWordControls(WordControl control) {
		WordControl result = null;
		if (controls.containsValue(control)) {
			// Returns the other control of the pair, so passing FIRST yields SECOND and passing
			// anything else in the map yields FIRST; a control not in the map gives null.
			result = (controls.get(IndexType.FIRST) == control) ? controls.get(IndexType.SECOND) : controls.get(IndexType.FIRST); 
		}
		return result;
	}
	
	public void passImage(byte[] imageData, ImageAppType imageType) {
		// Null data, a missing SECOND control or a control without an image element makes this
		// call do nothing.
		if (imageData != null) {
			WordControl control = controls.get(IndexType.SECOND);
			if (control != null) {
				ImageViewElement imageViewElement = control.getImageElement();
				if (imageViewElement != null) {
					imageViewElement.setImage(imageData, imageType);
				}
			}
		}
	}

	
	public void recycle() {
		for (WordControl control: controls.values()) {
			control.recycle();
		}
	}
}
