/*
 * Checks rules that the jobs rely on. These are how RecordParser.split treats empty and trailing
 * fields, how DetailForm.wrapText breaks a title to a pixel width, that deleting an entry listed
 * below the default keeps the default, and that queries carry the default location's names in the
 * chosen language.
 */
package accuweather;

import static accuweather.MidletDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelderen.handler.RecordParser;
import com.pelderen.widget.ScrollMenu;
import java.time.Duration;
import java.util.List;
import javax.microedition.lcdui.Font;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rules the jobs rest on: record splitting, the default location and the request's location names. */
class RulesTest {

    /**
     * The fields follow MidletDriver's location order: the region code, then a country and a city
     * for each of the five languages.
     */
    static final String ROME = "IT-ROM|Italy|Rome|Italia|Roma|Italien|Rom|Italie|Rome|Italia|Roma";

    @BeforeAll
    static void startMidlet() {
        start();
    }

    @Test
    void splitKeepsEmptyFieldsAndTheLastField() {
        // A trailing separator gives a final empty field, two separators in a row give an empty
        // middle field, and a string with no separator comes back whole.
        assertArrayEquals(new String[] {"Select", "4", "0", ""}, RecordParser.split("Select#4#0#", "#"));
        assertArrayEquals(new String[] {"a", "", "b"}, RecordParser.split("a||b", "|"));
        assertArrayEquals(new String[] {"plain"}, RecordParser.split("plain", "|"));
    }

    @Test
    void detailTitlesWrapWithinTheWidthKeepingEveryWord() {
        DetailForm form = DetailForm.getInstance();
        Font font = LocalizedMenus.boldFont;

        // The words before a word too long for a line keep their line; the long word is cut into
        // hyphenated pieces that fit.
        int width = font.stringWidth("Rain and ") + 4;
        // The width fits "Rain and " with 4 pixels to spare, which is too narrow for the long
        // word. The timeout fails the test if the wrapping never ends.
        List<String> lines = assertTimeoutPreemptively(Duration.ofSeconds(2),
            () -> form.wrapText("Rain and THUNDERSTORMSWITHHAIL", width));
        assertEquals("Rain and ", lines.get(0));
        // With hyphens and spaces removed, the joined lines must give back every letter, so no
        // piece of a word is lost.
        assertEquals("RainandTHUNDERSTORMSWITHHAIL", String.join("", lines).replace("-", "").replace(" ", ""));
        lines.forEach(line -> assertTrue(font.stringWidth(line) <= width, line + " is wider than " + width));

        // A word exactly as wide as the line fits on it.
        assertEquals(List.of("Cloudy "), assertTimeoutPreemptively(Duration.ofSeconds(2),
            () -> form.wrapText("Cloudy", font.stringWidth("Cloudy "))));
    }

    @Test
    void deletingALocationBeforeTheDefaultKeepsTheSameDefault() throws Exception {
        // Paris, saved last, is the default. Berlin is deleted while it is listed below it.
        startAt(BERLIN, ROME, PARIS);
        select("Locations");
        await(1013);
        assertEquals("*Paris, France", ScrollMenu.instance.labels.elementAt(0));
        choose("Berlin, Germany");
        press("Delete");
        await(1062);
        press("Yes");
        await(1013);
        assertEquals(List.of("*Paris, France", "Rome, Italy"), ScrollMenu.instance.labels);
        assertTrue(SettingsStore.buildQueryString().startsWith("&region_code=FR-PAR&city_name=Paris&"));
    }

    @Test
    void requestsNameTheDefaultLocationInTheCurrentLanguage() throws Exception {
        startAt(BERLIN);
        // Setting 5 is the language. Index 1 gives the Spanish names, with í sent percent-encoded
        // as its UTF-8 bytes C3 AD, and index 3 gives the French country name.
        new SettingsStore().setSetting(5, 1);
        assertTrue(SettingsStore.buildQueryString().startsWith("&region_code=DE-BER&city_name=Berl%C3%ADn&country_name=Alemania&lang_id=1&"));
        new SettingsStore().setSetting(5, 3);
        assertTrue(SettingsStore.buildQueryString().startsWith("&region_code=DE-BER&city_name=Berlin&country_name=Allemagne&lang_id=3&"));
    }
}
