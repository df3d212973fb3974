/*
 * Checks the five language resources in two ways. The first drives a first run in Spanish and then
 * a switch to German, where menus and command labels must follow the language and still work. The
 * second compares each mainmenu_*.res file with the English one. The MIDlet starts once for the
 * class, and each test resets the stores itself.
 */
package accuweather;

import static accuweather.MidletDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelderen.widget.ScrollMenu;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LanguagesTest {

    @BeforeAll
    static void startMidlet() {
        start();
    }

    /**
     * Collects the labels of the current screen's commands in order, so a whole command bar can be
     * compared with one list.
     */
    private static List<String> labels() throws Exception {
        List<String> labels = new ArrayList<>();
        for (Command c : commands()) {
            labels.add(c.getLabel());
        }
        return labels;
    }

    @Test
    void aChosenLanguageBringsItsMenusAndCommandsThatWork() throws Exception {
        // With the stores emptied, the restart behaves as a first run and opens on the language
        // list.
        wipeStores();
        restart();
        await(1016);
        select("Español");
        await(1001);
        press("Aceptar");
        await(1005);
        assertEquals(List.of("Elegir", "Volver"), labels());

        startAt(BERLIN);
        select("Settings");
        await(1009);
        select("Language");
        await(1015);
        paint();
        // startAt wiped the stores, so the menus are English again and the language choice sits at
        // English. Two DOWN presses move it to Deutsch, the third option, and the German texts
        // below expect that.
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        press("Save");
        await(1009);
        assertTrue(ScrollMenu.instance.labels.contains("Temperatureinheit"), ScrollMenu.instance.labels.toString());
        assertEquals(List.of("Auswählen", "Zurück"), labels());
        // The German Back leads to the main menu, now in German. Einstellungen is then opened with
        // the German select label to show that translated commands are still acted on.
        press("Zurück");
        await(1000);
        assertTrue(ScrollMenu.instance.labels.contains("Aktuelles Wetter"));
        choose("Einstellungen");
        press("Auswählen");
        await(1009);
    }

    private static String section(String res, String name) {
        // Cuts from the section's opening tag up to, but not including, its closing tag. A missing
        // tag makes indexOf return -1, and substring then throws.
        return res.substring(res.indexOf("<" + name + ">"), res.indexOf("</" + name + ">"));
    }

    /** Each screen id of the section with the number of its entries. */
    private static List<String> entries(String section) {
        List<String> ids = new ArrayList<>();
        Matcher m = Pattern.compile("<(\\d{4})>(.*?)</\\1>").matcher(section);
        while (m.find()) {
            // The lazy match stops at the first matching closing tag, and the count is the number
            // of pieces left after splitting at '<'. For example, <1001>A<B>C</1001> gives 1001:2.
            ids.add(m.group(1) + ":" + m.group(2).split("<").length);
        }
        return ids;
    }

    private static String read(String name) throws Exception {
        // A missing resource leaves the stream null, so readAllBytes throws a
        // NullPointerException.
        try (InputStream in = LanguagesTest.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void everyLanguageFileHoldsEveryScreenWithCommandLabelsTheCodeKnows() throws Exception {
        String en = read("/mainmenu_en.res");
        // Sets the navigator's screen id directly, without showing a screen, before the label
        // lookups below.
        WeatherNavigator.screenId = 1013;
        for (String lang : new String[] {"en", "sp", "ge", "fr", "it"}) {
            String res = read("/mainmenu_" + lang + ".res");
            for (String name : new String[] {"Menu", "CommandLabels", "Messages"}) {
                // In each of the three sections, each language must list the same screen ids as
                // English, in the same order and with the same entry counts.
                assertEquals(entries(section(en, name)), entries(section(res, name)), lang + " " + name);
            }
            // Matches label entries of the form <text#number#0#, taking the text before the first
            // '#'. Entries whose third field is not 0 are not checked.
            Matcher label = Pattern.compile("<([^<>#/]+)#\\d+#0#").matcher(section(res, "CommandLabels"));
            while (label.find()) {
                String text = label.group(1).toLowerCase().trim();
                // Each label, lower-cased and trimmed, must map to a code other than 0.
                assertNotEquals(0, WeatherNavigator.instance.mapLabelToCode(text), lang + ": " + text);
            }
        }
    }
}
