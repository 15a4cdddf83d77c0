/*
 * Packs two untyped arguments with a switch_id into one callable. invoke casts field and value to
 * the types the chosen branch needs and runs that branch, so a mismatched pair only fails with
 * ClassCastException when invoked. Most branches forward the pair to a factory or callback on
 * another class. Others build a descriptor from enum entries or a name-to-index map, release
 * shared listeners or network callbacks under a lock, run work-database operations, or match a
 * regex. Every switch_id outside 0 to 19 falls through to the regex branch, and side-effect
 * branches return y_2.a rather than a computed value.
 */
package app.factory

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import androidx.work.impl.WorkDatabase
import app.util2.Localizer
import app.util2.ServiceSettings
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.providers.configurations.AndroidConfigurationsProvider
import com.syladex.fc.infrastructure.providers.configurations.remote_config.AndroidRemoteConfigProvider
import com.syladex.fc.infrastructure.providers.core.CoreProviders
import com.syladex.fc.infrastructure.providers.helpers.AndroidHelpersProvider
import com.syladex.fc.infrastructure.providers.helpers.HelpersProvider
import com.syladex.fc.infrastructure.providers.managers.AndroidManagersProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import com.syladex.fc.presentation.core.helpers.PredefinedCategoriesHelper
import com.syladex.fc.presentation.dialogfragments.infos.VoiceTuningInfo
import com.syladex.fc.presentation.dialogfragments.view_models.AddNewLanguageViewModel
import com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog.TtsSettingsDialog
import com.syladex.fc.presentation.features.word_importing.viewmodels.ImportViewModel
import com.syladex.fc.services.providers.AndroidServicesProvider
import h3.x_2
import io.ktor.http.Url
import java.util.UUID
import java.util.regex.Matcher
import jd.s_2
import k9.y_2
import kotlinx.serialization.json.internal.JsonException
import l3.i_2
import l3.l_2
import l9.b0_2
import l9.n_2
import l9.w_2
import wc.m_2
import wc.o_2

/**
 * field and value carry no fixed meaning, and each branch of invoke gives them its own types.
 */
