/*
 * Declares a factory contract whose single method returns a ClosableDisposables container.
 */
package com.syladex.fc.app.properties.disposables.factories

import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables

interface ClosableDisposablesFactory {
    fun create(): ClosableDisposables
}
