package com.valvirio.android_googleplay.dq1_gp;

/*
	Disposable class
 */
class Disposable {
    /**
     * Starts as an empty string, never null, unless setText passes null.
     */
    protected String text;
    
    public Disposable() {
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
    getText() {
        return new String(text);
    }
    
    public void
    setText(String text) {
        this.text = text;
    }
    
    /**
     * Does nothing here; subclasses override it and call super first.
     */
    public void
    release() {
    }
}
