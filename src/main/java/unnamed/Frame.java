/*
 * Wraps one frame of a FrameSet. It keeps the frame's index and source rectangle, mirrors its
 * offsets when flag bits ask, and forwards drawing and hit tests to the set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Frame extends SpriteBase {
    
    private final FrameSet frameSet;
    
    private final short frameIndex;
    
    public final short srcX;
    
    public final short srcY;
    
    public final short width;
    
    public final short height;
    
    Frame(FrameSet frameSet, int frameIndex, int[] bounds) {
        this.frameSet = frameSet;
        this.frameIndex = (short)frameIndex;
        this.srcX = (short)bounds[0];
        this.srcY = (short)bounds[1];
        this.width = (short)bounds[2];
        this.height = (short)bounds[3];
    }
    
    public int getOffsetX(int flip) {
        // Bit 0x2 mirrors horizontally, so the offset becomes the negated far edge: srcX 5 with
        // width 10 gives -15. getOffsetY does the same for bit 0x1.
        return ((flip & 0x2) == 0x0) ? this.srcX : (-(this.srcX + this.width));
    }
    
    public int getOffsetY(int flip) {
        return ((flip & 0x1) == 0x0) ? this.srcY : (-(this.srcY + this.height));
    }
    
    /**
     * Size ignores the flags, since mirroring leaves it unchanged.
     */
    public int getWidth(int flip) {
        return this.width;
    }
    
    public int getHeight(int flip) {
        return this.height;
    }
    
    public void draw(Graphics graphics, int x, int y, int flip) {
        this.frameSet.drawFrame(graphics, this.frameIndex, x, y, flip);
    }
    
    public int getFrameBounds(int flip, int[] out, int box) {
        return this.frameSet.getFrameBounds(this.frameIndex, flip, out, box);
    }
    
    public int getKind() {
        return 1;
    }

    public void drawOffset(Graphics graphics, int x, int y, int flip) {
        this.draw(graphics, x, y, flip);
    }

    public int getFrameWidth(int n) {
        return this.width;
    }

    public int getFrameHeight(int n) {
        return this.height;
    }

    public int getFrameCount() {
        return 1;
    }
}
