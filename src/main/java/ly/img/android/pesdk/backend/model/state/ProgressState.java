package ly.img.android.pesdk.backend.model.state;

import java.util.concurrent.atomic.AtomicBoolean;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.utils.ProgressTracker;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The ProgressState holds indicates if the SDK is currently in loading or exporting state and save the
 * progress of the current operation.
 */
public class ProgressState extends ImglyState {

    /**
     * Export flag
     */
    private AtomicBoolean exporting = new AtomicBoolean(false);
    /**
     * Loading flag
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Ready flag
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Export and loading progress
     */
    private ProgressTracker progressTracker = new ProgressTracker();

    /**
     * Returns export and loading progress
     *
     * @return the current progress of the current operation
     */
    public float getProgress() {
        return progressTracker.getProgress();
    }

    /**
     * Returns export flag
     *
     * @return true if exporting
     */
    public boolean isExporting() {
        return exporting.get();
    }

    /**
     * Returns loading flag
     *
     * @return true if loading
     */
    public boolean isLoading() {
        return loading.get();
    }

    /**
     * Set exporting to false
     */
    synchronized public void finishExport() {
        // Only the call that flips the flag from true to false marks EXPORT_FINISH and resets
        // progress. A repeated finishExport is a no-op, so observers get one finish event per
        // export.
        if (exporting.compareAndSet(true, false)) {
            markChanged("ProgressState.EXPORT_FINISH");
            progressTracker.reset();
        }
    }

    /**
     * Set exporting to true
     */
    public void startExport() {
        // A second startExport while already exporting does nothing, so EXPORT_START is marked
        // once per export.
        if (exporting.compareAndSet(false, true)) {
            markChanged("ProgressState.EXPORT_START");
        }
    }

    /**
     * Set loading to false
     */
    public void finishLoading() {
        if (loading.compareAndSet(true, false)) {
            markChanged("ProgressState.LOADING_FINISH");
            // Loading and exporting share one tracker, so finishing a load resets the progress
            // value even when an export is running.
            progressTracker.reset();
        }
    }

    /**
     * Set loading to true
     */
    public void startLoading() {
        if (loading.compareAndSet(false, true)) {
            markChanged("ProgressState.LOADING_START");
        }
    }

    /**
     * Reports the current progress, see {@link #updateProgress(int, long, long)}.
     *
     * @param state the progress type
     * @param track the current processing position
     * @param progress the total amount to process
     */
    public void reportProgress(int state, int track, int progress) {
        // The int arguments widen to long. track is passed on as inputTime and progress as
        // maxTime.
        updateProgress(state, track, progress);
    }

    /**
     * Manually updates export progress.
     *
     * @param type the progress type
     * @param inputTime the current processing time of current input state
     * @param maxTime the time count to process
     */
    public void updateProgress(int type, long inputTime, long maxTime) {
        progressTracker.update(type, inputTime, maxTime);
        // EXPORT_PROGRESS is marked on every update, also while loading, whether or not the
        // progress value changed.
        markChanged("ProgressState.EXPORT_PROGRESS");
    }

    private ThreadUtils.MainThreadRunnable updateTask = new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Accepts a ProgressListener; currently a no-op.
     *
     * @param listener the listener
     */
    public void addProgressListener(ProgressListener listener) {
    }

    /**
     * Listener for load and export progress updates.
     */
    public interface ProgressListener {
    }
}
