/*
 * What every layer of a scene shares: the renderer it draws boxes through, focus, visibility,
 * paint priority and alpha. BaseMenuScene updates, animates and paints layers through these.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseLayer {
    public DataStream renderer = Main.renderer;
    /** A focused layer takes the up, down and selection keys. */
    public boolean focused;
    public boolean needsUpdate = true;
    private boolean shown = true;
    private int priority;
    protected int alpha = 0xFF;

    public int getPriority() {
        return priority;
    }

    /** Layers are painted in rising priority; the scene's own paint runs at 40. */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setVisible(boolean shown) {
        this.shown = shown;
    }

    public boolean isVisible() {
        return shown;
    }

    /** A hidden layer does not animate. */
    public boolean isPaused() {
        return !shown;
    }

    public void setActive(boolean focused) {
        this.focused = focused;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void animate() {
    }

    public abstract void update();

    public abstract void drawContent(Graphics g);

    public abstract void clearSprites();

    public abstract void release();
}
