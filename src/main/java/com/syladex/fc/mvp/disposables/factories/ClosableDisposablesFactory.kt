/*
 * Creation seam through which DatabaseModel and TemplateDatabaseModel obtain their container.
 */
package com.syladex.fc.mvp.disposables.factories

import com.syladex.fc.mvp.disposables.containers.ClosableDisposables

interface ClosableDisposablesFactory {
    fun create() : ClosableDisposables
}
