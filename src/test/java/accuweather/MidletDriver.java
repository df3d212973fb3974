package accuweather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.pelderen.form.BaseForm;
import com.pelderen.form.ListForm;
import com.pelderen.form.LoadingForm;
import com.pelderen.widget.ScrollMenu;
import com.pelderen.handler.RecordStoreUtil;
import com.pelderen.widget.TextPanel;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import weatherserver.WeatherServer;

/** Starts the MIDlet in MicroEmulator's Headless host and drives it through its own handlers. */
final class MidletDriver {

    /**
     * Relative to the working directory, so the tests run from the project root.
     */
    static final String JAD = "src/main/jad/weather.jad";

    /** What the host logged, such as the URLs the MIDlet hands to it. */
    static final StringBuffer HOST_LOG = new StringBuffer();

    private MidletDriver() {
    }

    /** Starts the MIDlet as the host does, with the project's JAD; the record stores start empty. */
    static void start() {
        start(JAD);
    }

    static void start(String jad) {
        // Tests read the MIDlet's static fields, so its classes must be the ones the test
        // classpath loads.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, "accuweather.AccuweatherMain"});
        // Each start adds another appender, so a message can be logged more than once; checks only
        // look for a text being present.
        Logger.addAppender(event -> HOST_LOG.append(event.getMessage()).append('\n'));
    }

    /** Empties every record store, as on a phone that never ran the MIDlet. */
    static void wipeStores() throws Exception {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when no store exists.
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    /**
     * Split on '|': region code, then country and city for languages 0 to 4, in the order of
     * addLocation's arguments.
     */
    static final String BERLIN = "DE-BER|Germany|Berlin|Alemania|Berlín|Deutschland|Berlin|Allemagne|Berlin|Germania|Berlino";
    static final String PARIS = "FR-PAR|France|Paris|Francia|París|Frankreich|Paris|France|Paris|Francia|Parigi";

    /** Starts the server stand-in of stubs/ on the port of the JAD's URL. */
    static WeatherServer startServer() throws Exception {
        return WeatherServer.start(Path.of(JAD), Path.of("stubs/weather-data.txt"));
    }

    /**
     * Sets the MIDlet up as after its first run, with the terms accepted and these locations saved
     * through its own storage code (the last one is the default), and starts it again on the main screen.
     */
    static void startAt(String... locations) throws Exception {
        wipeStores();
        // The stores were just wiped, so the preferences are written before loadUnits reads them.
        new SettingsStore().ensurePreferences();
        SettingsStore.loadUnits();
        // The accept record marks the terms as accepted, so the restart goes past the terms
        // screen.
        RecordStoreUtil.saveRecord("accept", "1".getBytes());
        for (String location : locations) {
            String[] f = location.split("\\|");
            AppStorage.addLocation(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
        }
        // The MIDlet already runs in the host; restarting it makes it read the new stores.
        restart();
        await(1000);
    }

    /** The text of the current message screen. */
    static String message() throws Exception {
        Field text = TextPanel.class.getDeclaredField("text");
        text.setAccessible(true);
        // TextPanel's text field is private, so reflection reads it.
        return (String) text.get(WeatherNavigator.instance.messageWidget);
    }

    /** Waits up to five seconds for the host to log the text; true once it has. */
    static boolean hostLogged(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (HOST_LOG.indexOf(text) < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a text logged right at the deadline still counts.
        return HOST_LOG.indexOf(text) >= 0;
    }

    /** Starts the MIDlet again after a pause, as the host does. */
    static void restart() {
        // Calls startApp on the running instance; no new MIDlet is created.
        AccuweatherMain.instance.startApp();
    }

    static boolean midletRunning() {
        return MIDletBridge.getCurrentMIDlet() == AccuweatherMain.instance;
    }

    /** Waits up to ten seconds for the navigator to show the screen with its commands. */
    static void await(int screenId) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            settle();
            // A screen counts as shown only with the id set, a displayable other than the loading
            // form current, and commands present. Otherwise a press could reach the screen before.
            if (WeatherNavigator.screenId == screenId && current() != null && !(current() instanceof LoadingForm)
                && !commands().isEmpty()) {
                // A short wait and a second settle let the screen's own pending changes finish
                // before the test acts.
                Thread.sleep(50);
                settle();
                break;
            }
            Thread.sleep(20);
        }
        // On a timeout this reports the screen id that was reached instead.
        assertEquals(screenId, WeatherNavigator.screenId);
    }

    /** Waits until the host has handled every screen change asked for so far. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opens once they are
        // handled; the five-second cap keeps a stuck display from hanging the test.
        AccuweatherMain.display.callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    static Displayable current() {
        return AccuweatherMain.display.getCurrent();
    }

    @SuppressWarnings("unchecked")
    static Vector<Command> commands() throws Exception {
        // getCommands is not public on Displayable, so reflection gets it.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<Command>) m.invoke(current());
    }

    /** Presses the command of the current screen that has this label. */
    static void press(String label) throws Exception {
        Command found = null;
        // With several commands of one label, the last one is pressed.
        for (Command c : commands()) {
            if (c.getLabel().equals(label)) {
                found = c;
            }
        }
        assertNotNull(found, "no command " + label + " on screen " + WeatherNavigator.screenId);
        WeatherNavigator.instance.commandAction(found, current());
    }

    /** Releases a key with this game action on the current form. */
    static void key(int gameAction) {
        // The current screen must be a BaseForm, or the cast fails.
        BaseForm form = (BaseForm) current();
        // The key code comes from the form, so the game action maps as it would on that form.
        int code = form.getKeyCode(gameAction);
        try {
            Method m = form.getClass().getMethod("keyReleased", int.class);
            m.invoke(form, code);
        } catch (Exception e) {
            // Rethrown unchecked so callers need not declare reflection exceptions.
            throw new RuntimeException(e);
        }
    }

    /** Paints the current form on an off-screen image, as the host paints the screen. */
    static void paint() throws Exception {
        Method m = current().getClass().getMethod("paint", Graphics.class);
        m.invoke(current(), Image.createImage(current().getWidth(), current().getHeight()).getGraphics());
    }

    /** Moves the list selection to the entry with this label. */
    static void choose(String label) {
        int index = ScrollMenu.instance.labels.indexOf(label);
        if (index < 0) {
            throw new AssertionError("no entry " + label + " in " + ScrollMenu.instance.labels);
        }
        // Moves down from the top, so the selection must be on the first entry when this is
        // called.
        for (int i = 0; i < index; i++) {
            ListForm.instance.keyReleased(ListForm.instance.getKeyCode(Canvas.DOWN));
        }
    }

    /** Chooses the entry and presses Select. */
    static void select(String label) throws Exception {
        choose(label);
        press("Select");
    }
}
