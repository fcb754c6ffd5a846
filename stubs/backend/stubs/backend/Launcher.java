package stubs.backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app under Robolectric against the backend stand-in (not a test: surefire runs it only
 * when named). Taps the texts of -Dtaps (comma-separated, in order; "&lt;back&gt;" presses back),
 * prints the texts of the screen it ends on and writes target/screen.png.
 *
 *   mvn -B test -Dtest=Launcher -Dtaps="Events"
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        AppDriver app = AppDriver.launch();
        String taps = System.getProperty("taps", "").trim();
        if (!taps.isEmpty()) {
            for (String text : taps.split(",")) {
                app.print();
                System.out.println("[driver] tap \"" + text.trim() + "\"");
                app.tap(text.trim());
            }
        }
        app.print();
        app.screenshot(new File(System.getProperty("screen", "target/screen.png")));
    }
}
