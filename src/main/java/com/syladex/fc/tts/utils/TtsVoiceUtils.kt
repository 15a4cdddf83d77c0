/*
 * Turns a map of voices into a display list ordered by voice name. Voices are first grouped by
 * name in a TreeMap, so groups come out in natural String order. A name held by one voice is used
 * as it stands. Names shared by several voices get a running number starting at 1, in the order
 * the input map yields its keys. For example, two voices named "Anna" and one named "Bob" give
 * "Anna 1", "Anna 2", "Bob". Input that Utils reports as empty gives an empty list.
 */
package com.syladex.fc.tts.utils

import R2.TtsVoice
import U2.Utils
import com.syladex.fc.tts.data.VoiceInfo
import java.util.TreeMap

class TtsVoiceUtils {
    companion object {
        fun generateNiceListOfVoices(ttsVoices: Map<String, TtsVoice>): MutableList<VoiceInfo> {
            val resultList = mutableListOf<VoiceInfo>()
            if (!Utils.instance.isEmpty(ttsVoices)) {
                val sortedByName = TreeMap<String, MutableList<TtsVoice>>()
                ttsVoices.keys.forEach {
                    // The key comes from the map's own key set, so the lookup finds its voice.
                    val tts = ttsVoices[it]!!
                    if (!sortedByName.containsKey(tts.name)) {
                        sortedByName[tts.name] = mutableListOf(tts)
                    } else {
                        sortedByName[tts.name]?.add(tts)
                    }
                }

                // Voices sharing a name get a running number appended
                sortedByName.keys.forEach {
                    val list = sortedByName[it]!!
                    when {
                        list.size == 1 -> resultList.add(VoiceInfo(list[0].name, list[0]))
                        // The numbering follows the order voices were added to the group, which is
                        // the iteration order of the input map's keys.
                        list.size > 1 -> list.forEachIndexed { i, l ->
                            resultList.add(
                                VoiceInfo(
                                    "${l.name} ${i + 1}", l
                                )
                            )
                        }
                    }
                }
            }
            return resultList
        }

    }
}
