// The start command's host (see Device and the README): starts the app in Robolectric as a device
// would and prints each step with what the engine stand-in received. The launch URI is -Duri=...
package com.taltatia.standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class MortarDevice {
    @Test
    public void run() {
        Device device = new Device(true);
        device.start(System.getProperty("uri"), 3);
        device.createSurface();
        device.framesUntil(() -> Device.count("step") >= 5, 50);
        device.report("surface re-created and resumed");
        device.game.pause();
        device.report("paused");
        device.game.stop();
        device.report("stopped");
        device.game.destroy();
        device.report("destroyed");
    }
}
