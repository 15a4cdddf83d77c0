/*
 * Builds a cancelable popup offering a premium feature, with a message, an explore text button, an
 * image that can be hidden or replaced, and a close image. Builder setters only store values, and
 * build inflates R.layout.dialog_unlock_premium_feature and wires the views. init prepares two
 * internal handlers; each dismisses the current dialog and then passes it to the caller's explore
 * or close OnClickListener. The lambda setters wrap a plain function in an OnClickListener, so
 * either form ends up in the same field.
 */
package com.syladex.fc.dialogs

import U2.b_2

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

import com.syladex.fc.R

class UnlockPremiumFeatureDialog {

    // Callback for the dialog buttons
    interface OnClickListener {
        fun onClick(dialog: Dialog)
    }

    class Builder(private val parent: Activity) {

        /**
         * Set by build and read by the internal handlers at click time, so they act on the most
         * recently built dialog.
         */
        private var dialog: Dialog? = null

        private var autoLinkSupport: Boolean = false
        private var content: CharSequence? = null
        /**
         * init replaces this 0.8f with the popupDialogSize value before any setter runs; build
         * unwraps it with !!.
         */
        private var widthFactor: Float? = 0.8f
        private var onUserExploreClickListener: OnClickListener? = null
        private var onUserCloseClickListener: OnClickListener? = null
        private var exploreButtonText: CharSequence? = null
        private var disablePremiumImage: Boolean = false
        private var newImageId: Int? = null

        /**
         * Internal click handlers created in init. Each returns the dismissed dialog, or null if
         * no dialog has been built, and the click listeners ignore that value.
         */
        private val onExploreClickListener: () -> Dialog?
        private val onCloseClickListener: () -> Dialog?

        fun build(): Dialog {
            val d = Dialog(parent)
            dialog = d

            d.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back press closes the dialog without calling either user listener.
            d.setCancelable(true)
            d.setContentView(R.layout.dialog_unlock_premium_feature)

            d.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val closeImage: ImageView? = d.findViewById(R.id.imageview_close)
            closeImage?.also {
                it.visibility = View.VISIBLE
                // This dismiss-only listener is replaced below through imageViewExit, which points
                // at the same view id.
                it.setOnClickListener { dialog!!.dismiss() }
            }
            val tvMessage: TextView = d.findViewById(R.id.text_Message)

            if (autoLinkSupport) {
                tvMessage.movementMethod = LinkMovementMethod.getInstance()
                tvMessage.linksClickable = true
            } else {
                tvMessage.movementMethod = ScrollingMovementMethod.getInstance()
            }
            tvMessage.text = content

            val mConstrainLayout: ConstraintLayout = d.findViewById(R.id.toast_layout_root)
            val mLinearLayout: LinearLayout? = d.findViewById(R.id.toast_layout_root_inner)

            val layoutParams = mConstrainLayout.layoutParams
            val width = b_2.a.T(parent)
            // Width is the b_2.a.T result times widthFactor, truncated by toInt: 720 * 0.9 = 648.0
            // gives 648.
            layoutParams.width = (width * widthFactor!!).toInt()
            mConstrainLayout.layoutParams = layoutParams

            // dialog was set to d at the start, so these lookups search the same view tree as
            // d.findViewById.
            val textViewExtendFeatures: TextView? = dialog?.findViewById(R.id.textview_explore_premium_button)
            val imageViewExit: ImageView? = dialog?.findViewById(R.id.imageview_close)
            val imageViewPremiumImage: ImageView? = dialog?.findViewById(R.id.imageview_premium_image)

            exploreButtonText?.let {
                if(textViewExtendFeatures != null) {
                    textViewExtendFeatures.text = it
                }
            }


            // Hiding wins over replacement: with disablePremiumImage set, a changePremiumImage id
            // is ignored.
            if (disablePremiumImage) {
                imageViewPremiumImage?.let {
                    it.visibility = View.GONE
                }
            } else {
                newImageId?.let {
                    imageViewPremiumImage?.setImageResource(it)
                }
            }


            // Tapping explore or close dismisses first, then calls the caller's listener if one
            // was set.
            textViewExtendFeatures?.setOnClickListener {
                onExploreClickListener()
            }

            imageViewExit?.setOnClickListener {
                onCloseClickListener()
            }

            // closeImage was made visible above, so whenever it exists the inner layout loses its
            // top padding and keeps the rest.
            if (closeImage!!.visibility != View.GONE) {
                mLinearLayout?.setPadding(mLinearLayout.paddingLeft, 0, mLinearLayout.paddingRight, mLinearLayout.paddingBottom)
            }
            return d
        }

        /**
         * Runs at construction, before build can be called, so both handler vals are set by the
         * time any view is wired.
         */
        init {
            widthFactor = b_2.a.R(parent, R.dimen.popupDialogSize).float

            onExploreClickListener = {
                dialog?.let {
                    it.dismiss()
                    onUserExploreClickListener?.onClick(it)
                    it
                }
            }

            onCloseClickListener = {
                dialog?.let {
                    it.dismiss()
                    onUserCloseClickListener?.onClick(it)
                    it
                }
            }
        }

        fun content(content: CharSequence): Builder {
            this.content = content
            return this
        }


        fun restrictWidth(widthFactor: Float): Builder {
            this.widthFactor = widthFactor
            return this
        }

        /**
         * Wraps the function so it shares the OnClickListener field; a later call of either
         * overload replaces the earlier listener.
         */
        fun setExploreButtonListener(listener: (Dialog) -> Unit): Builder {
            setExploreButtonListener(object : OnClickListener {
                override fun onClick(dialog: Dialog) {
                    listener(dialog)
                }
            })

            return this
        }

        fun setExploreButtonText(exploreButtonText: CharSequence): Builder {
            this.exploreButtonText = exploreButtonText
            return this
        }

        fun setExploreButtonListener(onClickListener: OnClickListener): Builder {
            this.onUserExploreClickListener = onClickListener
            return this
        }

        fun setCloseButtonListener(listener: (Dialog) -> Unit): Builder {
            setCloseButtonListener(object : OnClickListener {
                override fun onClick(dialog: Dialog) {
                    listener(dialog)
                }
            })

            return this
        }

        fun setCloseButtonListener(onClickListener: OnClickListener): Builder {
            this.onUserCloseClickListener = onClickListener
            return this
        }

        fun supportAutoLink(autoLinkSupport: Boolean): Builder {
            this.autoLinkSupport = autoLinkSupport
            return this
        }

        fun disablePremiumImage(disablePremiumImage: Boolean): Builder {
            this.disablePremiumImage = disablePremiumImage
            return this
        }

        fun changePremiumImage(imageId: Int): Builder {
            this.newImageId = imageId
            return this
        }
    }
}
