/*
 * Drives VideoCompositionSettings from two load events: LoadSettings.SOURCE in the synchrony map
 * calls setForceReload, and LoadState.SOURCE_INFO in the main-thread map calls ensureVideoSource.
 * The init callback checks the events in that order. It runs setForceReload inline and posts a
 * VideoCompositionLoadTask through ThreadUtils.runOnMainThread for the source info, so each
 * reaction keeps the route of its map entry. Neither handler reads other state from the caller.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event callbacks for {@link VideoCompositionSettings}.
 */
public class VideoCompositionCalls implements EventAccessorInterface {

    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        synchronyCalls.put("LoadSettings.SOURCE", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyLoadSettingsSource(caller, (ly.img.android.pesdk.backend.model.state.VideoCompositionSettings) target, isResetLoop));

        mainThreadCalls.put("LoadState.SOURCE_INFO", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyLoadSourceInfo(caller, (ly.img.android.pesdk.backend.model.state.VideoCompositionSettings) target, isResetLoop));

    }

    private static EventCallback initCall = (caller, model, isResetLoop) -> runInit(caller, (ly.img.android.pesdk.backend.model.state.VideoCompositionSettings) model, isResetLoop);

    private static void applyLoadSettingsSource(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.VideoCompositionSettings model, boolean isResetLoop) {
        model.setForceReload();
    }

    private static void applyLoadSourceInfo(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.VideoCompositionSettings model, boolean isResetLoop) {
        model.ensureVideoSource();
    }

    private static void runInit(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.VideoCompositionSettings model, boolean isResetLoop) {
        // This inline call finishes before the source-info task is even posted, so within init it
        // always precedes that task's ensureVideoSource.
        if (caller.hasEvent("LoadSettings.SOURCE")) {
            model.setForceReload();
        }
        if (caller.hasEvent("LoadState.SOURCE_INFO")) {
            // VideoCompositionLoadTask takes only the model, because ensureVideoSource needs
            // nothing from the caller.
            ThreadUtils.runOnMainThread(new VideoCompositionLoadTask(model));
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
