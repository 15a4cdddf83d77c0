/*
 * Implements the consent store on a dedicated SharedPreferences file, with one key per enum entry.
 * Each ConsentAnswer is kept as its integer id, and the shared getAnswer/setAnswer pair converts
 * it for the three category properties. Every write opens an editor, puts its values and calls
 * commit, so changes reach disk before the call returns. Reads never fail on missing keys: numbers
 * default to 0, flags to false, the support id to null and answers to UNKNOWN.
 */
package com.syladex.fc.data.sources

import android.app.Application
import android.content.SharedPreferences
import com.syladex.fc.domain.enums.ConsentAnswer
import com.syladex.fc.infrastructure.utils.SharedPreferencesWrapper

class AndroidAnalyticsConsentPreferencesSource(application: Application) : AnalyticsConsentPreferencesSource {

    /**
     * The tag strings are the keys already saved on disk, so renaming one makes earlier stored
     * values unreadable and they fall back to defaults.
     */
    enum class Types(val tag: String) {
        Analytics("analytics"),
        Performance("performance"),
        CrashReports("crash_reports"),
        AnsweredDialogVersion("answered_dialog_version"),
        AnsweredAt("answered_at"),
        CrashPromptDisabled("crash_prompt_disabled"),
        SupportId("support_id"),
        SupportIdShared("support_id_shared")
    }

    private val preference = SharedPreferencesWrapper().apply {
        init(application, PREFERENCES_NAME)
    }

    override val answeredDialogVersion: Int
        get() = preference.getInt(Types.AnsweredDialogVersion.tag, default = 0)

    override val answeredAt: Long
        get() = preference.getLong(Types.AnsweredAt.tag, default = 0L)

    override var analytics: ConsentAnswer
        get() = getAnswer(Types.Analytics)
        set(answer) = setAnswer(Types.Analytics, answer)

    override var performance: ConsentAnswer
        get() = getAnswer(Types.Performance)
        set(answer) = setAnswer(Types.Performance, answer)

    override var crashReports: ConsentAnswer
        get() = getAnswer(Types.CrashReports)
        set(answer) = setAnswer(Types.CrashReports, answer)

    /**
     * Returns null until setSupportId has stored a value.
     */
    override val supportId: String?
        get() = preference.getString(Types.SupportId.tag, default = null)

    override fun setSupportId(id: String) {
        val editor: SharedPreferences.Editor = preference.edit()
        editor.putString(Types.SupportId.tag, id)
        editor.commit()
    }

    override val isCrashPromptDisabled: Boolean
        get() = preference.getBoolean(Types.CrashPromptDisabled.tag, default = false)

    override val isSupportIdShared: Boolean
        get() = preference.getBoolean(Types.SupportIdShared.tag, default = false)

    /**
     * Version and timestamp go through one editor and one commit, so they are stored together.
     */
    override fun setDialogAnswered(dialogVersion: Int, answeredAt: Long) {
        val editor: SharedPreferences.Editor = preference.edit()
        editor.putInt(Types.AnsweredDialogVersion.tag, dialogVersion)
        editor.putLong(Types.AnsweredAt.tag, answeredAt)
        editor.commit()
    }

    override fun setCrashPromptDisabled(disabled: Boolean) {
        val editor: SharedPreferences.Editor = preference.edit()
        editor.putBoolean(Types.CrashPromptDisabled.tag, disabled)
        editor.commit()
    }

    /**
     * This is the only writer of the flag and it only sets it to true; nothing in this class
     * clears it.
     */
    override fun setSupportIdShared() {
        val editor: SharedPreferences.Editor = preference.edit()
        editor.putBoolean(Types.SupportIdShared.tag, true)
        editor.commit()
    }

    /**
     * A missing key or an id that getByIdOrNull does not recognise both give UNKNOWN, so callers
     * never see null.
     */
    private fun getAnswer(type: Types): ConsentAnswer {
        val id = preference.getInt(type.tag, default = ConsentAnswer.UNKNOWN.id)
        return ConsentAnswer.getByIdOrNull(id) ?: ConsentAnswer.UNKNOWN
    }

    /**
     * Used by all three category setters; the answer's id is stored rather than its name.
     */
    private fun setAnswer(type: Types, answer: ConsentAnswer) {
        val editor: SharedPreferences.Editor = preference.edit()
        editor.putInt(type.tag, answer.id)
        editor.commit()
    }

    private companion object {
        private const val PREFERENCES_NAME = "syladex_analytics_consent_preferences"
    }
}
