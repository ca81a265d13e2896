package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Notifies the {@link HistoryState} about a source change on the main thread.
 */
class HistoryStateTask extends ThreadUtils.MainThreadRunnable {
    /**
     * Runs onSourceChanged on the main thread for a LoadSettings.SOURCE event found at init.
     */
    final HistoryState model;

    HistoryStateTask(ly.img.android.pesdk.backend.model.state.HistoryState model) {
        this.model = model;
    }

    @Override
    public void run() {
        model.onSourceChanged();
    }
}
