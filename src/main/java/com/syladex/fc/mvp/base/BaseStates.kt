package com.syladex.fc.mvp.base

import kotlinx.coroutines.CoroutineScope

import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory

/**
 * Base for state holders that, unlike BaseService, takes an explicit disposables factory and
 * passes both arguments to PropertySubscriptionsHolder.
 */
open class BaseStates(
    parentCoroutineScope: CoroutineScope,
    disposableFactory: ClosableDisposablesFactory) : PropertySubscriptionsHolder(parentCoroutineScope, disposableFactory)
