/*
 * Maps state event names to StickerOptionToolPanel methods, each run on the main thread. Each
 * entry casts the target and calls one or two of its methods. The two events that need two calls
 * go through the private helpers selectionChanged and menuChanged, which fix the order of those
 * calls. HistoryState events pass the current HistoryState, read from the event caller. The init
 * call runs updateQuickOptionItems.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Event handler table for StickerOptionToolPanel: a new sticker or selection reloads the options,
 * colour changes recolour the colour entries, the background removal state shows or hides its
 * entry, history steps enable undo and redo, and the menu decides if the quick list shows.
 */
public class StickerOptionToolPanelCalls implements EventAccessorInterface {

    /**
     * Raw TreeMaps keyed by event name; only mainThreadCalls gets entries.
     */
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {
        // Main Thread
        mainThreadCalls.put("ImageStickerLayerSettings.CONFIG", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((StickerOptionToolPanel) target).reloadOptions());
        // A new selection needs both the options and the quick options rebuilt, so this event goes
        // through a helper.
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (EventCallback) (eventCaller, target, triggeredOnStart) -> selectionChanged((StickerOptionToolPanel) target));
        mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((StickerOptionToolPanel) target).updateItemColors());
        // The supported and unsupported events both call the same method; which event fired is not
        // passed on.
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((StickerOptionToolPanel) target).toggleBackgroundRemoval());
        mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((StickerOptionToolPanel) target).toggleBackgroundRemoval());
        // A change of the remove-background flag refreshes only that entry.
        mainThreadCalls.put("ImageStickerLayerSettings.REMOVE_BACKGROUND", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((StickerOptionToolPanel) target).updateBackgroundRemovalItem());
        // Creation, undo and redo all hand over the current HistoryState so the undo and redo
        // entries are set again.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((StickerOptionToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.UNDO", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((StickerOptionToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.REDO", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((StickerOptionToolPanel) target).updateUndoRedoItems(eventCaller.getStateModel(HistoryState.class)));
        // The end of a touch on a layer saves a history step, so a canvas gesture is recorded once
        // it finishes.
        mainThreadCalls.put("EditorShowState.LAYER_TOUCH_END", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((StickerOptionToolPanel) target).saveLocalState());
        // A change of the tool stack runs menuChanged with the current UiStateMenu.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (EventCallback) (eventCaller, target, triggeredOnStart) -> menuChanged(eventCaller, (StickerOptionToolPanel) target));
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> ((StickerOptionToolPanel) target).updateQuickOptionItems();
    }

    private static void selectionChanged(StickerOptionToolPanel panel) {
        // Options are reloaded before the quick options are updated.
        panel.reloadOptions();
        panel.updateQuickOptionItems();
    }

    private static void menuChanged(EventCaller eventCaller, StickerOptionToolPanel panel) {
        // The menu state is read once and handed to both calls, so they work from the same state.
        UiStateMenu menuState = eventCaller.getStateModel(UiStateMenu.class);
        panel.onMenuStateChanged(menuState);
        panel.updateQuickListVisibility(menuState);
    }

    /**
     * The getters return the static maps, shared by every instance.
     */
    @Override
    public EventCallback getInitCall() {
        return StickerOptionToolPanelCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return StickerOptionToolPanelCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return StickerOptionToolPanelCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return StickerOptionToolPanelCalls.workerThreadCalls;
    }
}
