/*
 * Checks that Go on the alerts screen passes the alerts URL, built from the default location's
 * region code, to the host, and that the MIDlet is then no longer the current one.
 */
package accuweather;

import static accuweather.MidletDriver.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import weatherserver.WeatherServer;

class GoCommandTest {

    @Test
    void aServerGoCommandHandsItsUrlToTheHostAndEnds() throws Exception {
        WeatherServer server = startServer();
        try {
            start();
            startAt(BERLIN);
            select("Alerts");
            await(2099);
            press("Go");
            assertTrue(hostLogged("http://127.0.0.1:18080/alerts?region_code=DE-BER"), HOST_LOG.toString());
            assertFalse(midletRunning());
        } finally {
            server.stop();
        }
    }
}
