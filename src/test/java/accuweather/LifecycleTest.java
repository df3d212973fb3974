/*
 * Walks from the main menu into Settings and then the locations list, pauses and restarts the
 * MIDlet there, and expects the same screen back. It then does the same on the satellite page and
 * checks that Back, Home and Exit lead to the main menu and then out of the MIDlet.
 */
package accuweather;

import static accuweather.MidletDriver.*;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class LifecycleTest {

    @Test
    void backHomeExitAndPauseResumeReturnToTheSameScreen() throws Exception {
        start();
        startAt(BERLIN);
        select("Settings");
        await(1009);
        select("Locations");
        await(1013);
        AccuweatherMain.instance.pauseApp();
        restart();
        await(1013);
        press("Back");
        await(1009);
        press("Back");
        await(1000);
        select("Satellite");
        await(1071);
        AccuweatherMain.instance.pauseApp();
        restart();
        await(1071);
        press("Home");
        await(1000);
        press("Exit");
        assertFalse(midletRunning());
    }
}
