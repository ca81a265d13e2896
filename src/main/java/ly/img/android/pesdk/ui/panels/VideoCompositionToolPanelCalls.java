/*
 * Keeps VideoCompositionToolPanel in step with history, playback, trim and clip-list events
 * through static main-thread tables keyed by event names. The three history events and video start
 * and stop all call onMenuChanged with the current HistoryState. Three time-related events call
 * updateTimeLabels, and a clip-list change saves local state before refreshing the labels. The
 * init call checks which of these events the caller already holds and replays the matching refresh
 * on the main thread. Clip-list and menu-selection changes are not replayed there.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event callbacks for {@link VideoCompositionToolPanel} while it is attached: play, undo and redo follow playback and the local history, the time labels follow playback, trim and the clip list, each change of the clip list is a step of the local history, the panel shows while it is the current tool.
 */
public class VideoCompositionToolPanelCalls implements EventAccessorInterface {

    /**
     * No entries are added, so nothing here runs synchronously with its event.
     */
    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // All five history and playback events share this handler and argument; the parameter
        // named isRevert is never read.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionToolPanel) target).onMenuChanged(caller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.UNDO", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionToolPanel) target).onMenuChanged(caller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("HistoryState.REDO", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionToolPanel) target).onMenuChanged(caller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("VideoState.VIDEO_START", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionToolPanel) target).onMenuChanged(caller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("VideoState.VIDEO_STOP", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionToolPanel) target).onMenuChanged(caller.getStateModel(HistoryState.class)));
        // Menu selection has its own handler, which takes UiStateMenu instead of HistoryState.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionToolPanel) target).onMenuSelectionChanged(caller.getStateModel(UiStateMenu.class)));
        // The presentation time and the trim start and end all share updateTimeLabels, which takes
        // no arguments.
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionToolPanel) target).updateTimeLabels());
        mainThreadCalls.put("TrimSettings.START_TIME", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionToolPanel) target).updateTimeLabels());
        mainThreadCalls.put("TrimSettings.END_TIME", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionToolPanel) target).updateTimeLabels());
        // Goes through a helper because a list change needs two calls in a fixed order.
        mainThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (EventCallback) (caller, target, isRevert) -> onVideoListChanged((VideoCompositionToolPanel) target));
    }

    /** A change of the clip list is a step of the panel's history; the labels show the new length. */
    private static void onVideoListChanged(VideoCompositionToolPanel panel) {
        // Saving comes before the label refresh, so each clip-list change seen while the panel is
        // attached adds a history step.
        panel.persistLocalState();
        panel.updateTimeLabels();
    }

    /**
     * Declared after the static block; Java runs static initialisers in text order, so this is set
     * once the tables are filled and before any getter can be called.
     */
    private static EventCallback initCall = (caller, target, isRevert) -> runInit(caller, (VideoCompositionToolPanel) target);

    /** Events fired before the panel was attached. */
    private static void runInit(EventCaller caller, VideoCompositionToolPanel panel) {
        // The checks are joined with ||, so several held events still give one refresh; for
        // example, UNDO and VIDEO_STOP together lead to a single onMenuChanged call.
        if (caller.hasEvent("HistoryState.HISTORY_CREATED") || caller.hasEvent("HistoryState.UNDO") || caller.hasEvent("HistoryState.REDO") || caller.hasEvent("VideoState.VIDEO_START") || caller.hasEvent("VideoState.VIDEO_STOP")) {
            // The table entries are registered as main-thread calls, and this replay is posted
            // through runOnMainThread so the panel methods run on the main thread here too.
            ThreadUtils.runOnMainThread(() -> panel.onMenuChanged(caller.getStateModel(HistoryState.class)));
        }
        // Checked apart from the history group, so one init can run both refreshes.
        if (caller.hasEvent("VideoState.PRESENTATION_TIME") || caller.hasEvent("TrimSettings.START_TIME") || caller.hasEvent("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(() -> panel.updateTimeLabels());
        }
    }

    @Override
    public EventCallback getInitCall() {
        // Returns the static callback shared by every instance.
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
