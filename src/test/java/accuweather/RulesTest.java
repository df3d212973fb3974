package accuweather;

import static accuweather.MidletDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelderen.handler.RecordParser;
import com.pelderen.widget.ScrollMenu;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rules the jobs rest on: record splitting, the default location and the request's location names. */
class RulesTest {

    static final String ROME = "IT-ROM|Italy|Rome|Italia|Roma|Italien|Rom|Italie|Rome|Italia|Roma";

    @BeforeAll
    static void startMidlet() {
        start();
    }

    @Test
    void splitKeepsEmptyFieldsAndTheLastField() {
        assertArrayEquals(new String[] {"Select", "4", "0", ""}, RecordParser.split("Select#4#0#", "#"));
        assertArrayEquals(new String[] {"a", "", "b"}, RecordParser.split("a||b", "|"));
        assertArrayEquals(new String[] {"plain"}, RecordParser.split("plain", "|"));
    }

    @Test
    void deletingALocationBeforeTheDefaultKeepsTheSameDefault() throws Exception {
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
        new SettingsStore().setSetting(5, 1);
        assertTrue(SettingsStore.buildQueryString().startsWith("&region_code=DE-BER&city_name=Berlín&country_name=Alemania&lang_id=1&"));
        new SettingsStore().setSetting(5, 3);
        assertTrue(SettingsStore.buildQueryString().startsWith("&region_code=DE-BER&city_name=Berlin&country_name=Allemagne&lang_id=3&"));
    }
}
