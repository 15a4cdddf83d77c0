/*
 * Turns on edge-to-edge drawing once, just before the first content view is set. After every
 * setContentView variant, it pads the first child of the content frame for the system bars and
 * installs the status bar fill. When an action mode starts, it schedules a fill of the action mode
 * status guard.
 */
package com.syladex.fc.presentation.core.screens

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import com.syladex.fc.presentation.core.utils.EdgeToEdgeHelper

open class AppCompatEdgeToEdgeActivity : AppCompatActivity() {
    /**
     * Ensures EdgeToEdgeHelper.enable runs only once, even when setContentView is called again.
     */
    private var m_EdgeToEdgeEnabled = false

    override fun setContentView(layoutResID: Int) {
        ensureEdgeToEdge()
        super.setContentView(layoutResID)
        applySystemBarsPaddingToContentRoot()
    }

    override fun setContentView(view: View) {
        ensureEdgeToEdge()
        super.setContentView(view)
        applySystemBarsPaddingToContentRoot()
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        ensureEdgeToEdge()
        super.setContentView(view, params)
        applySystemBarsPaddingToContentRoot()
    }

    override fun onSupportActionModeStarted(mode: ActionMode) {
        // The fill is posted to the decor view, so it runs on a later pass of the main loop rather
        // than inside the start callback.
        window.decorView.post { EdgeToEdgeHelper.fillActionModeStatusGuard(this) }
    }

    private fun ensureEdgeToEdge() {
        if (m_EdgeToEdgeEnabled) {
            return
        }
        EdgeToEdgeHelper.enable(this)
        m_EdgeToEdgeEnabled = true
    }

    private fun applySystemBarsPaddingToContentRoot() {
        // Returns without padding when the content frame is missing or has no child.
        val contentRoot = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) ?: return
        EdgeToEdgeHelper.applySystemBarsPadding(contentRoot)
        EdgeToEdgeHelper.installStatusBarFill(this)
    }
}
