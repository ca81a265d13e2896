package ly.img.android

import android.content.res.Resources

/**
 * The resources of the running application.
 */
object AppResources {
    @JvmStatic
    fun getAppResource(): Resources = AppContext.getContext().resources
}
