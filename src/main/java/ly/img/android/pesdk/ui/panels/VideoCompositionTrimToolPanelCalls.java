/*
 * Maps event names to callbacks that refresh a VideoCompositionTrimToolPanel, and all of them are
 * registered for the main thread. The event system reads the three maps through the getters. The
 * synchronous and worker-thread maps stay empty. The init call checks which of the same events the
 * caller already holds, then posts the matching panel methods with ThreadUtils.runOnMainThread, so
 * a new panel starts out in step with playback and the trim.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event callbacks for {@link VideoCompositionTrimToolPanel} while it is attached: the play button follows playback, the time labels follow playback and the clip's trim.
 */
public class VideoCompositionTrimToolPanelCalls implements EventAccessorInterface {

    /**
     * Nothing is put here, so the synchronous and worker-thread getters hand out empty maps.
     */
    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // Start and stop both pass the history state model to onMenuChanged. Each lambda casts
        // target, so any other target type throws ClassCastException.
        mainThreadCalls.put("VideoState.VIDEO_START", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionTrimToolPanel) target).onMenuChanged(caller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("VideoState.VIDEO_STOP", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionTrimToolPanel) target).onMenuChanged(caller.getStateModel(HistoryState.class)));
        // A new presentation time, a newly selected video and a changed clip start time only
        // redraw the time labels.
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionTrimToolPanel) target).updateTimeLabels());
        mainThreadCalls.put("VideoState.VIDEO_SELECTED", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionTrimToolPanel) target).updateTimeLabels());
        mainThreadCalls.put("VideoCompositionSettings.VIDEO_START_TIME", (EventCallback) (caller, target, isRevert) -> ((VideoCompositionTrimToolPanel) target).updateTimeLabels());
    }

    /**
     * Shared by every instance, since it holds no state and gets the panel as its target.
     */
    private static EventCallback initCall = (caller, target, isRevert) -> runInit(caller, (VideoCompositionTrimToolPanel) target);

    /** Events fired before the panel was attached. */
    private static void runInit(EventCaller caller, VideoCompositionTrimToolPanel panel) {
        // Either playback event alone is enough, and onMenuChanged is posted once even when both
        // are present.
        if (caller.hasEvent("VideoState.VIDEO_START") || caller.hasEvent("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(() -> panel.onMenuChanged(caller.getStateModel(HistoryState.class)));
        }
        // Any of the three events leads to a single label refresh.
        if (caller.hasEvent("VideoState.PRESENTATION_TIME") || caller.hasEvent("VideoState.VIDEO_SELECTED") || caller.hasEvent("VideoCompositionSettings.VIDEO_START_TIME")) {
            ThreadUtils.runOnMainThread(() -> panel.updateTimeLabels());
        }
    }

    /**
     * Each getter returns the same static object, shared by all instances.
     */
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
