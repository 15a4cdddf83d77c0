package com.syladex.fc.mvp.base

import kotlinx.coroutines.CoroutineScope

/**
 * Service base that adds nothing to PropertySubscriptionsHolder beyond passing it the parent
 * coroutine scope.
 */
open class BaseService(
    parentCoroutineScope: CoroutineScope
) : PropertySubscriptionsHolder(parentCoroutineScope)
