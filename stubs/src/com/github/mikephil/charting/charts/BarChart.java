// Stand-in for MPAndroidChart's BarChart: a View that keeps the BarData it is given and draws
// each entry as a bar (height from 0 to y, placed by x), the series labels and the description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean pinchZoom = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * Only stored. This View handles no touch at all, so no pinch or other zoom ever happens,
     * unlike the library chart.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    /**
     * Draws only the bars, a grey zero line, a legend row and the description. It draws no axis
     * labels, grid lines or value text above bars, which the library draws by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = 12 * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);
        if (data == null) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float top = textSize, bottom = getHeight() - 2 * textSize, width = getWidth();
        if (minX <= maxX) {
            float slot = width / (maxX - minX + 1);
            float range = maxY - minY == 0 ? 1 : maxY - minY;
            float zeroY = bottom - (0 - minY) / range * (bottom - top);
            for (BarDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntries().size(); i++) {
                    BarEntry e = set.getEntries().get(i);
                    float center = (e.getX() - minX + 0.5f) * slot;
                    float y = bottom - (e.getY() - minY) / range * (bottom - top);
                    paint.setColor(set.getColor(i));
                    canvas.drawRect(center - slot * 0.425f, Math.min(y, zeroY), center + slot * 0.425f, Math.max(y, zeroY), paint);
                }
            }
            paint.setColor(Color.GRAY);
            canvas.drawLine(0, zeroY, width, zeroY, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        float x = 0;
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, getHeight() - textSize, x + textSize * 0.8f, getHeight() - textSize * 0.2f, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), x + textSize, getHeight() - textSize * 0.2f, paint);
            x += textSize * 1.5f + paint.measureText(set.getLabel());
        }
        if (description.isEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), width, getHeight() - textSize * 0.2f, paint);
        }
    }
}
