/*
 * Passes LoadState.SOURCE_INFO to TransformSettings.onSourceInfoLoaded with the caller's current
 * LoadState, registered only in the main-thread map. For init, runInit wraps the same lookup and
 * call in a TransformSettingsLoadTask and posts it with ThreadUtils.runOnMainThread when the
 * caller already reports the event. Both paths therefore take the main-thread route.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event callbacks for {@link TransformSettings}.
 */
public class TransformSettingsCalls implements EventAccessorInterface {

    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // The same event key is also registered by EditorShowStateCalls (worker-thread map),
        // VideoCompositionCalls (main-thread map) and VideoStateCalls (synchrony map), so one
        // event reaches several models by different routes.
        mainThreadCalls.put("LoadState.SOURCE_INFO", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> loadSourceInfo(caller, (ly.img.android.pesdk.backend.model.state.TransformSettings) target, isResetLoop));

    }

    private static EventCallback initCall = (caller, model, isResetLoop) -> runInit(caller, (ly.img.android.pesdk.backend.model.state.TransformSettings) model, isResetLoop);

    private static void loadSourceInfo(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.TransformSettings model, boolean isResetLoop) {
        model.onSourceInfoLoaded((LoadState) caller.getStateModel(LoadState.class));
    }

    private static void runInit(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.TransformSettings model, boolean isResetLoop) {
        if (caller.hasEvent("LoadState.SOURCE_INFO")) {
            ThreadUtils.runOnMainThread(new TransformSettingsLoadTask(model, caller));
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
