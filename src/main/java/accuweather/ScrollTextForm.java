/*
 * A single shared canvas that shows an optional image and word-wrapped text below a fixed header,
 * scrolling 40 pixels per up or down key. setContent stores the image and wraps the text once, at
 * the current width, into lines. drawPage lays the content out from scrollOffset, paints the image
 * and lines, repaints the header band over anything scrolled into it, and draws a scroll arrow at
 * the header's lower edge. keyReleased reads the y positions from the last paint to decide whether
 * scrolling may continue. scrollOffset is static and is not reset by setContent.
 */
package accuweather;

import com.pelderen.form.BaseForm;
import com.pelderen.handler.RecordParser;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollTextForm extends BaseForm {
    public static ScrollTextForm instance = null;

    Image image = null;

    String text = "";

    Vector lines = new Vector();

    Font font2 = null;

    public static int scrollOffset = 0;

    /**
     * Layout values written by drawPage and read by keyReleased. imageBottom is the running y
     * position, textY ends at the bottom of the last line, arrowY is the fixed header height, and
     * headerBottom is where content starts after scrolling.
     */
    int imageBottom = 0;

    int textY = 0;

    int arrowY = 0;

    int headerBottom = 0;
    
    Image scrollArrow = null;

    private ScrollTextForm() {
        instance = this;

        font2 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        
        try {
            // If the resource is missing the error is only logged, and drawPage then skips the
            // arrow.
            scrollArrow = Image.createImage("/updown_scroll.png");
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public final static ScrollTextForm getInstance() {
        if (instance == null) {
            new ScrollTextForm();
        }

        return instance;
    }

    public final void setContent(Image bg, String text) {
        image = bg;
        this.text = text;
        // Wraps against getWidth() at the time of the call, so the lines are not rewrapped if the
        // canvas size changes later.
        setText(text);
    }

    public final void paint(Graphics g) {
        drawPage(g);
    }

    final public void drawPage(Graphics g) {
        setBackgroundColor(13411);
        setTextColor(16773970);
        fillBackground(g);

        imageBottom = 0;

        // Content starts below the header image and the title line, shifted by scrollOffset. For
        // example, a 40-px header, a 14-px font and offset -80 give 40 + 14 + 1 - 80 = -25.
        imageBottom = headerImage.getHeight() +
        		font.getHeight() + 1;

        imageBottom += scrollOffset;

        arrowY = headerImage.getHeight() +
        	font.getHeight() + 1;

        headerBottom = imageBottom;

        if (image != null) {
            g.drawImage(
                    image,
                    30,
                    imageBottom,
                    
                    0);
            imageBottom += image.getHeight();
        }

        // Text starts right under the image, or at the content start when there is no image.
        textY = imageBottom;

        g.setColor(0xd9d9d9);
        g.fillRect(0, textY, getWidth(), getHeight() - textY);

        g.setFont(font2);
        g.setColor(0x00);

        if (lines != null && lines.size() > 0) {
            for (int i = 0; i < lines.size(); ++i) {
                g.drawString(
                        (String) lines.elementAt(i),
                        10,
                        textY,
                        0);
                // Each line advances by the font height plus 2, so after the loop textY is the
                // bottom edge of the content.
                textY += font2.getHeight() + 2;
            }
        }

        // header band is repainted over the scrolled content
        g.setColor(13411);
        g.fillRect(0, 0, getWidth(), arrowY);

        if (headerImage != null) {
            g.drawImage(
                    headerImage,
                    (getWidth() - headerImage.getWidth()) / 2,
                    0,
                    0);

        }

        if (title != null && title.trim().length() > 0) {
            g.setFont(font);
            g.setColor(textColor);
            g.drawString(
                    title,
                    (getWidth() - font.stringWidth(title)) / 2,
                    headerImage.getHeight(),
                    0);

        }
        
        if (scrollArrow != null) {

        	g.drawImage(
                    scrollArrow,
                    getWidth() - scrollArrow.getWidth(),
                    arrowY,
                    0);
        }
    }

    /**
     * Holding a non-soft key repeats the release handling, so holding up or down keeps scrolling.
     */
    public final void keyRepeated(int keyCode) {
        if (!isSoftKey(keyCode)) {
            keyReleased(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (keyCode != -11 && isSoftKey(keyCode)) {
            return;
        }

        int gameAction = keyCode;

        // Key codes below 21, including every negative code, are mapped to game actions. Codes of
        // 21 and above are used unchanged and match no case below.
        if (keyCode < 21) {
            gameAction = getGameAction(keyCode);
        }

        switch (gameAction) {
        case Canvas.DOWN:
            // Scrolling down is allowed only while the last paint ran the text past the bottom.
            // For example, textY 400 on a 320-high screen allows another step.
            if (textY > getHeight()) {
                scrollOffset -= 40;
            }
            break;
        case 0:
            // a key without a game action leaves the screen
            WeatherNavigator.goBack();
            break;
        case Canvas.UP:
            // headerBottom is below arrowY exactly when scrollOffset is negative. Since the offset
            // moves in steps of 40 starting from 0, it never goes above 0.
            if (headerBottom < arrowY) {
                scrollOffset += 40;
            }
            break;
        default:
            break;
        }

        repaint();
    }

    final public void setText(String txt) {
        text = txt + "\n";
        // Wraps to the canvas width minus 30; wrapText subtracts 7 more, so a 240-px canvas gives
        // 203 pixels per line.
        lines = wrapText(text, getWidth() - 30);
    }

    /**
     * Splits the text on newlines and keeps each paragraph that fits. Otherwise it splits the
     * paragraph on spaces. A word wider than the limit is hyphen-split by addWrapped, while other
     * words start a line and the following words are joined on while the combined width stays
     * under the limit. Lines keep a trailing space. Returns null when the split yields nothing.
     */
    public final Vector wrapText(String txt, int maxWidth) {
        String expValues[] = null;
        Vector lines = null;

        maxWidth = maxWidth - 7;

        expValues = RecordParser.split(txt, "\n");

        if (expValues != null && expValues.length > 0) {
            lines = new Vector(5);

            String line = null;

            for (int i = 0; i < expValues.length; ++i) {
                line = expValues[i];

                int wordWidth = font2.stringWidth(line);

                // A line that already fits is added as it is.
                if (wordWidth <= maxWidth) {
                    lines.addElement(line);
                    continue;
                } else {
                    String[] words = RecordParser.split(line, " ");

                    if (words != null && words.length > 0) {
                        if (words.length == 1) {
                            if (font2.stringWidth(words[0]) > maxWidth) {
                                addWrapped(lines, words[0], maxWidth);
                            } else {
                                lines.addElement(words[0] + " ");
                            }
                        } else {
                            int lidx = 0;
                            StringBuffer sword = null;

                            while (lidx < words.length) {
                                if (font2.stringWidth(words[lidx]) > maxWidth) {
                                    addWrapped(lines, words[lidx], maxWidth);
                                    lidx++;
                                } else {
                                    if (words[lidx].length() > 0) {
                                        lines.addElement(words[lidx].trim() + " ");
                                    }
                                    lidx++;
                                }

                                // The word just added, or the last hyphenated piece of an
                                // oversized word, is the last line, and the following words are
                                // joined onto it.
                                if (lines.size() > 0) {
                                    sword = new StringBuffer((String) lines.lastElement());
                                }

                                // join following words onto the last line while they fit
                                while (lidx < words.length &&
                                        sword != null &&
                                        font2.stringWidth(sword.toString()) + font2.stringWidth(
                                                words[lidx]) < maxWidth) {
                                    sword.append(" " + words[lidx++]);
                                }

                                if (sword != null && sword.length() > 0) {
                                    lines.removeElementAt(lines.size() - 1);
                                    lines.addElement(sword.toString() + " ");
                                }

                                sword = null;
                            }
                        }
                    }
                }
            }
        }

        return lines;
    }

    /**
     * Cuts off pieces that fit maxWidth - 8 and adds each with a trailing '-'. The part that
     * finally fits is added with a trailing space.
     */
    private void addWrapped(Vector lines, String line, int maxWidth) {
        int lenIdx = 0;

        while (font2.stringWidth(line) > maxWidth) {
            lenIdx = fitLength(line, maxWidth - 8);

            lines.addElement(line.substring(0, lenIdx) + "-");
            line = line.substring(lenIdx, line.length());
        }

        if (line != null && line.length() > 0) {
            lines.addElement(line + " ");
        }
    }

    /**
     * Counts how many leading characters fit within maxWidth by deleting from the end one
     * character at a time. A string narrower than maxWidth returns its full length.
     */
    private int fitLength(String line, int maxWidth) {
        if (font2.stringWidth(line) < maxWidth) {
            return line.length();
        }

        StringBuffer wordBuff = new StringBuffer(line);

        while (font2.stringWidth(wordBuff.toString()) > maxWidth) {
            wordBuff.deleteCharAt(wordBuff.length() - 1);
        }

        return wordBuff.length();
    }

    /**
     * These negative codes count as soft keys; keyReleased still handles -11. -6 and -7 are the soft
     * keys of MicroEmulator's device, whose release reaches the page that their command opened.
     */
    final public boolean isSoftKey(int keyCode) {
        boolean isSoftKey = false;

        switch (keyCode) {
        case -7:
        case -6:
        case -37:
        case -34:
        case -26:
        case -25:
        case -20:
        case -14:
        case -13:
        case -8:
        case -35:
        case -36:
        case -11:
            isSoftKey = true;
        }

        return isSoftKey;
    }
}
