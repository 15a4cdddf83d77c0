/*
 * Pairs a repeat-box order type with the string resource id that names it.
 */
package com.syladex.fc.presentation.wrappers

import androidx.annotation.StringRes
import com.syladex.fc.domain.enums.RepeatBoxOrderType

data class RepeatBoxOrderResources (val order: RepeatBoxOrderType, @StringRes val resId: Int);
