/*
 * Shows a modal dialog where the user picks one Leitner box's delay as days, hours and a minutes
 * step, then reports that delay in milliseconds to a listener. The Builder stores title, content
 * and listener through chained setters. build() then inflates the layout, seeds the three pickers
 * from the box settings, sizes the root to a fraction of the screen width and wires the two
 * buttons. A listener must be set before either button is tapped. OK reports only a nonzero delay,
 * and Cancel reports a zero delay.
 */
package com.syladex.fc.presentation.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.InputFilter
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.app_settings.viewmodels.SpacedRepetitionViewModel
import app.util2.Localizer
import app.util2.UTC_ZONE
import app.util2.getResourceValue
import app.util2.getScreenWidth
import java.util.concurrent.TimeUnit

class LeitnerBoxDialog {

    interface Listener {
        fun onResult(resultObject: DialogResult)
    }

    /**
     * The delay is in milliseconds. It keeps its default of 0 for CANCEL results.
     */
    class DialogResult(var result: ResultEnum, var delay: Long = 0)
    enum class ResultEnum {
        OK, CANCEL
    }

    class Builder(activity: Activity, localizer: Localizer, boxSettings: SpacedRepetitionViewModel.BoxSettings) {

        private val _parent: Activity = activity
        /**
         * Being lateinit, this throws UninitializedPropertyAccessException on a button tap if
         * setListener was never called.
         */
        private lateinit var _listener: Listener
        private val _localizer: Localizer = localizer
        private val _boxSettings: SpacedRepetitionViewModel.BoxSettings = boxSettings

        private var title: CharSequence? = null
        private var content: CharSequence? = null

        private lateinit var textViewBoxName: TextView
        private lateinit var numberPickerDays: NumberPicker
        private lateinit var numberPickerHours: NumberPicker
        private lateinit var numberPickerMinutes: NumberPicker

        /**
         * The minutes picker's value is an index into this list, not a minute count, so every read
         * maps it back through the list.
         */
        private val minutes = listOf(0, 15, 30, 45)
        /**
         * These start at zero and are filled from the box settings by setupDelayControls. That
         * must happen before adjustNumberPickers reads them.
         */
        private var currentDelayDays  = 0
        private var currentDelayHours  = 0
        private var currentDelayMinutes  = 0


        fun title(title: CharSequence): Builder {
            this.title = title
            return this
        }

        fun content(content: CharSequence): Builder {
            this.content = content
            return this
        }

        fun setListener(listener: Listener): Builder {
            _listener = listener
            return this
        }

        fun build(): Dialog {
            val dialog = Dialog(_parent)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // With no back-key or outside-touch dismissal, the dialog only closes through the two
            // buttons, so the listener always gets a result.
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_leitner_box)

            // The window's default background is replaced with a transparent one, so only the
            // layout's own drawing is visible.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            textViewBoxName = dialog.findViewById(R.id.textview_box_name)
            numberPickerDays = dialog.findViewById(R.id.number_picker_days)
            numberPickerHours = dialog.findViewById(R.id.number_picker_hours)
            numberPickerMinutes = dialog.findViewById(R.id.number_picker_minutes)
            textViewBoxName.text = _localizer.getString(R.string.dialog_leitner_box_name, _boxSettings.order.toString())
            // The order matters: stored values are loaded first, so the pickers open on them
            // instead of on zero.
            setupDelayControls()
            adjustNumberPickers()

            val utcZone = UTC_ZONE

            val floatValue = _parent.getResourceValue(R.dimen.popupInfoDialogSize).getFloat()

            val toastLayoutRoot = dialog.findViewById<LinearLayout>(R.id.toast_layout_root)
            val parentlayoutParams = toastLayoutRoot.layoutParams
            val width = _parent.getScreenWidth()
            // The width is a fraction of the screen. For example, a 1080-pixel screen with a
            // factor of 0.9 gives a width of 972.
            parentlayoutParams.width = (width * floatValue).toInt()
            toastLayoutRoot.layoutParams = parentlayoutParams

