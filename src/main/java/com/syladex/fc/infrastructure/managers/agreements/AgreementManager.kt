/*
 * Records, for each agreement type, the last version the user accepted, as a "major.minor" string
 * in a private SharedPreferences file that opens lazily through the application context on first
 * use. Reads go through lastAcceptedVersion, which parses the stored string into a Version.
 * isAccepted and both getAcceptedAgreements overloads compare that Version with a target, while
 * setAccepted writes either the type's current lastVersion or 0.0. A missing key or an
 * uninitialised wrapper reads as 0.0 and counts as not accepted.
 */
package com.syladex.fc.infrastructure.managers.agreements

import android.content.Context
import app.util2.isNotEmptyCollection
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.infrastructure.managers.agreements.enums.ApprovableDocumentType
import com.syladex.fc.infrastructure.utils.SharedPreferencesWrapper

class AgreementManager(
    context: Context
) {
    private val _applicationContext: Context = context.applicationContext
    private val _preference: SharedPreferencesWrapper by lazy {
        SharedPreferencesWrapper().apply {
            this.init(context = _applicationContext, preferenceName = PREFERENCES_NAME)
        }
    }

    /**
     * A two-part version number, where 0.0 also marks an agreement as not accepted.
     */
    data class Version(
        val version: Int = 0,
        val subVersion: Int = 0
    ) {
        companion object {
            fun valueOf(str: String?): Version {
                if (str == null) {
                    return Version()
                }
                // For example "2.1" splits into ["2", "1"] and yields Version(2, 1).
                val stringVers = str.split(".").toList()
                if (stringVers.isNotEmptyCollection().not()) {
                    return Version()
                }
                return Version(
                    version = stringVers[0].toInt(),
                    subVersion = stringVers[1].toInt()
                )
            }
        }

        // Compares the major part first, the minor part only on an equal major part
        fun equalOrMore(inVersion: Version): Boolean {
            return version > inVersion.version ||
                (version == inVersion.version && subVersion >= inVersion.subVersion)
        }

        fun isNotAccepted(): Boolean {
            return version == 0 && subVersion == 0
        }

        override fun toString(): String {
            return "$version.$subVersion"
        }
    }

    fun isAccepted(type: AgreementType): Boolean {
        if (_preference.isInited.not() || _preference.contains(key = type.name).not()) {
            return false
        }
        // Accepted only when the stored version reaches the type's current one, so a stored 1.0
        // against a lastVersion of 1.1 is false and raising lastVersion makes users accept again.
        return lastAcceptedVersion(type = type).equalOrMore(type.lastVersion)
    }

    fun lastAcceptedVersion(type: AgreementType): Version {
        if (_preference.isInited.not() || _preference.contains(key = type.name).not()) {
            return Version()
        }
        val storedVersion = _preference.getString(key = type.name, default = "")
        return Version.valueOf(str = storedVersion)
    }

    fun setAccepted(type: AgreementType, accepted: Boolean = true) {
        if (_preference.isInited) {
            val editor = _preference.edit()
            if (editor != null) {
                // Revoking writes 0.0 instead of removing the key, so isAccepted then fails on the
                // version check rather than the contains check.
                val versionToSave = if (accepted) {
                    type.lastVersion
                } else {
                    Version()
                }
                editor.putString(
                    type.name,
                    versionToSave.toString()
                )
                editor.commit()
            }
        }
    }

    /**
     * Keeps only AGREEMENT-category entries whose stored version is at least ver; unrecorded types
     * read as 0.0 and pass only when ver is 0.0.
     */
    fun getAcceptedAgreements(ver: Version): List<AgreementType> {
        return AgreementType.entries.filter { agreement ->
            agreement.approvableDocumentType == ApprovableDocumentType.AGREEMENT
                    && lastAcceptedVersion(type = agreement).equalOrMore(inVersion = ver)
        }
    }

    fun getAcceptedAgreements(): List<AgreementType> {
        return AgreementType.entries.filter { agreement ->
            agreement.approvableDocumentType == ApprovableDocumentType.AGREEMENT && isAccepted(type = agreement)
        }
    }

    companion object {
        private const val PREFERENCES_NAME = "syladex_accepted_agreements"
    }
}
