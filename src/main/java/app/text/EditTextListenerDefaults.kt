/*
 * Gives every EditTextListener callback an empty body. Each *Default method forwards its arguments
 * unchanged to the plain method of the same name, and that method does nothing, so calling any of
 * them has no effect and returns at once.
 */
package app.text

import android.text.Editable
import com.syladex.fc.presentation.listeners.EditTextListener

// Static default bodies for EditTextListener callbacks; the *Default variants delegate to them.
object EditTextListenerDefaults {
    /**
     * Neither body reads the listener argument; it is there so that the call matches the interface
     * callback's shape.
     */
    fun onTextChangedDefault(listener: EditTextListener, text: CharSequence?) {
        onTextChanged(listener, text)
    }

    fun onTextChanged(listener: EditTextListener, text: CharSequence?) {
    }

    fun onAfterTextChangedDefault(listener: EditTextListener, editable: Editable?) {
        onAfterTextChanged(listener, editable)
    }

    fun onAfterTextChanged(listener: EditTextListener, editable: Editable?) {
    }

    /**
     * Unlike the other callbacks, before and after are non-null CharSequence values, so Kotlin
     * callers cannot pass null here.
     */
    fun onBeforeTextChangedDefault(listener: EditTextListener, before: CharSequence, after: CharSequence) {
        onBeforeTextChanged(listener, before, after)
    }

    fun onBeforeTextChanged(listener: EditTextListener, before: CharSequence, after: CharSequence) {
    }

    fun onFocusChangedDefault(listener: EditTextListener, hasFocus: Boolean) {
        onFocusChanged(listener, hasFocus)
    }

    fun onFocusChanged(listener: EditTextListener, hasFocus: Boolean) {
    }

    fun onTextInputDefault(listener: EditTextListener, text: CharSequence?) {
        onTextInput(listener, text)
    }

    fun onTextInput(listener: EditTextListener, text: CharSequence?) {
    }

    fun onTextClearedDefault(listener: EditTextListener, text: CharSequence?) {
        onTextCleared(listener, text)
    }

    fun onTextCleared(listener: EditTextListener, text: CharSequence?) {
    }

    fun onTextPastedDefault(listener: EditTextListener, text: CharSequence?) {
        onTextPasted(listener, text)
    }

    fun onTextPasted(listener: EditTextListener, text: CharSequence?) {
    }

}
