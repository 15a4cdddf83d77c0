/*
 * Wraps an EditText with an optional leading icon and a clear button in an inflated layout, and
 * forwards text edits, icon taps and the IME Done action to one EditTextListener. Construction
 * inflates and binds the child views, applies XML attributes, adjusts the margin and clear-icon
 * visibility, then wires listeners, in that order. The clear button shows only while the field
 * holds text. Focus and error state are copied onto this container's activated and selected flags,
 * so its background can react through drawable states.
 */
package com.syladex.fc.controls.views

import android.content.Context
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
import androidx.constraintlayout.widget.ConstraintLayout
import com.syladex.fc.R
import com.syladex.fc.presentation.listeners.EditTextListener

class CupertinoEditText : ConstraintLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The order matters: the lateinit child views are bound before attributes touch them, and
     * adjustControls reads the icon visibility that applyAttributes sets.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        assignControls()
        applyAttributes(context, attrs, defStyle)
        adjustControls()
        assignListeners()
    }

    /**
     * Receives all callbacks; until setListener is called it stays null and events are dropped.
     */
    private var _listener: EditTextListener? = null

    private lateinit var editText: EditText
    private lateinit var icon: ImageView
    private lateinit var iconClear: ImageView

    private fun adjustControls() {
        if (icon.visibility != View.VISIBLE) {
            // without the icon the text needs its own start margin of 8dp
            (editText.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
            editText.requestLayout()
        }
        // Shows or hides the clear button to match the text present at construction.
        updateClearIcon()
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // Each block checks hasValue first, so an attribute missing from XML leaves the EditText's
        // own default in place.
        val themedAttributes = context.obtainStyledAttributes(attrs, R.styleable.CupertinoEditText, defStyle, 0)

        if (themedAttributes.hasValue(R.styleable.CupertinoEditText_android_textColor)) {
            editText.setTextColor(
                themedAttributes.getColor(R.styleable.CupertinoEditText_android_textColor, editText.currentTextColor)
            )
        }

        if (themedAttributes.hasValue(R.styleable.CupertinoEditText_android_textSize)) {
            // The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
            // second time.
            editText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, themedAttributes.getDimensionPixelSize(
                    R.styleable.CupertinoEditText_android_textSize,
                    editText.textSize.toInt()
                ).toFloat()
            )
        }

        if (themedAttributes.hasValue(R.styleable.CupertinoEditText_android_hint))
            editText.hint = themedAttributes.getString(R.styleable.CupertinoEditText_android_hint)

        if (themedAttributes.hasValue(R.styleable.CupertinoEditText_multiline) && themedAttributes.getBoolean(
                R.styleable.CupertinoEditText_multiline,
                false
            )
        ) {
            //some magic to make multi-line. somehow it merely works
            editText.isSingleLine = false
            editText.setHorizontallyScrolling(false);
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        }

        if (themedAttributes.hasValue(R.styleable.CupertinoEditText_android_textColorHint)) {
            editText.setHintTextColor(
                themedAttributes.getColor(
                    R.styleable.CupertinoEditText_android_textColorHint,
                    editText.currentHintTextColor
                )
            )
        }

        if (themedAttributes.hasValue(R.styleable.CupertinoEditText_android_fontFamily)) {
            val fontName = themedAttributes.getString(R.styleable.CupertinoEditText_android_fontFamily)
            // A non-empty family name gives a typeface in normal style; an empty name leaves the
            // current typeface.
            if (!fontName.isNullOrEmpty()) {
                editText.typeface = Typeface.create(fontName, Typeface.NORMAL)
            }
        }

        // Without an icon attribute the icon is GONE, and adjustControls then gives the text its
        // 8dp start margin.
        if (themedAttributes.hasValue(R.styleable.CupertinoEditText_icon)) {
            icon.setImageDrawable(themedAttributes.getDrawable(R.styleable.CupertinoEditText_icon))
            icon.visibility = View.VISIBLE
        } else {
            icon.setImageDrawable(null)
            icon.visibility = View.GONE
        }


        var iconColor: Int? = null
        // Tint and alpha are applied only when the attribute is set, so the 0 and 1.0 fallbacks
        // here are never used.
        if (themedAttributes.hasValue(R.styleable.CupertinoEditText_iconColor)) {
            iconColor = themedAttributes.getColor(R.styleable.CupertinoEditText_iconColor, 0)
        }
        iconColor?.let { icon.setColorFilter(it, PorterDuff.Mode.SRC_IN) }

        var iconAlpha: Float? = null
        if (themedAttributes.hasValue(R.styleable.CupertinoEditText_iconAlpha)) {
            iconAlpha = themedAttributes.getFloat(R.styleable.CupertinoEditText_iconAlpha, 1.0f)
        }
        iconAlpha?.let { icon.alpha = it }

        // Recycling releases the TypedArray, so it must not be read after this point.
        themedAttributes.recycle()
    }


    private fun assignControls() {
        LayoutInflater.from(context).inflate(R.layout.view_cupertino_edit_text, this, true)
        editText = findViewById(R.id.edittext)
        icon = findViewById(R.id.imageview_search_icon)
        iconClear = findViewById(R.id.imageview_clear)
        // The watcher is attached during construction, so every later edit reaches the listener,
        // setText calls included.
        editText.addTextChangedListener(_textWatcher)
    }

    private val _textWatcher by lazy {
        object : TextWatcher {
            /**
             * Holds the text as it was before each change, so afterTextChanged can measure the
             * edit.
             */
            var before: CharSequence = ""

            override fun afterTextChanged(p0: Editable?) {
                _listener?.afterTextChanged(p0)
                val afterString = p0.toString()
                // Example: "abc" to "a" differs by 2 and reports a big change, and so does pasting
                // "hello" into an empty field; typing or deleting one character does not.
                if (before.length - afterString.length > 1 || afterString.length - before.length > 1) {
                    // the length changed by more than one character at once
                    _listener?.bigChangesInvolved(before, afterString)
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {
                before = p0.toString()
            }

            override fun onTextChanged(p0: CharSequence, start: Int, before: Int, count: Int) {
                _listener?.duringTextChange(p0)
                // Keeps the clear button in step with every edit.
                updateClearIcon()
            }
        }
    }

    private fun assignListeners() {

        // While the error (selected) state is on, focus changes leave the activated state alone,
        // so the error look is kept.
        editText.setOnFocusChangeListener(View.OnFocusChangeListener { _, hasFocus ->
            if (!isSelected) {
                isActivated = hasFocus
                refreshDrawableState()
            }
        })

        editText.setOnEditorActionListener(_doneActionListener)

        icon.setOnClickListener { _listener?.onIconPressed(editText.text) }

        iconClear.setOnClickListener { onClearText() }
    }

    private fun onClearText() {
        if (!editText.text.isNullOrEmpty()) {
            // Clearing goes through setText, so the watcher fires and the listener sees the
            // change.
            editText.setText("")
        }
        updateClearIcon()
    }

    private fun updateClearIcon() {
        if (editText.text.isNullOrEmpty()) {
            iconClear.visibility = View.GONE
        } else {
            iconClear.visibility = View.VISIBLE
        }
    }

    private val _doneActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        when (actionId) {
            // Only Done is consumed by returning true; other actions return false so the
            // EditText's default handling runs.
            EditorInfo.IME_ACTION_DONE -> {
                _listener?.onDonePressed(editText.text)
                true
            }
            else -> false
        }
    }

    var hint: String
        get() = editText.hint.toString()
        set(value) {
            editText.hint = value
        }

    var text: CharSequence
        get() = editText.text
        set(value) {
            editText.setText(value)
            updateClearIcon()
        }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so that state_activated can be merged into the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isActivated)
            return View.mergeDrawableStates(drawableState, intArrayOf(android.R.attr.state_activated))
        return drawableState
    }

    fun setErrorState(hasError: Boolean) {
        // Example: with an error, selected is true and activated is false even when focused;
        // clearing the error while focused sets activated back to true.
        isSelected = hasError
        isActivated = !hasError && editText.hasFocus()
        refreshDrawableState()
    }

    fun setListener(listener: EditTextListener) {
        _listener = listener;
    }

    /**
     * Does at runtime what the multiline XML attribute does; false restores single-line,
     * horizontally scrolling plain text input.
     */
    fun setMultiline(enabled: Boolean) {
        if (enabled) {
            //some magic to make multi-line. somehow it merely works
            editText.isSingleLine = false
            editText.setHorizontallyScrolling(false);
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        } else {
            editText.isSingleLine = true
            editText.setHorizontallyScrolling(true);
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        }
    }
}
