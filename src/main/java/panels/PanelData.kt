package panels

import android.util.Log
import ly.img.android.pesdk.backend.model.config.ConfigAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * A tool of the editor: its id and the panel class that shows it. The menu creates a new panel
 * from it each time the tool is opened.
 */
class PanelData(id: String, val panelClass: Class<out AbstractToolPanel>) : ConfigAsset(id) {

    override val configType: Class<*>
        get() = PanelData::class.java

    /** A new panel for [stateHandler], or null when the panel class can't be created. */
    fun createPanel(stateHandler: StateHandler): AbstractToolPanel? = try {
        panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler)
    } catch (e: ReflectiveOperationException) {
        Log.e("IMGLY", "Panel ${panelClass.name} of tool $id can't be created", e)
        null
    } catch (e: LinkageError) {
        Log.e("IMGLY", "Panel ${panelClass.name} of tool $id is not in this build", e)
        null
    }
}
