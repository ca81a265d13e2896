// Stand-in for CameraX (androidx.camera:camera-core), which the build can't get: a request to focus
// the simulated camera, which has a fixed focus.
package androidx.camera.core

class FocusMeteringAction
