/*
 * Input and frame timing for every scene. Logical key codes: 0 to 9 the digit keys, 12 the left
 * soft key (F1), 13 the right soft key (F2), 14 up, 15 fire, 16 down, 17 right, 18 left, 19 clear
 * (BackSpace), 21 '*', 22 '#'. In play, lane i is code 14 + i or 4 + i. A key counts as pressed
 * for the one frame after its event, and held until it is released.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class Key {
    public static Key instance;

    /** Wall-clock ms of the last frame. */
    public int wallClockStep;
    /** Frame-clock ms of the last frame: one frame delay per frame. */
    public int frameClockStep;

    private final boolean[] held = new boolean[32];
    private final boolean[] hit = new boolean[32];
    private final boolean[] pressed = new boolean[32];
    private int nextScene = -1;

    static int toCode(int keyCode, int action) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode - Canvas.KEY_NUM0;
        }
        switch (keyCode) {
            case -6: return 12;
            case -7: return 13;
            case -8: return 19;
            case Canvas.KEY_STAR: return 21;
            case Canvas.KEY_POUND: return 22;
        }
        switch (action) {
            case Canvas.UP: return 14;
            case Canvas.FIRE: return 15;
            case Canvas.DOWN: return 16;
            case Canvas.RIGHT: return 17;
            case Canvas.LEFT: return 18;
        }
        return -1;
    }

    synchronized void press(int code, boolean down) {
        if (code < 0) {
            return;
        }
        if (down) {
            hit[code] = true;
        }
        held[code] = down;
    }

    /** Starts a frame: the keys hit since the last frame become the pressed ones. */
    synchronized void latch() {
        for (int i = 0; i < hit.length; i++) {
            pressed[i] = hit[i];
            hit[i] = false;
        }
    }

    public boolean isPressed(int code) {
        return pressed[code];
    }

    public boolean isHeld(int code) {
        return held[code] || pressed[code];
    }

    /** Asks for the scene of state id; Main switches at the end of the frame. */
    public void switchScene(short id) {
        nextScene = id;
    }

    int takeScene() {
        int id = nextScene;
        nextScene = -1;
        return id;
    }
}
