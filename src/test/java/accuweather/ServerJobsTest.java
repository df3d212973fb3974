/*
 * Runs each job that needs the server against the WeatherServer built from stubs/weather-data.txt.
 * The server stays up for the whole class, and the MIDlet is started once. The tests reach their
 * screens through the menus and then read the results from the navigator's weather item, from the
 * forms' widgets, and from WeatherServer.lastQuery, the query of the last request served. browseTo
 * walks the region lists down to a city's screen.
 */
package accuweather;

import static accuweather.MidletDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelderen.form.BaseForm;
import com.pelderen.widget.ImageCarousel;
import com.pelderen.widget.MarqueeLabel;
import com.pelderen.widget.ScrollMenu;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import weatherserver.WeatherServer;

/** The jobs that talk to the server, run against the stand-in of stubs/. */
class ServerJobsTest {

    /**
     * Shared by every test and stopped once, after the last one.
     */
    static WeatherServer server;

    @BeforeAll
    static void startBoth() throws Exception {
        server = startServer();
        start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * Walks through Browse by region, Europe, the country and the city, across screens 3000, 3001,
     * 3002 and 1006. Each await makes sure the list has arrived before the next choice is made.
     */
    private static void browseTo(String country, String city) throws Exception {
        select("Browse by region");
        await(3000);
        select("Europe");
        await(3001);
        select(country);
        await(3002);
        select(city);
        await(1006);
    }

    @Test
    void addLocationBrowsesTheServerListsAndStoresTheCity() throws Exception {
        wipeStores();
        restart();
        await(1016);
        select("English");
        await(1001);
        press("Accept");
        await(1005);

        browseTo("Germany", "Berlin");
        // On the city's screen, the message prefix holds the city and the country. Cancel goes
        // back to the city list without saving.
        assertEquals("Berlin, Germany", LocalizedMenus.messagePrefix);
        press("Cancel");
        await(3002);
        select("Berlin");
        await(1006);
        press("OK");
        await(1000);
        assertEquals(1, LocationManager.countLocations());

        // From the location list: the same city again is refused, another one is added to the list.
        select("Locations");
        await(1013);
        press("Add");
        await(1005);
        browseTo("Germany", "Berlin");
        press("OK");
        // Adding the same city again leads to screen 1007 instead of the list, and the count stays
        // at 1.
        await(1007);
        assertEquals(1, LocationManager.countLocations());
        press("Back");
        await(1013);
        press("Add");
        await(1005);
        browseTo("Germany", "Munich");
        press("OK");
        await(1013);
        assertEquals(2, LocationManager.countLocations());
        // The newly added city becomes the default and carries the asterisk.
        assertTrue(ScrollMenu.instance.labels.contains("*Munich, Germany"));
    }

    @Test
    void mainScreenShowsTheServersTickerAndTheClientIdGoesBack() throws Exception {
        startAt(BERLIN);
        select("Current conditions");
        await(3010);
        // After the first server reply, a client id must have been stored.
        String clientId = AppStorage.loadAccuxId();
        assertNotNull(clientId);
        press("Back");
        await(1000);
        // The ticker is read by reflection with get(null), so popup is a static field of BaseForm.
        Field popup = BaseForm.class.getDeclaredField("popup");
        popup.setAccessible(true);
        assertEquals("Berlin: 4°C, Cloudy. Tomorrow: 5°C / -1°C, Rain.", ((MarqueeLabel) popup.get(null)).text.trim());

        select("Alerts");
        await(2099);
        // The next request sends the stored id as accu_xid.
        assertTrue(WeatherServer.lastQuery.contains("&accu_xid=" + clientId + "&"));
    }

    @Test
    void currentConditionsAndForecastComeInTheChosenUnitsAndDateFormat() throws Exception {
        startAt(BERLIN);
        SettingsStore settings = new SettingsStore();
        // With settings 1 to 4 each set to 1, the reply comes in °F, mph, inches and
        // month/day/year dates, as the asserts below check.
        settings.setSetting(1, 1);
        settings.setSetting(2, 1);
        settings.setSetting(3, 1);
        settings.setSetting(4, 1);
        select("Current conditions");
        await(3010);
        ItemList item = WeatherNavigator.instance.weatherItem;
        assertEquals("39°F, Cloudy", item.subtitles[0]);
        assertTrue(item.codes[0].contains("Wind: 9 mph") && item.codes[0].contains("0.02 in"), item.codes[0]);
        press("Back");
        await(1000);

        select("Forecast");
        await(3011);
        item = WeatherNavigator.instance.weatherItem;
        // The forecast has five days, and the footer holds the city name.
        assertEquals(5, item.titles.length);
        assertEquals("Berlin", DetailForm.footerText);
        assertTrue(item.titles[0].endsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))));
        // RIGHT moves to the second day. From there, two LEFT presses go to the first day and then
        // wrap to the last, titles[4].
        key(Canvas.RIGHT);
        Field title = DetailForm.class.getDeclaredField("currentTitle");
        title.setAccessible(true);
        assertEquals(item.titles[1], title.get(current()));
        key(Canvas.LEFT);
        key(Canvas.LEFT);
        assertEquals(item.titles[4], title.get(current()));
    }

    @Test
    void mapsShowTheLegendOfTheUnitsThenPlayStopAndDays() throws Exception {
        startAt(BERLIN);
        // Wind units 2 selects the legend for those units, which is 154 pixels wide here against
        // 160 for temperature.
        new SettingsStore().setSetting(2, 2);
        select("Weather maps");
        await(1070);
        select("Wind");
        await(3028);
        ImageCarousel map = MainForm.instance.widget;
        assertEquals(154, map.footer.getWidth());
        assertEquals(1, map.frames.length);
        // Star switches the legend footer on, and pound switches the map overlay off.
        MainForm.instance.keyReleased(Canvas.KEY_STAR);
        assertTrue(ImageCarousel.footerOn);
        MainForm.instance.keyReleased(Canvas.KEY_POUND);
        assertFalse(map.overlayOn);
        press("Back");
        await(1070);

        select("Temperature");
        await(3025);
        assertEquals(160, MainForm.instance.widget.footer.getWidth());
        Image today = MainForm.instance.widget.frames[0];
        // Play requests the animation, and its reply screen 3021 holds five frames.
        press("Play");
        await(3021);
        assertEquals(5, MainForm.instance.widget.frames.length);
        // The follow-up reply (starting at 3021) brings the later days; the first map is added from the cache.
        press("Play");
        await(3021);
        assertEquals(5, MainForm.instance.widget.frames.length);
        assertSame(today, MainForm.instance.widget.frames[4]);
        paint();
        // The carousel is kept so that its timer can still be checked after the screen has
        // changed.
        ImageCarousel animation = MainForm.instance.widget;
        assertNotNull(animation.timer);
        press("Stop");
        await(3025);
        // The animation that was left is stopped, not left running on its own timer.
        assertNull(animation.timer);
        press("Days");
        await(1024);
        // Days lists five entries. The second one asks for day 1, as the end of the last query
        // shows.
        assertEquals(5, ScrollMenu.instance.labels.size());
        select((String) ScrollMenu.instance.labels.elementAt(1));
        await(3026);
        assertTrue(WeatherServer.lastQuery.endsWith("data_type=map&map=temp&day=1&"));
        press("Back");
        await(1070);
    }

    @Test
    void aRequestTheServerRefusesShowsTheCommunicationError() throws Exception {
        startAt(BERLIN);
        // Opens a request for data_type=tides directly. The server refuses it, so the error
        // message screen must follow.
        WeatherNavigator.instance.openUrl(1000, "data_type=tides&");
        await(1003);
        assertEquals("Communication error, please verify your settings or try again.", message().trim());
        press("OK");
        await(1000);
    }

    @Test
    void alertsComeAsAMessageThatOkCloses() throws Exception {
        startAt(BERLIN);
        select("Alerts");
        await(2099);
        // Alerts arrive as the message screen 2099, whose text contains the alert line, and OK
        // returns to the main menu.
        assertTrue(message().contains(": Strong wind, 55 km/h"), message());
        press("OK");
        await(1000);
    }
}
