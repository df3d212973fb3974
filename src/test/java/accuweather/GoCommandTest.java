package accuweather;

import static accuweather.MidletDriver.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
            PrintStream out = System.out;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setOut(new PrintStream(log, true));
            try {
                press("Go");
            } finally {
                System.setOut(out);
            }
            assertTrue(log.toString().contains("http://127.0.0.1:18080/alerts?region_code=DE-BER"), log.toString());
            assertFalse(midletRunning());
        } finally {
            server.stop();
        }
    }
}
