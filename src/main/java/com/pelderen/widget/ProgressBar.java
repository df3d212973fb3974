/*
 * Draws a progress bar near the bottom of the screen, with a centered message above it and a
 * percent label over it. progress is counted in pixels of the bar width; advance adds to it up to
 * that width and forces a repaint, and getPercent turns it into a percentage. getInstance keeps
 * one shared bar.
 */
package com.pelderen.widget;

import accuweather.LocalizedMenus;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget {
	int borderColor = 0x00000000;
	int fillColor = 0x000000FF;
	int lowColor = 0x000000FF;
	Font percentFont = LocalizedMenus.plainFont;
	public int progress = 0;
	String message = "";
	Font textFont = LocalizedMenus.plainFont;
	int textColor = 0x00FFFFFF;
   private static ProgressBar instance = null;

	private ProgressBar(Canvas val, int height) {
		super();
		canvas = val;
		this.height = height;
		updateBounds();
		progress = 0;
      instance = this;
	}
   /**
    * Reuse swaps the canvas and height and zeroes progress but does not rerun updateBounds, so x,
    * y and width stay as first computed.
    */
   public static final ProgressBar getInstance(Canvas val, int height) {
      if (instance==null) {
         instance = new ProgressBar(val, height);
      } else {
      	instance.canvas = val;
         instance.height = height;
         instance.progress = 0;
      }
      return instance;
   }

	public final void paint(Graphics g) {
		if (g == null)
			return;
		// With width 180 and progress 90 this gives 50.
		int p = (this.progress * 100) / width;			// percent of complete task
		g.setFont(textFont);
		g.setColor(0x003463);
		// Fills from just above the message line to the canvas bottom, clearing the area behind
		// the message and bar.
		g.fillRect(0, y - textFont.getHeight() - 2, canvas.getWidth(), canvas.getHeight());
		g.setColor(textColor);
		if (message != null)
			g.drawString(message, (canvas.getWidth() - textFont.stringWidth(message)) / 2, y - textFont.getHeight() - 2, 0);
		g.setColor(borderColor);
		g.drawRect(x, y - 1, width+1, height + 2);
		// fill inner background from left (x+1, y), width = width, height = height+1
		g.setColor(backColor);
		g.fillRect(x + 1, y, width, height + 1);
		// fill progress from left : width = progress - 1, height = height + 1
		g.setColor(fillColor);
		g.fillRect(x + 1, y, progress - 1, height + 1);

		// paint % text centered over the bar
		if (this.getPercent() > 45)
			g.setColor(0x00FFFFFF);
		else
			g.setColor(lowColor);
		g.setFont(percentFont);
		g.drawString(p + "%", (x + width + x - percentFont.stringWidth(p + "%")) / 2, y - 1, 0);
	}

	private void updateBounds() {
		if (canvas == null)
			return;
		// The bar spans three quarters of the canvas, centered: a 240 pixel canvas gives width 180
		// and x 30.
		width = canvas.getWidth() - (canvas.getWidth() / 4);
		x = (canvas.getWidth() - width) / 2;
		y = canvas.getHeight() - height - 5;
	}

	public final void keyPressed(int value) {
	}

	public final void advance(int value) {
		// Clamps at width: with width 180, progress 175 and value 10, 175 is not below 170, so
		// progress becomes 180.
		if (progress < (width - value))
			progress += value;
		else
			progress = width;
		canvas.serviceRepaints();
	}

	public final boolean consumesKey(int val) {
		return false;
	}

	/**
	 * Forces width to at least 1 so the division cannot be by zero.
	 */
	public final int getPercent() {
		if (width < 1)
			width = 1;
		return ((this.progress) * 100) / width;			// percent of complete task
	}

	public final void setMessage(String val) {
		if (val != null)
			message = val;
		canvas.repaint();
	}
}