class ProviderFunction(@JvmField val field: Any?, @JvmField val value: Any?, @JvmField val switch_id: Int) :
    aa.a_2<Any?> {

    // Drops the listener from the tracker and stops tracking once no listeners remain
    private fun removeTrackerListener(): Any {
        val tracker = (this.field as m3.b_2).a
        val listener = this.value as m3.a_2
        // Removal and the emptiness check share tracker.c's lock. tracker.d() runs only when this
        // call actually removed the listener and left the set empty, so removing an absent
        // listener never calls it a second time.
        synchronized(tracker.c) {
            if (tracker.d.remove(listener) && tracker.d.isEmpty()) {
                tracker.d()
            }
        }
        return y_2.a
    }

    override fun invoke(): Any? {
        when (this.switch_id) {
            0 -> {
                // MODE_PRIVATE keeps the preferences file readable only by this app, and value
                // supplies the file name.
                return (this.field as Context).getSharedPreferences(
                    this.value as String, Context.MODE_PRIVATE
                )
            }

            1 -> {
                return PredefinedCategoriesHelper.createForActivity(
                    this.field as Activity,
                    this.value as Localizer
                )
            }

            2 -> {
                return AddNewLanguageViewModel.handleCallback(
                    this.field as kotlin.jvm.internal.v_2,
                    this.value as AddNewLanguageViewModel
                )
            }

            3 -> {
                return TtsSettingsDialog.onVoicePressedAction(
                    this.field as TtsSettingsDialog,
                    this.value as VoiceTuningInfo
                )
            }

            4 -> {
                return ImportViewModel.onAdsPrepared(
                    this.field as kotlin.jvm.internal.v_2,
                    this.value as ImportViewModel
                )
            }

            5 -> {
                // The file name is value's a plus a suffix, so an a of "settings" gives
                // "settings.preferences_pb".
                return com.bumptech.glide.d_2.l(
                    this.field as Context,
                    (this.value as d1.a_2).a + ".preferences_pb"
                )
            }

            6 -> {
                val serializer = this.field as hd.a0_2
                val serialName = this.value as String
                val values = serializer.a
                // The descriptor is sized to the entry count and receives each entry's name in
                // declaration order with a false flag, so an enum with three entries yields three
                // elements.
                var enumDescriptor: hd.f1_2 =
                    hd.z_2(serialName, values.size)
                for (enumEntry in values) {
                    enumDescriptor.k(enumEntry.name, false)
                }
                return enumDescriptor
            }

            7 -> {
                return Url.b(this.field as List<*>, this.value as Url)
            }

            8 -> {
                val descriptor = this.field as fd.g_2
                val json = this.value as id.d_2
                // Maps each alternative name to the index of the element that declared it, and
                // LinkedHashMap keeps the names in the order they were found.
                val map: MutableMap<String, Int> = LinkedHashMap()
                val configuration = json.a
                s_2.l(descriptor, json)
                val count = descriptor.d()
                for (index in 0 until count) {
                    val annotations = descriptor.f(index) as Iterable<*>
                    val list = ArrayList<Any?>()
                    for (annotation in annotations) {
                        // Only annotations of type id.u_2 are kept, and only the one n_2.v0
                        // returns from that list is read. When it is null, the element adds no
                        // names.
                        if (annotation is id.u_2) {
                            list.add(annotation)
                        }
                    }
                    val jsonNames = n_2.v0(list) as id.u_2?
                    if (jsonNames != null) {
                        val names = jsonNames.names
                        if (names != null) {
                            for (name in names) {
                                // The kind wording only shapes the error message: it is "enum
                                // value" when descriptor.b() equals fd.k_2.i and "property"
                                // otherwise.
                                val kind = if (descriptor.b() == fd.k_2.i) {
                                    "enum value"
                                } else {
                                    "property"
                                }
                                // A name may map to one element only. If elements 0 and 2 both
                                // list "id", index 0 is stored first, and element 2 throws
                                // JsonException naming both, with the earlier index read back
                                // through b0_2.V.
                                if (map.containsKey(name)) {
                                    val message = "The suggested name '" + name + "' for " + kind + " " + descriptor.e(index) +
                                        " is already one of the names for " + kind + " " +
                                        descriptor.e((b0_2.V(name, map) as Number).toInt()) + " in " + descriptor
                                    throw JsonException(message)
                                }
                                map[name] = index
                            }
                        }
                    }
                }
                // An empty map is swapped for w_2.b, so descriptors without alternative names all
                // return that one value.
                return if (map.isEmpty()) w_2.b else map
            }

            9 -> {
                val key = this.field as a1.f1_2
                val connectivityManager = this.value as ConnectivityManager
                // i_2.b guards the shared key collection. The shared network callback is
                // unregistered only when the last key leaves, and i_2.d and i_2.e are reset under
                // the same lock so a later registration starts from a cleared state.
                synchronized(i_2.b) {
                    val callbacks = i_2.c
                    callbacks.remove(key)
                    if (callbacks.isEmpty()) {
                        x_2.e().a(l_2.a, "NetworkRequestConstraintController unregister shared callback")
                        connectivityManager.unregisterNetworkCallback(i_2.a)
                        i_2.d = null
                        i_2.e = false
                    }
                }
                return y_2.a
            }

            10 -> {
                return removeTrackerListener()
            }

            11 -> {
                // Cases 11, 12 and 15 to 19 only forward the cast pair to a static factory and
                // return whatever it builds.
                return AndroidConfigurationsProvider.createConfigurations(
                    this.field as PreferencesProvider,
                    this.value as CoreProviders
                )
            }

            12 -> {
                return AndroidRemoteConfigProvider.createRemoteConfig(
                    this.field as AndroidRemoteConfigProvider,
                    this.value as CoreProviders
                )
            }

            13 -> {
                val workManager = this.field as i3.s_2
                val name = this.value as String
                val workDatabase: WorkDatabase = workManager.c
                // The operation built from the database, name, manager and 1 runs through p before
                // i3.g_2.b receives the manager's b, the database and e. Case 14 below follows the
                // same order with the id.
                workDatabase.p(q3.b_2(workDatabase, name, workManager, 1))
                i3.g_2.b(workManager.b, workDatabase, workManager.e)
                return y_2.a
            }

            14 -> {
                val workManager = this.field as i3.s_2
                val id = this.value as UUID
                val workDatabase: i2.v_2 = workManager.c
                workDatabase.p(androidx.appcompat.app.v_2(workManager, id, 16))
                i3.g_2.b(workManager.b, workManager.c, workManager.e)
                return y_2.a
            }

            15 -> {
                return AndroidServicesProvider.createService(
                    this.field as AndroidServicesProvider,
                    this.value as InfrastructureProvider
                )
            }

            16 -> {
                return AndroidHelpersProvider.createHelper(
                    this.field as AndroidHelpersProvider,
                    this.value as PreferenceParams
                )
            }

            17 -> {
                return AndroidManagersProvider.createManager(
                    this.field as HelpersProvider,
                    this.value as CoreProviders
                )
            }

            18 -> {
                // Cases 18 and 19 use the services provider in the infrastructure package, not the
                // AndroidServicesProvider imported for case 15.
                return com.syladex.fc.infrastructure.providers.services.AndroidServicesProvider.createService(
                    this.field as com.syladex.fc.infrastructure.providers.services.AndroidServicesProvider,
                    this.value as ServiceSettings
                )
            }

            19 -> {
                return com.syladex.fc.infrastructure.providers.services.AndroidServicesProvider.createContextService(
                    this.field as Context,
                    this.value as com.syladex.fc.infrastructure.providers.services.AndroidServicesProvider
                )
            }

            else -> {
                // Reached by every switch_id outside 0 to 19. find(0) resets the matcher and
                // searches from the start, returning null on no match and otherwise m_2 built from
                // the matcher and input.
                val regex = this.field as o_2
                val input = this.value as CharSequence
                val matcher: Matcher = regex.b.matcher(input)
                return if (!matcher.find(0)) null else m_2(matcher, input)
            }
        }
    }
}
