/*
 * While the object initialises, builds a map from event-receiving classes to instances of their
 * callback tables, finding both by name through reflection. A pair with a class that cannot be
 * found is dropped without error, so the map holds only classes present at run time. applySettings
 * is separate: it only seeds a new settings container with the smart sticker assets.
 */
package generated

import app.sticker.SmartStickerConfigs
import ly.img.android.pesdk.backend.model.EventAccessorInterface
import ly.img.android.pesdk.backend.model.state.manager.SettingsContainer

/**
 * The index of the event tables: each class that receives events, with the table of its
 * callbacks. Classes are named, so an entry whose classes this build lacks is left out.
 */
object CallbackRegistry {
    /**
     * Pairs of class names: the receiving class first, its callback table second. Most table names
     * append Calls to the receiver's name, but not all: VideoCompositionSettings pairs with
     * VideoCompositionCalls, UiStateMenu with MenuStateListeners, and the Rox operations drop
     * Operation. A new entry must therefore name its table exactly.
     */
    private val tables = arrayOf(
        "ly.img.android.pesdk.backend.model.state.EditorShowState" to "ly.img.android.pesdk.backend.model.state.EditorShowStateCalls",
        "ly.img.android.pesdk.backend.model.state.FrameSettings" to "ly.img.android.pesdk.backend.model.state.FrameSettingsCalls",
        "ly.img.android.pesdk.backend.model.state.HistoryState" to "ly.img.android.pesdk.backend.model.state.HistoryStateCalls",
        "ly.img.android.pesdk.backend.model.state.LayerListSettings" to "ly.img.android.pesdk.backend.model.state.LayerListSettingsCalls",
        "ly.img.android.pesdk.backend.model.state.LoadState" to "ly.img.android.pesdk.backend.model.state.LoadStateCalls",
        "ly.img.android.pesdk.backend.model.state.SmartStickerConfig" to "ly.img.android.pesdk.backend.model.state.SmartStickerConfigCalls",
        "ly.img.android.pesdk.backend.model.state.TransformSettings" to "ly.img.android.pesdk.backend.model.state.TransformSettingsCalls",
        "ly.img.android.pesdk.backend.model.state.VideoCompositionSettings" to "ly.img.android.pesdk.backend.model.state.VideoCompositionCalls",
        "ly.img.android.pesdk.backend.model.state.VideoState" to "ly.img.android.pesdk.backend.model.state.VideoStateCalls",
        "ly.img.android.pesdk.ui.model.state.UiStateMenu" to "ly.img.android.pesdk.ui.model.state.MenuStateListeners",
        "ly.img.android.pesdk.ui.activity.EditorActivity" to "ly.img.android.pesdk.ui.activity.EditorActivityCalls",
        "ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel" to "ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanelCalls",
        "ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel" to "ly.img.android.pesdk.ui.panels.VideoCompositionToolPanelCalls",
        "ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel" to "ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanelCalls",
        "ly.img.android.pesdk.ui.panels.VideoTrimToolPanel" to "ly.img.android.pesdk.ui.panels.VideoTrimToolPanelCalls",
        "ly.img.android.pesdk.ui.widgets.VideoComposerView" to "ly.img.android.pesdk.ui.widgets.VideoComposerViewCalls",
        "ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation" to "ly.img.android.pesdk.backend.operator.rox.RoxClarityCalls",
        "ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation" to "ly.img.android.pesdk.backend.operator.rox.RoxCropMaskCalls",
        "ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation" to "ly.img.android.pesdk.backend.operator.rox.RoxFilterCalls",
        "ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation" to "ly.img.android.pesdk.backend.operator.rox.RoxLoadCalls",
        "ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation" to "ly.img.android.pesdk.backend.operator.rox.RoxScreenCalls",
        "ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation" to "ly.img.android.pesdk.backend.operator.rox.RoxSharpnessCalls",
        "ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation" to "ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionCalls",
        "ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation" to "ly.img.android.pesdk.backend.operator.rox.RoxWatermarkCalls",
        "ly.img.android.pesdk.backend.views.LayerCanvasView" to "ly.img.android.pesdk.backend.views.LayerCanvasViewCalls",
        "ly.img.android.pesdk.backend.views.EditorStageView" to "ly.img.android.pesdk.backend.views.EditorStageViewCalls",
        "ly.img.android.pesdk.backend.layer.OverlayGlLayer" to "ly.img.android.pesdk.backend.layer.OverlayGlLayerCalls",
        "ly.img.android.pesdk.ui.panels.BrushToolPanel" to "ly.img.android.pesdk.ui.panels.BrushToolPanelCalls",
        "ly.img.android.pesdk.ui.panels.MenuToolPanel" to "ly.img.android.pesdk.ui.panels.MenuToolPanelCalls",
        "ly.img.android.pesdk.ui.panels.StickerOptionToolPanel" to "ly.img.android.pesdk.ui.panels.StickerOptionToolPanelCalls",
        "ly.img.android.pesdk.ui.panels.TextOptionsToolPanel" to "ly.img.android.pesdk.ui.panels.TextOptionsToolPanelCalls",
        "ly.img.android.pesdk.ui.panels.TextDesignToolPanel" to "ly.img.android.pesdk.ui.panels.TextDesignToolPanelCalls",
        "ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel" to "ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanelCalls"
    )

    /**
     * Both lookups use this object's own class loader, so receivers and tables must be visible to
     * it.
     */
    private val loader = CallbackRegistry::class.java.classLoader

    /**
     * Filled once during initialisation and never changed afterwards by this object; callers look
     * up a receiver's Class to get its table. Keys are exact Class objects, so looking up a
     * subclass of a listed receiver finds nothing.
     */
    @JvmStatic
    val eventAccessors: HashMap<Class<*>, EventAccessorInterface> = HashMap<Class<*>, EventAccessorInterface>().also { map ->
        tables.forEach { (target, table) ->
            try {
                // The receiver is loaded without being initialised (false), only to serve as the
                // key; the table class is initialised and built through its public no-argument
                // constructor. Only ClassNotFoundException is caught. A missing receiver or a
                // missing table drops the pair. A table without that constructor, or one that does
                // not implement EventAccessorInterface, throws out of the object's initialisation.
                map[Class.forName(target, false, loader)] = Class.forName(table, true, loader).getConstructor().newInstance() as EventAccessorInterface
            } catch (e: ClassNotFoundException) {
                // Not in this build.
            }
        }
    }

    /**
     * Puts the settings the build configures into a new container: the smart sticker assets. Every
     * other settings class starts from its own defaults.
     */
    @JvmStatic
    fun applySettings(settings: SettingsContainer) = SmartStickerConfigs.addSmartStickerAssets(settings)
}
