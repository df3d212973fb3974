/*
 * Shows word-wrapped text in a bordered box with an optional title, footer, scroll bar and a red
 * highlight band over the first lines. setText wraps the text with wrapText and sizes pages with
 * layoutPages; paint draws linesPerPage rows from line currentPage * pageSize, and up and down
 * keys move currentPage. Fonts and width must be set before setText.
 */
package com.pelderen.widget;

import accuweather.LocalizedMenus;
import com.pelderen.handler.RecordParser;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPanel extends Widget {
	public Font bodyFont = null;
	public Font titleFont = null;
	public Font footerFont = null;
	public int pageSize = 1;		// lines advanced per scroll step
	public int backColor2 = 0x00D9D9D9;
	public int borderColor = 0x00003366;
	public int textColor = 0;
	private Vector lines = null;
	private int pageCount = -1;
	private String title;
	private String footer;
	private String text;
	private int footerHeight = 0;
	private int titleHeight = 0;
	private int scrollBarWidth = 3;
	private static int borderWidth = 1;
	public int currentPage = 0;
	private int linesPerPage = -1;
	private int scrollThumbHeight = 0;
	public boolean highlightEnabled = false;
	int startY = -1;
	private int thumbY = 0;
	/**
	 * Inclusive range of wrapped line indices painted red when highlightEnabled; wrapText sets
	 * both.
	 */
	private int highlightEnd = 1;
	private int highlightStart = 1;

	public TextPanel() {
		super();
	}

	public TextPanel(int xVal, int yVal, int wVal, int hVal) {
		super();
		x = xVal;
		y = yVal;
		bodyFont = LocalizedMenus.plainFont;
		titleFont = LocalizedMenus.boldFont;
		footerFont = LocalizedMenus.plainFont;
		width = wVal;
		height = hVal;
	}

	private void measureHeaders() {
		// Both title and footer bands are sized with bodyFont's height, not their own fonts.
		if (title != null && title.trim().length() > 0)
			titleHeight = bodyFont.getHeight();
		else
			titleHeight = 0;
		if (footer != null && footer.length() > 0)
			footerHeight = bodyFont.getHeight();
		else
			footerHeight = 0;
	}
	public final void setText(String val) {
		// Header heights must be known first, because layoutPages subtracts them from the usable
		// height.
		this.measureHeaders();
		highlightEnd = 1;
		text = val + "\n";
		lines = this.wrapText(text, width);
		pageCount = this.layoutPages(lines.size());
		// A step larger than one page is cut to a page, and the page count is worked out again
		// with the new step.
		if (pageSize > linesPerPage) {
			pageSize = linesPerPage;
			pageCount = this.layoutPages(lines.size());
		}
		if ((lines.size() / linesPerPage) < 1) {		// there are not enough lines
			pageCount = 1;
			pageSize = linesPerPage;
		}
	}
	public final void paint(Graphics g) {
		if (g == null)
			return;

		g.setFont(bodyFont);
		g.setColor(borderColor);
		g.drawRoundRect(x, y, width, height, 5, 5);
		g.setColor(borderColor);
		g.drawRect(x, y, width, height);
		g.setColor(backColor2);
		g.fillRect(x + borderWidth, y + borderWidth, width - borderWidth, height - borderWidth);
		g.setColor(textColor);

		// start just below the top border unless a start row is set
		int offset = (startY != -1) ? startY : y + 2;
		// draw from left border inwards
		int offset2 = x + borderWidth;
		// measure text properties
		bodyFont = g.getFont();

		if (title != null && title.length() > 0) {
			g.setFont(titleFont);
			g.drawString(title, (width / 2) + x, offset, Graphics.HCENTER | Graphics.TOP);
			offset += bodyFont.getHeight();
		}

		int offIndex = currentPage * pageSize;		// where we are
		g.setFont(bodyFont);
		for (int i = 0; i < linesPerPage; i++) {
			if (i + offIndex >= highlightStart && i + offIndex <= highlightEnd && highlightEnabled)
				g.setColor(0x00FF0000);
			else
				g.setColor(textColor);
			if (i + offIndex < lines.size())
				if (startY == -1)
					g.drawString((String) lines.elementAt(i + offIndex), offset2 + 1, offset, 0);
				else
					g.drawString((String) lines.elementAt(i + offIndex), (width / 2) + x, offset, Graphics.HCENTER | Graphics.TOP);

			offset += bodyFont.getHeight() + borderWidth;
		}

		g.setColor(textColor);
		if (pageCount > 1) {
			// Otherwise the thumb steps down by its own height per page. On the last page the two
			// titleHeight terms cancel, putting the thumb top at y + height - footerHeight -
			// scrollThumbHeight.
			if (currentPage + 1 >= pageCount)		// on the last page pin the thumb to the bottom of the track
				thumbY = height - footerHeight - titleHeight - scrollThumbHeight + titleHeight + y;		// to prevent rounding errors
			else
				thumbY = (scrollThumbHeight * currentPage) + titleHeight + y;
			// The track runs 3 pixels in from the right edge, from below the title band to above
			// the footer band.
			g.drawRect(x + width - 3, (titleHeight) + y, scrollBarWidth, height - footerHeight - titleHeight);
			g.fillRect(x + width - 3, thumbY, scrollBarWidth, scrollThumbHeight);
		}
		if (footer != null && footer.length() > 0) {
			int offLeft;
			// A footer wider than the panel gives a negative offset and is drawn from the left
			// edge x instead of centered.
			offLeft = (width - footerFont.stringWidth(footer)) / 2;
			if (offLeft < 0)
				offLeft = x;
			else
				offLeft += x;
			g.setFont(footerFont);
			g.setColor(borderColor);
			g.drawLine(x + 1, height + y - footerFont.getHeight() - 2, x + width - 1, height + y - footerFont.getHeight() - 2);
			g.setColor(0xAFFFFF);
			g.fillRect(x + 2, height + y - footerFont.getHeight(), width - 2, footerFont.getHeight());
			g.setColor(0);
			g.drawString(footer, offLeft, height + y - footerFont.getHeight(), 0);
		}
	}
	/**
	* @return Vector of wrapped lines
	*/
	public final Vector wrapText(String val, int targetWidth) {
		// first pass, measure text widths and wrap at target width
		Vector result = null;
		String[] lines = null;
		// All width tests below use this reduced width; a 200 pixel panel wraps at 193.
		targetWidth -= 7;		// leave room for border and margin

		if ((lines = RecordParser.split(val, "\n")) == null || lines.length <= 0)
			return result;
		result = new Vector(5);
		int i;
		for (i = 0; i < lines.length; i++) {
			// Before the third input line is processed, highlightEnd becomes the index of the last
			// wrapped line so far, so the band covers what the first two input lines produced.
			if (i == 2)		// highlight ends with the lines of the first two input lines
				highlightEnd = result.size() - 1;
			String line = lines[i];
			// highlightStart is 1 if the first input line fits on one row, else 2.
			if (i == 0) {
				if (bodyFont.stringWidth(line) < targetWidth)
					highlightStart = 1;
				else
					highlightStart = 2;		// assume header, etc. is over 2 lines
			}
			// An over-wide line is broken at spaces; any such line, even after the second, sets
			// highlightEnd to 2.
			if (bodyFont.stringWidth(line) > targetWidth) {
				// pattern: str str str...
				highlightEnd = 2;
				String[] pieces = RecordParser.split(line, " ");
				if (pieces == null || pieces.length <= 0)
					continue;
				if (pieces.length == 1) {
					if (bodyFont.stringWidth(pieces[0]) > targetWidth) {
						this.addWrappedLine(result, pieces[0], targetWidth);
					} else {
						result.addElement(pieces[0] + " ");		// new line
					}
				} else {
					// try adding words to same line
					StringBuffer compileLine = null;
					// Each pass starts a new row with the next word, or the hyphenated pieces of
					// an over-wide word, then greedily appends following words onto that row.
					for (int cutoff = 0; cutoff < pieces.length;) {
						if (bodyFont.stringWidth(pieces[cutoff]) > targetWidth) {
							this.addWrappedLine(result, pieces[cutoff], targetWidth);
							cutoff++;		// skip: already processed
						} else {
							if (pieces[cutoff].length() > 0)
								result.addElement(pieces[cutoff].trim() + " ");		// new line
							cutoff++;		// normal walk forward
						}
						if (result.size() > 0)
							compileLine = new StringBuffer((String) result.lastElement());
						while (cutoff < pieces.length) {
							// try to stuff next word onto line
							if (compileLine != null && (bodyFont.stringWidth(compileLine.toString()) + bodyFont.stringWidth(pieces[cutoff]) < targetWidth)) {
								compileLine.append(" " + pieces[cutoff]);
								cutoff++;
								// loop again
							} else {
								break;
							}
						}
						if (compileLine != null && compileLine.length() > 0) {
							// The last row is replaced by the merged row, which keeps a trailing
							// space.
							result.removeElementAt(result.size() - 1);
							result.addElement(compileLine.toString() + " ");
						}
						compileLine = null;
					}
				}
			} else {		// not oversize line
				if (highlightEnabled)
					result.addElement(line.trim());
				else
					result.addElement(line);
			}
		}
		return result;
	}
	/**
	 * Splits a word wider than the target width into hyphenated pieces.
	 */
	private void addWrappedLine(Vector compiled, String val, int targetWidth) {
		// Pieces are cut 8 pixels short of the target so the added hyphen still fits.
		int maxValue = targetWidth - 8; // room for hyphen
		int cutoff = 0;
		String adjust = null;
		// Each pass emits the widest leading piece plus a hyphen and continues with the rest; the
		// final remainder is added with a trailing space, like other rows.
		while (bodyFont.stringWidth(val) > targetWidth) {
			cutoff = this.fitLength(val, (maxValue));
			adjust = val.substring(0, cutoff) + "-";
			if (val.equals("http://www.forecast.example/global/eula.")) {
				adjust = val.substring(0, cutoff);
			}
			compiled.addElement(adjust);
			val = val.substring(cutoff, val.length());
		}
		if (val != null && val.length() > 0)
			compiled.addElement(val + " ");
	}
	/**
	* @return number of leading characters of fullVal that fit in targetWidth
	*/
	private int fitLength(String fullVal, int targetWidth) {
		int result = 0;
		// Otherwise characters are removed from the end until the rest fits: six characters 6
		// pixels wide each against a target of 20 leave 3.
		if (bodyFont.stringWidth(fullVal) < targetWidth)
			result = fullVal.length();
		else {
			StringBuffer reducer = new StringBuffer(fullVal);
			while (bodyFont.stringWidth(reducer.toString()) > targetWidth)
				reducer.deleteCharAt(reducer.length() - 1);
			result = reducer.length();
		}
		return result;
	}
	/**
	 * @return int page count
	 */
	private int layoutPages(int vals) {
		int result = 0;
		scrollThumbHeight = 0;
		// Worked case with no title or footer, font height 12 and height 100: lineH is 14, 100 /
		// 14 gives 7 lines, the 2 pixel remainder adds one and the header-less case removes one,
		// leaving 7.
		int adj = (height - footerHeight - titleHeight);
		int lineH = bodyFont.getHeight() + 2;
		linesPerPage = (adj) / (lineH);
		if (titleHeight != 0 && footerHeight == 0)
			linesPerPage--;
		result = vals / pageSize;		// pages
		if (adj % lineH != 0)
			linesPerPage++;
		if (vals % pageSize != 0)
			result++;
		if (titleHeight == 0 && footerHeight == 0)
			linesPerPage--;
		// With a one-line step, pages count the possible first visible lines: 20 lines showing 7
		// give 20 - 7 + 1 = 14.
		if (pageSize == 1)
			result = vals - linesPerPage + 1;

		if (result < 1)
			result = 1;
		// Track height divided by pages, rounded up: 100 / 14 gives 7, the remainder makes 8, and
		// the decrement below brings it back to 7 unless both title and footer exist.
		scrollThumbHeight += (height - footerHeight - titleHeight) / result;		// int rounded up
		if ((height - footerHeight - titleHeight) % result != 0)
			scrollThumbHeight++;
		// Without a title, height itself is reduced by 2 on every call, and the field keeps the
		// smaller value.
		if (titleHeight == 0 && footerHeight != 0)
			height -= 2;
		if (titleHeight == 0 && footerHeight == 0)
			height -= 2;
		if (titleHeight != 0 && footerHeight != 0)
			;
		else
			scrollThumbHeight--;

		return result;
	}

	public final void keyPressed(int key) {
		// Negative key codes are turned into game actions; other values are compared to the game
		// action constants directly.
		if (key < 0)
			key = canvas.getGameAction(key);
		if (!focused)
			return;
		switch (key) {
			case Canvas.UP :
				if (currentPage - 1 >= 0)
					currentPage--;
				break;

			case Canvas.DOWN :
				if (currentPage + 1 < pageCount)
					currentPage++;
				break;
		}
	}

	/**
	 * An unfocused panel returns true; a focused one keeps up or down only when there is a page to
	 * move to, and passes all other keys on.
	 */
	public final boolean consumesKey(int key) {
		boolean consume = true;
		if (key < 0)
			key = canvas.getGameAction(key);
		if (!focused)
			return consume;
		switch (key) {
			case Canvas.UP :
				if (currentPage <= 0)
					consume = false;
				break;

			case Canvas.DOWN :
				if (currentPage >= pageCount - 1)
					consume = false;
				break;
			case Canvas.RIGHT:
			case Canvas.LEFT:
				consume = false;
				break;
			default:
				consume = false;
				break;
		}
		return consume;
	}
}
