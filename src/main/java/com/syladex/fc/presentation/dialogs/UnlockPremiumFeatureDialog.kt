/*
 * Builds a premium-upsell Dialog from the dialog_unlock_premium_feature layout. The Builder
 * gathers message, image, width, button text and listener settings through chained setters, and
 * build() inflates the layout and applies those settings to the views it finds. Settings must be
 * made before build(), which reads them once, but the caller's listeners are looked up only when a
 * button is clicked. Explore, close and tertiary clicks go through private lambdas that dismiss
 * the dialog stored by the latest build() and then pass it to the caller's listener. Each build()
 * call creates a new Dialog and replaces the stored one.
 */
package com.syladex.fc.presentation.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util2.dpToPx
import app.util2.getResourceValue
import app.util2.getScreenWidth
import app.util2.hasTextCs
import com.syladex.fc.R
import com.syladex.fc.presentation.controls.buttons.PrimaryLargeButton
import com.syladex.fc.presentation.controls.buttons.TertiaryButton

class UnlockPremiumFeatureDialog {
    /**
     * Receives the dialog after the builder's click handling has already dismissed it.
     */
    interface OnClickListener {
        fun onClick(dialog: Dialog)
    }

    class Builder(private val parent: Activity) {
        /**
         * Set only by build(), so the click lambdas below do nothing if they run before any build.
         */
        private var dialog: Dialog? = null
        private var onUserCloseClickListener: OnClickListener? = null
        private var onUserExploreClickListener: OnClickListener? = null
        private var onUserTertiaryClickListener: OnClickListener? = null
        private var exploreButtonText: CharSequence? = null
        private var disablePremiumImage: Boolean = false
        private var newImageId: Int? = null
        /**
         * The 0.8 starting value is replaced in init by the popupDialogSize resource, so only
         * restrictWidth changes it afterwards.
         */
        private var widthFactor: Float? = 0.8F
        private var showTertiaryButton: Boolean = false
        private var tertiaryButtonText: CharSequence? = null
        private var autoLinkSupport: Boolean = false
        private var content: CharSequence? = null
        /**
         * Dismisses first and then calls the caller's listener with the dismissed dialog; build()
         * ignores the dialog that the run block returns.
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
        private var onTertiaryClickListener = {
            dialog?.run {
                dismiss()
                onUserTertiaryClickListener?.onClick(this)
                this
            }
        }

        init {
            // Reads the popupDialogSize dimen as a plain float, used as a fraction of screen
            // width.
            widthFactor = parent.getResourceValue(R.dimen.popupDialogSize).getFloat()
        }

        fun supportAutoLink(autoLinkSupport: Boolean) = apply {
            this.autoLinkSupport = autoLinkSupport
        }

        fun content(content: CharSequence) = apply {
            this.content = content
        }

        /**
         * Changes only the premium image, not its size
         */
        fun changePremiumImage(imageId: Int) = apply {
            // build() ignores this id when disablePremiumImage is true.
            this.newImageId = imageId
        }

        fun disablePremiumImage() = apply {
            this.disablePremiumImage = true
        }

        /**
         * This overload lets callers turn the image back on by passing false.
         */
        fun disablePremiumImage(disablePremiumImage: Boolean) = apply {
            this.disablePremiumImage = disablePremiumImage
        }

        fun setExploreButtonText(exploreButtonText: CharSequence) = apply {
            this.exploreButtonText = exploreButtonText
        }

        fun restrictWidth(widthFactor: Float) = apply {
            // Replaces the factor read from resources; a value above 1 makes the dialog root wider
            // than the screen.
            this.widthFactor = widthFactor
        }

        fun setTertiaryButton(tertiaryButtonText: CharSequence) = apply {
            // build() shows the tertiary button only if hasTextCs also accepts this text, and
            // hides it otherwise.
            this.showTertiaryButton = true
            this.tertiaryButtonText = tertiaryButtonText
        }

        fun setCloseButtonListener(onClickListener: OnClickListener) = apply {
            this.onUserCloseClickListener = onClickListener
        }

