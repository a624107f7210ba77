/*
 * ArrayList of SLObject items that finds the position of the first element whose getName equals a
 * given non-null name, or -1 if none does.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.ArrayList;

class SLList<E extends SLObject> extends ArrayList<E> {

    public int getObjIdx(String name) {
        int idx = 0;
        for (E obj : this) {
            if(name.equals(obj.getName())) {
                return idx;
            }
            idx++;
        }
        return -1;
    }
}
