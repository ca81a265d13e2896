/*
 * Wires settings events to a RoxClarityOperation. The static block fills a string-keyed callback
 * table and an init callback, and the four getters hand these shared static objects to the event
 * framework. A change reported under "ColorAdjustmentSettings.CLARITY" marks the operation dirty.
 * At creation, the operation is marked dirty only if the caller already has that event.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;

public class RoxClarityCalls implements EventAccessorInterface {

    /**
     * Maps an event name to its callback. Keys must match event names exactly, because TreeMap
     * lookup relies on string ordering and equality.
     */
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {

        // Synchrony
        synchronyCalls.put("ColorAdjustmentSettings.CLARITY", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxClarityCalls.applyClarity(eventCaller, target, triggeredOnStart));
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> RoxClarityCalls.initClarity(eventCaller, target, triggeredOnStart);
    }

    private static void applyClarity(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxClarityOperation typedTarget = (RoxClarityOperation)target;
        typedTarget.flagAsDirty();
        return;
    }

    private static void initClarity(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxClarityOperation typedTarget = (RoxClarityOperation)target;
        // Creation mirrors applyClarity: the operation is flagged dirty only when the caller
        // reports the clarity event, and is otherwise left as it is.
        if(eventCaller.hasEvent("ColorAdjustmentSettings.CLARITY")) {
            typedTarget.flagAsDirty();
        }
    }

    @Override
    public EventCallback getInitCall() {
        return RoxClarityCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return RoxClarityCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return RoxClarityCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return RoxClarityCalls.workerThreadCalls;
    }
}
