package com.valvirio.android_googleplay.dq1_gp;

import android.opengl.Matrix;

import java.util.ArrayList;

/*
 * Fake OGL matrix stack
 */
class SLMatrix extends SLObject {
    /**
     * Index 0 is the base matrix; popMatrix never removes it, so the stack always holds at least one
     * entry.
     */
    protected ArrayList<float[]> stack;
    protected float[] current;

	public SLMatrix() {
        stack = new ArrayList<float[]>();
        current = null;

        reset();
    }

	private void
    reset() {
	    stack.clear();
	    current = new float[16];
	    stack.add(current);

	    Matrix.setIdentityM(current, 0);
	    identity();
    }

    public final void
    identity() {
        Matrix.setIdentityM(current, 0);
    }

    /**
     * Copies the top matrix so later transforms change only the new entry until popMatrix restores the
     * previous one.
     */
    public void
    pushMatrix() {
        float [] other = new float[16];
        System.arraycopy(current, 0, other, 0, 16);
        current = other;
        stack.add(current);
    }

    /**
     * Popping at depth one does nothing, so unbalanced pops leave the base matrix in place.
     */
    public void
    popMatrix() {
        if(stack.size() > 1) {
            stack.remove(stack.size() - 1);
            current = stack.get(stack.size() - 1);
        }
    }

    public final void
    translate(float x, float y, float z) {
        Matrix.translateM(current, 0, x, y, z);
    }

    public final void
    rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(current, 0, angle, x, y, z);
    }

    public final void
    scale(float x, float y, float z) {
        Matrix.scaleM(current, 0, x, y, z);
    }

    public final void
    frustum(float left, float right, float bottom, float top, float nearClip, float farClip) {
        Matrix.frustumM(current, 0, left, right, bottom, top, nearClip, farClip);
    }

    public final void
    ortho(float left, float right, float bottom, float top, float nearClip, float farClip) {
        Matrix.orthoM(current, 0, left, right, bottom, top, nearClip, farClip);
    }

    /**
     * Returns the live array, not a copy; pushing or popping changes which array is current.
     */
    public float[]
    get() {
        return current;
    }
}
