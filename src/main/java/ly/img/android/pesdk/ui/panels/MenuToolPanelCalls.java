/*
 * Tells the event system which MenuToolPanel method to run for which state event. HistoryState's
 * created, undo and redo events each run updateUndoRedoItems on the main thread with the current
 * HistoryState. The init call runs the same method, so the undo and redo entries start out
 * matching the history. The synchronous and worker-thread tables get no entries.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;

/**
 * Event handler table for {@link MenuToolPanel}: history steps enable its undo and redo canvas actions.
 */
public class MenuToolPanelCalls implements EventAccessorInterface {

    /**
     * Raw TreeMaps keyed by event name; only mainThreadCalls is filled.
     */
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {
        // Main Thread
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((MenuToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class)));
        // Undo and redo move the history position, so canUndo and canRedo have to be read again.
        mainThreadCalls.put("HistoryState.UNDO", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((MenuToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.REDO", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((MenuToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class)));
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> ((MenuToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class));
    }

    /**
     * Each getter returns a static map, so every instance hands out the same tables.
     */
    @Override
    public EventCallback getInitCall() {
        return MenuToolPanelCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return MenuToolPanelCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return MenuToolPanelCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return MenuToolPanelCalls.workerThreadCalls;
    }
}
