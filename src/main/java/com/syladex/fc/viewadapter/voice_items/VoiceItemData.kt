/*
 * Row model that pairs the displayed text with its Voice; both fields are mutable.
 */
package com.syladex.fc.viewadapter.voice_items

import E2.Voice
import com.syladex.fc.viewadapter.base.ListViewAdapter

class VoiceItemData(var mText: CharSequence, var mVoice: Voice) : ListViewAdapter.ItemData(false)
