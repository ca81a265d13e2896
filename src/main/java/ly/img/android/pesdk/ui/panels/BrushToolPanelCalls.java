/*
 * Gives BrushToolPanel its event table, keyed by "Class.EVENT" names. Every event callback runs on
 * the main thread, and the synchrony and worker tables stay empty. initCall enables or disables
 * undo and redo from the HistoryState as it stands, so the quick options are right before any
 * history event arrives. The tables are static and shared by all brush panels.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;

/**
 * Event handler table for BrushToolPanel: a new brush colour recolours the colour option, history
 * steps enable undo and redo (and after undo or redo the controls show the brush), and a stroke
 * ended on the stage saves a step.
 */
public class BrushToolPanelCalls implements EventAccessorInterface {

    /**
     * Raw TreeMaps sorted by key; only the main-thread table gets any entries.
     */
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    /**
     * Set once in the static block below.
     */
    private static EventCallback initCall;

    static {
        // Main Thread
        mainThreadCalls.put("BrushSettings.COLOR", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((BrushToolPanel) target).updateItemColors());
        // A new history step can make undo possible and redo impossible, so both items are
        // recomputed.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((BrushToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class)));
        // UNDO and REDO share onHistoryStepped, so the sliders and the colour option show the
        // restored brush values.
        mainThreadCalls.put("HistoryState.UNDO", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((BrushToolPanel) target).onHistoryStepped(eventCaller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.REDO", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((BrushToolPanel) target).onHistoryStepped(eventCaller.getStateModel(HistoryState.class)));
        // Each touch that ends on the stage commits one local step, which holds the stroke drawn
        // by that touch.
        mainThreadCalls.put("EditorShowState.LAYER_TOUCH_END", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((BrushToolPanel) target).saveLocalState());
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> ((BrushToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class));
    }

    /**
     * The getters return the static tables themselves, not copies.
     */
    @Override
    public EventCallback getInitCall() {
        return BrushToolPanelCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return BrushToolPanelCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return BrushToolPanelCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return BrushToolPanelCalls.workerThreadCalls;
    }
}
