/*
 * Connects editor events to EditorActivity: each key of mainThreadCalls is an event name whose
 * callback casts the target to EditorActivity and calls one of its methods on the main thread. The
 * synchronous and worker-thread tables stay empty. initCall checks whether the caller already
 * holds the ready or broken-source event and, if so, runs the matching method on the main thread.
 */
package ly.img.android.pesdk.ui.activity;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event callbacks for {@link EditorActivity}: the menu's clicks, the editor becoming ready and a
 * source that can't be shown.
 */
public class EditorActivityCalls implements EventAccessorInterface {

    /**
     * Static and shared by every instance; keys are event names, kept sorted by the TreeMap.
     */
    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // A target that is not an EditorActivity makes the cast throw ClassCastException.
        mainThreadCalls.put("UiStateMenu.SAVE_CLICKED", (EventCallback) (caller, target, isRevert) -> ((EditorActivity) target).lockOrientationAndRun());
        mainThreadCalls.put("UiStateMenu.CLOSE_CLICKED", (EventCallback) (caller, target, isRevert) -> ((EditorActivity) target).confirmExit());
        mainThreadCalls.put("UiStateMenu.ACCEPT_CLICKED", (EventCallback) (caller, target, isRevert) -> ((EditorActivity) target).unlockMenu());
        mainThreadCalls.put("UiStateMenu.CANCEL_CLICKED", (EventCallback) (caller, target, isRevert) -> ((EditorActivity) target).lockMenu());
        mainThreadCalls.put("EditorShowState.IS_READY", (EventCallback) (caller, target, isRevert) -> ((EditorActivity) target).showNextTool());
        // Back at the main menu: the layer of the left tool is let go, then the next tool of the
        // start sequence opens.
        mainThreadCalls.put("UiStateMenu.ENTER_GROUND", (EventCallback) (caller, target, isRevert) -> enterGround(caller, (EditorActivity) target));
        mainThreadCalls.put("LoadState.SOURCE_IS_BROKEN", (EventCallback) (caller, target, isRevert) -> ((EditorActivity) target).showSomethingWentWrongAlert());
        mainThreadCalls.put("LoadState.SOURCE_INFO", (EventCallback) (caller, target, isRevert) -> ((EditorActivity) target).showTooShortAlert());
    }

    private static void enterGround(EventCaller caller, EditorActivity activity) {
        // The layer list is read from the caller's state at the time of the event, before the next
        // tool opens.
        activity.applyLayerList(caller.getStateModel(LayerListSettings.class));
        activity.showNextTool();
    }

    private static EventCallback initCall = (caller, target, isRevert) -> runInit(caller, (EditorActivity) target);

    /** Events fired before the activity was attached. */
    private static void runInit(EventCaller caller, EditorActivity activity) {
        // The two checks are independent; with both events present, showNextTool is requested
        // before the alert.
        if (caller.hasEvent("EditorShowState.IS_READY")) {
            ThreadUtils.runOnMainThread(activity::showNextTool);
        }
        if (caller.hasEvent("LoadState.SOURCE_IS_BROKEN")) {
            ThreadUtils.runOnMainThread(activity::showSomethingWentWrongAlert);
        }
    }

    @Override
    public EventCallback getInitCall() {
        // The same static callback for every instance.
        return initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        // The static table itself, not a copy, so a change to it shows for all instances.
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
