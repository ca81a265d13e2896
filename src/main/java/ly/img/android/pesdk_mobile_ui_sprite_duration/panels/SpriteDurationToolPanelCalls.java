/*
 * Maps event name strings to lambdas that cast the target to SpriteDurationToolPanel and call one
 * of its handlers, and keeps a separate call for when the panel is created. The tables are static
 * and filled once in the static initializer, so every instance of this class hands out the same
 * maps. Only the main-thread table gets entries here; the synchronous and worker-thread tables are
 * returned as they were created.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;

/**
 * Event handler table for SpriteDurationToolPanel: history steps enable undo and redo, playback
 * starting or stopping locks the trim controls, and a changed sprite time is saved as a local
 * state.
 */
public class SpriteDurationToolPanelCalls implements EventAccessorInterface {

    /**
     * Raw TreeMaps keyed by event name; each getter returns the static map itself rather than a
     * copy.
     */
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    /**
     * Assigned in the static block to the same body as the three history entries, so creation and
     * each history event run onMenuChanged with the HistoryState model.
     */
    private static EventCallback initCall;

    static {
        // Main Thread
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((SpriteDurationToolPanel) target).onMenuChanged(eventCaller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.UNDO", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((SpriteDurationToolPanel) target).onMenuChanged(eventCaller.getStateModel(HistoryState.class)));
        // UNDO and REDO repeat the HISTORY_CREATED body: each fetches HistoryState from the event
        // caller and passes it on.
        mainThreadCalls.put("HistoryState.REDO", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((SpriteDurationToolPanel) target).onMenuChanged(eventCaller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("VideoState.VIDEO_START", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((SpriteDurationToolPanel) target).onPlayStateChanged());
        // Start and stop share onPlayStateChanged, and the lambda passes no state, so the call
        // itself doesn't tell one event from the other.
        mainThreadCalls.put("VideoState.VIDEO_STOP", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((SpriteDurationToolPanel) target).onPlayStateChanged());
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.TIME", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((SpriteDurationToolPanel) target).onSettingsChangedEvents());
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> ((SpriteDurationToolPanel) target).onMenuChanged(eventCaller.getStateModel(HistoryState.class));
    }

    @Override
    public EventCallback getInitCall() {
        // Returns the static call shared by all instances.
        return SpriteDurationToolPanelCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return SpriteDurationToolPanelCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return SpriteDurationToolPanelCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return SpriteDurationToolPanelCalls.workerThreadCalls;
    }
}
