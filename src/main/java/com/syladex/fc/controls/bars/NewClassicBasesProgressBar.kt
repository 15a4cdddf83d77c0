/*
 * Draws a stadium-shaped outline progress bar around an inflated label and triangle icon, with an
 * optional count badge in the top-right corner. Setters store counts or a percentage, and
 * setProgress and setProgressInfo also invalidate the view. onDraw then refreshes the label and
 * tint, derives the padded bounds into the m*Begin/m*End fields, and draws three layers. The
 * layers are the track, a "learning" stroke and a "have learned" stroke on top. Each layer follows
 * the outline clockwise: top line, right arc, bottom line, left arc. Each of these four parts
 * covers 25% of the progress.
 */
package com.syladex.fc.controls.bars

import U2.ThemeUtils
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.syladex.fc.R
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

open class NewClassicBasesProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Track paint for disabled mode: the disabled text colour at alpha 64 of 255, with the same
     * width as the normal track so swapping them keeps the geometry.
     */
    private val disabledProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = applyAlpha(64, ThemeUtils.resolveColor(context, R.attr.colorDisabledText))
        style = Paint.Style.STROKE
        strokeWidth = ThemeUtils.dimenPx(context, R.dimen.progressBarLineWidthNormal).toFloat()
    }

    private val progressNotLearnedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ThemeUtils.resolveColor(context, R.attr.colorProgressBarBackground)
        style = Paint.Style.STROKE
        strokeWidth = ThemeUtils.dimenPx(context, R.dimen.progressBarLineWidthNormal).toFloat()
    }

    /**
     * Round caps give partial strokes rounded ends; this width and the learned width come from
     * their own dimens and can differ from the track.
     */
    private val progressIsLearningPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ThemeUtils.resolveColor(context, R.attr.colorProgressBarLearning)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = ThemeUtils.dimenPx(context, R.dimen.progressBarLineWidthLearning).toFloat()
    }

    private val progressHaveLearnedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ThemeUtils.resolveColor(context, R.attr.colorProgressBar)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = ThemeUtils.dimenPx(context, R.dimen.progressBarLineWidthLearned).toFloat()
    }

    private val leitnerNeedToLearnWordsPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ThemeUtils.resolveColor(context, R.attr.colorProgressBarNotificationBackground)
        style = Paint.Style.FILL
    }

    /**
     * Digits use the background colour, so they read as cut out of the filled badge.
     */
    private val leitnerNeedToLearnWordsTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ThemeUtils.resolveColor(context, R.attr.background_color)
        style = Paint.Style.FILL
        typeface = Typeface.create("sans-serif", Typeface.BOLD)
        textSize = context.resources.getDimensionPixelSize(R.dimen.textSizeForLeitnerNeedWordsToLearn).toFloat()
    }
    /**
     * Padded content bounds, rewritten at the start of every onDraw; the draw helpers read them,
     * so they only hold valid values during or after a draw.
     */
    protected var mXBegin: Int = 0
    protected var mXEnd: Int = 0
    protected var mYBegin: Int = 0
    protected var mYEnd: Int = 0
    protected var mWidth: Int = 0
    protected var mHeight: Int = 0
    /**
     * Percentages from 0 to 100, derived by setProgressInfo from the raw counts below.
     */
    protected var mProgressGameLearning: Int = 0
    protected var mProgressLeitnerLearning: Int = 0
    protected var mProgressHaveLearned: Int = 0
    protected var mProgressNotLearned: Int = 0
    protected var mIsGameLearningWords: Int = 0
    protected var mIsLeitnerLearningWords: Int = 0
    protected var mHaveLearnedWords: Int = 0
    protected var mNotLearnedWords: Int = 0
    /**
     * Percentage drawn as the learned layer and shown in the label; nothing clamps it.
     */
    protected var progressValue: Int = 0
    /**
     * The badge is drawn only while this is above zero.
     */
    protected var mLeitnerNeedToLearnWord = 0
    protected var mDisabledMode: Boolean = false
    protected var progressText: TextView
    protected var imageViewTriangle: ImageView

    /**
     * FrameLayout, as a ViewGroup, skips onDraw unless setWillNotDraw(false) is called, and this
     * view does all its drawing there.
     */
    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        progressText = findViewById(R.id.progress_text)
        imageViewTriangle = findViewById(R.id.triangle_icon)
        setWillNotDraw(false)
    }

    fun getDisableMode(): Boolean {
        return mDisabledMode
    }

    /**
     * Does not invalidate, so the change shows on the next draw.
     */
    fun setDisableMode(mode: Boolean) {
        mDisabledMode = mode
    }

    /**
     * The layout must contain progress_text and triangle_icon; init calls this during base
     * construction, so an override must not read its own class's fields.
     */
    protected open fun getLayoutId(): Int {
        return R.layout.view_classic_progress_bar
    }

    private fun updateTriangle() {
        val triangleColor = if (mDisabledMode) {
            applyAlpha(96, ThemeUtils.resolveColor(context, R.attr.colorDisabledText))
        } else {
            applyAlpha(204, ThemeUtils.resolveColor(context, R.attr.colorProgressBar))
        }
        // SRC_IN keeps the icon's shape and replaces its colours with the tint.
        imageViewTriangle.setColorFilter(triangleColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Keeps the RGB of baseColor and replaces its alpha; e.g. alpha 204 is 80% opaque.
     */
    protected fun applyAlpha(alpha: Int, baseColor: Int): Int {
        val redValue = Color.red(baseColor)
        val blueValue = Color.blue(baseColor)
        val greenValue = Color.green(baseColor)
        return Color.argb(alpha, redValue, greenValue, blueValue)
    }

    /**
     * Top straight segment, inset by half the height at each end so it meets the two arcs.
     */
    protected fun drawPartZero(canvas: Canvas, progressPaint: Paint) {
        val xx = (mHeight / 2f).toInt()
        canvas.drawLine(
            (mXBegin + xx).toFloat(),
            mYBegin.toFloat(),
            (mXEnd - xx).toFloat(),
            mYBegin.toFloat(),
            progressPaint,
        )
    }

    /**
     * Right half-circle in a height-by-height square, sweeping clockwise from the top (-90°) to
     * the bottom.
     */
    protected fun drawPartOne(canvas: Canvas, progressPaint: Paint) {
        canvas.drawArc(
            RectF(
                (mXEnd - mHeight).toFloat(),
                mYBegin.toFloat(),
                mXEnd.toFloat(),
                mYEnd.toFloat(),
            ),
            -90f,
            180f,
            false,
            progressPaint,
        )
    }

    /**
     * Bottom straight segment with the same insets as the top one.
     */
    protected fun drawPartTwo(canvas: Canvas, progressPaint: Paint) {
        val xx = (mHeight / 2f).toInt()
        canvas.drawLine(
            (mXBegin + xx).toFloat(),
            mYEnd.toFloat(),
            (mXEnd - xx).toFloat(),
            mYEnd.toFloat(),
            progressPaint,
        )
    }

    /**
     * Left half-circle, sweeping from the bottom (90°) to the top, which closes the outline.
     */
    protected fun drawPartThree(canvas: Canvas, progressPaint: Paint) {
        canvas.drawArc(
            RectF(
                mXBegin.toFloat(),
                mYBegin.toFloat(),
                (mXBegin + mHeight).toFloat(),
                mYEnd.toFloat(),
            ),
            90f,
            180f,
            false,
            progressPaint,
        )
    }

    /**
     * The length scales the straight span, width minus height; e.g. width 300, height 60, progress
     * 50 gives 120 px starting at x = 30.
     */
    protected fun drawProgressForPartZero(canvas: Canvas, progress: Int, progressPaint: Paint) {
        val xx = (mHeight / 2f).toInt()
        val progressWidth = ((mXEnd - mXBegin - mHeight) * (progress / 100f)).toInt()
        canvas.drawLine(
            (mXBegin + xx).toFloat(),
            mYBegin.toFloat(),
            (mXBegin + xx + progressWidth).toFloat(),
            mYBegin.toFloat(),
            progressPaint,
        )
    }

    protected fun drawProgressForPartOne(canvas: Canvas, progress: Int, progressPaint: Paint) {
        // Truncated to whole degrees; e.g. progress 40 gives 72°.
        val sweepAngle = ((progress / 100f) * 180f).toInt().toFloat()
        canvas.drawArc(
            RectF(
                (mXEnd - mHeight).toFloat(),
                mYBegin.toFloat(),
                mXEnd.toFloat(),
                mYEnd.toFloat(),
            ),
            -90f,
            sweepAngle,
            false,
            progressPaint,
        )
    }

    /**
     * Grows from the right end toward the left, so the fill keeps running clockwise.
     */
    protected fun drawProgressForPartTwo(canvas: Canvas, progress: Int, progressPaint: Paint) {
        val xx = (mHeight / 2f).toInt()
        val progressWidth = ((mXEnd - mXBegin - mHeight) * (progress / 100f)).toInt()
        canvas.drawLine(
            (mXEnd - xx - progressWidth).toFloat(),
            mYEnd.toFloat(),
            (mXEnd - xx).toFloat(),
            mYEnd.toFloat(),
            progressPaint,
        )
    }

    protected fun drawProgressForPartThree(canvas: Canvas, progress: Int, progressPaint: Paint) {
        // Starts at the bottom and grows upward along the left side.
        val sweepAngle = ((progress / 100f) * 180f).toInt().toFloat()
        canvas.drawArc(
            RectF(
                mXBegin.toFloat(),
                mYBegin.toFloat(),
                (mXBegin + mHeight).toFloat(),
                mYEnd.toFloat(),
            ),
            90f,
            sweepAngle,
            false,
            progressPaint,
        )
    }

    protected fun drawProgressForPart(
        canvas: Canvas,
        partNumber: Int,
        progress: Int,
        progressPaint: Paint,
    ) {
        // Any other part number draws nothing, including a negative one from a negative progress.
        when (partNumber) {
            0 -> drawProgressForPartZero(canvas, progress, progressPaint)
            1 -> drawProgressForPartOne(canvas, progress, progressPaint)
            2 -> drawProgressForPartTwo(canvas, progress, progressPaint)
            3 -> drawProgressForPartThree(canvas, progress, progressPaint)
            else -> Unit
        }
    }

    /**
     * Full outline, drawn under the progress layers.
     */
    protected fun drawProgressBackground(canvas: Canvas) {
        val progressPaint = if (mDisabledMode) disabledProgressPaint else progressNotLearnedPaint
        drawPartZero(canvas, progressPaint)
        drawPartOne(canvas, progressPaint)
        drawPartTwo(canvas, progressPaint)
        drawPartThree(canvas, progressPaint)
    }

    // The outline is split into four parts of 25% each: top line, right arc, bottom line, left arc
    protected fun drawProgress(canvas: Canvas, progress: Int, progressPaint: Paint) {
        // E.g. 60 gives currentPart 2, so parts 0 and 1 are drawn whole and part 2 at (60 − 50) ×
        // 4 = 40%. 100 gives 4, clamped to 3, so part 3 is drawn at 100%.
        var percent = progress
        var currentPart = floor(percent / 25f).toInt()
        if (currentPart > 3) {
            currentPart = 3
        }
        repeat(currentPart) { partNumber ->
            drawProgressForPart(canvas, partNumber, 100, progressPaint)
        }
        val progressOfCurrentPart = (percent - 25 * currentPart) * 4
        // At exact multiples of 25 the remainder is 0, and the parts already drawn whole cover the
        // value.
        if (progressOfCurrentPart > 0) {
            drawProgressForPart(canvas, currentPart, progressOfCurrentPart, progressPaint)
        }
    }

    protected open fun updateText() {
        progressText.text = String.format(Locale.getDefault(), "%d%%", progressValue)
        val textColor = ThemeUtils.resolveColor(
            context,
            if (mDisabledMode) R.attr.colorDisabledText else R.attr.colorProgressBarLabelText,
        )
        progressText.setTextColor(textColor)
    }

    protected fun drawLeitnerNeedWordsToLearn(canvas: Canvas) {
        if (mLeitnerNeedToLearnWord > 0) {
            val numberForDisplay = getNumberInCurrentLocale()
            val textWidth = leitnerNeedToLearnWordsTextPaint.measureText(numberForDisplay)
            val textHeightMetrics = leitnerNeedToLearnWordsTextPaint.fontMetrics
            val textHeight = (textHeightMetrics.descent - textHeightMetrics.ascent)
            // The 2 dp of padding keeps the badge slightly taller than the glyphs.
            val contentHeight = textHeight + ThemeUtils.dpToPx(2)
            val parallelogramMinWidth = textWidth + ThemeUtils.dpToPx(8)

            // Size & position
            val parallelogramWidth = if (parallelogramMinWidth < contentHeight) contentHeight else parallelogramMinWidth
            // Places the badge centre 5 dp above one third of the content height, measured from
            // the canvas top and not from mYBegin; the division of the height by 3 is integer.
            val y = (mYEnd - mYBegin) / 3 - (contentHeight / 2 + ThemeUtils.dpToPx(5))
            val parallelogram = RectF(
                (mXEnd - parallelogramWidth),
                y,
                mXEnd.toFloat(),
                (y + contentHeight),
            )
            // One character uses half the height as radius for a full circle; longer text uses 18
            // dp.
            val corner = if (numberForDisplay.length == 1) { contentHeight / 2f } else { ThemeUtils.dpToPx(18).toFloat() }
            canvas.drawRoundRect(parallelogram, corner, corner, leitnerNeedToLearnWordsPaint)
            canvas.drawText(
                numberForDisplay,
                (parallelogram.centerX() - textWidth / 2f),
                (parallelogram.centerY() - (textHeightMetrics.ascent + textHeightMetrics.descent) / 2f),
                leitnerNeedToLearnWordsTextPaint,
            )
        }
    }

    fun setProgress(value: Int) {
        progressValue = value
        invalidate()
    }

    /**
     * E.g. 10, 5, 3, 2 sum to 20 and give 50, 25, 15, 10. Each value is truncated, so the four can
     * total less than 100. All zeros yield NaN, which toInt turns into 0.
     */
    fun setProgressInfo(
        notLearned: Int,
        isGameLearning: Int,
        isLeitnerLearning: Int,
        haveLearned: Int,
    ) {
        mNotLearnedWords = notLearned
        mIsGameLearningWords = isGameLearning
        mIsLeitnerLearningWords = isLeitnerLearning
        mHaveLearnedWords = haveLearned
        val summaryProgress = notLearned + isGameLearning + isLeitnerLearning + haveLearned
        mProgressNotLearned = ((notLearned * 100f) / summaryProgress).toInt()
        mProgressGameLearning = ((isGameLearning * 100f) / summaryProgress).toInt()
        mProgressLeitnerLearning = ((isLeitnerLearning * 100f) / summaryProgress).toInt()
        mProgressHaveLearned = ((haveLearned * 100f) / summaryProgress).toInt()
        invalidate()
    }

    fun setLeitnerNeedToLearnWord(needToLearnWord: Int) {
        mLeitnerNeedToLearnWord = needToLearnWord
    }

    protected fun getNumberInCurrentLocale(): String {
        // Uses the first locale of the resource configuration; older APIs have only the single
        // locale field.
        val currentLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        }
        val formatter = NumberFormat.getInstance(currentLocale)
        // Values above 99 are shown as 99 followed by "+", in locale digits, to bound the badge
        // width.
        return if (mLeitnerNeedToLearnWord > 99) {
            "${formatter.format(99L)}+"
        } else {
            formatter.format(mLeitnerNeedToLearnWord)
        }
    }

    /**
     * The label and tint are refreshed on every draw, so setters that only change state still show
     * on the next frame.
     */
    override fun onDraw(canvas: Canvas) {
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
            // Learning spans everything not in "not learned", clamped to 0..100. The learned
            // stroke is drawn over it, so the learning colour shows only where it reaches past
            // progressValue.
            val progressOfLearning = min(max(100 - mProgressNotLearned, 0), 100)
            drawProgress(canvas, progressOfLearning, progressIsLearningPaint)
            drawProgress(canvas, progressValue, progressHaveLearnedPaint)
        }
        drawLeitnerNeedWordsToLearn(canvas)
    }

}
