package ly.img.android.pesdk.backend.operator.rox;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventCaller;

/**
 * Event handler table for RoxVideoCompositionOperation. All keys go in the synchrony map: the
 * export's frame clock and the preview's sound player follow the events at once.
 */
public class RoxVideoCompositionCalls implements EventAccessorInterface {

    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {

        // Synchrony
        // An export counts its frames from the first one and stops the preview's sound; once it is
        // finished the preview starts again (unless the editor closes). Playback, seeking and the
        // clip list decide what the sound player does.
        synchronyCalls.put("EditorSaveState.EXPORT_START", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxVideoCompositionCalls.applyExportStart(eventCaller, target, triggeredOnStart));
        synchronyCalls.put("ProgressState.EXPORT_FINISH", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxVideoCompositionCalls.applyExportFinish(eventCaller, target, triggeredOnStart));
        synchronyCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxVideoCompositionCalls.applyAudioState(eventCaller, target, triggeredOnStart));
        synchronyCalls.put("VideoState.REQUEST_NEXT_FRAME", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxVideoCompositionCalls.applyNextFrame(eventCaller, target, triggeredOnStart));
        synchronyCalls.put("VideoState.SEEK_START", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxVideoCompositionCalls.applyAudioState(eventCaller, target, triggeredOnStart));
        synchronyCalls.put("VideoState.SEEK_STOP", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxVideoCompositionCalls.applyAudioState(eventCaller, target, triggeredOnStart));
        synchronyCalls.put("VideoState.VIDEO_START", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxVideoCompositionCalls.applyAudioState(eventCaller, target, triggeredOnStart));
        synchronyCalls.put("VideoState.VIDEO_STOP", (EventCallback) (eventCaller, target, triggeredOnStart) -> RoxVideoCompositionCalls.applyAudioState(eventCaller, target, triggeredOnStart));
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> RoxVideoCompositionCalls.initVideoComposition(eventCaller, target, triggeredOnStart);
    }

    private static void applyExportStart(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxVideoCompositionOperation typedTarget = (RoxVideoCompositionOperation)target;
        typedTarget.resetFrame();
        typedTarget.refreshAudio();
        return;
    }

    private static void applyExportFinish(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxVideoCompositionOperation typedTarget = (RoxVideoCompositionOperation)target;
        typedTarget.start();
        typedTarget.onPreviewStarted();
        return;
    }

    /**
     * The export's saver asks for the frame after the one it has just encoded.
     */
    private static void applyNextFrame(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxVideoCompositionOperation typedTarget = (RoxVideoCompositionOperation)target;
        typedTarget.nextFrame();
        return;
    }

    private static void applyAudioState(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxVideoCompositionOperation typedTarget = (RoxVideoCompositionOperation)target;
        typedTarget.refreshAudio();
        return;
    }

    /**
     * Only casts the target: the operation reads the states it needs as it renders.
     */
    private static void initVideoComposition(EventCaller eventCaller, Object target, boolean triggeredOnStart) {
        RoxVideoCompositionOperation typedTarget = (RoxVideoCompositionOperation)target;
    }

    @Override
    public EventCallback getInitCall() {
        return RoxVideoCompositionCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return RoxVideoCompositionCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return RoxVideoCompositionCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return RoxVideoCompositionCalls.workerThreadCalls;
    }
}
