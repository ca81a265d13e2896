/*
 * Routes two named editor events to a UiStateMenu target: a selected-layer event calls
 * onLayerSelected with the current LayerListSettings, and a source event calls popToRoot. Handlers
 * live in static tables keyed by event name, shared by all instances, and only the main-thread
 * table is filled, so the sync and worker tables stay empty. The init callback replays either
 * action on the main thread for events the caller already holds.
 */
package ly.img.android.pesdk.ui.model.state;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class MenuStateListeners implements EventAccessorInterface {
    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return syncCalls;
    }

    @Override
    public EventCallback getInitCall() {
        return initCall;
    }

    /**
     * Filled once by the static blocks below; every instance hands out these same maps.
     */
    private static final TreeMap syncCalls = new TreeMap();
    private static final TreeMap mainThreadCalls = new TreeMap();
    private static final TreeMap workerThreadCalls = new TreeMap();
    private static EventCallback initCall;

    static {
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (EventCallback) (caller, target, isSync) -> handleSelectedLayer(caller, target, isSync));
        mainThreadCalls.put("LoadSettings.SOURCE", (EventCallback) (caller, target, isSync) -> handleSource(caller, target, isSync));
    }

    private static void handleSelectedLayer(EventCaller caller, Object target, boolean isSync) {
        UiStateMenu _this = (UiStateMenu) target;
        // Synchronous delivery is ignored; the handler acts only on the non-sync main-thread call,
        // as handleSource does too.
        if (isSync) {
            return;
        }

        _this.onLayerSelected((LayerListSettings) caller.getStateModel(LayerListSettings.class));
    }

    private static void handleSource(EventCaller caller, Object target, boolean isSync) {
        UiStateMenu _this = (UiStateMenu) target;
        if (isSync) {
            return;
        }

        _this.popToRoot();
    }

    static {
        initCall = (caller, target, isSync) -> handleInit(caller, target, isSync);
    }


    /**
     * Init ignores isSync and queues runnables instead of calling the menu directly; source is
     * checked first, so popToRoot is queued ahead of onLayerSelected when both events are present.
     */
    private static void handleInit(EventCaller caller, Object target, boolean isSync) {
        UiStateMenu _this = (UiStateMenu) target;
        if (caller.hasEvent("LoadSettings.SOURCE")) {
            ThreadUtils.runOnMainThread(new MenuSourceRunnable(_this));
        }
        if (caller.hasEvent("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new MenuLayerRunnable(_this, caller));
        }
    }
}
