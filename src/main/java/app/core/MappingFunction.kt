/*
 * Dispatches a single-argument call to one of the behaviours numbered 0 to 28, chosen by kind at
 * construction, and sends any other kind to the else branch. Each branch first casts the argument
 * to the type it expects, so a mismatched argument fails with ClassCastException before any work
 * is done. Several branches forward to static handlers for dialog results, corruption exceptions,
 * purchase data and CSV parsing. Others build text from map entries. The secondary constructor
 * fixes kind to 23.
 */
package app.core

import android.app.Dialog
import android.content.Context
import android.util.Log

import androidx.datastore.core.CorruptionException

import com.google.firebase.sessions.settings.SessionConfigsSerializer
import com.syladex.fc.data.repositories.PremiumInformationRepository
import com.syladex.fc.data.sources.SecuredDataStoreKt
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.CSVImporter
import com.syladex.fc.infrastructure.preferences.WorkerObserversPreferences
import com.syladex.fc.presentation.dialogfragments.views.AddNewLanguageDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.features.app_settings.fragments.MainSettingsFragment
import com.syladex.fc.presentation.features.category_navigation.screens.CategoryNavigationActivity
import com.syladex.fc.presentation.features.main.screens.MainActivityObservers
import com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView

import java.io.File

// Single-argument callback whose behaviour is selected by [kind].
class MappingFunction(val kind: Int) : (Any?) -> Any? {

    /**
     * The argument is not used; kind 23 is fixed, so every invocation of an instance built this
     * way casts its input and then throws.
     */
    constructor(sharedCounter: i2.v_2) : this(23)

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // canonicalFile resolves "." and ".." segments and symbolic links and can throw
            // IOException; for example "/a/./b/../c" becomes "/a/c".
            0 -> FilePathHolder((p1 as File).canonicalFile.absolutePath)
            1 -> {
                val ex = p1 as CorruptionException
                // The exception is logged and SessionConfigsSerializer.b is returned instead of
                // rethrowing, so the caller receives a value rather than the exception.
                Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", ex)
                SessionConfigsSerializer.b
            }

            // Kinds 2 to 4 take the same argument type and differ only in which
            // PremiumInformationRepository function receives it.
            2 -> PremiumInformationRepository.isNewPurchase(p1 as k9.j)
            3 -> PremiumInformationRepository.getSnapshotFromPair(p1 as k9.j)
            4 -> PremiumInformationRepository.toPurchaseSnapshot(p1 as k9.j)
            5 -> SecuredDataStoreKt.handleCorruption(p1 as CorruptionException)
            6 -> CSVImporter.parseRow(p1 as Array<String>)
            7 -> CSVImporter.parseCell(p1 as String)
            8 -> WorkerObserversPreferences.exception(p1 as CorruptionException)
            9 -> AddNewLanguageDialog.result(p1 as SyladexPopupDialog.DialogResult)
            10 -> MainSettingsFragment.onUiLanguageDialogResult(
                p1 as SyladexPopupDialog.DialogResult
            )

            11 -> MainSettingsFragment.onIntegritySuccessDialogResult(
                p1 as SyladexPopupDialog.DialogResult
            )

            12 -> CategoryNavigationActivity.onMergePremiumDialogDismissed(p1 as Dialog)
            13 -> CategoryNavigationActivity.onMergeWarningDismissed(p1 as SyladexPopupDialog.DialogResult)
            14 -> MainActivityObservers.ignoreAgreementDialogResult(
                p1 as SyladexPopupDialog.DialogResult
            )

            15 -> MainActivitySynchronizationExtensionView.ignoreDriveIsFullResult(
                p1 as SyladexPopupDialog.DialogResult
            )

            16 -> MainActivitySynchronizationExtensionView.onGoogleDriveDisabledResult(
                p1 as SyladexPopupDialog.DialogResult
            )

            17 -> {
                // The cast only checks the argument's type; the Context is then discarded and
                // l9.v_2.b is returned regardless.
                p1 as Context
                l9.v_2.b
            }

            18 -> {
                val kClass = p1 as ha.d_2<*>
                // ke.l_2.C is tried first; only when it yields null and hd.d1_2.h accepts the
                // class is dd.d_2 built, otherwise the result is null.
                ke.l_2.C(kClass) ?: if (hd.d1_2.h(kClass)) dd.d_2(kClass) else null
            }

            19 -> {
                val kClass = p1 as ha.d_2<*>
                val serializer = ke.l_2.C(kClass) ?: if (hd.d1_2.h(kClass)) dd.d_2(kClass) else null
                // Same lookup as kind 18, but a non-null result is passed on to a.b_2.Z; a null
                // lookup stays null.
                if (serializer != null) a.b_2.Z(serializer) else null
            }

            20 -> {
                val entry = p1 as Map.Entry<*, *>
                val value = entry.value
                // Byte arrays are joined with ", " through l9.k_2.U; any other value uses
                // toString, so a null value prints as null. The line starts with two spaces, then
                // the key's a, then " = ".
                val shown = if (value is ByteArray) l9.k_2.U(value, ", ", null, 56) else entry.value.toString()
                "  ${(entry.key as e1.d_2<*>).a} = $shown"
            }

            // Kind 21 only checks the argument's type and returns it unchanged.
            21 -> p1 as f3.c_2
            22 -> {
                val entry = p1 as Map.Entry<*, *>
                val key = entry.key as String
                // For example, key "tags" with arrayOf("a", "b") gives "tags : [a, b]"; a
                // non-array value goes through the template, so null gives "tags : null".
                val value = entry.value
                "$key : ${if (value is Array<*>) value.contentToString() else value}"
            }

            23 -> {
                p1 as i2.a_2
                throw k9.i_2()
            }

            24 -> (p1 as r2.c_2).Y()
            25 -> {
                val statement = p1 as r2.c_2
                val ids = m9.i_2<Int>()
                // The loop runs while Y returns true, reading column 0 of each row as a Long and
                // truncating it to Int before handing all collected ids to ke.d_2.d.
                while (statement.Y()) {
                    ids.add(statement.getLong(0).toInt())
                }
                ke.d_2.d(ids)
            }

            26 -> {
                val wrapper = p1 as i8.a_2
                // A predicate: true only when the wrapper's b equals "TtsPlayerTAG" exactly.
                wrapper.b == "TtsPlayerTAG"
            }

            27 -> {
                val receiver = p1 as fd.a_2
                // Registers five names on the receiver, each paired with id.p_2 over g6.a_2 with
                // indices 7 to 11 in order; the branch returns Unit.
                fd.a_2.a(receiver, "JsonPrimitive", id.p_2(g6.a_2(7)))
                fd.a_2.a(receiver, "JsonNull", id.p_2(g6.a_2(8)))
                fd.a_2.a(receiver, "JsonLiteral", id.p_2(g6.a_2(9)))
                fd.a_2.a(receiver, "JsonObject", id.p_2(g6.a_2(10)))
                fd.a_2.a(receiver, "JsonArray", id.p_2(g6.a_2(11)))
                Unit
            }

            28 -> {
                val entry = p1 as Map.Entry<*, *>
                val key = entry.key as String
                val value = entry.value as id.m_2
                val builder = StringBuilder()
                // jd.d0_2.a writes the key into the builder first; the colon and the value's
                // string form follow it.
                jd.d0_2.a(key, builder)
                builder.append(':').append(value).toString()
            }

            else -> io.ktor.client.a_2.a(p1 as io.ktor.client.a_2)
        }
    }
}
