/*
 * Routes two events to a RoxCropMaskOperation. "ProgressState.EXPORT_START" and
 * "TransformSettings.ASPECT" are registered in the synchrony table, and both handlers mark the
 * operation dirty. The init callback flags the operation dirty at creation if the caller has
 * either event. The main-thread and worker-thread tables stay empty as filled here. The tables and
 * the init callback are static, so every instance returns the same objects.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;

public class RoxCropMaskCalls implements EventAccessorInterface {

    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {

        // Synchrony
        synchronyCalls.put("ProgressState.EXPORT_START", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxCropMaskCalls.applyExportStart(eventCaller, target, triggeredOnStart));
        synchronyCalls.put("TransformSettings.ASPECT", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxCropMaskCalls.applyAspect(eventCaller, target, triggeredOnStart));
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> RoxCropMaskCalls.initCropMask(eventCaller, target, triggeredOnStart);
    }

    private static void applyExportStart(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        // The cast throws ClassCastException if the framework passes a target of another type.
        RoxCropMaskOperation typedTarget = (RoxCropMaskOperation)target;
        typedTarget.flagAsDirty();
        return;
    }

    private static void applyAspect(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxCropMaskOperation typedTarget = (RoxCropMaskOperation)target;
        typedTarget.flagAsDirty();
        return;
    }

    private static void initCropMask(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxCropMaskOperation typedTarget = (RoxCropMaskOperation)target;
        // Either event is enough. Because || stops at the first hasEvent that returns true, a
        // caller with both events still causes only one flagAsDirty call.
        if(eventCaller.hasEvent("TransformSettings.ASPECT") || eventCaller.hasEvent("ProgressState.EXPORT_START")) {
            typedTarget.flagAsDirty();
        }
    }

    @Override
    public EventCallback getInitCall() {
        return RoxCropMaskCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return RoxCropMaskCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return RoxCropMaskCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return RoxCropMaskCalls.workerThreadCalls;
    }
}
