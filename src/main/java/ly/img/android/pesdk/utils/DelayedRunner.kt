package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/** Runs its action on the main thread once a delay has passed; [restart] starts the delay again. */
class DelayedRunner(private var action: (() -> Unit)?) {
    private val handler = Handler(Looper.getMainLooper())
    private val runnable = Runnable { action?.invoke() }

    fun setAction(action: () -> Unit): DelayedRunner {
        this.action = action
        return this
    }

    /** Drops a pending run and runs the action after [delayInMillis]. */
    fun restart(delayInMillis: Int) {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, delayInMillis.toLong())
    }
}
