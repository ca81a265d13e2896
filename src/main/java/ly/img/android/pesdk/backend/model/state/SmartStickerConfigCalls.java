/*
 * Lets SmartStickerConfig react to its own WEATHER_PROVIDER_UPDATE event by calling
 * refreshWeatherStickers, registered in the synchrony map with the other two maps left empty. The
 * init callback does the same refresh once when the caller already reports the event.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;

/**
 * Event callbacks for {@link SmartStickerConfig}.
 */
public class SmartStickerConfigCalls implements EventAccessorInterface {

    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // The key carries SmartStickerConfig's own prefix, so this model reacts to an event under
        // its own name. Neither the handler nor the init callback reads any other state from the
        // caller.
        synchronyCalls.put("SmartStickerConfig.WEATHER_PROVIDER_UPDATE", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyWeatherUpdate(caller, (ly.img.android.pesdk.backend.model.state.SmartStickerConfig) target, isResetLoop));

    }

    private static EventCallback initCall = (caller, model, isResetLoop) -> runInit(caller, (ly.img.android.pesdk.backend.model.state.SmartStickerConfig) model, isResetLoop);

    private static void applyWeatherUpdate(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.SmartStickerConfig model, boolean isResetLoop) {
        model.refreshWeatherStickers();
    }

    private static void runInit(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.SmartStickerConfig model, boolean isResetLoop) {
        if (caller.hasEvent("SmartStickerConfig.WEATHER_PROVIDER_UPDATE")) {
            model.refreshWeatherStickers();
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
