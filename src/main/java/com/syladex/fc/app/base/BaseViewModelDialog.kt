/*
 * Base dialog that sizes itself to a fraction of the screen width and keeps subscriptions only
 * while it is shown. onCreate builds an untitled, transparent window from layoutId, creates the
 * holder and calls onViewCreated. onStart redoes that setup if an earlier onStop tore it down,
 * then sets the width. An observer on the activity dismisses the dialog when the activity is
 * destroyed, and onClosed runs only for other kinds of dismissal.
 */
package com.syladex.fc.app.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.util2.getResourceValue
import app.util2.getScreenWidth
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.providers.AppDependencies
import com.syladex.fc.app.states.ViewState
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.providers.view_models.ViewModelsProvider
import kotlinx.coroutines.CoroutineScope

abstract class BaseViewModelDialog(private val activity: AppCompatActivity, private val onClosed: Runnable?) : Dialog(activity),
    SubscriptionsHolder {
    @get:LayoutRes
    abstract val layoutId: Int

    /**
     * Resource id of a float fraction of the screen width. For example, a 1080-pixel screen with
     * 0.9 gives a window 972 pixels wide, and the height wraps the content.
     */
    abstract val widthCoefficientId: Int
    abstract fun onViewCreated(view: View)
    abstract fun onDialogDestroyed()
    abstract fun onDialogStarted()
    /**
     * Subscriptions run in the activity's lifecycleScope. They are created in onCreate, created
     * again in onStart when the dialog is shown again, and destroyed in onStop.
     */
    private val holder = SubscriptionsHolderImpl(activity.lifecycleScope)

    // Set when the dialog is dismissed because its activity is destroyed
    private var closedByActivity = false

    /**
     * Only onDestroy does anything. It sets the flag before calling dismiss so that the dismiss
     * listener can tell this dismissal apart from the others.
     */
    private val activityObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {}
        override fun onStart(owner: LifecycleOwner) {}
        override fun onResume(owner: LifecycleOwner) {}
        override fun onPause(owner: LifecycleOwner) {}
        override fun onStop(owner: LifecycleOwner) {}
        override fun onDestroy(owner: LifecycleOwner) {
            closedByActivity = true
            dismiss()
        }
    }

    init {
        setOnDismissListener {
            // onClosed fires when the user or code dismisses the dialog, but not when the
            // activity's destruction closed it.
            if (!closedByActivity) {
                onClosed?.run()
            }
        }
    }
    val dependencies: AppDependencies
        get() = (activity.applicationContext as MainApplication).dependencies

    val _viewModelProvider: ViewModelsProvider
        get() = dependencies.presentation.viewModelsProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call comes first. The
        // zero colour on the next line makes the window background transparent.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }
        setContentView(layoutId)
        // The holder is created before onViewCreated, so subclasses can subscribe from there.
        createHolder()
        // The observer is added here and again in onStart. The lifecycle registry ignores an
        // observer that is already registered.
        activity.lifecycle.addObserver(activityObserver)
        val view: View = findViewById(android.R.id.content)
        onViewCreated(view)
    }

    override fun onStart() {
        super.onStart()
        // On the first show, onCreate has already created the holder. On a later show, onStop has
        // destroyed it, so the holder and the view setup are rebuilt.
        if (!isCreated) {
            createHolder()
            onViewCreated(findViewById(android.R.id.content))
        }
        activity.lifecycle.addObserver(activityObserver)
        val coefficient: Float = activity.getResourceValue(widthCoefficientId).float
        val width: Int = (activity.getScreenWidth() * coefficient).toInt()
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        onDialogStarted()
    }

    override fun onStop() {
        super.onStop()
        activity.lifecycle.removeObserver(activityObserver)
        // onDialogDestroyed runs before destroyHolder, so subclasses still see live subscriptions.
        // Removing the observer first means that destroying the activity does not dismiss a hidden
        // dialog.
        onDialogDestroyed()
        destroyHolder()
    }

    override fun createHolder() = holder.createHolder()
    override fun clearHolder() = holder.clearHolder()
    override fun destroyHolder() = holder.destroyHolder()
    override val isCreated: Boolean
        get() = holder.isCreated

    override val scope: CoroutineScope
        get() = holder.scope

    override fun <T> subscribe(property: SignalProperty<T>, onSignal: (T) -> Unit) { holder.subscribe(property, onSignal) }
    override fun subscribe(property: SimpleSignalProperty, onSignal: () -> Unit) { holder.subscribe(property, onSignal) }
    override fun <T> subscribe(property: LiveProperty<T>, onChange: (T) -> Unit) { holder.subscribe(property, onChange) }
    override fun <T> subscribe(property: ReplayedLiveProperty<T>, onChange: (T) -> Unit) { holder.subscribe(property, onChange) }
    override fun <T> subscribe(viewState: ViewState<T>, onUpdate: (T) -> Unit) { holder.subscribe(viewState, onUpdate) }
}
