package ly.img.android

import android.content.Context
import android.content.res.Resources

/**
 * The environment the editor runs in: the application context and its resources.
 */
class SdkEnvironment private constructor(val context: Context) {
    val resources: Resources get() = context.resources

    companion object {
        @JvmStatic
        fun current() = SdkEnvironment(AppContext.getContext())
    }
}
