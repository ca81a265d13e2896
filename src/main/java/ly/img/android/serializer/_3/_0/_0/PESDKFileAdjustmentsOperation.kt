/*
 * Reads the twelve adjustment values from the map given to the constructor itself, not from a
 * nested options object. A missing value stays null, so a caller can tell an unset adjustment from
 * zero.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.number

/** Colour adjustments; those the file doesn't set are null. */
class PESDKFileAdjustmentsOperation(data: Map<String, Any?>) : PESDKFileOperation() {
    /**
     * Built once at construction; getOptions returns this same instance each time.
     */
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val gamma = data.number("gamma")
        val whites = data.number("whites")
        val blacks = data.number("blacks")
        val temperature = data.number("temperature")
        val clarity = data.number("clarity")
        val shadows = data.number("shadows")
        val contrast = data.number("contrast")
        val exposure = data.number("exposure")
        val highlights = data.number("highlights")
        val saturation = data.number("saturation")
        val brightness = data.number("brightness")
        val sharpness = data.number("sharpness")
    }
}
