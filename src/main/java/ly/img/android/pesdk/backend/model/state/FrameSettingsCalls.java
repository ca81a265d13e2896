/*
 * Wires one event, TransformSettings.ASPECT, to FrameSettings through the synchrony map, leaving
 * the main-thread and worker-thread maps empty. The handler looks up both TransformSettings and
 * AssetConfig from the caller and passes them to onAspectChanged. The init callback makes that
 * same call once when the caller already has the aspect event.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;

/**
 * Event callbacks for {@link FrameSettings}.
 */
public class FrameSettingsCalls implements EventAccessorInterface {

    /**
     * Only synchronyCalls gets an entry, so the other two getters return empty maps.
     */
    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        synchronyCalls.put("TransformSettings.ASPECT", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyAspect(caller, (ly.img.android.pesdk.backend.model.state.FrameSettings) target, isResetLoop));

    }

    private static EventCallback initCall = (caller, model, isResetLoop) -> runInit(caller, (ly.img.android.pesdk.backend.model.state.FrameSettings) model, isResetLoop);

    private static void applyAspect(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.FrameSettings model, boolean isResetLoop) {
        model.onAspectChanged((TransformSettings) caller.getStateModel(TransformSettings.class), (AssetConfig) caller.getStateModel(AssetConfig.class));
    }

    private static void runInit(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.FrameSettings model, boolean isResetLoop) {
        // Runs inline, matching the event's place in the synchrony map.
        if (caller.hasEvent("TransformSettings.ASPECT")) {
            model.onAspectChanged((TransformSettings) caller.getStateModel(TransformSettings.class), (AssetConfig) caller.getStateModel(AssetConfig.class));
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
