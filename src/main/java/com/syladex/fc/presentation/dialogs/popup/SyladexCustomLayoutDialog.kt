/*
 * Shows a dialog whose body is a caller-chosen layout, inflated into a stub inside a shared frame
 * and set up through a fluent Builder. The Builder only records settings, keyed by view id, in
 * maps and a list. build() creates the dialog, inflates the layout and then applies each recorded
 * setting to the matching view inside the stub's container. Clicks on registered views go through
 * handleClick, which may dismiss the dialog and then reports the clicked view's id to the
 * listener. build() must run before any click, because handleClick acts on the dialog that build()
 * stores.
 */
package com.syladex.fc.presentation.dialogs.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewStub
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import app.util2.getResourceValue
import app.util2.getScreenWidth
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.presentation.controls.buttons.GeneralButton

class SyladexCustomLayoutDialog(parent: Context) : Dialog(parent)   {

    /**
     * Declared as a fun interface so a lambda can be passed; resultCode receives the id of the
     * view that was clicked.
     */
    fun interface OnDialogClickListener {
        fun onClick(dialog: Dialog,  resultCode:Int)
    }


    class Builder(private val parent: Activity) {


        private var mLightFont:Boolean? = null
        /**
         * Stays -1 until layout() is called; build() hands it straight to the stub as the layout
         * to inflate, so layout() should be called first.
         */
        private var layoutId:Int = -1

        /**
         * Fraction of the screen width used for the dialog, read from a dimen resource unless
         * restrictWidth() replaces it.
         */
        private var widthCoeff:Float = parent.getResourceValue(R.dimen.popupDialogSize).float
        private val mClickableViewIds = mutableListOf<Int>()
        private val clickableView = mutableMapOf<Int, View>()


        /**
         * All the per-view maps are keyed by view id, so a second call for the same id overwrites
         * the earlier value.
         */
        private val mDynamicTextForView: MutableMap<Int, CharSequence> = hashMapOf()
        private val mDynamicAutoLinkForView = mutableMapOf<Int, Boolean>()
        private val mDynamicGravityForView = mutableMapOf<Int, Int>()
        private val mDynamicImageResource = mutableMapOf<Int, Int>()
        private val mDynamicVisibilityForView = mutableMapOf<Int, Int>()
        private val mDynamicPaddingForView = mutableMapOf<Int, Padding>()

        /**
         * Assigned only in build(); handleClick dismisses and reports this instance.
         */
        private lateinit var dialog:SyladexCustomLayoutDialog

        private var mDismissOnPress = true

        private var listener: OnDialogClickListener? = null

        fun layout (layoutId:Int): Builder   {
            this.layoutId = layoutId
            return this
        }

        fun lightFont (lightFont:Boolean): Builder   {
            mLightFont = lightFont
            return this
        }

        fun setResultListener(listener: OnDialogClickListener?): Builder {
            this.listener = listener
            return this
        }

        fun addClickableView(@IdRes layout_id:Int): Builder {
            this.mClickableViewIds.add(layout_id)
            return this
        }

        fun setGravity(@IdRes layout_id:Int, gravity:Int):Builder {
            this.mDynamicGravityForView[layout_id] = gravity
            return this
        }

        fun setTextForView(@IdRes layout_id:Int, text:CharSequence): Builder {
            this.mDynamicTextForView[layout_id] = text
            return this
        }

        fun setVisibilityForView(@IdRes layout_id:Int, visibility:Int): Builder {
            this.mDynamicVisibilityForView[layout_id] = visibility
            return this
        }

        fun setImageResourceForView(@IdRes layout_id:Int, @DrawableRes resourceId:Int): Builder {
            this.mDynamicImageResource[layout_id] = resourceId
            return this
        }

        /**
         * Sets whether the dialog is dismissed when a clickable view is pressed. Enabled by default.
         */
        fun setDialogDismissOnPress(dismiss:Boolean): Builder {
            this.mDismissOnPress = dismiss
            return this
        }

        fun setPaddingForView(@IdRes layout_id:Int, padding:Padding): Builder {
            this.mDynamicPaddingForView[layout_id] = padding
            return this
        }

        fun restrictWidth(widthCoeff: Float): Builder {
            this.widthCoeff = widthCoeff
            return this
        }

