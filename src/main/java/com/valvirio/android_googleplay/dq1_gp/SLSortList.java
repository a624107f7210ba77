/*
 * List of views with in-place sorting by SLView.compareTo, a reversed copy, and lookup by name.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

class SLSortList extends ArrayList<SLView> {
    public class Comp implements Comparator<SLView> {
        public int compare( SLView obj1, SLView obj2 ){
            return obj1.compareTo( obj2 );
        }
    }

    public SLSortList(){ super(); }
    public SLSortList( Collection<? extends SLView> c ){ super( c ); }

    public void sort(){
        // Collections.sort is stable, so views that compare equal keep their order.
        Collections.sort( this, new Comp() );
    }

    public SLSortList getReverseList(){
        // Reverses a new list, leaving this one unchanged; both hold the same view objects.
        SLSortList ret = new SLSortList( this );
        Collections.reverse( ret );
        return ret;
    }


    public SLView getObj( String name ){
        SLView view = null;
        int idx = getObjIdx( name );
        if( idx >= 0 ){
            view = get( idx );
        }
        return view;
    }

    /**
     * Returns the index of the first view with this name, or -1; name must not be null.
     */
    public int getObjIdx( String name ){
        int i = 0;
        for( SLView obj: this ){
            if( name.equals( obj.getName() ) ){
                return i;
            }
            i++;
        }
        return -1;
    }
}
