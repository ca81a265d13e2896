/*
 * Lets the trim slider edit the start and end times of the selected sprite layer inside the
 * video's trimmed range, instead of the video trim itself. The init block wires getter and setter
 * lambdas into TrimSlider. Each lambda reads or writes the selected SpriteLayerSettings and clamps
 * against TrimSettings' clamped start and end. Playback position goes through VideoState. If no
 * sprite layer is selected, writes are ignored and reads fall back to the trim bounds.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.MathUtils2
import theme.ThemeKeys
import ly.img.android.pesdk.utils.MathUtils

class TrimSpriteSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TrimSlider(context, attrs, defStyleAttr) {
    /**
     * Each provider is fetched from stateHandler once, on first access, and reused after that.
     */
    private val layerSettingsProvider by lazy { stateHandler.obtainSettings(LayerListSettings::class.java) }

    private val trimSettingsProvider by lazy { stateHandler.obtainSettings(TrimSettings::class.java) }

    private val videoStateProvider by lazy { stateHandler.obtainSettings(VideoState::class.java) }

    private val layerSettings: LayerListSettings
        get() = layerSettingsProvider

    /**
     * This is null when the selected layer is not a sprite layer, so every write below becomes a
     * no-op.
     */
    private val spriteTrimSettings: SpriteLayerSettings?
        get() = layerSettings.selectedLayer as? SpriteLayerSettings

    private val trimSettings: TrimSettings
        get() = trimSettingsProvider

    private val videoState: VideoState
        get() = videoStateProvider

    init {
        setCheckLimits(false)
        themeReader.putAll(
            ThemeKeys.showLimits to false,
            ThemeKeys.showSeekThumb to true,
            ThemeKeys.showTrimThumbs to true,
            ThemeKeys.showFrames to false
        )

        // The visible range is read once, at construction, from the trim bounds.
        setMinVisibleTimeInNano(trimSettings.clampedStartTime)
        setMaxVisibleTimeInNano(trimSettings.clampedEndTime)

        setGetStartTimeInNanoseconds {
            // A missing sprite counts as start 0, so the trim start wins.
            MathUtils.max(spriteTrimSettings?.startTime ?: 0L, trimSettings.clampedStartTime)
        }
        setSetStartTimeInNanoseconds {
            // The value is shifted back by singleFrameDuration - 1, the reverse of the shift in
            // the current-time setter. The upper bound is the lower of the trim end and one second
            // before the end. For example, an end of 5s and a trim end of 10s cap the start at 4s.
            spriteTrimSettings?.startTime =
                MathUtils2.clamp(
                    it -
                            singleFrameDuration +
                            1,
                    trimSettings.clampedStartTime,
                    MathUtils.min(
                        trimSettings.clampedEndTime,
                        // keeps the start at least one second before the end time
                        MathUtils.max(endTimeInNanoseconds - 1000000000L, 0L)
                    )
                )
        }

        setGetCurrentTimeInNanoseconds { videoState.playerTime }
        // The time is clamped to the trim range and converted to global time when selectedVideo is
        // present. The seek is shifted by singleFrameDuration - 1, and the lambda returns the
        // clamped local time.
        setSetCurrentTimeInNanoseconds { time ->
            MathUtils2.clamp(time, trimSettings.clampedStartTime, trimSettings.clampedEndTime)
                .also {
                    videoState.requestSeek(
                        (selectedVideo?.toGlobalTime(it) ?: it) +
                                singleFrameDuration -
                                1
                    )
                }
        }

        setGetEndTimeInNanoseconds {
            // A null or negative sprite end means no end was set, so the trim end is used. For
            // example, an end of -1 yields clampedEndTime.
            if ((spriteTrimSettings?.endTime ?: -1L) < 0L)
                trimSettings.clampedEndTime
            else
                MathUtils.min(
                    spriteTrimSettings?.endTime ?: -1L,
                    trimSettings.clampedEndTime
                )
        }
        setSetEndTimeInNanoseconds {
            spriteTrimSettings?.endTime =
                MathUtils2.clamp(
                    it,
                    MathUtils.max(
                        trimSettings.clampedStartTime,
                        startTimeInNanoseconds
                    ), trimSettings.clampedEndTime
                )
        }
        // The start is clamped so the whole duration fits before the trim end. For example, a trim
        // range of 0 to 10s, a duration of 4s and a start of 8s give a start of 6s and an end of
        // 10s.
        setSetStartAndDuration { start, duration ->
            spriteTrimSettings?.apply {
                MathUtils2.clamp(
                    start,
                    trimSettings.clampedStartTime,
                    trimSettings.clampedEndTime - duration
                )
                    .also {
                        this.startTime = it
                        this.endTime = it + duration
                    }
            }
        }

        setOnSeekDone {
            // Only releasing the end thumb seeks the player, to one nanosecond before the sprite's
            // end time.
            if (it == TrimSlider.DragThumb.END) {
                spriteTrimSettings?.apply {
                    videoState.requestSeek(endTime - 1)
                }
            }
        }
    }

    /**
     * Times are shown relative to the trim start, so a trim start of 2s and a time of 5s are
     * formatted as 3s.
     */
    override fun formatTime(timeInNanoseconds: Long): String =
        super.formatTime(timeInNanoseconds - trimSettings.clampedStartTime)
}
