/*
 * Resolves the shared provider from an Android Context's application object instead of taking it
 * as an argument.
 */
package com.syladex.fc.app.providers

import android.content.Context

import com.syladex.fc.presentation.features.app.MainApplication

/**
 * [AppDependenciesImpl] dependencies implementation with the context information.
 */
class AppDependenciesWithContextImpl(
    context: Context,
) : AppDependenciesImpl(appProvider(context)) {
    val applicationContext: Context = context.applicationContext
    /**
     * This casts on each read. It fails with ClassCastException if the application is not a
     * MainApplication.
     */
    val application: MainApplication
        get() = applicationContext.applicationContext as MainApplication

    companion object {
        /**
         * This runs before the superclass constructor, so it can only use the context argument and
         * no instance state.
         */
        private fun appProvider(context: Context): CleanArchitectureProvider {
            return (context.applicationContext as MainApplication).provider
        }
    }
}
