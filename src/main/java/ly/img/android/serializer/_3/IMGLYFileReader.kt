/*
 * Reads a parsed editor document (a JSON map) and applies its operations to the editor's settings
 * container. Each public readJson overload turns its input into a map and passes it to one of two
 * private load methods. Both hold a reentrant lock, parse the map into a PESDKFile, may reset
 * earlier state, set the image source and then run applyChanges. applyChanges sizes the image
 * first, then parses the transformation, which fills the shared crop state (matrix, scale,
 * rotation, flip); focus and layer parsing use that state to turn document coordinates into image
 * coordinates. With load synchronization on, state-event listeners signal ThreadUtils.Sync objects
 * and the main thread blocks until the source is preloaded, the crop rect is set and a preview
 * frame is rendered.
 */
package ly.img.android.serializer._3

import android.net.Uri
import geometry.CropRect
import geometry.CropTransform
import geometry.Matrix2
import java.io.File
import java.io.InputStream
import java.io.Reader
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.JvmOverloads
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.sqrt
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.config.CropAspect
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.config.FrameConfig
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerGroup
import ly.img.android.pesdk.backend.model.config.ModeAsset
import ly.img.android.pesdk.backend.model.config.OverlayConfig
import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsContainer
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.obtainSettings
import ly.img.android.pesdk.backend.text_design.layout.TextLayout
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TrackingRegistry
import ly.img.android.serializer._3._0._0.PESDKFile
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOperation
import ly.img.android.serializer._3._0._0.PESDKFileAudioOperation
import ly.img.android.serializer._3._0._0.PESDKFileBackgroundRemovalOperation
import ly.img.android.serializer._3._0._0.PESDKFileBrushSprite
import ly.img.android.serializer._3._0._0.PESDKFileFilterOperation
import ly.img.android.serializer._3._0._0.PESDKFileFocusOperation
import ly.img.android.serializer._3._0._0.PESDKFileFrameSprite
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocus
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocus
import ly.img.android.serializer._3._0._0.PESDKFileMeta
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocus
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOperation
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySprite
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocus
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOperation
import ly.img.android.serializer._3._0._0.PESDKFileStickerSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextDesignSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextSprite
import ly.img.android.serializer._3._0._0.PESDKFileTransformOperation
import ly.img.android.serializer._3._0._0.PESDKFileTrimOperation
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.IMGLYJsonReader
import time.secondsToNanos
import paint.PaintChunk
import painting.PaintStyle
import filter.FilterAsset

/**
 * This Reader reads a iso PESDK Json format and apply it to the engine.
 */

@Suppress("unused", "MemberVisibilityCanPrivate")
class IMGLYFileReader(private val settingsList: SettingsContainer) {
    /**
     * Set by parseFile at the start of every load, and every parse step reads its operation from
     * it, so no parse step may run before parseFile or the lateinit access throws.
     */
    private lateinit var file: PESDKFile
    /**
     * Pixel rectangle of the source image, set by loadImageInfo. Transformation parsing uses its
     * width, height and aspect ratio, and so does the text-design padding.
     */
    private lateinit var imageRect: CropRect

    /**
     * Document version used for every asset lookup by identifier. parseFile may raise it for some
     * iOS files, so lookups must use this field and not file.version.
     */
    private lateinit var semVersion: SemVersion
    /**
     * Asset registry taken once from the container. The parse methods look up filters, audio
     * tracks, fonts, frames, overlays, stickers, text layouts and crop aspects here.
     */
    private val config = settingsList.obtainSettings<AssetConfig>()

    /**
     * Source width divided by height, e.g. 4000x3000 gives 1.333. x coordinates are multiplied by
     * it so that angles and distances are measured with equal units on both axes.
     */
    private var imageAspect = 1.0

    /**
     * The crop's horizontal flip after vertical flips have been folded into a rotation. Layer
     * readers compare each sprite's own flip against it, and toImageDegrees negates angles when it
     * is set.
     */
    private var cropIsHorizontalFlipped = false
    /**
     * Crop rotation in degrees: quarter-turn orientation plus fine rotation, negated when the crop
     * is flipped. toImageDegrees works it into each sprite's rotation.
     */
    private var cropRotationValue = 0.0f
    /**
     * Fraction of the image side that the crop's shorter pixel side covers. Sizes in the document
     * are relative to the crop and are multiplied by this value, e.g. 0.5 for a crop spanning half
     * the image width.
     */
    private var cropScaleValue = 1.0
    /**
     * Maps normalized crop coordinates to normalized image coordinates. It is rebuilt on every
     * transformation parse and then applied in place to focus points, brush points and sprite
     * positions.
     */
    private val cropToImageCordMatrix = Matrix2.permanent()

    /**
     * Keeps loads from interleaving on the shared parse fields. It is reentrant, so the same
     * thread can lock it again.
     */
    private val reuseLock = ReentrantLock()

    /**
     * Signaled by onLoadReady once the source is preloaded. load waits on it after it changes the
     * source URI.
     */
    private val loadSync = ThreadUtils.Sync()
    /**
     * Signaled on the main thread when a crop rect event fires. Reset and awaited around resets
     * and after applyChanges.
     */
    internal val transformSync = ThreadUtils.Sync()
    /**
     * Signaled on the main thread when a preview has rendered. startSyncLoad and waitForFrame
     * block on it.
     */
    internal val frameRenderedSync = ThreadUtils.Sync()

    /**
     * Ignores the event arguments and only wakes loadSync. startSyncLoad registers it for the
     * source-preloaded event.
     */
    private val onLoadReady = StateHandler.StateListener { _, _ -> loadSync.signal() }
    /**
     * Does not signal directly: it posts the signal to the main thread through runOnMainThread.
     */
    private val onTransformationReady = StateHandler.StateListener { _, _ ->
        ThreadUtils.runOnMainThread { transformSync.signal() }
    }
    /**
     * Posts the frame signal to the main thread the same way as the transformation listener.
     */
    private val onFrameReady = StateHandler.StateListener { _, _ ->
        ThreadUtils.runOnMainThread { frameRenderedSync.signal() }
    }

    /**
     * Largest allowed gap between the crop's pixel aspect and a CropAspect ratio when the document
     * names no aspect. With 0.01, an aspect of 1.005 matches a ratio of 1.0.
     */
    var aspectTolerance = 0.01f

