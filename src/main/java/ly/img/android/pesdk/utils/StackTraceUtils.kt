package ly.img.android.pesdk.utils

import android.util.Log

object StackTraceUtils {
    /** The caller's stack, one frame a line. */
    @JvmStatic
    fun currentStackTrace(): String = Throwable().stackTrace.drop(1).joinToString("\n") { "\tat $it" }

    /** Logs [message] verbosely with the calling thread and frame. */
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.v(tag, "$message [${Thread.currentThread().name}] at ${Throwable().stackTrace.getOrNull(1)}")
    }
}
