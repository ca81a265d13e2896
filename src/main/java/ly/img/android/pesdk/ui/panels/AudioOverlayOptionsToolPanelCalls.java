/*
 * Maps event names to callbacks for AudioOverlayOptionsToolPanel, and puts every callback in the
 * main-thread table; the synchrony and worker tables stay empty. Playback start and stop both
 * refresh the panel through onMenuChanged with the HistoryState. A track change updates the info
 * line and the panel's show or hide animation, and a tool-stack change updates only the animation.
 * initCall covers the same events when they have already fired, posting each reaction with
 * ThreadUtils.runOnMainThread. The tables are static, so all panels of this type share them.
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
 * Event callbacks for {@link AudioOverlayOptionsToolPanel} while it is attached: the play button follows playback, the info line follows the track, the panel shows while it is the current tool and has a track.
 */
public class AudioOverlayOptionsToolPanelCalls implements EventAccessorInterface {

    /**
     * Raw TreeMaps keyed by "Class.EVENT" strings, so the keys are kept sorted by name.
     */
    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // Start and stop reach the same handler, so the panel is refreshed on either change of
        // playback.
        mainThreadCalls.put("VideoState.VIDEO_START", (EventCallback) (caller, target, isRevert) -> ((AudioOverlayOptionsToolPanel) target).onMenuChanged(caller.getStateModel(HistoryState.class)));
        mainThreadCalls.put("VideoState.VIDEO_STOP", (EventCallback) (caller, target, isRevert) -> ((AudioOverlayOptionsToolPanel) target).onMenuChanged(caller.getStateModel(HistoryState.class)));
        // A track change needs two reactions, so it goes through the onTrackChanged helper.
        mainThreadCalls.put("AudioOverlaySettings.AUDIO_TRACK", (EventCallback) (caller, target, isRevert) -> onTrackChanged(caller, (AudioOverlayOptionsToolPanel) target));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (EventCallback) (caller, target, isRevert) -> ((AudioOverlayOptionsToolPanel) target).animateForMenu(caller.getStateModel(UiStateMenu.class)));
    }

    /** The info line shows the new track; the panel shows once there is one (it hides without). */
    private static void onTrackChanged(EventCaller caller, AudioOverlayOptionsToolPanel panel) {
        // The info text is set first, then animateForMenu decides from the menu state whether the
        // panel shows.
        panel.updateInfoText();
        panel.animateForMenu(caller.getStateModel(UiStateMenu.class));
    }

    /**
     * A single static callback, shared by every panel of this type.
     */
    private static EventCallback initCall = (caller, target, isRevert) -> runInit(caller, (AudioOverlayOptionsToolPanel) target);

    /** Events fired before the panel was attached. */
    private static void runInit(EventCaller caller, AudioOverlayOptionsToolPanel panel) {
        // If both start and stop have fired, onMenuChanged is still posted only once.
        if (caller.hasEvent("VideoState.VIDEO_START") || caller.hasEvent("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(() -> panel.onMenuChanged(caller.getStateModel(HistoryState.class)));
        }
        if (caller.hasEvent("AudioOverlaySettings.AUDIO_TRACK")) {
            ThreadUtils.runOnMainThread(() -> panel.updateInfoText());
        }
        // A track change and a tool-stack change together post only one animateForMenu call.
        if (caller.hasEvent("AudioOverlaySettings.AUDIO_TRACK") || caller.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(() -> panel.animateForMenu(caller.getStateModel(UiStateMenu.class)));
        }
    }

    /**
     * These getters return the shared static tables themselves, not copies.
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
