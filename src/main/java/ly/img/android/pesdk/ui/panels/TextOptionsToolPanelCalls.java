/*
 * Routes named state events to TextOptionsToolPanel methods through static TreeMaps that the
 * getters return as they are. TextLayerSettings.CONFIG only recolours the colour items. UNDO and
 * REDO both go through historyStepped, which refreshes the undo and redo items and then the
 * colours. LAYER_TOUCH_END saves a step directly, while TOOL_STACK_CHANGED saves one only when
 * onMenuStateChanged finds the panel current. The init call repeats the HISTORY_CREATED refresh.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Event handler table for TextOptionsToolPanel: a changed or restored text recolours the colour
 * entries, history steps enable undo and redo, the panel back on top and a move on the stage save a step, and a double
 * tap on the stage opens the text tool.
 */
public class TextOptionsToolPanelCalls implements EventAccessorInterface {

    /**
     * No entries are ever added, so none of this panel's callbacks run synchronously.
     */
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {
        // Main Thread
        mainThreadCalls.put("TextLayerSettings.CONFIG", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((TextOptionsToolPanel) target).updateItemColors());
        // The same call is used as the init call below, so the quick list is set both on creation
        // and on each new history.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((TextOptionsToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.UNDO", (EventCallback) (eventCaller, target, triggeredOnStart) -> historyStepped(eventCaller.getStateModel(HistoryState.class), (TextOptionsToolPanel) target));
        mainThreadCalls.put("HistoryState.REDO", (EventCallback) (eventCaller, target, triggeredOnStart) -> historyStepped(eventCaller.getStateModel(HistoryState.class), (TextOptionsToolPanel) target));
        mainThreadCalls.put("EditorShowState.LAYER_TOUCH_END", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((TextOptionsToolPanel) target).saveLocalState());
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((TextOptionsToolPanel) target).onMenuStateChanged(eventCaller.getStateModel(UiStateMenu.class)));
        // editText pushes TextToolPanel whichever layer was tapped; that tool edits the selected
        // layer if it is a text layer and otherwise creates and adds a new one.
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((TextOptionsToolPanel) target).editText());
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> ((TextOptionsToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class));
    }

    /**
     * After a history step the colour items are re-read from the held layer's config;
     * updateItemColors skips this when no text layer is held.
     */
    private static void historyStepped(HistoryState historyState, TextOptionsToolPanel panel) {
        panel.updateUndoRedoItems(historyState);
        panel.updateItemColors();
    }

    /**
     * Returns the shared static callback; the triggeredOnStart argument is ignored inside it.
     */
    @Override
    public EventCallback getInitCall() {
        return TextOptionsToolPanelCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return TextOptionsToolPanelCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return TextOptionsToolPanelCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return TextOptionsToolPanelCalls.workerThreadCalls;
    }
}
