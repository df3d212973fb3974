/*
 * Draws a labelled set of radio buttons and moves the selection with direction keys. In paint,
 * layout 0 lays options left to right, wrapping when the next option would pass the canvas width;
 * any other layout puts one option per row. paint also records the resulting height. While
 * focused, keyPressed cycles tempIndex and selectedIndex with wrap-around, and the change appears
 * on the next paint; FIRE sends code 19 to the shared navigator instance.
 */
package com.pelderen.widget;

import accuweather.LocalizedMenus;
import accuweather.WeatherNavigator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RadioGroup extends Widget {
	public Font font;
	public Canvas canvas2 = null;
	private int layout = 0;
	private int fontHeight;
	public int labelColor = 0x8088f8;
	public int textColor = 0xffffff;
	public int outerColor = 0x2eb839;
	public int innerColor = 0xf5f5f5;
	public int selectedDotColor = 0xff69b4;
	public int focusColor = 0xdc143c;
	private String label = null;
	public int selectedIndex = 0;
	/**
	 * Working copy of the selection that key presses move; paint copies selectedIndex into it, so
	 * a value set from outside becomes the start point.
	 */
	private int tempIndex;
	public String[] options = null;
	private int rowEnd = 0;

	public RadioGroup(int x, int y, String label, String[] options, int layout, Canvas canvas) {
		this.x = x;
		this.y = y;
		this.label = label;
		// With null options the constructor stops here, leaving layout, canvas2 and font unset.
		if(options == null) {
			return;
		}

		for(int i = 0; i < options.length; ++i) {
			if(options[i] == null) {
				// Replaces null entries in the caller's own array, since the array itself is kept.
				options[i] = "";
			}
		}

		this.options = options;
		this.layout = layout;
		this.canvas2 = canvas;
		this.font = LocalizedMenus.plainFont;
		this.tempIndex = this.selectedIndex;
	}

	public final void paint(Graphics g) {
		int rowY = this.y;
		int colX = this.x;
		if(g != null) {
			g.setFont(this.font);
			this.fontHeight = this.font.getHeight();
			if(this.label != null) {
				g.setColor(this.labelColor);
				g.drawString(this.label, colX, rowY, 0);
				colX += this.font.stringWidth(this.label) + 4;
			}

			if(this.options != null) {
				// One option's width is its text plus the circle (fontHeight) plus 10 px; if the
				// first one will not fit after the label, it starts on a new row below.
				if(colX + this.font.stringWidth(this.options[0]) + this.fontHeight + 10 > this.canvas2.getWidth()) {
					colX = this.x;
					rowY += this.font.getHeight() + 4;
				}

				for(int i = 0; i < this.options.length; ++i) {
					boolean selected = false;
					boolean highlighted = false;
					if(i == this.selectedIndex) {
						highlighted = true;
						selected = true;
						this.selectedIndex = i;
						this.tempIndex = i;
					}

					this.drawOption(g, colX, rowY, this.options[i], highlighted, selected);
					if(this.layout == 0) {
						colX += this.font.stringWidth(this.options[i]) + this.fontHeight + 10;
						// wrap to the next row when the following option would not fit
						if(i < this.options.length - 1 && colX + this.font.stringWidth(this.options[i + 1]) + this.fontHeight + 10 > this.canvas2.getWidth()) {
							colX = this.x;
							rowY += this.font.getHeight() + 4;
						}
					} else {
						colX = this.x;
						rowY += this.font.getHeight() + 4;
					}

					// In layout 0 rowY advances only on a wrap, so a single row yields height 0;
					// in other layouts each option adds font height + 4.
					this.rowEnd = rowY;
				}

				this.height = this.rowEnd - this.y;
			}
		}
	}

	public final void setLayout(int layout) {
		this.layout = layout;
	}

	/**
	 * Paints an outer ring, an inner disc inset 2 px, and, when selected, a dot inset 3 px, with
	 * the text after the circle.
	 */
	private void drawOption(Graphics g, int optionX, int optionY, String text, boolean selected, boolean highlighted) {
		if(text == null) {
			return;
		}

		g.setColor(this.outerColor);
		g.fillArc(optionX, optionY, this.fontHeight, this.fontHeight, 1, 360);
		g.setColor(this.innerColor);
		g.fillArc(optionX + 2, optionY + 2, this.fontHeight - 4, this.fontHeight - 4, 1, 360);
		g.setColor(this.selectedDotColor);
		if(selected) {
			g.fillArc(optionX + 3, optionY + 3, this.fontHeight - 6, this.fontHeight - 6, 1, 360);
		}

		if(highlighted) {
			g.setColor(this.focusColor);
			g.drawRoundRect(optionX + this.fontHeight + 3, optionY, this.font.stringWidth(text) + 7, this.font.getHeight() + 2, 2, 2);
		}

		g.setColor(this.textColor);
		g.drawString(text, optionX + this.fontHeight + 7, optionY, 0);
	}

	public final boolean consumesKey(int key) {
		return true;
	}

	public final void keyPressed(int key) {
		// Keys are read as game actions, so both arrow keys and their mapped number keys work.
		int action = this.canvas2.getGameAction(key);
		if(this.options != null && this.focused) {
			switch(action) {
			case Canvas.UP:
			case Canvas.LEFT:
				--this.tempIndex;
				if(this.tempIndex < 0) {
					this.tempIndex = this.options.length - 1;
				}

				this.selectedIndex = this.tempIndex;
				return;
			case Canvas.RIGHT:
			case Canvas.DOWN:
				++this.tempIndex;
				if(this.tempIndex >= this.options.length) {
					this.tempIndex = 0;
				}

				this.selectedIndex = this.tempIndex;
				return;
			case Canvas.FIRE:
				// FIRE falls through to the default return after dispatching.
				WeatherNavigator.instance.dispatchCode(19);
			default:
				return;
			}
		}

	}
}
