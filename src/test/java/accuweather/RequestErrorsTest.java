/*
 * Drives requests to failure on the port of the JAD's server address, which the test serves
 * itself. A socket that listens but never answers is used for cancelling. No listener at all gives
 * a refused connection. A one-shot reply carries a body that the parser rejects. Each case must
 * end on the error message or back on the main menu.
 */
package accuweather;

import static accuweather.MidletDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelderen.form.LoadingForm;
import com.pelderen.handler.HttpFetcher;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Cancelling a request, and requests that fail, against a port that the test itself serves. */
class RequestErrorsTest {

    /**
     * The port is parsed from the same address the host is given, which yields 18080.
     */
    static final int PORT = URI.create("http://127.0.0.1:18080/").getPort();

    @BeforeAll
    static void startMidlet() {
        start();
    }

    private static ServerSocket listen() throws Exception {
        return new ServerSocket(PORT, 5, InetAddress.getByName("127.0.0.1"));
    }

    @Test
    void cancelOnTheLoadingScreenReturnsToTheScreenBefore() throws Exception {
        startAt(BERLIN);
        // The listening socket never answers, so the request stays pending and the loading form
        // stays up long enough to cancel it.
        try (ServerSocket silent = listen()) {
            select("Forecast");
            long end = System.currentTimeMillis() + 5000;
            while (!(current() instanceof LoadingForm) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // The cancel command is handed straight to the navigator, as the host would for the
            // loading form, and the navigator then returns to the main menu.
            WeatherNavigator.instance.commandAction(LocalizedMenus.cancelCommand, current());
            await(1000);
        }
    }

    @Test
    void serverDownShowsTheCommunicationErrorInTheCurrentLanguage() throws Exception {
        startAt(BERLIN);
        choose("Current conditions");
        // Nothing listens on the port here. The language is changed after the entry is chosen, so
        // the English Select still applies while the error text comes in German.
        new SettingsStore().setSetting(5, 2);
        press("Select");
        await(1003);
        assertEquals("Verbindung konnte nicht hergestellt werden. Überprüfen Sie die Einstellungen oder versuchen Sie es erneut.",
            message().trim());
        press("OK");
        await(1000);
    }

    @Test
    void aReplyTheParserRejectsShowsTheCommunicationError() throws Exception {
        startAt(BERLIN);
        try (ServerSocket bad = listen()) {
            Thread answer = new Thread(() -> {
                try (Socket s = bad.accept(); OutputStream out = s.getOutputStream()) {
                    // The request is read before answering, and then a well-formed HTTP header
                    // with the four-byte body junk reaches the parser.
                    s.getInputStream().read(new byte[4096]);
                    out.write("HTTP/1.0 200 OK\r\nContent-Length: 4\r\n\r\njunk".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            answer.start();
            select("Current conditions");
            answer.join();
            // Joins the fetch thread for up to five seconds, so the failed reply has been handled
            // before the screen is checked.
            HttpFetcher.thread.join(5000);
            await(1003);
        }
        assertEquals("Communication error, please verify your settings or try again.", message().trim());
        press("OK");
        await(1000);
    }
}
