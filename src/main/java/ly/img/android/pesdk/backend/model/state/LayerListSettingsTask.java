package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.EventCaller;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Passes the {@link EditorShowState} image rect change to the {@link LayerListSettings} on the main thread.
 */
class LayerListSettingsTask extends ThreadUtils.MainThreadRunnable {
    /**
     * The caller is kept so EditorShowState is looked up when the task runs, after any later image
     * rect change.
     */
    final LayerListSettings model;
    final EventCaller caller;

    LayerListSettingsTask(ly.img.android.pesdk.backend.model.state.LayerListSettings model, ly.img.android.pesdk.backend.model.EventCaller caller) {
        this.model = model;
        this.caller = caller;
    }

    @Override
    public void run() {
        model.onImageRectChanged((EditorShowState) caller.getStateModel(EditorShowState.class));
    }
}
