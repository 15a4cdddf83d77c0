package ui

import app.util2.Localizer
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog

/**
 * Sets a popup dialog's button captions from string resources. The message names the text source
 * for a failure report and is not shown.
 */
object DialogButtonHelper {
    fun setPositiveButtonText(localizer: Localizer, resId: Int, message: String, builder: SyladexPopupDialog.Builder): SyladexPopupDialog.Builder =
        builder.positiveButtonText(checkNotNull(localizer.getString(resId)) { message })

    fun setNegativeButtonText(localizer: Localizer, resId: Int, message: String, builder: SyladexPopupDialog.Builder): SyladexPopupDialog.Builder =
        builder.negativeButtonText(checkNotNull(localizer.getString(resId)) { message })

    fun setContinueButton(localizer: Localizer, resId: Int, message: String, builder: SyladexPopupDialog.Builder): SyladexPopupDialog.Builder =
        setPositiveButtonText(localizer, resId, message, builder)

    fun setDeclineButton(localizer: Localizer, resId: Int, message: String, builder: SyladexPopupDialog.Builder): SyladexPopupDialog.Builder =
        setNegativeButtonText(localizer, resId, message, builder)
}
