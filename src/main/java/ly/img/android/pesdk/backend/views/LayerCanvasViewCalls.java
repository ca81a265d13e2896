/*
 * Routes named state events to a LayerCanvasView. Each key names a state class and an event; each
 * value casts the target to LayerCanvasView and calls one of its methods, reading a state model
 * from the event caller where that method needs one. Handlers are grouped into synchrony,
 * main-thread and worker-thread tables plus one creation call, all filled once in the static
 * initializer. The getters hand out these shared maps themselves, not copies.
 */
package ly.img.android.pesdk.backend.views;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;

/**
 * Event handler table for LayerCanvasView: canvas moves and layer changes ask for a new frame,
 * UI invalidation redraws the overlay, the source's frame rate paces the frames.
 */
public class LayerCanvasViewCalls implements EventAccessorInterface {

    /**
     * Keys are event names such as "EditorShowState.TRANSFORMATION". The TreeMap keeps them
     * sorted, and a second put with the same key would replace the first handler.
     */
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    /**
     * Stays empty: this view handles no events on a worker thread.
     */
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {

        // Synchrony
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((LayerCanvasView) target).onShowStateChanged(eventCaller.getStateModel(EditorShowState.class)));
        // Takes no state model, because the overlay request needs no data from the event.
        synchronyCalls.put("EditorShowState.UI_OVERLAY_INVALID", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((LayerCanvasView) target).requestOverlayUpdate());
        synchronyCalls.put("LayerListSettings.BACKGROUND_COLOR", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((LayerCanvasView) target).applyBackgroundColor(eventCaller.getStateModel(LayerListSettings.class)));
        synchronyCalls.put("LayerListSettings.LAYER_LIST", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((LayerCanvasView) target).onLayersChanged());
        // Main Thread
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((LayerCanvasView) target).refreshUi());
        mainThreadCalls.put("TransformSettings.CROP_RECT", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((LayerCanvasView) target).fitToStage());
        // Together with initCall, this applies the frame rate once on creation and again whenever
        // the source info changes.
        mainThreadCalls.put("LoadState.SOURCE_INFO", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((LayerCanvasView) target).applyVideoFrameRate(eventCaller.getStateModel(LoadState.class)));
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> ((LayerCanvasView) target).applyVideoFrameRate(eventCaller.getStateModel(LoadState.class));
    }

    @Override
    public EventCallback getInitCall() {
        return LayerCanvasViewCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return LayerCanvasViewCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return LayerCanvasViewCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return LayerCanvasViewCalls.workerThreadCalls;
    }
}
