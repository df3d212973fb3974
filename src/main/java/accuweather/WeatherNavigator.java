/*
 * Drives screen navigation for a MIDP weather client: it maps screen ids to display calls, turns
 * user commands into navigation, and shows the screen that a received set of holders describes.
 * commandAction resolves each command either by identity, by a language-neutral code from
 * mapLabelToCode that dispatchCode sends to a per-action handler, or by looking the label up in
 * the current menus through handleLabelAction. Moving forward usually pushes the current screen
 * id, sometimes with copies of its holders, onto NavigationStack. resumeState pops that stack to
 * go back, and restoreScreen rebuilds dynamic screens from the saved holders without a new
 * request. onDataReceived picks the next screen from the block types of the holders it is given.
 * Much state is shared through static fields here and on LocalizedMenus, such as screenId,
 * locationListOrigin, cachedItems and pausedState.
 */
package accuweather;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import com.pelderen.controller.BaseController;
import com.pelderen.form.ListForm;
import com.pelderen.form.LoadingForm;
import com.pelderen.handler.HttpFetcher;
import com.pelderen.handler.RecordStoreUtil;
import com.pelderen.handler.RecordParser;
import com.pelderen.holder.ByteData;
import com.pelderen.holder.ItemBase;
import com.pelderen.holder.ImageHolder;
import com.pelderen.holder.TextHolder;
import com.pelderen.holder.ListData;
import com.pelderen.widget.RadioGroup;
import com.pelderen.widget.ScrollMenu;
import com.pelderen.widget.ImageCarousel;

/**
 * A single instance is created by the constructor and stored in instance, so static entry points
 * such as goBack can reach the navigation state.
 */
public final class WeatherNavigator extends BaseController
{
    /**
     * Set by the constructor; goBack and checkAndEnter call through it.
     */
    public static WeatherNavigator instance;
    /**
     * Only used inside applySelection, where a fresh SettingsStore is created for one save and the
     * field is set back to null right after.
     */
    public static SettingsStore settingsStore;
    public LocationManager locationManager;
    public Splash splash;
    /**
     * Screen that popHistory unwinds the stack to after a reply; 0 means there is none.
     * showDaysList and requestPage set it, and showScreen(1000) and popHistory reset it to 0.
     */
    int lastScreenId = 0;
    static boolean initialized = false;
    /**
     * 1 after action 2 has pushed the current screen; action 1 then resumes that screen instead of
     * running the startup sequence, and resets this to 0.
     */
    int navState = 0;
    /**
     * When true, a text reply (blockType 2) removes LocalizedMenus.removedLocation from storage
     * and goes back with resumeState instead of showing the message.
     */
    boolean pendingRefresh = false;
    /**
     * True while the settings screen 1009 is the entry point for the location list; commandAction
     * uses it to restore locationListOrigin after set location or delete.
     */
    boolean inSettings = false;
    /**
     * Fields of the location record chosen for deletion on screen 1013; confirmDelete reads the
     * stored location index from field 11.
     */
    String[] locationToDelete = null;
    /**
     * Last holder seen by the loop in onDataReceived; after the loop its startScreen and endScreen
     * decide where the reply is shown.
     */
    ItemBase currentItem = null;
    /**
     * Text, image and weather holders of the current screen. onDataReceived clears all holder
     * fields before reading a reply, and resumeState clears currentItem, textItem and weatherItem.
     */
    TextHolder textItem = null;
    ImageHolder imageItem = null;
    /**
     * Main item list of the current screen; handleLabelAction looks a pressed label up here when
     * the command set has no match.
     */
    ListData primaryPage = null;
    /**
     * Command set of the current screen; handleLabelAction searches it before primaryPage.
     */
    ListData secondaryPage = null;
    ItemList weatherItem = null;
    /**
     * Last text form shown by showForm; showScreen strips its commands before another screen is
     * built.
     */
    ScrollTextForm currentForm;
    /**
     * Source screen of the last message; resumeState goes straight to the location list when this
     * is 1013 and the message screen 1003 is showing.
     */
    public int messageSourceId;
    /**
     * Shared unit and language settings; langId selects localized images and record fields, and
     * the unit fields pick legend images.
     */
    public static UnitSettings settings = null;
    public static UserSession session = null;
    /**
     * Holds the request query built by the most recent openUrl call.
     */
    StringBuffer urlBuffer = null;

    /**
     * Creates a new WeatherNavigator object.
     *
     * @param display the display the screens are shown on
     */
    public WeatherNavigator(Display display)
    {
        // display and dataHandler are set here so screens and reply parsing work before any action
        // runs.
        this.display = display;
        instance = this;
        settings = new UnitSettings();
        session = new UserSession();
        // Replies are parsed by the ResponseParser singleton.
        dataHandler = ResponseParser.getInstance();
    }

    /**
     * Action 1 starts or resumes the application, action 2 pauses it by pushing the current
     * screen, and action 3 closes the popup and destroys the midlet; any other value is ignored.
     */
    public final void handleAction(int action)
    {
        switch (action)
        {
        case 1:

            if (navState == 1)
            {
                // navState 1 means action 2 pushed the current screen, so resumeState returns to
                // it instead of starting over.
                resumeState();
                navState = 0;
            }
            else
            {
                // A fresh start empties the stack and ticker, runs the splash startup check, then
                // selects the stored default location through a new LocationManager.
                NavigationStack.getInstance().clearAll();
                LocalizedMenus.tickerText = null;

                splash = new Splash(this);
                splash.checkStartup();

                locationManager = new LocationManager();
                locationManager.selectLocation(AppStorage.getDefaultLocation());
                // The splash object is only needed for the startup check above.
                splash = null;

                LocalizedMenus.tickerText = null;
            }

            // pausedState 0 tells resumeState that no state was pushed by action 2.
            LocalizedMenus.pausedState = 0;

            break;

        case 2:

            {
                Vector v = null;

                // Only dynamic screens, with ids of 2000 and above, have holders worth saving;
                // lower ids are rebuilt from LocalizedMenus by showScreen, so for them v stays
                // null and only the id is pushed.
                if (screenId >= 2000)
                {
                    //store copies of the dynamic holders together with
                    // the screen id
                    v = new Vector(2);

                    // weatherItem is stored as the same object, while the text, image and list
                    // holders are stored as new copies.
                    if (weatherItem != null)
                    {
                        v.addElement(weatherItem);
                    }

                    if (textItem != null)
                    {
                        v.addElement(new TextHolder(
                                textItem));
                    }

                    if (imageItem != null)
                    {
                        v.addElement(new ImageHolder(
                                imageItem));
                    }

                    if (primaryPage != null)
                    {
                        v.addElement(new ListData(
                                primaryPage));
                    }

                    if (secondaryPage != null)
                    {
                        v.addElement(new ListData(
                                secondaryPage));
                    }

                    // After saving, weatherItem, textItem and secondaryPage are cleared, while
                    // imageItem and primaryPage keep their values.
                    weatherItem = null;
                    textItem = null;
                    secondaryPage = null;
                }

                // The id is pushed even when v is null; resumeState later restores such an entry
                // through showScreen.
                NavigationStack.getInstance().push(screenId, v);
                navState = 1;
                // pausedState 1 makes resumeState skip its location-list shortcut to the main
                // screens when it resumes this entry.
                LocalizedMenus.pausedState = 1;
            }


            break;

        case 3:

            // ends the midlet
            ListForm.getInstance().hidePopup();

            try
            {
                // A MIDletStateChangeException from destroyApp is swallowed, so action 3 never
                // throws it.
                AccuweatherMain.instance.destroyApp(true);
            }
            catch (MIDletStateChangeException e)
            {
            }

            break;
        }
    }

    public final void showMessage(int navSource, String msg)
    {
        // The same id is also passed to showMessageScreen as nothing more; only resumeState reads
        // it later.
        messageSourceId = navSource;
        // messageSourceId remembers the screen the message was raised from, so resumeState can
        // return to it.
        secondaryPage = LocalizedMenus.loadCommandSet(1003);
        showMessageScreen(1003, null, msg, secondaryPage);
    }

