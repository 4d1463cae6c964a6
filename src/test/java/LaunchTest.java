import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 1, in a JVM of its own so that the MIDlet is seen from its first screen. */
public class LaunchTest {
    @Test
    public void aKeySkipsTheSplashToTheLoadingBarThenTheTitleOpensWithItsImages() throws Exception {
        ShootGameCanvas c = Game.canvas();
        assertEquals(6, ShootGameCanvas.gameState);
        assertEquals(0, ShootGameCanvas.loadProgress);
        // The splash lasts 2 s by itself; the key ends it at the next paint.
        c.keyPressed(35);
        Game.waitFor("the loading bar", 1500, () -> ShootGameCanvas.gameState == 0);
        c.keyReleased(35);
        Game.waitState(2);
        Game.waitFor("the title art", () -> c.titleImage != null && c.arrowImage != null);
        Object[] loaded = {c.playerImage, c.bombIcon, c.blastImage, c.explosionImages[0], c.explosionImages[1],
                c.shotImages[0], c.shotImages[1], c.shotImages[2], c.bulletImages[0], c.bulletImages[1],
                c.bulletImages[2], c.lifeIcon, c.bombItemImage, c.powerImage};
        for (int i = 0; i < loaded.length; i++) {
            assertNotNull("image " + i, loaded[i]);
        }
    }
}
