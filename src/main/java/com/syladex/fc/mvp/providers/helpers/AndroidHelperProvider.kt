/*
 * Builds the app's shared helpers and managers from the preferences, models and services
 * providers, and exposes them through HelpersProvider. Every property is lazy, so each object is
 * built only on its first read and then reused for the life of this provider. The reminder and
 * data manipulation managers have init() called during that first build, so callers always get
 * them already initialized. The reminder manager also gets a coroutine scope that runs on the
 * Default dispatcher under a supervisor job, so one failing child coroutine does not cancel the
 * others.
 */
package com.syladex.fc.mvp.providers.helpers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

import android.content.Context

import com.syladex.fc.data.services.DefaultCategoryManager
import com.syladex.fc.dialogfragments.views.PurchaseDialogHelper
import com.syladex.fc.helpers.ReviewUsHelper
import com.syladex.fc.helpers.StringHelper
import com.syladex.fc.helpers.data_format.AndroidDateFormatHelper
import com.syladex.fc.helpers.data_format.DateFormatHelper
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.main.data_manipulation.AndroidDataManipulationManager
import com.syladex.fc.main.data_manipulation.managers.DataManipulationManager
import com.syladex.fc.mvp.providers.models.ModelsProvider
import com.syladex.fc.mvp.providers.preferences.PreferencesProvider
import com.syladex.fc.mvp.providers.services.ServicesProvider
import com.syladex.fc.privacypolicy.AndroidPolicyHelper
import com.syladex.fc.privacypolicy.PolicyHelper
import com.syladex.fc.reminders.ReminderManager

class AndroidHelperProvider(
    context: Context,
    preferencesProvider: PreferencesProvider,
    modelsProvider: ModelsProvider,
    servicesProvider: ServicesProvider
) : HelpersProvider {

    /**
     * Only applicationContext is read from this, through the application getter below.
     */
    private var _context: Context = context

    private var _servicesProvider: ServicesProvider = servicesProvider

    private val _preferencesProvider: PreferencesProvider = preferencesProvider

    private var _modelsProvider: ModelsProvider = modelsProvider

    /**
     * Built only when helperCoroutineScope is first needed; in this class that happens only when
     * reminderManager is first read.
     */
    private val _supervisorJob: Job by lazy {
        SupervisorJob()
    }

    private val helperCoroutineScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default + _supervisorJob)
    }

    /**
     * Not cached, so the cast runs again on each read; it throws ClassCastException if the
     * application context is not a MainApplication.
     */
    private val application: MainApplication
        get() = _context.applicationContext as MainApplication

    /**
     * Receives the MainApplication itself rather than a plain Context.
     */
    override val policyHelper: PolicyHelper by lazy {
        AndroidPolicyHelper(application)
    }

    override val defaultCategoriesManager: DefaultCategoryManager by lazy {
        DefaultCategoryManager(
            _modelsProvider.databaseModel,
            _preferencesProvider.preferences,
            _servicesProvider.log
        )
    }

    override val reminderManager: ReminderManager by lazy {
        ReminderManager(
            _modelsProvider.databaseModel,
            _modelsProvider.reminderModel,
            _servicesProvider.reminderService,
            _servicesProvider.log,
            helperCoroutineScope
        ).also {
            // Runs inside the lazy initializer, so init() happens once, before any caller sees the
            // instance; the default synchronized lazy means concurrent first reads still get a
            // single instance.
            it.init()
        }
    }

    /**
     * Gets the application context, not the context passed to this provider.
     */
    override val dataManipulationManager: DataManipulationManager by lazy {
        AndroidDataManipulationManager(
            application.applicationContext,
            _preferencesProvider.workerObserversPreferences,
            _servicesProvider.log
        ).also {
            it.init()
        }
    }

    /**
     * This and stringHelper share the same application.localizer, so dates and strings follow the
     * same localization.
     */
    override val dateFormatHelper: DateFormatHelper by lazy {
        AndroidDateFormatHelper(application.localizer)
    }

    override val stringHelper: StringHelper by lazy {
        StringHelper(application.localizer)
    }

    /**
     * This and purchaseDialogHelper share the same removeConfigService and log instances.
     */
    override val reviewUsHelper: ReviewUsHelper by lazy {
        ReviewUsHelper(
            _preferencesProvider.reviewPreferences,
            _servicesProvider.removeConfigService,
            _servicesProvider.log
        )
    }

    override val purchaseDialogHelper: PurchaseDialogHelper by lazy {
        PurchaseDialogHelper(
            _servicesProvider.removeConfigService,
            _servicesProvider.log
        )
    }
}
