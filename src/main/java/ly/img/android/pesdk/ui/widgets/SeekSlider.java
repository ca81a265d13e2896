package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * A horizontal slider over the range [min, max]. The track is filled from the neutral start point
 * to the value. A drag maps the finger's x position onto the range, rounds it to the step grid
 * (when steps are set) and pulls it onto the snap value when it comes close. The listener hears
 * every changed value while dragging and the final value on release. Values set in code are only
 * clamped into the range.
 */
public class SeekSlider extends View {

    /**
     * Told of the values the user drags the slider to.
     */
    public interface OnSeekBarChangeListener {
        /** Each change of the value by a drag. */
        void onSeekBarChanged(SeekSlider slider, float value);

        /** The value at the end of a drag. */
        void onSeekBarReleased(SeekSlider slider, float value);
    }

    /** Part of the range, either side of the snap value, within which a dragged value snaps. */
    private static final float SNAP_RANGE = 0.04f;

    private float min = 0f;
    private float max = 1f;
    private float value = 0f;
    private int steps = 0;
    private float snapValue = Float.NaN;
    private float neutralStartPoint = 0f;
    private Function1<Float, String> labelFormatter = null;
    private OnSeekBarChangeListener listener = null;

    private final float density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekSlider(Context context) {
        this(context, null, 0);
    }

    public SeekSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0x66FFFFFF);
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setStrokeWidth(2 * density);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(0xFFFFFFFF);
        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setTextSize(12 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setValue(value);
    }

    public float getValue() {
        return value;
    }

    /**
     * Sets the value without telling the listener, clamped into the range.
     */
    public void setValue(float value) {
        this.value = clamp(value);
        invalidate();
    }

    /**
     * Divides the range into this many equal steps that dragged values round to; 0 turns the
     * grid off.
     */
    public void setSteps(int steps) {
        this.steps = steps;
    }

    public float getSnapValue() {
        return snapValue;
    }

    /**
     * A dragged value this close to [snapValue] (4 % of the range) becomes it; NaN snaps nowhere.
     */
    public void setSnapValue(float snapValue) {
        this.snapValue = snapValue;
    }

    public float getNeutralStartPoint() {
        return neutralStartPoint;
    }

    /**
     * The value the fill starts from.
     */
    public void setNeutralStartPoint(float neutralStartPoint) {
        this.neutralStartPoint = neutralStartPoint;
        invalidate();
    }

    public Function1<Float, String> getLabelFormatter() {
        return labelFormatter;
    }

    /**
     * Gives the text shown over the thumb for a value; without one no label is drawn.
     */
    public void setLabelFormatter(Function1<Float, String> labelFormatter) {
        this.labelFormatter = labelFormatter;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float clamp(float v) {
        float low = Math.min(min, max);
        float high = Math.max(min, max);
        return Math.max(low, Math.min(high, v));
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackWidth() {
        return Math.max(getWidth() - getPaddingRight() - thumbRadius() - trackLeft(), 1f);
    }

    private float valueToX(float v) {
        float range = max - min;
        float fraction = range == 0f ? 0f : (clamp(v) - min) / range;
        return trackLeft() + fraction * trackWidth();
    }

    /**
     * The value a finger at x asks for: its place on the track, rounded to the step grid, then
     * pulled onto the snap value when near it.
     */
    private float xToValue(float x) {
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / trackWidth()));
        float range = max - min;
        float v = min + fraction * range;
        if (steps > 0) {
            float step = range / steps;
            v = min + Math.round((v - min) / step) * step;
        }
        if (!Float.isNaN(snapValue) && Math.abs(v - snapValue) <= Math.abs(range) * SNAP_RANGE) {
            v = snapValue;
        }
        return clamp(v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a surrounding scroll view from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the press itself moves the thumb.
            case MotionEvent.ACTION_MOVE: {
                float newValue = xToValue(event.getX());
                if (newValue != value) {
                    value = newValue;
                    invalidate();
                    if (listener != null) {
                        listener.onSeekBarChanged(this, value);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSeekBarReleased(this, value);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = trackLeft();
        canvas.drawLine(left, centerY, left + trackWidth(), centerY, trackPaint);
        float thumbX = valueToX(value);
        canvas.drawLine(valueToX(neutralStartPoint), centerY, thumbX, centerY, fillPaint);
        canvas.drawCircle(thumbX, centerY, thumbRadius(), thumbPaint);
        if (labelFormatter != null) {
            String label = labelFormatter.invoke(value);
            if (label != null) {
                canvas.drawText(label, thumbX, centerY - thumbRadius() - 4 * density, labelPaint);
            }
        }
    }
}
