/*
 * Hooks a RoxLoadOperation to image-area changes. The only entry goes in the worker-thread table
 * under "EditorShowState.IMAGE_RECT", while the synchrony and main-thread tables stay empty as
 * filled here. Its handler calls reloadSource unless the callback is flagged triggeredOnStart. The
 * init callback casts the target and does nothing else.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;

public class RoxLoadCalls implements EventAccessorInterface {

    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {

        // Worker Thread
        workerThreadCalls.put("EditorShowState.IMAGE_RECT", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxLoadCalls.applyImageRect(eventCaller, target, triggeredOnStart));
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> RoxLoadCalls.initLoadOperation(eventCaller, target, triggeredOnStart);
    }

    private static void applyImageRect(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxLoadOperation typedTarget = (RoxLoadOperation)target;
        // A call with triggeredOnStart set to true returns before reloadSource, so the source is
        // reloaded only for events delivered with that flag false.
        if (triggeredOnStart) {
            return;
        }
        typedTarget.reloadSource();
        return;
    }

    private static void initLoadOperation(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxLoadOperation typedTarget = (RoxLoadOperation)target;
    }

    @Override
    public EventCallback getInitCall() {
        return RoxLoadCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return RoxLoadCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return RoxLoadCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return RoxLoadCalls.workerThreadCalls;
    }
}
