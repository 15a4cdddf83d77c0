/*
 * Builds an untitled, non-cancelable dialog with a transparent window, sized to a fraction of the
 * screen width, in one of two forms chosen by the parameter variant. build dispatches to buildV1
 * or buildV2. V1 inflates a caller-given layout into a stub and may fill one text view; V2 sets a
 * title and adds one row per feature. Both forms wire the positive button to DialogClickListener,
 * so the dialog is dismissed before the caller's listener runs. Localized strings come from
 * localizer, which is reached through the delegated AppDependencies.
 */
package com.syladex.fc.presentation.dialogs.features_dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewStub
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.app.providers.AppDependencies
import com.syladex.fc.presentation.controls.buttons.PrimaryButton
import com.syladex.fc.presentation.listeners.OnDialogListener

import app.util2.getResourceValue
import app.util2.getScreenWidth

/**
 * AppDependencies members such as localizer are forwarded to appDependencies; _activity supplies
 * the screen width and the width dimension.
 */
class FeaturesDialog(
    private val _activity: Activity,
    appDependencies: AppDependencies
): AppDependencies by appDependencies {

    private fun buildV1(activity: Activity, inputParameters: FeatureDialogInputParameters.V1, listener: OnDialogListener): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With setCancelable(false), Back and outside taps do not close the dialog, so it closes
        // only through a dismiss call such as the one in DialogClickListener.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_new_features)
        // Transparent window background
        dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }

        dialog.findViewById<LinearLayout>(R.id.toast_layout_root).also { dialogLayout ->
            val params = dialogLayout.layoutParams
            // Width is the screen width times widthCoefficient, truncated to an integer: for
            // example, 1080 px at 0.9 gives 972.
            params.width = (activity.getScreenWidth().toFloat() * widthCoefficient).toInt()
            dialogLayout.layoutParams = params
        }
        // This shadows the parameter, so from here on listener is the wrapper that dismisses the
        // dialog before forwarding the click.
        val listener = DialogClickListener(dialog, listener)
        // Because of ?., a layout without btPositive gets no click handler.
        dialog.findViewById<PrimaryButton>(R.id.btPositive)?.setOnClickListener(listener)
        dialog.findViewById<ViewStub>(R.id.stub).also {
            // The stub is replaced by the caller's layout; a ViewStub can be inflated only once.
            it.layoutResource = inputParameters.layoutId
            it.inflate()
        }
        // A textId of zero or less skips this step and leaves tvFeature as the layouts set it.
        if (inputParameters.textId > 0) {
            dialog.findViewById<TextView>(R.id.tvFeature).also { textView: TextView ->
                val textValue = if (inputParameters.htmlReader) {
                    localizer.getStringFromHtml(inputParameters.textId)
                } else {
                    localizer.getString(inputParameters.textId)
                }

                textView.text = textValue
            }
        }
        return dialog
    }

    private fun buildV2(activity: Activity, inputParameters: FeatureDialogInputParameters.V2, listener: OnDialogListener): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_new_version_features)
        // Transparent window background
        dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }

        dialog.findViewById<LinearLayout>(R.id.toast_layout_root).also { dialogLayout ->
            val params = dialogLayout.layoutParams
            params.width = (activity.getScreenWidth().toFloat() * widthCoefficient).toInt()
            dialogLayout.layoutParams = params
        }
        val listener = DialogClickListener(dialog, listener)
        dialog.findViewById<PrimaryButton>(R.id.btPositive)?.setOnClickListener(listener)


        // The title is always set as a plain string and is never HTML-parsed.
        dialog.findViewById<TextView>(R.id.textview_title).apply {
            text = localizer.getString(inputParameters.titleId)
        }

        // Rows are added in list order; an empty list adds no rows.
        populateFeatures(dialog, inputParameters.featureList)
        return dialog
    }

    /**
     * This is re-read from the dimension resource through _activity on every access, not through
     * the activity passed to the builders.
     */
    private val widthCoefficient: Float
        get() = _activity.getResourceValue(R.dimen.popupImageGalleryDialogSize).float


    private fun populateFeatures(dialog: Dialog, features: List<FeatureDialogInputItemParam>) {
        val container = dialog.findViewById<LinearLayout>(R.id.linearlayout_features)
        features.forEach { feature ->
            val text = localizer.getString(feature.textId)
            val importance = feature.importance
            // attachToRoot is false, so the row takes container's layout params but is only added
            // by the addView call below.
            val itemView = dialog.layoutInflater.inflate(R.layout.item_new_version_feature, container, false)

            val featureStarIcon = itemView.findViewById<ImageView>(R.id.featureStarIcon)
            val featureSparkleIcon = itemView.findViewById<ImageView>(R.id.featureSparkleIcon)
            // Both icons are hidden first and then exactly one is shown for each importance, so
            // every enum value ends with a single icon.
            featureStarIcon.visibility = View.GONE
            featureSparkleIcon.visibility = View.GONE

            when (importance) {
                FeatureDialogInputItemImportanceType.PRIMARY -> {
                    featureStarIcon.visibility = View.VISIBLE
                }
                FeatureDialogInputItemImportanceType.SECONDARY -> {
                    featureSparkleIcon.visibility = View.VISIBLE
                }
            }

            itemView.findViewById<TextView>(R.id.featureText).also { textView: TextView ->
                textView.text = text
            }
            container.addView(itemView as View)
        }
    }

    /**
     * The when is exhaustive over the sealed class, so no else branch is needed, and adding a new
     * variant requires a new branch here.
     */
    fun build(inputParameters: FeatureDialogInputParameters, listener: OnDialogListener): Dialog {
        return when (inputParameters) {
            is FeatureDialogInputParameters.V1 -> buildV1(_activity, inputParameters, listener)
            is FeatureDialogInputParameters.V2 -> buildV2(_activity, inputParameters, listener)
        }
    }

}
