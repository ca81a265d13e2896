package ly.img.android.pesdk.ui.activity

import android.content.Intent
import android.util.SparseArray

/**
 * The editor's activity base: it starts other activities for a result that it hands to a
 * callback, and gives its panels their [ImgLyContext].
 */
open class ImgLyActivity : StateHandlerActivity() {

    /** Receives the result of an activity started with [startForResult]. */
    fun interface OnResultListener {
        fun onResult(resultCode: Int, data: Intent?)
    }

    private val resultListeners = SparseArray<OnResultListener>()
    private var nextRequestCode = FIRST_REQUEST_CODE

    /** The context of the panels, made with the theme the activity has when first asked. */
    val imgLyContext: ImgLyContext by lazy { ImgLyContext(this) }

    /** Starts [intent]; its result goes to [listener]. */
    fun startForResult(intent: Intent, listener: OnResultListener) {
        val requestCode = nextRequestCode++
        resultListeners.put(requestCode, listener)
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: RuntimeException) {
            resultListeners.remove(requestCode)
            throw e
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val listener = resultListeners.get(requestCode) ?: return
        resultListeners.remove(requestCode)
        listener.onResult(resultCode, data)
    }

    private companion object {
        /** Request codes of [startForResult]; subclasses' own codes stay below. */
        const val FIRST_REQUEST_CODE = 0x1000
    }
}
