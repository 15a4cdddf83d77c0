/*
 * A compound text field that inflates a layout holding an EditText, a leading icon, a clear button
 * and a paste button, and forwards edits, the IME done action and taps on the leading icon to one
 * optional EditTextListener. Setup runs in a fixed order: inflate and find the children, apply XML
 * attributes, adjust the margin, then wire the click, focus and editor listeners. The clear and
 * paste icons are recomputed by updateIcons after text changes, after clear and paste actions, and
 * after each clipboard change reported while the view is attached. Error and focus show through
 * the selected and activated states, and activated is added to this view's drawable state.
 */
package com.syladex.fc.presentation.controls.edits

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.view.KeyEvent

import androidx.constraintlayout.widget.ConstraintLayout

import com.syladex.fc.R
import com.syladex.fc.domain.interfaces.services.ClipboardService
import com.syladex.fc.presentation.controls.interfaces.NoOpClipboardService
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.listeners.EditTextListener

import app.util2.dpToPx
import app.util2.hasText
import app.util2.isBlankString

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CupertinoEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var editText: EditText
    private lateinit var iconPaste: ImageView
    private lateinit var iconClear: ImageView
    private lateinit var icon: ImageView

    /**
     * Set only from the showPasteIcon XML attribute; when false the paste icon stays hidden
     * whatever the clipboard holds.
     */
    private var showPasteIcon: Boolean = false

    /**
     * Resolved on first use, falling back to a no-op service when the application context is not a
     * MainApplication, so clipboard calls never need a null check.
     */
    private val _clipboardService: ClipboardService by lazy {
        val application = this.context.applicationContext
        if (application is MainApplication) application.provider.infrastructure.services.clipboardService else NoOpClipboardService()
    }

    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow, so each clipboard
     * change reruns updateIcons only while the view is attached.
     */
    private val _clipboardUpdateListener = object : ClipboardService.ClipChangedListener {
        override fun onClipChanged() {
            updateIcons()
        }
    }

    private var _listener: EditTextListener? = null

    /**
     * Returns true only for IME_ACTION_DONE, which consumes it; any other action returns false so
     * the EditText's default handling still runs.
     */
    private val _doneActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        return@OnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
            _listener?.onDonePressed(editText.text)
            true
        } else {
            false
        }
    }

    /**
     * Created lazily on first access, which happens in assignControls when it is attached to the
     * EditText.
     */
    private val _textWatcher: TextWatcher by lazy {
        object : TextWatcher {
            /**
             * Snapshot of the whole text taken just before each change, compared against the new
             * text in afterTextChanged.
             */
            var before: CharSequence = ""
            override fun afterTextChanged(editable: Editable?) {
                _listener?.afterTextChanged(editable)
                val new = editable.toString()
                // Changes of two or more characters are reported as big, e.g. pasting "abc" into
                // an empty field gives a difference of 3, while typing one character gives 1.
                // Replacing "ab" with "cd" gives 0 and is not reported.
                if (abs(before.length - new.length) >= 2) {
                    _listener?.bigChangesInvolved(before, new)
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Copied to a String because the Editable is changed in place, so a kept reference
                // would show the new text.
                before = charSequence.toString()
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                _listener?.duringTextChange(charSequence)
                updateIcons()
            }
        }
    }

    val text: CharSequence
        get() = editText.text

    var hint: String
        get() = editText.hint.toString()
        set(value) = editText.setHint(value)

    /**
     * assignControls must run first because the other steps use the lateinit views, and
     * applyAttributes sets the icon visibility that adjustControls reads.
     */
    init {
        assignControls()
        applyAttributes(context, attrs, defStyleAttr)
        adjustControls()
        assignListeners()
    }

    private fun adjustControls() {
        // When applyAttributes hid the leading icon, the edit text gets an 8dp start margin
        // instead.
        if (icon.visibility != View.VISIBLE) {
            (editText.layoutParams as? ViewGroup.MarginLayoutParams)?.setMarginStart(8.dpToPx)
            editText.requestLayout()
        }
        updateIcons()
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Reads only the CupertinoEditText styleable with no default style resource; every value
        // is guarded by hasValue so the layout's own settings stay when an attribute is absent.
        val styled = context.obtainStyledAttributes(
            attrs,
            R.styleable.CupertinoEditText,
            defStyleAttr,
            0
        )
        with(styled) {
            if (hasValue(R.styleable.CupertinoEditText_android_textColor))
                editText.setTextColor(
                    styled.getColor(
                        R.styleable.CupertinoEditText_android_textColor,
                        editText.currentTextColor
                    )
                )
            if (hasValue(R.styleable.CupertinoEditText_android_textSize))
                editText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    styled.getDimensionPixelSize(
                        R.styleable.CupertinoEditText_android_textSize,
                        editText.textSize.toInt()
                    )
                        .toFloat()
                )
            if (hasValue(R.styleable.CupertinoEditText_android_hint))
                editText.hint = styled.getString(R.styleable.CupertinoEditText_android_hint)
            // Switches to multi-line only when the attribute is present and true; false leaves the
            // single-line setup from the layout.
            if (hasValue(R.styleable.CupertinoEditText_multiline) && styled.getBoolean(
                    R.styleable.CupertinoEditText_multiline,
                    false
                )
            ) {
                editText.setSingleLine(false)
                editText.setHorizontallyScrolling(false)
                editText.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            }
            if (hasValue(R.styleable.CupertinoEditText_showPasteIcon)) {
                showPasteIcon = styled.getBoolean(
                    R.styleable.CupertinoEditText_showPasteIcon,
                    false
                )
            }
            if (hasValue(R.styleable.CupertinoEditText_android_textColorHint))
                editText.setHintTextColor(
                    styled.getColor(
                        R.styleable.CupertinoEditText_android_textColorHint,
                        editText.currentHintTextColor
                    )
                )
            if (hasValue(R.styleable.CupertinoEditText_android_fontFamily)) {
                val font = styled.getString(R.styleable.CupertinoEditText_android_fontFamily)
                // The family is looked up by name; a null or empty value leaves the current
                // typeface.
                if (!font.isNullOrEmpty())
                    editText.typeface = Typeface.create(font, Typeface.NORMAL)
            }
            // The leading icon is shown only when an icon attribute is given, otherwise it is
            // removed from layout with GONE.
            if (hasValue(R.styleable.CupertinoEditText_icon)) {
                icon.setImageDrawable(styled.getDrawable(R.styleable.CupertinoEditText_icon))
                icon.visibility = View.VISIBLE
            } else {
                icon.setImageDrawable(null)
                icon.visibility = View.GONE
            }
            if (hasValue(R.styleable.CupertinoEditText_iconColor)) {
                val color = getColor(R.styleable.CupertinoEditText_iconColor, Color.TRANSPARENT)
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
            if (hasValue(R.styleable.CupertinoEditText_iconAlpha))
                icon.alpha = getFloat(R.styleable.CupertinoEditText_iconAlpha, 1.0f)

        }
        styled.recycle()
    }

    private fun assignControls() {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the inflated children become direct children of this
        // ConstraintLayout and findViewById below can reach them.
        inflater.inflate(R.layout.view_cupertino_edit_text, this, true)
        editText = findViewById(R.id.edittext)
        icon = findViewById(R.id.imageview_search_icon)
        iconClear = findViewById(R.id.imageview_clear)
        iconPaste = findViewById(R.id.imageview_paste)
        editText.addTextChangedListener(_textWatcher)
    }

    private fun assignListeners() {
        // While the error state holds the selected flag, focus changes leave activated untouched
        // so the error look stays.
        editText.setOnFocusChangeListener { view, hasFocus ->
            if (!isSelected) {
                isActivated = hasFocus
                refreshDrawableState()
            }
        }
        editText.setOnEditorActionListener(_doneActionListener)
        icon.setOnClickListener {
            _listener?.onIconPressed(editText.text)
        }
        iconClear.setOnClickListener {
            onClearText()
        }
        iconPaste.setOnClickListener {
            onPasteText()
        }

    }

    private fun isClipboardEmpty(): Boolean = isBlankString(_clipboardService.getText())

    private fun onClearText() {
        if (editText.text?.isNotEmpty() == true) {
            editText.setText("")
        }
        updateIcons()
    }

    /**
     * Replaces the current selection with the clipboard text, or inserts at the cursor when the
     * selection is empty.
     */
    private fun onPasteText() {
        val text = _clipboardService.getText()
        if (text != null && text.hasText()) {
            // Selection offsets can be -1 with no selection, so they are clamped to 0; min and max
            // also handle a selection made backwards, e.g. start 5 and end 2 replace the range
            // 2..5.
            val start = max(0, editText.selectionStart)
            val end = max(0, editText.selectionEnd)
            editText.text.replace(min(start, end), max(start, end), text, 0, text.length)
            updateIcons()
            editText.requestFocus()
        }
        // Runs even when the clipboard had no text, so the icons match the current clipboard
        // state.
        updateIcons()
    }

    internal fun updateIcons() {
        iconClear.visibility = when (editText.text.isNullOrEmpty()) {
            false -> View.VISIBLE
            true -> View.GONE
        }
        // The paste icon appears only when the field is empty, showPasteIcon is true and the
        // clipboard is not empty.
        iconPaste.visibility =
            if (!editText.text.isNullOrEmpty() || !showPasteIcon || isClipboardEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Focus actually sits on the inner EditText, so it is cleared there as well.
     */
    override fun clearFocus() {
        super.clearFocus()
        editText.clearFocus()
    }

    fun setText(text: CharSequence) {
        editText.setText(text)
        updateIcons()
    }

    /**
     * An error sets selected and drops activated; without an error, activated follows the inner
     * EditText's focus.
     */
    fun setErrorState(hasError: Boolean) {
        isSelected = hasError
        isActivated = !hasError && editText.hasFocus()
        refreshDrawableState()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot so state_activated can be merged into the array without
        // overflowing it.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        return if (isActivated) {
            View.mergeDrawableStates(drawableState, intArrayOf(android.R.attr.state_activated))
        } else {
            drawableState
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        _clipboardService.addPrimaryClipChangedListener(_clipboardUpdateListener)

    }

    override fun onDetachedFromWindow() {
        _clipboardService.removePrimaryClipChangedListener(_clipboardUpdateListener)
        super.onDetachedFromWindow()
    }

    /**
     * Same settings as the multiline XML attribute; false sets single-line with horizontal
     * scrolling again.
     */
    fun setMultiline(enabled: Boolean) {
        if (enabled) {
            editText.setSingleLine(false)
            editText.setHorizontallyScrolling(false)
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        } else {
            editText.setSingleLine(true)
            editText.setHorizontallyScrolling(true)
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        }
    }

    fun setListener(listener: EditTextListener) {
        _listener = listener
    }

    companion object {
        /**
         * Lets callers without access to the private listener run an editor action through the
         * target's done handling, with the same true or false result.
         */
        @JvmStatic
        fun onDoneAction(target: CupertinoEditText, view: TextView, actionId: Int, event: KeyEvent?): Boolean =
            target._doneActionListener.onEditorAction(view, actionId, event)
    }
}
