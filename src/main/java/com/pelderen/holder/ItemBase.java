/*
 * Common item fields: block type, title and a start and end screen id.
 */
package com.pelderen.holder;

public class ItemBase {
	public int blockType;
	public String title;
	public int startScreen;
	public int endScreen;

	public final void setTitle(String val) {
		if (val == null)
			val = "";
		title = val;
	}

	public ItemBase() {
		super();
	}
}
