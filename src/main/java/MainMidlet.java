import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: the one ShootGameCanvas, which runs its own thread, is made on the first
 * startApp and shown again on later ones.
 */
public class MainMidlet extends MIDlet {
    private ShootGameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new ShootGameCanvas(Display.getDisplay(this), this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) {}
}
