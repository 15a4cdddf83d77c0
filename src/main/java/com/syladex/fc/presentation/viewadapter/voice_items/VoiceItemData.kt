package com.syladex.fc.presentation.viewadapter.voice_items

import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter
import tts.data.TtsVoice

/**
 * Row data for VoiceItemAdapter: mutable display text plus the voice that is passed back through
 * ItemPair when the row's say area is tapped.
 */
class VoiceItemData(var mText: CharSequence, var mVoice: TtsVoice) : ListViewAdapter.ItemData(false)
