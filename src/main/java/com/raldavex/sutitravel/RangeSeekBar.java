package com.raldavex.sutitravel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs that select a range between the adapter's minimum and maximum. Thumbs sit
 * at normalized positions from 0 (adapter minimum) to 1 (adapter maximum); the selected values are
 * those positions mapped onto the adapter range, the minimum rounded down and the maximum up, so the
 * whole range keeps values with decimals at either end (fares such as 4999.5). The listener hears
 * of a change when a drag ends, or on every move with setNotifyWhileDragging(true).
 */
public class RangeSeekBar extends View {

    /**
     * Supplies the values at the two ends of the bar.
     */
    public interface RangeAdapter {
        double getMinRangeValue();

        double getMaxRangeValue();
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue);
    }

    private static final int NO_THUMB = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private RangeAdapter adapter;
    private OnRangeSeekBarChangeListener listener;
    private boolean notifyWhileDragging = false;
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private int pressedThumb = NO_THUMB;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float barHeight;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        barHeight = 4 * density;
    }

    public void setAdapter(RangeAdapter adapter) {
        this.adapter = adapter;
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedMinValue() {
        return (int) Math.floor(valueOf(normalizedMinValue));
    }

    public int getSelectedMaxValue() {
        return (int) Math.ceil(valueOf(normalizedMaxValue));
    }

    public double getSafeNormalizedMinValue() {
        return normalizedMinValue;
    }

    public double getSafeNormalizedMaxValue() {
        return normalizedMaxValue;
    }

    /**
     * Moves the left thumb to value, kept within 0..1. A value past the right thumb moves that
     * thumb along, so the two positions can be restored in either order.
     */
    public void setSafeNormalizedMinValue(double value) {
        normalizedMinValue = Math.max(0d, Math.min(1d, value));
        if (normalizedMaxValue < normalizedMinValue)
            normalizedMaxValue = normalizedMinValue;
        invalidate();
    }

    /**
     * Moves the right thumb to value, kept within 0..1; a value before the left thumb moves that
     * thumb along.
     */
    public void setSafeNormalizedMaxValue(double value) {
        normalizedMaxValue = Math.max(0d, Math.min(1d, value));
        if (normalizedMinValue > normalizedMaxValue)
            normalizedMinValue = normalizedMaxValue;
        invalidate();
    }

    /**
     * Puts both thumbs back at the ends, selecting the whole range.
     */
    public void invalidateSeekBar() {
        invalidateManualSeekBar(0d, 1d);
    }

    /**
     * Places the thumbs at the given normalized positions.
     */
    public void invalidateManualSeekBar(double normalizedMin, double normalizedMax) {
        normalizedMinValue = 0d;
        normalizedMaxValue = 1d;
        setSafeNormalizedMinValue(normalizedMin);
        setSafeNormalizedMaxValue(normalizedMax);
    }

    private double valueOf(double normalized) {
        double min = adapter.getMinRangeValue();
        double max = adapter.getMaxRangeValue();
        return min + normalized * (max - min);
    }

    private float barStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barWidth() {
        return getWidth() - getPaddingRight() - thumbRadius - barStart();
    }

    private float toScreen(double normalized) {
        return (float) (barStart() + normalized * barWidth());
    }

    private double toNormalized(float x) {
        if (barWidth() <= 0)
            return 0d;
        return Math.max(0d, Math.min(1d, (x - barStart()) / barWidth()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes all the width offered; the height fits the thumbs unless the layout fixes it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            width = (int) (10 * thumbRadius) + getPaddingLeft() + getPaddingRight();
        int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = toScreen(normalizedMinValue);
        float maxX = toScreen(normalizedMaxValue);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(barStart(), centerY - barHeight / 2, barStart() + barWidth(), centerY + barHeight / 2, paint);

        paint.setColor(Color.parseColor("#2E8B57"));
        canvas.drawRect(minX, centerY - barHeight / 2, maxX, centerY + barHeight / 2, paint);

        drawThumb(canvas, minX, centerY, pressedThumb == MIN_THUMB);
        drawThumb(canvas, maxX, centerY, pressedThumb == MAX_THUMB);
    }

    /**
     * A white circle with a coloured ring; a pressed thumb is filled with the colour.
     */
    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? Color.parseColor("#2E8B57") : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius - barHeight / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barHeight / 2);
        paint.setColor(Color.parseColor("#2E8B57"));
        canvas.drawCircle(x, y, thumbRadius - barHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(event.getX());
                // Keeps the drawer or list around the bar from taking over a sideways drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                trackTouch(event.getX());
                pressedThumb = NO_THUMB;
                invalidate();
                if (!notifyWhileDragging)
                    notifyListener();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = NO_THUMB;
                invalidate();
                if (!notifyWhileDragging)
                    notifyListener();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The thumb closer to x; when both sit at one point, the one that can still move that way.
     */
    private int nearestThumb(float x) {
        float minDistance = Math.abs(x - toScreen(normalizedMinValue));
        float maxDistance = Math.abs(x - toScreen(normalizedMaxValue));
        if (minDistance == maxDistance)
            return x < toScreen(normalizedMinValue) ? MIN_THUMB : MAX_THUMB;
        return minDistance < maxDistance ? MIN_THUMB : MAX_THUMB;
    }

    private void trackTouch(float x) {
        // A thumb stops at the other one rather than passing it.
        double normalized = toNormalized(x);
        if (pressedThumb == MIN_THUMB)
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        else if (pressedThumb == MAX_THUMB)
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        else
            return;
        invalidate();
        if (notifyWhileDragging)
            notifyListener();
    }

    private void notifyListener() {
        if (listener != null)
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
    }
}
