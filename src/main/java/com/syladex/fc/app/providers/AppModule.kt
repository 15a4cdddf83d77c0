/*
 * Defines a Koin module with three singletons: a background coroutine scope, the layer provider
 * built from the Application, and the AppDependencies that wraps it.
 */
package com.syladex.fc.app.providers

import android.app.Application

import com.syladex.fc.presentation.features.app.MainApplication

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import org.koin.android.error.MissingAndroidContextException
import org.koin.dsl.module

val appModule = module {
    // SupervisorJob keeps one failed child coroutine from cancelling its siblings, and Default
    // dispatches work to a shared background pool.
    single<CoroutineScope> {
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    single<CleanArchitectureProvider> {
        // Any lookup failure is rethrown as Koin's missing-context error. The cast below then
        // requires that Application to be a MainApplication.
        val application: Application = try {
            get<Application>()
        } catch (ex: Exception) {
            throw MissingAndroidContextException("Can't resolve Application instance. Please use androidContext() function in your KoinApplication configuration.")
        }
        AndroidCleanArchitectureProvider(application as MainApplication)
    }

    single<AppDependencies> {
        AppDependenciesImpl(get<CleanArchitectureProvider>())
    }
}
