/*
 * Forwards EditorShowState.IMAGE_RECT to LayerListSettings.onImageRectChanged, passing the
 * caller's current EditorShowState. The entry sits in the main-thread map. For init, runInit posts
 * a LayerListSettingsTask through ThreadUtils.runOnMainThread when the caller already has the
 * event, and that task does the same lookup and call when it runs.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event callbacks for {@link LayerListSettings}.
 */
public class LayerListSettingsCalls implements EventAccessorInterface {

    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        mainThreadCalls.put("EditorShowState.IMAGE_RECT", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyImageRect(caller, (ly.img.android.pesdk.backend.model.state.LayerListSettings) target, isResetLoop));

    }

    private static EventCallback initCall = (caller, model, isResetLoop) -> runInit(caller, (ly.img.android.pesdk.backend.model.state.LayerListSettings) model, isResetLoop);

    private static void applyImageRect(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.LayerListSettings model, boolean isResetLoop) {
        // The EditorShowState is fetched from the caller each time the handler runs, so it
        // receives whatever model the caller holds at that moment.
        model.onImageRectChanged((EditorShowState) caller.getStateModel(EditorShowState.class));
    }

    private static void runInit(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.LayerListSettings model, boolean isResetLoop) {
        if (caller.hasEvent("EditorShowState.IMAGE_RECT")) {
            // The task keeps the caller, not the EditorShowState, so the lookup happens only when
            // the posted task runs.
            ThreadUtils.runOnMainThread(new LayerListSettingsTask(model, caller));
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
