/*
 * Turns a map of voices into a display list ordered by voice name, giving numbered labels to
 * voices that share a name. Voices are first grouped by name, and then each group is written out
 * in key order. An empty input map returns an empty list.
 */
package com.syladex.fc.infrastructure.implementation.tts_settings.utils

import app.util2.UTC_ZONE
import com.syladex.fc.infrastructure.implementation.tts_settings.value_objects.VoiceInfo
import tts.data.TtsVoice
import java.util.ArrayList
import java.util.TimeZone
import java.util.TreeMap

class TtsVoiceUtils {
    companion object {
        fun generateNiceListOfVoices(ttsVoices: Map<String, TtsVoice>): MutableList<VoiceInfo> {
            val list: MutableList<VoiceInfo> = mutableListOf()
            val utcZone: TimeZone = UTC_ZONE
            if (ttsVoices.isNotEmpty()) {
                // Просто чтобы красиво отсортировало с помощью TreeMap
                val langGroup = TreeMap<String, MutableList<TtsVoice>>()
                // Each group keeps its voices in the input map's iteration order, and that order
                // decides their numbers.
                for (key in ttsVoices.keys) {
                    val voice = ttsVoices[key]!!
                    val name = voice.name
                    var group: MutableList<TtsVoice>?
                    if (!langGroup.containsKey(name)) {
                        group = ArrayList<TtsVoice>()
                        group.add(voice)
                        langGroup[name] = group
                        continue
                    }
                    group = langGroup[name]
                    group?.add(voice)
                }
                // The TreeMap yields names in case-sensitive String order, so "Zed" comes before
                // "anna".
                for (groupName in langGroup.keys) {
                    val group: List<TtsVoice> = langGroup[groupName]!!
                    val size = group.size
                    var i = 0
                    // A name used by only one voice keeps its plain name as the label.
                    if (size == 1) {
                        val voice = group[0]
                        val name = voice.name
                        list.add(VoiceInfo(name, voice))
                        continue
                    }
                    val size1 = group.size
                    while (i < size1) {
                        val voice = group[i]
                        val name = voice.name
                        // Incrementing before building the label makes numbering start at 1: three
                        // voices named "X" become "X 1", "X 2" and "X 3".
                        i++
                        val label = "$name $i"
                        list.add(VoiceInfo(label, voice))
                    }
                }
            }
            return list
        }
    }
}
