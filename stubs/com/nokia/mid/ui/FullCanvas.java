// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A canvas on the whole screen: the soft keys reach keyPressed as -6 and -7. */
public abstract class FullCanvas extends Canvas {

    /**
     * Nokia's FullCanvas also names the soft keys (KEY_SOFTKEY1 = -6, KEY_SOFTKEY2 = -7); this
     * stub does not.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
