/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a canvas that takes the
 * whole screen. It only turns on MIDP 2.0 full screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
