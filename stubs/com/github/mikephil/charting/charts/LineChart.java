// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, not served): a line chart view
// drawn with the platform Canvas (grid with axis labels, the lines, legend and description). It does not
// zoom, so dragging has nothing to move; the drag flag is kept for its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;
import java.util.Locale;

/**
 * Extends View directly, so none of MPAndroidChart's chart members such as axes, legend,
 * animation, highlighting or markers exist here; the axis layout and the legend are fixed inside
 * onDraw.
 */
public class LineChart extends View {
    private static final int GRID_LINES = 5;
    private final Description description = new Description();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private LineData data;
    private boolean dragEnabled = true;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        fillPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(density / 2);
        gridPaint.setColor(Color.LTGRAY);
        textPaint.setTextSize(10 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public Description getDescription() {
        return description;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Empty but non-null data also shows the no-data text here; MPAndroidChart's Chart shows
        // that text only while its data is null.
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", width / 2, height / 2, textPaint);
            textPaint.setColor(Color.DKGRAY);
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (maxY - minY == 0) {
            minY -= 1;
            maxY += 1;
        }
        if (maxX - minX == 0) {
            maxX += 1;
        }
        float pad = 8 * density;
        float textHeight = textPaint.getFontSpacing();
        float labelWidth = Math.max(textPaint.measureText(format(minY, maxY - minY)),
                textPaint.measureText(format(maxY, maxY - minY)));
        float left = pad + labelWidth + pad / 2;
        float top = pad + textHeight;
        float right = width - pad - textPaint.measureText(format(maxX, maxX - minX)) / 2;
        float bottom = height - pad - textHeight * 2.5f;
        if (right <= left || bottom <= top) {
            return;
        }
        // grid and axis labels
        for (int i = 0; i <= GRID_LINES; i++) {
            float y = bottom - (bottom - top) * i / GRID_LINES;
            float x = left + (right - left) * i / GRID_LINES;
            canvas.drawLine(left, y, right, y, gridPaint);
            canvas.drawLine(x, top, x, bottom, gridPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(format(minY + (maxY - minY) * i / GRID_LINES, maxY - minY), left - pad / 2,
                    y + textHeight / 3, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(format(minX + (maxX - minX) * i / GRID_LINES, maxX - minX), x, bottom + textHeight,
                    textPaint);
        }
        // lines, circles and values; the legend beneath
        float legendX = left;
        float legendY = height - pad;
        float box = textHeight / 2;
        for (LineDataSet set : data.getDataSets()) {
            linePaint.setColor(set.getColor());
            fillPaint.setColor(set.getColor());
            List<Entry> values = set.getValues();
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = values.get(i);
                float x = left + (e.getX() - minX) / (maxX - minX) * (right - left);
                float y = bottom - (e.getY() - minY) / (maxY - minY) * (bottom - top);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, linePaint);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = values.get(i);
                float x = left + (e.getX() - minX) / (maxX - minX) * (right - left);
                float y = bottom - (e.getY() - minY) / (maxY - minY) * (bottom - top);
                if (set.isDrawCirclesEnabled()) {
                    fillPaint.setColor(set.getColor());
                    // Radii are fixed at 4dp for the circle and 2dp for the hole; MPAndroidChart's
                    // LineDataSet sets them per set, with defaults of 8 and 4.
                    canvas.drawCircle(x, y, 4 * density, fillPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        fillPaint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, 2 * density, fillPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format(e.getY(), maxY - minY), x, y - 5 * density, textPaint);
                }
            }
            if (set.getLabel() != null) {
                fillPaint.setColor(set.getColor());
                canvas.drawRect(legendX, legendY - box, legendX + box, legendY, fillPaint);
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(set.getLabel(), legendX + box * 1.5f, legendY, textPaint);
                legendX += box * 3 + textPaint.measureText(set.getLabel());
            }
        }
        if (description.getText() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), right, legendY, textPaint);
        }
    }

    private static String format(float value, float range) {
        return range >= 10 ? String.format(Locale.US, "%.0f", value) : String.format(Locale.US, "%.1f", value);
    }
}
