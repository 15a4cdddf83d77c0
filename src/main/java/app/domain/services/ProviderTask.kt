/*
 * Packs several deferred provider and cleanup calls into one zero-argument function object, and
 * kind chooses which call invoke() makes. The three stored arguments are untyped and cast inside
 * the chosen branch, so each kind must be paired with arguments of the matching types or invoke()
 * throws ClassCastException. Kinds 0 to 2, and any value above 4, build objects through static
 * factory methods on the provider classes and return them. Kind 3 unregisters a network callback
 * and returns Unit, and kind 4 writes worker progress and returns null.
 */
package app.domain.services

import android.content.Context
import android.net.ConnectivityManager
import app.core.SwitchCallbackFunction
import app.util2.Logger
import com.syladex.fc.data.providers.AndroidDataProviders
import com.syladex.fc.domain.providers.repositories.RepositoriesProvider
import com.syladex.fc.domain.providers.services.CommonDomainServicesProvider
import com.syladex.fc.domain.providers.states.CommonStatesProvider
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import h3.f0_2
import h3.i_2
import h3.x_2
import java.util.UUID
import kotlin.jvm.internal.Ref
import l3.d_2
import l3.l_2
import p3.m_2
import q3.s_2

/**
 * The primary constructor takes arg3 before arg2, and kind is fixed at creation, so an instance
 * performs the same call every time it is invoked.
 */
class ProviderTask(
    private val arg1: Any?,
    private val arg3: Any?,
    private val arg2: Any?,
    private val kind: Int,
) : () -> Any? {
    /**
     * Fixes kind 1 and forwards each argument to the field of the same name, even though the
     * primary constructor lists arg3 before arg2.
     */
    constructor(
        arg1: RepositoriesProvider,
        arg2: Logger2,
        arg3: CommonStatesProvider,
    ) : this(arg1, arg3, arg2, 1)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val commonDomainServicesProvider = arg1 as CommonDomainServicesProvider
                val infrastructureProvider = arg3 as InfrastructureProvider
                val logger2 = arg2 as Logger2
                CommonDomainServicesProvider.createGoogleDriveCoreService(
                    commonDomainServicesProvider,
                    infrastructureProvider,
                    logger2,
                )
            }

            1 -> CommonStatesProvider.createStateFromRepositories(
                arg1 as RepositoriesProvider,
                arg2 as Logger2,
                arg3 as CommonStatesProvider,
            )

            2 -> {
                val preferencesProvider = arg1 as PreferencesProvider
                val infrastructureProvider = arg3 as InfrastructureProvider
                val commonStatesProvider = arg2 as CommonStatesProvider
                CommonStatesProvider.createStateFromPreferences(preferencesProvider, infrastructureProvider, commonStatesProvider)
            }

            3 -> {
                val isCallbackRegistered = arg1 as Ref.BooleanRef
                val connectivityManager = arg3 as ConnectivityManager
                val callback = arg2 as d_2
                // The flag guards the unregister because ConnectivityManager throws
                // IllegalArgumentException for a callback it does not hold; this branch reads the
                // flag but does not reset it.
                if (isCallbackRegistered.element) {
                    x_2.e().a(l_2.a, "NetworkRequestConstraintController unregister callback")
                    connectivityManager.unregisterNetworkCallback(callback)
                }
                Unit
            }

            4 -> {
                val progressUpdater = arg1 as s_2
                val id = arg3 as UUID
                val data = arg2 as i_2
                val idStr = id.toString()
                val logger = x_2.e()
                val tag = s_2.c
                logger.a(tag, "Updating progress for $id ($data)")
                val workDatabase = progressUpdater.a
                workDatabase.b()
                try {
                    var workSpec = workDatabase.x().d(idStr)
                    // A missing row for the id raises IllegalStateException, which the catch below
                    // logs and rethrows.
                    if (workSpec == null) {
                        throw IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker" + " signals completion of work by returning an instance of Result.")
                    }
                    val state = workSpec.b
                    // Progress is stored only while the work is RUNNING; any other state logs a
                    // warning and drops the data without throwing.
                    if (state == f0_2.RUNNING) {
                        val progress = m_2(idStr, data)
                        val workProgressDao = workDatabase.w()
                        u3.a_2.s(
                            workProgressDao.a, false, true,
                            SwitchCallbackFunction(
                                workProgressDao,
                                progress,
                                16
                            )
                        )
                    } else {
                        x_2.e().h(tag, "Ignoring setProgressAsync(...). WorkSpec ($idStr) is not in a RUNNING state.")
                    }
                    // Reached only when nothing above threw, whether or not progress was written.
                    workDatabase.q()
                } catch (throwable: Throwable) {
                    // On failure, m() still runs in the finally block before the original
                    // throwable propagates and q() is skipped, so each path after b() ends in one
                    // m() call.
                    try {
                        x_2.e().d(tag, throwable, "Error updating Worker progress")
                        throw throwable
                    } finally {
                        workDatabase.m()
                    }
                }
                workDatabase.m()
                // Kind 4 yields null to the caller, while kind 3 above yields Unit.
                null
            }

            else -> AndroidDataProviders.createSources(
                arg1 as Context,
                arg3 as InfrastructureProvider,
                arg2 as AndroidDataProviders,
            )
        }
    }
}
