/*
 * Draws one centred circle whose paint is chosen by a learning status. New words get a thin
 * outline in the disabled-text theme colour, while learned and Leitner-learning words get filled
 * circles in two progress-bar theme colours. setStatus stores the status and invalidates the view,
 * so the next draw picks the matching paint.
 */
package com.syladex.fc.controls.views;

import U2.ResourceHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.syladex.fc.R;
import com.syladex.fc.statistic.sqlite.IState;

import java.util.EnumMap;

public class LearningStatus extends View {

    /**
     * Filled once by init from theme attributes, so theme colours are resolved only at
     * construction.
     */
    private EnumMap<IState.GeneralStatus, Paint> painters = new EnumMap<IState.GeneralStatus, Paint>(IState.GeneralStatus.class);

    private IState.GeneralStatus status = IState.GeneralStatus.NEW_WORDS;

    public LearningStatus(Context context) {
        super(context);
        init();
    }

    public LearningStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LearningStatus(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ResourceHelper.INSTANCE.getThemeColor(this.getContext(), R.attr.colorDisabledText));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        painters.put(IState.GeneralStatus.NEW_WORDS, paint);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ResourceHelper.INSTANCE.getThemeColor(this.getContext(), R.attr.colorProgressBar));
        paint.setStyle(Paint.Style.FILL);
        painters.put(IState.GeneralStatus.HAVE_LEARNED, paint);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ResourceHelper.INSTANCE.getThemeColor(this.getContext(), R.attr.colorProgressBarLearning));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
        painters.put(IState.GeneralStatus.LEITNER_LEARNING, paint);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() * 0.5f;
        float y = getHeight() * 0.5f;
        // The radius is half the shorter side less 1.5 px, which is half of the 3 px stroke,
        // keeping the outline inside the bounds. A 40 by 30 view draws at (20, 15) with radius
        // 13.5.
        float radius = Math.min(x, y) - 1.5f;
        canvas.drawCircle(x, y, radius, painters.get(status));
    }

    public void setStatus(IState.GeneralStatus status) {
        this.status = status;
        invalidate();
    }
}
