/*
 * Maps watermark settings events to a RoxWatermarkOperation, each with its own reaction. Four
 * synchrony entries cover alignment, image, inset and size. Alignment and inset call invalidate, a
 * new image calls reset, and a size change calls requestRebuild. The init callback only casts the
 * target and checks no events, so creation triggers none of these calls. The main-thread and
 * worker-thread tables stay empty as filled here.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;

public class RoxWatermarkCalls implements EventAccessorInterface {

    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {

        // Synchrony
        synchronyCalls.put("WatermarkSettings.ALIGNMENT", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxWatermarkCalls.applyAlignment(eventCaller, target, triggeredOnStart));
        // A changed image goes to reset rather than invalidate; it is the only key in this table
        // that does.
        synchronyCalls.put("WatermarkSettings.IMAGE", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxWatermarkCalls.applyImage(eventCaller, target, triggeredOnStart));
        synchronyCalls.put("WatermarkSettings.INSET", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxWatermarkCalls.applyInset(eventCaller, target, triggeredOnStart));
        // A size change leads to requestRebuild, which differs from both the invalidate used for
        // the placement keys and the reset used for the image.
        synchronyCalls.put("WatermarkSettings.SIZE", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxWatermarkCalls.applySize(eventCaller, target, triggeredOnStart));
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> RoxWatermarkCalls.initWatermark(eventCaller, target, triggeredOnStart);
    }

    private static void applyAlignment(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxWatermarkOperation typedTarget = (RoxWatermarkOperation)target;
        typedTarget.invalidate();
        return;
    }

    private static void applyImage(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxWatermarkOperation typedTarget = (RoxWatermarkOperation)target;
        typedTarget.reset();
        return;
    }

    /**
     * This is the same call as applyAlignment, so both placement settings take the invalidate
     * path, and a change to one should be checked against the other.
     */
    private static void applyInset(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxWatermarkOperation typedTarget = (RoxWatermarkOperation)target;
        typedTarget.invalidate();
        return;
    }

    private static void applySize(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxWatermarkOperation typedTarget = (RoxWatermarkOperation)target;
        typedTarget.requestRebuild();
        return;
    }

    private static void initWatermark(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxWatermarkOperation typedTarget = (RoxWatermarkOperation)target;
    }

    /**
     * Returns the static init callback, which every instance shares.
     */
    @Override
    public EventCallback getInitCall() {
        return RoxWatermarkCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return RoxWatermarkCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return RoxWatermarkCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return RoxWatermarkCalls.workerThreadCalls;
    }
}
