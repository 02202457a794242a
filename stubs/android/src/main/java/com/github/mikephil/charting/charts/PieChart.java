/* Stand-in for com.github.mikephil.charting.charts.PieChart (MPAndroidChart, not served): a View that
 * keeps its data and settings and draws plain slices, the optional hole with the centre text, and the
 * slice values or labels when asked. Text sizes are in dp. animateY grows the slices in. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    /**
     * The description and legend are only held so callers can configure them. onDraw never draws
     * either, while MPAndroidChart draws both.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private CharSequence centerText = "";
    private boolean drawHole = true, drawEntryLabels = true, usePercentValues;
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK, holeColor = Color.WHITE;
    private float phase = 1f;
    private ValueAnimator animator;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDrawHoleEnabled() { return drawHole; }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }

    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public CharSequence getCenterText() { return centerText; }

    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; }

    public void setCenterTextSize(float sizeDp) { centerTextSize = sizeDp; }

    public void setCenterTextColor(int color) { centerTextColor = color; }

    public void setHoleColor(int color) { holeColor = color; }

    public PieData getData() { return data; }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        if (animator != null) animator.cancel();
        if (durationMillis <= 0) {
            phase = 1f;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f, cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        if (radius <= 0) return;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float holeRadius = drawHole ? radius * 0.5f : 0f;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        // With no data, or with values summing to zero, only the hole and the centre text are
        // drawn. MPAndroidChart instead shows its no-data text when the data is null.
        PieDataSet set = data == null ? null : data.getDataSet();
        List<PieEntry> entries = set == null ? null : set.getEntries();
        float total = 0f;
        if (entries != null) for (PieEntry e : entries) total += Math.abs(e.getValue());
        if (total > 0f) {
            float start = 270f;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = 360f * Math.abs(entries.get(i).getValue()) / total * phase;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, start, sweep, true, paint);
                String text = sliceText(entries.get(i), total);
                if (text != null && sweep > 0f) {
                    double mid = Math.toRadians(start + sweep / 2f);
                    float r = (radius + holeRadius) / 2f;
                    paint.setColor(data.getValueTextColor());
                    paint.setTextSize(data.getValueTextSize() * dp);
                    paint.setTypeface(data.getValueTypeface());
                    canvas.drawText(text, cx + r * (float) Math.cos(mid), cy + r * (float) Math.sin(mid) + paint.getTextSize() / 3f, paint);
                }
                start += sweep;
            }
        }
        // Only the solid hole is drawn, without the translucent circle that MPAndroidChart draws
        // around the hole by default.
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeRadius, paint);
        }
        if (centerText.length() > 0) {
            paint.setColor(centerTextColor);
            paint.setTextSize(centerTextSize * dp);
            paint.setTypeface(null);
            canvas.drawText(centerText.toString(), cx, cy + paint.getTextSize() / 3f, paint);
        }
    }

    /** The slice's label (if entry labels are drawn) and value (if values are drawn), or null. */
    private String sliceText(PieEntry entry, float total) {
        String label = drawEntryLabels ? entry.getLabel() : null;
        String value = null;
        if (data.isDrawValuesEnabled()) {
            float v = usePercentValues ? Math.abs(entry.getValue()) / total * 100f : entry.getValue();
            value = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(v) : String.valueOf(v);
        }
        if (label == null || label.isEmpty()) return value;
        return value == null ? label : label + " " + value;
    }
}
