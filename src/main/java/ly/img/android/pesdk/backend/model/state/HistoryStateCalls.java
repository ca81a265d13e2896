/*
 * Makes HistoryState react to LoadSettings.SOURCE by calling onSourceChanged, registered only in
 * the main-thread map. At init, when the caller already reports that event, the same call is
 * wrapped in a HistoryStateTask and handed to ThreadUtils.runOnMainThread, so it takes the same
 * route as its map entry.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event callbacks for {@link HistoryState}.
 */
public class HistoryStateCalls implements EventAccessorInterface {

    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // onSourceChanged takes no arguments, so the handler looks up no sibling state from the
        // caller.
        mainThreadCalls.put("LoadSettings.SOURCE", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyHistoryReset(caller, (ly.img.android.pesdk.backend.model.state.HistoryState) target, isResetLoop));

    }

    private static EventCallback initCall = (caller, model, isResetLoop) -> runInit(caller, (ly.img.android.pesdk.backend.model.state.HistoryState) model, isResetLoop);

    private static void applyHistoryReset(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.HistoryState model, boolean isResetLoop) {
        model.onSourceChanged();
    }

    private static void runInit(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.HistoryState model, boolean isResetLoop) {
        if (caller.hasEvent("LoadSettings.SOURCE")) {
            // HistoryStateTask holds only the model, because nothing is fetched from the caller.
            ThreadUtils.runOnMainThread(new HistoryStateTask(model));
        }
    }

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
