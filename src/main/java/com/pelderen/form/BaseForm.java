/*
 * Abstract canvas for the app's screens, holding a header image, title, subtitle, a Vector of
 * widgets and one marquee popup that is static and so shared by all forms. paintAll and
 * paintScrolled draw the same layers in the same order: background color, optional background
 * image, centered header, truncated title and subtitle, each widget, and the popup last so it lies
 * on top. getHeight reports the canvas height less the popup, so layouts computed from it leave
 * room for the popup strip. clear resets selection, items and popup together.
 */
package com.pelderen.form;

import accuweather.LocalizedMenus;

import com.pelderen.widget.MarqueeLabel;
import com.pelderen.widget.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseForm extends Canvas
{
    protected Font font;

    protected int textColor;

    protected Image headerImage;

    protected int backgroundColor;

    protected Image backgroundImage;

    /**
     * Index into items of the widget that the paint loops focus, provided it is visible.
     */
    public int selectedIndex;

    /**
     * Starts with room for 5 widgets and grows by 5.
     */
    public Vector items;

    protected String title;

    protected String subtitle;

    /**
     * A single popup for all forms; showing one on any form replaces the one on any other.
     */
    protected static MarqueeLabel popup;

    public BaseForm() {
        this.font = LocalizedMenus.boldFont;
        this.textColor = 0;
        this.selectedIndex = 0;
        this.backgroundColor = 16777215;
        this.items = new Vector(5, 5);
    }

    /**
     * A null title is stored as "", which getHeaderHeight and the paint methods treat like no
     * title.
     */
    public final void setTitle(final String title) {
        if (title != null) {
            this.title = title;
        }
        else {
            this.title = "";
        }
    }

    public final void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setTextColor(final int textColor) {
        this.textColor = textColor;
    }

    public final void setHeaderImage(final Image headerImage) {
        this.headerImage = headerImage;
    }

    /**
     * Sums header image height, one font line for a non-blank title and one for any non-null
     * subtitle, even an empty one; e.g. a 40-pixel image and a 15-pixel font with a title give 55.
     */
    public int getHeaderHeight() {
        int height = 0;
        if (this.headerImage != null) {
            height += this.headerImage.getHeight();
        }
        if (this.title != null && this.title.trim().length() > 0) {
            height += this.font.getHeight();
        }
        if (this.subtitle != null) {
            height += this.font.getHeight();
        }
        return height;
    }

    /**
     * For example, a 320-pixel canvas with a 15-pixel popup reports 305, while fillBackground uses
     * super.getHeight() and still covers all 320.
     */
    public final int getHeight() {
        int popupHeight = 0;
        if (BaseForm.popup != null) {
            popupHeight = BaseForm.popup.getHeight();
        }
        return super.getHeight() - popupHeight;
    }

    /**
     * A widget that already has a canvas keeps it; only an unattached widget gets this form.
     */
    public final void addItem(final Widget widget) {
        if (widget.canvas == null) {
            widget.canvas = this;
        }
        this.items.addElement(widget);
    }

    public final void showPopup(final String text, final int loops) {
        this.hidePopup();
        (BaseForm.popup = MarqueeLabel.getInstance(text, 0, 0, 15094868, 16777215, LocalizedMenus.plainFont, this)).setY(this.getHeight());
        BaseForm.popup.startScrolling(loops);
    }

    public final void hidePopup() {
        if (BaseForm.popup != null) {
            BaseForm.popup.stopScroll();
            // The old label is stopped and its state reset to 0 before the reference is dropped.
            BaseForm.popup.state = 0;
        }
        BaseForm.popup = null;
    }

    private void paintPopup(final Graphics graphics) {
        if (BaseForm.popup != null) {
            BaseForm.popup.paint(graphics);
        }
    }

    public final void clear() {
        this.selectedIndex = 0;
        this.items.removeAllElements();
        this.hidePopup();
    }

    public final void paintAll(final Graphics graphics) {
        this.fillBackground(graphics);
        if (this.backgroundImage != null) {
            graphics.drawImage(this.backgroundImage, 0, 0, 0);
        }
        int y = 0;
        if (this.headerImage != null) {
            graphics.drawImage(this.headerImage, (this.getWidth() - this.headerImage.getWidth()) / 2, y, 0);
            y += this.headerImage.getHeight();
        }
        if (this.title != null && this.title.trim().length() > 0) {
            final String fitText = this.fitText(this.title);
            graphics.setFont(this.font);
            graphics.setColor(this.textColor);
            graphics.drawString(fitText, (this.getWidth() - this.font.stringWidth(fitText)) / 2, y, 0);
            // The title line advances y by font height plus 1 here, and paintScrolled uses plus 2;
            // getHeaderHeight counts neither extra pixel.
            y += this.font.getHeight() + 1;
        }
        if (this.subtitle != null) {
            final String fitText2 = this.fitText(this.subtitle);
            graphics.setFont(this.font);
            graphics.setColor(this.textColor);
            graphics.drawString(fitText2, (this.getWidth() - this.font.stringWidth(fitText2)) / 2, y, 0);
            y += this.font.getHeight();
        }
        for (int i = 0; i < this.items.size(); ++i) {
            // Only the selected widget is focused here; focus is never removed from others in this
            // loop.
            if (i == this.selectedIndex && ((Widget)this.items.elementAt(this.selectedIndex)).isVisible()) {
                ((Widget)this.items.elementAt(this.selectedIndex)).setFocused(true);
            }
            ((Widget)this.items.elementAt(i)).paint(graphics);
        }
        // Drawn last so the popup covers any widget under it.
        this.paintPopup(graphics);
    }

    /**
     * Like paintAll, but the widgets are shifted by dy. The clip keeps them from drawing over the
     * header.
     */
    public final void paintScrolled(final Graphics graphics, final int dy) {
        this.fillBackground(graphics);
        if (this.backgroundImage != null) {
            graphics.drawImage(this.backgroundImage, 0, 0, 0);
        }
        int y = 0;
        if (this.headerImage != null) {
            graphics.drawImage(this.headerImage, (this.getWidth() - this.headerImage.getWidth()) / 2, y, 0);
            // Header and title spacing is 2 pixels larger than in paintAll.
            y += this.headerImage.getHeight() + 2;
        }
        if (this.title != null && this.title.trim().length() > 0) {
            final String fitText = this.fitText(this.title);
            graphics.setFont(this.font);
            graphics.setColor(this.textColor);
            graphics.drawString(fitText, (this.getWidth() - this.font.stringWidth(fitText)) / 2, y, 0);
            if (fitText != null && fitText.trim().length() > 0) {
                y += this.font.getHeight() + 2;
            }
        }
        if (this.subtitle != null) {
            final String fitText2 = this.fitText(this.subtitle);
            graphics.setFont(this.font);
            graphics.setColor(this.textColor);
            graphics.drawString(fitText2, (this.getWidth() - this.font.stringWidth(fitText2)) / 2, y, 0);
            if (fitText2 != null && fitText2.trim().length() > 0) {
                y += this.font.getHeight() + 2;
            }
        }
        // The clip starts below the header and is not reset afterwards, so paintPopup also draws
        // inside it.
        graphics.setClip(0, y, this.getWidth(), super.getHeight());
        for (int i = 0; i < this.items.size(); ++i) {
            if (i == this.selectedIndex && ((Widget)this.items.elementAt(this.selectedIndex)).isVisible()) {
                ((Widget)this.items.elementAt(this.selectedIndex)).setFocused(true);
            }
            ((Widget)this.items.elementAt(i)).paintScrolled(graphics, dy);
        }
        this.paintPopup(graphics);
    }

    public final void fillBackground(final Graphics graphics) {
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(0, 0, this.getWidth(), super.getHeight());
    }

    // Shortens text that is wider than the form and appends "..".
    private String fitText(final String text) {
        // Null or blank text is returned unchanged.
        if (text == null || text.trim().length() < 1) {
            return text;
        }
        if (this.font.stringWidth(text) > this.getWidth()) {
            final StringBuffer sb = new StringBuffer(text);
            // Removes the last character until the text plus ".." fits, e.g. on a 100-pixel form
            // with ".." 6 pixels wide, until the text is at most 94 pixels.
            while (this.font.stringWidth(sb.toString()) + this.font.stringWidth("..") > this.getWidth()) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString() + "..";
        }
        return text;
    }
}
