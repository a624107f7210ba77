/*
 * Static helpers for 2D vector maths, angles in radians or degrees, and min, max and absolute
 * value. The trig and angle code uses 3.141592 as pi. angleOf turns atan into a full-circle angle
 * in [0, 2pi), and angleDegrees rescales that to degrees. GetSquare turns a size into a centred
 * rectangle and maps its four corners through an Android Matrix.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Matrix;

final class SLMath {
    /**
     * sin を度数法により計算
     * @param x 度数法による角度
     */
    public static float sinDeg(float x) {
        // The degrees are converted with pi as 3.141592, so 90 becomes 1.570796 radians.
        return (float)Math.sin((3.141592f * x) / 180.0f);
    }

    /**
     * cos を度数法により計算
     * @param x 度数法による角度
     */
    public static float CosDeg(float x) {
        return (float)Math.cos((3.141592f * x) / 180.0f);
    }

    /**
     * ベクトルの内積を計算
     */
    public static float dot(SLVec2 v0, SLVec2 v1) {
        // The result is the same whichever vector comes first; a vector dotted with itself gives
        // its squared length, which length takes the root of.
        return (v1.x * v0.x) + (v1.y * v0.y);
    }

    /**
     * ベクトルの長さ
     */
    public static float length(SLVec2 v) {
        return (float)Math.sqrt(dot(v, v));
    }
    
    public static float angleOf(float y, float x) {
        float angle = 0.0f;
        if(x == 0.0f) {
            if(y != 0.0f) {
                // Straight up or down when x is 0; for (0,0) it returns 0.
                angle = ((y > 0.0f) ? 1.570796f : 4.712388f);
            }
        } else {
            angle = (float)Math.atan(y / x);
            if(x < 0.0f) {
                // atan covers only two quadrants; adding pi for negative x gives the full circle,
                // then the result is kept in [0, 2pi).
                angle += 3.141592f;
            }
            
            // Example: (y=-1, x=1) gives an atan of about -0.785, which wraps to about 5.498.
            if(angle < 0.0f) {
                angle += 6.283184f;
            }
            else if(angle >= 6.283184f) {
                angle -= 6.283184f;
            }
        }
        
        return angle;
    }
    
    public static float angleDegrees(float y, float x) {
        // Result in degrees, 0 up to 360.
        return (angleOf(y, x) * 180.0f) / 3.141592f;
    }
    
    public static final int Abs(int a) {
        return Math.abs(a);
    }
    
    public static final float Abs(float a) {
        return Math.abs(a);
    }

    public static final float Min(float a, float b) {
        return Math.min(a, b);
    }
    
    public static final int Min(int a, int b) {
        return Math.min(a, b);
    }
    
    public static final float Max(float a, float b) {
        return Math.max(a, b);
    }
    
    public static final int Max(int a, int b) {
        return Math.max(a, b);
    }
    
    /**
     * The components are compared exactly, so a tiny nonzero component counts as nonzero.
     */
    public static final boolean IsZero(SLVec2 v) {
        if(v.x == 0.0f && v.y == 0.0f) {
            return true;
        }
        
        return false;
    }
    
    /**
     * The rectangle is centred on the origin. Example: size 4x2 with an identity matrix gives
     * (-2,-1), (-2,1), (2,1), (2,-1).
     */
    public static SLVec2[] GetSquare(SLVec2 size, Matrix matrix) {
        SLVec2[] vec = {
                new SLVec2(0, 0),
                new SLVec2(0, 0),
                new SLVec2(0, 0),
                new SLVec2(0, 0),
        };
        
        final float right = size.x / 2.0f;
        final float bottom = size.y / 2.0f;
        
        // 外形の座標
        float[] points = {
                // left     top
                -right,     -bottom,
                // left     bottom
                -right,     bottom,
                // right    bottom
                right,      bottom,
                // right    top
                right,      -bottom
        };
        
        // 行列で変形
        matrix.mapPoints(points);
        
        // The mapped points are stored as flat x,y pairs, so corner i reads indices 2i and 2i+1.
        for(int i=0; i<4; i++) {
            vec[i].set(points[(i*2)], points[(i*2) + 1]);
        }
        
        return vec;
    }
}
