package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Base of the editor's screens (editor, camera).
 */
open class BaseActivity : ImgLyActivity() {

    /** The editor state; it exists from onCreate on. */
    fun requireStateHandler(): StateHandler =
        stateHandler ?: throw IllegalStateException("The state of $this is made in onCreate")
}
