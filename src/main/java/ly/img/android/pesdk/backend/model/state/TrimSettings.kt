package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import java.util.concurrent.TimeUnit

import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils2
import ly.img.android.pesdk.utils.TimeUnitConverter

/**
 * Holds all values for trim.
 *
 * @see VideoState
 */
open class TrimSettings @JvmOverloads constructor(parcel: Parcel? = null) :
    ImglySettings(parcel) {
    enum class ForceTrim {
        ALWAYS, SILENT, IF_NEEDED
    }

    /**
     * @return The [ForceTrim] mode, which is [ForceTrim.SILENT] by default.
     */
    var forceTrimMode: ForceTrim by defaultProperty(
        ForceTrim.SILENT,
        RevertStrategy.NONE,
        feature = Feature.TRIM
    )

    /**
     * @return Returns true if the video is muted.
     */
    var isMuted: Boolean by defaultProperty(false, RevertStrategy.NONE, "TrimSettings.MUTE_STATE")

    /**
     * @return If true, the start and end time are set without clamping them against each other
     */
    private var allowEndFrameShiftingValue: Boolean by defaultProperty(
        false,
        RevertStrategy.NONE,
        "TrimSettings.MUTE_STATE"
    )

    /**
     * @return The nanoseconds for the start of the resulting video
     */
    private var startTimeValue: Long by defaultProperty(
        0L, RevertStrategy.PRIMITIVE,
        "TrimSettings.START_TIME", feature = Feature.TRIM
    )

    /**
     * @return The nanoseconds for the end of the resulting video
     */
    private var endTimeValue: Long by defaultProperty(
        -1L, RevertStrategy.PRIMITIVE,
        "TrimSettings.END_TIME", feature = Feature.TRIM
    )

    /**
     * @return The minimal length for the time value boundaries in nanoseconds
     */
    private var minimalVideoLengthValue: Long by defaultProperty(
        500000000L, RevertStrategy.PRIMITIVE,
        "TrimSettings.MIN_TIME", false, feature = Feature.TRIM
    )

    /**
     * @return The maximum length for the time value boundaries in nanoseconds
     */
    private var maximumVideoLengthInNanosecondsValue: Long by defaultProperty(
        -1L, RevertStrategy.PRIMITIVE,
        "TrimSettings.MAX_TIME", false, feature = Feature.TRIM
    )

    /**
     * Set a maximum video length in this configuration.
     *
     * @param value the time value
     * @param unit  the time unit
     */
    fun setMaximumVideoLength(value: Long, unit: TimeUnit) {
        setMaximumVideoLengthInNanoseconds(
            TimeUnitConverter.to(
                value,
                unit,
                TimeUnit.NANOSECONDS
            )
        )
    }

    /**
     * Set a maximum in nanoseconds video length in this configuration
     *
     * @param value the time value
     */
    fun setMaximumVideoLengthInNanoseconds(value: Long) {
        // A negative value means no maximum and is stored as -1. Any other value is at least 0.5 s
        // (500000000 ns), so 100 ms becomes 500 ms.
        maximumVideoLengthInNanosecondsValue = if (value >= 0) {
            value.coerceAtLeast(500000000L)
        } else {
            -1
        }
    }

    /**
     * Set the minimal in nanoseconds video length
     *
     * @param value the time value
     */
    fun setMinimalVideoLengthInNanoseconds(value: Long) {
        // The minimum never goes below 0.5 s, so 0 is stored as 500000000.
        minimalVideoLengthValue =
            value.coerceAtLeast(500000000L)
    }

    /**
     * Set the minimal video length
     *
     * @param value the time value
     * @param unit  the time unit
     */
    fun setMinimalVideoLength(value: Long, unit: TimeUnit) {
        setMinimalVideoLengthInNanoseconds(
            TimeUnitConverter.to(
                value,
                unit,
                TimeUnit.NANOSECONDS
            )
        )
    }

    /**
     * Sets the range from [starTime] until [starTime] + [duration].
     * The start is moved back if the range would exceed the video length.
     *
     * @param starTime the time when the video range starts reading at
     * @param duration the duration of the range
     * @param unit     the unit of both values
     */
    fun setTrimRange(starTime: Long, duration: Long, unit: TimeUnit) {
        // convert arguments to nanoseconds
        val nanostartTime = TimeUnitConverter.to(starTime, unit, TimeUnit.NANOSECONDS)
        val nanoduration = TimeUnitConverter.to(duration, unit, TimeUnit.NANOSECONDS)

        // Pulls the start back so that start plus duration fits the video. With a 10 s video and a
        // 4 s duration, a requested start of 8 s becomes 6 s. While the video length is unknown
        // (up to 1, as in clampedEndTime), the start is kept as it is.
        val trimStart = if (videoLength > 1) nanostartTime.coerceAtMost(videoLength - nanoduration) else nanostartTime

        startTimeValue = trimStart
        // The startTime setter writes the end time, so this stores the range end. startTimeValue
        // must be set first because the setter clamps against it.
        startTime = trimStart + nanoduration
    }

    /**
     * Set the nanoseconds for the start of the resulting video
     *
     * @param value the wanted value
     */
    fun setStartTimeWithinBounds(value: Long) {
        var start = value
        // While the video length is unknown (up to 1), the start is stored as it is and the
        // getters clamp it once the length is known.
        if (!allowEndFrameShiftingValue && videoLength > 1) {
            val endTime = clampedEndTime
            // Keeps the start between minimalTrimLength and maximumTrimLength before the end,
            // never below 0. With an end of 10 s, a minimum of 0.5 s and a maximum of 3 s, the
            // start stays within 7 s to 9.5 s.
            start = MathUtils2.clamp(
                start,
                (endTime - maximumTrimLength).coerceAtLeast(0L),
                (endTime - minimalTrimLength).coerceAtLeast(0L)
            )
        }

        startTimeValue = start
    }

    /**
     * The maximum length for the time value boundaries in nanoseconds
     */
    val maximumTrimLength: Long
        get() {
            val maximumVideoLengthInNanoseconds = maximumVideoLengthInNanosecondsValue
            // Only a positive maximum applies, clamped between the minimal length and the video
            // length. Otherwise the full video length is the maximum.
            return if (maximumVideoLengthInNanoseconds > 0) {
                MathUtils2.clamp(
                    maximumVideoLengthInNanoseconds,
                    minimalVideoLengthValue,
                    videoLength
                )
            } else videoLength

        }

    /**
     * The minimal length for the time value boundaries in nanoseconds
     */
    val minimalTrimLength: Long
        get() = minimalVideoLengthValue

    /**
     * @return Returns the start time, clamped so that the range up to [clampedEndTime]
     * keeps within [minimalTrimLength] and [maximumTrimLength].
     */
    val clampedStartTime: Long
        get() {
            val endTime = clampedEndTime
            val startTime = startTimeValue
            val minimalTrimLength = minimalTrimLength
            val maximumTrimLength = maximumTrimLength

            val lowerClamp = (endTime - maximumTrimLength).coerceAtLeast(0L)
            val upperClamp = (endTime - minimalTrimLength).coerceAtLeast(0L)

            return MathUtils2.clamp(startTime, lowerClamp, upperClamp)
        }

    /**
     * @return Returns the end time, clamped between the start time plus [minimalTrimLength]
     * and the start time plus [maximumTrimLength], both limited by the video length.
     */
    val clampedEndTime: Long
        get() {
            // A video length of 0 or 1 counts as unknown and does not cap the clamps below.
            val videoLength = videoLength.takeIf { it > 1 } ?: Long.MAX_VALUE
            val startTime = startTimeValue
            val endTime = endTimeValue

            // An unset end time falls back to the video length
            val endTimeDecoded = if (endTime <= 0) {
                if (maximumVideoLengthInNanosecondsValue == -1L) {
                    this.videoLength
                } else {
                    // With a maximum length set, the video length is stored as end time
                    val videoDuration = this.videoLength
                    // Through the setter, this stores the video length as the end time, so reading
                    // this property can change state.
                    this.startTime = videoDuration
                    videoDuration
                }
            } else endTime

            // The end stays within start + minimalTrimLength to start + maximumTrimLength, each
            // capped at the video length.
            val lowerClamp = (startTime + minimalTrimLength).coerceAtMost(videoLength)
            val upperClamp = (startTime + maximumTrimLength).coerceAtMost(videoLength)

            return MathUtils2.clamp(endTimeDecoded, lowerClamp, upperClamp)
        }

    /**
     * The current selected end point for trim.
     * Including the videoLength as default.
     */
    fun getEndTimeOrVideoLength(): Long {
        // A non-positive clamped end falls back to the video length.
        return clampedEndTime.takeIf { it > 0 } ?: videoLength
    }

    /**
     * Returns the length of the trimmed output.
     */
    val trimmedOutDuration: Long
        get() {
            val endTime = getEndTimeOrVideoLength()
            return endTime - clampedStartTime
        }

    /**
     * The duration of the full video.
     */
    val videoLength: Long
        get() = obtainSettingsFor(VideoState::class).duration

    /**
     * Reading returns the stored start time.
     * Setting changes the end time: values up to 0 are stored as they are, otherwise the value is
     * clamped to the trim length boundaries, unless end frame shifting is allowed or the video
     * length is not known yet.
     */
    var startTime: Long
        get() = startTimeValue
        set(start) {
            // Zero and negative values are stored as they are, including -1 for an unset end.
            if (start <= 0) {
                // the end is a relative value and does not need clamping
                if (endTimeValue != start) {
                    endTimeValue = start
                }
            } else if (allowEndFrameShiftingValue) {
                // With shifting allowed, the stored start is first re-clamped against the current
                // end, and then the end is taken unclamped.
                startTimeValue = clampedStartTime
                endTimeValue = start
            } else if (videoLength <= 1) {
                // As in the getter, a video length up to 1 counts as unknown: the end is stored as
                // it is, and the getter clamps it once the length is known.
                endTimeValue = start
            } else {
                val startTime = startTimeValue

                val lowerClamp = (startTime + minimalTrimLength).coerceAtMost(videoLength)
                val upperClamp = (startTime + maximumTrimLength).coerceAtMost(videoLength)

                endTimeValue = MathUtils2.clamp(start, lowerClamp, upperClamp)
            }
        }

    /**
     * Returns true if the given [Feature] is enabled; no feature counts as enabled.
     */
    fun isFeatureEnabled(feature: Feature?): Boolean {
        return if (feature == null) true else isFeatureSupported(feature)
    }

    override fun reset() {
        super.reset()
        // The range returns to start 0 and an unset end (-1) only when trim is enabled.
        if (isFeatureEnabled(Feature.TRIM)) {
            startTimeValue = 0L
            endTimeValue = -1L
        }
    }

    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrimSettings> = object : Parcelable.Creator<TrimSettings> {
            override fun createFromParcel(source: Parcel): TrimSettings = TrimSettings(source)
            override fun newArray(size: Int): Array<TrimSettings?> = arrayOfNulls(size)
        }
    }
}
