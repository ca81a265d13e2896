package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * Opens the editor on a SettingsList (its LoadSettings name the image or video to edit).
 */
class SettingsListLauncher(private val context: Activity) {

    private var settingsList: SettingsList? = null

    fun setSettingsList(settingsList: SettingsList): SettingsListLauncher {
        this.settingsList = settingsList
        return this
    }

    /** Starts the editor from [activity]; the editor's result comes back under [requestCode]. */
    fun startForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(createIntent(), requestCode)
    }

    private fun createIntent(): Intent = Intent(context, EditorActivity::class.java)
        .putExtra(EditorSDKResult.ExtraKeyNames.settingsListName, settingsList ?: throw IllegalStateException("No SettingsList set"))
}
