package com.syladex.fc.infrastructure.implementation.tts_settings.utils

import app.util2.UTC_ZONE
import com.syladex.fc.infrastructure.implementation.tts_settings.value_objects.VoiceInfo
import tts.data.TtsVoice
import java.util.ArrayList
import java.util.TimeZone
import java.util.TreeMap

class TtsVoiceUtils {
    companion object {
        /**
         * Groups voices by name, in TreeMap's string order. A name with one voice stays as it is,
         * while shared names get suffixes from 1: two "en" voices and one "de" give "de", "en 1",
         * "en 2". An empty map gives an empty list.
         */
        fun generateNiceListOfVoices(ttsVoices: Map<String, TtsVoice>): MutableList<VoiceInfo> {
            val list: MutableList<VoiceInfo> = mutableListOf()
            val utcZone: TimeZone = UTC_ZONE
            if (ttsVoices.isNotEmpty()) {
                // Просто чтобы красиво отсортировало с помощью TreeMap
                val langGroup = TreeMap<String, MutableList<TtsVoice>>()
                for (s in ttsVoices.keys) {
                    val g = ttsVoices[s]!!
                    // Grouping uses the voice name and not the map key, so different keys with the
                    // same name share one group.
                    val c = g.name
                    var list1: MutableList<TtsVoice>?
                    if (!langGroup.containsKey(c)) {
                        list1 = ArrayList<TtsVoice>()
                        list1.add(g)
                        langGroup[c] = list1
                        continue
                    }
                    list1 = langGroup[c]
                    list1?.add(g)
                }
                for (s in langGroup.keys) {
                    val o: List<TtsVoice> = langGroup[s]!!
                    val list1 = o
                    val size = list1.size
                    var i = 0
                    if (size == 1) {
                        val g = list1[0]
                        val c = g.name
                        list.add(VoiceInfo(c, g))
                        continue
                    }
                    val size1 = list1.size
                    while (i < size1) {
                        val g = list1[i]
                        val c = g.name
                        // The increment comes before the label is built, so suffixes start at 1
                        // and follow the input map's order.
                        i++
                        val s1 = "$c $i"
                        list.add(VoiceInfo(s1, g))
                    }
                }
            }
            return list
        }
    }
}
