/*
 * Base fragment that ties a subscriptions holder to the life of its view and gives access to
 * app-wide services. The holder is built on the fragment's lifecycleScope, created in
 * onViewCreated and destroyed in onDestroyView, so a new view gets a new holder. Every
 * SubscriptionsHolder member delegates to it. Each service accessor reads through dependencies,
 * which comes from the host activity's MainApplication.
 */
package com.syladex.fc.app.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.util2.Localizer
import app.util2.Logger
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.providers.AppDependencies
import com.syladex.fc.app.states.ViewState
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
import com.syladex.fc.infrastructure.helpers.text.TextHelper
import com.syladex.fc.infrastructure.managers.PurchaseDialogManager
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.providers.view_models.ViewModelsProvider
import kotlinx.coroutines.CoroutineScope

open class BaseFragment : Fragment(),
    SubscriptionsHolder {

    /**
     * Built on first use. lifecycleScope belongs to the fragment rather than its view, so this
     * scope is cancelled only when the fragment itself is destroyed and outlives each individual
     * view.
     */
    private val subscriptionsHolder: SubscriptionsHolder by lazy { SubscriptionsHolderImpl(lifecycleScope) }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, which pairs it with the createHolder call in onViewCreated once for
        // every view the fragment creates.
        destroyHolder()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, once the view exists. onViewCreated runs again for each new view, so a
        // fragment coming back from the back stack gets a fresh holder.
        createHolder()
    }

    override val isCreated: Boolean
        get() = subscriptionsHolder.isCreated

    override fun createHolder() = subscriptionsHolder.createHolder()
    override fun clearHolder() = subscriptionsHolder.clearHolder()
    override fun destroyHolder() = subscriptionsHolder.destroyHolder()

    override val scope: CoroutineScope
        get() = subscriptionsHolder.scope

    /**
     * requireActivity throws if the fragment is not attached, and the cast fails if the
     * application is not a MainApplication, so these accessors work only while the fragment is
     * attached.
     */
    val _application: MainApplication
        get() = requireActivity().application as MainApplication

    val _viewModelProvider: ViewModelsProvider
        get() = dependencies.presentation.viewModelsProvider

    val _log: Logger
        get() = dependencies.infrastructure.cores.log

    val _localizer: Localizer
        get() = dependencies.infrastructure.cores.localizer

    open val languageHelper: LanguageHelper
        get() = dependencies.infrastructure.helpers.languageHelper

    open val textHelper: TextHelper
        get() = dependencies.infrastructure.helpers.textHelper

    open val hintManager: HintManager
        get() = dependencies.infrastructure.managers.hintManager

    val purchaseDialogManager: PurchaseDialogManager
        get() = dependencies.infrastructure.managers.purchaseDialogManager

    open val preferences: PreferenceParams
        get() = dependencies.infrastructure.preferences.preferences

    /**
     * Each subscribe overload passes its arguments unchanged to the same holder, so every kind of
     * subscription shares that holder's scope and lifecycle.
     */
    override fun <T> subscribe(property: SignalProperty<T>, onSignal: (T) -> Unit) {
        subscriptionsHolder.subscribe(property, onSignal)
    }

    override fun subscribe(property: SimpleSignalProperty, onSignal: () -> Unit) {
        subscriptionsHolder.subscribe(property, onSignal)
    }

    override fun <T> subscribe(property: LiveProperty<T>, onChange: (T) -> Unit) {
        subscriptionsHolder.subscribe(property, onChange)
    }

    override fun <T> subscribe(property: ReplayedLiveProperty<T>, onChange: (T) -> Unit) {
        subscriptionsHolder.subscribe(property, onChange)
    }

    override fun <T> subscribe(viewState: ViewState<T>, onUpdate: (T) -> Unit) {
        subscriptionsHolder.subscribe(viewState, onUpdate)
    }
    /**
     * This property is open and every accessor above reads through it, so overriding it in a
     * subclass changes the source of all of them at once.
     */
    open val dependencies: AppDependencies
        get() = _application.dependencies
}
