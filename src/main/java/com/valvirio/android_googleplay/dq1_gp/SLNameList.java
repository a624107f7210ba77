/*
 * Keeps a fixed-size array of names addressed by slot index, where setName stores a copy of a name
 * in a slot and getIndex finds a slot by name.
 */
package com.valvirio.android_googleplay.dq1_gp;

/*
    Indexed table of names
 */
class SLNameList extends SLObject {
    private String[] names;

	public
    SLNameList(int sizeEntries) {
        setup();
        names = new String[sizeEntries];
    }

    private void
    init() {
    }

    private void
    setup() {
        init();
    }

    @Override
    public void
    release() {
        super.release();
        init();
    }

    public void
    setName(int index, String name) {
        // Indices outside the array are ignored without any error or change.
        if(index >= 0 && index < names.length) {
            if(names[index] != null) {
                names[index] = null;
            }

            names[index] = new String(name);
        }
    }

    public int
    getIndex(String name) {
        int i = 0;
        // Scans slots from 0 upward with equals, so when a name appears twice the lowest index
        // wins; -1 means no slot matched.
        for(i = 0; i < names.length; i++) {
            if(names[i].equals(name)) {
                return i;
            }
        }

        return -1;
    }
}
