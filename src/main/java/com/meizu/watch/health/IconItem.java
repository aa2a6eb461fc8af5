/*
 * One selectable list entry with an icon, label and key. Only the selection flag can change after
 * construction, and the no-argument constructor leaves every field null or false.
 */
package com.meizu.watch.health;

import android.graphics.drawable.Drawable;

public class IconItem {
	private String label;
	private Drawable icon;
	private boolean selected;
	private String key;
	
	public IconItem() {
	}
	
	public IconItem(Drawable drawable, String str, boolean flag, String key){
		this.icon = drawable;
		this.label = str;
		this.selected = flag;
		this.key = key;
	}
	
	public String getLabel() {
		return label;
	}

	public void setSelected(boolean flag) {
		this.selected = flag;
	}

	public Drawable getIcon() {
		return icon;
	}
	
	public boolean isSelected() {
		return selected;
	}
	public String getKey(){
		return key;
	}
}