    /**
     * Returns to the previous screen; on the top-level screens
     * control is handed back to the midlet.
     */
    public static final void goBack()
    {
        // 1000 is the main screen and 1004 the splash screen; back from either one leaves the
        // application instead of popping the stack.
        if (screenId == 1000 || screenId == 1004)
        {
            AccuweatherMain.exitMidlet();
        }
        else
        {
            instance.resumeState();
        }
    }

    /**
     * Shows a screen based on the specified targetId. Screens
     * with a targetId value that is less than 2000 have their
     * menu, commands and texts loaded automatically in this
     * method. The screen itself is chosen in the switch statement.
     *
     * @param targetId the integer that specifies the new
     *        screen
     */
    public final void showScreen(int targetId)
    {
        // Commands of the last text form are removed first so they are not left on it when another
        // screen is shown.
        if (currentForm != null)
        {
            LocalizedMenus.removeCommands(currentForm);
        }

        String[] tokens = null;
        // screenId is set before the switch so every handler and later command lookup sees the new
        // screen.
        screenId = targetId;

        //if a value below the startIndex of 2000 is used, then it means
        // the menuList information has a standard format, and can be
        // handled by using some simple logic
        if (targetId < 2000)
        {
            //reset selection list
            primaryPage = null;
            secondaryPage = null;

            //menu-item list
            primaryPage = LocalizedMenus.getMenuEntries(targetId);

            //menu-command list
            secondaryPage = LocalizedMenus.loadCommandSet(targetId);

            //get permanent label and description
            tokens = LocalizedMenus.getPrefixedMessage(targetId);
        }

        switch (targetId)
        {
        // The main screen resets the settings flags, empties the animation cache and the stack,
        // and pushes itself as the only entry, so back from a child screen resumes here and back
        // from here exits through goBack.
        case 1000: // main screen
            inSettings = false;
            LocalizedMenus.locationListOrigin = 2;
            LocalizedMenus.cachedItems.removeAllElements();
            System.gc();
            NavigationStack.getInstance().clearAll();
            lastScreenId = 0;
            NavigationStack.getInstance().push(targetId, null);
            // The ticker text is reloaded from storage each time the main screen is shown.
            LocalizedMenus.tickerText = AppStorage.loadTickerText();

            showSelectorScreen(primaryPage, targetId, secondaryPage);
            // Both lists are dropped once they have been handed to the selector screen.
            primaryPage = null;
            secondaryPage = null;

            break;

        case 1001: // terms message
            // tokens[0] is the title and tokens[1] the body of the terms message; the command set
            // is loaded again here.
            showMessageScreen(targetId, tokens[0], tokens[1],
                LocalizedMenus.loadCommandSet(targetId));

            break;

        case 1002:
        case 1015:
        case 1017:
        case 1018:
        case 1020:
        case 1022:
        case 1025:
        case 1026:
        case 3001:
            showListScreen(targetId, tokens[0], secondaryPage);

            break;
        // Screen 1004 is the splash; a new Splash object starts it instead of a selector screen.
        case 1004:

            splash = new Splash(this);
            splash.startSplash();

            break;

        case 1005:
        case 1016: // language selection
        case 1070:
            showSelectorScreen(primaryPage, targetId, secondaryPage);

            break;

        case 1006:
        case 1007:
        case 1027:
        case 1052:
        case 1053:
            showMessageScreen(targetId, tokens[0], tokens[1],
                secondaryPage);

            break;

        // Screen 1009 pushes the main screen id rather than its own, so back goes to the main
        // screen. inSettings and locationListOrigin 1 mark it as the origin for the location list.
        case 1009:
            // locationListOrigin 1 and inSettings true tell resumeState and commandAction that the
            // location list was opened from this screen.
            LocalizedMenus.locationListOrigin = 1;
            inSettings = true;
            NavigationStack.getInstance().clearAll();
            System.gc();
            NavigationStack.getInstance().push(1000, null);
            showSelectorScreen(primaryPage, targetId, secondaryPage);

            break;

        // These four screens are shown as a scrolling text form with a bundled image chosen in
        // showForm.
        case 1010: // weather map
        case 1071: // satellite
        case 1072: // hourly forecast
        case 1073: // 10 day forecast
            // The scroll position is reset so each of these forms opens at the top.
            ScrollTextForm.scrollOffset = 0;
            showForm(targetId, tokens[0], tokens[1], secondaryPage);

            break;

        case 1013: // saved locations
            // A temporary LocationManager builds the saved-location list from storage and is
            // dropped once the list has been handed over.
            locationManager = new LocationManager();
            showSelectorScreen(locationManager.loadLocationList(), targetId,
                secondaryPage);
            locationManager = null;

            break;

        case 1050:
        case 1051:
        case 1060:
        case 1061:
        case 1062: // confirm delete location
        case 1074:
            showMessageScreen(targetId, tokens[0], tokens[1],
                secondaryPage);

            break;

        default:
            // Any other id, including dynamic ids without a case, gets a selector screen from
            // whatever lists are set at this point.
            showSelectorScreen(primaryPage, targetId, secondaryPage);

            break;
        }
    }

