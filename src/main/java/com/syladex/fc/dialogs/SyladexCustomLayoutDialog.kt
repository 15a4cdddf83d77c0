/*
 * Builds a titleless, non-cancelable dialog whose body is any layout inflated from a ViewStub,
 * then applies per-view settings that were recorded on the Builder. Builder methods only store ids
 * and values in maps and flags. build creates the dialog, inflates layoutId and wires click
 * handlers for the ids given to addClickableView. It then applies text, auto-link, image,
 * visibility, padding and gravity in that order, each view looked up by id in
 * linear_layout_for_stub. A click dismisses the dialog unless setDialogDismissOnPress(false) was
 * called, then passes the clicked id to the listener.
 */
package com.syladex.fc.dialogs

import U2.DimensionUtils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewStub
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.controls.views.GeneralButton

class SyladexCustomLayoutDialog(
    parent: Context
) : Dialog(parent) {
    class Builder(parent: Activity) {
        private val parent: Activity
        /**
         * Stays -1 until layout() is called; build hands it straight to the stub, so layout() must
         * come before build.
         */
        private var layoutId: Int = -1
        /**
         * The 0.8f default is replaced in init by the popupDialogSize dimension; restrictWidth can
         * override that later.
         */
        private var widthCoeff = 0.8f
        /**
         * Ids in the order they were added; the same id given twice is wired twice, and its
         * clickableView entry is replaced.
         */
        private val mClickableViewIds: MutableList<Int> = ArrayList()
        private val clickableView: MutableMap<Int, View> = HashMap()
        /**
         * Each dynamic map keeps one value per view id, so a later call for the same id overwrites
         * the earlier one.
         */
        private val mDynamicTextForView: MutableMap<Int, CharSequence> =
            HashMap()
        private val mDynamicAutoLinkForView: MutableMap<Int, Boolean> =
            HashMap()
        private val mDynamicGravityForView: MutableMap<Int, Int> =
            HashMap()
        private val mDynamicImageResource: MutableMap<Int, Int> =
            HashMap()
        private val mDynamicVisibilityForView: MutableMap<Int, Int> =
            HashMap()
        private val mDynamicPaddingForView: MutableMap<Int, Padding> = HashMap()
        private var listener: OnDialogClickListener? = null
        private var mLightFont: Boolean? = null
        /**
         * True by default: a click closes the dialog before the listener is told about it.
         */
        private var mDismissOnPress: Boolean = true

        private lateinit var dialog: SyladexCustomLayoutDialog

        init {
            this.parent = parent
            widthCoeff = DimensionUtils.R(
                parent, R.dimen.popupDialogSize
            ).getFloat()
        }

        fun addClickableView(layout_id: Int): Builder {
            mClickableViewIds.add(layout_id)

            return this
        }

        fun build(): SyladexCustomLayoutDialog {
            // Each build creates a new dialog and stores it in dialog, which the click handlers
            // read at the moment they run.
            dialog = SyladexCustomLayoutDialog(parent)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_custom_layout)
            val window: Window? = dialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val linearLayoutRoot =
                dialog.findViewById<LinearLayout>(R.id.toast_layout_root)
            val viewStub = dialog.findViewById<ViewStub>(R.id.stub)
            val linearLayoutForInject =
                dialog.findViewById<LinearLayout>(R.id.linear_layout_for_stub)
            // The stub's layout resource has to be set before inflate, which replaces the stub
            // with that layout.
            viewStub.setLayoutResource(layoutId)
            viewStub.inflate()

            // Adding clickable views
            for (layout_id in mClickableViewIds) {
                // Each id passed to addClickableView must exist in the inflated layout, because
                // the result of findViewById is used without a null check.
                val view = linearLayoutForInject.findViewById<View>(layout_id)
                view.setOnClickListener {
                    if (mDismissOnPress)
                        dialog.dismiss()
                    // With mDismissOnPress false, the listener receives a dialog that is still
                    // showing.
                    listener?.onClick(dialog, layout_id)
                }

                clickableView[layout_id] = view
            }

            // Setting dynamic properties
            for (layout_id in mDynamicTextForView.keys) {
                val view = linearLayoutForInject.findViewById<View>(layout_id)

                // For TextView
                if (view is TextView) {
                    // A scrolling movement method lets long text scroll inside the view.
                    view.movementMethod = ScrollingMovementMethod.getInstance()
                    view.text = mDynamicTextForView[layout_id]
                } else if (view is GeneralButton) {
                    view.text = mDynamicTextForView[layout_id]
                }
            }

            // Runs after the text loop, so for a view present in both maps LinkMovementMethod
            // replaces the scrolling method set above.
            for (layout_id in mDynamicAutoLinkForView.keys) {
                val view = linearLayoutForInject.findViewById<View>(layout_id)
                val dynamicState: Boolean = mDynamicAutoLinkForView[layout_id]!!

                if (view is TextView && dynamicState) {
                    view.movementMethod = LinkMovementMethod.getInstance()
                    view.setLinksClickable(true)
                }
            }

            for (layout_id in mDynamicImageResource.keys) {
                val view = linearLayoutForInject.findViewById<View>(layout_id)

                if (view is ImageView) {
                    view.setImageResource(mDynamicImageResource[layout_id]!!)
                }
            }

            // Values are passed unchanged to View.visibility, for example View.GONE; ids not found
            // in the layout are skipped.
            for (layout_id in mDynamicVisibilityForView.keys) {
                val view = linearLayoutForInject.findViewById<View>(layout_id)

                if (view != null) {
                    view.visibility = mDynamicVisibilityForView[layout_id]!!
                }
            }

            for (layout_id in mDynamicPaddingForView.keys) {
                val view = linearLayoutForInject.findViewById<View>(layout_id)

                if (view != null) {
                    val padding = mDynamicPaddingForView[layout_id]

                    // View.setPadding takes left, top, right and bottom, so start and end are
                    // applied as left and right whatever the layout direction.
                    view.setPadding(
                        padding!!.start,
                        padding.top,
                        padding.end,
                        padding.bottom
                    )
                }
            }

            // Gravity is applied only to TextView instances; other views with a recorded gravity
            // are left unchanged.
            for (layout_id in mDynamicGravityForView.keys) {
                val view = linearLayoutForInject.findViewById<View>(layout_id)

                if (view is TextView) {
                    val gravity: Int = mDynamicGravityForView[layout_id]!!

                    view.setGravity(gravity)
                }
            }

            val layoutParams = linearLayoutRoot.layoutParams
            // Width is DimensionUtils.T(parent) times widthCoeff, truncated toward zero by toInt.
            layoutParams.width =
                (DimensionUtils.T(
                    parent
                ) * widthCoeff).toInt()
            linearLayoutRoot.layoutParams = layoutParams

            return dialog
        }

        fun layout(layout_id: Int): Builder {
            layoutId = layout_id

            return this
        }

        fun lightFont(lightFont: Boolean): Builder {
            mLightFont = lightFont

            return this
        }

        fun restrictWidth(widthCoefficient: Float): Builder {
            this.widthCoeff = widthCoefficient

            return this
        }

        fun setAutoLinkSupport(
            layout_id: Int,
            autoLinkSupported: Boolean
        ): Builder {
            // A false argument records nothing and leaves an earlier true for the same id in
            // place.
            if (autoLinkSupported)
                mDynamicAutoLinkForView[layout_id] = true

            return this
        }

        fun setDialogDismissOnPress(dialogDismissOnPress: Boolean): Builder {
            mDismissOnPress = dialogDismissOnPress

            return this
        }

        fun setGravity(layout_id: Int, gravity: Int): Builder {
            mDynamicGravityForView[layout_id] = gravity

            return this
        }

        fun setImageResourceForView(
            layout_id: Int,
            image_res_id: Int
        ): Builder {
            mDynamicImageResource[layout_id] = image_res_id

            return this
        }

        fun setPaddingForView(layout_id: Int, padding: Padding): Builder {
            mDynamicPaddingForView[layout_id] = padding

            return this
        }

        fun setResultListener(_listener: OnDialogClickListener?): Builder {
            listener = _listener

            return this
        }

        fun setTextForView(layout_id: Int, text: CharSequence): Builder {
            mDynamicTextForView[layout_id] = text

            return this
        }

        fun setVisibilityForView(layout_id: Int, visibility: Int): Builder {
            mDynamicVisibilityForView[layout_id] = visibility

            return this
        }
    }

    /**
     * Pixel values handed to setPadding; any side that is not given defaults to 0.
     */
    data class Padding(
        val start: Int = 0, val top: Int = 0,
        val end: Int = 0, val bottom: Int = 0
    )

    /**
     * resultCode is the id of the clicked view, as it was passed to addClickableView.
     */
    interface OnDialogClickListener {
        fun onClick(dialog: Dialog?, resultCode: Int)
    }
}
