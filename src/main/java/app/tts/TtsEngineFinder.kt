/*
 * Finds installed text-to-speech engines by asking the package manager which activities handle the
 * engine data-check intent. When the settings hold no package, it picks a default engine and
 * stores it. Both public methods run the query again on every call, turning each match into a
 * TtsEngineInfo that holds the application package name and its loaded label.
 */
package app.tts

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.text.TextUtils
import app.util2.Logger
import tts.data.TtsEngineInfo
import tts.TtsSettings as TtsSettingsProvider

class TtsEngineFinder(
    private val packageManager: PackageManager,
    private val settingProvider: TtsSettingsProvider
) {

    private fun queryTtsEngines(): List<ResolveInfo> {
        val i = Intent()
        i.action = "android.speech.tts.engine.CHECK_TTS_DATA"
        // API 33 and later use the ResolveInfoFlags overload; older releases only have the
        // int-flag one, which is deprecated.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.queryIntentActivities(
                i,
                PackageManager.ResolveInfoFlags.of(PackageManager.GET_META_DATA.toLong())
            )
        } else {
            @Suppress("DEPRECATION") packageManager.queryIntentActivities(
                i,
                PackageManager.GET_META_DATA
            )
        }
    }

    private fun ResolveInfo.toTtsEngineInfo(): TtsEngineInfo {
        val pCode = this.activityInfo.applicationInfo.packageName
        val label = this.activityInfo.applicationInfo.loadLabel(packageManager)
        val ttsEngine = TtsEngineInfo()
        ttsEngine.packageName = pCode
        ttsEngine.label = label
        return ttsEngine
    }

    fun getTtsEngines(): ArrayList<TtsEngineInfo> {
        return queryTtsEngines().map { it.toTtsEngineInfo() }.toCollection(ArrayList())
    }

    /**
     * Order of choice: the stored package code, else the first engine whose activity package name
     * contains "google", else the first engine found. A fallback choice is written back to the
     * settings, so later calls return it without querying. If nothing is stored and no engine
     * exists, the stored null or empty value is returned.
     */
    fun getDefaultTtsPackage(): String? {
        var absName = settingProvider.getTtsPackageCode()
        if (TextUtils.isEmpty(absName)) {
            val engines = queryTtsEngines()
            var curPackageInfo = engines.firstOrNull { engine ->
                engine.activityInfo.packageName.contains("google")
            }
            if (curPackageInfo == null) {
                curPackageInfo = engines.firstOrNull()
            }
            val ttsEngineInfo = curPackageInfo?.toTtsEngineInfo()
            if (ttsEngineInfo != null) {
                absName = ttsEngineInfo.packageName
                val label = ttsEngineInfo.label
                Logger.logInfo("TTS package are not setting. Try to set default TTS $absName [${label}]")
                // store current tts package
                settingProvider.setTtsPackageCode(absName.toString())
            }
        }
        return absName
    }
}
