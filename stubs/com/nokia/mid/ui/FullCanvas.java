/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. Only what the game uses:
 * a Canvas that takes the whole screen, through MIDP 2.0 full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * No addCommand override here; the Nokia FullCanvas throws IllegalStateException on addCommand.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
