/*
 * The platform layer: a full-screen canvas with a frame loop, key events, the record store that
 * holds the save records, the shared read and write buffers for them, pixel copies, and the boxes
 * and soft-key bar drawn over text.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Readers and writers share the static buffers: a caller sets readBuffer and readPos, or
 * writeBuffer and writePos, before calling the read and write helpers, and each call advances the
 * position it uses.
 */
public class DataStream extends Canvas implements Runnable {
    public static byte[] readBuffer;
    public static int readPos;
    public static byte[] writeBuffer;
    public static int writePos;

    protected final MIDlet host;
    private int frameDelay = 40;
    /**
     * The thread keeps running only while this field refers to it, so clearing the field ends the
     * loop after its current pass.
     */
    private volatile Thread loop;
    private volatile boolean paused;
    private int shownKeys;
    private int highlightedKey = -1;

    public DataStream(MIDlet host) {
        this.host = host;
        setFullScreenMode(true);
    }

    /** 0 start or show, 1 pause, 2 resume, 3 exit, 5 interrupt. */
    public void handleCommand(int id) {
        // A loop is started only when none is running.
        if (id == 0 && loop == null) {
            loop = new Thread(this);
            loop.start();
        } else if (id == 1 || id == 5) {
            paused = true;
        } else if (id == 2) {
            paused = false;
        } else if (id == 3) {
            loop = null;
        }
        // A start or show command also resumes a loop that is already running and paused.
        if (id == 0) {
            paused = false;
        }
    }

    public void setFrameDelay(int ms) {
        frameDelay = ms;
    }

    public int getFrameTime() {
        return frameDelay;
    }

    public void run() {
        long last = System.currentTimeMillis();
        // Each pass gives the game the real milliseconds since the previous pass and the nominal
        // frame delay, then steps the game and waits for the paint before sleeping.
        while (loop == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            if (!paused) {
                Key.instance.wallClockStep = (int) (now - last);
                Key.instance.frameClockStep = frameDelay;
                resumeGame();
                repaint();
                serviceRepaints();
            }
            // last is updated even while paused, so the first step after a resume covers one pass,
            // not the whole pause.
            last = now;
            // The time spent on the frame is subtracted from the delay: with a 40 ms delay and a
            // 15 ms frame the thread sleeps 25 ms, and always at least 1 ms.
            long wait = frameDelay - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        renderGame(g);
    }

    public void resumeGame() {
    }

    public void renderGame(Graphics g) {
    }

    public void processInput() {
        Key.instance.latch();
    }

    protected void keyPressed(int keyCode) {
        Key.instance.press(Key.toCode(keyCode, getGameActionSafe(keyCode)), true);
    }

    protected void keyReleased(int keyCode) {
        Key.instance.press(Key.toCode(keyCode, getGameActionSafe(keyCode)), false);
    }

    protected void hideNotify() {
        handleCommand(5);
    }

    protected void showNotify() {
        handleCommand(2);
    }

    private int getGameActionSafe(int keyCode) {
        try {
            // getGameAction throws for codes that are not valid keys; 0 then stands for no game
            // action.
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Record n of the save store (0 to 4), or null when it was never written. */
    public byte[] readRecord(int n) {
        try {
            // The store is opened, or created, on each call and closed in the finally. Record ids
            // start at 1, so save n is record n + 1; any error reads as a missing record.
            RecordStore store = RecordStore.openRecordStore("save", true);
            try {
                return n < store.getNumRecords() ? store.getRecord(n + 1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void writeRecord(int n, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            try {
                // Empty records are added until record n + 1 exists, because setRecord can only
                // replace an existing record.
                while (store.getNumRecords() <= n) {
                    store.addRecord(new byte[0], 0, 0);
                }
                store.setRecord(n + 1, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("record " + n + " not saved: " + e);
        }
    }

    public static int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            // The value is read big-endian: bytes 00 00 01 02 give 258.
            v = (v << 8) | (readBuffer[readPos++] & 0xFF);
        }
        return v;
    }

    public static boolean readBoolean() {
        return readBuffer[readPos++] != 0;
    }

    public static void writeInt(int v) {
        for (int i = 3; i >= 0; i--) {
            // The shift i << 3 runs 24, 16, 8 and 0, so the high byte is written first, matching
            // readInt.
            writeBuffer[writePos++] = (byte) (v >> (i << 3));
        }
    }

    public static void writeBoolean(boolean v) {
        writeBuffer[writePos++] = (byte) (v ? 1 : 0);
    }

    public static void readPixels(Image image, int[] pixels, int offset, int scan, int x, int y, int w, int h) {
        image.getRGB(pixels, offset, scan, x, y, w, h);
    }

    public static void drawPixels(Graphics g, int[] pixels, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        g.drawRGB(pixels, offset, scan, x, y, w, h, alpha);
    }

    /** Decimal value of text, or fallback when it is not a number. */
    public static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static void appendNumber(StringBuffer out, int n) {
        out.append(n);
    }

    /** A box outline behind text; the colour in use is kept. */
    public void drawBackground(Graphics g, int x, int y, int w, int h) {
        int color = g.getColor();
        g.setColor(0x82451A);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(color);
    }

    /** The soft-key bar: a marker at the bottom for each shown key, the highlighted one brighter. */
    public void drawFrame(Graphics g) {
        int color = g.getColor();
        for (int k = 0; k < 6; k++) {
            if ((shownKeys & (1 << k)) != 0) {
                // Bits 0 to 5 of shownKeys select the keys shown. Key k's marker is 32 by 6 pixels
                // at x = 4 + 40k and y 314, so key 2 starts at x 84.
                g.setColor(k == highlightedKey ? 0xFF7800 : 0x82451A);
                g.fillRect(4 + k * 40, 314, 32, 6);
            }
        }
        g.setColor(color);
    }

    public void hide(int key) {
        shownKeys &= ~(1 << key);
    }

    public void show(int key) {
        shownKeys |= 1 << key;
    }

    public void highlight(int key) {
        // Highlighting a key also shows it, and only one key is highlighted at a time.
        show(key);
        highlightedKey = key;
    }
}