            //Set OK and Cancel buttons.
            val btPositive = dialog.findViewById<View>(R.id.btPositive) as GeneralButton
            val btNegative = dialog.findViewById<View>(R.id.btNegative) as GeneralButton
            btPositive.setOnClickListener {
                if (isDataValid()) {
                    val result = DialogResult(ResultEnum.OK, getCurrentDelay())
                    // The dialog is dismissed before the listener runs, so the listener may open
                    // other UI without this dialog on top.
                    dialog.dismiss()
                    _listener.onResult(result)
                } else {
                    showDateIncorrectToast()
                }
            }
            btNegative.setOnClickListener {
                dialog.dismiss()
                _listener.onResult(DialogResult(ResultEnum.CANCEL))
            }
            return dialog
        }

        private fun adjustNumberPickers() {
            // The day range comes from the box's delay bounds, while hours span a full day of 0 to
            // 23.
            adjustPicker(numberPickerDays, _boxSettings.delay.min, _boxSettings.delay.max, currentDelayDays, "%d")
            adjustPicker(numberPickerHours, 0, 23, currentDelayHours, "%d")
            adjustMinutesPicker(numberPickerMinutes, currentDelayMinutes)
        }

        private fun adjustPicker(picker: NumberPicker, min: Int, max: Int, currentDelay: Int, formatterStr: String) {
            picker.minValue = min
            picker.maxValue = max
            picker.setFormatter { value -> String.format(formatterStr, value) }
            // The value is set after the range so it falls within the new bounds.
            picker.value = currentDelay
            val child: View? = picker.getChildAt(0)
            // When the picker's first child is its text field, its input filters are replaced with
            // an empty array.
            if (child is EditText) {
                child.filters = arrayOfNulls<InputFilter>(0)
            }
            picker.wrapSelectorWheel = false
        }

        private fun adjustMinutesPicker(picker: NumberPicker, currentDelay: Int) {
            val maxIndex = minutes.size - 1
            var index = 0
            // This picks the first step at or above the stored minutes. For example, 20 gives
            // index 2 (30), while 50 matches nothing and leaves index 0.
            for (i in 0 until minutes.size) {
                if (currentDelay <= minutes[i]) {
                    index = i
                    break
                }
            }

            picker.minValue = 0
            picker.maxValue = maxIndex
            // The picker shows the minute numbers while its value stays an index from 0 to 3.
            picker.displayedValues = minutes.map { it.toString() }.toTypedArray()
            picker.value = index

            val child: View? = picker.getChildAt(0)
            if (child is EditText) {
                child.filters = arrayOfNulls<InputFilter>(0)
            }
            picker.wrapSelectorWheel = false
        }


        private fun setupDelayControls() {
            currentDelayDays = _boxSettings.delayDays.current
            currentDelayHours = _boxSettings.delayHours.current
            currentDelayMinutes = _boxSettings.delayMinutes.current
        }

        /**
         * The three parts are summed in milliseconds. For example, 1 day, 2 hours and index 3 (45
         * minutes) give 86,400,000 + 7,200,000 + 2,700,000 = 96,300,000.
         */
        private fun getCurrentDelay(): Long {
            val delayDaysLong = TimeUnit.DAYS.toMillis(numberPickerDays.value.toLong())
            val delayHoursLong = TimeUnit.HOURS.toMillis(numberPickerHours.value.toLong())
            val delayMinutesLong = TimeUnit.MINUTES.toMillis(minutes[numberPickerMinutes.value].toLong())

            return delayDaysLong + delayHoursLong + delayMinutesLong
        }

        private fun isDataValid() :Boolean {
            val delayDaysLong = TimeUnit.DAYS.toMillis(numberPickerDays.value.toLong())
            val delayHoursLong = TimeUnit.HOURS.toMillis(numberPickerHours.value.toLong())
            val delayMinutesLong = TimeUnit.MINUTES.toMillis(minutes[numberPickerMinutes.value].toLong())

            // The delay counts as valid when any of the three parts is nonzero, which rejects 0
            // days, 0 hours and 0 minutes.
            return (delayDaysLong != 0L || delayHoursLong != 0L || delayMinutesLong != 0L)
        }

        /**
         * The error toast appears while the dialog stays open, so the user can correct the pickers
         * and tap OK again.
         */
        private fun showDateIncorrectToast() {
            SyladexToast.makeText(_parent,
                _localizer.getString(R.string.toast_spaced_repetition_time_cannot_be_zero),
                Toast.LENGTH_SHORT,
                SeverityType.ERROR).show()
        }
    }
}
