// Stand-in for CameraX (androidx.camera:camera-core), which the build can't get: the outcome of a
// focus request on the simulated camera.
package androidx.camera.core

class FocusMeteringResult internal constructor(val isFocusSuccessful: Boolean)
