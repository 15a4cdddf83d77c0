/*
 * Draws a stadium-shaped progress outline behind an inflated label and triangle icon, and tints
 * both for the enabled or disabled state. Each onDraw recomputes the padded content box into the
 * mXBegin through mHeight fields, which every part helper reads, so those helpers are only
 * meaningful during a draw. Four segments go clockwise: top line, right half-circle, bottom line,
 * left half-circle, each worth a quarter of a progress value. A background ring is drawn first,
 * then, unless disabled, a learning layer from setProgressInfo and a learned layer from
 * setProgress, and last a count badge near the top right. setProgress and setProgressInfo request
 * a redraw, while setLeitnerNeedToLearnWord and disableMode only store values for the next draw.
 */
package com.syladex.fc.presentation.controls.progress_bars

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.syladex.fc.R

import java.text.NumberFormat
import java.util.Locale

import kotlin.math.floor

import app.util2.getDimensionPixels
import app.util2.getThemeColor
import app.util2.dpToPx


/**
 * Open so a subclass can swap the inflated layout through getLayoutId and the label through
 * updateText.
 */
open class NewClassicBasesProgressBar : FrameLayout  {

    /**
     * Bound in the constructor after inflation, from the view with id progress_text in the layout
     * from getLayoutId.
     */
    var progressText: TextView

    var imageViewTriangle: ImageView

    /**
     * Percent for the learned layer and the label; it is not clamped here.
     */
    var progressValue = 0

    /**
     * Content box edges in pixels, set at the start of every onDraw from width, height and
     * padding.
     */
    var mXBegin = 0
    var mXEnd = 0
    var mYBegin = 0
    var mYEnd = 0
    var mHeight = 0
    var mWidth = 0

    /**
     * Raw counts stored by setProgressInfo; the subclass label prints them.
     */
    var mNotLearnedWords: Int = 0
    var mIsGameLearningWords: Int = 0
    var mIsLeitnerLearningWords: Int = 0
    var mHaveLearnedWords: Int = 0
    /**
     * Badge count; zero or less skips the badge entirely.
     */
    var mLeitnerNeedToLearnWord = 0

    var mDisabledMode = false

    /**
     * Whole percentages of the total from setProgressInfo, truncated toward zero.
     */
    var mProgressNotLearned = 0
    var mProgressGameLearning = 0
    var mProgressLeitnerLearning = 0
    var mProgressHaveLearned = 0


    /**
     * Built once in the constructor from theme attributes and dimensions.
     */
    private val disabledProgressPaint: Paint
    private val progressNotLearnedPaint: Paint
    private val progressIsLearningPaint: Paint
    private val progressHaveLearnedPaint: Paint
    private val leitnerNeedToLearnWordsPaint: Paint
    private val leitnerNeedToLearnWordsTextPaint: Paint

    /**
     * The setter does not invalidate, so the change appears on the next draw.
     */
    var disableMode: Boolean
        get() = mDisabledMode
        set(mode) {
            mDisabledMode = mode
        }

