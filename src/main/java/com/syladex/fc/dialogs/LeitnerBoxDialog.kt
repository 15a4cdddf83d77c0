/*
 * Shows a modal dialog where the user picks the delay for one Leitner box as days, hours and a
 * minute step of 0, 15, 30 or 45, and reports that delay in milliseconds. Builder takes the
 * activity, localizer and box settings, setListener supplies the callback, and build inflates the
 * layout, seeds the pickers from the settings and wires the two buttons. OK returns the summed
 * delay only when it is non-zero; otherwise an error toast appears and the dialog stays open.
 * Cancel dismisses the dialog and returns CANCEL with a delay of 0.
 */
package com.syladex.fc.dialogs

import U2.DimensionUtils
import U2.Localizer

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import com.syladex.fc.R
import com.syladex.fc.app_settings.viewmodels.SpacedRepetitionViewModel
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.presentation.enums.SeverityType

import java.util.concurrent.TimeUnit

class LeitnerBoxDialog {
    enum class ResultEnum { OK, CANCEL }

    /**
     * Carries the outcome to the listener; delay is in milliseconds and stays 0 for CANCEL.
     */
    class DialogResult(
        var result: ResultEnum,
        var delay: Long = 0
    )

    class Builder(
        activity: Activity,
        private val _localizer: Localizer,
        boxSettings: SpacedRepetitionViewModel.BoxSettings
    ) {
        private var title: CharSequence? = null
        private var content: CharSequence? = null
        private lateinit var textViewBoxName: TextView
        private lateinit var numberPickerDays: NumberPicker
        private lateinit var numberPickerHours: NumberPicker
        private lateinit var numberPickerMinutes: NumberPicker
        /**
         * Lateinit and read only inside the button handlers, so build works without it, but a tap
         * before setListener throws UninitializedPropertyAccessException.
         */
        private lateinit var _listener: Listener
        private var _parent: Activity
        private var _boxSettings: SpacedRepetitionViewModel.BoxSettings
        /**
         * Initial picker values copied from the box settings by setupDelayControls; after build
         * the pickers themselves hold the live selection.
         */
        private var currentDelayDays: Int = 0
        private var currentDelayHours: Int = 0
        private var currentDelayMinutes: Int = 0
        /**
         * Allowed minute steps; the minutes picker stores an index into this list, not a minute
         * count.
         */
        private val minutes = listOf(0, 15, 30, 45)

        init {
            _boxSettings = boxSettings
            _parent = activity
        }

        /**
         * Fills the minutes picker with the indices 0..3, labelled with the entries of minutes,
         * and selects the step for value. Example: value 20 selects index 2, shown as 30; value 50
         * matches no step and selects index 0, shown as 0.
         */
        private fun adjustMinutesPicker(picker: NumberPicker, value: Int) {
            var minuteIndex: Int = 0

            // Searching for the first permitted value which is larger
            // or equals to the current value, falling back to the first one.
            for (i in minutes.indices) {
                if (value <= minutes[i]) {
                    minuteIndex = i
                    break
                }
            }

            picker.minValue = 0
            picker.maxValue = minutes.size - 1

            val displayedVals: MutableList<String> = ArrayList()
            for (i in minutes) displayedVals.add(i.toString())

            // Displayed values need one label per index from minValue to maxValue, which is four
            // labels here.
            picker.setDisplayedValues(displayedVals.toTypedArray())
            picker.setValue(minuteIndex)

            // If the first child is an EditText, its filters are replaced with an empty array, so
            // no filter is applied to typed text.
            val child = picker.getChildAt(0)
            if (child is EditText) child.filters = arrayOfNulls<InputFilter>(0)

            picker.setWrapSelectorWheel(false)
        }

        /**
         * Must run after setupDelayControls, since each picker is seeded from the current* fields.
         * Days take their range from _boxSettings.delay, while hours are fixed to 0..23.
         */
        private fun adjustNumberPickers() {
            // Setup days picker
            adjustPicker(
                numberPickerDays,
                _boxSettings.delay.min,
                _boxSettings.delay.max,
                currentDelayDays,
                "%d"
            )

            // Setup hours picker
            adjustPicker(
                numberPickerHours,
                0,
                23,
                currentDelayHours,
                "%d"
            )

            adjustMinutesPicker(
                numberPickerMinutes,
                currentDelayMinutes
            )
        }

        /**
         * Sets the range, a %d formatter and the initial value on a numeric picker; the value is
         * set after min and max so that it lands within the new range.
         */
        private fun adjustPicker(
            picker: NumberPicker,
            min: Int,
            max: Int,
            value: Int,
            formatterStr: String
        ) {
            picker.setMinValue(min)
            picker.setMaxValue(max)
            picker.setFormatter { value -> String.format(formatterStr, value) }
            picker.value = value

            // Clear the input filters of the picker's edit field
            val child = picker.getChildAt(0)
            if (child is EditText) child.filters = arrayOfNulls<InputFilter>(0)

            // With wrapping off, scrolling stops at min or max instead of cycling round.
            picker.wrapSelectorWheel = false
        }

        /**
         * Sums the three pickers in milliseconds, mapping the minutes index through minutes.
         * Example: 1 day, 2 hours and index 2 give 86,400,000 + 7,200,000 + 1,800,000 =
         * 95,400,000.
         */
        private val currentDelay: Long
            get() {
                val delay =
                    (TimeUnit.DAYS.toMillis(numberPickerDays.value.toLong())
                            + TimeUnit.HOURS.toMillis(numberPickerHours.value.toLong())
                            + TimeUnit.MINUTES.toMillis(
                        minutes.get(numberPickerMinutes.value).toLong()
                    ))

                return delay
            }

        private val isDataValid: Boolean
            // Checks whether the chosen delay is not zero.
            get() {
                val days = TimeUnit.DAYS.toMillis(numberPickerDays.value.toLong())
                val hours = TimeUnit.HOURS.toMillis(numberPickerHours.value.toLong())
                val minuteMillis = TimeUnit.MINUTES.toMillis(
                    minutes.get(numberPickerMinutes.value).toLong()
                )

                // False only when all three parts are zero, e.g. 0 days, 0 hours and minutes index
                // 0.
                return (days != 0L || hours != 0L || minuteMillis != 0L)
            }

        private fun setupDelayControls() {
            currentDelayDays = _boxSettings.delayDays.current
            currentDelayHours = _boxSettings.delayHours.current
            currentDelayMinutes = _boxSettings.delayMinutes.current
        }

        /**
         * Shown when OK is pressed with a zero delay; the dialog is not dismissed in that case.
         */
        private fun showDateIncorrectToast() {
            val toast = SyladexToast.makeText(
                _parent,
                _localizer.d(R.string.toast_spaced_repetition_time_cannot_be_zero),
                Toast.LENGTH_SHORT,
                SeverityType.ERROR
            )

            toast.show()
        }

        fun build(): Dialog {
            var box = Dialog(_parent)
            box.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Not cancelable, so the back key and outside touches do not close it; only the two
            // buttons end it.
            box.setCancelable(false)
            box.setContentView(R.layout.dialog_leitner_box)
            // A transparent window background lets the layout's own background show at the edges.
            box.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            textViewBoxName = box.findViewById(R.id.textview_box_name) as TextView
            numberPickerDays = box.findViewById(R.id.number_picker_days) as NumberPicker
            numberPickerHours = box.findViewById(R.id.number_picker_hours) as NumberPicker
            numberPickerMinutes = box.findViewById(R.id.number_picker_minutes) as NumberPicker
            // The label is built by _localizer.e from dialog_leitner_box_name and the box order as
            // text.
            textViewBoxName.setText(_localizer.e(R.string.dialog_leitner_box_name, _boxSettings.order.toString()))

            // Order matters: the current* fields must be filled before the pickers read them.
            setupDelayControls()
            adjustNumberPickers()

            val popupWidth =
                DimensionUtils.R(_parent, R.dimen.popupInfoDialogSize).getFloat()

            val linearLayoutRoot = box.findViewById(R.id.toast_layout_root) as LinearLayout
            val layoutParams = linearLayoutRoot.getLayoutParams()
            // Width is DimensionUtils.T(_parent) times popupWidth, truncated toward zero by toInt.
            layoutParams.width =
                (DimensionUtils.T(_parent) * popupWidth).toInt()
            linearLayoutRoot.setLayoutParams(layoutParams)
            val btPositiveView = box.findViewById(R.id.btPositive) as GeneralButton
            val btNegativeView = box.findViewById(R.id.btNegative) as GeneralButton

            btPositiveView.setOnClickListener(View.OnClickListener {
                if (isDataValid) {
                    val result: DialogResult =
                        DialogResult(ResultEnum.OK, currentDelay)

                    // Dismissed before the listener runs, so the callback sees a closed dialog.
                    box.dismiss()
                    _listener.onResult(result)
                } else {
                    showDateIncorrectToast()
                }
            })

            btNegativeView.setOnClickListener(View.OnClickListener {
                box.dismiss()
                _listener.onResult(DialogResult(ResultEnum.CANCEL))
            })
            return box
        }

        fun content(content: CharSequence): Builder {
            this.content = content
            return this
        }

        fun setListener(listener: Listener): Builder {
            _listener = listener
            return this
        }

        fun title(title: CharSequence): Builder {
            this.title = title
            return this
        }
    }

    interface Listener {
        fun onResult(resultObject: DialogResult)
    }
}
