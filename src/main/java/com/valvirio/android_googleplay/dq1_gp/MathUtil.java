package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Matrix;

final class MathUtil {
    /**
     * sin を度数法により計算
     * @param x 度数法による角度
     */
    public static float sinDeg(float x) {
        return (float)Math.sin((3.141592f * x) / 180.0f);
    }

    /**
     * cos を度数法により計算
     * @param x 度数法による角度
     */
    public static float cosDeg(float x) {
        return (float)Math.cos((3.141592f * x) / 180.0f);
    }

    /**
     * ベクトルの内積を計算
     */
    public static float dot(Vec2 v0, Vec2 v1) {
        return (v1.x * v0.x) + (v1.y * v0.y);
    }

    /**
     * ベクトルの長さ
     */
    public static float length(Vec2 v) {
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
    
    public static final int absInt(int a) {
        return Math.abs(a);
    }
    
    public static final float absFloat(float a) {
        return Math.abs(a);
    }

    public static final float minFloat(float a, float b) {
        return Math.min(a, b);
    }
    
    public static final int minInt(int a, int b) {
        return Math.min(a, b);
    }
    
    public static final float maxFloat(float a, float b) {
        return Math.max(a, b);
    }
    
    public static final boolean isZero(Vec2 v) {
        if(v.x == 0.0f && v.y == 0.0f) {
            return true;
        }
        
        return false;
    }
    
    public static Vec2[] transformCorners(Vec2 size, Matrix matrix) {
        Vec2[] vec = {
                new Vec2(0, 0),
                new Vec2(0, 0),
                new Vec2(0, 0),
                new Vec2(0, 0),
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
        
        for(int i=0; i<4; i++) {
            vec[i].set(points[(i*2)], points[(i*2) + 1]);
        }
        
        return vec;
    }
}
