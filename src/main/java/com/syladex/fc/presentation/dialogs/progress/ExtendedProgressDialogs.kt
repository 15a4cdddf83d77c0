/*
 * Keeps one lazily created ExtendedProgressDialog per enum constant, with subclasses supplying
 * each one through create. show, hide and progress updates are routed to the dialog for the given
 * key.
 */
package com.syladex.fc.presentation.dialogs.progress

abstract class ExtendedProgressDialogs<T : Enum<T>> {
    private val _dialogs = mutableMapOf<T, ExtendedProgressDialog>()
    
    fun hide(type: T) {
        val dialog = this._dialogs[type]
        if (dialog?.isVisible() == true) {
            dialog.hide()
        }
    }
    
    fun hideAll() {
        this._dialogs.values.forEach { dialog ->
            if (dialog.isVisible()) {
                dialog.hide()
            }
        }
    }
    
    fun show(type: T) {
        if (!this._dialogs.containsKey(type)) {
            // create runs only the first time a key is shown; hidden dialogs stay in the map and
            // are reused.
            this._dialogs[type] = this.create(type)
        }
        val dialog = this._dialogs[type]
        if (dialog?.isVisible() == false) {
            dialog.show()
        }
    }
    
    fun update(type: T, visible: Boolean, progress: Int) {
        if (visible) {
            this.show(type)
            // A progress of 0 or below keeps the plain message set by show instead of a "0 %"
            // text.
            if (progress > 0) {
                this._dialogs[type]?.update(progress = progress)
            }
        } else {
            this.hide(type)
        }
    }
    
    abstract fun create(type: T): ExtendedProgressDialog
}
