/*
 * Draws one circle whose look shows a learning status: an outline for new words, and a filled
 * circle in one of two other colours for learned and Leitner-learning items. The three paints are
 * built once in init, and onDraw looks up the paint for the current status. setStatus swaps the
 * status and schedules a redraw.
 */
package com.syladex.fc.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.syladex.fc.statistic.sqlite.IState;

import java.util.EnumMap;

import v2.a_2;

public class LearningStatus extends View {

    /**
     * One paint per status; a status without an entry has no paint.
     */
    private EnumMap<IState.GeneralStatus, Paint> painters = new EnumMap<IState.GeneralStatus, Paint>(
            IState.GeneralStatus.class);
    private IState.GeneralStatus status = IState.GeneralStatus.NEW_WORDS;

    public LearningStatus(Context context) {
        super(context);
        init();
    }

    public LearningStatus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LearningStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        brush.setColor(a_2.a.m(getContext(), 2130968929));
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeWidth(3);
        painters.put(IState.GeneralStatus.NEW_WORDS, brush);

        brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        brush.setColor(a_2.a.m(getContext(), 2130968940));
        brush.setStyle(Paint.Style.FILL);
        painters.put(IState.GeneralStatus.HAVE_LEARNED, brush);

        brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        brush.setColor(a_2.a.m(getContext(), 2130968941));
        brush.setStyle(Paint.Style.FILL);
        // The stroke width has no visible effect, because the style is FILL.
        brush.setStrokeWidth(3);
        painters.put(IState.GeneralStatus.LEITNER_LEARNING, brush);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() * 0.5f;
        float y = getHeight() * 0.5f;
        // The radius is half the smaller side minus 1.5, which is half the 3-pixel outline stroke,
        // so the outline stays inside the bounds; a 40×30 view gives centre (20, 15) and radius
        // 13.5.
        canvas.drawCircle(x, y, Math.min(x, y) - 1.5f, painters.get(status));
    }

    public void setStatus(IState.GeneralStatus status) {
        this.status = status;
        // invalidate() schedules a redraw that uses the new status.
        this.invalidate();
    }
}
