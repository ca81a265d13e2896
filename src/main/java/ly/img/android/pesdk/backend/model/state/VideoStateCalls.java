/*
 * Connects VideoState to seven events, all in the synchrony map. Export start resets playback, a
 * new load source resets the video, and source info or any of the four trim times recompute the
 * trim range. Each handler calls one model method and reads nothing from the caller. The init
 * callback groups the same events into three checks in a fixed order: reset video, then trim
 * range, then playback reset. The five trim-related events are joined by ||, so initTrimRange runs
 * at most once.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;

/**
 * Event callbacks for {@link VideoState}.
 */
public class VideoStateCalls implements EventAccessorInterface {

    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        // Keys are entered in the order a TreeMap sorts them anyway, and insertion order has no
        // effect on a TreeMap.
        synchronyCalls.put("EditorSaveState.EXPORT_START", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyExportStart(caller, (ly.img.android.pesdk.backend.model.state.VideoState) target, isResetLoop));

        synchronyCalls.put("LoadSettings.SOURCE", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applySourceLoad(caller, (ly.img.android.pesdk.backend.model.state.VideoState) target, isResetLoop));

        // Source info shares initTrimRange with the four trim events, so new source info
        // recomputes the range the same way a trim edit does.
        synchronyCalls.put("LoadState.SOURCE_INFO", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applySourceInfo(caller, (ly.img.android.pesdk.backend.model.state.VideoState) target, isResetLoop));

        synchronyCalls.put("TrimSettings.END_TIME", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyTrimEndTime(caller, (ly.img.android.pesdk.backend.model.state.VideoState) target, isResetLoop));

        synchronyCalls.put("TrimSettings.MAX_TIME", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyTrimMaxTime(caller, (ly.img.android.pesdk.backend.model.state.VideoState) target, isResetLoop));

        synchronyCalls.put("TrimSettings.MIN_TIME", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyTrimMinTime(caller, (ly.img.android.pesdk.backend.model.state.VideoState) target, isResetLoop));

        synchronyCalls.put("TrimSettings.START_TIME", (EventAccessorInterface.EventCallback) (caller, target, isResetLoop) -> applyTrimStartTime(caller, (ly.img.android.pesdk.backend.model.state.VideoState) target, isResetLoop));

    }

    private static EventCallback initCall = (caller, model, isResetLoop) -> runInit(caller, (ly.img.android.pesdk.backend.model.state.VideoState) model, isResetLoop);

    /**
     * Export start only resets playback; the video and the trim range are left alone by this
     * event.
     */
    private static void applyExportStart(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.VideoState model, boolean isResetLoop) {
        model.resetPlayback();
    }

    private static void applySourceLoad(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.VideoState model, boolean isResetLoop) {
        model.resetVideo();
    }

    private static void applySourceInfo(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.VideoState model, boolean isResetLoop) {
        model.initTrimRange();
    }

    private static void applyTrimEndTime(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.VideoState model, boolean isResetLoop) {
        model.initTrimRange();
    }

    private static void applyTrimMaxTime(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.VideoState model, boolean isResetLoop) {
        model.initTrimRange();
    }

    private static void applyTrimMinTime(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.VideoState model, boolean isResetLoop) {
        model.initTrimRange();
    }

    private static void applyTrimStartTime(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.VideoState model, boolean isResetLoop) {
        model.initTrimRange();
    }

    private static void runInit(ly.img.android.pesdk.backend.model.EventCaller caller, ly.img.android.pesdk.backend.model.state.VideoState model, boolean isResetLoop) {
        // resetVideo comes first in init, so when a source event and trim events are both present,
        // the trim range is recomputed after the reset.
        if (caller.hasEvent("LoadSettings.SOURCE")) {
            model.resetVideo();
        }
        // Five events feed one call: with all five present, initTrimRange runs once here, whereas
        // each of the five map entries calls it on its own.
        if (caller.hasEvent("TrimSettings.START_TIME") || caller.hasEvent("TrimSettings.END_TIME") || caller.hasEvent("TrimSettings.MIN_TIME") || caller.hasEvent("TrimSettings.MAX_TIME") || caller.hasEvent("LoadState.SOURCE_INFO")) {
            model.initTrimRange();
        }
        // Independent of the earlier checks: with EXPORT_START present, resetPlayback runs even
        // when no source or trim event is present.
        if (caller.hasEvent("EditorSaveState.EXPORT_START")) {
            model.resetPlayback();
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
