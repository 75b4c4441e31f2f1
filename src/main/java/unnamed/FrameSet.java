/*
 * Frames built from the records of a group, with boxes per frame, and the animation tables
 * AnimSprite decodes. Record layout (big-endian): frame count; per frame x, y, width, height, a
 * part count and parts (record index, dx, dy, flip byte), a box count and boxes (x, y, width,
 * height); then an animation count and per animation a signed loop byte (negative loops for
 * ever), a frame count and frames (sheet frame, dx, dy, duration in ms).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class FrameSet {
    /** The group records the parts are cut from; LevelLoader hands them in. */
    public BaseSprite[] images;
    public int[] frameDefs;
    public int[] frameWords;
    public byte[] sequenceData;
    public int[] frameDurations;
    private short[][] bounds;
    private short[][] parts;
    private short[][] boxes;
    private Frame[] frames;

    public static FrameSet load(int id) {
        DataInputStream in = ResourceLoader.openStream(id);
        try {
            FrameSet set = new FrameSet();
            set.read(in);
            return set;
        } catch (IOException e) {
            throw new RuntimeException("frame set " + id + ": " + e);
        }
    }

    private void read(DataInputStream in) throws IOException {
        int count = in.readShort();
        bounds = new short[count][4];
        parts = new short[count][];
        boxes = new short[count][];
        frames = new Frame[count];
        for (int f = 0; f < count; f++) {
            for (int i = 0; i < 4; i++) {
                bounds[f][i] = in.readShort();
            }
            parts[f] = new short[in.readUnsignedByte() * 4];
            for (int i = 0; i < parts[f].length; i += 4) {
                parts[f][i] = in.readShort();
                parts[f][i + 1] = in.readShort();
                parts[f][i + 2] = in.readShort();
                parts[f][i + 3] = in.readByte();
            }
            boxes[f] = new short[in.readUnsignedByte() * 4];
            for (int i = 0; i < boxes[f].length; i++) {
                boxes[f][i] = in.readShort();
            }
        }
        int anims = in.readShort();
        frameDefs = new int[anims];
        int[][] words = new int[anims][];
        int total = 0;
        int[] durations = new int[64];
        int durationCount = 0;
        byte[][] sequence = new byte[anims][];
        for (int a = 0; a < anims; a++) {
            int loops = in.readByte();
            int n = in.readShort();
            words[a] = new int[n];
            sequence[a] = new byte[n];
            for (int i = 0; i < n; i++) {
                int sheet = in.readShort();
                int dx = in.readShort();
                int dy = in.readShort();
                int duration = in.readShort();
                words[a][i] = sheet << 22 | (dx & 0x3FF) << 12 | (dy & 0x3FF) << 2;
                int d = 0;
                while (d < durationCount && durations[d] != duration) {
                    d++;
                }
                if (d == durationCount) {
                    durations[durationCount++] = duration;
                }
                sequence[a][i] = (byte) d;
            }
            frameDefs[a] = n | (loops & 0x3F) << 10 | total << 16;
            total += n;
        }
        frameWords = new int[total];
        sequenceData = new byte[total];
        for (int a = 0, at = 0; a < anims; at += words[a].length, a++) {
            System.arraycopy(words[a], 0, frameWords, at, words[a].length);
            System.arraycopy(sequence[a], 0, sequenceData, at, words[a].length);
        }
        frameDurations = new int[durationCount];
        System.arraycopy(durations, 0, frameDurations, 0, durationCount);
    }

    public Frame getFrame(int n) {
        if (frames[n] == null) {
            frames[n] = new Frame(this, n, new int[] {bounds[n][0], bounds[n][1], bounds[n][2], bounds[n][3]});
        }
        return frames[n];
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int flip) {
        short[] p = parts[frame];
        for (int i = 0; i < p.length; i += 4) {
            int dx = (flip & 0x2) != 0 ? -p[i + 1] : p[i + 1];
            int dy = (flip & 0x1) != 0 ? -p[i + 2] : p[i + 2];
            images[p[i]].drawAt(g, x + dx, y + dy, flip ^ p[i + 3]);
        }
    }

    /**
     * Box k of a frame into out[0..3] (x, y, width, height), mirrored by flip; a frame without
     * box k gives zeros. Returns how many boxes were found, 1 or 0.
     */
    public int getFrameBounds(int frame, int flip, int[] out, int k) {
        short[] b = boxes[frame];
        if (k < 0 || k * 4 >= b.length) {
            out[0] = out[1] = out[2] = out[3] = 0;
            return 0;
        }
        out[2] = b[k * 4 + 2];
        out[3] = b[k * 4 + 3];
        out[0] = (flip & 0x2) != 0 ? -(b[k * 4] + out[2]) : b[k * 4];
        out[1] = (flip & 0x1) != 0 ? -(b[k * 4 + 1] + out[3]) : b[k * 4 + 1];
        return 1;
    }

    /** Sizes of the sheet frames that animation anim shows, in order. */
    public FrameInfo getInfo(int anim) {
        int n = frameDefs[anim] & 0x3FF;
        int base = frameDefs[anim] >>> 16;
        int[] w = new int[n];
        int[] h = new int[n];
        for (int i = 0; i < n; i++) {
            int sheet = frameWords[base + i] >>> 22;
            w[i] = bounds[sheet][2];
            h[i] = bounds[sheet][3];
        }
        return new FrameInfo(w, h);
    }
}
