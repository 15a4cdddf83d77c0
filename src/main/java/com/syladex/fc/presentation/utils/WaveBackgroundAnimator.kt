/*
 * Paints a view's background with a rounded-rectangle drawable whose horizontal gradient has one
 * soft highlight band, and sweeps that band across the view by moving only the shader's local
 * matrix. attach installs the drawable, keeps it in the view's tag under R.id.textView and calls
 * start. start posts to the view so that its width is known, and startInternal fetches the
 * drawable from the tag and drives updateMatrix from a ValueAnimator. After each sweep the same
 * animator restarts after pauseMs, but only while it is still the stored one, so stop ends the
 * loop by cancelling and clearing it.
 */
package com.syladex.fc.presentation.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.annotation.AttrRes

import app.util2.getThemeColor

import com.syladex.fc.R

/**
 * Универсальная анимация "вертикальной волны" (gradient sweep) для любых View.
 *
 * КЛЮЧЕВОЕ: не используем динамическую пересборку LinearGradient каждый кадр.
 * Вместо этого создаём градиент один раз на размер и анимируем только Matrix translate.
 */
class WaveBackgroundAnimator(
    private val cornerRadiusPx: Float,
    @AttrRes private val baseColorAttr: Int,
    @AttrRes private val waveColorAttr: Int,
    private val durationMs: Long,
    private val pauseMs: Long
) {

    /**
     * The current sweep animator; the restart callback compares itself against this field, so
     * replacing or clearing it ends the old loop.
     */
    private var animator: ValueAnimator? = null
    private var targetView: View? = null

    fun attach(view: View) {
        targetView = view
        applyBackground(view)
        start()
    }

    fun start() {
        val v = targetView ?: return

        // защита от параллельных запусков
        if (animator?.isRunning == true) return

        // Posting defers the start until after layout, so view.width in startInternal is set; the
        // running check is repeated inside because another posted start may have run first.
        v.post {
            val current = targetView
            if (current != null && current.isAttachedToWindow) {
                if (animator?.isRunning == true) return@post
                startInternal(current)
            }
        }
    }

    fun stop() {
        // Cancelling fires onAnimationEnd, but the field is cleared right after, so the delayed
        // restart sees a mismatch and does nothing.
        animator?.cancel()
        animator = null
    }

        private fun applyBackground(view: View) {
            // baseColor вставляем 2 раза с одинаковым цветом — это создаёт "удержание" на краях.
            val baseColor = view.context.getThemeColor(baseColorAttr)
            val waveColor = view.context.getThemeColor(waveColorAttr)

            val blend = 0.7f // 0.3..0.75 как вкус
            // Moves each channel 70% of the way toward the wave colour; for example, base red 0
            // and wave red 200 give 0 + 200 * 0.7 = 140.
            val midSoft = Color.argb(
                (Color.alpha(baseColor) + (Color.alpha(waveColor) - Color.alpha(baseColor)) * blend).toInt(),
                (Color.red(baseColor)   + (Color.red(waveColor)   - Color.red(baseColor))   * blend).toInt(),
                (Color.green(baseColor) + (Color.green(waveColor) - Color.green(baseColor)) * blend).toInt(),
                (Color.blue(baseColor)  + (Color.blue(waveColor)  - Color.blue(baseColor))  * blend).toInt()
            )

            val colors = intArrayOf(
                baseColor,  // 0.00
                baseColor,  // 0.45
                midSoft,    // 0.50 (пик мягко)
                baseColor,  // 0.55
                baseColor   // 1.00
            )

            // The highlight fills only 0.45 to 0.55 of the gradient, a tenth of its length, with
            // the base colour held flat on both sides.
            val positions = floatArrayOf(
                0f,
                0.45f,
                0.50f,
                0.55f,
                1f
            )

            val drawable = object : Drawable(), DrawableWithMatrixUpdater {

                private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                private val shaderMatrix = Matrix()
                private var shader: LinearGradient? = null

                override fun onBoundsChange(bounds: Rect) {
                    val w = bounds.width().toFloat().coerceAtLeast(1f)
                    // The gradient runs from -w to 2w, three widths long, so with no translation
                    // the peak at 0.5 sits at -w + 1.5w = w/2, the centre; clamping the width to
                    // at least 1 keeps the endpoints apart.
                    shader = LinearGradient(
                        -w, 0f, w * 2f, 0f,
                        colors,
                        positions,
                        Shader.TileMode.CLAMP
                    )
                    paint.shader = shader
                }

                override fun draw(canvas: Canvas) {
                    val rect = RectF(bounds)
                    canvas.drawRoundRect(rect, cornerRadiusPx, cornerRadiusPx, paint)
                }

                override fun setAlpha(alpha: Int) { paint.alpha = alpha }
                override fun setColorFilter(cf: ColorFilter?) { paint.colorFilter = cf }
                @Deprecated("Deprecated in Java")
                override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

                // Shifts the existing gradient instead of rebuilding it; a translation of -w puts
                // the peak at -w/2, left of the view, and +w puts it at 1.5w, right of it.
                override fun updateMatrix(translationX: Float) {
                    shaderMatrix.setTranslate(translationX, 0f)
                    shader?.setLocalMatrix(shaderMatrix)
                    invalidateSelf()
                }
            }

            // The tag lets startInternal reach this drawable's updateMatrix later.
            view.setTag(R.id.textView, drawable)
            view.background = drawable
        }

    private fun startInternal(view: View) {
        // Without a drawable stored by attach there is nothing to move, so no animator is created.
        val updater = view.getTag(R.id.textView) as? DrawableWithMatrixUpdater ?: return
        // For a view 300 wide the translation runs from -300 to 300, carrying the peak from -150
        // to 450, fully across the view.
        val w = view.width.toFloat().coerceAtLeast(1f)
        val startX = -w
        val endX = w

        animator?.cancel()

        val a = ValueAnimator.ofFloat(startX, endX).apply {
            duration = durationMs
            // One pass only; the pause between passes comes from the end listener restarting it.
            repeatCount = 0
            interpolator = LinearInterpolator()

            addUpdateListener { animation ->
                updater.updateMatrix(animation.animatedValue as Float)
            }

            addListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(anim: Animator) {
                        // перезапускаем тот же аниматор после паузы, если он всё ещё текущий и View прикреплён
                        view.postDelayed({
                            // The identity check keeps a cancelled or replaced animator from
                            // restarting itself.
                            if (view.isAttachedToWindow && this@WaveBackgroundAnimator.animator === this@apply) {
                                this@apply.start()
                            }
                        }, pauseMs)
                    }
                }
            )
        }

        animator = a
        a.start()
    }

    /** Контракт для сдвига матрицы шейдера */
    interface DrawableWithMatrixUpdater {
        fun updateMatrix(translationX: Float)
    }
}
