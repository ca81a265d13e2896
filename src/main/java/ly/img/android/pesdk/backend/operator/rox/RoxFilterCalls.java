/*
 * Connects filter settings changes to a RoxFilterOperation. The keys "FilterSettings.FILTER" and
 * "FilterSettings.INTENSITY" sit in the synchrony table, and both lead to flagAsDirty, so
 * switching the filter and changing its strength trigger the same refresh. At creation, the init
 * callback checks both events and flags the operation once if either is present. The static block
 * fills only the synchrony table and the init callback, and the getters return these static
 * objects.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;

public class RoxFilterCalls implements EventAccessorInterface {

    /**
     * Static and shared across instances. It is filled once, when the class is initialised, before
     * any getter can return it.
     */
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {

        // Synchrony
        synchronyCalls.put("FilterSettings.FILTER", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxFilterCalls.applyFilter(eventCaller, target, triggeredOnStart));
        synchronyCalls.put("FilterSettings.INTENSITY", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxFilterCalls.applyIntensity(eventCaller, target, triggeredOnStart));
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> RoxFilterCalls.initFilter(eventCaller, target, triggeredOnStart);
    }

    private static void applyFilter(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxFilterOperation typedTarget = (RoxFilterOperation)target;
        typedTarget.flagAsDirty();
        return;
    }

    private static void applyIntensity(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxFilterOperation typedTarget = (RoxFilterOperation)target;
        typedTarget.flagAsDirty();
        return;
    }

    private static void initFilter(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxFilterOperation typedTarget = (RoxFilterOperation)target;
        // With ||, a caller that has both events still causes a single flagAsDirty call.
        if(eventCaller.hasEvent("FilterSettings.FILTER") || eventCaller.hasEvent("FilterSettings.INTENSITY")) {
            typedTarget.flagAsDirty();
        }
    }

    @Override
    public EventCallback getInitCall() {
        return RoxFilterCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return RoxFilterCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return RoxFilterCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return RoxFilterCalls.workerThreadCalls;
    }
}
