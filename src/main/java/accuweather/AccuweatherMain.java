/*
 * Entry point of the application: it keeps the display, its own instance and the JAD property
 * values in static fields that the rest of the app reads, and passes lifecycle events to a
 * WeatherNavigator built once in the constructor. startApp copies the properties and then hands
 * action 1 to the navigator. pauseApp cancels a running fetch thread, stops the carousel, popup
 * and scrolling, hands action 2 to the navigator and then reports the pause. destroyApp stops the
 * same UI pieces and reports destruction, and exitMidlet sends action 3 through the navigator. The
 * constructor must run before any of these, because navigator is null until then.
 */
package accuweather;

import com.pelderen.form.ListForm;
import com.pelderen.form.LoadingForm;
import com.pelderen.handler.HttpFetcher;
import com.pelderen.widget.ScrollMenu;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AccuweatherMain extends MIDlet {
    public static Display display;

    public static AccuweatherMain instance = null;

    /**
     * Set only in the constructor; exitMidlet and the lifecycle methods dereference it.
     */
    private static WeatherNavigator navigator = null;

    public static String serverUrl = "";

    public static String devId = "";

    public static String appVersion = "";

    public static String langSupport = "";

    public static String apiKey = "";

    public static String purchaseUrl = "";

    public static int appType = 1;

    public static boolean rmsReverse = false;

    public AccuweatherMain() {
        super();
        display = Display.getDisplay(this);
        instance = this;
        navigator = new WeatherNavigator(display);
    }

    public final void startApp() {
        // getAppProperty returns null for a missing key, so each of these fields can become null
        // and lose its empty-string default.
        serverUrl = getAppProperty("URL");

        devId = getAppProperty("dev_id");

        appVersion = getAppProperty("version_no");

        langSupport = getAppProperty("lang_support");

        apiKey = getAppProperty("3SK");

        purchaseUrl = getAppProperty("purchase_url");

        // Reset on every start, and startApp runs again after a pause.
        LocalizedMenus.menuResourceText = null;

        String rmsReverseText = getAppProperty("rms_reverse");

        // getAppProperty returns null when the key is absent; a JAD without rms_reverse counts as
        // false.
        if (rmsReverseText != null && rmsReverseText.toLowerCase().equals("true")) {
            rmsReverse = true;
        } else {
            rmsReverse = false;
        }
        
        navigator.handleAction(1);

    }

    public final void pauseApp() {
        // A fetch is cancelled only when HttpFetcher.thread exists and is still alive; an absent
        // or finished thread leaves cancelPending false.
        boolean cancelPending = true;

        if (HttpFetcher.thread != null) {
            if (HttpFetcher.thread.isAlive()) {
                cancelPending = true;
            } else {
                cancelPending = false;
            }
        } else {
            cancelPending = false;
        }

        if (cancelPending) {
            // The cancelled flag is set before the interrupt. A failing interrupt is only logged,
            // so the remaining pause steps still run.
            HttpFetcher.cancelled = true;

            LoadingForm.instance.removeCommand(LocalizedMenus.cancelCommand);

            try {
                HttpFetcher.thread.interrupt();
            } catch (Exception err) {
                err.printStackTrace();
            }

        }

        // The carousel animation is stopped before notifyPaused tells the system the MIDlet is
        // paused.
        MainForm.resetWidget();

        ListForm.getInstance().hidePopup();

        navigator.handleAction(2);

        if (ScrollMenu.instance != null) {
            ScrollMenu.instance.stopScroll();
        }

        notifyPaused();

    }

    /**
     * Unlike pauseApp, this leaves a running fetch thread alone, does not call the navigator and
     * ignores unc.
     */
    public final void destroyApp(boolean unc) throws MIDletStateChangeException {
        MainForm.resetWidget();
        ListForm.getInstance().hidePopup();

        if (ScrollMenu.instance != null) {
            ScrollMenu.instance.stopScroll();
        }

        notifyDestroyed();
    }

    public static final void exitMidlet() {
        navigator.handleAction(3);
    }
}
