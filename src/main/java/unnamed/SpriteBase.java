/*
 * Anything a SpriteLayer holds: a group record (kind 0), a frame of a frame set (kind 1) or an
 * animated sprite (kind 2).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteBase {
    public abstract int getKind();

    public abstract void drawOffset(Graphics g, int x, int y, int flip);

    /** Width of frame n. */
    public abstract int getFrameWidth(int n);

    /** Height of frame n. */
    public abstract int getFrameHeight(int n);
}
