import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 5, in a JVM of its own because the MIDlet ends. */
public class ExitTest {
    @Test
    public void theExitEntryEndsTheMidlet() throws Exception {
        Game.title();
        assertSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
        // Left from the first entry wraps to the last, 退出游戏; the launcher then takes over.
        Game.press(52, "the exit entry", () -> ShootGameCanvas.menuIndex == 3);
        Game.press(Game.LEFT_SOFT, "the launcher", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
    }
}
