// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Only two of the Nokia interface's methods are declared here; the real one also draws polygons
 * and reads pixels.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;
    int ROTATE_90 = 90;
    int TYPE_USHORT_4444_ARGB = 4444;

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format);

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
