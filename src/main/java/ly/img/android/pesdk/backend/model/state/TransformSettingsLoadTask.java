/*
 * Defers TransformSettings.onSourceInfoLoaded into a MainThreadRunnable. It stores the caller
 * rather than the LoadState, so the LoadState is looked up only when run is called, after
 * TransformSettingsCalls.runInit posts the task.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.EventCaller;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Applies the loaded source info to the {@link TransformSettings} on the main thread.
 */
class TransformSettingsLoadTask extends ThreadUtils.MainThreadRunnable {
    final TransformSettings model;
    final EventCaller caller;

    TransformSettingsLoadTask(ly.img.android.pesdk.backend.model.state.TransformSettings model, ly.img.android.pesdk.backend.model.EventCaller caller) {
        this.model = model;
        this.caller = caller;
    }

    @Override
    public void run() {
        model.onSourceInfoLoaded((LoadState) caller.getStateModel(LoadState.class));
    }
}