    /**
     * Shows the shared ScrollTextForm with a bundled image picked from navSource and, for 1072 and
     * 1073, from settings.langId, with the given text. For example navSource 1073 with langId 2
     * loads "/10-day-ge.png", and 1072 with langId 3 loads "/hourly-fr.png"; langId values outside
     * 0 to 4 make no setContent call.
     */
    public final void showForm(int navSource, String title,
            String text, ListData actionMenu)
    {
        // Commands of the list form are removed so they do not carry over onto the text form.
        if (listForm != null)
        {
            LocalizedMenus.removeCommands(listForm);
        }

        currentForm = ScrollTextForm.getInstance();

        LocalizedMenus.removeCommands(currentForm);

        currentForm.setTitle(title);

        currentForm.setHeaderImage(LocalizedMenus.loadHeaderImage());

        // Image.createImage throws an IOException when the resource is missing; it is caught and
        // printed here, and the form is still shown.
        try
        {
            if (navSource == 1071)
            {
                currentForm.setContent(Image.createImage("/satellite.png"),
                    text);
            }
            else if (navSource == 1010)
            {
                currentForm.setContent(Image.createImage("/weather-map.png"),
                    text);
            }
            else if (navSource == 1073)
            {
                if (settings.langId == 0)
                {
                    currentForm.setContent(Image.createImage("/10-day-en.png"),
                        text);
                }
                else if (settings.langId == 1)
                {
                    currentForm.setContent(Image.createImage("/10-day-sp.png"),
                        text);
                }
                else if (settings.langId == 3)
                {
                    currentForm.setContent(Image.createImage("/10-day-fr.png"),
                        text);
                }
                else if (settings.langId == 2)
                {
                    currentForm.setContent(Image.createImage("/10-day-ge.png"),
                        text);
                }
                else if (settings.langId == 4)
                {
                    currentForm.setContent(Image.createImage(
                            "/10-day-italian.png"), text);
                }
            }
            else if (navSource == 1072)
            {
                if (settings.langId == 0)
                {
                    currentForm.setContent(Image.createImage(
                            "/hourly-small.png"), text);
                }
                else if (settings.langId == 1)
                {
                    currentForm.setContent(Image.createImage("/hourly-sp.png"),
                        text);
                }
                else if (settings.langId == 3)
                {
                    currentForm.setContent(Image.createImage("/hourly-fr.png"),
                        text);
                }
                else if (settings.langId == 2)
                {
                    currentForm.setContent(Image.createImage("/hourly-ge.png"),
                        text);
                }
                else if (settings.langId == 4)
                {
                    currentForm.setContent(Image.createImage("/hourly-it.png"),
                        text);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The form is repainted and made current before its commands are rebuilt for this screen.
        currentForm.repaint();
        display.setCurrent(currentForm);

        // Commands are removed again so createCommands starts from an empty set; then the
        // two-argument showForm is called with the form and screen id.
        LocalizedMenus.removeCommands(currentForm);
        LocalizedMenus.createCommands(currentForm, navSource, actionMenu);
        showForm(currentForm, navSource);
    }

    public final void commandAction(Command cmd, Displayable s)
    {
        // Labels are lowercased and trimmed so mapLabelToCode and handleLabelAction compare
        // against their lower-case lists; for example "Aceptar " becomes "aceptar".
        String menuLabel = cmd.getLabel().toLowerCase().trim();

        //this command cancels the running request
        if (cmd == LocalizedMenus.cancelCommand)
        {
            HttpFetcher.cancelled = true;
            LoadingForm.instance.removeCommand(LocalizedMenus.cancelCommand);

            if ((HttpFetcher.thread != null) &&
                    HttpFetcher.thread.isAlive())
            {
                try
                {
                    // Any exception from interrupt is swallowed so cancelling always reaches
                    // resumeState.
                    HttpFetcher.thread.interrupt();
                }
                catch (Exception e)
                {
                }
            }

            resumeState();

            return;
        }

        // The carousel's menu command is also matched by identity and acts as a star-key press on
        // the main form.
        if (cmd == ImageCarousel.menuCommand)
        {
            MainForm.pressStarKey();

            return;
        }

        // check for language-neutral commands, by changing these to
        // an internal command integer.
        int commandId = mapLabelToCode(menuLabel);

        // Code 0 means no language-neutral label matched, so the label is looked up in the current
        // menus instead.
        if (commandId == 0)
        {
            // locates the menu entry for the command the
            // user just pressed.
            handleLabelAction(menuLabel);
        }
        else
        {
            dispatchCode(commandId);
        }

        //restore the selected menu index after set location and delete
        if ((commandId == 23) || (commandId == 25))
        {
            if (inSettings)
            {
                LocalizedMenus.locationListOrigin = 1;
            }
            else
            {
                LocalizedMenus.locationListOrigin = 2;
            }
        }

        return;
    }

    /**
     * Maps a command label in any of the supported languages
     * to an internal command code.
     *
     * @param menuLabel the lower-case label to use for the
     *        analysis
     * @return the integer value if the label matches any of
     *         the list; if the label isn't found in the list
     *         0 is returned
     */
    public final int mapLabelToCode(String menuLabel)
    {
        // Branches are checked in order and the first match wins, for example "guardar" gives 19
        // and "zurück" gives 11. The set-location labels only map to 23 while screenId is 1013; on
        // any other screen they fall through and return 0.
        int commandId = 0;

        //unify the English commandLabels with those from all languages
        if (menuLabel.equals("accept") || menuLabel.equals("aceptar") ||
                menuLabel.equals("accepter") || menuLabel.equals("annehmen") ||
                menuLabel.equals("accetta"))
        {
            commandId = 17;
        }
        else if (menuLabel.equals("decline") || menuLabel.equals("rehusar") ||
                menuLabel.equals("ablehnen") || menuLabel.equals("refuser") ||
                menuLabel.equals("declina"))
        {
            commandId = 18;
        }
        else if (menuLabel.equals("ok") || menuLabel.equals("ok") ||
                menuLabel.equals("ok") ||
                menuLabel.equals("o.k.") || menuLabel.equals("ok"))
        {
            commandId = 12;
        }
        else if (menuLabel.equals("select") || menuLabel.equals("elegir") ||
                menuLabel.equals("choisir") || menuLabel.equals("auswählen") ||
                menuLabel.equals("scegli"))
        {
            commandId = 10;
        }
        else if (menuLabel.equals("save") || menuLabel.equals("guardar") ||
                menuLabel.equals("garder") || menuLabel.equals("speichern") ||
                menuLabel.equals("salva") || menuLabel.equals("enregistrer"))
        {
            commandId = 19;
        }
        else if (menuLabel.equals("cancel") || menuLabel.equals("cancelar") ||
                menuLabel.equals("annuler") || menuLabel.equals("abbrechen") ||
                menuLabel.equals("annulla"))
        {
            commandId = 13;
        }
        else if (menuLabel.equals("yes") || menuLabel.equals("sí") ||
                menuLabel.equals("ja") || menuLabel.equals("oui") ||
                menuLabel.equals("sì"))
        {
            commandId = 20;
        }
        else if (menuLabel.equals("home") || menuLabel.equals("inicio") ||
                menuLabel.equals("menu principal") ||
                menuLabel.equals("startseite") ||
                menuLabel.equals("inizio") || menuLabel.equals("origine"))
        {
            commandId = 15;
        }
        else if (menuLabel.equals("exit") || menuLabel.equals("salir") ||
                menuLabel.equals("sortir") || menuLabel.equals("beenden") ||
                menuLabel.equals("esci") || menuLabel.equals("quitter"))
        {
            commandId = 22;
        }
        else if ((menuLabel.equals("set location") ||
                menuLabel.equals("estab. ciudad") ||
                menuLabel.equals("ort festlegen") ||
                menuLabel.equals("choix emplac") ||
                menuLabel.equals("imp. luogo")) &&
                (screenId == 1013))
        {
            commandId = 23;
        }
        else if (menuLabel.equals("add") || menuLabel.equals("agr localidad") ||
                menuLabel.equals("hinzufügen") ||
                menuLabel.equals("ajter emplac.") || menuLabel.equals("agg. luogo"))
        {
            commandId = 24;
        }
        else if (menuLabel.equals("edit") || menuLabel.equals("editar") ||
                menuLabel.equals("editer") || menuLabel.equals("bearbeiten") ||
                menuLabel.equals("edita"))
        {
            commandId = 26;
        }
        else if (menuLabel.equals("delete") || menuLabel.equals("borrar") ||
                menuLabel.equals("supprimer") || menuLabel.equals("löschen") ||
                menuLabel.equals("cancella"))
        {
            commandId = 25;
        }
        else if (menuLabel.equals("back") || menuLabel.equals("volver") ||
                menuLabel.equals("précédent") || menuLabel.equals("zurück") ||
                menuLabel.equals("torna"))
        {
            commandId = 11;
        }
        else if (menuLabel.equals("help") ||
                menuLabel.equals("inicio de ayuda"))
        {
            commandId = 1055;
        }
        else if (menuLabel.equals("skip") || menuLabel.equals("skip") ||
                menuLabel.equals("skip") || menuLabel.equals("skip") ||
                menuLabel.equals("skip"))
        {
            commandId = 61;
        }
        else if (menuLabel.equals("no") || menuLabel.equals("no") ||
                menuLabel.equals("oceania") || menuLabel.equals("non"))
        {
            commandId = 21;
        }
        else if (menuLabel.equals("purchase") || menuLabel.equals("comprar") ||
                menuLabel.equals("acheter") || menuLabel.equals("erwerb") ||
                menuLabel.equals("comprare"))
        {
            commandId = 62;
        }

        return commandId;
    }

    /**
     * Finds the pressed label in the command set, or else in the item list, and takes the entry
     * value and that list's endScreen as the source screen. The label then selects play, stop,
     * days, view image or go; every other label requests the entry's content for that source
     * screen.
     */
    public final void handleLabelAction(String menuLabel)
    {
        String entryValue = null;
        int navSource = 0;

        // The command set is searched first, and then the item list. endScreen of the matching set
        // is the source screen id.
        if (((secondaryPage != null) &&
                (secondaryPage.indexOf(menuLabel) != -1)))
        {
            // The same index is used into values, so labels and values in a ListData share
            // positions.
            int index = secondaryPage.indexOf(menuLabel);
            entryValue = secondaryPage.values[index];
            navSource = secondaryPage.endScreen;
        }
        else
        {
            int index = primaryPage.indexOf(menuLabel);
            entryValue = primaryPage.values[index];
            navSource = primaryPage.endScreen;
        }

        if (menuLabel.equals("play") || menuLabel.equals("animar") ||
                menuLabel.equals("animation") || menuLabel.equals("abspielen"))
        {
            // Animation request
            playAnimation(navSource, entryValue);
        }
        else if (menuLabel.equals("stop") || menuLabel.equals("parar") ||
                menuLabel.equals("arrêt") || menuLabel.equals("arrêter"))
        {
            // stop animation
            stopAnimation();
        }
        else if (menuLabel.equals("days") || menuLabel.equals("días") ||
                menuLabel.equals("jours") || menuLabel.equals("tage") ||
                menuLabel.equals("giorni"))
        {
            // The days label shows a sub-list built from the entry value.
            showDaysList(navSource, entryValue);
        }
        else if (menuLabel.trim().equals("view image") ||
                menuLabel.trim().equals("imagen view"))
        {
            // The current text and menu are saved so that back from the image restores this
            // screen.
            Vector v = new Vector();

            if (textItem != null)
            {
                v.addElement(new TextHolder(textItem));
            }

            if (primaryPage != null)
            {
                v.addElement(new ListData(primaryPage));
            }

            // The entry holds the current screen with copies of its text and menu; requestPage
            // then fetches the image.
            NavigationStack.getInstance().push(screenId, v);

            requestPage(navSource, entryValue);
        }
        else if (menuLabel.trim().equals("go") || menuLabel.trim().equals("ir") ||
                menuLabel.trim().equals("gehen zu") ||
                menuLabel.trim().equals("zu") || menuLabel.trim().equals("aller") ||
                menuLabel.trim().equals("vai"))
        {
            // The entry value is handed to the platform with platformRequest, then action 3 closes
            // the midlet; exceptions from either call are swallowed, and a null value does
            // nothing.
            if (entryValue != null)
            {
                try
                {
                    AccuweatherMain.instance.platformRequest(entryValue);
                    handleAction(3);
                }
                catch (Exception e)
                {
                }
            }
        }
        else
        {
            requestPage(navSource, entryValue);
        }
    }

    /**
     * Snapshots the current screen with buildItems and pushes it, then runs the handler for the
     * code on the current screen id. Back (11), cancel (13) and anything pressed on the message
     * screen 1003 skip the push, so they pop to the screen before instead of the one just saved.
     */
    public final void dispatchCode(int commandId)
    {
        Vector vct = buildItems(screenId);

        if ((commandId != 11) && (commandId != 13) && (screenId != 1003))
        {
            NavigationStack.getInstance().push(screenId, vct);
        }

        // gets current screen-id
        int currScreen = screenId;

        switch (commandId)
        {
        case 12: // ok
            onOk(currScreen);

            break;

        case 10: // select
            handleListSelection(currScreen);

            break;

        case 20: // yes
            onYes(currScreen);

            break;

        case 21: // no
            onNo(currScreen);

            break;

        case 13: // cancel
            onCancel(currScreen);

            break;

        case 58:
            onOk(currScreen);

            break;

        case 62: // purchase
            openPurchaseUrl(currScreen);

            break;

        case 15: // home
            showScreen(1000);

            break;

        case 19: // save
            applySelection(currScreen);

            break;

        case 11: // back
            // Back from the animation screen (3021) caches its state first through stopAnimation.
            if (screenId == 3021)
            {
                stopAnimation();
            }
            else
            {
                resumeState();
            }

            break;

        case 22: // exit
            AccuweatherMain.exitMidlet();

            break;

        case 17: // accept
            acceptTerms(currScreen);

            break;

        case 18: // decline
            declineTerms(currScreen);

            break;

        case 23: // set location
            setDefaultLocation(currScreen);

            break;

        case 25: // delete
            deleteLocation(currScreen);

            break;

        case 26: // edit
            // Edit returns at once; the snapshot pushed above stays on the stack.
            return;

        case 24: // add
            addLocation(currScreen);

            break;

        case 28:
            onOk(currScreen);

            break;

        case 61: // skip
            // Skip runs the same first-run check that decides between the main screen and screen
            // 1005.
            checkAndEnter(currScreen);

            break;
        }
    }

    /**
     * Saves the current image and menu on the stack, records this screen in lastScreenId for
     * popHistory, and builds a fresh list named from the localized "Days" choices. contentUrl
     * holds entries split by "|", each split by "$" into an integer, a label, an integer and a
     * value; the list is shown as screen 1024 and primaryPage is dropped afterwards.
     */
    public final void showDaysList(int navSource, String contentUrl)
    {
        Vector vct = new Vector();
        vct.addElement(new ImageHolder(imageItem));
        vct.addElement(new ListData(primaryPage));

        // primaryPage is replaced only after its copy has been stored in vct.
        primaryPage = ListData.getInstance();
        NavigationStack.getInstance().push(screenId, vct);
        lastScreenId = screenId;

        String[] items = RecordParser.split(contentUrl, "|");
        primaryPage.name = LocalizedMenus.pickLocalized(
                "Days|Días|Tage|Jours|Giorni");

        int n = items.length;
        primaryPage.allocate(n);

        for (int i = 0; i < n; i++)
        {
            String[] fields = RecordParser.split(items[i] + "$", "$");

            // A null field gets a default so parseInt and add always receive values: integer
            // fields become "-1", so parseInt gives -1, and text fields become empty.
            if (fields[0] == null)
            {
                fields[0] = "-1";
            }

            if (fields[1] == null)
            {
                fields[1] = "";
            }

            if (fields[2] == null)
            {
                fields[2] = "-1";
            }

            if (fields[3] == null)
            {
                fields[3] = "";
            }

            primaryPage.add(Integer.parseInt(fields[0]), fields[1],
                Integer.parseInt(fields[2]), fields[3]);
        }

        showSelectorScreen(primaryPage, 1024,
            LocalizedMenus.loadCommandSet(1024));
        primaryPage = null;
    }

    /**
     * Builds the items.
     *
     * @param scrIndex the screen id
     * @return the result
     */
    public final Vector buildItems(int scrIndex)
    {
        // Snapshots only list screens 3000 to 3003, as copies of both lists, and weather screens
        // 3010 and 3011, as the weather holder plus a copy of the item list; every other id gets
        // an empty Vector. The element order matches what restoreScreen reads back for the same
        // ids.
        Vector v = new Vector();

        switch (scrIndex)
        {
        case 3000:
        case 3001:
        case 3002:
        case 3003:
            v.addElement(new ListData(primaryPage));
            v.addElement(new ListData(secondaryPage));

            break;

        case 3010:
        case 3011:
            v.addElement(weatherItem);
            v.addElement(new ListData(primaryPage));
        }

        return v;
    }

    public final void requestPage(int navSource, String contentUrl)
    {
        // Only the satellite screen 1071 saves its image and menu on the stack and records
        // lastScreenId, so popHistory can unwind to it once the reply is shown.
        if (navSource == 1071)
        {
            Vector vct = new Vector(2);
            vct.addElement(new ImageHolder(imageItem));
            vct.addElement(new ListData(primaryPage));

            lastScreenId = screenId;
            NavigationStack.getInstance().push(screenId, vct);
        }

        openUrl(navSource, contentUrl);
    }

    /**
     * Starts or resumes an animation. cachedItems element 0 is a default state stored the first
     * time; element 1, once present, is a stored animation state that is shown directly without a
     * new request. The current screen is pushed unless it already is the animation screen 3021.
     */
    public final void playAnimation(int navSource, String contentUrl)
    {
        Vector vct = new Vector();
        Vector vct1 = new Vector();

        if ((LocalizedMenus.cachedItems == null) ||
                (LocalizedMenus.cachedItems.size() == 0))
        {
            //default/initial vector
            vct.addElement(
                    new ImageHolder(imageItem));
            vct.addElement(
                    new ListData(primaryPage));
            // The default entry is only added when the cache is empty, so later calls keep the
            // first saved state.
            LocalizedMenus.cachedItems.addElement(vct);
        }

        //add current state to stack so that forward navigation is
        // possible
        if (screenId != 3021)
        {
            vct1.addElement(new ImageHolder(imageItem));
            vct1.addElement(new ListData(primaryPage));
            NavigationStack.getInstance().push(screenId, vct1);
        }

        // A second cache entry exists after stopAnimation or resumeState has stored the animation
        // state; with only the default entry the frames are requested from the server.
        if (LocalizedMenus.cachedItems.size() > 1)
        {
            vct1 = (Vector) LocalizedMenus.cachedItems.elementAt(1);

            imageItem = (ImageHolder) vct1.elementAt(0);
            primaryPage = (ListData) vct1.elementAt(1);
            showImageScreen(navSource, imageItem.images, null,
                imageItem.frameIndex, imageItem.description, imageItem.title,
                primaryPage);
        }
        else
        {
            openUrl(navSource, contentUrl);
        }
    }

    /**
     * Caches the current image state and returns with screen
     * id 3021.
     */
    public final void stopAnimation()
    {
        // Stores the animation state as the second cache entry when only the default one exists,
        // so a later play resumes from it; screenId 3021 makes resumeState treat the current
        // screen as the animation screen.
        Vector vct = new Vector();

        if ((LocalizedMenus.cachedItems == null) ||
                (LocalizedMenus.cachedItems.size() == 1))
        {
            vct.addElement(
                    new ImageHolder(imageItem));
            vct.addElement(
                    new ListData(primaryPage));
            LocalizedMenus.cachedItems.addElement(vct);
        }

        screenId = 3021;

        resumeState();
    }

    /**
     * Only acts on the location list 1013, where the first form item is the location menu. An
     * entry with code 0 is refused with the localized default-location message; any other entry
     * goes to confirmation screen 1062.
     */
    public final void deleteLocation(int currScreen)
    {
        switch (currScreen)
        {
        case 1013:
            ScrollMenu menuItem = (ScrollMenu) listForm.items.elementAt(0);
            // The record is kept in locationToDelete because the confirmation screen reads its
            // index (field 11) after this list is gone.
            locationToDelete = RecordParser.split(menuItem.getValue(), "|");

            int locIndex = menuItem.getCode();

            if (locIndex == 0)
            {
                showMessage(currScreen,
                    LocalizedMenus.pickLocalized(
                        LocalizedMenus.defaultLocationError));
            }
            else
            {
                // ask for confirmation before the location is removed
                showScreen(1062);
            }

            break;
        }
    }

    /**
     * On confirmation screen 1062, removes the stored location whose index is field 11 of the
     * record saved by deleteLocation, records that index in LocalizedMenus, and shows the rebuilt
     * location list.
     */
    public final void confirmDelete(int currScreen)
    {
        int delIndex = 0;

        switch (currScreen)
        {
        case 1062: // Confirm delete location
            // removedLocation records the removed index so that a later refresh can remove the
            // same location.
            delIndex = Integer.parseInt(locationToDelete[11]);

            //update cache index values
            LocalizedMenus.removedLocation = delIndex;

            //update persistent data
            AppStorage.removeLocation(delIndex);

            // popState drops the entry that dispatchCode pushed for this yes command before the
            // list is shown again.
            NavigationStack.getInstance().popState();

            showScreen(1013);

            break;
        }
    }

    /**
     * Declining on 1062 drops the entry pushed for this command and shows the location list
     * unchanged.
     */
    public final void onNo(int currScreen)
    {
        switch (currScreen)
        {
        case 1062: //Cancel delete location
            NavigationStack.getInstance().popState();

            showScreen(1013);

            break;
        }
    }

    /**
     * Yes only has an effect on the delete confirmation 1062.
     */
    public final void onYes(int currScreen)
    {
        switch (currScreen)
        {
        case 1062:
            confirmDelete(currScreen);

            break;
        }
    }

    /**
     * Only on screen 1074: the purchase URL is passed to platformRequest when set; a null URL does
     * nothing and exceptions are swallowed.
     */
    public final void openPurchaseUrl(int currScreen)
    {
        switch (currScreen)
        {
        case 1074:

            if (AccuweatherMain.purchaseUrl != null)
            {
                try
                {
                    AccuweatherMain.instance.platformRequest(AccuweatherMain.purchaseUrl);
                }
                catch (Exception e)
                {
                }
            }

            break;
        }
    }

    /**
     * Removes any artifacts from previous screens and moves
     * back to last state
     */
    public final void resumeState()
    {
        // The transient holders are cleared so the resumed screen does not show data from the one
        // being left.
        currentItem = null;
        textItem = null;
        weatherItem = null;

        int pendingId = 0;

        //loads the top of the stack value
        pendingId = NavigationStack.getInstance().peekInt();

        // A top id of 0 means there is nothing to go back to, so the midlet is closed through
        // action 3.
        if (pendingId == 0)
        {
            // Nothing to resume, exit
            handleAction(3);

            return;
        }

        // A splash entry 1004 is discarded so back never returns to the splash.
        if (pendingId == 1004)
        {
            NavigationStack.getInstance().popState();
        }

        if (pendingId == 1006)
        {
            pendingId = NavigationStack.getInstance().peekInt();

            // Since 1007 differs from 1013, this reads as any screen but 1013; for example back
            // from 1007 with locationListOrigin 2 shows the location list 1013.
            if (((screenId != 1013) || (screenId == 1007)) &&
                    ((LocalizedMenus.locationListOrigin == 1) ||
                        (LocalizedMenus.locationListOrigin == 2)))
            {
                showScreen(1013);

                return;
            }
        }

        if (((messageSourceId == 1013) && (screenId == 1003)))
        {
            showScreen(1013);

            return;
        }

        // locationListOrigin records which main screen the location list was entered from: 1 means
        // 1009 and 2 means 1000.
        if (((LocalizedMenus.pausedState == 0) && (screenId == 1013)))
        {
            if (LocalizedMenus.locationListOrigin == 1)
            {
                showScreen(1009);

                return;
            }

            if (LocalizedMenus.locationListOrigin == 2)
            {
                showScreen(1000);

                return;
            }
        }

        // An entry for the message screen 1003 is removed first, so the pop below returns the
        // screen that was shown before the message.
        if (pendingId == 1003)
        {
            NavigationStack.getInstance().popState();
        }

        // Each stack entry is a Vector with the screen id as an Integer at element 0 and the saved
        // holders, possibly null, at element 1.
        Vector v = NavigationStack.getInstance().popState();

        int targetId = ((Integer) v.elementAt(0)).intValue();

        // The current image state is added as the second cache entry when only the default entry
        // exists. playAnimation reads that second entry to resume the animation.
        if ((screenId == 3021) && (LocalizedMenus.cachedItems.size() == 1))
        {
            Vector v1 = new Vector();
            v1.addElement(new ImageHolder(imageItem));
            v1.addElement(new ListData(primaryPage));
            LocalizedMenus.cachedItems.addElement(v1);
        }

        // Leaving the delete confirmation always restores the popped entry from its saved holders.
        if (screenId == 1062)
        {
            restoreScreen(targetId, (Vector) v.elementAt(1));

            return;
        }

        // Only dynamic screens above 2000 whose id matches the peeked one are rebuilt from saved
        // holders; for example an entry 3010 holding an ItemList and a ListData is redrawn without
        // a request, while an entry 1013, or any entry reached after the 1003 pop above, goes
        // through showScreen.
        if ((targetId == pendingId) && (targetId > 2000))
        {
            restoreScreen(targetId, (Vector) v.elementAt(1));
        }
        else
        {
            showScreen(targetId);
        }
    }

    /**
     * Rebuilds a screen from the holders saved for it; a null Vector or an id without a case shows
     * nothing. The element order has to match the push: two lists for 3000 to 3003, weather holder
     * then list for 3010 and 3011, image holder then list for the image screens.
     */
    public final void restoreScreen(int targetId, Vector vct)
    {
        if (vct != null)
        {
            switch (targetId)
            {
            case 1062: // delete location page
                textItem = (TextHolder) vct.elementAt(0);
                primaryPage = (ListData) vct.elementAt(1);

                showMessageScreen(targetId, textItem.title,
                    textItem.text, primaryPage);

                break;

            case 3000:
            case 3001:
            case 3002:
            case 3003:
                primaryPage = (ListData) vct.elementAt(0);
                secondaryPage = (ListData) vct.elementAt(1);

                showSelectorScreen(primaryPage, targetId, secondaryPage);

                break;

            case 3010:
            case 3011:
                weatherItem = ((ItemList) vct.elementAt(0));
                primaryPage = (ListData) vct.elementAt(1);

                if (primaryPage == null)
                {
                    // A weather screen saved without a menu gets its standard command set from
                    // LocalizedMenus.
                    primaryPage = LocalizedMenus.loadCommandSet(targetId);
                }
                
                showImageForm(targetId, weatherItem.icons, weatherItem.titles,
                    weatherItem.subtitles, weatherItem.codes, primaryPage);

                break;

            case 1071:
            case 3021:
            case 3025:
            case 3026:
            case 3027:
            case 3028:
            case 3029:
                imageItem = (ImageHolder) vct.elementAt(0);
                primaryPage = (ListData) vct.elementAt(1);

                showImageScreen(targetId, imageItem.images, null,
                    imageItem.frameIndex, imageItem.description, imageItem.title,
                    primaryPage);
            }
        }
    }

    public final void addLocation(int currScreen)
    {
        switch (currScreen)
        {
        case 1013:

            // A new location is only searched for while fewer than locationLimit locations are
            // stored; at the limit a localized error message is shown instead.
            if (LocationManager.countLocations() < LocalizedMenus.locationLimit)
            {
                showScreen(1005);
            }
            else
            {
                showMessage(currScreen,
                    LocalizedMenus.pickLocalized(
                        LocalizedMenus.locationLimitError));
            }

            break;
        }
    }

    /**
     * Initialises the stored settings, then opens the main screen when at least one location is
     * stored and screen 1005 otherwise.
     */
    public final void checkAndEnter(int currScreen)
    {
        SettingsStore ss = new SettingsStore();
        ss.initSettings();

        int num = LocationManager.countLocations();

        if (num >= 1)
        {
            NavigationStack.getInstance().pushInt(1000);
            instance.showScreen(1000);
        }
        else
        {
            instance.showScreen(1005);
        }
    }

    public final void acceptTerms(int navSource)
    {
        switch (navSource)
        {
        // Accepting the terms on 1001 stores an "accept" record holding "1" in UTF-8; a failed
        // save is ignored and the splash still starts.
        case 1001:
            try
            {
                // save for access later
                RecordStoreUtil.saveRecord("accept", "1".getBytes("UTF-8"));
            }
            catch (Exception e1)
            {
            }

            splash = new Splash(this);
            splash.startSplash();

            break;
        }
    }

    /**
     * Declining the terms on 1001 closes the midlet through action 3.
     */
    public final void declineTerms(int navSource)
    {
        switch (navSource)
        {
        case 1001:
            handleAction(3);

            break;
        }
    }

    /**
     * Saves the chosen radio index of a settings screen under the key tied to that screen: 1020
     * uses 1, 1026 uses 2, 1017 uses 3, 1018 uses 4, 1015 uses 5 and 1025 uses 6. For example the
     * third option on 1017 stores value 2 under key 3.
     */
    public final void applySelection(int navSource)
    {
        switch (navSource)
        {
        case 1015:
            // Screen 1015 also clears the shared cancel and carousel menu commands, then falls
            // through into the common save below.
            LocalizedMenus.cancelCommand = null;
            ImageCarousel.menuCommand = null;

        case 1017:
        case 1018:
        case 1020:
        case 1025:
        case 1026:

            RadioGroup group;
            group = (RadioGroup) listForm.items.elementAt(0);

            int selectedIndex = group.selectedIndex;
            int keyId = 0;

            switch (navSource)
            {
            case 1017:
                keyId = 3;

                break;

            case 1015:
                keyId = 5;

                break;

            case 1026:
                keyId = 2;

                break;

            case 1018:
                keyId = 4;

                break;

            case 1025:
                keyId = 6;

                break;

            case 1020:
                keyId = 1;

                break;
            }

            // A negative index means nothing is selected, so no setting is written, but the screen
            // still returns to 1009.
            if (selectedIndex >= 0)
            {
                // Save the chosen setting
                settingsStore = new SettingsStore();
                settingsStore.setSetting(keyId, selectedIndex);
                settingsStore = null;
            }

            // The two pops discard the entry pushed by this save command and the one below it
            // before the settings screen is rebuilt.
            NavigationStack.getInstance().popState();
            NavigationStack.getInstance().popState();

            // Resources are reloaded for settings.langId before 1009 is drawn again.
            LocalizedMenus.loadResource(settings.langId);

            showScreen(1009);

            break;
        }
    }

    public final void onCancel(int navSource)
    {
        switch (navSource)
        {
        // Cancel on screen 1002 closes the midlet; on every other screen it goes back through
        // resumeState.
        case 1002:
            handleAction(3);

            break;

        case 3001:
            resumeState();

            break;

        default:
            resumeState();
        }
    }

    /**
     * On the location list, makes the chosen entry the stored default using field 11 of its
     * record, then selects that location and goes back. An entry with code 0 returns at once
     * without changes.
     */
    public final void setDefaultLocation(int navSource)
    {
        switch (navSource)
        {
        case 1013: // select default location

            ScrollMenu menuItem = (ScrollMenu) listForm.items.elementAt(0);

            if (menuItem.getCode() != 0)
            {
                String[] fields = RecordParser.split(menuItem.getValue(), "|");

                // set the selected location as the new default
                int deftLoc = Integer.parseInt(fields[11]);
                AppStorage.setDefaultLocation(deftLoc);
            }
            else
            {
                return;
            }

            locationManager = new LocationManager();
            locationManager.selectLocation(AppStorage.getDefaultLocation());

            // locationListOrigin 3 matches neither main-screen branch in resumeState, so the plain
            // stack entry is used.
            LocalizedMenus.locationListOrigin = 3;
            resumeState();
        }
    }

    /**
     * Handles OK per screen. The message screen 1003 and screen 2099, after one extra pop, fall
     * through to resumeState; 1006 and 1051 navigate themselves and return; any other screen does
     * nothing.
     */
    public final void onOk(int navSource)
    {
        switch (navSource)
        {
        case 1003:

            break;

        case 1006:

            SettingsStore.loadUnits();

            // pickedLocation holds the record picked in handleListSelection. At least 11 fields are
            // required.
            String[] fields = RecordParser.split(LocalizedMenus.pickedLocation,
                    "|");
            int success = 0;
            // The result code of addLocation picks the next screen: 2 shows the main screen for
            // the first location or the list otherwise, 0 shows 1007, 1 shows 1052, 3 shows 1053,
            // and any other code shows nothing.
            success = AppStorage.addLocation(fields[0], fields[1], fields[2],
                    fields[3], fields[4], fields[5], fields[6], fields[7],
                    fields[8], fields[9], fields[10]);

            if (success == 2)
            {
                int initialCount = LocationManager.countLocations();

                if (initialCount <= 1)
                {
                    showScreen(1000);
                }
                else
                {
                    showScreen(1013);
                }
            }
            else if (success == 0)
            {
                // Each language reads its own pair of record fields: langId n uses field 2n+2, a
                // comma and a space, then field 2n+1, so langId 1 gives fields[4] + ", " +
                // fields[3].
                if (settings.langId == 0)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[2])
                        .append(", ").append(fields[1]).toString();
                }
                else if (settings.langId == 1)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[4])
                        .append(", ").append(fields[3]).toString();
                }
                else if (settings.langId == 2)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[6])
                        .append(", ").append(fields[5]).toString();
                }
                else if (settings.langId == 3)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[8])
                        .append(", ").append(fields[7]).toString();
                }
                else if (settings.langId == 4)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[10])
                        .append(", ").append(fields[9]).toString();
                }

                showScreen(1007);
            }
            else if (success == 1)
            {
                if (settings.langId == 0)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[2])
                        .append(", ").append(fields[1]).toString();
                }
                else if (settings.langId == 1)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[4])
                        .append(", ").append(fields[3]).toString();
                }
                else if (settings.langId == 2)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[6])
                        .append(", ").append(fields[5]).toString();
                }
                else if (settings.langId == 3)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[8])
                        .append(", ").append(fields[7]).toString();
                }
                else if (settings.langId == 4)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[10])
                        .append(", ").append(fields[9]).toString();
                }

                showScreen(1052);
            }
            else if (success == 3)
            {
                if (settings.langId == 0)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[2])
                        .append(", ").append(fields[1]).toString();
                }
                else if (settings.langId == 1)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[4])
                        .append(", ").append(fields[3]).toString();
                }
                else if (settings.langId == 2)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[6])
                        .append(", ").append(fields[5]).toString();
                }
                else if (settings.langId == 3)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[8])
                        .append(", ").append(fields[7]).toString();
                }
                else if (settings.langId == 4)
                {
                    LocalizedMenus.messagePrefix = new StringBuffer().append(fields[10])
                        .append(", ").append(fields[9]).toString();
                }

                showScreen(1053);
            }

            return;

        case 1051:

            // OK on 1051 goes to the main screen when any location is stored and to screen 1005
            // otherwise.
            if (LocationManager.countLocations() >= 1)
            {
                showScreen(1000);
            }
            else
            {
                showScreen(1005);
            }

            return;

        case 2099:
            // One entry is popped here, in addition to the pop done by resumeState below.
            NavigationStack.getInstance().popState();

            break;

        default:
            return;
        }

        resumeState();
    }

    public final void handleListSelection(int navSource)
    {
        // On the location list, select drops the entry that dispatchCode pushed and does nothing
        // else.
        if (navSource == 1013)
        {
            NavigationStack.getInstance().popState();
        }

        if (navSource == 1013)
        {
            return;
        }

        //holders for user selection values
        ScrollMenu menuItem = null;

        String cmd = null;
        int tag = 0;

        // language selection
        if (navSource == 1016)
        {
            // The first-run language list saves the numeric value of the chosen entry as the
            // language and continues to the terms screen 1001.
            SettingsStore ss = new SettingsStore();
            ss.initSettings();

            menuItem = (ScrollMenu) listForm.items.elementAt(0);
            cmd = menuItem.getValue();

            int langID = Integer.parseInt(cmd);

            if (cmd != null)
            {
                AppStorage.saveLanguage(langID);
            }
            else
            {
                System.out.println("invalied language");
            }

            showScreen(1001);

            return;
        }

        // check if menu has a ScrollMenu as the first element
        if (listForm.items.elementAt(0) instanceof ScrollMenu)
        {
            menuItem = (ScrollMenu) listForm.items.elementAt(0);
        }

        // the selected entry's code replaces the source screen id
        if (menuItem != null)
        {
            navSource = menuItem.getCode();
            tag = menuItem.getFlag();
            cmd = menuItem.getValue();
        }

        // An entry coded 1016 opens screen 1015 instead, so only the screen 1016 itself runs the
        // language-save path above.
        if (navSource == 1016)
        {
            navSource = 1015;
        }

        if (tag == 1)
        {
            openUrl(navSource, cmd);
        }
        else if ((tag == 2) || (tag == 3))
        {
            // A screen entry with target 1050 leaves the application instead of showing a screen.
            if (navSource == 1050)
            {
                AccuweatherMain.exitMidlet();
            }
            else
            {
                showScreen(navSource);
            }
        }
        else if (tag == 6)
        {
            // The picked record is kept in LocalizedMenus.pickedLocation for onOk on 1006, and its
            // localized name pair becomes the message prefix shown on confirmation screen 1006.
            SettingsStore.loadUnits();

            String[] fields = RecordParser.split(cmd, "|");
            LocalizedMenus.pickedLocation = cmd;

            if (settings.langId == 0)
            {
                LocalizedMenus.messagePrefix = new StringBuffer().append(fields[2])
                    .append(", ").append(fields[1]).toString();
            }
            else if (settings.langId == 1)
            {
                LocalizedMenus.messagePrefix = new StringBuffer().append(fields[4])
                    .append(", ").append(fields[3]).toString();
            }
            else if (settings.langId == 2)
            {
                LocalizedMenus.messagePrefix = new StringBuffer().append(fields[6])
                    .append(", ").append(fields[5]).toString();
            }
            else if (settings.langId == 3)
            {
                LocalizedMenus.messagePrefix = new StringBuffer().append(fields[8])
                    .append(", ").append(fields[7]).toString();
            }
            else if (settings.langId == 4)
            {
                LocalizedMenus.messagePrefix = new StringBuffer().append(fields[10])
                    .append(", ").append(fields[9]).toString();
            }

            showScreen(1006);
        }
        else if (tag == 10)
        {
            handleAction(3);
        }
    }

    /**
     * Shows an image screen for a list of images
     *
     * @param navSource
     * @param images
     * @param labels
     * @param headers
     * @param descriptions
     * @param actionSet
     */
    public final void showImageForm(int navSource, Image[] images,
            String[] labels, String[] headers, String[] descriptions,
            ListData actionSet)
    {
        // Fills the shared detail form from LocalizedMenus with the given image and text arrays,
        // strips commands left on the photo and list forms, and adds the command set for
        // navSource. Row highlighting is enabled only for the weather screens 3010 and 3011.
        DetailForm form = LocalizedMenus.getDetailForm();

        ListForm.getInstance().hidePopup();

        // clears out all buttons from previous screens
        if (photoForm != null)
        {
            LocalizedMenus.removeCommands(photoForm);
        }

        if (listForm != null)
        {
            LocalizedMenus.removeCommands(listForm);
        }

        form.setContent(images, labels, headers, descriptions);

        if (form != null)
        {
            if ((navSource == 3011) || (navSource == 3010))
            {
                form.textPanel.highlightEnabled = true;
            }
            else
            {
                form.textPanel.highlightEnabled = false;
            }
        }

        LocalizedMenus.removeCommands(listForm);
        form.setHeaderImage(LocalizedMenus.loadHeaderImage());

        form.setTitle(null);
        LocalizedMenus.createCommands(form, navSource, actionSet);
        showForm(form, navSource);
    }

    /**
     * Shows the screen described by the received holders.
     *
     * @param vct the received holders
     */
    public final void onDataReceived(Vector vct)
    {
        int blockType = 0;

        currentItem = null;
        textItem = null;
        imageItem = null;
        primaryPage = null;
        secondaryPage = null;
        weatherItem = null;

        // The request has finished, so its cancel command is removed from the loading form.
        LoadingForm.instance.removeCommand(LocalizedMenus.cancelCommand);

        if (vct != null)
        {
            for (int i = 0; i < vct.size(); i++)
            {
                // blockType keeps the value of the last holder that sets it, and that value picks
                // the screen shown after the loop.
                currentItem = (ItemBase) vct.elementAt(i);

                if (currentItem instanceof TextHolder)
                {
                    // Text message
                    textItem = (TextHolder) currentItem;
                    blockType = currentItem.blockType;
                }
                else if (currentItem instanceof ImageHolder)
                {
                    // Image based info
                    imageItem = (ImageHolder) currentItem;
                    blockType = currentItem.blockType;
                }
                else if (currentItem instanceof ListData)
                {
                    // blockType 4 marks a command set. Any other menu is the main item list.
                    if (currentItem.blockType == 4)
                    {
                        // command actionset
                        secondaryPage = (ListData) currentItem;
                    }
                    else if (currentItem.blockType == 12)
                    {
                        primaryPage = (ListData) currentItem;
                        blockType = currentItem.blockType;
                        // The holder right after a blockType 12 menu is skipped by the extra
                        // increment, so it never sets any of the fields below.

                        // Skip the next element
                        i++;
                    }
                    else
                    {
                        //primary item set
                        primaryPage = (ListData) currentItem;
                        blockType = currentItem.blockType;
                    }
                }
                else if (currentItem instanceof ByteData)
                {
                    blockType = currentItem.blockType;
                }
                else if (currentItem instanceof ItemList)
                {
                    weatherItem = (ItemList) currentItem;
                    blockType = currentItem.blockType;
                }
            }

            //if no primary page was set, use the command set
            if ((primaryPage == null) && (secondaryPage != null))
            {
                primaryPage = secondaryPage;
                secondaryPage = null;
            }

            // screen ids taken from the last received holder
            int startScreenId = currentItem.startScreen;
            int endScreenId = currentItem.endScreen;

            // A satellite reply carrying an image empties the animation cache, so the next play
            // stores a new default entry.
            if (startScreenId == 1071)
            {
                if (imageItem != null)
                {
                    LocalizedMenus.cachedItems.removeAllElements();
                    System.gc();
                }
            }

            // blockType is taken from the last holder that sets it. A command set (blockType 4)
            // never sets it, so a reply holding only a command set shows nothing.
            switch (blockType)
            {
            // Block types 12 and 1 both show the list on the holder's end screen; only type 1 then
            // unwinds the stack with popHistory.
            case 12:

                // for showing a list result
                if (primaryPage != null)
                {
                    showSelectorScreen(primaryPage, endScreenId,
                        secondaryPage);
                }

                break;

            case 1:

                // for showing a list result
                if (primaryPage != null)
                {
                    showSelectorScreen(primaryPage, endScreenId,
                        secondaryPage);
                    popHistory();
                }

                break;

            case 2:

                // Text message
                if (textItem != null)
                {
                    // With pendingRefresh set, the text reply removes the location recorded in
                    // LocalizedMenus.removedLocation and goes back instead of showing the message.
                    if (pendingRefresh)
                    {
                        AppStorage.removeLocation(
                            LocalizedMenus.removedLocation);

                        resumeState();
                    }
                    else
                    {
                        showMessageScreen(endScreenId, textItem.title,
                            textItem.text, primaryPage);
                    }
                }

                break;

            case 3:

                if (imageItem != null)
                {
                    // without an image index, fall back to a bundled
                    // legend image for the selected units
                    if (imageItem.imageIndex == 0)
                    {
                        // The legend depends on the end screen and units: 3025 or 3026 use Celsius
                        // or Fahrenheit, 3027 precipitation, 3028 wind and 3029 UV. For example
                        // 3028 with windUnits 1 loads "/windmi.png"; other end screens or a failed
                        // load leave images[0] null.
                        String bgImage = "";

                        if ((imageItem.endScreen == 3025) ||
                                (imageItem.endScreen == 3026))
                        {
                            if (settings.tempUnits == 0)
                            {
                                bgImage = "/tempc.png";
                            } // Celsius
                            else
                            {
                                bgImage = "/tempf.png";
                            } // Fahrenheit
                        }

                        if ((imageItem.endScreen == 3029)) //UV
                        {
                            bgImage = "/uv.png";
                        }

                        if ((imageItem.endScreen == 3027))
                        {
                            if (settings.otherUnits == 1)
                            {
                                bgImage = "/precipen.png";
                            } // English
                            else
                            {
                                bgImage = "/precipmetric.png";
                            } // Metric
                        }

                        if ((imageItem.endScreen == 3028))
                        {
                            if (settings.windUnits == 2)
                            {
                                bgImage = "/windms.png";
                            } // Metric
                            else if (settings.windUnits == 1)
                            {
                                bgImage = "/windmi.png";
                            } // English
                            else
                            {
                                bgImage = "/windkm.png";
                            } // Metric
                        }

                        if (bgImage.trim().length() > 0)
                        {
                            try
                            {
                                imageItem.images[0] = Image.createImage(
                                        bgImage);
                            }
                            catch (Exception ne)
                            {
                                imageItem.images[0] = null;
                            }
                        }
                        else
                        {
                            imageItem.images[0] = null;
                        }
                    }

                    // The animation screen 3021 shows its frames with the description "0000".
                    if (endScreenId == 3021)
                    {
                        Image[] imgs = null;

                        // When the reply itself comes from screen 3021, a new array one longer
                        // than the frames gets the third image of the first image holder in cache
                        // entry 0 appended; for example 4 frames become 5, with that image at
                        // index 4.
                        if (imageItem.startScreen == 3021)
                        {
                            //appends the third image of the first cached
                            // image holder
                            if ((LocalizedMenus.cachedItems != null) &&
                                    (LocalizedMenus.cachedItems.size() >= 1))
                            {
                                Vector v = (Vector) LocalizedMenus.cachedItems.elementAt(0);
                                ImageHolder image = null;

                                for (int index = 0; index < v.size(); index++)
                                {
                                    if (v.elementAt(index) instanceof ImageHolder)
                                    {
                                        image = (ImageHolder) v.elementAt(
                                                index);

                                        break;
                                    }
                                }

                                imgs = new Image[imageItem.images.length + 1];

                                for (int index = 0;
                                        index < imageItem.images.length; index++)
                                {
                                    imgs[index] = imageItem.images[index];
                                }

                                imgs[imageItem.images.length] = image.images[2];

                                imageItem.images = imgs;
                            }
                            else
                            {
                                imgs = imageItem.images;
                            }
                        }
                        else
                        {
                            imgs = imageItem.images;
                        }

                        showImageScreen(endScreenId, imgs, null,
                            imageItem.frameIndex, "0000", imageItem.title,
                            primaryPage);

                        if (endScreenId != 3021)
                        {
                            popHistory();
                        }
                    }
                    else
                    {
                        // Any other image screen is shown with its own description and the stack
                        // is unwound to lastScreenId.
                        showImageScreen(endScreenId, imageItem.images, null,
                            imageItem.frameIndex, imageItem.description,
                            imageItem.title, primaryPage);

                        popHistory();
                    }
                }

                break;

            // Block types 10 and 13 are handled alike: the weather holder is shown as a detail
            // form and the stack is unwound.
            case 10:

                // Weather Data
                if (weatherItem != null)
                {
                    showImageForm(endScreenId, weatherItem.icons,
                        weatherItem.titles, weatherItem.subtitles,
                        weatherItem.codes, primaryPage);
                    popHistory();
                }

                break;

            case 13:

                // Weather Data
                if (weatherItem != null)
                {
                    showImageForm(endScreenId, weatherItem.icons,
                        weatherItem.titles, weatherItem.subtitles,
                        weatherItem.codes, primaryPage);
                    popHistory();
                }

                break;
            }
        }
    }

    /**
     * Builds the request from the settings query string and contentUrl and posts it to the server
     * URL. Screens 3001 and 1002 put "data_type=3001" and "data_type=3000" in front; for example
     * 1002 with contentUrl "&x=1" sends "data_type=3000", then the query string, then "&x=1". A
     * null contentUrl adds nothing.
     */
    public final void openUrl(int navSource, String contentUrl)
    {
        Runtime rt = Runtime.getRuntime();
        // Garbage collection is requested before each request, since a reply can bring large
        // images.
        rt.gc();

        urlBuffer = new StringBuffer();

        switch (navSource)
        {
        case 3001:
            {
                urlBuffer.append("data_type=3001");
                urlBuffer.append(SettingsStore.buildQueryString());
                if (contentUrl != null)
                {
                    urlBuffer.append(contentUrl);
                }
            }
            break;
            
        case 1002:
            {
                urlBuffer.append("data_type=3000");
                urlBuffer.append(SettingsStore.buildQueryString());
                if (contentUrl != null)
                {
                    urlBuffer.append(contentUrl);
                }
            }
            break;
            
        default:
            {
                urlBuffer = new StringBuffer(SettingsStore.buildQueryString());

                if (contentUrl != null)
                {
                    urlBuffer.append(contentUrl);
                }
            }
        }

        postRequest(urlBuffer, AccuweatherMain.serverUrl, display);
    }

    /**
     * Pops the navigation stack back to lastScreenId, if that
     * screen is on the stack.
     */
    public final void popHistory()
    {
        int tracker;

        NavigationStack.getInstance();

        if ((lastScreenId != 0) &&
                (NavigationStack.intStack.search(new Integer(lastScreenId)) != -1))
        {
            do
            {
                tracker = NavigationStack.getInstance().peekInt();
                NavigationStack.getInstance().popState();
            }
            while (
                (tracker != lastScreenId) &&
                    !NavigationStack.intStack.empty()
            );

            // screenId is taken from the new top entry so later commands act on the screen now at
            // the top.
            Vector v = NavigationStack.getInstance().peekVector();

            // current screen from top of stack
            if ((v != null) && (v.size() > 0))
            {
                screenId = ((Integer) v.elementAt(0)).intValue();
            }

            // lastScreenId is reset so a later reply does not unwind the stack again.
            lastScreenId = 0;
        }

        System.gc();
    }
}
