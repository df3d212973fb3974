/*
 * A single shared list menu with a title bar, visibleRows item rows, a scroll bar, and a timer
 * that scrolls an over-wide selected label sideways. Items sit in four parallel Vectors kept the
 * same length by addItem, and getCode, getFlag and getValue read them at selectedIndex. paint sets
 * lineHeight and visibleRows, then draws title, items and scroll bar. drawItem starts a ScrollTask
 * when the selected label is too wide, and keyPressed stops it, moves selectedIndex and topIndex,
 * and resets scrollOffset. The static fields plain, scrollState and hasArrow are shared with
 * ScrollTask.
 */
package com.pelderen.widget;

import accuweather.LocalizedMenus;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollMenu extends Widget {
	public int barColor = 0x3366;
	public int textColor = 0xfff352;
	public int backColor3 = 0xffffff;
	public int shadowColor = 0x000000;
	public int scrollArrowColor = 0x2fffff;
	public int thumbColor = 0x800000;
	public int itemColor = 0xffe363;
	public int selectedColor = 0xffffff;
	public int itemBackColor = 0x6365ff;
	protected String title;
	protected Vector codes = new Vector(10, 5);
	public Vector labels = new Vector(10, 5);
	protected Vector flags = new Vector(10, 5);
	protected Vector values = new Vector(10, 5);
	protected int selectedIndex = 0;
	public Font font;
	protected Font titleFont;
	protected int lineHeight;
	protected Image upArrow;
	protected Image downArrow;
	protected Image arrow;
	int charWidth;
	int visibleRows;
	public static boolean plain = false;
	public static int scrollState = 0;
	public static ScrollMenu instance = null;
	/**
	 * Index of the first row shown; selectedIndex is kept within the rows from here.
	 */
	int topIndex = 0;
	ScrollTask scrollTask;
	Timer timer = null;
	/**
	 * First character of the selected label to draw; ScrollTask advances it and keyPressed resets
	 * it.
	 */
	int scrollOffset;
	/**
	 * Set by drawItems for each row it draws, so fitText and ScrollTask see the value for the last
	 * row drawn.
	 */
	static boolean hasArrow = false;

	/**
	 * Later calls move and resize the existing menu and reset the selection, but keep its canvas,
	 * items and topIndex; here height is taken as given, while the constructor subtracts 5.
	 */
	public final static ScrollMenu getInstance(int x, int y, int width, int height, Canvas canvas) {
		if(instance == null) {
			instance = new ScrollMenu(x, y, width, height, canvas);
		} else {
			instance.setX(x);
			instance.setY(y);
			instance.setWidth(width - 5);
			instance.setHeight(height);
			instance.selectedIndex = 0;
		}
		return instance;
	}

	private ScrollMenu(int x, int y, int width, int height, Canvas canvas) {
		// Must run first: it sets font and titleFont, which the next two lines read.
		this.loadImages();
		this.charWidth = this.titleFont.stringWidth("W");
		this.lineHeight = this.font.getHeight();
		this.width = width - 5;
		this.height = height - 5;
		this.setX(x);
		this.setY(y);
		this.canvas = canvas;
		this.selectedIndex = 0;
		instance = this;
	}

	/**
	 * Fonts are set before any image load, so a failed load, whose exception is swallowed, still
	 * leaves them usable; images are loaded once and kept.
	 */
	public final void loadImages() {
		try {
			this.font = LocalizedMenus.plainFont;
			this.titleFont = LocalizedMenus.boldFont;
			if(this.upArrow == null) {
				this.upArrow = Image.createImage("/msup.png");
			}

			if(this.downArrow == null) {
				this.downArrow = Image.createImage("/msdown.png");
			}

			if(this.arrow == null) {
				this.arrow = Image.createImage("/menu_arrow.png");
			}
		} catch (Exception e) {
		}
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A null labelList leaves the current items as they are.
	 */
	public final void setItems(int[] codeList, String[] labelList, int[] flagList, String[] valueList, String title) {
		this.topIndex = 0;
		if(labelList != null) {
			this.codes.removeAllElements();
			this.labels.removeAllElements();
			this.flags.removeAllElements();
			this.values.removeAllElements();
			this.setTitle(title);
			// Compares a pixel total with a row count: at height 200 and lineHeight 15 the right
			// side is 13, so most lists take the else branch and lose one line of height, again on
			// every call.
			if(labelList.length * this.lineHeight < this.height / this.lineHeight) {
				this.height = labelList.length * this.lineHeight;
			} else {
				this.height -= this.lineHeight;
			}

			for(int i = 0; i < labelList.length; ++i) {
				// The other arrays may be null, giving -1 or ""; if present they need at least
				// labelList.length entries.
				int code = codeList == null ? -1 : codeList[i];
				String label = labelList == null ? "" : labelList[i];
				int flag = flagList == null ? -1 : flagList[i];
				String value = valueList == null ? "" : valueList[i];
				this.addItem(code, label, flag, value);
			}

		}
	}

	public final void addItem(int code, String label, int flag, String value) {
		this.codes.addElement(new Integer(code));
		this.labels.addElement(label);
		this.flags.addElement(new Integer(flag));
		this.values.addElement(value);
	}

	/**
	 * All three getters need a non-empty list; Vector.elementAt throws otherwise.
	 */
	public final int getCode() {
		return ((Integer)this.codes.elementAt(this.selectedIndex)).intValue();
	}

	public final int getFlag() {
		return ((Integer)this.flags.elementAt(this.selectedIndex)).intValue();
	}

	public final String getValue() {
		return (String)this.values.elementAt(this.selectedIndex);
	}

	public final void drawTitle(Graphics g) {
		if(this.title != null && this.title.trim().length() > 0) {
			g.setFont(this.titleFont);
			int titleWidth = this.titleFont.stringWidth(this.title);
			int offset;
			// Centres the title when it fits, otherwise starts it at the left edge.
			if(titleWidth <= this.width) {
				offset = (this.width - titleWidth) / 2;
			} else {
				offset = 0;
			}

			if(!plain) {
				g.setColor(this.barColor);
				g.fillRect(this.x, this.y, this.width, this.lineHeight + 1);
			}

			g.setColor(this.backColor3);
			if(!plain) {
				g.drawLine(this.x + 1, this.y + this.lineHeight + 1, this.x + this.width - 2, this.y + this.lineHeight + 1);
			}

			g.setColor(this.textColor);
			g.drawString(this.title, this.x + offset, this.y + 1, 20);
		}
	}

	public final void paint(Graphics g) {
		try {
			if(this.font != null) {
				// lineHeight becomes font height + 1 here, while the constructor set it to font
				// height, and visibleRows follows the new value.
				this.lineHeight = this.font.getHeight() + 1;
			}

			this.visibleRows = this.height / this.lineHeight;
			this.drawTitle(g);
			this.drawItems(g);
			this.drawScrollBar(g);
		} catch (Exception e) {
			// Errors are printed rather than passed up, so a failed paint leaves the frame partly
			// drawn.
			e.printStackTrace();
		}
	}

	public final void drawItem(Graphics g, int itemX, int itemY, String text, boolean selected, boolean withArrow) {
		g.setFont(this.font);
		// leave room for the scroll bar when not all items fit
		int margin;
		if(this.labels.size() > this.visibleRows) {
			margin = 3;
		} else {
			margin = 0;
		}

		g.setGrayScale(255);
		if(!plain) {
			g.setColor(this.backColor3);
			g.fillRoundRect(itemX - 1, itemY - 2, this.width + 1, this.lineHeight + 2, 2, 1);
		}

		if(selected) {
			g.setColor(this.selectedColor);
			g.fillRoundRect(itemX, itemY, this.width - margin, this.lineHeight, 2, 1);
			g.setColor(this.shadowColor);
		} else {
			if(!plain) {
				g.setColor(this.itemBackColor);
				g.fillRoundRect(itemX, itemY, this.width - margin, this.lineHeight + 2, 2, 1);
			}

			g.setColor(this.itemColor);
		}

		int textWidth = this.font.stringWidth(text);
		if(withArrow && this.arrow != null) {
			textWidth += this.arrow.getWidth();
		}

		String part;
		// Adds the gap between the menu and the canvas's right edge; canvas 240, x 5 and width 225
		// give a 10 px gap, so a 220 px label scrolls.
		if(textWidth + (this.canvas.getWidth() - this.width - this.getX()) > this.width && selected) {
			// This slice only detects an empty remainder, which resets scrollOffset.
			part = this.fitText(text, this.width - 12, this.scrollOffset);
			if(part.length() == 0) {
				this.scrollOffset = 0;
			}

			// startScroll sets scrollState to 1, so later paints do not start a second task.
			if(scrollState == 0) {
				this.startScroll();
			}

			if(withArrow && this.arrow != null) {
				g.drawImage(this.arrow, itemX, itemY + 3, 0);
				g.drawString(this.fitText(text, this.width, this.scrollOffset), this.arrow.getWidth() + itemX + 2, itemY, 20);
			} else {
				g.drawString(this.fitText(text, this.width, this.scrollOffset), itemX + 2, itemY, 20);
			}
		} else if(textWidth >= this.width - this.getX()) {
			if(withArrow && this.arrow != null) {
				g.drawImage(this.arrow, itemX, itemY + 3, 0);
				g.drawString(this.fitText(text, this.width, 0), this.arrow.getWidth() + itemX + 2, itemY, 20);
			} else {
				g.drawString(this.fitText(text, this.width, 0), itemX + 2, itemY, 20);
			}
		} else if(withArrow && this.arrow != null) {
			g.drawImage(this.arrow, itemX, itemY + 3, 0);
			g.drawString(text, this.arrow.getWidth() + itemX + 2, itemY, 20);
		} else {
			g.drawString(text, itemX + 2, itemY, 20);
		}

		if(plain) {
			g.setColor(this.backColor3);
			g.drawLine(itemX + 1, itemY, this.width - 2, itemY);
		}

	}

	public final void drawItems(Graphics g) {
		// Each row first steps down by lineHeight, so the first item sits one line below y+3,
		// under the title.
		int itemY = this.y + 3;
		int drawn = 0;

		for(int i = this.topIndex; i < this.labels.size() && drawn < this.visibleRows; ++i) {
			++drawn;
			boolean selected;
			if(i == this.selectedIndex) {
				selected = true;
			} else {
				selected = false;
			}

			if(i >= 0) {
				itemY += this.lineHeight;
			}

			// Rows whose flag is 2 show the arrow image, unless their code is 1000.
			if(this.flags != null && this.flags.size() > i && ((Integer)this.codes.elementAt(i)).intValue() != 1000 && ((Integer)this.flags.elementAt(i)).intValue() == 2) {
				hasArrow = true;
			} else {
				hasArrow = false;
			}

			if(i < this.labels.size() && i >= 0) {
				this.drawItem(g, this.x, itemY, (String)this.labels.elementAt(i), selected, hasArrow);
			}
		}

		g.setColor(this.backColor3);
		// Closes the list with a line one row below the last drawn item.
		g.drawLine(this.x - 1, itemY + this.lineHeight, this.x + this.width - 1, itemY + this.lineHeight);
	}

	public final void drawScrollBar(Graphics g) {
		if(this.labels.size() > this.visibleRows) {
			g.setColor(this.scrollArrowColor);
			g.drawImage(this.upArrow, this.x + this.width - 5, this.y + this.lineHeight, 20);
			g.fillRoundRect(this.x + this.width - 4, this.y + this.upArrow.getHeight() + this.lineHeight, 4, this.visibleRows * this.lineHeight, 2, 3);
			g.drawImage(this.downArrow, this.x + this.width - 5, this.y + this.visibleRows * this.lineHeight + this.lineHeight, 20);
			// Example: 10 rows of 16 px and 8 px arrows give a 144 px track; for 20 items the
			// thumb is 7 px plus the 4 px remainder plus 4, placed at 7 × selectedIndex + 14.
			int trackHeight = this.visibleRows * this.lineHeight - this.upArrow.getHeight() - this.downArrow.getHeight();
			int thumbHeight = trackHeight / this.labels.size();
			int remainder = trackHeight % this.labels.size();
			int thumbY = thumbHeight * this.selectedIndex + this.lineHeight - 2;
			g.setColor(this.thumbColor);
			g.fillRect(this.x + this.width - 3, this.y + this.upArrow.getHeight() + thumbY + 2, 2, thumbHeight + remainder + 4);
		}
	}

	public final void startScroll() {
		if(this.scrollTask == null) {
			if(this.timer == null) {
				this.timer = new Timer();
			}

			this.scrollTask = new ScrollTask(this);
			// Runs every 30 ms, but each ScrollTask run that shifts the label sleeps 500 ms on the
			// timer thread, so the label moves about twice a second.
			this.timer.schedule(this.scrollTask, 0L, 30L);
			scrollState = 1;
		}
	}

	public final void stopScroll() {
		if(this.scrollTask != null) {
			this.scrollTask.cancel();
			this.scrollTask = null;
		}

		if(this.timer != null) {
			// The Timer thread is cancelled along with the task; startScroll makes a fresh one
			// next time.
			this.timer.cancel();
			this.timer = null;
		}

		scrollState = 0;
	}

	/**
	 * Any key stops label scrolling and resets its offset. Negative key codes are mapped to game
	 * actions; UP and DOWN move the selection and wrap around at the ends of the list.
	 */
	public final void keyPressed(int key) {
		this.stopScroll();
		if(key < 0) {
			key = this.canvas.getGameAction(key);
		}

		switch(key) {
		case Canvas.UP:
			// Shifts the window up when the selection is on the first shown row.
			if(this.selectedIndex == this.topIndex || this.selectedIndex - this.topIndex > this.visibleRows) {
				--this.topIndex;
				if(this.topIndex < 0) {
					this.topIndex = 0;
				}
			}

			if(this.selectedIndex > 0) {
				--this.selectedIndex;
			} else if(this.selectedIndex == 0) {
				this.selectedIndex = this.labels.size() - 1;
				// Wrapping to the last item shows the final page of rows.
				this.topIndex = this.labels.size() - this.visibleRows;
				if(this.topIndex < 0) {
					this.topIndex = 0;
				}
			}
			break;
		case Canvas.DOWN:
			// Shifts the window down once the selection is on or past the last shown row and more
			// items lie below.
			if(this.selectedIndex >= this.visibleRows - 1 && this.labels.size() - this.topIndex > this.visibleRows) {
				++this.topIndex;
			}

			if(this.selectedIndex < this.labels.size() - 1) {
				++this.selectedIndex;
			} else if(this.selectedIndex == this.labels.size() - 1) {
				this.selectedIndex = 0;
				this.topIndex = 0;
			}
		}

		this.scrollOffset = 0;
	}

	/**
	 * Drops characters from the end until the slice from start, plus the arrow allowance, is
	 * narrower than maxWidth; at 6 px per character, "Notifications" from start 2 with maxWidth 40
	 * gives "tifica". An empty slice becomes the whole text.
	 */
	public final String fitText(String text, int maxWidth, int start) {
		int end = text.length();

		String part;
		int partWidth;
		do {
			part = text.substring(start, end);
			partWidth = this.font.stringWidth(part);
			if(hasArrow && this.arrow != null) {
				partWidth += this.arrow.getWidth() + 3;
			}

			--end;
		} while(partWidth >= maxWidth);

		if(part.length() <= 0) {
			part = text;
		}

		return part;
	}

	/**
	 * Keys not listed, and every key when unfocused, are reported as consumed. LEFT and
	 * RIGHT pass through while the menu has focus.
	 */
	public final boolean consumesKey(int key) {
		if(key < 0) {
			key = this.canvas.getGameAction(key);
		}

		boolean consumed = true;
		if(this.focused) {
			switch(key) {
			case Canvas.UP:
			case Canvas.DOWN:
			case Canvas.FIRE:
				consumed = true;
				break;
			case Canvas.LEFT:
			case Canvas.RIGHT:
				consumed = false;
				break;
			default:
				consumed = false;
				break;
			}
		}

		return consumed;
	}
}
