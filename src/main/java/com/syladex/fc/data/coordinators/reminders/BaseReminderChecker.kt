/*
 * Lets reminder checkers reach the app's dependencies by delegating AppDependencies to an
 * implementation built from a context.
 */
package com.syladex.fc.data.coordinators.reminders

import android.content.Context
import com.syladex.fc.app.providers.AppDependencies
import com.syladex.fc.app.providers.AppDependenciesWithContextImpl

open class BaseReminderChecker(context: Context) : AppDependencies by AppDependenciesWithContextImpl(context)
