/*
 * Records, for each agreement type, the version the user last accepted as a "major.minor" string
 * in a named shared-preferences file, and compares it with the type's current version. The single
 * instance must get initialize with a context first. Until then, reads report nothing accepted and
 * setAccepted does nothing. isAccepted and both list builders read through lastAcceptedVersion,
 * which parses the stored string back into a Version.
 */
package com.syladex.fc.agreements

import U2.Localizer

import android.content.Context
import android.content.SharedPreferences

import com.syladex.fc.data.SharedPreferencesWrapper

/**
 * Keeps the last accepted version of each agreement in shared preferences,
 * so that it can be checked later.
 */
class AgreementManager private constructor() {
	private val _preference = SharedPreferencesWrapper()

	private var _localizer: Localizer? = null

	data class Version(val version: Int = 0, val subVersion: Int = 0) {

		companion object {
			/**
			 * Splits on dots and parses the first two parts, e.g. "2.1" gives Version(2, 1), while
			 * null gives 0.0.
			 */
			fun valueOf(verString: String?): Version {
				if (verString != null) {
					val parts = verString.split(".")
					if (parts.size != 0) {
						val version: Int = Integer.parseInt(parts[0])
						val subVersion: Int = Integer.parseInt(parts[1])
						return Version(version, subVersion)
					}
				}
				return Version();
			}
		}

		val isNotAccepted get() = this.version == 0 && this.subVersion == 0

		fun equalOrMore(inVersion: Version): Boolean {
			// The major part decides first, then the minor part, e.g. 1.2 against 1.0 is true.
			return this.version > inVersion.version ||
					(this.version == inVersion.version && this.subVersion >= inVersion.subVersion)
		}

		/**
		 * This is the stored format that valueOf reads back, e.g. Version(1, 3) becomes "1.3".
		 */
		override fun toString(): String {
			return "$version.$subVersion"
		}
	}

	companion object {
		val instance = AgreementManager()

		// name of the shared preferences that hold the accepted agreement versions
		private const val PREFERENCES_NAME = "syladex_accepted_agreements"
	}

	fun initialize(context: Context) {
		if (_preference.isInited()) {
			return
		}
		// Checked again under the lock so init runs once when two calls race past the first check.
		synchronized(AgreementManager::class.java) {
			if (!_preference.isInited()) {
				_preference.init(context, PREFERENCES_NAME)
			}
			_localizer = Localizer.c()
		}
	}

	fun isAccepted(type: AgreementType): Boolean {
		if (!_preference.isInited()) {
			return false
		}
		if (!_preference.contains(type.name)) {
			return false
		}

		// A stored 1.0 against a lastVersion of 1.1 gives false, so a newer agreement version
		// counts as not yet accepted.
		val accepted = lastAcceptedVersion(type).equalOrMore(type.lastVersion)
		return accepted
	}

	fun lastAcceptedVersion(type: AgreementType): Version {
		if (!_preference.isInited()) {
			return Version()
		}
		if (_preference.contains(type.name)) {
			// The key is the enum constant name, so renaming a constant loses its stored answer.
			val str = _preference.getString(type.name, "")
			return Version.valueOf(str)
		}
		return Version()
	}

	fun setAccepted(type: AgreementType, accept: Boolean = true) {
		if (!_preference.isInited()) {
			return
		}
		val edit = _preference.edit()
		if (edit != null) {
			// Rejecting writes 0.0 instead of removing the key.
			val version = if (accept) type.lastVersion else Version()
			edit.putString(type.name, version.toString())
			edit.commit()
		}
	}

	val acceptedAgreements: List<AgreementType>
		get() {
			val list = ArrayList<AgreementType>()
			for (elem in AgreementType.values()) {
				if (elem.approvableDocumentType == ApprovableDocumentType.AGREEMENT) {
					if (isAccepted(elem)) {
						list.add(elem)
					}
				}
			}
			return list
		}

	fun getAcceptedAgreements(ver: Version): List<AgreementType> {
		val list = ArrayList<AgreementType>()
		for (elem in AgreementType.values()) {
			if (elem.approvableDocumentType == ApprovableDocumentType.AGREEMENT) {
				// Compares with the given version rather than each type's lastVersion, e.g. ver
				// 1.0 keeps every agreement accepted at 1.0 or later.
				if (lastAcceptedVersion(elem).equalOrMore(ver)) {
					list.add(elem)
				}
			}
		}
		return list
	}
}
