/*
 * Plain holder for an icon type's id, names, pattern and drawable resource id, all set through its
 * constructor.
 */
package com.quabevel.classes;

public class IconType {

	public int id;
	public String name;
	public String displayedName;
	public String pattern;
	public int resDrawable;
	
	public IconType (int id, String name, String pattern, String displayedName, int resDrawableId) {
		this.id = id;
		this.name = name;
		this.displayedName = displayedName;
		this.pattern = pattern;
		resDrawable = resDrawableId;
	}
}
