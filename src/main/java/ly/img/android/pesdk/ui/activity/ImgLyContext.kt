package ly.img.android.pesdk.ui.activity

import androidx.appcompat.view.ContextThemeWrapper
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The context the editor's panels and their views live in: the activity with its theme as it is
 * when the context is made.
 */
class ImgLyContext(val activity: ImgLyActivity) : ContextThemeWrapper(activity, activity.theme) {

    val stateHandler: StateHandler
        get() = activity.stateHandler

    /** Starts activities for a result delivered to a callback. */
    val resultStarter: ImgLyActivity
        get() = activity
}
