package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.TreeSet;

/*
 * Stand-in for MPAndroidChart's BarChart (the library is served by no registry): a plain View that
 * draws the bars of its BarData in onDraw, with the y axis labels and grid lines, the x labels
 * (through the x axis' ValueFormatter, asked only at the x of an entry), value labels above the
 * bars, optional bar shadows and grid background, a growing animation (animateY) and, with
 * setPinchZoom(true), pinch zoom and drag along x. Legend and description keep only their enabled
 * flag and are not drawn.
 */
public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();

    private BarData data;
    private int maxVisibleValueCount = 100;
    private boolean pinchZoom;
    private boolean drawBarShadow;
    private boolean drawGridBackground = true;
    private boolean fitBars;

    private float phaseY = 1f;
    private ValueAnimator animator;

    // Horizontal zoom (1 shows the whole x range) and how far the zoomed content is shifted left.
    private float zoom = 1f;
    private float panPx;
    private float lastTouchX;
    private boolean touchXReset;
    private final RectF content = new RectF();
    private final ScaleGestureDetector scaleDetector;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat numberFormat = new DecimalFormat("#.##");

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(dp(1));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(20f, zoom * detector.getScaleFactor()));
                // Keeps the point under the fingers in place.
                float focus = detector.getFocusX() - content.left;
                panPx = (focus + panPx) * newZoom / zoom - focus;
                zoom = newZoom;
                clampPan();
                invalidate();
                return true;
            }
        });
    }

    public void setData(BarData data) {
        this.data = data;
        zoom = 1f;
        panPx = 0f;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /** Value labels are drawn only while at most this many bars are visible. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
        invalidate();
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    /** Widens the x range by half a bar on each side so the outer bars are not cut. */
    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
        invalidate();
    }

    /** Grows the bars from the baseline to their height over the given time. */
    public void animateY(int durationMillis) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        phaseY = 1f;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        content.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (data == null || entryCount() == 0) return;

        // Ranges of the data.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMinData = 0f, yMaxData = 0f;
        TreeSet<Float> xs = new TreeSet<>();
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMinData = Math.min(yMinData, e.getY());
                yMaxData = Math.max(yMaxData, e.getY());
                xs.add(e.getX());
            }
        }
        float barWidth = data.getBarWidth();
        float xFrom = fitBars ? xMin - barWidth / 2 : xMin;
        float xTo = fitBars ? xMax + barWidth / 2 : xMax;
        if (xTo - xFrom < barWidth) {
            xFrom -= 0.5f;
            xTo += 0.5f;
        }
        Float fixedMin = axisLeft.getAxisMinimum();
        float yMin = fixedMin != null ? fixedMin : yMinData;
        float top = yMaxData > yMin ? yMaxData : yMin + 1f;
        float step = niceStep((top - yMin) / 4f);
        int steps = (int) Math.ceil((top - yMin) / step - 1e-4f);
        float yMax = yMin + steps * step;

        // Room for the axis labels.
        float gap = dp(4);
        float labelWidth = 0f;
        for (int k = 0; k <= steps; k++) {
            float v = yMin + k * step;
            labelWidth = Math.max(labelWidth, textPaint.measureText(format(axisLeft, v)));
        }
        if (axisLeft.isEnabled()) content.left += labelWidth + gap;
        if (axisRight.isEnabled()) content.right -= labelWidth + gap;
        float textHeight = textPaint.getFontSpacing();
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (xAxis.isEnabled()) {
            if (xBottom) content.bottom -= textHeight + gap;
            else content.top += textHeight + gap;
        }
        content.top += textHeight; // room for the value labels of the highest bars
        if (content.width() <= 0 || content.height() <= 0) return;
        clampPan();

        if (drawGridBackground) {
            barPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, barPaint);
        }

        // Y axis: grid lines and labels.
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int k = 0; k <= steps; k++) {
            float v = yMin + k * step;
            float y = yPx(v, yMin, yMax);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
            String label = format(axisLeft, v);
            float baseline = y + textHeight / 3;
            if (axisLeft.isEnabled()) {
                canvas.drawText(label, content.left - gap - textPaint.measureText(label), baseline, textPaint);
            }
            if (axisRight.isEnabled()) {
                canvas.drawText(label, content.right + gap, baseline, textPaint);
            }
        }

        // X axis: a label at the x of each entry, skipped where it would overlap the previous one.
        float lastLabelRight = -Float.MAX_VALUE;
        for (float x : xs) {
            float px = xPx(x, xFrom, xTo);
            if (px < content.left - 1 || px > content.right + 1) continue;
            if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(px, content.top, px, content.bottom, linePaint);
            }
            if (!xAxis.isEnabled()) continue;
            String label = format(xAxis, x);
            float w = textPaint.measureText(label);
            if (px - w / 2 < lastLabelRight + gap) continue;
            lastLabelRight = px + w / 2;
            float baseline = xBottom ? content.bottom + gap - textPaint.ascent() : content.top - textHeight - gap - textPaint.descent();
            canvas.drawText(label, px - w / 2, baseline, textPaint);
        }
        if (xAxis.isEnabled()) {
            float y = xBottom ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, linePaint);
        }

        // Bars, then their values.
        float baseValue = Math.max(yMin, Math.min(0f, yMax));
        float halfBarPx = barWidth / 2 / (xTo - xFrom) * content.width() * zoom;
        int visible = 0;
        canvas.save();
        canvas.clipRect(content.left, content.top - textHeight, content.right, content.bottom);
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float px = xPx(e.getX(), xFrom, xTo);
                if (px + halfBarPx < content.left || px - halfBarPx > content.right) continue;
                visible++;
                if (drawBarShadow) {
                    barPaint.setColor(Color.argb(40, 0, 0, 0));
                    canvas.drawRect(px - halfBarPx, content.top, px + halfBarPx, content.bottom, barPaint);
                }
                float shown = baseValue + (e.getY() - baseValue) * phaseY;
                float yBase = yPx(baseValue, yMin, yMax);
                float yTop = yPx(shown, yMin, yMax);
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(px - halfBarPx, Math.min(yBase, yTop), px + halfBarPx, Math.max(yBase, yTop), barPaint);
            }
        }
        if (visible <= maxVisibleValueCount) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (IBarDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    float px = xPx(e.getX(), xFrom, xTo);
                    if (px < content.left || px > content.right) continue;
                    float yTop = yPx(baseValue + (e.getY() - baseValue) * phaseY, yMin, yMax);
                    float baseline = e.getY() >= baseValue ? yTop - gap / 2 : yTop + gap / 2 - textPaint.ascent();
                    canvas.drawText(numberFormat.format(e.getY()), px, baseline, textPaint);
                }
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pinchZoom || data == null) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                touchXReset = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                touchXReset = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchXReset) {
                    touchXReset = false;
                } else if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    panPx += lastTouchX - event.getX();
                    clampPan();
                    invalidate();
                }
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    private int entryCount() {
        int count = 0;
        for (IBarDataSet set : data.getDataSets()) count += set.getEntryCount();
        return count;
    }

    private float xPx(float x, float xFrom, float xTo) {
        return content.left - panPx + (x - xFrom) / (xTo - xFrom) * content.width() * zoom;
    }

    private float yPx(float y, float yMin, float yMax) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private void clampPan() {
        panPx = Math.max(0f, Math.min(panPx, content.width() * (zoom - 1f)));
    }

    private String format(AxisBase axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value) : numberFormat.format(value);
    }

    /** 1, 2 or 5 times a power of ten, at least the given raw step. */
    private static float niceStep(float raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / magnitude;
        double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
