// Stand-in for MPAndroidChart's PieChart: a View that keeps the PieData it is given and draws one
// slice per entry in proportion to its value, with the dataset's colours, slice gap and value text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Unlike the library's PieChart, this view handles no touches, so slices cannot be rotated or
 * tapped to highlight.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12 * density);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (PieEntry e : set.getEntries()) total += e.getValue();
        if (total <= 0) return;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // the gap is given in dp along the rim; turn it into degrees
        float gap = (float) Math.toDegrees(set.getSliceSpace() * density / radius);
        float start = 270;
        paint.setTextSize(set.getValueTextSize() * density);
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry e = set.getEntries().get(i);
            float sweep = e.getValue() / total * 360;
            paint.setColor(set.getColor(i));
            // Each slice is drawn as a full wedge, with no centre hole, legend or description,
            // though the library draws all three by default.
            canvas.drawArc(oval, start + gap / 2, Math.max(0, sweep - gap), true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            paint.setColor(set.getValueTextColor());
            canvas.drawText(e.getValue() + " " + e.getLabel(),
                    cx + (float) Math.cos(middle) * radius * 0.6f, cy + (float) Math.sin(middle) * radius * 0.6f, paint);
            start += sweep;
        }
    }
}
