package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.concurrent.locks.ReentrantLock
import backgroundremoval.BackgroundRemovalState
import ly.img.android.EditorType
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer
import ly.img.android.pesdk.backend.layer.FallbackSpriteLayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerGroup
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * [SpriteLayerSettings] for image stickers.
 * It provides options for handling sticker groups and background removal.
 *
 * @see StateHandler
 * @see ImglySettings
 */
open class ImageStickerLayerSettings : SpriteLayerSettings {
    enum class BackgroundMode(val id: String) {
        NONE("none"),
        SOLID("solid"),
        COLORIZED("colorized")
    }

    /**
     * The property defining the base size of the selected sticker.
     * The larger side of the sticker is this value,
     * the smaller side is scaled by [serializeAspect].
     *
     * The [clampedStickerSize] method clamps this value between [minStickerSize] and [maxStickerSize].
     */
    private var stickerSizeValue: Double by DefaultPropertyDelegate(
        0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The current selected sticker as [ImageStickerAsset].
     *
     * Use [updateStickerConfig] to set the value and trigger the load task.
     */
    open var stickerConfigValue: ImageStickerAsset? by DefaultPropertyDelegate(
        null, ImageStickerAsset::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Aspect between the sticker size properties [stickerWidth] and [stickerHeight].
     */
    var serializeAspect: Double by DefaultPropertyDelegate(
        1.0, Double::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * @see variantIndex
     */
    private var variantValue: Int by DefaultPropertyDelegate(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Set true to remove the background.
     */
    var removeBackground: Boolean by DefaultPropertyDelegate(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ImageStickerLayerSettings.REMOVE_BACKGROUND"),
        null, null, null, null, null
    )

    /**
     * Gets [BackgroundRemovalState] which define if the current image supports background removal or not.
     * Call [updateBackgroundRemovalState] to update this value.
     */
    var backgroundRemovalState = BackgroundRemovalState.UNKNOWN
        private set

    /**
     * Creates the default Sprite Settings for the config [ImageStickerAsset].
     *
     * @param stickerConfig to setup.
     */
    @Keep
    constructor(stickerConfig: ImageStickerAsset) : this() {
        stickerConfigValue = stickerConfig
        // Captures the variant count right away, so hasVariants and nextVariant work before any
        // layer is created.
        configCount = stickerConfig.count()
    }

    @Keep
    @JvmOverloads
    constructor(parcel: Parcel? = null) : super(parcel)

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * The default of 1 keeps hasVariants false and makes nextVariant always stay at index 0 until
     * a config is set.
     */
    private var configCount = 1

    /**
     * See [stickerSizeValue]
     */
    fun stickerWidth() = if (serializeAspect < 1) stickerSizeValue else stickerSizeValue / serializeAspect

    /**
     * See [stickerSizeValue]
     */
    fun stickerHeight() = if (serializeAspect < 1) stickerSizeValue * serializeAspect else stickerSizeValue

    /**
     * See [stickerSizeValue]
     *
     * @see minStickerSize
     * @see maxStickerSize
     */
    fun clampedStickerSize() = MathUtils.clamp(stickerSizeValue, minStickerSize, maxStickerSize)

    open fun currentSticker(): ImageStickerAsset {
        // For a group, this returns the variant at variantIndex, or the group itself if assetAt
        // gives null. stickerConfigValue must be non-null, or the !! throws.
        val config = stickerConfigValue as? ImageStickerGroup
        val asset = config?.assetAt(variantIndex)
        return asset ?: stickerConfigValue!!
    }

    override fun getLayerOrder(): Int? = 4

    /**
     * Adds the class prefix used by every event name dispatched here.
     */
    override fun toEventKey(event: String) = "ImageStickerLayerSettings.$event"

    override val initialScale: Float
        get() = 1f

    /**
     * If the asset names a parent that is a group holding an asset with the same id, this sets
     * variantIndex to that asset's position and returns the group. In every other case the asset
     * is returned unchanged and variantIndex is left alone.
     */
    private fun resolveSticker(value: ImageStickerAsset): ImageStickerAsset {
        val parentId = value.parentId
        if (parentId != null) {
            val assetConfig = stateHandler.getStateModel(
                AssetConfig::class
            )
            val sticker = assetConfig.getAssetById(
                ImageStickerAsset::class.java,
                parentId
            )
            if (sticker is ImageStickerGroup) {
                for (idx in 0 until sticker.count()) {
                    val asset = sticker.assetAt(idx)
                    if (asset.id == value.id) {
                        variantIndex = idx
                        return sticker
                    }
                }
            }
        }
        return value
    }

    override fun isSelectable(): Boolean = true

    final override fun isFeatureEnabled(): Boolean = isFeatureSupported(Feature.STICKER)

    override fun createLayer(): LayerI {
        // A variant stored on its own is lifted back to its group through the asynchronous update.
        // Otherwise only the variant count is refreshed.
        val resolvedConfig = resolveSticker(currentSticker())
        if (resolvedConfig != currentSticker()) {
            updateStickerConfig(resolvedConfig)
        } else {
            configCount = stickerConfigValue!!.count()
        }
        
        // Only VESDK tries the animated layer. If that class cannot be loaded, it uses the same
        // fallback layer as the other editors.
        return if (config === EditorType.VESDK) {
            try {
                // Reads a static member so the optional layer class gets loaded first.
                val loadCheck = AnimatedStickerGlLayer.DEFAULT_INDEX
                // The class is created by reflection, so it needs a public constructor taking
                // exactly (StateHandler, ImageStickerLayerSettings).
                val layerClass =
                    AnimatedStickerGlLayer::class.java
                        .getConstructor(StateHandler::class.java, ImageStickerLayerSettings::class.java)
                        .newInstance(stateHandler!!, this) as LayerI
                layerClass
            } catch (e: ClassNotFoundException) {
                FallbackSpriteLayer(stateHandler!!, this)
            } catch (e: NoClassDefFoundError) {
                FallbackSpriteLayer(stateHandler!!, this)
            }
        } else {
            FallbackSpriteLayer(stateHandler!!, this)
        }
    }

    override fun isFixed() = false

    // ################# Config Setter ##################### //

    /**
     * A small lock to avoid running two set config task at the same time.
     */
    private val configLock = ReentrantLock()

    /**
     * All the things which sets up the config must be called within
     * the [configLock].
     */
    private class ConfigUpdateTask constructor(
        name: String,
        private val settings: ImageStickerLayerSettings,
        private val rawValue: ImageStickerAsset
    ) : ThreadUtils.Task(name) {

        override fun run() {
            settings.configLock.lock()

            try {
                // Resolving runs inside configLock because it may also rewrite variantIndex.
                val value = settings.resolveSticker(rawValue)
                // With no previous config, nothing is attached for this sticker yet, so the layer
                // is never rebuilt on a first assignment.
                val differentAddMode: Boolean =
                    if (settings.stickerConfigValue == null) {
                        false
                    } else {
                        val new =
                            value.stickerSource.imageFormat === ImageFileFormat.GIF
                        val old =
                            settings.stickerConfigValue?.stickerSource?.imageFormat === ImageFileFormat.GIF
                        new != old
                    }

                // A switch between GIF and non-GIF needs a different layer, so the layer is
                // detached and reset while layerLock is held. It is only rebuilt after the new
                // config and count are in place.
                if (differentAddMode) {
                    settings.detachLayer()
                    settings.layerLock.lock()
                    settings.resetLayer()
                }

                settings.stickerConfigValue = value

                settings.configCount = value.count()
                // Wraps the kept variant into the new sticker's range. For example, index 3 with a
                // new sticker of 2 variants becomes 1, and any index with a single-variant sticker
                // becomes 0.
                settings.variantIndex %= value.count()

                // This must pair with the lock taken above. Unlocking before attachLayer lets the
                // new layer be created against the new config.
                if (differentAddMode) {
                    settings.layerLock.unlock()
                    settings.attachLayer()
                }
                // CONFIG is dispatched only after the config, count and index are all updated,
                // still under configLock.
                settings.markChanged("ImageStickerLayerSettings.CONFIG")
            } finally {
                (settings.configLock).unlock()
            }
        }
    }

    /**
     * Sets the current selected sticker as [ImageStickerAsset].
     *
     * @param rawValue to set.
     */
    open fun updateStickerConfig(rawValue: ImageStickerAsset) {
        // The name has no per-call part, so every call uses the same task name.
        val task = ConfigUpdateTask("Set_Sticker_Source" + System.identityHashCode(null), this, rawValue)
        task.runInBackground()
    }

    /**
     * Index of the selected variant, never negative.
     */
    var variantIndex: Int
        get() = variantValue
        set(value) {
            // Negative input becomes 0, so -2 is stored as 0.
            variantValue = value.coerceAtLeast(0)
        }

    /**
     * Returns true if the selected sticker does support more then one variant.
     */
    fun hasVariants() = configCount > 1

    /**
     * Call this to select the next variant on the [stickerConfigValue] and notify all listeners.
     */
    fun nextVariant() {
        // Cycles through the variants. For example, with configCount 3, index 2 goes back to 0.
        configLock.lock()
        try {
            variantIndex = (variantIndex + 1) % configCount
            markChanged("ImageStickerLayerSettings.CONFIG")
        } finally {
            configLock.unlock()
        }
    }

    /**
     * Notifies all listeners about a changed sticker config.
     */
    fun notifyConfigChanged() {
        markChanged("ImageStickerLayerSettings.CONFIG")
    }

    /**
     * Toggles the value of [removeBackground].
     */
    fun toggleRemoveBackground() {
        removeBackground = !removeBackground
    }

    /**
     * Calculates the background mode from the current solid and colorize colors.
     */
    fun backgroundMode(): BackgroundMode {
        return when {
            // Solid wins over colorize when both are set. A color value of 0 counts as unset.
            solidColor != 0 -> BackgroundMode.SOLID
            colorizedColor != 0 -> BackgroundMode.COLORIZED
            else -> BackgroundMode.NONE
        }
    }

    companion object {
        /**
         * Minimum value of [clampedStickerSize].
         */
        @JvmField
        var minStickerSize = 0.05

        /**
         * Maximum value of [clampedStickerSize].
         */
        @JvmField
        var maxStickerSize = 2.5

        /**
         * A simple image sticker which is not loaded
         */
        private val placeholderSticker =
            ImageStickerAsset("sticker_not_loaded", ImageSource.create(ly.img.android.R.drawable.imgly_icon_wait))

        @JvmField
        val CREATOR: Parcelable.Creator<ImageStickerLayerSettings> = object: Parcelable.Creator<ImageStickerLayerSettings> {
            override fun createFromParcel(source: Parcel): ImageStickerLayerSettings {
                return ImageStickerLayerSettings(source)
            }

            override fun newArray(size: Int): Array<ImageStickerLayerSettings?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun getLayerToolId() = "imgly_tool_sticker_options"

    override fun describeContents() = 0

    /**
     * Call this method when you like to update the [backgroundRemovalState] for an image.
     *
     * @param value The current [BackgroundRemovalState] value
     */
    fun updateBackgroundRemovalState(value: BackgroundRemovalState) {
        backgroundRemovalState = value

        // UNKNOWN is stored but dispatches no event.
        when (value) {
            BackgroundRemovalState.YES -> markChanged("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED")
            BackgroundRemovalState.NO -> markChanged("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")
            else -> {
            }
        }
    }

    open fun setTransform(stickerX: Double, stickerY: Double, stickerAngle: Float, stickerSize: Double): ImageStickerLayerSettings {
        spriteX = stickerX
        spriteY = stickerY
        // The size is stored unclamped. Readers that need the valid range use clampedStickerSize.
        stickerSizeValue = stickerSize
        spriteAngle = stickerAngle
        isSpriteEnabled = true

        // POSITION is sent before PLACEMENT_INVALID, and both only after every transform value and
        // the placed flag are set.
        markChanged("ImageStickerLayerSettings.SpriteLayer.POSITION")
        markChanged("ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID")

        return this
    }
}
