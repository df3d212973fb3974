package accuweather;

import static accuweather.MidletDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.microedition.rms.RecordStore;
import org.junit.jupiter.api.Test;

class FirstRunTest {

    @Test
    void firstRunLeadsFromLanguageThroughTermsAndSplashToAddLocation() throws Exception {
        start();
        await(1016);
        select("English");
        await(1001);
        // English is the first entry of the language list, so its id is 0.
        assertEquals(0, WeatherNavigator.settings.langId);
        press("Accept");
        await(1004);
        // The first screen must appear before the second one is reached; awaiting them in turn
        // checks the order.
        await(1005);

        // A later start with the terms accepted goes through the splash again.
        restart();
        await(1004);
        await(1005);

        // An accept store without its record counts as not accepted, and is left closed.
        RecordStore.deleteRecordStore("accept");
        RecordStore.openRecordStore("accept", true).closeRecordStore();
        restart();
        await(1001);

        // While the terms are not accepted, a start shows them again; Decline ends the MIDlet.
        RecordStore.deleteRecordStore("accept");
        // With the store gone, the start shows the terms again instead of going on.
        restart();
        await(1001);
        press("Decline");
        assertFalse(midletRunning());
    }
}
