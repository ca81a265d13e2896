package ly.img.android.pesdk.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import common.ObjectPool;
import common.ObjectPool2;

/**
 * A pooled touch event with its pointer positions in a chosen space: the screen event's positions
 * mapped by the inverse of a transformation (e.g. the canvas transformation, giving image
 * coordinates). A gesture starts when the first finger goes down or the finger count changes;
 * {@link #obtainTransformDifference()} compares the event with the start of its gesture.
 */
public class MotionEvent2 implements ObjectPool {

    private static final ObjectPool2<MotionEvent2> POOL = new ObjectPool2<>(20, MotionEvent2::new);
    private static final long TAP_TIMEOUT = ViewConfiguration.getTapTimeout() * 2L;
    private static final long DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    private static final float TAP_SLOP = 24f;

    // The gesture in progress, in screen coordinates; events arrive on the main thread only.
    private static float[] gesturePoints = new float[0];
    private static long lastTapTime = -1;
    private static final float[] lastTapPoint = new float[2];

    private ObjectPool owner;
    private final Matrix inverse = new Matrix();
    private final Matrix transformation = new Matrix();
    private float[] screenPoints = new float[0];
    private float[] points = new float[0];
    private int actionMasked;
    private boolean gestureStart;
    private boolean tap;
    private boolean doubleTap;

    private MotionEvent2() {
    }

    public static MotionEvent2 obtain(MotionEvent event) {
        return obtain(event, null);
    }

    /**
     * Wraps [event], with positions mapped by the inverse of {@code transformation} (none if null).
     */
    public static MotionEvent2 obtain(MotionEvent event, Matrix transformation) {
        MotionEvent2 result = POOL.obtain();
        int count = event.getPointerCount();
        float[] screen = new float[count * 2];
        for (int i = 0; i < count; i++) {
            screen[i * 2] = event.getX(i);
            screen[i * 2 + 1] = event.getY(i);
        }
        int action = event.getActionMasked();
        boolean start = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP || gesturePoints.length != screen.length;
        boolean tap = false;
        boolean doubleTap = false;
        if (action == MotionEvent.ACTION_UP && gesturePoints.length == 2
                && event.getEventTime() - event.getDownTime() < TAP_TIMEOUT
                && GeometryUtils.distance(gesturePoints[0], gesturePoints[1], screen[0], screen[1]) < TAP_SLOP) {
            tap = true;
            doubleTap = lastTapTime >= 0 && event.getEventTime() - lastTapTime < DOUBLE_TAP_TIMEOUT
                    && GeometryUtils.distance(lastTapPoint[0], lastTapPoint[1], screen[0], screen[1]) < TAP_SLOP * 4;
            lastTapTime = doubleTap ? -1 : event.getEventTime();
            lastTapPoint[0] = screen[0];
            lastTapPoint[1] = screen[1];
        }
        if (action == MotionEvent.ACTION_POINTER_UP) {
            // The lifted finger no longer counts for the new gesture.
            int lifted = event.getActionIndex();
            float[] rest = new float[screen.length - 2];
            for (int i = 0, j = 0; i < count; i++) {
                if (i == lifted) continue;
                rest[j++] = screen[i * 2];
                rest[j++] = screen[i * 2 + 1];
            }
            gesturePoints = rest;
        } else if (start) {
            gesturePoints = screen.clone();
        }
        result.set(screen, transformation, action, start, tap, doubleTap);
        return result;
    }

    private void set(float[] screen, Matrix transformation, int action, boolean start, boolean tap, boolean doubleTap) {
        this.screenPoints = screen;
        this.transformation.reset();
        if (transformation != null) this.transformation.set(transformation);
        this.transformation.invert(inverse);
        this.points = screen.clone();
        inverse.mapPoints(points);
        this.actionMasked = action;
        this.gestureStart = start;
        this.tap = tap;
        this.doubleTap = doubleTap;
    }

    public int getPointerCount() {
        return points.length / 2;
    }

    public int getActionMasked() {
        return actionMasked;
    }

    /** True for the first event of a gesture: a finger went down or up. */
    public boolean isGestureStart() {
        return gestureStart;
    }

