package au.com.soltedex.tidetimesau.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a user does and saves the screen to target/start.png (the
 * README's start command; not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * It asserts nothing: it passes whenever the start throws nothing, and leaves target/start.png
     * behind.
     */
    @Test
    public void start() throws Exception {
        AppDriver app = AppDriver.start();
        app.wait(3000);
        app.saveScreen("target/start.png");
    }
}
