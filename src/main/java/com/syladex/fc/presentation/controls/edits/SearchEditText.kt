/*
 * Builds a search input from an inflated layout that holds an edit field, a clear icon and a
 * word-count label, all managed by one ConstraintLayout. The init block creates the child views,
 * applies XML attributes, sets the initial icon and count visibility, then wires the listeners.
 * Text changes, the Done key and bulk edits are forwarded to an optional EditTextListener. Shared
 * fields for focus, word count and count visibility drive updateIcons and updateWordCount, which
 * run after every focus change, clear, focus request and word-count update.
 */
package com.syladex.fc.presentation.controls.edits

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.view.KeyEvent
import android.widget.TextView.OnEditorActionListener
import androidx.constraintlayout.widget.ConstraintLayout
import com.syladex.fc.R
import com.syladex.fc.presentation.listeners.EditTextListener
import java.util.Locale
import kotlin.math.abs
import app.util2.isBlankOrNull

class SearchEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var constraintLayoutInner: ConstraintLayout
    private lateinit var textViewWordCount: TextView
    private lateinit var iconClear: ImageView
    private lateinit var editText: EditText

    /**
     * Count shown in the label; it is set only through setWordCount and is never computed from the
     * text.
     */
    private var _wordCount = 0
    private var _listener: EditTextListener? = null
    /**
     * Mirrors the edit field's focus, set by the focus listener and read by updateIcons,
     * updateWordCount and setText.
     */
    private var _focused = false
    private var _showWordCount: Boolean = true

    /**
     * Returns true only for IME_ACTION_DONE, so other editor actions keep their default handling;
     * the listener receives the field's current text.
     */
    private val _doneActionListener = OnEditorActionListener { v, actionId, event ->
        var handled = false
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            _listener?.onDonePressed(editText.text)
            handled = true
        }

        handled
    }

    /**
     * Lazy, so the watcher is first built when assignControls registers it on the edit field.
     */
    private val _textWatcher by lazy {
        object : TextWatcher {
            /**
             * Snapshot of the text taken before each change, used to measure how far the length
             * moved.
             */
            var before: CharSequence = ""

            override fun onTextChanged(charSequence: CharSequence, start: Int, lengthBefore: Int, count: Int) {
                _listener?.duringTextChange(charSequence)
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                before = charSequence.toString()
            }

            /**
             * Only the length difference is compared: "abc" cleared to "" gives 3 and is reported,
             * one typed character gives 1 and is not, and replacing three characters with three
             * others gives 0 and is not.
             */
            override fun afterTextChanged(editable: Editable?) {
                _listener?.afterTextChanged(editable)
                val after = editable.toString()
                // Reports changes of two or more characters at once (e.g. paste or clear)
                if (abs((before.length - after.length)) >= 2) {
                    _listener?.bigChangesInvolved(before, after)
                }
            }
        }
    }

    /**
     * Order matters: applyAttributes reads the edit field, so assignControls must run first, and
     * adjustControls must follow applyAttributes because showWordCount may change there.
     */
    init {
        assignControls()
        applyAttributes(this.context, attrs, defStyleAttr)
        adjustControls()
        assignListeners()
    }

    private fun adjustControls() {

        updateIcons()
        updateWordCount()
    }

    /**
     * Directionality codes matched against Character.getDirectionality in isRTL.
     */
    private val mRTL = setOf(
        java.lang.Byte.valueOf(1.toByte()),
        java.lang.Byte.valueOf(2),
        java.lang.Byte.valueOf(16),
        java.lang.Byte.valueOf(17)
    )

    /**
     * Each attribute is applied only when present in XML, and lookups fall back to the edit
     * field's current values, so the layout's defaults stay otherwise.
     */
    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val styledAttrs = context.obtainStyledAttributes(
            attrs,
            R.styleable.SearchEditText,
            defStyleAttr,
            0
        )

        if (styledAttrs.hasValue(R.styleable.SearchEditText_android_textColor)) {
            val color = styledAttrs.getColor(
                R.styleable.SearchEditText_android_textColor,
                editText.currentTextColor
            )

            editText.setTextColor(color)
        }

        if (styledAttrs.hasValue(R.styleable.SearchEditText_android_textSize)) {
            // getDimensionPixelSize already returns pixels, hence COMPLEX_UNIT_PX below; a scaled
            // unit would apply the density twice.
            val textSize = styledAttrs.getDimensionPixelSize(
                R.styleable.SearchEditText_android_textSize,
                editText.textSize.toInt()
            )

            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        }

        if (styledAttrs.hasValue(R.styleable.SearchEditText_android_hint)) {
            editText.hint = styledAttrs.getString(
                R.styleable.SearchEditText_android_hint
            )
        }

        if (styledAttrs.hasValue(R.styleable.SearchEditText_multiline)) {
            // A false value leaves the field as inflated; only true switches it to multi-line
            // input.
            if (styledAttrs.getBoolean(
                    R.styleable.SearchEditText_multiline,
                    false
                )
            ) {
                editText.setSingleLine(false)
                editText.setHorizontallyScrolling(false)
                editText.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            }
        }

        if (styledAttrs.hasValue(R.styleable.SearchEditText_android_textColorHint)) {
            val color = styledAttrs.getColor(
                R.styleable.SearchEditText_android_textColorHint,
                editText.currentHintTextColor
            )
            editText.setHintTextColor(color)
        }

        if (styledAttrs.hasValue(R.styleable.SearchEditText_android_fontFamily)) {
            val fontFamily =
                styledAttrs.getString(R.styleable.SearchEditText_android_fontFamily)
            if (fontFamily != null && fontFamily.isNotEmpty()) {
                // The family is looked up by name and always in the normal style.
                editText.typeface =
                    Typeface.create(fontFamily, Typeface.NORMAL)
            }
        }

        if (styledAttrs.hasValue(R.styleable.SearchEditText_showWordCount)) {
            _showWordCount =
                styledAttrs.getBoolean(R.styleable.SearchEditText_showWordCount, true)
        }

        // Recycling releases the TypedArray, so it must come after the last read.
        styledAttrs.recycle()
    }

    private fun assignControls() {
        // The layout is attached to this view, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.search_edit_text, this, true)

        constraintLayoutInner = findViewById(R.id.internal_container)
        editText = findViewById(R.id.edittext)
        iconClear = findViewById(R.id.imageview_clear)
        textViewWordCount = findViewById(R.id.textview_word_search_hint)
        editText.addTextChangedListener(_textWatcher)
    }

    private fun updateWordCount() {
        if (_showWordCount) {
            // Formatted with the default locale, so the digits follow the device language.
            textViewWordCount.text = String.format(getGUILocale(), "%d", _wordCount)
            if (_focused) {
                // While focused, the count is shown only for an empty field
                textViewWordCount.visibility =
                    if (editText.text == null || editText.text.isEmpty()) View.VISIBLE else View.GONE
            } else {
                textViewWordCount.visibility = View.VISIBLE
            }
        } else {
            textViewWordCount.visibility = View.GONE
        }
    }

    private fun assignListeners() {
        editText.setOnEditorActionListener(_doneActionListener)
        editText.onFocusChangeListener =
            OnFocusChangeListener { view, focused ->
                _focused = focused
                // Selecting the inner container lets its background reflect focus.
                constraintLayoutInner.isSelected = focused
                updateIcons()
                updateWordCount()
            }
        iconClear.setOnClickListener {
            onClearText()
        }
    }

    private fun onClearText() {
        val text = editText.text
        if (text != null && text.isNotEmpty()) {
            // Clearing goes through the watcher, so the listener gets afterTextChanged and, for
            // two or more removed characters, bigChangesInvolved.
            editText.setText("")
        }
        // Focus does not change here, so the focus listener won't refresh the icon and count; they
        // are refreshed directly.
        updateIcons()
        updateWordCount()
    }

    /**
     * The clear icon is visible only while focused with non-empty text; otherwise it is hidden.
     */
    private fun updateIcons() {
        if (_focused) {
            iconClear.visibility =
                if (editText.text == null || editText.text.isEmpty()) View.GONE else View.VISIBLE
        } else {
            iconClear.visibility = View.GONE
        }
    }

    fun cleanListener() {
        _listener = null
    }

    /**
     * Focus sits on the inner edit field, so it is cleared as well as this container.
     */
    override fun clearFocus() {
        super.clearFocus()
        editText.clearFocus()
    }

    fun getEditField(): EditText {
        return editText
    }

    fun getGUILocale(): Locale {
        return Locale.getDefault()
    }

    fun getHint(): String = editText.hint.toString()

    fun setHint(value: String) {
        editText.hint = value
    }

    fun getText(): CharSequence {
        return editText.text
    }

    fun setText(text: CharSequence) {
        editText.setText(text)
        // While focused the cursor moves to the end of the new text; unfocused, the selection is
        // left alone.
        if (_focused && editText.text != null) {
            editText.setSelection(editText.text.length)
        }
        updateIcons()
    }

    fun isGUIRTL(): Boolean {
        // Direction is taken from the default locale, not from the view's layout direction.
        return TextUtils.getLayoutDirectionFromLocale(getGUILocale()) == View.LAYOUT_DIRECTION_RTL
    }

    fun isRTL(charSequence: CharSequence): Boolean? {
        // Returns null for blank or null input; otherwise only the first character decides, so "
        // x" is judged by the leading space.
        return if (!charSequence.isBlankOrNull()) Character.getDirectionality(charSequence.first())
            .let { it in mRTL } else null
    }

    fun requestInputFocus(): Boolean {
        // The focus listener will also fire on success; the refresh here runs even when the
        // request fails.
        val focusRequested = editText.requestFocus()
        updateIcons()
        updateWordCount()
        return focusRequested
    }


    /**
     * ConstraintLayout does not pass the enabled state to its children, so each child is set here,
     * and a disabled field also cannot take focus.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        editText.isEnabled = enabled
        editText.isFocusable = enabled
        editText.isFocusableInTouchMode = enabled
        iconClear.isEnabled = enabled
        constraintLayoutInner.isEnabled = enabled
    }

    fun setListener(listener: EditTextListener) {
        _listener = listener
    }

    /**
     * Switching back to single line restores horizontal scrolling and drops the multi-line input
     * flag.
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

    fun getWordCount(): Int {
        return _wordCount
    }

    /**
     * The label text and visibility are refreshed immediately after the value changes.
     */
    fun setWordCount(wordCount: Int) {
        _wordCount = wordCount
        updateIcons()
        updateWordCount()
    }

    companion object {
        /**
         * Lets outside code run an editor action through the same Done handling as the private
         * listener.
         */
        @JvmStatic
        fun handleDoneAction(target: SearchEditText, view: TextView, actionId: Int, event: KeyEvent?): Boolean =
            target._doneActionListener.onEditorAction(view, actionId, event)
    }
}
