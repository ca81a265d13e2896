/*
 * Ties a RoxScreenOperation to the "EditorShowState.PREVIEW_DIRTY" event. The static block puts
 * one handler in the synchrony table and sets an init callback, and both mark the operation dirty.
 * The handler does so on every such event, and the init callback does so only when the caller
 * reports the event at creation. The getters return the static tables, two of which stay empty as
 * filled here.
 */
package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;

public class RoxScreenCalls implements EventAccessorInterface {

    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {

        // Synchrony
        synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxScreenCalls.applyPreviewDirty(eventCaller, target, triggeredOnStart));
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> RoxScreenCalls.initScreen(eventCaller, target, triggeredOnStart);
    }

    private static void applyPreviewDirty(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxScreenOperation typedTarget = (RoxScreenOperation)target;
        typedTarget.flagAsDirty();
        return;
    }

    private static void initScreen(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxScreenOperation typedTarget = (RoxScreenOperation)target;
        // Creation uses the same event key as the synchrony entry. Changing one string without the
        // other would let creation and later updates disagree.
        if(eventCaller.hasEvent("EditorShowState.PREVIEW_DIRTY")) {
            typedTarget.flagAsDirty();
        }
    }

    @Override
    public EventCallback getInitCall() {
        return RoxScreenCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return RoxScreenCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return RoxScreenCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return RoxScreenCalls.workerThreadCalls;
    }
}
