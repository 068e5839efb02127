package com.mivorio.dev385961.app736336;

import android.opengl.GLES10;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Reads the largest texture side the GPU accepts. A GL query needs a current context, so a
 * throwaway one with a 1x1 off-screen surface is made for it.
 */
public final class MaxTextureSizeQuery {

    private MaxTextureSizeQuery() {
    }

    /** The maximum texture size in pixels, or 0 when it can't be read. */
    public static int getMaxTextureSize() {
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
                return 0;
            }
            try {
                EGLConfig[] configs = new EGLConfig[1];
                int[] configCount = new int[1];
                int[] configAttributes = { EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE };
                if (!egl.eglChooseConfig(display, configAttributes, configs, 1, configCount) || configCount[0] == 0) {
                    return 0;
                }
                EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
                if (context == EGL10.EGL_NO_CONTEXT) {
                    return 0;
                }
                int[] surfaceAttributes = { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE };
                EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0], surfaceAttributes);
                try {
                    if (surface == EGL10.EGL_NO_SURFACE || !egl.eglMakeCurrent(display, surface, surface, context)) {
                        return 0;
                    }
                    int[] maxSize = new int[1];
                    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                    return maxSize[0];
                } finally {
                    if (surface != EGL10.EGL_NO_SURFACE) {
                        egl.eglDestroySurface(display, surface);
                    }
                    egl.eglDestroyContext(display, context);
                }
            } finally {
                egl.eglTerminate(display);
            }
        } catch (RuntimeException | LinkageError e) {
            // No EGL here (an emulator without GL, or a JVM host): no limit is known.
            return 0;
        }
    }
}
