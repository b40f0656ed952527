// Stand-in for the IP-camera SDK (a device, which cannot be had here); written from its callers here.
package com.velrevia.coder;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;

/**
 * Stand-in for the IP-camera SDK's fisheye helper: a model-matrix stack with a camera and frustum,
 * and two meshes textured from the fisheye circle of the frame: a disc (ShowCircle) and a cylinder
 * around the y axis (ShowCylinder).
 */
public class HiFisheye {
    private static final int RINGS = 16, SEGS = 64;
    private final float[] proj = new float[16], view = new float[16], fin = new float[16];
    private float[] model = new float[16];
    private final ArrayDeque<float[]> stack = new ArrayDeque<float[]>();
    private FloatBuffer circle, cylinder, tex;
    private ShortBuffer index;

    public HiFisheye(Context context) {
        Matrix.setIdentityM(model, 0);
        Matrix.setIdentityM(proj, 0);
        Matrix.setIdentityM(view, 0);
    }

    /** Builds the meshes for frames of the given size; the fisheye circle fills the shorter side. */
    public void InitLib(String key, int width, int height) {
        float rx = 0.5f * Math.min(width, height) / width, ry = 0.5f * Math.min(width, height) / height;
        int n = (RINGS + 1) * (SEGS + 1);
        circle = floats(n * 4);
        cylinder = floats(n * 4);
        tex = floats(n * 4);
        index = ByteBuffer.allocateDirect(RINGS * SEGS * 12).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i <= RINGS; i++) {
            float t = (float) i / RINGS;
            for (int j = 0; j <= SEGS; j++) {
                double a = 2 * Math.PI * j / SEGS;
                float c = (float) Math.cos(a), s = (float) Math.sin(a);
                circle.put(new float[]{t * c, t * s, 0, 1});
                cylinder.put(new float[]{c, 2 * t - 1, s, 1});
                tex.put(new float[]{0.5f + rx * t * c, 0.5f - ry * t * s, 0, 1});
                if (i < RINGS && j < SEGS) {
                    short k = (short) (i * (SEGS + 1) + j), u = (short) (k + SEGS + 1);
                    index.put(new short[]{k, u, (short) (k + 1), (short) (k + 1), u, (short) (u + 1)});
                }
            }
        }
    }

    private static FloatBuffer floats(int n) {
        return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void setCamera(float ex, float ey, float ez, float cx, float cy, float cz, float ux, float uy, float uz) {
        Matrix.setLookAtM(view, 0, ex, ey, ez, cx, cy, cz, ux, uy, uz);
    }

    public void frustum(float l, float r, float b, float t, float near, float far) {
        Matrix.frustumM(proj, 0, l, r, b, t, near, far);
    }

    public void pushMatrix() {
        stack.push(model.clone());
    }

    public void popMatrix() {
        model = stack.pop();
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(model, 0, x, y, z);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(model, 0, x, y, z);
    }

    public void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(model, 0, angle, x, y, z);
    }

    public float[] getMatrix() {
        return model;
    }

    public float[] getFinalMatrix() {
        float[] mv = new float[16];
        Matrix.multiplyMM(mv, 0, view, 0, model, 0);
        Matrix.multiplyMM(fin, 0, proj, 0, mv, 0);
        return fin;
    }

    public void ShowCircle(int positionSlot, int texSlot) {
        show(circle, positionSlot, texSlot);
    }

    public void ShowCylinder(int positionSlot, int texSlot) {
        show(cylinder, positionSlot, texSlot);
    }

    private void show(FloatBuffer mesh, int positionSlot, int texSlot) {
        mesh.position(0);
        tex.position(0);
        index.position(0);
        GLES20.glEnableVertexAttribArray(positionSlot);
        GLES20.glVertexAttribPointer(positionSlot, 4, GLES20.GL_FLOAT, false, 0, mesh);
        GLES20.glEnableVertexAttribArray(texSlot);
        GLES20.glVertexAttribPointer(texSlot, 4, GLES20.GL_FLOAT, false, 0, tex);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, index.capacity(), GLES20.GL_UNSIGNED_SHORT, index);
        GLES20.glDisableVertexAttribArray(positionSlot);
        GLES20.glDisableVertexAttribArray(texSlot);
    }
}
