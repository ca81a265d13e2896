// Stand-in for ML Kit's segmenter options (com.google.mlkit.vision.segmentation.selfie); the
// stand-in segmenter reads none of them.
package com.google.mlkit.vision.segmentation.selfie

class SelfieSegmenterOptions private constructor(val detectorMode: Int, val isRawSizeMask: Boolean) {

    class Builder {
        private var detectorMode = 0
        private var rawSizeMask = false

        fun setDetectorMode(mode: Int) = also { detectorMode = mode }

        fun enableRawSizeMask() = also { rawSizeMask = true }

        fun build() = SelfieSegmenterOptions(detectorMode, rawSizeMask)
    }

    companion object {
        const val SINGLE_IMAGE_MODE = 2
    }
}
