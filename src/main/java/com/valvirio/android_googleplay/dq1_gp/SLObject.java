package com.valvirio.android_googleplay.dq1_gp;

/*
	SLObject class
 */
class SLObject {
    /**
     * Starts as an empty string, never null, unless setName passes null.
     */
    protected String text;
    
    public SLObject() {
        init();
    }

    private void
    init() {
        clearText();
    }

    private void
    clearText() {
        text = "";
    }

    /**
     * Throws if text was set to null.
     */
    public final String
    getName() {
        return new String(text);
    }
    
    public void
    setName(String text) {
        this.text = text;
    }
    
    /**
     * Does nothing here; subclasses override it and call super first.
     */
    public void
    release() {
    }
}
