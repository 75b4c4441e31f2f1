/*
 * Wraps one frame of a FrameSet. It keeps the frame's index and source rectangle, mirrors its
 * offsets when flag bits ask, and forwards drawing and hit tests to the set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Frame extends SpriteBase {
    
    private final FrameSet renderer;
    
    private final short frameIndex;
    
    public final short srcX;
    
    public final short srcY;
    
    public final short width;
    
    public final short height;
    
    Frame(final FrameSet renderer, final int n, final int[] array) {
        this.renderer = renderer;
        this.frameIndex = (short)n;
        this.srcX = (short)array[0];
        this.srcY = (short)array[1];
        this.width = (short)array[2];
        this.height = (short)array[3];
    }
    
    public int getOffsetX(final int n) {
        // Bit 0x2 mirrors horizontally, so the offset becomes the negated far edge: srcX 5 with
        // width 10 gives -15. getOffsetY does the same for bit 0x1.
        return ((n & 0x2) == 0x0) ? this.srcX : (-(this.srcX + this.width));
    }
    
    public int getOffsetY(final int n) {
        return ((n & 0x1) == 0x0) ? this.srcY : (-(this.srcY + this.height));
    }
    
    /**
     * Size ignores the flags, since mirroring leaves it unchanged.
     */
    public int getWidth(final int n) {
        return this.width;
    }
    
    public int getHeight(final int n) {
        return this.height;
    }
    
    public void draw(final Graphics graphics, final int n, final int n2, final int n3) {
        this.renderer.drawFrame(graphics, this.frameIndex, n, n2, n3);
    }
    
    public int collides(final int n, final int[] array, final int n2) {
        return this.renderer.collides(this.frameIndex, n, array, n2);
    }
    
    public int getKind() {
        return 1;
    }

    public void drawOffset(final Graphics graphics, final int n, final int n2, final int n3) {
        this.draw(graphics, n, n2, n3);
    }

    public int getFrameValueA(final int n) {
        return this.width;
    }

    public int getFrameValueB(final int n) {
        return this.height;
    }

    public int getFrameCount() {
        return 1;
    }
}
