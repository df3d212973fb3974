/*
 * Copies the project's JAD, without its lines that start with rms_reverse, into a temporary
 * folder, and checks that the MIDlet started with that copy still opens on the language list.
 */
package accuweather;

import static accuweather.MidletDriver.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DescriptorTest {

    @Test
    void aJadWithoutRmsReverseStillStartsOnTheLanguageList(@TempDir Path dir) throws Exception {
        Path jad = dir.resolve("weather.jad");
        Files.write(jad, Files.readAllLines(Path.of(JAD)).stream().filter(line -> !line.startsWith("rms_reverse")).toList());
        start(jad.toString());
        await(1016);
    }
}