    /** True when the last finger went up or the gesture was cancelled. */
    public boolean isGestureEnd() {
        return actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL;
    }

    /** True when the first finger went down. */
    public boolean isStart() {
        return actionMasked == MotionEvent.ACTION_DOWN;
    }

    /** True when the last finger went up. */
    public boolean isRelease() {
        return actionMasked == MotionEvent.ACTION_UP;
    }

    /** A short touch that hardly moved, ending now. */
    public boolean isTapEvent() {
        return tap;
    }

    /** A tap shortly after another tap nearby. */
    public boolean isDoubleTapEvent() {
        return doubleTap;
    }

    public float[] getPosition(int index) {
        return new float[]{points[index * 2], points[index * 2 + 1]};
    }

    /** Writes the first pointer's position into {@code target} and returns it. */
    public float[] readPosition(float[] target) {
        target[0] = points[0];
        target[1] = points[1];
        return target;
    }

    /** The same event in screen coordinates; recycle it. */
    public MotionEvent2 obtainScreenEvent() {
        MotionEvent2 screen = POOL.obtain();
        screen.set(screenPoints, null, actionMasked, gestureStart, tap, doubleTap);
        return screen;
    }

    /** The same event in screen coordinates, recycled with this one. */
    public MotionEvent2 getScreenEvent() {
        if (screenEvent == null) screenEvent = obtainScreenEvent();
        return screenEvent;
    }

    private MotionEvent2 screenEvent;

    /** How the fingers moved since the gesture started, in this event's coordinates; recycle it. */
    public TransformDifference obtainTransformDifference() {
        TransformDifference difference = TransformDifference.POOL.obtain();
        float[] start = gesturePoints.clone();
        inverse.mapPoints(start);
        int count = Math.min(start.length, points.length) / 2;
        if (count == 0) return difference;
        float[] startCenter = center(start, count);
        float[] center = center(points, count);
        difference.xDiff = center[0] - startCenter[0];
        difference.yDiff = center[1] - startCenter[1];
        float startSpread = spread(start, count, startCenter);
        difference.scale = startSpread > 0f ? spread(points, count, center) / startSpread : 1f;
        if (count > 1) {
            double startAngle = Math.atan2(start[3] - start[1], start[2] - start[0]);
            double angle = Math.atan2(points[3] - points[1], points[2] - points[0]);
            difference.angle = (float) Math.toDegrees(angle - startAngle);
        }
        return difference;
    }

    private static float[] center(float[] points, int count) {
        float x = 0f;
        float y = 0f;
        for (int i = 0; i < count; i++) {
            x += points[i * 2];
            y += points[i * 2 + 1];
        }
        return new float[]{x / count, y / count};
    }

    private static float spread(float[] points, int count, float[] center) {
        float sum = 0f;
        for (int i = 0; i < count; i++) {
            sum += GeometryUtils.distance(center[0], center[1], points[i * 2], points[i * 2 + 1]);
        }
        return sum / count;
    }

    @Override
    public ObjectPool getOwner() {
        return owner;
    }

    @Override
    public void setOwner(ObjectPool owner) {
        this.owner = owner;
    }

    @Override
    public void reset() {
        if (screenEvent != null) screenEvent.recycle();
        screenEvent = null;
    }

    @Override
    public void recycle() {
        POOL.recycle(this);
    }

    /**
     * The move of the fingers' centre ({@link #xDiff}, {@link #yDiff}), the change of their spread
     * ({@link #scale}) and the turn of the first two ({@link #angle}, degrees) since a gesture
     * started.
     */
    public static class TransformDifference implements ObjectPool {
        static final ObjectPool2<TransformDifference> POOL = new ObjectPool2<>(20, TransformDifference::new);

        public float xDiff;
        public float yDiff;
        public float scale = 1f;
        public float angle;
        private ObjectPool owner;

        @Override
        public ObjectPool getOwner() {
            return owner;
        }

        @Override
        public void setOwner(ObjectPool owner) {
            this.owner = owner;
        }

        @Override
        public void reset() {
            xDiff = 0f;
            yDiff = 0f;
            scale = 1f;
            angle = 0f;
        }

        @Override
        public void recycle() {
            POOL.recycle(this);
        }
    }
}
