/*
 * Relays sharpness changes to a RoxSharpnessOperation. One synchrony entry, keyed
 * "ColorAdjustmentSettings.SHARPNESS", calls flagAsDirty, and the init callback does the same at
 * creation if the caller has that event. Nothing is added to the main-thread or worker-thread
 * tables. All four getters return static objects, so every instance shares them.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;

public class RoxSharpnessCalls implements EventAccessorInterface {

    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    /**
     * Not final, but assigned only in the static block below.
     */
    private static EventCallback initCall;

    static {

        // Synchrony
        synchronyCalls.put("ColorAdjustmentSettings.SHARPNESS", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxSharpnessCalls.applySharpness(eventCaller, target, triggeredOnStart));
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> RoxSharpnessCalls.initSharpness(eventCaller, target, triggeredOnStart);
    }

    private static void applySharpness(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        // The cast throws ClassCastException if the framework hands over a target of another type.
        // flagAsDirty is the handler's only effect.
        RoxSharpnessOperation typedTarget = (RoxSharpnessOperation)target;
        typedTarget.flagAsDirty();
        return;
    }

    private static void initSharpness(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxSharpnessOperation typedTarget = (RoxSharpnessOperation)target;
        if(eventCaller.hasEvent("ColorAdjustmentSettings.SHARPNESS")) {
            typedTarget.flagAsDirty();
        }
    }

    @Override
    public EventCallback getInitCall() {
        return RoxSharpnessCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return RoxSharpnessCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return RoxSharpnessCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return RoxSharpnessCalls.workerThreadCalls;
    }
}
