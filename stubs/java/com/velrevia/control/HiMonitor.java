// Stand-in for the IP-camera SDK (a device, which cannot be had here); written from its callers here.
package com.velrevia.control;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/** Stand-in for the IP-camera SDK's video view: a GLSurfaceView drawn by HiGLRender. */
public class HiMonitor extends GLSurfaceView {
    final HiGLRender render;

    public HiMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        render = new HiGLRender(this, context);
        setRenderer(render);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    void onFrame(byte[] data, int w, int h) {
        if (render.writeSample(data, w, h) == 1)
            requestRender();
    }
}
