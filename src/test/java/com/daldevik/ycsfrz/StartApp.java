package com.daldevik.ycsfrz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher intent on the host (see Host) against the server replacement and
 * writes a PNG and the visible texts of each screen that opens (target/screens/). Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.screens = true;
        host.start();
        host.run(3000);
        host.show("after start-up");
    }
}
