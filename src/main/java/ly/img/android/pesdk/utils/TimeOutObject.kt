package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/**
 * Calls its [Callback] on the main thread once a posted time has passed without a newer post; a
 * newer post replaces the pending object and starts the time again.
 */
class TimeOutObject<T> {
    interface Callback {
        fun onTimeout(obj: Any?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var callback: Callback? = null

    @Volatile
    private var pending: T? = null
    private val timeout = Runnable { callback?.onTimeout(pending) }

    fun setCallback(callback: Callback): TimeOutObject<T> {
        this.callback = callback
        return this
    }

    fun post(timeOutInMillis: Int, obj: T) {
        handler.removeCallbacks(timeout)
        pending = obj
        handler.postDelayed(timeout, timeOutInMillis.toLong())
    }
}
