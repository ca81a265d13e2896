package com.altanix.app;

import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's encoder input surface, which Robolectric's media and EGL shadows lack;
 * the shadows below are listed in src/test/resources/robolectric.properties, so every run has them
 * beside TestMainApplication. An encoder gives its input surface; each frame swapped onto the EGL
 * window surface made over it becomes one encoded output sample at the time eglPresentationTimeANDROID
 * gave (8 bytes, that time in µs: GL draws no pixels here), and signalEndOfInputStream ends the stream
 * with an end-of-stream buffer. Robolectric's ShadowMediaCodec and ShadowEGL14 do the rest. (Java, as
 * the EGL shadow hides ShadowEGL14's static methods, which Kotlin can't declare.)
 */
public class DeviceEncoderSurface {
    private static final Map<Surface, MediaCodec> encoderOfSurface = new ConcurrentHashMap<>();
    private static final Map<EGLSurface, MediaCodec> encoderOfWindow = new ConcurrentHashMap<>();
    private static final Map<EGLSurface, Long> frameTimeNs = new ConcurrentHashMap<>();
    private static final AtomicLong windowHandles = new AtomicLong(1000);

    /** Queues one sample of data at timeUs into codec, as its input surface does. */
    private static void queueFromSurface(MediaCodec codec, byte[] data, long timeUs, int flags) {
        int index = codec.dequeueInputBuffer(-1);
        codec.getInputBuffer(index).put(data);
        codec.queueInputBuffer(index, 0, data.length, timeUs, flags);
    }

    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @RealObject private MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface();
            encoderOfSurface.put(surface, codec);
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            queueFromSurface(codec, new byte[0], 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
            MediaCodec codec = window == null ? null : encoderOfSurface.get(window);
            if (codec == null) return ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
            EGLSurface surface = ReflectionHelpers.callConstructor(EGLSurface.class, ClassParameter.from(long.class, windowHandles.incrementAndGet()));
            encoderOfWindow.put(surface, codec);
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            MediaCodec codec = surface == null ? null : encoderOfWindow.get(surface);
            if (codec == null) return ShadowEGL14.eglSwapBuffers(display, surface);
            long timeUs = frameTimeNs.getOrDefault(surface, 0L) / 1000;
            queueFromSurface(codec, ByteBuffer.allocate(8).putLong(timeUs).array(), timeUs, 0);
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class EglExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
            frameTimeNs.put(surface, timeNs);
            return true;
        }
    }
}