    /**
     * SRC_IN keeps the icon's shape but replaces its colour; alpha 204 of 255 is the 80% noted
     * below, and 96 is used when disabled.
     */
    private fun updateTriangle() {
        if (!mDisabledMode) {
            imageViewTriangle.setColorFilter(
                applyAlpha(
                    204,
                    context.getThemeColor(R.attr.colorProgressBar)
                ), android.graphics.PorterDuff.Mode.SRC_IN
            ) // 80% opacity

        } else {
            imageViewTriangle.setColorFilter(
                applyAlpha(
                    96,
                    context.getThemeColor(R.attr.colorDisabledText)
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * Keeps red, green and blue and replaces only alpha; applyAlpha(64, 0xFFFF0000) gives
     * 0x40FF0000.
     */
    fun applyAlpha(alpha: Int, color: Int): Int {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * Draws a filled rounded badge with the locale-formatted count, right-aligned to the content
     * box.
     */
    fun drawLeitnerNeedWordsToLearn(canvas: Canvas) {
        if (mLeitnerNeedToLearnWord <= 0) return

        // 1. Get the number formatted for the current locale.
        val text = getNumberInCurrentLocale()

        // 2. Calculate text dimensions dynamically.
        val textWidth = leitnerNeedToLearnWordsTextPaint.measureText(text)
        val textMetrics = leitnerNeedToLearnWordsTextPaint.fontMetrics
        // Ascent is negative, so this difference is the full line height.
        val textHeight = textMetrics.descent - textMetrics.ascent

        // 3. Define the minimum dimensions for our rectangle.
        val minimumRectHeight = textHeight + 2.dpToPx // Vertical padding
        val minimumRectWidth = textWidth + 8.dpToPx // Horizontal padding

        // 4. Determine the final rectangle dimensions.
        val rectHeight = minimumRectHeight
        // Width never drops below height, so a single digit gives a circle rather than a narrow
        // pill.
        val rectWidth = if (minimumRectWidth < rectHeight) rectHeight else minimumRectWidth

        // 5. --- RECTANGLE POSITIONING LOGIC ---
        // The right edge of the rectangle is fixed at the right padding ('mXEnd').
        val rectRight = mXEnd.toFloat()

        // Calculate the left edge based on the width. The rectangle grows to the left.
        val rectLeft = rectRight - rectWidth

        // Calculate the vertical position.
        val availableHeight = mYEnd - mYBegin
        // Integer division: an available height of 100 px gives 33.
        val oneThirdOfHeight = availableHeight / 3
        val halfRectHeight = rectHeight / 2f
        // The badge centre sits 5 dp above the one-third line; with 33 and a 20 px badge, top is
        // 33 - (10 + 5 dp), which can go above the content box.
        val desiredTop = oneThirdOfHeight - (halfRectHeight + 5.dpToPx)

        val rectTop = desiredTop
        val rectBottom = rectTop + rectHeight

        val rect = RectF(rectLeft, rectTop, rectRight, rectBottom)

        // 6. Draw the background and text.
        val cornerRadius = if (text.length == 1) rectHeight / 2f else 18.dpToPx.toFloat()

        // The corner radius, set just above, is half the height for one character, making a
        // circle, and 18 dp otherwise.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, leitnerNeedToLearnWordsPaint)
        val textX = rect.centerX() - textWidth / 2f
        // Shifts the baseline by the midpoint of ascent and descent so the glyphs are centred
        // vertically in the rectangle.
        val textY = rect.centerY() - (textMetrics.ascent + textMetrics.descent) / 2f
        canvas.drawText(text, textX, textY, leitnerNeedToLearnWordsTextPaint)
    }

    /**
     * Right half-circle in an mHeight-square box at the right edge, swept 180 degrees clockwise
     * from the top point.
     */
    fun drawPartOne(canvas: Canvas, paint: Paint) {
        canvas.drawArc(
            RectF(
                (mXEnd - mHeight).toFloat(),
                mYBegin.toFloat(),
                mXEnd.toFloat(),
                mYEnd.toFloat()
            ), -90F, 180F, false, paint
        )
    }

    /**
     * Left half-circle, swept clockwise from the bottom point at 90 degrees back to the top.
     */
    fun drawPartThree(canvas: Canvas, paint: Paint) {
        canvas.drawArc(
            RectF(
                mXBegin.toFloat(),
                mYBegin.toFloat(),
                (mXBegin + mHeight).toFloat(),
                mYEnd.toFloat()
            ), 90F, 180F, false, paint
        )
    }

    /**
     * Bottom line, inset by half the height at both ends so it meets the arcs' lowest points.
     */
    fun drawPartTwo(canvas: Canvas, paint: Paint) {
        val drawPadding = (mHeight / 2F).toInt()
        canvas.drawLine(
            (mXBegin + drawPadding).toFloat(),
            mYEnd.toFloat(),
            (mXEnd - drawPadding).toFloat(),
            mYEnd.toFloat(),
            paint
        )
    }

    /**
     * Top line, inset like the bottom line to join the arcs' top points.
     */
    fun drawPartZero(canvas: Canvas, paint: Paint) {
        val drawPadding = (mHeight / 2F).toInt()
        canvas.drawLine(
            (mXBegin + drawPadding).toFloat(),
            mYBegin.toFloat(),
            (mXEnd - drawPadding).toFloat(),
            mYBegin.toFloat(),
            paint
        )
    }

    /**
     * Fills whole quarters, then a partial one; 60 gives two full parts and (60 - 50) * 4 = 40% of
     * part two; 100 caps the count at 3, then (100 - 75) * 4 = 100 fills part three.
     */
    fun drawProgress(canvas: Canvas, progress: Int, paint: Paint) {
        var progressPartsQuantity = floor((progress / 25F).toDouble()).toInt()
        if (progressPartsQuantity > 3)
            progressPartsQuantity = 3

        for (i in 0 until progressPartsQuantity)
            drawProgressForPart(canvas, i, 100, paint)

        val lastPartProgress = (progress - (progressPartsQuantity * 25)) * 4
        // Zero or negative remainders draw nothing, so exact multiples of 25 below 100 end
        // cleanly.
        if (lastPartProgress > 0)
            drawProgressForPart(canvas, progressPartsQuantity, lastPartProgress, paint)
    }

    /**
     * Always draws the full ring, grey when disabled, as the track under both progress layers.
     */
    fun drawProgressBackground(canvas: Canvas) {
        val paint = if (mDisabledMode) disabledProgressPaint else progressNotLearnedPaint
        drawPartZero(canvas, paint)
        drawPartOne(canvas, paint)
        drawPartTwo(canvas, paint)
        drawPartThree(canvas, paint)
    }

    /**
     * Part numbers outside 0 to 3 draw nothing.
     */
    fun drawProgressForPart(canvas: Canvas, partNumber: Int, progress: Int, paint: Paint) {
        when (partNumber) {
            0 -> drawProgressForPartZero(canvas, progress, paint)
            1 -> drawProgressForPartOne(canvas, progress, paint)
            2 -> drawProgressForPartTwo(canvas, progress, paint)
            3 -> drawProgressForPartThree(canvas, progress, paint)
        }
    }

    /**
     * Sweep is truncated to whole degrees; progress 50 gives 90, ending at the rightmost point.
     */
    fun drawProgressForPartOne(canvas: Canvas, progress: Int, paint: Paint) {
        canvas.drawArc(
            RectF(
                (mXEnd - mHeight).toFloat(),
                mYBegin.toFloat(),
                mXEnd.toFloat(),
                mYEnd.toFloat()
            ), -90F, ((progress / 100F) * 180).toInt().toFloat(), false, paint
        )
    }

    fun drawProgressForPartThree(canvas: Canvas, progress: Int, paint: Paint) {
        canvas.drawArc(
            RectF(
                mXBegin.toFloat(),
                mYBegin.toFloat(),
                (mXBegin + mHeight).toFloat(),
                mYEnd.toFloat()
            ), 90F, ((progress / 100F) * 180).toInt().toFloat(), false, paint
        )
    }

    /**
     * Grows leftward from the right end, since clockwise travel along the bottom runs right to
     * left.
     */
    fun drawProgressForPartTwo(canvas: Canvas, progress: Int, paint: Paint) {
        val drawPadding = (mHeight / 2F).toInt()
        canvas.drawLine(
            (mXEnd - drawPadding - (((progress / 100F) * (mXEnd - mXBegin - mHeight)).toInt())).toFloat(),
            mYEnd.toFloat(),
            (mXEnd - drawPadding).toFloat(),
            mYEnd.toFloat(),
            paint
        )
    }

    /**
     * Length is a share of the straight span between arcs; width 200 and height 40 give 160 px, so
     * progress 25 draws 40 px.
     */
    fun drawProgressForPartZero(canvas: Canvas, progress: Int, paint: Paint) {
        val drawPadding = (mHeight / 2F).toInt()
        canvas.drawLine(
            (mXBegin + drawPadding).toFloat(),
            mYBegin.toFloat(),
            (mXBegin + drawPadding + (((progress / 100F) * (mXEnd - mXBegin - mHeight)).toInt())).toFloat(),
            mYBegin.toFloat(),
            paint
        )
    }

    /**
     * Called from the constructor during inflation, so an override runs before the subclass's own
     * fields are initialised.
     */
    open fun getLayoutId(): Int {
        return R.layout.view_classic_progress_bar
    }

    /**
     * Above 99 returns the locale's 99 with a plus sign; on Android N and later the first
     * configured locale is used.
     */
    fun getNumberInCurrentLocale(): String {
        // First, get the appropriate Locale for formatting numbers.
        val currentLocale = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        }

        // Get a number formatter for the current locale.
        // This will correctly handle any language's specific grouping separators and digit characters.
        val numberFormatter = NumberFormat.getInstance(currentLocale)

        // Check if the number is over the display limit.
        if (mLeitnerNeedToLearnWord > 99) {
            // Format the max value (99) according to locale rules.
            val formattedMax = numberFormatter.format(99L)
            // Append the suffix.
            return "$formattedMax+"
        } else {
            // For any other number, simply format it according to the locale rules.
            // This handles negative numbers, zero, and numbers up to 99.
            return numberFormatter.format(mLeitnerNeedToLearnWord)
        }
    }

    /**
     * Order matters: the box is set before any helper reads it, the background goes under both
     * layers, learning under learned, and the badge on top.
     */
    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        updateText()
        updateTriangle()

        mXBegin = paddingLeft
        mXEnd = width - paddingRight
        mYBegin = paddingTop
        mYEnd = height - paddingBottom
        mWidth = mXEnd - mXBegin
        mHeight = mYEnd - mYBegin

        drawProgressBackground(canvas)

        if (!mDisabledMode) {
            // The learning layer covers every word that is not in the not-learned bucket; 30% not
            // learned gives 70, clamped to 0 to 100.
            var learningProgressSize = 100 - mProgressNotLearned
            if (learningProgressSize < 0)
                learningProgressSize = 0
            else if (learningProgressSize > 100)
                learningProgressSize = 100
            drawProgress(canvas, learningProgressSize, progressIsLearningPaint)
            // Drawn over the learning layer with a different width; its size comes from
            // setProgress, not from setProgressInfo.
            drawProgress(canvas, progressValue, progressHaveLearnedPaint)
        }
        drawLeitnerNeedWordsToLearn(canvas)
    }

    /**
     * No invalidate here; the badge updates on the next draw.
     */
    fun setLeitnerNeedToLearnWord(needToLearnWord: Int) {
        mLeitnerNeedToLearnWord = needToLearnWord
    }

    fun setProgress(value: Int) {
        progressValue = value
        invalidate()
    }

    /**
     * With counts 30, 10, 20 and 40 the total is 100 and not-learned is 30%; an all-zero total
     * makes each float division NaN, which toInt turns into 0.
     */
    fun setProgressInfo(notLearned: Int, isGameLearning: Int, isLeitnerLearning: Int, haveLearned: Int) {
        val totalData = notLearned + isGameLearning + isLeitnerLearning + haveLearned

        mNotLearnedWords = notLearned
        mIsGameLearningWords = isGameLearning
        mIsLeitnerLearningWords = isLeitnerLearning
        mHaveLearnedWords = haveLearned

        mProgressNotLearned = (mNotLearnedWords * 100F / totalData).toInt()
        mProgressGameLearning = (mIsGameLearningWords * 100F / totalData).toInt()
        mProgressLeitnerLearning = (mIsLeitnerLearningWords * 100F / totalData).toInt()
        mProgressHaveLearned = (mHaveLearnedWords * 100F / totalData).toInt()

        invalidate()
    }

    /**
     * Shows the learned percent, such as "42%", in the label or disabled colour.
     */
    open fun updateText() {
        progressText.text = String.format(Locale.getDefault(), "%d%%", progressValue)

        progressText.setTextColor(context.getThemeColor(if (!mDisabledMode) R.attr.colorProgressBarLabelText else R.attr.colorDisabledText))
    }

    /**
     * The paints are created before inflation, and setWillNotDraw(false) is needed because a
     * ViewGroup otherwise skips onDraw.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        disabledProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Alpha 64 keeps the disabled ring faint.
            color = applyAlpha(64, getContext().getThemeColor(R.attr.colorDisabledText))
            style = Paint.Style.STROKE
            strokeWidth = getContext().getDimensionPixels(R.dimen.progressBarLineWidthNormal).toFloat()
        }

        progressNotLearnedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getThemeColor(R.attr.colorProgressBarBackground)
            style = Paint.Style.STROKE
            strokeWidth = context.getDimensionPixels(R.dimen.progressBarLineWidthNormal).toFloat()
        }

        // Round caps give the progress layers rounded ends; the background paints keep flat caps.
        progressIsLearningPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getThemeColor(R.attr.colorProgressBarLearning)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = context.getDimensionPixels(R.dimen.progressBarLineWidthLearning).toFloat()
        }

        progressHaveLearnedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getThemeColor(R.attr.colorProgressBar)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = context.getDimensionPixels(R.dimen.progressBarLineWidthLearned).toFloat()
        }

        leitnerNeedToLearnWordsPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getThemeColor(R.attr.colorProgressBarNotificationBackground)
            style = Paint.Style.FILL
        }

        leitnerNeedToLearnWordsTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getThemeColor(R.attr.background_color)
            style = Paint.Style.FILL
            typeface = Typeface.create("sans-serif", Typeface.BOLD)
            textSize = context.resources.getDimensionPixelSize(R.dimen.textSizeForLeitnerNeedWordsToLearn).toFloat()
        }

        // Attaches the layout as a child of this view, so the label and icon views can be found
        // next.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)

        progressText = findViewById(R.id.progress_text)
        imageViewTriangle = findViewById(R.id.triangle_icon)

        setWillNotDraw(false)
    }

}