    /**
     * Order matters. imageRect and imageAspect must exist before the transformation is parsed, and
     * the crop matrix, scale and rotation must exist before focus and layers map coordinates
     * through them. Embedded assets are registered before any lookup by identifier.
     */
    private fun applyChanges() {
        // Loads the source so that its pixel size is known before any geometry is derived.
        loadImageInfo()
        // Load Assets
        parseAssets()

        // Fills cropToImageCordMatrix, cropScaleValue, cropRotationValue and
        // cropIsHorizontalFlipped for all later steps.
        parseTransformationAndOrientation()

        parseAdjustments()
        parseFilter()
        parseAudio()
        parseLayer()
        parseFocus()

        parseTrim()

        parseBackgroundRemoval()
    }

    /**
     * Checks only when synchronization is requested. The waits depend on StateHandler events and
     * must run on the main thread, so either failure throws IllegalArgumentException. With false
     * it does nothing.
     */
    private fun checkArguments(loadSynchronization: Boolean) {
        if (loadSynchronization) {
            if (settingsList !is StateHandler) {
                throw IllegalArgumentException("Loading synchronization is only possible with a StateHandler")
            }
            if (!ThreadUtils.isMainThread()) {
                throw IllegalArgumentException("Loading synchronization is only allowed on the MainThread")
            }
        }
    }

    /**
     * This read out the property map `data`.
     * If `loadSynchronization` is set to true, it will block the current (Main)Thread until the
     * Image (set by `source`) is passes the filters. And the preview is updated.
     * This is only useful when you pass a StateHandler lists as parameter.
     *
     * @param data                  The map which contains the configuration
     * @param source                The source URI of the input image
     * @param loadSynchronization   Describe that this method should block until the filter applied
     */
    private fun load(data: Map<String, Any?>, source: Uri, loadSynchronization: Boolean = false) = reuseLock.withLock {
        // Throws before any state is touched if synchronization cannot work here.
        checkArguments(loadSynchronization)
        if (loadSynchronization) {
            // Registers the listeners and blocks until one preview frame has rendered, before
            // anything is parsed.
            startSyncLoad()
        }
        // Parsed before any settings change so that file and semVersion are ready for every later
        // step.
        parseFile(data)
        val settings = settingsList.obtainSettings<LoadSettings>()

        // A source is already loaded, so earlier edits are cleared. In sync mode the reset's crop
        // event is awaited, then the sync is reset so the later await needs a new signal.
        if (settings.sourceUri != null) {
            reset()
            if (loadSynchronization) {
                transformSync.await()
                transformSync.reset()
            }
        }
        // Compared before the assignment below. If the same URI is set again, the method does not
        // wait for a preload.
        val sourceChanged = loadSynchronization && settings.sourceUri != source

        settings.sourceUri = source

        if (sourceChanged) {
            loadSync.await()
        }

        // Applies every operation of the document to the settings.
        applyChanges()

        // Waits for the crop event caused by applyChanges and for a rendered frame. Then, on the
        // main thread, the undo history is reset so that the loaded state becomes its starting
        // point.
        if (loadSynchronization) {
            transformSync.await()
            waitForFrame()

            ThreadUtils.syncWithMainThread {
                settingsList.obtainSettings<HistoryState>().apply {
                    reset()
                    // Each class sits in its own try, so a class missing at runtime
                    // (NoClassDefFoundError) drops only itself from the tracked list.
                    setTrackedClasses(0, *arrayListOf<Class<*>>().apply {
                        try {
                            add(TransformSettings::class.java)
                        } catch (e: NoClassDefFoundError) {
                            // This class could be obfuscate
                        }
                        try {
                            add(ColorAdjustmentSettings::class.java)
                        } catch (e: NoClassDefFoundError) {
                            // This class could be obfuscate
                        }
                        try {
                            add(FilterSettings::class.java)
                        } catch (e: NoClassDefFoundError) {
                            // This class could be obfuscate
                        }
                        try {
                            add(AudioOverlaySettings::class.java)
                        } catch (e: NoClassDefFoundError) {
                            // This class could be obfuscate
                        }
                        try {
                            add(BackgroundRemovalSettings::class.java)
                        } catch (e: NoClassDefFoundError) {
                            // This class could be obfuscate
                        }
                        try {
                            add(TrimSettings::class.java)
                        } catch (e: NoClassDefFoundError) {
                            // This class could be obfuscate
                        }

                        try {
                            add(LayerListSettings::class.java)
                        } catch (e: NoClassDefFoundError) {
                            // This class could be obfuscate
                        }
                        try {
                            add(FocusSettings::class.java)
                        } catch (e: NoClassDefFoundError) {
                            // This class could be obfuscate
                        }
                        try {
                            add(OverlaySettings::class.java)
                        } catch (e: NoClassDefFoundError) {
                            // This class could be obfuscate
                        }
                        try {
                            add(FrameSettings::class.java)
                        } catch (e: NoClassDefFoundError) {
                            // This class could be obfuscate
                        }
                        try {
                            add(BrushSettings::class.java)
                        } catch (e: NoClassDefFoundError) {
                            // This class could be obfuscate
                        }
                    }.toTypedArray())
                }
            }
            // Removes the load and transform listeners. Only the sync path registers them, so only
            // this path removes them.
            unregisterEventCallbacks()
        }
    }

    private fun loadImageInfo() {
        // The load state is a sub-settings object of LoadSettings.
        val state = settingsList.obtainSettings<LoadSettings>().obtainSettings(LoadState::class.java)

        // Runs before getSourceSize so the size belongs to the current source.
        state.loadSource()
        // Rectangle from (0,0) to the source width and height, e.g. 0,0,4000,3000.
        imageRect = CropRect.obtain(0, 0, state.getSourceSize().width, state.getSourceSize().height)
        imageAspect = imageRect.aspectRatio.toDouble()
    }

