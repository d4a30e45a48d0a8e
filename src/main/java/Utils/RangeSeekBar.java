/*
 * A two-thumb range slider over [absoluteMin, absoluteMax]. The thumbs are stored as fractions
 * from 0 to 1, and helper methods turn these into screen x positions and back into rounded values.
 * A touch goes through onTouchEvent: ACTION_DOWN picks a thumb with thumbAt, MOVE and UP shift it
 * through moveThumb, and the listener gets the values during the drag or once on release. The
 * setters and moveThumb clamp so normalizedMin never exceeds normalizedMax.
 */
package Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range inside [min, max]. A thumb is dragged by touch and the
 * lower one never passes the upper one. Values come back rounded to Integer, as its caller uses.
 */
public class RangeSeekBar<T extends Number> extends View {
    // BOTH_THUMBS: the thumbs share a spot, and the first move tells which one is meant.
    static final int NO_THUMB = 0, MIN_THUMB = 1, MAX_THUMB = 2, BOTH_THUMBS = 3;

    /**
     * Hears the chosen range on release, and while dragging when setNotifyWhileDragging(true).
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * The bar is passed too, so one listener can serve several bars.
         */
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Kept as doubles so any Number type can be mapped to a fraction.
     */
    double absoluteMin, absoluteMax;
    // Thumb places as fractions of the bar, 0 at min and 1 at max.
    double normalizedMin = 0d, normalizedMax = 1d;
    /**
     * Set on ACTION_DOWN and reset on release; onDraw reads it to show the pressed thumb darker.
     */
    int pressedThumb = NO_THUMB;
    boolean notifyWhileDragging = false;
    OnRangeSeekBarChangeListener<T> listener;
    /**
     * Also the margin at each end of the track, so a thumb at 0 or 1 stays fully inside the view.
     */
    float thumbRadius;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        absoluteMin = absoluteMinValue.doubleValue();
        absoluteMax = absoluteMaxValue.doubleValue();
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the max thumb, so setting a min above the current max puts both thumbs on the
        // same spot.
        normalizedMin = Math.min(valueToNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(valueToNormalized(value), normalizedMin);
        invalidate();
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    double valueToNormalized(T value) {
        if (absoluteMax == absoluteMin) {
            // Equal bounds would divide by zero, so every value maps to the left end.
            return 0d;
        }
        // With bounds 0 and 200, a value of 50 gives 0.25; 250 would give 1.25 and is clamped to
        // 1.
        double normalized = (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
        return Math.min(1d, Math.max(0d, normalized));
    }

    @SuppressWarnings("unchecked")
    T normalizedToValue(double normalized) {
        double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
        // Always an Integer, whatever T is: 0.333 of 0..200 gives 66.6, rounded to 67.
        return (T) Integer.valueOf((int) Math.round(value));
    }

    float normalizedToScreen(double normalized) {
        // With a 300 px width and a 24 px radius the usable track is 252 px, so 0.5 lands at 24 +
        // 126 = 150.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    double screenToNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout the width is 0, so any touch maps to the left end instead of dividing by a
        // non-positive width.
        if (width <= 0) {
            return 0d;
        }
        return Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
    }

    /**
     * The thumb under x, the nearer when both are.
     */
    int thumbAt(float x) {
        float toMin = Math.abs(x - normalizedToScreen(normalizedMin));
        float toMax = Math.abs(x - normalizedToScreen(normalizedMax));
        // A touch counts only within two radii of the nearer thumb's centre.
        if (Math.min(toMin, toMax) > thumbRadius * 2) {
            return NO_THUMB;
        }
        // Equal distances happen when the thumbs share a spot; the choice is put off until the
        // first move.
        if (toMin == toMax) {
            return BOTH_THUMBS;
        }
        return toMin < toMax ? MIN_THUMB : MAX_THUMB;
    }

    void moveThumb(float x) {
        double normalized = screenToNormalized(x);
        if (pressedThumb == BOTH_THUMBS) {
            // A move to the left of the shared spot takes the min thumb; any other move, including
            // none, takes the max thumb.
            pressedThumb = normalized < normalizedMin ? MIN_THUMB : MAX_THUMB;
        }
        if (pressedThumb == MIN_THUMB) {
            normalizedMin = Math.min(normalized, normalizedMax);
        } else {
            // Each thumb stops at the other, so the range never turns over.
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
    }

    void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMin), normalizedToValue(normalizedMax));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = thumbAt(event.getX());
                if (pressedThumb == NO_THUMB) {
                    // A touch away from both thumbs gets the default View handling.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture during a horizontal
                    // drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NO_THUMB) {
                    moveThumb(event.getX());
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NO_THUMB) {
                    // A cancel leaves the thumb where the last move put it.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveThumb(event.getX());
                    }
                    pressedThumb = NO_THUMB;
                    setPressed(false);
                    // The listener always hears about a release, whether or not it also heard
                    // during the drag.
                    notifyListener();
                }
                break;
        }
        // Returning true keeps the following MOVE and UP events of a gesture that started on a
        // thumb.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (200 * getResources().getDisplayMetrics().density);
        // 200 dp is used only when the parent sets no width limit; otherwise the offered width is
        // taken as it is.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Tall enough for one thumb, plus vertical padding.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        // The grey line spans the whole track between the end margins; the blue line drawn next
        // covers the chosen range.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.parseColor("#075095"));
        canvas.drawLine(minX, y, maxX, y, paint);
        drawThumb(canvas, minX, y, pressedThumb == MIN_THUMB);
        drawThumb(canvas, maxX, y, pressedThumb == MAX_THUMB);
    }

    // A pressed thumb is filled dark blue, a resting one light blue.
    void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setColor(Color.parseColor(pressed ? "#075095" : "#8AB4E0"));
        canvas.drawCircle(x, y, thumbRadius, paint);
    }
}
