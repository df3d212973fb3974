/*
 * Draws a one-line label in a filled, optionally bordered box and, after startScrolling pads the
 * text with blanks, scrolls it sideways through a window of visibleChars characters. getInstance
 * hands out one shared label. paint draws the still form and cancels any running scroll, while
 * paintColored draws the moving form and, on the first paint that finds the text too wide,
 * schedules a task on the shared Timer. That task moves startIndex and endIndex one character per
 * tick and repaints the canvas. After maxLoops passes it parks the window and stops. state 1 means
 * a task is running, 2 means stopped, and 0 means reset by paint so a new task may start.
 */
package com.pelderen.widget;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MarqueeLabel extends Widget {
	/**
	 * Static, so every label shares it, and each startScrolling overwrites it; zero or less makes
	 * the task loop without end, since the stop test needs maxLoops > 0.
	 */
	static int maxLoops = 2;
	public String text;
	boolean bordered = true;
	int fillColor;
	int textColor;
	int padding = 2;
	/**
	 * Vertical offset that centres the text; recomputed from height on every paint.
	 */
	int textY = 0;
	Font font;
	/**
	 * Set by fitsWidth to the first visibleChars characters of text, and drawn when the whole text
	 * is too wide.
	 */
	public String visibleText;
	public int visibleChars;
	static Timer timer;
	TimerTask scrollTask;
	/**
	 * Window start into text; it can be -1 before the first tick, which paintColored handles by
	 * shifting the window one place right.
	 */
	int startIndex;
	int endIndex;
	public int state;
	boolean animated = true;
	boolean scrolling = false;
	private static MarqueeLabel instance = null;

	public MarqueeLabel(String text, int x, int y, int fillColor, int textColor, Font font, Canvas canvas) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.bordered = true;
		this.fillColor = fillColor;
		this.textColor = textColor;
		this.font = font;
		this.visibleText = null;
		this.scrollTask = null;
		this.canvas = canvas;
		// Sized to the text: padding plus 2 px wide, and font height plus 5 px tall, since textY
		// is still 0 here.
		this.width = this.font.stringWidth(text) + this.padding + 2;
		this.height = this.font.getHeight() + 3 + this.textY + 2;
	}

	public static final MarqueeLabel getInstance(String text, int x, int y, int fillColor, int textColor, Font font, Canvas canvas) {
		if(instance == null) {
			instance = new MarqueeLabel(text, x, y, fillColor, textColor, font, canvas);
			// The shared label spans the whole canvas rather than its text width.
			instance.width = canvas.getWidth();
		} else {
			// Later calls replace only the text, leaving position and colours as they were; the new
			// text is drawn unscrolled until startScrolling pads it.
			instance.text = text;
			instance.scrolling = false;
		}
		return instance;
	}

	public final void startScrolling(int loops) {
		this.scrolling = true;
		this.width = this.canvas.getWidth();
		maxLoops = loops;
		int spaceWidth = this.font.stringWidth(" ");
		// Counts how many blanks fit in the box: a 240 px canvas, padding 2 and a 4 px space give
		// (240-2-10)/4 = 57.
		this.visibleChars = (this.width - this.padding - 10) / spaceWidth;
		int count = this.visibleChars + 1;

		// pad the text with blanks on both sides so it scrolls in and out
		String blanks;
		for(blanks = ""; count > 0; --count) {
			blanks = blanks + " ";
		}

		// Adds visibleChars+1 blanks on each side, so text enters from the right and leaves fully;
		// each call pads again, so repeated calls stack blanks.
		this.text = blanks + this.text + blanks;
	}

	/**
	 * Returns true when not scrolling or when the text fits; otherwise it also refreshes
	 * visibleText, which needs text to hold at least visibleChars characters, as the padding
	 * ensures.
	 */
	private boolean fitsWidth() {
		if(!this.scrolling) {
			return true;
		} else {
			int textWidth = this.font.stringWidth(this.text);
			if(this.padding + textWidth < this.width) {
				return true;
			} else {
				this.visibleText = new String(this.text.substring(0, this.visibleChars));
				return false;
			}
		}
	}

	private void drawBackground(Graphics g) {
		g.setColor(this.fillColor);
		g.fillRect(this.x, this.y, this.width, this.height);
		if(this.bordered) {
			g.setColor(0);
			g.setFont(this.font);
			g.drawRect(this.x, this.y, this.width, this.height);
		}
	}

	public final void paint(Graphics g) {
		if(this.scrolling) {
			this.paintColored(g, this.fillColor, this.textColor);
		} else {
			if(this.font != null) {
				this.textY = (this.height - this.font.getHeight()) / 2;
			}

			// stopScroll sets state 2, so state is put back to 0 afterwards to let a later
			// scrolling paint schedule a new task.
			this.stopScroll();
			this.state = 0;
			this.drawBackground(g);
			int offset = this.padding;
			g.setColor(this.textColor);
			g.setFont(this.font);
			// The non-short-circuit | makes fitsWidth run, and refresh visibleText, even for
			// unbordered labels, which always draw the full text; anchor 20 is TOP|LEFT.
			if(this.fitsWidth() | !this.bordered) {
				g.drawString(this.text, this.x + offset, this.y + this.textY, 20);
			} else {
				g.drawString(this.visibleText, this.x + offset, this.y + this.textY, 20);
			}

		}
	}

	public final void paintColored(Graphics g, int background, int foreground) {
		String part = null;
		if(this.font != null) {
			this.textY = (this.height - this.font.getHeight()) / 2;
		}

		if(!this.animated) {
			this.paint(g);
			if(this.bordered) {
				g.setColor(background);
				g.drawRect(this.x, this.y, this.width, this.height);
				return;
			}
		}

		g.setColor(background);
		// Fills one pixel inside the origin so the border's top and left edges are not painted
		// over.
		g.fillRect(this.x + 1, this.y + 1, this.width - 1, this.height - 1);
		if(this.bordered) {
			g.setColor(0);
		}

		int offset = this.padding;
		g.setColor(foreground);
		g.setFont(this.font);
		// Takes the moving branch while a task exists or the padded text is too wide; fitsWidth
		// also refreshes visibleText here.
		if(this.scrolling && this.scrollTask != null || this.scrolling && !this.fitsWidth()) {
			if(this.state == 1 || this.state == 2) {
				// Before the first tick startIndex is -1 and endIndex visibleChars-1, so both
				// branches show the same first visibleChars characters.
				if(this.startIndex < 0) {
					part = new String(this.text.substring(this.startIndex + 1, this.endIndex + 1));
				} else {
					part = new String(this.text.substring(this.startIndex, this.endIndex));
				}

				// Drops leading characters until the slice fits between x and the canvas's right
				// edge.
				part = this.trimText(part, this.canvas.getWidth() - this.x);
				g.drawString(part, this.x + offset, this.y + this.textY, 20);
				return;
			}

			// In state 0 the first window is drawn from visibleText and the task is started, which
			// moves state to 1.
			g.drawString(this.visibleText, this.x + offset, this.y + this.textY, 20);
			this.scheduleScroll();
		} else {
			g.drawString(this.text, this.x + offset, this.y + this.textY, 20);
		}

	}

	/**
	 * Deletes characters from the front one at a time until the width is at most maxWidth; null or
	 * blank input comes back unchanged.
	 */
	private String trimText(String text, int maxWidth) {
		String original = text;
		if(text != null && text.trim().length() >= 1) {
			if(this.font.stringWidth(text) > maxWidth) {
				for(StringBuffer buffer = new StringBuffer(text); this.font.stringWidth(buffer.toString()) > maxWidth; text = buffer.toString()) {
					buffer.deleteCharAt(0);
				}
			}

			return text;
		} else {
			return original;
		}
	}

	/**
	 * One Timer thread, created lazily, runs the tasks of every label; stopScroll cancels only the
	 * task, never this Timer.
	 */
	public static final Timer getTimer() {
		if(timer == null) {
			timer = new Timer();
		}

		return timer;
	}

	/**
	 * Marks the scroll stopped even when no task exists, and cancels the task so it runs no
	 * further ticks.
	 */
	public final void stopScroll() {
		this.state = 2;
		if(this.scrollTask != null) {
			this.scrollTask.cancel();
			this.scrollTask = null;
		}

	}

	public final void keyPressed(int key) {
	}

	/**
	 * Starts a task only from state 0, so repeated paints in state 1 or 2 do not stack tasks.
	 */
	private void scheduleScroll() {
		if(this.state == 1 || this.state == 2) {
        } else {
            this.state = 1;
            this.scrollTask = new TimerTask() {
                int loopCount;
                long lastTime;
                private final MarqueeLabel owner;

                {
                    owner = MarqueeLabel.this;
                    lastTime = 0L;
                    MarqueeLabel.this.startIndex = -1;
                    MarqueeLabel.this.endIndex = MarqueeLabel.this.visibleChars - 1;
                    loopCount = 1;
                }

				public final void run() {
                    lastTime = System.currentTimeMillis();
                    // Each tick slides the window one character right, clamping endIndex to the
                    // text length.
                    if(owner.endIndex < owner.text.length()) {
                    	++owner.startIndex;
                        ++owner.endIndex;
                        if(owner.endIndex > owner.text.length()) {
                            owner.endIndex = owner.text.length();
                        }
                    } else {
                    	// loopCount starts at 1 and rises on each rewind, so maxLoops 2 gives one
                    	// rewind and stops at the second end.
                    	if(maxLoops > 0 && loopCount == maxLoops) {
                            // With visibleChars+1 leading blanks, index visibleChars+1 is the
                            // first character of the unpadded text, so the final frame shows its
                            // start.
                            owner.startIndex = owner.visibleChars + 1;
                            owner.endIndex = owner.startIndex + owner.visibleChars;
                            owner.state = 2;
                            owner.canvas.repaint(owner.x, owner.y, owner.width, owner.height);
                            owner.canvas.serviceRepaints();
                            owner.stopScroll();
                            return;
                        }
                        owner.startIndex = 0;
                        owner.endIndex = owner.visibleChars;
                        ++loopCount;
                    }
                    owner.canvas.repaint(owner.x + owner.padding, owner.y + owner.textY, owner.width, owner.height);
                    owner.canvas.serviceRepaints();
                    // Pauses an extra 100 ms at the start or end of a pass; the sleep blocks the
                    // shared Timer thread, delaying every task on it.
                    if(owner.startIndex == 0 | owner.endIndex == owner.text.length())
                        try {
                            Thread.sleep(100L);
                        }
                        catch(Exception e) { }
                }
            }
            ;
            // The first tick comes after 1.2 s, then one every 200 ms.
            getTimer().schedule(scrollTask, 1200L, 200L);
        }
    }

	/**
	 * Claims every key, although keyPressed ignores them.
	 */
	public final boolean consumesKey(int key) {
		return true;
	}
}