    /**
     * Does nothing when the operation is absent. Each option is written only when present, so
     * absent values keep whatever the settings held, which after reset are the reset values.
     */
    private fun parseAdjustments() {
        try {
            file.getOperation<PESDKFileAdjustmentsOperation>()?.also {
                val options = it.getOptions()

                settingsList.obtainSettings<ColorAdjustmentSettings>().apply {
                    options.gamma?.toFloat()?.also {
                        // A document gamma g becomes 1+g when positive and 1+g/2 otherwise: 0.4
                        // gives 1.4, -0.4 gives 0.8 and 0 gives 1.0.
                        gamma = 1.0f + if (it > 0) it else it * 0.5f
                    }
                    options.whites?.toFloat()?.let { whites = it }
                    options.blacks?.toFloat()?.let { blacks = it }
                    options.temperature?.toFloat()?.let { temperature = it }
                    options.clarity?.toFloat()?.let { clarity = it }
                    options.shadows?.toFloat()?.let { shadow = it }
                    options.contrast?.toFloat()?.also {
                        // Positive contrast is doubled and negative contrast kept: 0.3 gives 0.6,
                        // -0.3 stays -0.3.
                        contrast = if (it > 0) (it * 2) else it
                    }
                    options.exposure?.toFloat()?.let { exposure = it }
                    options.highlights?.toFloat()?.let { highlight = it }
                    options.saturation?.toFloat()?.let { saturation = it }
                    options.brightness?.toFloat()?.let { brightness = it }
                    options.sharpness?.toFloat()?.let { sharpness = it }
                }
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }

    }

    /**
     * Runs only when the container supports Feature.ALLOW_CUSTOM_ASSET; otherwise embedded assets
     * are ignored. Stickers carrying raster data are decoded from base64, registered in the asset
     * config and offered in the sticker UI. Resolvable entries are registered under their resolver
     * id.
     */
    private fun parseAssets() {
        if (settingsList.isFeatureSupported(Feature.ALLOW_CUSTOM_ASSET)) {
            val config = settingsList.obtainSettings<AssetConfig>()
            file.assetLibrary?.assets?.also {
                it.stickers?.also { stickers ->
                    val packedItems = DataSourceArrayList<ImageStickerAsset>()
                    stickers.forEach { sticker ->
                        sticker.raster?.let { raster ->
                            val imageSticker = ImageStickerAsset.fromBase64(sticker.identifier, raster.data)
                            packedItems.add(imageSticker)
                            config.addAsset(imageSticker)
                        }
                    }
                    // The UI registration has its own try, so a missing UI class keeps the asset
                    // registration done above.
                    try {
                        settingsList.obtainSettings<UiConfigSticker>().apply {
                            for (asset in packedItems) {
                                ImageStickerItem.createFromAsset(asset).let(::addImageStickerItem)
                            }
                        }
                    } catch (e: NoClassDefFoundError) {
                        // This class could be obfuscate
                    }
                }
                // Each resolvable is stored as a map under its resolver id, and later lookups can
                // find it.
                it.resolvables?.forEach { resolvable ->
                    config.addResolvedAsset(resolvable.resolverId, resolvable.getDataAsMap())
                }
            }
        }
    }

    /**
     * Uses the first clip whose type is "audioOverlay". An unknown identifier leaves the audio
     * track unchanged but still sets the offset. The volume comes from volumeBalance whenever the
     * operation exists, even without a matching clip.
     */
    private fun parseAudio() {
        try {
            file.getOperation<PESDKFileAudioOperation>()?.also {
                settingsList.obtainSettings<AudioOverlaySettings>().apply {
                    val audioClip = it.getOptions().clips.find { audio -> audio.type == "audioOverlay" }

                    audioClip?.also { clip ->
                        (this@IMGLYFileReader.config.getAssetMap(AudioTrackAsset::class.java).getAsset(clip.getOptions().identifier, semVersion) as AudioTrackAsset?)?.let { audio ->
                            audioTrack = audio
                        }

                        // The clip start time is converted from seconds with secondsToNanos.
                        offset = secondsToNanos(clip.getOptions().startTime)
                    }

                    volume = it.getOptions().volumeBalance
                }
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
    }

    /**
     * The operation's mere presence turns background removal on; none of its options are read.
     */
    private fun parseBackgroundRemoval() {
        try {
            file.getOperation<PESDKFileBackgroundRemovalOperation>()?.let {
                settingsList.obtainSettings<BackgroundRemovalSettings>().isEnabled = true
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
        }
    }

    /**
     * Builds the typed document with FileMapper, then derives the version used for asset lookups.
     */
    private fun parseFile(data: Map<String, Any?>) {
        file = FileMapper.readFrom(data)
        semVersion = file.version
        file.meta?.also { meta ->
            if (meta.platform == PESDKFileMeta.Platform.IOS) {
                // iOS files at or above 3.1.1 and below 3.5.0 are lifted: 3.2.0 becomes 3.5.0,
                // while 3.0.0 and 3.5.0 stay as they are. Files from other platforms keep their
                // version.
                if (semVersion >= SemVersion(3, 1, 1) && semVersion < SemVersion(3, 5, 0)) {
                    // iOS files from 3.1.1 up to 3.5.0 are read as 3.5.0
                    semVersion = SemVersion(3, 5, 0)
                }
            }
        }
    }

    /**
     * The filter asset is set only when its identifier resolves for semVersion, but the intensity
     * is written whenever the operation exists.
     */
    private fun parseFilter() {
        try {
            file.getOperation<PESDKFileFilterOperation>()?.also {
                val options = it.getOptions()

                settingsList.obtainSettings<FilterSettings>().apply {
                    (this@IMGLYFileReader.config.getAssetMap(FilterAsset::class.java).getAsset(options.identifier, semVersion) as FilterAsset?)?.let { filter ->
                        setFilterAsset(filter)
                    }
                    filterIntensity = options.intensity
                }
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
    }

    /**
     * Dispatches on the focus option type. Radial, linear and mirrored focus map their points
     * through the crop matrix. Any other option type leaves the focus settings unchanged.
     */
    private fun parseFocus() {
        try {
            file.getOperation<PESDKFileFocusOperation>()?.also {
                val options = it.getOptions()
                when (options) {
                    is PESDKFileRadialFocus -> {
                        parseRadialFocus(options)
                    }
                    is PESDKFileLinearFocus -> {
                        parseLinearFocus(options)
                    }
                    is PESDKFileMirroredFocus -> {
                        parseMirroredFocus(options)
                    }
                    is PESDKFileGaussianFocus -> {
                        parseGaussianFocus(options)
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
    }

    /**
     * The blur radius is multiplied by 20, so 0.5 becomes 10. Unlike linear and mirrored focus,
     * the crop scale is not applied.
     */
    private fun parseGaussianFocus(focusOptions: PESDKFileGaussianFocus) {
        try {
            val options = focusOptions.getOptions()

            settingsList.obtainSettings<FocusSettings>().apply {
                type = FocusSettings.FocusType.GAUSSIAN
                blurRadius = options.blurRadius.toFloat() * 20
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
    }

    // Reads the sprite layers
    private fun parseLayer() {
        // Each sprite has its own try, so a missing layer class drops only that sprite. Readers
        // that return null, such as when an asset is unknown, add nothing. Layers are added in
        // document order.
        try {
            file.getOperation<PESDKFileSpriteOperation>()?.also {

                val options = it.getOptions()

                settingsList.obtainSettings<LayerListSettings>().apply {
                    for (sprite in options.sprites) {
                        var layer: AbsLayerSettings? = null
                        try {
                            if (sprite is PESDKFileTextSprite) {
                                layer = readTextSprite(sprite)
                            } else if (sprite is PESDKFileBrushSprite) {
                                layer = readBrushSprite(sprite)
                            } else if (sprite is PESDKFileFrameSprite) {
                                layer = readFrameSprite(sprite)
                            } else if (sprite is PESDKFileOverlaySprite) {
                                layer = readOverlaySprite(sprite)
                            } else if (sprite is PESDKFileStickerSprite) {
                                layer = readStickerSprite(sprite)
                            } else if (sprite is PESDKFileTextDesignSprite) {
                                layer = readTextDesignSprite(sprite)
                            }
                            // Brush, frame and overlay readers return shared settings objects,
                            // while text, sticker and text-design readers create new ones; all are
                            // added the same way.
                            layer?.also { s -> addLayer(s) }
                        } catch (e: NoClassDefFoundError) {
                            // This class could be obfuscate
                            e.printStackTrace()
                        }
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
    }

    /**
     * Start and end are mapped in place into image coordinates. The angle is that of the
     * start-to-end line plus 90 degrees, with x scaled by imageAspect. Example: start (0.5,0.4),
     * end (0.5,0.6): dx 0, dy 0.2, atan2 gives 90 and the angle 180; the length 0.2 gives sizes
     * 0.1 and 0.2 times cropScaleValue, centered on the start point.
     */
    private fun parseLinearFocus(focusOptions: PESDKFileLinearFocus) {
        try {
            val options = focusOptions.getOptions()

            val startPoint = options.start.getValue()
            // mapPoints writes into the same array, and the array is used afterwards as image
            // coordinates.
            cropToImageCordMatrix.mapPoints(startPoint)
            val endPoint = options.end.getValue()
            cropToImageCordMatrix.mapPoints(endPoint)

            var dx = endPoint[0] * imageAspect - startPoint[0] * imageAspect
            var dy = endPoint[1].toDouble() - startPoint[1]
            val angle = Math.toDegrees(atan2(dy, dx)) + 90f
            val lenght = sqrt(dx * dx + dy * dy)
            settingsList.obtainSettings<FocusSettings>().apply {
                type = FocusSettings.FocusType.LINEAR
                // Document blur times 20, times the crop scale: blur 0.5 with crop scale 0.5 gives
                // 5.
                blurRadius = (20f * options.blurRadius * cropScaleValue).toFloat()
                setFocusArea(startPoint[0].toDouble(), startPoint[1].toDouble(), angle.toFloat(), lenght / 2.0f * cropScaleValue, lenght * cropScaleValue)
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
    }

    /**
     * The focus center is the midpoint of the two mapped points and the angle is that of the line
     * between them, without the 90-degree offset. Inner size is size and outer size is size plus
     * gradientSize, each times cropScaleValue. Example: start (0.2,0.5), end (0.8,0.5) gives
     * center (0.5,0.5) and angle 0.
     */
    private fun parseMirroredFocus(focusOptions: PESDKFileMirroredFocus) {
        try {
            val options = focusOptions.getOptions()

            val startPoint = options.start.getValue()
            cropToImageCordMatrix.mapPoints(startPoint)
            val endPoint = options.end.getValue()
            cropToImageCordMatrix.mapPoints(endPoint)

            val dx = endPoint[0] * imageAspect - startPoint[0] * imageAspect
            val dy = endPoint[1].toDouble() - startPoint[1]
            val angle = Math.toDegrees(atan2(dy, dx))
            val size = options.size
            val lenght = size + options.gradientSize
            settingsList.obtainSettings<FocusSettings>().apply {
                type = FocusSettings.FocusType.MIRRORED
                blurRadius = (20f * options.blurRadius * cropScaleValue).toFloat()
                setFocusArea((startPoint[0] + endPoint[0]) / 2.0, (startPoint[1] + endPoint[1]) / 2.0, angle.toFloat(), size * cropScaleValue, lenght * cropScaleValue)
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
    }

    /**
     * The center is the mapped start point and the inner radius is its distance to the end point,
     * with x scaled by imageAspect. The outer radius adds gradientRadius. Example on a square
     * image: dx 0.3, dy 0.4 gives radius 0.5, and gradient 0.1 gives 0.6, both times
     * cropScaleValue.
     */
    private fun parseRadialFocus(focusOptions: PESDKFileRadialFocus) {
        try {
            val options = focusOptions.getOptions()

            val startPoint = options.start.getValue()
            cropToImageCordMatrix.mapPoints(startPoint)
            val endPoint = options.end.getValue()
            cropToImageCordMatrix.mapPoints(endPoint)

            var dx = endPoint[0] * imageAspect - startPoint[0] * imageAspect
            var dy = endPoint[1].toDouble() - startPoint[1]
            val angle = Math.toDegrees(atan2(dy, dx))
            // The 0.01 floor keeps the radius above zero when start and end coincide.
            val lenght = max(sqrt(dx * dx + dy * dy), 0.01)
            val size = lenght + options.gradientRadius.toFloat()
            settingsList.obtainSettings<FocusSettings>().apply {
                type = FocusSettings.FocusType.RADIAL
                // Blur is multiplied by 20 without the crop scale, as for Gaussian focus.
                blurRadius = options.blurRadius.toFloat() * 20
                setFocusArea(startPoint[0].toDouble(), startPoint[1].toDouble(), angle.toFloat(), lenght * cropScaleValue, size * cropScaleValue)
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
    }

    /**
     * Combines the orientation operation (quarter turns, flips) and the transform operation (crop
     * rect, fine rotation, aspect) into TransformSettings. The same run builds the crop-to-image
     * matrix and the scale and rotation values that later parse steps use. Either operation may be
     * absent.
     */
    private fun parseTransformationAndOrientation() {

        val transformOperation = file.getOperation<PESDKFileTransformOperation>()
        val orientationOption = file.getOperation<PESDKFileOrientationOperation>()

        settingsList.obtainSettings<TransformSettings>().apply {
            var flipHorizontal = false
            var flipVertical = false
            var angrad = 0.0f
            var orientation: Int
            val cropTransform: CropTransform

            // Without an orientation operation, orientation is 0 and neither flip is set.
            if (orientationOption != null) {
                orientation = orientationOption.getOptions().rotation
                flipHorizontal = orientationOption.getOptions().flipHorizontally
                flipVertical = orientationOption.getOptions().flipVertically
            } else {
                orientation = 0
            }

            if (transformOperation != null) {
                transformOperation.getOptions().rotation?.also {
                    // The document rotation is in radians and becomes degrees here. Values above
                    // 180 move down by 360, so 270 becomes -90.
                    angrad = Math.toDegrees(it.toDouble()).toFloat()
                }

                if (angrad > 180) {
                    angrad -= 360.0f
                }

                // For 0 or 180 degrees, start and end are used as they are. For quarter turns, the
                // box is swapped around its center and its half extents are converted through
                // imageAspect. Example with aspect 2, start (0.25,0.25), end (0.75,0.75):
                // widthHalf 0.5, heightHalf 0.125, rect (0.375,0.0) to (0.625,1.0).
                cropTransform = if (orientation % 180 == 0) {
                    CropTransform(
                        transformOperation.getOptions().start.x,
                        transformOperation.getOptions().start.y,
                        transformOperation.getOptions().end.x,
                        transformOperation.getOptions().end.y,
                        imageRect.aspectRatio
                    )
                } else {
                    val widthHalf = (transformOperation.getOptions().end.x - transformOperation.getOptions().start.x) / 2.0 * imageAspect
                    val heightHalf = (transformOperation.getOptions().end.y - transformOperation.getOptions().start.y) / 2.0 / imageAspect
                    val centerX = (transformOperation.getOptions().end.x + transformOperation.getOptions().start.x) / 2.0
                    val centerY = (transformOperation.getOptions().end.y + transformOperation.getOptions().start.y) / 2.0

                    CropTransform(
                        centerX - heightHalf,
                        centerY - widthHalf,
                        centerX + heightHalf,
                        centerY + widthHalf,
                        imageRect.aspectRatio
                    )
                }
            } else {
                // Default crop covers the whole image
                cropTransform = if (orientation % 180 == 0) {
                    // Without a transform operation and with no quarter turn, the crop spans the
                    // whole normalized image.
                    CropTransform(0.0, 0.0, 1.0, 1.0, imageRect.aspectRatio)
                } else {
                    // For a quarter turn, the half width is divided by the aspect and the half
                    // height multiplied by it, around the center. A square image gives the full
                    // 0..1 rect.
                    val widthHalf = 0.5 / imageAspect
                    val heightHalf = imageAspect * 0.5
                    val centerX = 0.5
                    val centerY = 0.5
                    CropTransform(
                        centerX - widthHalf,
                        centerY - heightHalf,
                        centerX + widthHalf,
                        centerY + heightHalf,
                        imageRect.aspectRatio
                    )
                }
            }

            // A vertical flip is expressed as a horizontal flip plus a 180 degree rotation
            if (flipHorizontal && flipVertical) {
                // Both flips together equal a 180-degree turn with no flip, so 90 with both flips
                // becomes 270, unflipped.
                flipHorizontal = false
                orientation += 180
            } else if (flipVertical) {
                // A vertical flip alone becomes a horizontal flip plus 180 degrees, so only the
                // horizontal flip reaches the settings.
                flipHorizontal = true
                orientation += 180
            }
            cropIsHorizontalFlipped = flipHorizontal
            // Quarter turns plus fine rotation, e.g. 90 plus -10 gives 80.
            val orientationOfCrop = orientation + angrad
            cropRotationValue = orientationOfCrop

            // Crop size in pixels along the image axes.
            val scaleX = imageRect.width() * cropTransform.width
            val scaleY = imageRect.height() * cropTransform.height

            // The shorter pixel side is divided by the matching image side, after the quarter
            // turn. Example: a 4000x3000 image, orientation 0, crop width 0.5 and height 1.0 give
            // 2000 and 3000, so 2000/4000 = 0.5.
            cropScaleValue = if (scaleX < scaleY) {
                scaleX / if (orientation % 180 == 0) imageRect.width().toDouble() else imageRect.height().toDouble()
            } else {
                scaleY / if (orientation % 180 == 0) imageRect.height().toDouble() else imageRect.width().toDouble()
            }

            // Flip, quarter-turn angle and fine rotation are set before the crop rect is applied.
            setCropFlipped(flipHorizontal)
            this.angle = orientation
            angrad.also(::setRotationDegrees)
            setCropRect(cropTransform)

            if (transformOperation != null) {
                // A named aspect is used when it resolves; an unknown name leaves the aspect as it
                // was. Without a name, the first visible aspect whose ratio lies within
                // aspectTolerance of the pixel aspect is chosen, else FREE_CROP. Example:
                // 2000/3000 = 0.667 matches a ratio of 0.66 (0.65..0.67).
                val identifier = transformOperation.getOptions().identifier

                identifier?.also {
                    this@IMGLYFileReader.config.getAssetById(CropAspect::class.java, it)?.let { crop ->
                        setCropAspect(crop)
                    }
                } ?: run {
                    val aspect = scaleX / scaleY
                    this@IMGLYFileReader.config.getAssetMap(CropAspect::class.java).filterIsInstance<CropAspect>().firstOrNull {
                        !it.isHidden &&
                                aspect in it.ratio.toDouble() - aspectTolerance..it.ratio.toDouble() + aspectTolerance
                    }?.let { crop ->
                        setCropAspect(crop)
                    } ?: setCropAspect(CropAspect.FREE_CROP)
                }
            }

            // Unit-square corners in the order top-left, top-right, bottom-right, bottom-left. The
            // flipped order swaps left and right, so the mapping mirrors crop x.
            val srcPoints = if (flipHorizontal) {
                floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 1f, 1f)
            } else {
                floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
            }

            // The same four crop corners in image space, with x multiplied by imageAspect so the
            // rotation below is not skewed on non-square images.
            val dstPoints = floatArrayOf(
                (cropTransform.left * imageAspect).toFloat(), cropTransform.top.toFloat(),
                (cropTransform.right * imageAspect).toFloat(), cropTransform.top.toFloat(),
                (cropTransform.right * imageAspect).toFloat(), cropTransform.bottom.toFloat(),
                (cropTransform.left * imageAspect).toFloat(), cropTransform.bottom.toFloat()
            )

            cropToImageCordMatrix.apply {
                reset()
                // The corners are turned about the crop center by the negated total rotation. x is
                // then divided back by imageAspect, and the four pairs define the polygon mapping,
                // so crop (0,0) lands on the rotated crop's top-left in normalized image
                // coordinates.
                setRotate(-orientation - angrad, (cropTransform.centerX * imageAspect).toFloat(), cropTransform.centerY.toFloat())
                mapPoints(dstPoints)
                dstPoints[0] = dstPoints[0] / imageAspect.toFloat()
                dstPoints[2] = dstPoints[2] / imageAspect.toFloat()
                dstPoints[4] = dstPoints[4] / imageAspect.toFloat()
                dstPoints[6] = dstPoints[6] / imageAspect.toFloat()
                reset()
                setPolyToPoly(srcPoints, 0, dstPoints, 0, 4)
            }

            // Set again here, and negated when flipped; toImageDegrees relies on that sign.
            cropRotationValue = orientationOfCrop

            if (flipHorizontal) {
                cropRotationValue = -orientationOfCrop
            }
        }
    }

    /**
     * Trim times in seconds are converted with secondsToNanos and written only when present. The
     * start time goes through setStartTimeWithinBounds.
     */
    private fun parseTrim() {
        try {
            file.getOperation<PESDKFileTrimOperation>()?.also {
                val options = it.getOptions()

                settingsList.obtainSettings<TrimSettings>().apply {
                    options.startTime?.also { millis ->
                        setStartTimeWithinBounds(secondsToNanos(millis.toDouble()))
                    }
                    options.endTime?.also { millis ->
                        startTime = secondsToNanos(millis.toDouble())
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
    }

    /**
     * Returns the container's single BrushSettings after clearing its main painting and refilling
     * it with one chunk per path. Points are mapped from crop to image coordinates. Brush size is
     * halved and times cropScaleValue: size 0.04 at scale 0.5 gives 0.01. Returns null without
     * options or when a class is missing.
     */
    private fun readBrushSprite(sprite: PESDKFileBrushSprite): AbsLayerSettings? {
        try {
            sprite.getOptions()?.also { options ->

                return settingsList.obtainSettings<BrushSettings>().apply {

                    val mainPainting = obtainPainting()
                    val paintChunks = mainPainting.paintChunks
                    // Existing strokes are dropped so that the document's paths replace them
                    // rather than add to them.
                    paintChunks.clear()

                    options.paths.forEach { path ->

                        val paintStyle: PaintStyle
                        path.points.let {
                            // Flattens points into x,y pairs, so three points give six floats,
                            // which are then mapped in place.
                            val pointArray = FloatArray(it.size * 2)
                            var i = 0
                            for (point in it) {
                                pointArray[i++] = point.x.toFloat()
                                pointArray[i++] = point.y.toFloat()
                            }
                            cropToImageCordMatrix.mapPoints(pointArray)
                            paintStyle = PaintStyle(path.brush.size * cropScaleValue * 0.5, path.brush.hardness, path.brush.color.rgba.value)
                            paintChunks.add(PaintChunk(paintStyle, pointArray))
                        }
                    }
                    // Called once, after every chunk has been added.
                    paintChunks.finish()
                }
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }

        return null
    }

    /**
     * Returns the container's single FrameSettings. If the frame identifier does not resolve for
     * semVersion it returns null right away, and size and alpha are left unchanged.
     */
    private fun readFrameSprite(sprite: PESDKFileFrameSprite): AbsLayerSettings? {
        try {
            sprite.getOptions()?.also { options ->
                val settings = settingsList.obtainSettings<FrameSettings>()

                (config.getAssetMap(FrameConfig::class.java).getAsset(options.identifier, semVersion) as FrameConfig?)?.let {
                    settings.setFrameAsset(it)
                } ?: return null

                options.size?.also {
                    settings.frameSize = it.toFloat()
                }
                options.alpha?.also {
                    settings.setAlpha(it.toFloat())
                }
                return settings
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }

        return null
    }

    /**
     * Writes into the container's single OverlaySettings. Intensity and, when the mode resolves,
     * blend mode are written before the overlay asset lookup, so they stay even when the lookup
     * fails and null is returned.
     */
    private fun readOverlaySprite(sprite: PESDKFileOverlaySprite): AbsLayerSettings? {
        try {
            sprite.getOptions()?.also { options ->
                settingsList.obtainSettings<OverlaySettings>().apply {

                    intensity = options.intensity

                    (this@IMGLYFileReader.config.getAssetMap(ModeAsset::class.java).getAsset(options.blendMode.toString(), semVersion) as ModeAsset?)?.also {
                        blendMode = it.getMode()
                    }

                    (this@IMGLYFileReader.config.getAssetMap(OverlayConfig::class.java).getAsset(options.identifier, semVersion) as OverlayConfig?)?.also {
                        overlayAsset = it
                    } ?: return null

                    return this
                }
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns null if the sticker identifier does not resolve. With metadata, the asset is swapped
     * for its parent group when that exists, the variant index is recorded, and the asset is
     * wrapped with the metadata. Creates a new layer settings object for each sprite.
     */
    private fun readStickerSprite(sprite: PESDKFileStickerSprite): AbsLayerSettings? {
        try {
            sprite.getOptions()?.also { options ->
                var position: Int? = null
                var stickerAsset = (config.getAssetMap(ImageStickerAsset::class.java).getAsset(options.identifier, semVersion) as ImageStickerAsset?) ?: return null

                if (!options.metadata.isNullOrEmpty()) {
                    (stickerAsset as ImageStickerAsset).parentId?.also { parentId ->
                        (config.getAssetMap(ImageStickerAsset::class.java).getAsset(parentId, semVersion) as ImageStickerAsset?)?.also { parent ->
                            if (parent is ImageStickerGroup) {
                                // The loop does not stop at the first match, so when the
                                // identifier occurs twice the last index is kept.
                                for (index in 0 until parent.count()) {
                                    if (parent.assetAt(index).id == options.identifier) {
                                        position = index
                                    }
                                }
                            }
                            stickerAsset = parent
                        }
                    }

                    // The wrap uses the parent when one was found, else the sticker itself.
                    stickerAsset = ImageStickerAsset.withMetadata(stickerAsset as ImageStickerAsset, options.metadata!!)
                }

                // A new layer is built around the chosen asset.
                settingsList.createSettings(ImageStickerLayerSettings::class.java, stickerAsset).apply {

                    position?.also {
                        // Only set when a group variant was matched above.
                        variantIndex = it
                    }

                    options.position.getValue().also {
                        cropToImageCordMatrix.mapPoints(it)

                        // Position is mapped in place. Rotation goes through toImageDegrees, and
                        // the larger dimension times cropScaleValue sets the size.
                        setTransform(it[0].toDouble(), it[1].toDouble(), toImageDegrees(options.rotation).toFloat(), options.dimensions.max * cropScaleValue)
                    }

                    options.adjustments?.also {
                        // Positive contrast values are doubled
                        contrast = if (it.contrast > 0) (it.contrast * 2) else it.contrast

                        brightness = it.brightness
                        saturation = it.saturation
                    }

                    // Takes the horizontal flip of the crop into account
                    if (options.flipHorizontally != cropIsHorizontalFlipped) {
                        // Flips only when the sprite's flip differs from the crop's. A flipped
                        // sprite on a flipped crop is not flipped, since the two cancel.
                        flipHorizontally()
                    }
                    if (options.flipVertically) {
                        flipVertically()
                    }
                    options.startTime?.also {
                        startTime = secondsToNanos(it.toDouble())
                    }
                    options.endTime?.also {
                        endTime = secondsToNanos(it.toDouble())
                    }
                    // Written on every read, with no null check.
                    removeBackground = options.backgroundRemoval
                    options.alpha?.also {
                        alpha = it.toFloat()
                    }

                    // "solid" sets solidColor and "colorized" sets colorizedColor. Any other or
                    // absent mode follows the asset's COLORIZED_STICKER option, checked on the
                    // asset as chosen above, which may be the parent group.
                    options.tintColor?.also {
                        val color = it.rgba.value
                        when (options.tintMode) {
                            "solid" -> {
                                solidColor = color
                            }
                            "colorized" -> {
                                colorizedColor = color
                            }
                            else -> {
                                // Without a tint mode the sticker asset decides
                                (stickerAsset as ImageStickerAsset).let {
                                    if (it.options == ImageStickerAsset.StickerOptions.COLORIZED_STICKER) {
                                        colorizedColor = color
                                    } else {
                                        solidColor = color
                                    }
                                }
                            }
                        }
                    }
                    return this
                }
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns null when the layout identifier does not resolve. Otherwise it creates a new
     * text-design layer, maps its position, scales its width by cropScaleValue and applies flips,
     * text, seed, color, padding and timing.
     */
    private fun readTextDesignSprite(sprite: PESDKFileTextDesignSprite): AbsLayerSettings? {
        try {
            sprite.getOptions()?.also { options ->
                (config.getAssetMap(TextLayout::class.java).getAsset(options.identifier, semVersion) as TextLayout?)?.let { textLayout ->
                    settingsList.createSettings(TextDesignLayerSettings::class.java, textLayout).apply {
                        options.position.getValue().also {
                            cropToImageCordMatrix.mapPoints(it)

                            // Rotation is converted with toImageDegrees and the width scaled by
                            // cropScaleValue.
                            setStickerTransform(it[0].toDouble(), it[1].toDouble(), toImageDegrees(options.rotation).toFloat(), options.width * cropScaleValue)
                        }

                        // Takes the horizontal flip of the crop into account
                        if (options.flipHorizontally != cropIsHorizontalFlipped) {
                            // As for stickers, flips only when the sprite's flip differs from the
                            // crop's.
                            flipHorizontally()
                        }
                        if (options.flipVertically) {
                            flipVertically()
                        }

                        isInverted = options.inverted

                        text = options.text
                        // The seed is passed through unchanged.
                        setSeed(options.seed)
                        color = options.color.rgba.value

                        // Without padding, twice the image diagonal is used. The value is then
                        // divided by the shorter image side: a 4000x3000 image gives 10000/3000 ≈
                        // 3.33, and padding 30 gives 0.01.
                        val margin = options.padding ?: sqrt((imageRect.width() * imageRect.width()).toDouble() + imageRect.height().toDouble() * imageRect.height()) * 2
                        setScaledPadding(margin / minOf(imageRect.width(), imageRect.height()))
                        options.startTime?.also { millis ->
                            startTime = secondsToNanos(millis.toDouble())
                        }
                        options.endTime?.also { millis ->
                            endTime = secondsToNanos(millis.toDouble())
                        }
                        return this
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
        return null
    }

    /**
     * An unknown font identifier is passed on as null rather than ending the read. Position, font
     * size and maximum width are mapped or scaled the same way as for the other sprites, and a new
     * layer is created.
     */
    private fun readTextSprite(sprite: PESDKFileTextSprite): AbsLayerSettings? {
        try {
            sprite.getOptions()?.also { options ->
                val textData = TextStickerConfig(
                    options.text,
                    options.alignment.value,
                    (config.getAssetMap(FontConfig::class.java).getAsset(options.fontIdentifier, semVersion) as FontConfig?),
                    options.color.rgba.value,
                    options.backgroundColor.rgba.value
                )

                settingsList.createSettings(TextLayerSettings::class.java, textData).apply {
                    options.position.getValue().also {
                        cropToImageCordMatrix.mapPoints(it)
                        // Position is mapped in place. Font size and maximum width are both
                        // multiplied by cropScaleValue.
                        updateTextLayout(
                            it[0].toDouble(),
                            it[1].toDouble(),
                            toImageDegrees(options.rotation).toFloat(),
                            options.fontSize * cropScaleValue,
                            options.maxWidth * cropScaleValue
                        )
                    }

                    // Takes the horizontal flip of the crop into account
                    if (options.flipHorizontally != cropIsHorizontalFlipped) {
                        // Flipped only when the sprite's flip differs from the crop's.
                        flipHorizontally()
                    }
                    if (options.flipVertically) {
                        flipVertically()
                    }

                    options.startTime?.also {
                        startTime = secondsToNanos(it.toDouble())
                    }
                    options.endTime?.also {
                        endTime = secondsToNanos(it.toDouble())
                    }
                    return this
                }
            }
        } catch (e: NoClassDefFoundError) {
            // This class could be obfuscate
            e.printStackTrace()
        }
        return null
    }

    /**
     * Resets every settings class the loads write to. TransformSettings and LayerListSettings are
     * reset directly; each of the others has its own try, so a missing class skips only its own
     * reset.
     */
    private fun reset() {
        settingsList.apply {
            resetSettings(TransformSettings::class.java)
            try {
                resetSettings(ColorAdjustmentSettings::class.java)
            } catch (e: NoClassDefFoundError) {
                // This class could be obfuscate
            }
            try {
                resetSettings(FilterSettings::class.java)
            } catch (e: NoClassDefFoundError) {
                // This class could be obfuscate
            }
            try {
                resetSettings(AudioOverlaySettings::class.java)
            } catch (e: NoClassDefFoundError) {
                // This class could be obfuscate
            }
            try {
                resetSettings(BackgroundRemovalSettings::class.java)
            } catch (e: NoClassDefFoundError) {
                // This class could be obfuscate
            }
            try {
                resetSettings(TrimSettings::class.java)
            } catch (e: NoClassDefFoundError) {
                // This class could be obfuscate
            }
            resetSettings(LayerListSettings::class.java)
            try {
                resetSettings(FocusSettings::class.java)
            } catch (e: NoClassDefFoundError) {
                // This class could be obfuscate
            }
            try {
                resetSettings(OverlaySettings::class.java)
            } catch (e: NoClassDefFoundError) {
                // This class could be obfuscate
            }
            try {
                resetSettings(FrameSettings::class.java)
            } catch (e: NoClassDefFoundError) {
                // This class could be obfuscate
            }
            try {
                resetSettings(BrushSettings::class.java)
            } catch (e: NoClassDefFoundError) {
                // This class could be obfuscate
            }
        }
    }

    /**
     * Needs a StateHandler; checkArguments is what ensures one. Resets all three syncs, registers
     * the load and transform listeners (kept until unregisterEventCallbacks), marks a preview as
     * pending, and blocks until one frame is rendered. Only the frame listener is removed here.
     */
    private fun startSyncLoad() {
        val stateHandler = settingsList as StateHandler

        loadSync.reset()
        transformSync.reset()
        stateHandler.addEventCallback(onLoadReady, "LoadState.SOURCE_PRELOADED")
        stateHandler.addEventCallback(onTransformationReady, "TransformSettings.CROP_RECT", "TransformSettings.CROP_RECT_TRANSLATE")
        // Set before the frame listener is added and the wait begins.
        stateHandler.obtainSettings<EditorShowState>().isPendingPreview = true
        frameRenderedSync.reset()
        stateHandler.addEventCallback(onFrameReady, "EditorShowState.PREVIEW_RENDERED")

        // Blocks the calling thread, the main thread per checkArguments, until onFrameReady
        // signals.
        frameRenderedSync.await()

        stateHandler.removeEventCallback(onFrameReady)
    }

    /**
     * Converts a sprite rotation from radians to degrees relative to the image. Unflipped, the
     * crop rotation is subtracted: 30 degrees with crop 90 gives -60. Flipped, the angle is
     * negated and cropRotationValue, already negated, is added: 30 with -90 gives -120.
     */
    private fun toImageDegrees(angrad: Double): Double {
        return if (cropIsHorizontalFlipped) {
            -Math.toDegrees(angrad) + cropRotationValue
        } else {
            Math.toDegrees(angrad) - cropRotationValue
        }
    }

    /**
     * Removes only the load and transform listeners; the frame listener is removed by the methods
     * that add it.
     */
    private fun unregisterEventCallbacks() {
        val stateHandler = settingsList as StateHandler

        stateHandler.removeEventCallback(onLoadReady)
        stateHandler.removeEventCallback(onTransformationReady)
    }

    /**
     * Waits for two rendered frames. The first follows invalidatePreview; the second follows
     * clearing isPendingPreview. The reset in between makes the second wait need a new signal.
     */
    private fun waitForFrame() {
        val stateHandler = settingsList as StateHandler

        frameRenderedSync.reset()
        stateHandler.addEventCallback(onFrameReady, "EditorShowState.PREVIEW_RENDERED")
        stateHandler.obtainSettings<EditorShowState>().invalidatePreview()
        frameRenderedSync.await()
        frameRenderedSync.reset()
        stateHandler.obtainSettings<EditorShowState>().isPendingPreview = false
        frameRenderedSync.await()
        stateHandler.removeEventCallback(onFrameReady)
    }

    /**
     * Without a source URI, the image comes from the document's embedded data, and only when
     * readInputImage is true. These overloads never synchronize and never reset earlier state.
     */
    @JvmOverloads
    fun readJson(input: InputStream, readInputImage: Boolean = false) =
        IMGLYJsonReader.readJson(input, readInputImage).let {
            load(it, readInputImage)
        }

    /**
     * Synchronization defaults to on when the container is a StateHandler, so calling it off the
     * main thread with the default throws. The document's embedded image is never read; the given
     * source is used instead.
     */
    @JvmOverloads
    fun readJson(input: InputStream, source: Uri, loadSynchronization: Boolean = settingsList is StateHandler) =
        IMGLYJsonReader.readJson(input, false).let {
            load(it, source, loadSynchronization)
        }

    /**
     * Same flow as the InputStream overload, for byte input.
     */
    @JvmOverloads
    fun readJson(input: ByteArray, readInputImage: Boolean = false) =
        IMGLYJsonReader.readJson(input, readInputImage).let {
            load(it, readInputImage)
        }

    @JvmOverloads
    fun readJson(input: ByteArray, source: Uri, loadSynchronization: Boolean = settingsList is StateHandler) =
        IMGLYJsonReader.readJson(input, false).let {
            load(it, source, loadSynchronization)
        }

    /**
     * Same flow, for JSON held in a string.
     */
    @JvmOverloads
    fun readJson(input: String, readInputImage: Boolean = false) =
        IMGLYJsonReader.readJson(input, readInputImage).let {
            load(it, readInputImage)
        }

    @JvmOverloads
    fun readJson(input: String, source: Uri, loadSynchronization: Boolean = settingsList is StateHandler) =
        IMGLYJsonReader.readJson(input, false).let {
            load(it, source, loadSynchronization)
        }

    /**
     * Same flow, for a file read by the JSON reader.
     */
    @JvmOverloads
    fun readJson(input: File, readInputImage: Boolean = false) =
        IMGLYJsonReader.readJson(input, readInputImage).let {
            load(it, readInputImage)
        }

    @JvmOverloads
    fun readJson(input: File, source: Uri, loadSynchronization: Boolean = settingsList is StateHandler) =
        IMGLYJsonReader.readJson(input, false).let {
            load(it, source, loadSynchronization)
        }

    /**
     * Same flow, for a character reader.
     */
    @JvmOverloads
    fun readJson(input: Reader, readInputImage: Boolean = false) =
        IMGLYJsonReader.readJson(input, readInputImage).let {
            load(it, readInputImage)
        }

    @JvmOverloads
    fun readJson(input: Reader, source: Uri, loadSynchronization: Boolean = settingsList is StateHandler) =
        IMGLYJsonReader.readJson(input, false).let {
            load(it, source, loadSynchronization)
        }

    /**
     * Resets earlier edits only when reset is true and a source exists. The source URI comes from
     * the document's embedded image through TrackingRegistry, and without embedded data the
     * current source is kept. Unlike the source-URI load, it does not reset the undo history.
     */
    private fun load(data: Map<String, Any?>, readInputImage: Boolean, loadSynchronization: Boolean = false, reset: Boolean = false) = reuseLock.withLock {
        checkArguments(loadSynchronization)

        if (loadSynchronization) {
            startSyncLoad()
        }

        parseFile(data)

        settingsList.obtainSettings<LoadSettings>().apply {
            if (reset) {
                if (sourceUri != null) {
                    this@IMGLYFileReader.reset()
                    if (loadSynchronization) {
                        transformSync.await()
                        transformSync.reset()
                    }
                }
            }

            if (readInputImage) {
                file.image?.data?.also {
                    // The embedded image data is registered and turned into a URI before it is set
                    // as the source.
                    sourceUri = TrackingRegistry.toUri(it)
                    if (loadSynchronization) {
                        // Waits only when embedded data was present and the source therefore
                        // changed.
                        loadSync.await()
                    }
                }
            }
        }

        applyChanges()

        // Waits for the crop event and a rendered frame, then removes the listeners added by
        // startSyncLoad.
        if (loadSynchronization) {
            transformSync.await()
            waitForFrame()
            unregisterEventCallbacks()
        }
    }
}
