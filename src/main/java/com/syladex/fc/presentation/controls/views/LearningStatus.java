/*
 * Draws one circle, centred and sized to fit the view, whose paint depends on the current learning
 * status. New words get a 3 px outline in the disabled text colour. Learned words get a circle
 * filled with the progress colour, and words still in Leitner learning get a fill in the learning
 * colour. setStatus stores the status and requests a redraw, and onDraw picks the matching paint
 * from a map filled once in init.
 */
package com.syladex.fc.presentation.controls.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.syladex.fc.R;
import com.syladex.fc.statistic.sqlite.IState;

import java.util.EnumMap;

import app.util2.AppUtilsKt;

public class LearningStatus extends View {

    private EnumMap<IState.GeneralStatus, Paint> painters = new EnumMap<>(IState.GeneralStatus.class);
    /**
     * Until setStatus is called the view shows the new-words outline.
     */
    private IState.GeneralStatus status = IState.GeneralStatus.NEW_WORDS;

    public LearningStatus(Context context) {
        super(context);
        this.init();
    }

    public LearningStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public LearningStatus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public void init() {
        Paint paintNewWords = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNewWords.setColor(AppUtilsKt.getThemeColor(getContext(), R.attr.colorDisabledText));
        paintNewWords.setStyle(Paint.Style.STROKE);
        paintNewWords.setStrokeWidth(3);
        painters.put(IState.GeneralStatus.NEW_WORDS, paintNewWords);

        Paint paintHaveLearned = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintHaveLearned.setColor(AppUtilsKt.getThemeColor(getContext(), R.attr.colorProgressBar));
        paintHaveLearned.setStyle(Paint.Style.FILL);
        painters.put(IState.GeneralStatus.HAVE_LEARNED, paintHaveLearned);

        Paint paintLearning = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLearning.setColor(AppUtilsKt.getThemeColor(getContext(), R.attr.colorProgressBarLearning));
        paintLearning.setStyle(Paint.Style.FILL);
        paintLearning.setStrokeWidth(3);
        painters.put(IState.GeneralStatus.LEITNER_LEARNING, paintLearning);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerX = 0.5f * getWidth();
        float centerY = 0.5f * getHeight();

        // Taking 1.5 off the radius, half of the 3 px stroke, keeps the outline inside the bounds.
        // A 40 by 30 view has centre (20, 15) and radius 15 - 1.5 = 13.5.
        float radius = Math.min(centerX, centerY) - 1.5F;
        canvas.drawCircle(centerX, centerY, radius, painters.get(status));
    }

    public void setStatus(IState.GeneralStatus status) {
        this.status = status;
        // invalidate schedules onDraw, so the new paint shows on the next frame.
        this.invalidate();
    }
}
