package ly.img.android.pesdk.backend.views;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;

/**
 * Event handler table for EditorStageView: a selected layer sets the canvas gestures, the
 * pipette's update request is answered with the stage's preview and the pipette is drawn again
 * once it has it (the rest comes from LayerCanvasViewCalls).
 */
public class EditorStageViewCalls implements EventAccessorInterface {

    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {

        // Synchrony
        synchronyCalls.put("LayerListSettings.SELECTED_LAYER", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((EditorStageView) target).applyCanvasMode(eventCaller.getStateModel(LayerListSettings.class)));
        synchronyCalls.put("ColorPipetteState.REQUEST_UPDATE", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((EditorStageView) target).updatePipettePreview(eventCaller.getStateModel(ColorPipetteState.class)));
        // Main Thread
        mainThreadCalls.put("ColorPipetteState.PREVIEW", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((EditorStageView) target).invalidateView());
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> ((EditorStageView) target).applyVideoFrameRate(eventCaller.getStateModel(LoadState.class));
    }

    @Override
    public EventCallback getInitCall() {
        return EditorStageViewCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return EditorStageViewCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return EditorStageViewCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return EditorStageViewCalls.workerThreadCalls;
    }
}
