/*
 * Hooks LoadState to two synchrony events, EditorShowState.IS_READY and LoadSettings.SOURCE. Both
 * lead to onEditorShow with the caller's current EditorShowState, and the main-thread and
 * worker-thread maps stay empty. The init callback tests both events with one || check, so
 * onEditorShow runs once rather than twice when both are present. Like the synchrony handlers, it
 * runs inline.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;

/**
 * Event callbacks for {@link LoadState}.
 */
public class LoadStateCalls implements EventAccessorInterface {

    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // Two event keys map to separate handler methods with identical bodies. Changing this
        // reaction means editing both handlers and runInit.
        synchronyCalls.put("EditorShowState.IS_READY", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyIsReady(caller, (ly.img.android.pesdk.backend.model.state.LoadState) target, isResetLoop));

        synchronyCalls.put("LoadSettings.SOURCE", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applySourceLoad(caller, (ly.img.android.pesdk.backend.model.state.LoadState) target, isResetLoop));

    }

    /**
     * Declared after the static block, but as a lambda it resolves runInit only when invoked, so
     * the declaration order has no effect.
     */
    private static EventCallback initCall = (caller, model, isResetLoop) -> runInit(caller, (ly.img.android.pesdk.backend.model.state.LoadState) model, isResetLoop);

    private static void applyIsReady(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.LoadState model, boolean isResetLoop) {
        model.onEditorShow((EditorShowState) caller.getStateModel(EditorShowState.class));
    }

    private static void applySourceLoad(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.LoadState model, boolean isResetLoop) {
        model.onEditorShow((EditorShowState) caller.getStateModel(EditorShowState.class));
    }

    private static void runInit(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.LoadState model, boolean isResetLoop) {
        if (caller.hasEvent("EditorShowState.IS_READY") || caller.hasEvent("LoadSettings.SOURCE")) {
            model.onEditorShow((EditorShowState) caller.getStateModel(EditorShowState.class));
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
