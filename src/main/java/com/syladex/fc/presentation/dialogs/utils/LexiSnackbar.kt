/*
 * Builds and shows Material snackbars whose message is limited to two lines, drawn over the app's
 * snackbar background drawable. The activity overload anchors to the activity's content root and
 * delegates to the view overload. showWithAction applies the same styling and adds an optional
 * action button.
 */
package com.syladex.fc.presentation.dialogs.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.syladex.fc.R

object LexiSnackbar {
    fun show(activity: Activity, message: CharSequence, duration: Int = Snackbar.LENGTH_LONG) {
        // Snackbar.make walks up from this view to find a parent to attach to, so the content root
        // works as an anchor on any screen.
        val rootView = activity.findViewById<View>(android.R.id.content)
        show(rootView, message, duration)
    }

    fun show(host: View, message: CharSequence, duration: Int = Snackbar.LENGTH_LONG) {
        val snackbar: Snackbar = Snackbar.make(host, message, duration);
        val snackBarView = snackbar.view
        val textView = snackBarView.findViewById<TextView>(com.syladex.fc.R.id.snackbar_text)
        textView.maxLines = 2
        val context: Context = host.getContext()
        snackBarView.background = context.getDrawable(R.drawable.snackbar_background)
        snackbar.show()
    }

    fun showWithAction(host: View, message: CharSequence, actionText: String, duration: Int = Snackbar.LENGTH_LONG, onAction: Function0<Unit>) {
        val snackbar: Snackbar = Snackbar.make(host, message, duration)
        val snackbarView: ViewGroup = snackbar.view as ViewGroup
        val textView: TextView = snackbarView.findViewById<TextView>(com.syladex.fc.R.id.snackbar_text)
        textView.maxLines = 2

        val context: Context = host.getContext()
        snackbarView.background = context.getDrawable(R.drawable.snackbar_background)

        val clickListener = View.OnClickListener { onAction.invoke() }

        // The action button is read from the snackbar's first child, which is cast to its content
        // layout.
        val contentLayout: SnackbarContentLayout = snackbarView.getChildAt(0) as SnackbarContentLayout
        val actionView: Button = contentLayout.getActionView()

        // With an empty actionText no action is set, and the button is hidden with its listener
        // cleared, so the snackbar shows only the message.
        if (!TextUtils.isEmpty(actionText)) {
            snackbar.setAction(actionText, clickListener)
        } else {
            actionView.visibility = View.GONE
            actionView.setOnClickListener(null)
        }
        snackbar.show()
    }
}
