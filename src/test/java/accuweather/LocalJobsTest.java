/*
 * Runs the main menu jobs that need no server: the info pages, the saved locations list, the
 * settings forms and the purchase hand-off to the host. The MIDlet starts once for the class. Each
 * test begins with startAt, which wipes the stores and saves its own locations, so no test relies
 * on what another left behind.
 */
package accuweather;

import static accuweather.MidletDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelderen.form.ListForm;
import com.pelderen.widget.RadioGroup;
import com.pelderen.widget.ScrollMenu;
import java.util.List;
import javax.microedition.lcdui.Canvas;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs that run from the main menu and the record stores alone. */
class LocalJobsTest {

    @BeforeAll
    static void startMidlet() {
        start();
    }

    @Test
    void infoPagesShowTheirImageAndTextScrollAndGoBack() throws Exception {
        startAt(BERLIN);
        select("Weather map");
        await(1010);
        ScrollTextForm page = ScrollTextForm.instance;
        assertEquals(120, page.image.getWidth());
        assertTrue(String.join("", page.lines).replace(" ", "").startsWith("Theweathermapshowsthefronts"));
        paint();
        key(Canvas.DOWN);
        // One DOWN press moves the text up by 40 pixels, giving an offset of -40, and one UP press
        // brings it back to 0.
        assertEquals(-40, ScrollTextForm.scrollOffset);
        paint();
        key(Canvas.UP);
        assertEquals(0, ScrollTextForm.scrollOffset);
        press("Back");
        await(1000);

        // The 10-day page takes the image of the language.
        new SettingsStore().setSetting(5, 2);
        // Setting 5 holds the language index. Here it is 2, which is Deutsch in the language
        // form's option order.
        select("10-day forecast");
        await(1073);
        assertEquals(124, ScrollTextForm.instance.image.getWidth());
        press("Home");
        await(1000);
    }

    @Test
    void savedLocationsSetTheDefaultDeleteWithConfirmAndKeepTheLimit() throws Exception {
        startAt(BERLIN, PARIS);
        select("Locations");
        await(1013);
        // startAt saves Berlin and then Paris. The last one saved is the default, listed first and
        // marked with a leading asterisk.
        assertEquals(List.of("*Paris, France", "Berlin, Germany"), ScrollMenu.instance.labels);
        choose("Berlin, Germany");
        press("Set location");
        await(1013);
        assertEquals(List.of("*Berlin, Germany", "Paris, France"), ScrollMenu.instance.labels);
        // Once Berlin is the default, the query begins with its region code and English names.
        assertTrue(SettingsStore.buildQueryString().startsWith("&region_code=DE-BER&city_name=Berlin&country_name=Germany&"));

        // Delete on the default location shows the error screen 1003 instead of asking for a
        // confirmation.
        press("Delete");
        await(1003);
        assertEquals(LocalizedMenus.pickLocalized(LocalizedMenus.defaultLocationError), message().trim());
        press("OK");
        await(1013);
        choose("Paris, France");
        press("Delete");
        // Other locations go through the Yes/No screen 1062. No keeps both entries, and Yes
        // removes Paris.
        await(1062);
        press("No");
        await(1013);
        assertEquals(2, LocationManager.countLocations());
        choose("Paris, France");
        press("Delete");
        await(1062);
        press("Yes");
        await(1013);
        assertEquals(List.of("*Berlin, Germany"), ScrollMenu.instance.labels);

        // Add opens the add-location screen 1005, and Back returns to the list without adding
        // anything.
        press("Add");
        await(1005);
        press("Back");
        await(1013);
        // With Berlin, these nine make ten stored locations, and the next Add then shows the limit
        // error.
        for (int i = 0; i < 9; i++) {
            AppStorage.addLocation("X" + i, "Land", "Town" + i, "", "", "", "", "", "", "", "");
        }
        press("Add");
        await(1003);
        assertEquals(LocalizedMenus.pickLocalized(LocalizedMenus.locationLimitError), message().trim());
    }

    @Test
    void settingsShowTheStoredValueAndSaveTheChoice() throws Exception {
        startAt(BERLIN);
        select("Settings");
        await(1009);
        select("Temperature units");
        await(1020);
        // The first item of the form is the units radio group, whose selection matches the stored
        // value of a fresh setup.
        RadioGroup units = (RadioGroup) ListForm.instance.items.elementAt(0);
        assertEquals(0, units.selectedIndex);
        paint();
        // DOWN moves to the second unit, stored as 1, which also shows up in the request query.
        key(Canvas.DOWN);
        press("Save");
        await(1009);
        assertEquals(1, WeatherNavigator.settings.tempUnits);
        assertTrue(SettingsStore.buildQueryString().contains("&temp_units=1&"));

        select("Wind units");
        await(1026);
        paint();
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        // FIRE saves the choice at once, as Save does, and returns to Settings. Preference 2 then
        // holds index 2.
        key(Canvas.FIRE);
        await(1009);
        assertEquals(2, AppStorage.loadPreference(2));

        select("Language");
        await(1015);
        assertEquals(List.of("English", "Español", "Deutsch", "Français", "Italiano"),
            List.of(((RadioGroup) ListForm.instance.items.elementAt(0)).options));
        paint();
        // From English at index 0, UP wraps to Italiano at index 4, which is stored and sent as
        // lang_id=4.
        key(Canvas.UP);
        press("Save");
        await(1009);
        assertEquals(4, AppStorage.loadPreference(5));
        assertTrue(SettingsStore.buildQueryString().contains("&lang_id=4&"));

        // The stored values come back at the next start.
        restart();
        // The restart passes the splash screen 1004 before reaching the main menu.
        await(1004);
        await(1000);
        assertEquals(1, WeatherNavigator.settings.tempUnits);
        assertEquals(2, WeatherNavigator.settings.windUnits);
    }

    @Test
    void purchaseHandsThePurchaseUrlToTheHost() throws Exception {
        startAt(BERLIN);
        select("Purchase");
        await(1074);
        // The Purchase command passes its URL to the host but, unlike Go, leaves the MIDlet
        // running on the same screen.
        press("Purchase");
        assertTrue(hostLogged("http://127.0.0.1:18080/purchase"), HOST_LOG.toString());
        assertEquals(1074, WeatherNavigator.screenId);
        assertTrue(midletRunning());
    }
}
