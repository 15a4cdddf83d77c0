package app.chart.touch;

import android.view.GestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;

import com.github.mikephil.charting.listener.OnChartGestureListener;

public abstract class ChartTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    // текущий режим касания
    public int mode;

    public LineChart chart;
    public OnChartGestureListener listener;
    // дефалтный тач-листенер, поддержка двойных касанний, и долгих нажатий
    public GestureDetector gestureDetector;

}
