/*
 * Wraps a model and caller in a MainThreadRunnable whose run re-applies the crop from the caller's
 * current TransformSettings. EditorShowStateCalls.runInit posts it through
 * ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.EventCaller;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Applies the transform settings crop to the {@link EditorShowState} on the main thread.
 */
class EditorShowStateTask extends ThreadUtils.MainThreadRunnable {
    final EditorShowState model;
    final EventCaller caller;

    EditorShowStateTask(ly.img.android.pesdk.backend.model.state.EditorShowState model, ly.img.android.pesdk.backend.model.EventCaller caller) {
        this.model = model;
        this.caller = caller;
    }

    @Override
    public void run() {
        model.applySettingsCrop((TransformSettings) caller.getStateModel(TransformSettings.class));
    }
}
