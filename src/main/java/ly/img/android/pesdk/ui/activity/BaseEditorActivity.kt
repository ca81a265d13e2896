package ly.img.android.pesdk.ui.activity

import ly.img.android.EditorType

/**
 * Base of the editor activity: what it was started with.
 */
open class BaseEditorActivity : BaseActivity() {

    /** If set, the result goes out as a broadcast with this action instead of an activity result. */
    val resultAction: String?
        get() = intent?.getStringExtra(EXTRA_RESULT_ACTION)

    /** The permission receivers of the result broadcast need. */
    val resultPermission: String?
        get() = intent?.getStringExtra(EXTRA_RESULT_PERMISSION)

    /** The editor this is: photo or video, as its SettingsList was made for. */
    @Suppress("PropertyName")
    val EDITOR_TYPE: EditorType
        get() = requireStateHandler().product

    companion object {
        const val EXTRA_RESULT_ACTION = "RESULT_ACTION"
        const val EXTRA_RESULT_PERMISSION = "RESULT_PERMISSION"
    }
}