        fun setCloseButtonListener(listener: Function1<Dialog, Unit>) = apply {
            // Wraps the function in an OnClickListener so both overloads fill the same field.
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

        fun setTertiaryButtonListener(onClickListener: OnClickListener) = apply {
            this.onUserTertiaryClickListener = onClickListener
        }

        fun setTertiaryButtonListener(listener: Function1<Dialog, Unit>) = apply {
            setTertiaryButtonListener(object : OnClickListener {
                override fun onClick(dialog: Dialog) {
                    listener.invoke(dialog)
                }
            })
        }

        fun build(): Dialog {
            this.dialog = Dialog(parent).apply {
                // Android requires FEATURE_NO_TITLE to be requested before setContentView, so this
                // has to come first.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
            }
            this.dialog?.setCancelable(true)
            this.dialog?.setContentView(R.layout.dialog_unlock_premium_feature)
            dialog?.window!!.run {
                // The transparent window background lets the layout's own shape show instead of
                // the default dialog frame.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            //Handlers for buttons
            val buttonClose: ImageView? = dialog!!.findViewById<ImageView>(R.id.imageview_close)?.apply {
                visibility = ImageView.VISIBLE
                // This handler is replaced later by the closeButton listener, because both look up
                // imageview_close; the later setOnClickListener wins, so the caller's close
                // listener does get called.
                setOnClickListener {
                    dialog!!.dismiss()
                }
            }

            val textMessage: TextView = dialog!!.findViewById<TextView>(R.id.text_Message).apply {
                // LinkMovementMethod makes link spans in the content clickable; otherwise the text
                // scrolls inside its view.
                if (autoLinkSupport) {
                    movementMethod = LinkMovementMethod.getInstance()
                    this.setLinksClickable(true)
                } else {
                    movementMethod = ScrollingMovementMethod.getInstance()
                }

            }.apply {
                text = content
            }

            // Resize toast
            val toastLayoutRoot = dialog!!.findViewById<ConstraintLayout>(R.id.toast_layout_root)
            val toastLayoutRootInner = dialog!!.findViewById<LinearLayout>(R.id.toast_layout_root_inner)
            val l = toastLayoutRoot.layoutParams
            // Root width is the screen width times the factor, with the fraction dropped; for
            // example 1080 px times 0.8 gives 864 px.
            l.width = (parent.getScreenWidth() * widthFactor!!).toInt()
            toastLayoutRoot.layoutParams = l

            val exploreButton: PrimaryLargeButton? = dialog?.findViewById(R.id.button_explore_premium)
            val tertiaryButton: TertiaryButton? = dialog?.findViewById(R.id.button_tertiary)
            val closeButton: ImageView? = dialog?.findViewById(R.id.imageview_close)
            val button: ImageView? = dialog?.findViewById(R.id.imageview_premium_image)

            // Leaves the layout's default label in place when no text was set.
            if(exploreButtonText != null && exploreButton != null) {
                exploreButton.text = exploreButtonText!!
            }

            if(showTertiaryButton && tertiaryButtonText.hasTextCs()) {
                tertiaryButton?.visibility = View.VISIBLE
                tertiaryButton?.text = tertiaryButtonText
            } else {
                tertiaryButton?.visibility = View.GONE
            }

            // A disabled image is hidden and newImageId is ignored; with no new id, the image from
            // the layout stays.
            if(disablePremiumImage) {
                button?.visibility = ImageView.GONE
            } else {
                newImageId?.let {
                    button?.setImageResource(it)
                }
            }

            exploreButton?.setOnClickListener {
                onExploreClickListener()
            }

            closeButton?.setOnClickListener {
                onCloseClickListener()
            }

            tertiaryButton?.setOnClickListener {
                onTertiaryClickListener()
            }

            // imageview_close must exist because buttonClose is asserted non-null, and it was made
            // VISIBLE above, so the inner layout's top padding becomes 8dp whenever that layout is
            // present.
            if(buttonClose!!.visibility != ImageView.GONE && toastLayoutRootInner != null) {
                toastLayoutRootInner.setPadding(
                    toastLayoutRootInner.paddingLeft,
                    8.dpToPx,
                    toastLayoutRootInner.paddingRight,
                    toastLayoutRootInner.paddingBottom,
                )
            }

            // Returns the same instance held in the field, which the click lambdas dismiss.
            return dialog!!
        }
    }
}
