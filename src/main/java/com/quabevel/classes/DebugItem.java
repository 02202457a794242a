/*
 * Describes one row of a debug list, which is either a header holding only a title or an item with
 * a title, subtitle and icon resource; the type field tells the two apart.
 */
package com.quabevel.classes;

public class DebugItem{
	
	public static final int HEADER = 0;
	public static final int ITEM = 1;
	
	public int type;
	
    public int debugIconResId;
    public String debugTitle = "";
    public String debugSubtitle = "";
    
    public DebugItem(String debugTitle){
        this.type = HEADER;
    	this.debugTitle = debugTitle;
    }
    
    public DebugItem(String debugTitle, String debugSubtitle, int debugIconResId) {
    	this.type = ITEM;
    	this.debugTitle = debugTitle;
    	this.debugSubtitle = debugSubtitle;
    	this.debugIconResId = debugIconResId;
    }
}
