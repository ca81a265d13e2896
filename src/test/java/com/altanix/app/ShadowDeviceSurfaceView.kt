package com.altanix.app

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

/**
 * A surface view's holder as a device's window gives it: with a window Surface (Robolectric's holder
 * has none), so the editor's stage can draw its frames. Registered for every run in robolectric.properties.
 */
@Implements(SurfaceView::class)
class ShadowDeviceSurfaceView : ShadowSurfaceView() {
    private val holder = object : FakeSurfaceHolder() {
        private val surface = Surface(SurfaceTexture(0))
        override fun getSurface() = surface
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = holder

    override fun getFakeSurfaceHolder(): FakeSurfaceHolder = holder
}
