package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game once in MicroEmulator's headless host with memory record stores,
 * stops its frame loop and drives frames from the test thread, each frame step ms long.
 */
final class Game {
    static Image screen;
    static int step = 40;
    /** Sleeps each frame's step too, for scenes that time themselves by the wall clock. */
    static boolean realTime;

    static synchronized void start() throws Exception {
        if (Main.instance == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.Main"});
            for (int i = 0; i < 200 && (Main.instance == null || Main.renderer == null); i++) {
                Thread.sleep(50);
            }
            java.lang.reflect.Field loop = DataStream.class.getDeclaredField("loop");
            loop.setAccessible(true);
            loop.set(Main.renderer, null);
            Thread.sleep(200);
            screen = Image.createImage(240, 320);
        }
    }

    /** Opens the scene of state id and runs frames until it has loaded. */
    static BaseMenuScene open(int id) {
        Main.instance.setScene(id);
        frames(1);
        while (scene().loading) {
            frames(1);
        }
        return scene();
    }

    static BaseMenuScene scene() {
        try {
            java.lang.reflect.Field f = Main.class.getDeclaredField("scene");
            f.setAccessible(true);
            return (BaseMenuScene) f.get(Main.instance);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen a SceneController shows. */
    static int screen() {
        try {
            java.lang.reflect.Field f = SceneController.class.getDeclaredField("screenId");
            f.setAccessible(true);
            return f.getInt(scene());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses each key in turn, letting a frame pass after each. */
    static void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            press(codes[i]);
        }
        frames(1);
    }

    static void frames(int n) {
        Graphics g = screen.getGraphics();
        for (int i = 0; i < n; i++) {
            Key.instance.wallClockStep = step;
            Key.instance.frameClockStep = step;
            if (realTime) {
                try {
                    Thread.sleep(step);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            Main.renderer.processInput();
            Main.instance.update();
            Main.instance.render(g);
        }
    }

    /** Presses and releases a key over two frames. */
    static void press(int code) {
        while (scene().loading) {
            frames(1);
        }
        Key.instance.press(code, true);
        frames(1);
        Key.instance.press(code, false);
        frames(1);
    }
}