        fun setAutoLinkSupport(@IdRes layout_id:Int, support:Boolean): Builder {
            // Only true is stored, so passing false does not undo an earlier true for the same id.
            if (support) {
                this.mDynamicAutoLinkForView[layout_id] = true
            }
            return this
        }


        fun build(): SyladexCustomLayoutDialog {

            // Each call creates a new dialog and replaces the stored one that handleClick uses.
            dialog = SyladexCustomLayoutDialog(parent)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back presses and outside touches do not close the dialog; it closes through
            // handleClick or a call to dismiss().
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_custom_layout)
            // A transparent window background lets the frame layout draw its own shape.
            dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }
            val mRoot = dialog.findViewById<LinearLayout>(R.id.toast_layout_root)
            val stub =  dialog.findViewById<ViewStub>(R.id.stub)
            val mLinearLayoutStub = dialog.findViewById<LinearLayout>(R.id.linear_layout_for_stub)
            stub.layoutResource = layoutId
            // The layout must be inflated before the lookups below, which search inside the stub's
            // container.
            stub.inflate()
            mClickableViewIds.forEach { id ->
                val view = mLinearLayoutStub.findViewById<View>(id)
                view.setOnClickListener { handleClick(id) }
                clickableView[id] = view
            }

            mDynamicTextForView.keys.forEach {key ->
                val view = mLinearLayoutStub.findViewById<View>(key) ?: return@forEach
                if (view is TextView) {
                    // The auto-link loop runs later and replaces this with LinkMovementMethod for
                    // the same view, so the link setting wins.
                    view.movementMethod = ScrollingMovementMethod.getInstance()
                    view.text = mDynamicTextForView.get(key)
                }
                else
                if (view is GeneralButton) {
                    view.text = mDynamicTextForView.get(key)
                }
            }

            mDynamicAutoLinkForView.forEach {entry ->
                val view = mLinearLayoutStub.findViewById<View>(entry.key) ?: return@forEach
                val expectedValue = entry.value
                if (view is TextView && expectedValue) {
                    view.movementMethod = LinkMovementMethod.getInstance()
                    view.linksClickable = true
                }
            }

            mDynamicImageResource.keys.forEach {key ->
                val view = mLinearLayoutStub.findViewById<View>(key) ?: return@forEach
                if (view is ImageView) {
                    val resourceId = mDynamicImageResource.getValue(key)
                    view.setImageResource(resourceId)
                }
            }

            mDynamicVisibilityForView.keys.forEach {key ->
                val view = mLinearLayoutStub.findViewById<View>(key) ?: return@forEach
                val expectedValue = mDynamicVisibilityForView.getValue(key)
                // Takes the raw View constant, for example View.GONE.
                view.visibility = expectedValue
            }

            mDynamicPaddingForView.keys.forEach {key ->
                val view = mLinearLayoutStub.findViewById<View>(key) ?: return@forEach
                val expectedValue = mDynamicPaddingForView.getValue(key)
                // setPadding takes left, top, right and bottom, so start and end are applied as
                // left and right whatever the layout direction.
                view.setPadding(expectedValue.start, expectedValue.top, expectedValue.end, expectedValue.bottom)
            }

            mDynamicGravityForView.forEach {entry ->
                val view = mLinearLayoutStub.findViewById<View>(entry.key) ?: return@forEach
                if (view is TextView) {
                    val expectedValue = entry.value
                    view.gravity = expectedValue
                }
            }

            // the dialog width is a fraction of the screen width
            val lp = mRoot.layoutParams
            // For example, a fraction of 0.8 on a 1080 px wide screen gives 864 px.
            lp.width = (parent.getScreenWidth() * widthCoeff).toInt()
            mRoot.layoutParams = lp
            return dialog
        }

        private fun handleClick(layoutId:Int) {

            // The dialog is dismissed before the listener runs; when dismissing is turned off, the
            // listener must close the dialog itself.
            if (mDismissOnPress) {
                dialog.dismiss()
            }
            listener?.onClick(dialog, layoutId)
        }

    }

    /**
     * Values are in pixels, as View.setPadding expects, and each side defaults to 0.
     */
    data class Padding (val start:Int = 0, val top:Int = 0, val end:Int = 0, val bottom:Int = 0)

}
