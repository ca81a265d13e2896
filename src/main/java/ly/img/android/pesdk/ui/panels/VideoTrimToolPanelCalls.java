/*
 * Maps event names to callbacks on a VideoTrimToolPanel, all run on the main thread. Playback time
 * and trim start or end redraw the time labels, playback start or stop updates the toggle, and new
 * source info or changed trim limits reset the slider. The event system reads the maps through the
 * getters, and the synchronous and worker-thread maps stay empty. At init, only the label and
 * toggle events are checked and posted with ThreadUtils.runOnMainThread; resetSlider is not among
 * them.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event callbacks for {@link VideoTrimToolPanel} while it is attached: the time labels follow playback and trim, the play toggle follows playback, the slider starts over when the source or the trim limits change.
 */
public class VideoTrimToolPanelCalls implements EventAccessorInterface {

    /**
     * Never filled, so two of the getters return empty maps.
     */
    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // The lambdas cast target to VideoTrimToolPanel, so that is the only target these entries
        // accept.
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (EventCallback) (caller, target, isRevert) -> ((VideoTrimToolPanel) target).updateTimeLabels());
        mainThreadCalls.put("TrimSettings.START_TIME", (EventCallback) (caller, target, isRevert) -> ((VideoTrimToolPanel) target).updateTimeLabels());
        mainThreadCalls.put("TrimSettings.END_TIME", (EventCallback) (caller, target, isRevert) -> ((VideoTrimToolPanel) target).updateTimeLabels());
        mainThreadCalls.put("VideoState.VIDEO_START", (EventCallback) (caller, target, isRevert) -> ((VideoTrimToolPanel) target).updateToggle());
        mainThreadCalls.put("VideoState.VIDEO_STOP", (EventCallback) (caller, target, isRevert) -> ((VideoTrimToolPanel) target).updateToggle());
        // Source info and both trim limits share resetSlider, because each of them changes the
        // range the slider spans.
        mainThreadCalls.put("LoadState.SOURCE_INFO", (EventCallback) (caller, target, isRevert) -> ((VideoTrimToolPanel) target).resetSlider());
        mainThreadCalls.put("TrimSettings.MIN_TIME", (EventCallback) (caller, target, isRevert) -> ((VideoTrimToolPanel) target).resetSlider());
        mainThreadCalls.put("TrimSettings.MAX_TIME", (EventCallback) (caller, target, isRevert) -> ((VideoTrimToolPanel) target).resetSlider());
    }

    /**
     * Stateless and static, so one instance serves every panel.
     */
    private static EventCallback initCall = (caller, target, isRevert) -> runInit(caller, (VideoTrimToolPanel) target);

    /** Events fired before the panel was attached. */
    private static void runInit(EventCaller caller, VideoTrimToolPanel panel) {
        // Any one of these events gives a single posted updateTimeLabels, not one per event.
        if (caller.hasEvent("VideoState.PRESENTATION_TIME") || caller.hasEvent("TrimSettings.START_TIME") || caller.hasEvent("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(() -> panel.updateTimeLabels());
        }
        // Start and stop lead to the same updateToggle, posted at most once.
        if (caller.hasEvent("VideoState.VIDEO_START") || caller.hasEvent("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(() -> panel.updateToggle());
        }
    }

    /**
     * The getters return the shared static objects themselves, not copies.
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
