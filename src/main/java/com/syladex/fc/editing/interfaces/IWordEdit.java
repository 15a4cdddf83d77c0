/*
 * Declares the services a word-editing screen offers its controls: saving a word, fetching
 * translations and images, supplying a localizer and an empty-image bitmap, and a count-limited
 * Google image lookup with check, increment and limit-dialog methods.
 */
package com.syladex.fc.editing.interfaces;

import U2.g_2;

import android.app.Activity;
import android.graphics.Bitmap;

import com.syladex.fc.editing.ImageViewElement;
import com.syladex.fc.editing.TranslatorType;
import com.syladex.fc.editing.WordControl;
import com.syladex.fc.editing.WordItem;
import com.syladex.fc.editing.enums.ImageAppType;

public interface IWordEdit {

	void checkAndSaveWord(WordItem word);

	Activity getActivity();

	void getTranslation(WordControl srcItem, TranslatorType translatorType);

	void tryToGetImage(ImageViewElement imgView, ImageAppType imgType);

	g_2 getLocalizer();

	Bitmap getEmptyImageBitmap();

	void tryToGetImageFromGoogle(ImageViewElement imgView);

	void showDialogForReachingLimitForGettingImageWithGoogle();

	void increaseTimesForGettingImageWithGoogle(ImageViewElement imgView);

	boolean canGetImageWithGoogle();
}
