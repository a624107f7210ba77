package com.valvirio.android_googleplay.dq1_gp;

/*
	SLObject class
 */
class SLObject {
    /**
     * Starts as an empty string, never null, unless setName passes null.
     */
    protected String name;
    
    public SLObject() {
        init();
    }

    private void
    init() {
        clearName();
    }

    private void
    clearName() {
        name = "";
    }

    /**
     * Throws if name was set to null.
     */
    public final String
    getName() {
        return new String(name);
    }
    
    public void
    setName(String name) {
        this.name = name;
    }
    
    /**
     * Does nothing here; subclasses override it and call super first.
     */
    public void
    release() {
    }
}
