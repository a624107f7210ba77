/*
 * Moves a value from one bound toward the other by step = duration * speed on each init call; the
 * sign of speed chooses the direction. The value is clamped at the end bound, cycleCount counts
 * arrivals there, and clearText reports completion. With looping set (flag bit 1), the next call
 * sends the value back to the start bound instead.
 */
package com.valvirio.android_googleplay.dq1_gp;

class Tweener extends Disposable {
    protected float speed;
    protected float value;
    protected float duration;
    protected float step;
    protected float lower;
    protected float upper;
    protected int cycleCount;
    protected boolean paused;
    protected short flags;
    
    public Tweener() {
        initialize();
    }
    
    private void initialize() {
        resetState();
    }
    
    private void resetState() {
        cycleCount = 0;
        value = 0.0f;
        lower = 0.0f;
        upper = 0.0f;
        paused = false;
        flags = 0;
        // Passing false defers the step update, so recomputeStep runs once with both values and
        // the step is 1.
        setDurationAndReset(1.0f, false);
        setSpeedAndReset(1.0f, false);
        recomputeStep();
    }

    public boolean init() {
        // A paused tweener reports its completion state without moving.
        if (paused)
        {
            return clearText();
        }
        
        float prevValue = value;
        
        // The wrap happens at the start of the next call, so a looping value stays on the end
        // bound for one call. With bounds 0 and 1 and a step of 0.25, it goes 0.25, 0.5, 0.75, 1,
        // then 0.25 again.
        if ((flags & 1) != 0)
        {
            if (speed >= 0) {
                if(value == upper)
                    value = lower;
            } else {   // speed < 0
                if (value == lower) 
                    value = upper;
            }
        }
        
        value += step;
        if (speed >= 0) {
            if (value >= upper)
            {
                value = upper;
                // Counted only when the value moved onto the bound, so a value already at the
                // bound is not counted again.
                if (value > prevValue) {
                    cycleCount++;
                }
            }
        } else if (speed < 0) {
            if (value <= lower)
            {
                value = lower;
                if (value < prevValue) {
                    cycleCount++;
                }
            }
        }

        return clearText();
    }

    public boolean clearText() {
        // A looping tweener never reports completion.
        if ((flags & 1) != 0) {
            return false;
        }
        
        if (speed >= 0) {
            return value == upper;
        }

        return value == lower;
    }

    public void restart() {
        // Starts from lower when moving up and from upper when moving down.
        if(speed >= 0) {
            setValue(lower);
        } else {
            setValue(upper);
        }
        
        cycleCount = 0;
    }

    protected void recomputeStep() {
        step = duration * speed;
    }

    public void setValue(float v) {
        value = v;
    }
    
    public float getValue() {
        return value;
    }

    public void setUpper(float u) {
        upper = u;
    }
    
    public float getUpper() {
        return upper;
    }
    
    public void setSpeed(float s) {
        setSpeedAndReset(s, true);
    }
    
    public void setSpeedAndReset(float s, boolean resetStep) {
        speed = s;
        if (resetStep) {
            recomputeStep();
        }
    }
    
    public void setDuration(float d) {
        setDurationAndReset(d, true);
    }
    
    public void setDurationAndReset(float d, boolean resetStep) {
        duration = d;
        if (resetStep) {
            recomputeStep();
        }
    }
    
    public void setLooping(boolean s) {
        if (s)
        {
            flags |= 1;
        }
        else
        {
            flags &= (short)~1;
        }
    }
}
