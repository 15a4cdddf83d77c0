/*
 * A bottom-sheet dialog fragment base that ties a subscription holder to the fragment's view: the
 * holder is created once the view exists and destroyed when the view goes away. Every subscribe
 * overload and the scope and isCreated properties forward to that holder. The other properties
 * read AppDependencies from the hosting activity's application cast to MainApplication, so they
 * work only while the fragment is attached to an activity.
 */
package com.syladex.fc.app.base

import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.providers.AppDependencies
import com.syladex.fc.app.states.ViewState
import com.syladex.fc.presentation.features.app.MainApplication
import kotlinx.coroutines.CoroutineScope
import android.os.Bundle
import android.view.View

open class BottomSheetDialogBaseFragment : BottomSheetDialogFragment(), SubscriptionsHolder {
    /**
     * Built on first use over the fragment's lifecycleScope, not the view lifecycle's scope. The
     * tie to the view comes only from the create and destroy calls in onViewCreated and
     * onDestroyView.
     */
    private val subscriptionsHolder: SubscriptionsHolder by lazy { SubscriptionsHolderImpl(lifecycleScope) }

    override val scope: CoroutineScope
        get() = subscriptionsHolder.scope

    override val isCreated: Boolean
        get() = subscriptionsHolder.isCreated

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with createHolder in onViewCreated, so subscriptions made while the view
        // exists are torn down with it.
        destroyHolder()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super, so the view is already in place when subscribers set up in
        // createHolder start receiving values.
        createHolder()
    }

    override fun createHolder() {
        subscriptionsHolder.createHolder()
    }

    override fun clearHolder() {
        subscriptionsHolder.clearHolder()
    }

    override fun destroyHolder() {
        subscriptionsHolder.destroyHolder()
    }

    override fun <T> subscribe(property: SignalProperty<T>, onSignal: (T) -> Unit) {
        return subscriptionsHolder.subscribe(property, onSignal)
    }

    override fun <T> subscribe(property: ReplayedLiveProperty<T>, onChange: (T) -> Unit) {
        return subscriptionsHolder.subscribe(property, onChange)
    }

    override fun <T> subscribe(property: LiveProperty<T>, onChange: (T) -> Unit) {
        return subscriptionsHolder.subscribe(property, onChange)
    }

    override fun subscribe(property: SimpleSignalProperty, onSignal: () -> Unit) {
        return subscriptionsHolder.subscribe(property, onSignal)
    }

    override fun <T> subscribe(viewState: ViewState<T>, onUpdate: (T) -> Unit) {
        return subscriptionsHolder.subscribe(viewState, onUpdate)
    }

    open val languageHelper
        get() = dependencies.infrastructure.helpers.languageHelper

    open val textHelper
        get() = dependencies.infrastructure.helpers.textHelper

    open val preferences
        get() = dependencies.infrastructure.preferences.preferences

    open val hintManager
        get() = dependencies.infrastructure.managers.hintManager

    /**
     * This is resolved again on every read rather than cached, so each helper and manager getter
     * below goes through _application and requireActivity.
     */
    open val dependencies: AppDependencies
        get() = _application.dependencies

    val _localizer
        get() = dependencies.infrastructure.cores.localizer

    val _log
        get() = dependencies.infrastructure.cores.log

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, and the cast
     * throws if the application is not a MainApplication.
     */
    val _application
        get() = requireActivity().application as MainApplication

    /**
     * The cast throws if dialog is null, for example before the dialog is created. findViewById
     * returns null if the material bottom-sheet container is absent.
     */
    val bottomSheetView
        get() = (dialog as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)

    val purchaseDialogManager
        get() = dependencies.infrastructure.managers.purchaseDialogManager

    val _viewModelProvider
        get() = dependencies.presentation.viewModelsProvider
}
