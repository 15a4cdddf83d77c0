/*
 * Implements IWordEdit on top of WordEditActivity. Word controls reach the activity's preferences,
 * placeholder image, image and translation requests, Google image limits, localizer and saving
 * through one interface. Most methods delegate straight through; Google image search and
 * translation add a check first.
 */
package com.syladex.fc.presentation.features.word_editing

import android.app.Activity
import android.graphics.Bitmap
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.controls.ImageViewElement
import com.syladex.fc.presentation.controls.WordControl
import com.syladex.fc.presentation.controls.WordItem
import com.syladex.fc.presentation.core.helpers.InfoDialogHelper
import com.syladex.fc.presentation.enums.ImageAppType
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.presentation.interfaces.IWordEdit
import app.util2.Localizer

class WordEditProvider(
    private val activity: WordEditActivity
) : IWordEdit {
    override fun getActivity(): Activity {
        return activity
    }

    override fun getPreferences(): PreferenceParams {
        return activity.preferences
    }

    override fun tryToGetImage(element: ImageViewElement, type: ImageAppType) {
        activity.tryToGetImage(element, type)
    }

    /**
     * Google image search needs the GOOGLE_IMAGES agreement. If it is not accepted, the terms
     * dialog is shown and the request continues on the UI thread from its callback. Otherwise the
     * search proceeds at once.
     */
    override fun tryToGetImageFromGoogle(element: ImageViewElement) {
        if (!activity.agreementManager.isAccepted(AgreementType.GOOGLE_IMAGES)) {
            InfoDialogHelper.showDialogTermOfUsage(
                activity,
                AgreementType.GOOGLE_IMAGES,
            ) {
                activity.runOnUiThread { activity.tryToGetImageFromGoogle(element) }
            }
            return
        }
        activity.tryToGetImageFromGoogle(element)
    }

    override fun getEmptyImageBitmap(): Bitmap? {
        return activity.mEmptyImageBitmap
    }

    override fun canGetImageWithGoogle(): Boolean {
        return activity.canGetImageWithGoogle()
    }

    override fun showDialogForReachingLimitForGettingImageWithGoogle() {
        activity.showDialogForReachingLimitForGettingImageWithGoogle()
    }

    override fun increaseTimesForGettingImageWithGoogle(element: ImageViewElement) {
        activity.increaseTimesForGettingImageWithGoogle(element)
    }

    /**
     * Translates from whichever of the control and its paired control has text, preferring the
     * control itself. With both empty, nothing is requested.
     */
    override fun getTranslation(control: WordControl, translator: TranslatorType){
        val textControl = activity.getWordControlForTranslation(control)
        if(textControl != null) {
            activity.wordTranslation!!.getTranslation(textControl, translator)
        }
    }

    override fun getLanguageHelper(): LanguageHelper {
        return activity.languageHelper
    }

    /**
     * Saves only when checkWord returns OK, because this path never forces the save.
     */
    override fun checkAndSaveWord(item: WordItem) {
        activity.checkAndSaveWord(item)
    }

    override fun getLocalizer(): Localizer {
        return activity.localizer
    }
}
