package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite driven by frame tables. Each advance moves x and y by the change in the current frame's
 * offset.
 */
public class AnimSprite extends SpriteBase {
    private FrameSet frameSet;
    private FrameInfo frameInfo;

    /**
     * Animation id (index into {@link FrameSet#frameDefs}); -1 when not assigned.
     */
    private short animation = -1;

    /**
     * Number of frames in the current animation (0 when it has none).
     */
    private char frameCount;

    /**
     * Base offset into the frame tables for the current animation.
     */
    private char frameBase;

    /**
     * Time already spent in the current frame.
     */
    private char frameProgress;

    /**
     * Frame index reached by the animation clock.
     */
    private short playIndex;

    /**
     * Frame index currently shown.
     */
    private short currentIndex;

    /**
     * X offset of the last applied frame.
     */
    private short startX;

    /**
     * Y offset of the last applied frame.
     */
    private short startY;

    /**
     * Remaining loops; negative loops forever.
     */
    private byte loops;

    /**
     * Priority of the current frame; reset after painting.
     */
    private byte priority;

    /**
     * Flip and rotation flags.
     */
    public byte flip;

    public byte layer = (byte) -1;

    /**
     * Current X position.
     */
    public short x;

    /**
     * Current Y position.
     */
    public short y;

    /**
     * X before the last advance.
     */
    public short prevX;

    /**
     * Y before the last advance.
     */
    public short prevY;

    public int getFrameBounds(int flip, int[] out, int box) {
        int found = 0;
        if (frameCount > 0) {
            found = frameSet.getFrameBounds(getFrameIndex(), flip, out, box);
        }
        return found;
    }

    public int getFrameBounds(int[] out, int box) {
        return getFrameBounds(flip, out, box);
    }

    public void setFrame(int animation) {
        this.animation = (short) animation;
        frameInfo = null;
        // frameDefs word: bits 0–9 hold the frame count, bits 10–15 the signed loop count (−32 to
        // 31, negative loops forever) and bits 16–31 the base.
        int d = frameSet.frameDefs[animation];
        frameCount = (char) (d & 0x3FF);
        frameBase = (char) (d >>> 16);
        loops = (byte) (d << 16 >> 26);
        setSequence(0);
        startX = 0;
        startY = 0;
    }

