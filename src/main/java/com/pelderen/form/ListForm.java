/*
 * Singleton list screen that paints with a one-shot scroll offset and handles navigation keys.
 * getInstance reuses the one instance, resets its header, clears title and subtitle and stops the
 * ScrollMenu's scrolling. keyReleased turns a key into a game action, then either lets the
 * selected widget use it or moves selectedIndex through updateSelection. adjustScroll then sets
 * scrollOffset, which the next paint passes to paintScrolled before resetting it to 0.
 * getHeaderHeight is overridden to count the heights of the items too.
 */
package com.pelderen.form;

import accuweather.LocalizedMenus;
import accuweather.WeatherNavigator;

import com.pelderen.widget.ScrollMenu;
import com.pelderen.widget.Widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ListForm extends BaseForm
{
    private ListForm() {
        this.scrollOffset = 0;
        // getInstance discards the result of new and relies on this assignment.
        ListForm.instance = this;
    }

    public static final ListForm getInstance() {
        if (ListForm.instance == null) {
            new ListForm();
        }
        ListForm.instance.setHeaderImage(LocalizedMenus.loadHeaderImage());
        // Title and subtitle are cleared on every call, so callers must set the title after
        // getInstance.
        ListForm.instance.title = null;
        ListForm.instance.subtitle = null;
        if (ScrollMenu.instance != null) {
            ScrollMenu.instance.stopScroll();
        }
        return ListForm.instance;
    }

    /**
     * Adds 7, plus each item's height plus 3; e.g. a base of 55 and items 20 and 30 high give 55 +
     * 7 + 23 + 33 = 118, while adjustScroll uses the base value alone.
     */
    public final int getHeaderHeight() {
        int height = super.getHeaderHeight() + 7;
        if (this.items == null) {
            return height;
        }
        for (int i = 0; i < this.items.size(); ++i) {
            height += ((Widget)this.items.elementAt(i)).getHeight();
            height += 3;
        }
        return height;
    }

    public final void paint(final Graphics graphics) {
        // Colors are set on every paint, replacing any values given through the setters.
        this.setBackgroundColor(13411);
        this.setTextColor(16773970);
        this.paintScrolled(graphics, this.scrollOffset);
        // The offset applies to one paint only; a later repaint without a key draws unshifted.
        this.scrollOffset = 0;
    }

    /**
     * A held navigation key repeats its movement, but command keys are ignored on repeat.
     */
    public final void keyRepeated(final int keyCode) {
        if (!this.isCommandKey(keyCode)) {
            this.keyReleased(keyCode);
        }
    }

    public final void keyReleased(final int keyCode) {
        // Key -8 on screen 1013 asks to delete the selected location before normal handling.
        if (keyCode == -8 && WeatherNavigator.screenId == 1013) {
            WeatherNavigator.instance.deleteLocation(1013);
        }
        // Command keys stop here, except -11, which goes on to the game-action switch.
        if (keyCode != -11 && this.isCommandKey(keyCode)) {
            return;
        }
        int gameAction = keyCode;
        // Codes of 21 and above are used as they are; a number key such as 49 matches no case and
        // goes to the selected widget through default.
        if (keyCode < 21) {
            gameAction = this.getGameAction(keyCode);
        }
        switch (gameAction) {
            case Canvas.DOWN:
            case Canvas.RIGHT: {
                // A widget that consumes the key, for example for its own navigation, keeps it and
                // the selection does not move.
                if (((Widget)this.items.elementAt(this.selectedIndex)).consumesKey(keyCode)) {
                    ((Widget)this.items.elementAt(this.selectedIndex)).keyPressed(keyCode);
                    break;
                }
                ++this.selectedIndex;
                this.updateSelection(keyCode);
                break;
            }
            case Canvas.UP:
            case Canvas.LEFT: {
                if (((Widget)this.items.elementAt(this.selectedIndex)).consumesKey(keyCode)) {
                    ((Widget)this.items.elementAt(this.selectedIndex)).keyPressed(keyCode);
                    break;
                }
                --this.selectedIndex;
                this.updateSelection(keyCode);
                break;
            }
            // No mapped action: nothing reaches the widget, but adjustScroll and repaint still
            // run.
            case 0: {
                break;
            }
            case Canvas.FIRE: {
                if (gameAction == Canvas.FIRE) {
                    ((Widget)this.items.elementAt(this.selectedIndex)).keyPressed(keyCode);
                    break;
                }
                break;
            }
            default: {
                ((Widget)this.items.elementAt(this.selectedIndex)).keyPressed(keyCode);
                break;
            }
        }
        this.adjustScroll(gameAction);
        this.repaint();
    }

    /**
     * For example, DOWN with getHeight() 300 and a widget at y 280, 40 high, gives maxY 260 and
     * scrollOffset 280 - 260 + 40 = 60; UP with the widget above the header and y > 0 gives y -
     * header - 13.
     */
    private void adjustScroll(final int gameAction) {
        // With fewer than two items the offset stays as paint last reset it, at 0.
        if (this.items.size() < 2) {
            return;
        }
        // Moving down while the widget's bottom is still on screen needs no scroll.
        if (this.getHeight() > ((Widget)this.items.elementAt(this.selectedIndex)).getY() + ((Widget)this.items.elementAt(this.selectedIndex)).getHeight() && (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT)) {
            return;
        }
        final int y = ((Widget)this.items.elementAt(this.selectedIndex)).getY();
        final int height = ((Widget)this.items.elementAt(this.selectedIndex)).getHeight();
        if (y == 0 && (gameAction == Canvas.UP || gameAction == Canvas.LEFT)) {
            return;
        }
        final int maxY = this.getHeight() - ((Widget)this.items.elementAt(this.selectedIndex)).getHeight();
        final int headerHeight = super.getHeaderHeight();
        if (y + height > maxY && (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT)) {
            if (this.selectedIndex < this.items.size() && ((Widget)this.items.elementAt(this.selectedIndex)).isVisible()) {
                this.scrollOffset = y - maxY + height;
            }
        }
        else if (headerHeight > y && (gameAction == Canvas.UP || gameAction == Canvas.LEFT)) {
            if (y > 0) {
                this.scrollOffset = y - headerHeight - 13;
            }
        }
        else {
            // Any other action, and any case not matched above, resets the offset to 0.
            this.scrollOffset = 0;
        }
    }

    /**
     * Clamps selectedIndex into range, removes focus from every widget, then focuses the selected
     * one if it is visible; otherwise it steps once more in the key's direction, or to 0, and
     * focuses that widget without checking its visibility.
     */
    private void updateSelection(final int keyCode) {
        if (this.selectedIndex >= this.items.size()) {
            this.selectedIndex = this.items.size() - 1;
        }
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        for (int i = 0; i < this.items.size(); ++i) {
            ((Widget)this.items.elementAt(i)).setFocused(false);
        }
        if (((Widget)this.items.elementAt(this.selectedIndex)).isVisible()) {
            ((Widget)this.items.elementAt(this.selectedIndex)).setFocused(true);
            return;
        }
        if ((this.getGameAction(keyCode) == Canvas.DOWN || this.getGameAction(keyCode) == Canvas.RIGHT) && this.selectedIndex + 1 < this.items.size()) {
            ++this.selectedIndex;
        }
        else if ((this.getGameAction(keyCode) == Canvas.UP || this.getGameAction(keyCode) == Canvas.LEFT) && this.selectedIndex - 1 >= 0) {
            --this.selectedIndex;
        }
        else {
            this.selectedIndex = 0;
        }
        ((Widget)this.items.elementAt(this.selectedIndex)).setFocused(true);
    }

    // Key codes treated as command keys rather than list navigation.
    public final boolean isCommandKey(final int keyCode) {
        switch (keyCode) {
            case -37:
            case -36:
            case -35:
            case -34:
            case -26:
            case -25:
            case -20:
            case -14:
            case -13:
            case -11:
            case -8: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public static ListForm instance;

    /**
     * Pixel shift set by adjustScroll and cleared after each paint.
     */
    private int scrollOffset;
}
