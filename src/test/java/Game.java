import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/**
 * Runs MainMidlet once per test JVM in MicroEmulator's headless mode, and drives its canvas the
 * way a player does: a key is held until its effect is seen, then released.
 */
public class Game {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIRE = -5;
    public static final int JOY_LEFT = -3;
    public static final int JOY_RIGHT = -4;

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static MainMidlet midlet;
    private static ShootGameCanvas canvas;

    public static ShootGameCanvas canvas() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "MainMidlet"});
            midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
            waitFor("the canvas", () -> Display.getDisplay(midlet).getCurrent() != null);
            canvas = (ShootGameCanvas) Display.getDisplay(midlet).getCurrent();
        }
        return canvas;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        waitFor(what, 30000, condition);
    }

    public static void waitFor(String what, long timeout, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    public static void waitState(int state) throws Exception {
        waitFor("state " + state, () -> ShootGameCanvas.gameState == state);
    }

    /** Waits for the given number of play ticks with the ship alive. */
    public static void ticks(int count) throws Exception {
        int end = canvas.aliveTicks + count;
        waitFor(count + " ticks", () -> canvas.aliveTicks >= end);
    }

    /** Holds a key until the condition holds, then releases it. */
    public static void press(int keyCode, String what, Condition effect) throws Exception {
        canvas().keyPressed(keyCode);
        try {
            waitFor(what, effect);
        } finally {
            canvas.keyReleased(keyCode);
        }
        // A press acts once, when the game's tick takes it; the next press waits for that.
        waitFor("the key to be taken", () -> !(ShootGameCanvas.leftSoftPressed || ShootGameCanvas.rightSoftPressed
                || ShootGameCanvas.leftPressed || ShootGameCanvas.rightPressed || ShootGameCanvas.actionPressed));
    }

    public static void pressTo(int keyCode, int state) throws Exception {
        press(keyCode, "state " + state, () -> ShootGameCanvas.gameState == state);
    }

    /** Brings the game back to the title menu with no game in progress and no key held. */
    public static ShootGameCanvas title() throws Exception {
        ShootGameCanvas c = canvas();
        if (ShootGameCanvas.gameState == 6 || ShootGameCanvas.gameState == 0) {
            waitState(2);
        }
        for (int i = 0; i < 2; i++) {
            // The second pass follows a title paint, so that no tick begun in another state is left.
            c.paused = false;
            c.gameInProgress = false;
            ShootGameCanvas.keyMask = 0;
            ShootGameCanvas.leftSoftPressed = false;
            ShootGameCanvas.rightSoftPressed = false;
            ShootGameCanvas.actionPressed = false;
            ShootGameCanvas.leftPressed = false;
            ShootGameCanvas.rightPressed = false;
            c.setState(2);
            boolean blink = c.arrowBlink;
            waitFor("a title paint", () -> c.arrowBlink != blink);
        }
        return c;
    }

    /** Starts a new game from the title as a player does and waits for play. */
    public static ShootGameCanvas play() throws Exception {
        ShootGameCanvas c = title();
        pressTo(LEFT_SOFT, 7);
        waitState(8);
        return c;
    }

    /** Starts a new game whose ship nothing can kill. */
    public static ShootGameCanvas shieldedPlay() throws Exception {
        ShootGameCanvas c = play();
        ShootGameCanvas.invulnTimer = 1000000;
        return c;
    }
}
