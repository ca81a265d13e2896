package app.filter

import android.graphics.ColorMatrix

class ColorMatrixFilterOne : ColorMatrixFilterBase() {

    private val matrixBuffer = FloatArray(16)

    // Splits the 4x5 color matrix into its 4x4 part and the offset column scaled to 0..1.
    fun setColorMatrix(colorMatrix: ColorMatrix) {
        val valueMatrix = colorMatrix.array
        // The 4x5 array has rows starting at 0, 5, 10 and 15; copying four from each drops column
        // 4.
        System.arraycopy(valueMatrix, 0, matrixBuffer, 0, 4)
        System.arraycopy(valueMatrix, 5, matrixBuffer, 4, 4)
        System.arraycopy(valueMatrix, 10, matrixBuffer, 8, 4)
        System.arraycopy(valueMatrix, 15, matrixBuffer, 12, 4)
        setMatrix(matrixBuffer)
        // The offsets are in 0..255 color units; dividing maps 255 to 1.0.
        setOffset(
            valueMatrix[4] / 255f,
            valueMatrix[9] / 255f,
            valueMatrix[14] / 255f,
            valueMatrix[19] / 255f
        )
    }
}
