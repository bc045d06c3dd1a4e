package com.vellevan.wallet;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

/**
 * The start (README): the server stand-in, then the app from its launcher to the login screen,
 * printed as text and drawn to target/start-<Activity>.png. Run on its own, not as a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppDriver.serve();
        try {
            Activity screen = AppDriver.launch();
            String name = screen.getClass().getSimpleName();
            System.out.println("Server stand-in: http://127.0.0.1:" + server.port());
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : AppDriver.visibleTexts(screen)) {
                System.out.println("  " + text);
            }
            File png = AppDriver.screenshot(screen, new File("target/start-" + name + ".png"));
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
