/*
 * Declares what a word-editing screen provides to its controls: getting an image for an
 * ImageViewElement from a chosen app or from Google, and requesting a translation for a
 * WordControl. For Google images, a check, a limit dialog and a usage counter go together. It also
 * saves a WordItem, and exposes the hosting Activity, preferences, language helper, an empty-image
 * bitmap and the Localizer.
 */
package com.syladex.fc.presentation.interfaces;

import android.app.Activity;
import android.graphics.Bitmap;

import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.controls.ImageViewElement;
import com.syladex.fc.presentation.controls.WordControl;
import com.syladex.fc.presentation.controls.WordItem;
import com.syladex.fc.presentation.enums.ImageAppType;
import com.syladex.fc.presentation.enums.TranslatorType;

import app.util2.Localizer;

public interface IWordEdit {
    void tryToGetImage(ImageViewElement imageView, ImageAppType app);
    void tryToGetImageFromGoogle(ImageViewElement imageView);
    void showDialogForReachingLimitForGettingImageWithGoogle();
    boolean canGetImageWithGoogle();
    void increaseTimesForGettingImageWithGoogle( ImageViewElement imageView);
    void getTranslation(WordControl wordControl, TranslatorType translatorType);
    void checkAndSaveWord(WordItem word);
    Activity getActivity();
    PreferenceParams getPreferences();
    LanguageHelper getLanguageHelper();
    Bitmap getEmptyImageBitmap();
    Localizer getLocalizer();
}