    public int getState() {
        return animation;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setSequence(int offset) {
        int fw = frameSet.frameWords[frameBase + offset];
        // Frame word: bits 12–21 hold the signed X offset and bits 2–11 the signed Y offset (−512
        // to 511 each), bits 0–1 the interpolation flag and bits 22–31 the sheet frame.
        frameProgress = 0;
        startX = (short) (fw << 10 >> 22);
        startY = (short) (fw << 20 >> 22);
        playIndex = (short) offset;
        currentIndex = playIndex;
        // Sequence byte: bits 6–7 hold the priority and bits 0–5 the index into frameDurations.
        priority = (byte) ((frameSet.sequenceData[frameBase + currentIndex] >> 6) & 3);
    }

    public int getLoopsLeft() {
        return loops < 0 ? -1 : loops;
    }

    public boolean advance(int timeStep) {

        if (loops == 0) {
            prevX = x;
            prevY = y;
            return false;
        }
        if (frameCount == 0) {
            return false;
        }
        // Accumulate time into the current frame.
        int elapsed = timeStep + frameProgress;
        int capturedIdx = playIndex;

        // Step through frames while the elapsed time covers them.
        int dur;
        while (true) {
            dur = frameSet.frameDurations[frameSet.sequenceData[frameBase + playIndex] & 0x3F];
            if (elapsed < dur) {
                break;
            }
            elapsed -= dur;
            if (++playIndex == frameCount) {
                if (loops > 0 && --loops == 0) {
                    // Last loop finished: stay on the final frame.
                    playIndex--;
                    elapsed = dur;
                    break;
                }
                playIndex = 0;
                // On wrap, startX and startY are taken relative to the last frame, so movement
                // continues from where the loop ended instead of jumping back.
                int lastWord = frameSet.frameWords[frameBase + frameCount - 1];
                startX -= lastWord << 10 >> 22;
                startY -= lastWord << 20 >> 22;
            }
            int sd = (frameSet.sequenceData[frameBase + playIndex] >> 6) & 3;
            // A higher-priority frame already reached keeps being shown. Priority 3 stops stepping
            // at once.
            if (priority > sd) {
                continue;
            }
            priority = (byte) sd;
            capturedIdx = playIndex;
            if (sd == 3) {
                dur = frameSet.frameDurations[frameSet.sequenceData[frameBase + playIndex] & 0x3F];
                break;
            }
        }

        // Position of the current frame.
        int fw = frameSet.frameWords[frameBase + playIndex];
        int targetX = fw << 10 >> 22;
        int targetY = fw << 20 >> 22;
        // Interpolate toward the next frame when the frame word asks for it.
        if ((fw & 3) > 0 && loops != 0 && (playIndex + 1 != frameCount || loops != 1)) {
            // When wrapping, the next position is this frame's offset plus the first frame's
            // offset.
            int baseX = playIndex + 1 == frameCount ? targetX : 0;
            int baseY = playIndex + 1 == frameCount ? targetY : 0;
            int nextIdx = playIndex + 1 == frameCount ? 0 : playIndex + 1;
            int nfw = frameSet.frameWords[frameBase + nextIdx];
            int nextX = baseX + (nfw << 10 >> 22);
            int nextY = baseY + (nfw << 20 >> 22);

            // t is in 1/4096 units. An elapsed time of 50 out of a duration of 200 gives t = 1024,
            // a quarter of the way. A priority-3 stop can hold more time than its own frame lasts;
            // that counts as reaching the next position.
            int t = elapsed < dur ? (elapsed << 12) / dur : 1 << 12;
            targetX += ((nextX - targetX) * t) >> 12;
            targetY += ((nextY - targetY) * t) >> 12;
        }
        int dX = targetX - startX;
        int dY = targetY - startY;
        frameProgress = (char) elapsed;
        startX = (short) targetX;
        startY = (short) targetY;
        currentIndex = (short) capturedIdx;
        this.prevX = this.x;
        this.prevY = this.y;
        // Flip bit 2 mirrors x, bit 1 mirrors y and bit 4 swaps the axes.
        if (this.flip == 0) {
            this.x += dX;
            this.y += dY;
        } else if ((this.flip & 4) == 0) {
            this.x += (this.flip & 2) != 0 ? -dX : dX;
            this.y += (this.flip & 1) != 0 ? -dY : dY;
        } else {
            this.x += (this.flip & 1) != 0 ? -dY : dY;
            this.y += (this.flip & 2) != 0 ? -dX : dX;
        }

        if (loops != 0) {
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        // Draw current frame, then clear priority so the next advance re-evaluates it.
        if (frameSet == null || frameCount == 0) {
            return;
        }
        int sheetFrame = frameSet.frameWords[frameBase + currentIndex] >>> 22;

        frameSet.drawFrame(g, sheetFrame, x, y, flip);
        priority = 0;
    }

    public void drawOffset(Graphics g, int offX, int offY, int flipMask) {
        x += offX;
        y += offY;
        // XOR is undone after painting, so the offset and the flip are temporary.
        flip ^= flipMask;
        paint(g);
        x -= offX;
        y -= offY;
        flip ^= flipMask;
    }

    public FrameInfo getFrameInfo() {
        if (frameInfo == null) {
            frameInfo = frameSet.getInfo(animation);
        }
        return frameInfo;
    }

    public int getFrameWidth(int d) {
        return getFrameInfo().getWidth(d);
    }

    public int getFrameHeight(int d) {
        return getFrameInfo().getHeight(d);
    }

    public int getFrameIndex() {
        return frameSet.frameWords[frameBase + currentIndex] >>> 22;
    }

    public int getX() {
        return x;
    }

    public void setX(int v) {
        x = (short) v;
    }

    public int getY() {
        return y;
    }

    public void setY(int v) {
        y = (short) v;
    }

    public void setFrameSet(FrameSet fs) {
        frameSet = fs;
    }

    public int getKind() {
        return 2;
    }
}
