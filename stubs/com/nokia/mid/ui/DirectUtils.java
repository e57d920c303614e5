// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Maps Nokia drawing calls onto MIDP Graphics.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            // ARGB 4444 pixels drawn as ARGB 8888, flipped or turned 90 degrees counter-clockwise
            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format) {
                // Format is ignored, and only a 90-degree turn and a horizontal flip apply;
                // Nokia's API honours every format and manipulation.
                boolean rotate = (manipulation & 0x1FF) == ROTATE_90;
                boolean flip = (manipulation & FLIP_HORIZONTAL) != 0;
                int outWidth = rotate ? height : width;
                int outHeight = rotate ? width : height;
                int[] argb = new int[width * height];
                for (int sy = 0; sy < height; sy++) {
                    for (int sx = 0; sx < width; sx++) {
                        int p = pixels[offset + sy * scanlength + sx];
                        int a = transparency ? (p >> 12) & 0xF : 0xF;
                        int c = (a << 24) | ((p >> 8) & 0xF) << 16 | ((p >> 4) & 0xF) << 8 | (p & 0xF);
                        int fx = flip ? width - 1 - sx : sx;
                        int dx = rotate ? sy : fx;
                        int dy = rotate ? width - 1 - fx : sy;
                        argb[dy * outWidth + dx] = c * 17;
                    }
                }
                // only the part inside the clip, as the phone draws it
                int left = Math.max(x, g.getClipX());
                int top = Math.max(y, g.getClipY());
                int right = Math.min(x + outWidth, g.getClipX() + g.getClipWidth());
                int bottom = Math.min(y + outHeight, g.getClipY() + g.getClipHeight());
                if (left < right && top < bottom) {
                    g.drawRGB(argb, (top - y) * outWidth + left - x, outWidth, left, top,
                            right - left, bottom - top, transparency);
                }
            }

            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform = Sprite.TRANS_NONE;
                if (manipulation == FLIP_HORIZONTAL) transform = Sprite.TRANS_MIRROR;
                else if (manipulation == ROTATE_90) transform = Sprite.TRANS_ROT270;
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }

    public static Image createImage(int width, int height, int argb) {
        // Alpha is lost here, since MIDP mutable images are opaque; Nokia's createImage keeps it.
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb);
        g.fillRect(0, 0, width, height);
        return image;
    }
}
