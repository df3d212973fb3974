/*
 * Shows one detail screen: a header area with an optional icon, a title wrapped to fit beside it,
 * an optional subtitle and a scroll hint, above a text panel holding the caption. The screen steps
 * left or right through parallel arrays of entries. setContent stores the arrays, makes their
 * first entries current and adds the text panel as item 0. Each repaint then runs layout,
 * configureList, paintAll and drawText in that order, sharing the current entry, the wrapped title
 * lines and contentBottom through fields. Key releases change the selected entry, or pass keys to
 * the panel, and then repaint.
 */
package accuweather;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DetailForm extends com.pelderen.form.BaseForm {

	public com.pelderen.widget.TextPanel textPanel = null;

	private Image icons[] = null;

	private String titles[] = null;

	private String subtitles[] = null;

	private String captions[] = null;

	/**
	 * Index 0 holds the left/right hint and index 1 the up/down hint; layout picks one per paint.
	 */
	private Image scrollImages[] = new Image[2];

	private Image currentIcon = null;

	private String currentTitle = null;

	private String currentSubtitle = null;

	private String currentCaption = null;

	private Image currentScroll = null;

	private int scrollWidth = 0;

	/**
	 * layout sets this to 0, and configureList uses it as the panel's x position.
	 */
	private int top = -1;

	/**
	 * Y coordinate where the header ends and the text panel begins; layout recomputes it on every
	 * paint.
	 */
	private int contentBottom = -1;

	private int contentWidth = -1;

	private int contentHeight = -1;

	private int spaceLength = 1;

	/**
	 * Title lines from the last layout pass; drawText reads them to decide between one and two
	 * title rows.
	 */
	private java.util.Vector wrappedLines = null;

	private int selected = 0;

	/**
	 * Number of entries, taken from the captions array; while it stays 1, left and right do
	 * nothing.
	 */
	private int count = 1;
	
	private static DetailForm instance = null;

	public static String footerText = "";

	public static final DetailForm getInstance() {

		// The constructor sets instance only after both scroll images load, so if loading fails
		// this returns null instead of the last form.
		instance = null;
		// the constructor registers the new form as the instance
		new DetailForm();
		return instance;
	}

	private DetailForm() {
		super();
		setTitle(null);
		try {
			scrollImages[0] = Image.createImage("/lrud_scroll.png");
			scrollImages[1] = Image.createImage("/updown_scroll.png");
			setBackgroundColor(0x003463);
			setTextColor(0xffffff);
			instance = this;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The arrays are parallel, indexed by the selected entry, and each non-null array needs at
	 * least one element. The caption count bounds navigation, so all four arrays must be non-null
	 * and at least that long once there is more than one entry.
	 */
	public final void setContent(Image icons[], String titles[],
			String subtitles[], String captions[]) {
		try {

			this.icons = icons;
			this.titles = titles;
			this.subtitles = subtitles;
			this.captions = captions;

			if (this.icons != null) {
				currentIcon = this.icons[0];
			}
			if (this.titles != null) {
				currentTitle = this.titles[0];
			}
			if (subtitles != null) {
				currentSubtitle = subtitles[0];
			}
			if (this.captions != null) {
				currentCaption = this.captions[0];
				count = this.captions.length;
			}
			// top and contentBottom may still be -1 here; configureList moves and sizes the panel
			// again on every paint.
			textPanel = new com.pelderen.widget.TextPanel(top + 5, contentBottom, getWidth(),
					getHeight() - contentBottom);
			addItem(textPanel);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void layout(Graphics g) {
		int count = -1;
		try {
			top = 0;
			int fontHeight = font.getHeight();

			int textWidth = 0;

			// The left/right hint only appears when there are several entries and the screen id is
			// not 3010.
			if ((WeatherNavigator.screenId != 3010)
					&& (this.count != 1)) {
				currentScroll = scrollImages[0];
			} else {
				currentScroll = this.scrollImages[1];
			}
			scrollWidth = currentScroll.getWidth();

			if (currentIcon == null) {
				// With no icon, the title gets the full width minus the scroll hint plus 3 and a 5
				// pixel left margin: for example, width 176 and hint width 10 leave 158.
				textWidth = getWidth() - (scrollWidth + 3) - 5;
			} else {
				textWidth = getWidth()
						- ((currentIcon.getWidth() + 10) + (scrollWidth + 3));
			}
			// A null title becomes the text "null " when concatenated and wraps to one line, but
			// count is only used below when the title is non-null.
			wrappedLines = wrapText(currentTitle, textWidth);

			if (wrappedLines != null) {
				count = wrappedLines.size();
			}

			if (currentIcon == null) {
				if ((currentTitle != null) && (currentSubtitle != null)) {
					contentBottom = headerImage.getHeight()
							+ (fontHeight * count) + fontHeight;
				} else if ((currentTitle != null) && (currentSubtitle == null)) {
					contentBottom = headerImage.getHeight()
							+ (fontHeight * count);
				} else if ((currentTitle == null) && (currentSubtitle != null)) {
					contentBottom = headerImage.getHeight() + fontHeight;
				} else {
					contentBottom = headerImage.getHeight();
				}
				// Example: header 20, font 15, two title lines and a subtitle give 20 + 30 + 15 +
				// 3 = 68.
				contentBottom += 3;
			} else {
				int textHeight = -1;
				if ((currentTitle != null) && (currentSubtitle != null)) {
					textHeight = font.getHeight() * count + fontHeight;
				} else if ((currentTitle != null) && (currentSubtitle == null)) {
					textHeight = font.getHeight() * count;
				} else if ((currentTitle == null) && (currentSubtitle != null)) {
					textHeight = fontHeight;
				}
				// The taller of the text block and the icon decides the bottom. With icon height
				// 40 and textHeight 45, 45 is not greater than 45, so the result is header + 49.
				// When both title and subtitle are null, textHeight stays -1 and the icon wins.
				if (textHeight > currentIcon.getHeight() + 5) {
					contentBottom = headerImage.getHeight() + textHeight;
				} else {
					contentBottom = headerImage.getHeight()
							+ currentIcon.getHeight() + 9;
				}
			}
			contentWidth = getWidth();
			contentHeight = getHeight() - contentBottom;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void drawText(Graphics g) {

		try {
			g.setFont(font);
			g.setColor(textColor);

			int count = -1;

			int fontHeight = font.getHeight();
			if (wrappedLines != null) {
				count = wrappedLines.size();
			}
			// Without an icon, text starts 5 pixels from the left; the icon branch replaces this
			// with the icon width plus 3.
			int textX = 5;

			int scrollX = getWidth() - scrollWidth;

			if (currentIcon == null) {

				if ((currentTitle != null) && (currentSubtitle != null)) {
					if (count == 1) {
						g.drawString(currentTitle, textX, headerImage
								.getHeight(), 0);
						g.drawString(currentSubtitle, textX, headerImage
								.getHeight()
								+ fontHeight, 0);
					} else if (count == 2) {
						g.drawString(wrappedLines.elementAt(0).toString(),
								textX, headerImage.getHeight(), 0);
						g.drawString(wrappedLines.elementAt(1).toString(),
								textX, headerImage.getHeight() + fontHeight,
								0);
						g.drawString(currentSubtitle, textX, headerImage
								.getHeight()
								+ 2 * fontHeight, 0);
					}

				} else if ((currentTitle != null) && (currentSubtitle == null)) {
					if (count == 1) {
						g.drawString(currentTitle, textX, headerImage
								.getHeight(), 0);

					} else if (count == 2) {
						g.drawString(wrappedLines.elementAt(0).toString(),
								textX, headerImage.getHeight(), 0);
						g.drawString(wrappedLines.elementAt(1).toString(),
								textX, headerImage.getHeight() + fontHeight,
								0);
					}
				} else if ((currentTitle == null) && (currentSubtitle != null)) {
					g.drawString(currentSubtitle, textX, headerImage.getHeight(),
							0);
				}

			} else {
				textX = currentIcon.getWidth() + 3;
				if ((currentTitle != null) && (currentSubtitle != null)) {
					if (count == 1) {
						g.drawString(currentTitle, textX, headerImage
								.getHeight()
								+ 3, 0);
						g.drawString(currentSubtitle, textX, headerImage
								.getHeight()
								+ fontHeight + 3, 0);
					} else if (count == 2) {
						g.drawString(wrappedLines.elementAt(0).toString(),
								textX, headerImage.getHeight(), 0);
						g.drawString(wrappedLines.elementAt(1).toString(),
								textX, headerImage.getHeight() + fontHeight,
								0);
						g.drawString(currentSubtitle, textX, headerImage
								.getHeight()
								+ 2 * fontHeight, 0);
					}
				} else if ((currentTitle != null) && (currentSubtitle == null)) {
					if (count == 1) {
						g.drawString(currentTitle, textX, headerImage
								.getHeight(), 0);
					} else if (count == 2) {
						g.drawString(wrappedLines.elementAt(0).toString(),
								textX, headerImage.getHeight(), 0);
						g.drawString(wrappedLines.elementAt(1).toString(),
								textX, headerImage.getHeight() + fontHeight,
								0);
					}

				} else if ((currentTitle == null) && (currentSubtitle != null)) {
					g.drawString(currentSubtitle, textX, headerImage.getHeight(),
							0);
				}
				// The icon sits at x 2, 5 pixels under the header, to the left of the text drawn
				// above.
				g.drawImage(currentIcon, 2, headerImage.getHeight() + 5,
						Graphics.TOP | Graphics.LEFT);
			}
			// The scroll hint is drawn only on screen 3011, at the right edge, 8 pixels below the
			// header.
			if ((WeatherNavigator.screenId == 3011)) {
				g.drawImage(currentScroll, scrollX, headerImage.getHeight() + 8,
						Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void configureList(Graphics g) {
		try {
			((com.pelderen.widget.TextPanel) items.elementAt(0))
					.setX(top + 1);
			((com.pelderen.widget.TextPanel) items.elementAt(0))
					.setY(contentBottom);
			((com.pelderen.widget.TextPanel) items.elementAt(0)).setWidth(
					contentWidth - 2);
			((com.pelderen.widget.TextPanel) items.elementAt(0))
					.setHeight(contentHeight);
			((com.pelderen.widget.TextPanel) items.elementAt(0)).borderColor = 0x80;
			((com.pelderen.widget.TextPanel) items.elementAt(0)).bodyFont = LocalizedMenus.plainFont;
			((com.pelderen.widget.TextPanel) items.elementAt(0)).titleFont = LocalizedMenus.boldFont;
			((com.pelderen.widget.TextPanel) items.elementAt(0)).footerFont = LocalizedMenus.plainFont;
			((com.pelderen.widget.TextPanel) items.elementAt(0))
					.setText(currentCaption);
			((com.pelderen.widget.TextPanel) items.elementAt(0)).setFocused(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void paint(Graphics g) {
		// layout must run first because configureList and drawText read the bounds and wrapped
		// lines it sets. drawText follows paintAll so the header text lands on top of what the
		// base form paints.
		layout(g);
		configureList(g);
		paintAll(g);
		drawText(g);
		g.setColor(0xffffff);
		// footerText is drawn last, in white, at a fixed spot near the top.
		g.drawString(footerText, 75, 15, 0);

	}

	public final void keyRepeated(int keyCode) {
		if (!(isSystemKey(keyCode))) {
			// Held non-system keys are replayed as releases, so holding left or right keeps
			// cycling entries.
			keyReleased(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		// Key -11 is the one system key handled here, as back; every other key in isSystemKey is
		// ignored.
		if ((keyCode != -11)
				&& isSystemKey(keyCode)) {
			return;
		}

		if (keyCode == -11) {
			WeatherNavigator.goBack();
			return;
		} else {
			switch (getGameAction(keyCode)) {
			case Canvas.LEFT: {
				if (count > 1) {
					textPanel.keyPressed(keyCode);
					// Moving left from the first entry wraps to the last: with count 3, selected
					// goes 0 to 2.
					if (selected == 0) {
						selected = count - 1;
					} else {
						selected = selected - 1;
					}
					currentIcon = icons[selected];
					currentTitle = titles[selected];
					currentSubtitle = subtitles[selected];
					currentCaption = captions[selected];
				}
				break;
			}
			case Canvas.RIGHT: {
				if (count > 1) {
					textPanel.keyPressed(keyCode);
					// Moving right from the last entry wraps to the first: with count 3, selected
					// goes 2 to 0.
					if ((selected + 1) == count) {
						selected = 0;
					} else {
						selected = selected + 1;
					}
					currentIcon = icons[selected];
					currentTitle = titles[selected];
					currentSubtitle = subtitles[selected];
					currentCaption = captions[selected];
				}
				break;
			}
			case Canvas.FIRE: {
				break;
			}
			default: {
				// Other keys, such as up and down, go to the panel only if it says it consumes
				// them.
				if(textPanel.consumesKey(keyCode)){
					textPanel.keyPressed(keyCode);
				}
			}
			}

		}
		repaint();
	}

	// splits the text into lines that fit the width, hyphenating words that are too long
	public final Vector wrapText(String srcText, int width) {
		// Words are taken one at a time from the front of the buffer, and begin stays 0. The
		// appended space makes every word, including the last, end with a separator.
		Vector wrappedLines = new Vector();

		String line = "";
		int len = 0;
		int last = 0;
		String subStr = null;
		String word = "";
		String txtBuffer = srcText + " ";
		String broken = null;
		int begin = 0;
		int end = -1;
		while (txtBuffer.length() != 0) {
			end = txtBuffer.indexOf(" ");
			// Measures the word with its trailing space and adds that to the running line width in
			// len.
			last = font.substringWidth(txtBuffer, begin, end + spaceLength);
			len += last;
			word = txtBuffer.substring(begin, end + spaceLength);
			txtBuffer = txtBuffer.substring((end + spaceLength), txtBuffer
					.length());

			// Example with width 50 and words "ab ", "cd ", "ef " each 20 wide: len goes 20, 40,
			// then 60. "ef " is pushed back, "ab cd " is emitted, and "ef " ends up alone on the
			// second line.
			if (len <= width) {
				line = line + word;
			} else {
				// A word wider than the whole width is cut into hyphenated pieces. A word that
				// only fails to fit on the current line is put back in the buffer, so it starts
				// the next line.
				if (font.stringWidth(word) > width) {
					end = findBreakIndex(word, width);
					if(end != 0){
						// the words gathered before the long word keep their own line
						if (line.length() != 0)
							wrappedLines.addElement(line);
						do {
							// Each piece keeps end - 2 characters, so piece plus hyphen is
							// narrower than the prefix that reached the width. If end is 8, each
							// piece holds 6 characters plus "-".
							subStr = word.substring(0, end - 2);
							broken = subStr + "-";
							word = word.substring(end - 2, word.length());
							wrappedLines.addElement(broken);
						} while (font.stringWidth(word) > width);
						// The remaining tail goes back to the front of the buffer to start a fresh
						// line.
						txtBuffer = word + txtBuffer;
						last = 0;
						len = 0;
						line = "";
						continue;
					}
					
				} else {
					txtBuffer = word + txtBuffer;
				}
				wrappedLines.addElement(line);
				len = 0;
				last = 0;
				line = "";
				continue;
			}

			// Reached only after a word fit; when nothing is left, the current line is emitted and
			// wrapping stops.
			if (txtBuffer.length() == 0) {
				wrappedLines.addElement(line);
				len = 0;
				last = 0;
				break;
			}
		}
		return wrappedLines;
	}

	/**
	 * Grows a prefix of the text one character at a time and returns its length as soon as its
	 * width reaches the limit. It returns 0 when the limit is never reached.
	 */
	private int findBreakIndex(String text, int width) {
		char chars[] = new char[text.length()];
		String prefixes[] = new String[text.length()];
		text.getChars(0, text.length(), chars, 0);
		prefixes[0] = "";
		for (int i = 0; i <= chars.length; i++) {
			prefixes[0] = prefixes[0] + chars[i];
			if (font.stringWidth(prefixes[0]) >= width) {
				return prefixes[0].length();
				
			}
		}

		return 0;
	}
	/**
	 * Returns true for a fixed set of key codes. keyReleased ignores all of them except -11, and
	 * keyRepeated ignores all of them.
	 */
	public final boolean isSystemKey(int keyCode) {
		switch (keyCode) {

		case 53: {
			return true;
		}
		case -35: {
			return true;
		}
		case -20: {
			return true;
		}
		case -13: {
			return true;
		}
		case -14: {
			return true;
		}
		case -36: {
			return true;
		}
		case -37: {
			return true;
		}
		case -34: {
			return true;
		}
		case -26: {
			return true;
		}
		case -25: {
			return true;
		}
		case -8: {
			return true;
		}
		case -11: {
			return true;
		}
		}
		return false;
	}
}
