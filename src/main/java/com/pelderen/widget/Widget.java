/*
 * Base for the widgets, holding position, size, focus and visibility; subclasses supply paint,
 * keyPressed and consumesKey.
 */
package com.pelderen.widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	public Canvas canvas;
	protected boolean focused;
	protected boolean visible = true;
	protected int x;
	protected int y;
	protected int backColor = 0xf5f5f5;
	protected int width;
	protected int height;

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getHeight() {
		return this.height;
	}

	public abstract void paint(Graphics g);

	public abstract void keyPressed(int key);

	/**
	 * Shifts y by dy for good before painting, so repeated calls add up; pass only the change
	 * since the last call.
	 */
	public final void paintScrolled(Graphics g, int dy) {
		this.y -= dy;
		this.paint(g);
	}

	public final void setFocused(boolean focused) {
		this.focused = focused;
	}

	public final boolean isFocused() {
		return this.focused;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final int getX() {
		return this.x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final int getY() {
		return this.y;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public abstract boolean consumesKey(int key);

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
}
