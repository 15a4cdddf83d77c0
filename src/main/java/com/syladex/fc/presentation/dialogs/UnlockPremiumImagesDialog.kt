/*
 * Builds a premium-images upsell Dialog from the dialog_unlock_premium_images layout, offering
 * only explore and close actions. The Builder stores the explore text, width factor and listeners.
 * build() inflates the layout, sizes its root, fills three comparison texts from string resources
 * and wires the buttons. Clicks go through private lambdas that dismiss the dialog kept by the
 * latest build() and then hand it to the caller's listener, which is looked up at click time.
 */
package com.syladex.fc.presentation.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util2.getResourceValue
import app.util2.getScreenWidth
import com.syladex.fc.R
import com.syladex.fc.presentation.controls.buttons.PrimaryLargeButton

class UnlockPremiumImagesDialog {
    interface OnClickListener {
        fun onClick(dialog: Dialog)
    }

    class Builder(private val parent: Activity) {
        private var dialog: Dialog? = null
        private var onUserCloseClickListener: OnClickListener? = null
        private var onUserExploreClickListener: OnClickListener? = null
        private var exploreButtonText: CharSequence? = null
        /**
         * The 0.8 starting value is replaced in init by the popupDialogSize resource.
         */
        private var widthFactor: Float? = 0.8F
        /**
         * Dismisses before notifying, so the listener receives a dialog that is already closed.
         */
        private var onExploreClickListener = {
            dialog?.run {
                dismiss()
                onUserExploreClickListener?.onClick(this)
                this
            }
        }
        private var onCloseClickListener = {
            dialog?.run {
                dismiss()
                onUserCloseClickListener?.onClick(this)
                this
            }
        }

        init {
            // Reads the popupDialogSize dimen as a float fraction of screen width.
            widthFactor = parent.getResourceValue(R.dimen.popupDialogSize).getFloat()
        }

        fun setExploreButtonText(exploreButtonText: CharSequence) = apply {
            this.exploreButtonText = exploreButtonText
        }

        fun restrictWidth(widthFactor: Float) = apply {
            this.widthFactor = widthFactor
        }

        fun setCloseButtonListener(onClickListener: OnClickListener) = apply {
            this.onUserCloseClickListener = onClickListener
        }

        fun setCloseButtonListener(listener: Function1<Dialog, Unit>) = apply {
            setCloseButtonListener(object : OnClickListener {
                override fun onClick(dialog: Dialog) {
                    listener.invoke(dialog)
                }
            })
        }

        fun setExploreButtonListener(onClickListener: OnClickListener) = apply {
            this.onUserExploreClickListener = onClickListener
        }

        fun setExploreButtonListener(listener: Function1<Dialog, Unit>) = apply {
            setExploreButtonListener(object : OnClickListener {
                override fun onClick(dialog: Dialog) {
                    listener.invoke(dialog)
                }
            })
        }

        fun build(): Dialog {
            this.dialog = Dialog(parent).apply {
                // FEATURE_NO_TITLE has to be requested before setContentView below.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
            }
            this.dialog?.setCancelable(true)
            this.dialog?.setContentView(R.layout.dialog_unlock_premium_images)
            dialog?.window!!.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            //Handlers for buttons
            val buttonClose: ImageView? = dialog!!.findViewById<ImageView>(R.id.imageview_close)?.apply {
                visibility = ImageView.VISIBLE
                // Replaced by the closeButton listener further down, which finds the same
                // imageview_close view, so the caller's close listener is the one that runs.
                setOnClickListener {
                    dialog!!.dismiss()
                }
            }

            // Resize toast
            val toastLayoutRoot = dialog!!.findViewById<ConstraintLayout>(R.id.toast_layout_root)
            val toastLayoutRootInner = dialog!!.findViewById<LinearLayout>(R.id.toast_layout_root_inner)
            val l = toastLayoutRoot.layoutParams
            // Width is the screen width times the factor, with the fraction dropped; for example
            // 720 px times 0.8 gives 576 px.
            l.width = (parent.getScreenWidth() * widthFactor!!).toInt()
            toastLayoutRoot.layoutParams = l

            // Each text is optional: ?.let skips any view that the layout does not contain.
            dialog?.findViewById<TextView?>(R.id.text_internet_free_label)?.let {
                // Formats the label into the bullet-list string resource.
                it.text = parent.getString(R.string.normal_bullet_pointed_list_text, parent.getString(R.string.dialog_images_premium_internet_free_label))
            }
            dialog?.findViewById<TextView?>(R.id.text_internet_free_value)?.let {
                // The count 3 picks the plural form and also fills the format argument.
                it.text = parent.resources.getQuantityString(R.plurals.dialog_images_premium_internet_free_value, 3, 3)
            }
            dialog?.findViewById<TextView?>(R.id.text_internet_premium_label)?.let {
                it.text = parent.getString(R.string.normal_bullet_pointed_list_text, parent.getString(R.string.dialog_images_premium_internet_premium_label))
            }
            val exploreButton: PrimaryLargeButton? = dialog?.findViewById(R.id.button_explore_premium)
            val closeButton: ImageView? = dialog?.findViewById(R.id.imageview_close)

            // Keeps the layout's default label when no text was set.
            if(exploreButtonText != null && exploreButton != null) {
                exploreButton.text = exploreButtonText!!
            }

            exploreButton?.setOnClickListener {
                onExploreClickListener()
            }

            closeButton?.setOnClickListener {
                onCloseClickListener()
            }

            // buttonClose is asserted non-null and was made VISIBLE above, so the inner layout's
            // top padding is set to 0 whenever that layout exists.
            if(buttonClose!!.visibility != ImageView.GONE && toastLayoutRootInner != null) {
                toastLayoutRootInner.setPadding(
                    toastLayoutRootInner.paddingLeft,
                    0,
                    toastLayoutRootInner.paddingRight,
                    toastLayoutRootInner.paddingBottom,
                )
            }

            // Returns the instance kept in the field, which the click lambdas dismiss.
            return dialog!!
        }
    }
}
