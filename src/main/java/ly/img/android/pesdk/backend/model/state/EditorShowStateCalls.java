/*
 * Routes five event names to EditorShowState handlers, split over three maps that the overridden
 * getters hand out: STATE_REVERTED in the synchrony map, the flip and rotation events in the
 * main-thread map, and the size and source-info events in the worker-thread map. Each map entry is
 * a lambda that casts the generic target to EditorShowState and calls a private static handler.
 * That handler looks up any sibling state it needs from the EventCaller and passes it to the
 * model. The init callback repeats the same reactions for events the caller already reports
 * through hasEvent, posting the crop step as an EditorShowStateTask through
 * ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event callbacks for {@link EditorShowState}.
 */
public class EditorShowStateCalls implements EventAccessorInterface {

    /**
     * A RawCallback takes only caller and model, with no reset-loop flag. It is never called
     * directly here; applyStateReverted and runInit both pass it to caller.schedule, and it
     * refreshes the crop rect when it is invoked.
     */
    private final static EventCaller.RawCallback resetCall = (caller, model) -> resetEditorShow(caller, (ly.img.android.pesdk.backend.model.state.EditorShowState) model);
    /**
     * Raw TreeMaps keyed by event-name strings, each value an EventCallback. The maps are static,
     * so every instance of this class returns the same map objects.
     */
    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        synchronyCalls.put("TransformSettings.STATE_REVERTED", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyStateReverted(caller, (ly.img.android.pesdk.backend.model.state.EditorShowState) target, isResetLoop));

        // Flip and rotation share one reaction: re-applying the crop from the current
        // TransformSettings.
        mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyHorizontalFlip(caller, (ly.img.android.pesdk.backend.model.state.EditorShowState) target, isResetLoop));
        mainThreadCalls.put("TransformSettings.ROTATION", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyRotation(caller, (ly.img.android.pesdk.backend.model.state.EditorShowState) target, isResetLoop));

        workerThreadCalls.put("EditorShowState.CHANGE_SIZE", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyChangeSize(caller, (ly.img.android.pesdk.backend.model.state.EditorShowState) target, isResetLoop));

        workerThreadCalls.put("LoadState.SOURCE_INFO", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyLoadSourceInfoEditor(caller, (ly.img.android.pesdk.backend.model.state.EditorShowState) target, isResetLoop));

    }

    private static EventCallback initCall = (caller, model, isResetLoop) -> runInit(caller, (ly.img.android.pesdk.backend.model.state.EditorShowState) model, isResetLoop);

    private static void resetEditorShow(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.EditorShowState model) {
        model.refreshCropRect();
    }

    private static void applyStateReverted(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.EditorShowState model, boolean isResetLoop) {
        // The 30 here must stay equal to the value passed in runInit, so that a revert seen at
        // init is scheduled the same way as a live one.
        caller.schedule(30, model, resetCall);
    }

    private static void applyHorizontalFlip(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.EditorShowState model, boolean isResetLoop) {
        model.applySettingsCrop((TransformSettings) caller.getStateModel(TransformSettings.class));
    }

    private static void applyRotation(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.EditorShowState model, boolean isResetLoop) {
        model.applySettingsCrop((TransformSettings) caller.getStateModel(TransformSettings.class));
    }

    private static void applyChangeSize(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.EditorShowState model, boolean isResetLoop) {
        model.onLoadStateChanged((LoadState) caller.getStateModel(LoadState.class));
    }

    private static void applyLoadSourceInfoEditor(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.EditorShowState model, boolean isResetLoop) {
        model.onLoadStateChanged((LoadState) caller.getStateModel(LoadState.class));
    }

    private static void runInit(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.EditorShowState model, boolean isResetLoop) {
        // Either transform event leads to the same crop apply, so joining them with || applies it
        // once even when both are present. It is posted as an EditorShowStateTask, matching where
        // these events sit in the main-thread map.
        if (caller.hasEvent("TransformSettings.ROTATION") || caller.hasEvent("TransformSettings.HORIZONTAL_FLIP")) {
            ThreadUtils.runOnMainThread(new EditorShowStateTask(model, caller));
        }
        // Unlike the transform case, these worker-map events are handled inline here, not posted.
        // onLoadStateChanged runs once for either event or both.
        if (caller.hasEvent("EditorShowState.CHANGE_SIZE") || caller.hasEvent("LoadState.SOURCE_INFO")) {
            model.onLoadStateChanged((LoadState) caller.getStateModel(LoadState.class));
        }
        if (caller.hasEvent("TransformSettings.STATE_REVERTED")) {
            caller.schedule(30, model, resetCall);
        }
    }

    @Override
    public EventCallback getInitCall() {
        return initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
