/*
 * Maps event names to callbacks on an OverlayGlLayer, sorted by the thread they run on, and hands
 * them out through the EventAccessorInterface getters. Only the synchronous table gets entries,
 * filled once in the static block. The main-thread and worker-thread tables stay empty, and the
 * init callback ignores its arguments.
 */
package ly.img.android.pesdk.backend.layer;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;

/**
 * Event handler table for OverlayGlLayer: a new overlay image is loaded again, a new intensity or
 * blend mode only drawn again.
 */
public class OverlayGlLayerCalls implements EventAccessorInterface {

    /**
     * Static, so every instance returns these same maps. They are keyed by event name strings such
     * as "OverlaySettings.BACKDROP", in sorted order.
     */
    private static final TreeMap synchronyCalls = new TreeMap<>();
    private static final TreeMap mainThreadCalls = new TreeMap<>();
    private static final TreeMap workerThreadCalls = new TreeMap<>();
    private static EventCallback initCall;

    static {

        // Synchrony
        synchronyCalls.put("OverlaySettings.BACKDROP", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((OverlayGlLayer) target).invalidateBitmap());
        // Unlike a backdrop change, this calls renderOverlay and leaves the bitmap in place.
        synchronyCalls.put("OverlaySettings.BLEND_MODE", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((OverlayGlLayer) target).renderOverlay());
        synchronyCalls.put("OverlaySettings.INTENSITY", (EventCallback) (eventCaller, target, triggeredOnStart) -> ((OverlayGlLayer) target).renderOverlay());
        // Create
        initCall = (eventCaller, target, triggeredOnStart) -> { };
    }

    @Override
    public EventCallback getInitCall() {
        return OverlayGlLayerCalls.initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return OverlayGlLayerCalls.mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return OverlayGlLayerCalls.synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return OverlayGlLayerCalls.workerThreadCalls;
    }
}
