package export

import android.app.Activity
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.EditorActivity

object ExportHelper {
    /**
     * Readies the save of the editor [activity]. When its result goes out as a broadcast
     * ([resultAction] set, to receivers holding [resultPermission]), the export starts here and its
     * result is handed to the editor to send; otherwise the editor runs the export itself.
     */
    @JvmStatic
    fun prepare(activity: Activity, stateHandler: StateHandler, resultAction: String?, resultPermission: String?) {
        if (resultAction == null) return
        stateHandler[ProgressState::class].startExport()
        stateHandler[EditorSaveState::class].exportAsync(activity.applicationContext) { _, inputUri, resultUri ->
            (activity as EditorActivity).startResultSaving(inputUri, resultUri, true)
        }
    }
}
