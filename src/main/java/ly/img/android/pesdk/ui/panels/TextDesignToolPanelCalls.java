/*
 * Maps event names to lambdas that cast the target to TextDesignToolPanel and call into it, and
 * the dispatcher reads these tables through the four getters. UNDO and REDO share historyStepped,
 * so both refresh the same three views in the same order. HISTORY_CREATED and the init call only
 * refresh the undo and redo items. The tables are static and filled once in the static block, so
 * every instance hands out the same maps, and the synchrony and worker-thread tables get no
 * entries.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Event handler table for TextDesignToolPanel: history steps enable undo and redo (and set the
 * opacity slider and text input back), the panel back on top and a move on the stage save a step.
 */
public class TextDesignToolPanelCalls implements EventAccessorInterface {

    /**
     * Raw TreeMap keyed by "Class.EVENT" strings; nothing is put into it, so no callback of this
     * panel runs synchronously with its event.
     */
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    /**
     * Set once in the static block; it runs the same refresh as HISTORY_CREATED, so a freshly
     * created panel starts with the undo and redo state that a history event would give it.
     */
    private static EventCallback initCall;

    static {
        // Main Thread
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((TextDesignToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class)));
        // UNDO and REDO go to the same helper, and the triggeredOnStart flag is not read by either
        // lambda.
        mainThreadCalls.put("HistoryState.UNDO", (EventCallback) (eventCaller, target, triggeredOnStart) -> historyStepped(eventCaller.getStateModel(HistoryState.class), (TextDesignToolPanel) target));
        mainThreadCalls.put("HistoryState.REDO", (EventCallback) (eventCaller, target, triggeredOnStart) -> historyStepped(eventCaller.getStateModel(HistoryState.class), (TextDesignToolPanel) target));
        mainThreadCalls.put("EditorShowState.LAYER_TOUCH_END", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((TextDesignToolPanel) target).saveLocalState());
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((TextDesignToolPanel) target).onMenuStateChanged(eventCaller.getStateModel(UiStateMenu.class)));
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> ((TextDesignToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class));
    }

    /**
     * Shared by UNDO and REDO, so a history step in either direction refreshes undo and redo, the
     * opacity slider and the text input together; an extra refresh for history steps belongs here
     * rather than in one lambda.
     */
    private static void historyStepped(HistoryState historyState, TextDesignToolPanel panel) {
        panel.updateUndoRedoItems(historyState);
        panel.updateOpacitySlider();
        panel.updateTextInput();
    }

    @Override
    public EventCallback getInitCall() {
        // Returns the static object itself, not a copy, so every instance sees the same callback.
        return TextDesignToolPanelCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        // The same static map for every instance; entries put into it would reach all panels of
        // this type.
        return TextDesignToolPanelCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return TextDesignToolPanelCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return TextDesignToolPanelCalls.workerThreadCalls;
    }
}
