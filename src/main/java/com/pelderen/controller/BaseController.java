/*
 * Abstract base for screen controllers, which build screens on shared singleton forms and hand the
 * display to them. The static fields listForm, photoForm, loadingForm and screenId are shared by
 * every controller, so whichever controller shows a screen updates the state the others see. Each
 * show method removes commands from both list and photo forms, fills in the target form, adds
 * commands for targetId, and ends in showForm. postRequest switches to the loading form while a
 * request runs, and subclasses supply onDataReceived for the data they receive.
 */
package com.pelderen.controller;

import accuweather.LocalizedMenus;
import accuweather.MainForm;

import com.pelderen.form.BaseForm;
import com.pelderen.form.ListForm;
import com.pelderen.form.LoadingForm;
import com.pelderen.handler.HttpFetcher;
import com.pelderen.handler.RecordParser;
import com.pelderen.holder.ListData;
import com.pelderen.widget.ImageCarousel;
import com.pelderen.widget.ScrollMenu;
import com.pelderen.widget.TextPanel;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public abstract class BaseController implements CommandListener
{
    public Display display;

    public static ListForm listForm;

    /**
     * Null until the first showImageScreen call, which is why the list screens check it before
     * removing its commands.
     */
    public static MainForm photoForm;

    public static LoadingForm loadingForm;

    /**
     * Id of the last shown screen, written by showForm after the display has switched.
     */
    public static int screenId;

    public ScrollMenu selector;

    public TextPanel messageWidget;

    public HttpFetcher httpHandler;

    public RecordParser dataHandler;

    public abstract void onDataReceived(final Vector holders);

    /**
     * The listener is set before setCurrent so commands issued on the new form reach this
     * controller; screenId changes only after the switch.
     */
    public final void showForm(final BaseForm form, final int targetId) {
        form.setCommandListener(this);
        form.repaint();
        this.display.setCurrent(form);
        Runtime.getRuntime().gc();
        BaseController.screenId = targetId;
    }

    public final void showMessageScreen(final int targetId, final String title, final String text, final ListData commands) {
        listForm = ListForm.getInstance();
        // clear() drops the previous widgets and hides the popup, so the message panel becomes the
        // only item.
        listForm.clear();
        if (BaseController.photoForm != null) {
            LocalizedMenus.removeCommands(BaseController.photoForm);
        }
        LocalizedMenus.removeCommands(listForm);
        listForm.setHeaderImage(LocalizedMenus.loadHeaderImage());
        listForm.setTitle(title);
        // With no items and no popup, getHeaderHeight() is header image plus title line plus 7,
        // e.g. 40 + 15 + 7 = 62, and the panel fills the full canvas height minus that.
        this.messageWidget = new TextPanel(3, listForm.getHeaderHeight(), listForm.getWidth() - 4, listForm.getHeight() - listForm.getHeaderHeight());
        this.messageWidget.setText(text);
        listForm.addItem(this.messageWidget);
        LocalizedMenus.createCommands(listForm, targetId, commands);
        this.showForm(listForm, targetId);
    }

    /**
     * images holds the footer at index 0, the overlay at 1 and the frames from 2 on. It needs
     * at least two elements, or the icon array size goes negative.
     */
    public final void showImageScreen(final int targetId, final Image[] images, final Image image, final int frameIndex, final String text, final String title, final ListData commands) {
        // The popup is a static field shared by every BaseForm, so it is hidden here before moving
        // to the photo form.
        ListForm.getInstance().hidePopup();
        final Image[] icons = new Image[images.length - 2];
        BaseController.photoForm = MainForm.getInstance();
        if (BaseController.listForm != null) {
            LocalizedMenus.removeCommands(BaseController.listForm);
        }
        LocalizedMenus.removeCommands(BaseController.photoForm);
        BaseController.photoForm.setTitle(title);
        int iconCount = 0;
        // Copies images from index 2 onward, e.g. five images give three icons: images[2],
        // images[3] and images[4].
        for (int i = 2; i < images.length; ++i) {
            icons[iconCount++] = images[i];
        }
        BaseController.photoForm.trimText(text);
        BaseController.photoForm.setFrames(icons);
        BaseController.photoForm.setFooter(images[0]);
        BaseController.photoForm.setOverlay(images[1]);
        LocalizedMenus.createCommands(BaseController.photoForm, targetId, commands);
        // Only targetId 1004 turns full-screen mode on; every other id turns it off, so a previous
        // full-screen state does not carry over.
        if (targetId == 1004) {
            BaseController.photoForm.setFullScreenMode(true);
        }
        else {
            BaseController.photoForm.setFullScreenMode(false);
        }
        this.showForm(BaseController.photoForm, targetId);
    }

    public final void showListScreen(final int targetId, final String title, final ListData commands) {
        listForm = ListForm.getInstance();
        listForm.clear();
        LocalizedMenus.removeCommands(listForm);
        if (BaseController.photoForm != null) {
            LocalizedMenus.removeCommands(BaseController.photoForm);
        }
        listForm.setHeaderImage(LocalizedMenus.loadHeaderImage());
        listForm.setTitle(title);
        LocalizedMenus.showMenu(listForm, targetId);
        LocalizedMenus.createCommands(listForm, targetId, commands);
        this.showForm(listForm, targetId);
    }

    /**
     * Builds the scrolling selector screen. With null items the selector is added without
     * being given new items.
     */
    public final void showSelectorScreen(final ListData items, final int targetId, final ListData commands) {
        listForm = ListForm.getInstance();
        ImageCarousel.footerOn = false;
        listForm.clear();
        if (BaseController.photoForm != null) {
            LocalizedMenus.removeCommands(BaseController.photoForm);
        }
        LocalizedMenus.removeCommands(listForm);
        listForm.setHeaderImage(LocalizedMenus.loadHeaderImage());
        int loops = -1;
        if (LocalizedMenus.hasTickerText()) {
            // The ticker popup is created before the selector is sized, so getHeight() below
            // already excludes the popup's strip.
            listForm.showPopup(LocalizedMenus.pickLocalized(LocalizedMenus.tickerText), loops);
        }
        else {
            listForm.hidePopup();
        }
        // For example, a 320-pixel canvas with a 15-pixel popup and a header height of 62 gives
        // the selector y 60 and height 305 - 62 + 2 = 245.
        this.selector = ScrollMenu.getInstance(8, listForm.getHeaderHeight() - 2, listForm.getWidth() - 9, listForm.getHeight() - listForm.getHeaderHeight() + 2, listForm);
        // Only the fields codes, labels, flags, values and name of items are passed on.
        if (items != null) {
            this.selector.setItems(items.codes, items.labels, items.flags, items.values, items.name);
        }
        listForm.addItem(this.selector);
        LocalizedMenus.createCommands(listForm, targetId, commands);
        this.showForm(listForm, targetId);
    }

    /**
     * Sends a POST to url followed by the contents of query and shows the loading form. That form's
     * listener is set first, so commands on it reach this controller. Exceptions from starting the
     * request or switching the display are ignored.
     */
    public final void postRequest(final StringBuffer query, final String url, final Display display) {
        ListForm.getInstance().hidePopup();
        this.httpHandler = HttpFetcher.getInstance();
        Runtime.getRuntime().gc();
        (BaseController.loadingForm = this.httpHandler.form).setCommandListener(this);
        try {
            this.httpHandler.startRequest(url + query.toString(), "POST", this);
            this.display.setCurrent(this.httpHandler.form);
        }
        catch (Exception ex) {}
    }
}
