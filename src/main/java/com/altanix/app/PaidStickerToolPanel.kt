/*
 * Swaps the editor's sticker selection panel for one that puts a paywall popup in front of chosen
 * stickers instead of using them. enableStickerPayment works on the editor settings: it wraps the
 * listed sticker items in UnpaidSticker and registers this class under the sticker selection panel
 * id. When the panel is attached, it stores the context and the UiStateMenu, which later clicks
 * need. A click on an UnpaidSticker opens a dialog filled from MainActivity's shared popup data.
 * Its action button sets a paywall redirect flag and closes the editor through the menu state.
 */
package com.altanix.app

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.StickerCategory
import panels.PanelData

class PaidStickerToolPanel(stateHandler: StateHandler) : StickerToolPanel(stateHandler) {

    /**
     * Set in onAttached; while it is null, openPayDialogFor shows nothing.
     */
    private var context: Context? = null
    /**
     * Read from the StateHandler in onAttached; the dialog's action button dereferences it to
     * close the editor.
     */
    private var settings: UiStateMenu? = null

    /**
     * Builds the popup from the custom_popup layout, styles it with two bundled fonts and fills
     * its text from MainActivity.popUpDataInstance.
     */
    private fun showPayDialogFor(group: String, context: Context) {

        val montserratBold = Typeface.createFromAsset(context.assets,"fonts/Montserrat-ExtraBold.ttf")
        val montserratRegular = Typeface.createFromAsset(context.assets,"fonts/Montserrat-SemiBold.ttf")

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The back key does not cancel the dialog, so only the action or close button dismisses
        // it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_popup)

        // Transparent window background behind the custom layout
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val subtitleTextView = dialog.findViewById<TextView>(R.id.subtitleTextView)
        val actionButton = dialog.findViewById<Button>(R.id.actionButton)

        val popUpDataInstance = MainActivity.popUpDataInstance

        titleTextView.text = popUpDataInstance.title
        subtitleTextView.text = popUpDataInstance.description
        actionButton.text = popUpDataInstance.buttonTitle

        titleTextView.typeface = montserratBold
        subtitleTextView.typeface = montserratRegular
        actionButton.typeface = montserratRegular

        val isFreeTrial = popUpDataInstance.isFreeTrial

        // Free trial shows the seal drawable; otherwise the seal is set to GONE so it takes no
        // layout space.
        if (isFreeTrial) {
            val sealImageView = dialog.findViewById<ImageView>(R.id.sealImageView)
            sealImageView.setImageResource(R.drawable.seal_free_trial)
        }else {
            val sealImageView = dialog.findViewById<ImageView>(R.id.sealImageView)
            sealImageView.visibility = View.GONE
            sealImageView.setBackgroundColor(Color.TRANSPARENT)
        }

        // The dialog is dismissed first, then the redirect flag is set, then the editor is closed
        // through the menu state.
        actionButton.setOnClickListener {
            dialog.dismiss()
            MainActivity.updateRedirectToPaywall(true)
            settings!!.onCloseClicked()
        }

        // The close button only dismisses; the editor stays open and no redirect is flagged.
        val closeButton = dialog.findViewById<ImageButton>(R.id.closeButton)
        closeButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
        
        // An analytics event is sent to JavaScript only when a React context is present, under
        // event name "Analytics" with studio_premium_popup set to screen_viewed.
        if(DataPassModule.rContext != null) {
            val event: WritableMap = Arguments.createMap()
            event.putString("studio_premium_popup", "screen_viewed")
            val sendEventModule = SendEventModule(DataPassModule.rContext)
            sendEventModule.sendEvent(DataPassModule.rContext!!, "Analytics", event)

        }
    }

    /**
     * If no StateHandler is found in the view context, the exception is printed and settings stays
     * null.
     */
    override fun onAttached(context: Context?, panelView: View) {
        super.onAttached(context, panelView)
        this.context = context
        try {
            val stateHandler = StateHandler.findInViewContext(context)

            stateHandler.register(this)

            settings = stateHandler.getStateModel(UiStateMenu::class.java)
        } catch (e: StateHandler.NotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the dialog only when a context was stored, and returns false in every case.
     */
    fun openPayDialogFor(group: String): Boolean {
        context?.let { showPayDialogFor(group, it) }
        return false

    }

    /**
     * For unpaid stickers, the default panel handling in super is skipped, so only the pay dialog
     * appears.
     */
    override fun onItemClick(entity: PanelItem) {
        if (entity is UnpaidSticker) {
            openPayDialogFor(entity.payGroup)
        } else {
            super.onItemClick(entity)
        }
    }

    companion object {
        /**
         * Edits the category lists inside settingsList in place. For example, the map {"s1" to
         * "pro"} turns item s1 into UnpaidSticker(s1, "pro") and leaves the other items untouched.
         */
        @JvmStatic
        fun enableStickerPayment(settingsList: SettingsList, unpaidStickers: HashMap<String, String>) {
            // get the config of the sticker panel from image editor
            val uiConfigSticker = settingsList.getSettingsFor(UiConfigSticker::class) as UiConfigSticker

            // for each sticker category
            for (field in uiConfigSticker.stickerLists) {
                // Entries that are not StickerCategory are skipped unchanged.
                if (field !is StickerCategory) continue

                // iterate over elements and replace them with unpaid stickers if needed
                val items = field.items as MutableList<ImageStickerItem>
                // Items are replaced by index, so the list size never changes and the indices stay
                // valid during the loop.
                for (i in items.indices) {
                    val item = items[i]
                    val payGroup = unpaidStickers[item.id]

                    // Sticker ids missing from the map keep their original item.
                    if (payGroup != null) {
                        items[i] = UnpaidSticker(item, payGroup)
                    }
                }

            }

            // replace the current panel of the sticker tool
            UiState.registerPanel(PanelData("imgly_tool_sticker_selection", PaidStickerToolPanel::class.java))
        }
    }
}
