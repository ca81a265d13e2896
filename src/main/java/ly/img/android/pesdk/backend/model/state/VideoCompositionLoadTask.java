package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Notifies the {@link VideoCompositionSettings} about loaded source info on the main thread.
 */
class VideoCompositionLoadTask extends ThreadUtils.MainThreadRunnable {
    /**
     * Runs onSourceInfoLoaded on the main thread when init finds SOURCE_INFO already raised.
     */
    final VideoCompositionSettings model;

    VideoCompositionLoadTask(ly.img.android.pesdk.backend.model.state.VideoCompositionSettings model) {
        this.model = model;
    }

    @Override
    public void run() {
        model.ensureVideoSource();
    }
}
