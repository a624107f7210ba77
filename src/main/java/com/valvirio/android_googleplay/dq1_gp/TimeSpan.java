/*
 * Holds a start time and an end time as longs plus an int of flags; createArray fills a table with
 * zeroed spans, and reset returns a span to zero for reuse.
 */
package com.valvirio.android_googleplay.dq1_gp;

/*
    Start and end time pair with flags.
 */
class TimeSpan {
    public long startTime;
    public long endTime;
    public int flags;
    
    public static TimeSpan[]
    createArray(int size) {
        TimeSpan retval[] = new TimeSpan[size];
        
        for(int i = 0; i < size; i++) {
            retval[i] = new TimeSpan();
        }
        
        return retval;
    }
    
    public
    TimeSpan() {
        reset();
    }
    
    public void
    reset() {
        startTime = endTime = 0;
        flags = 0;
    }
}
