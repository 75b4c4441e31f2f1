/*
 * The MIDlet and the global context every scene reads: the canvas, save data, the level
 * settings, fonts, strings, sound and the random source. It maps state ids to scenes and runs
 * the current one each frame: update, then its input, then paint.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public static Main instance;
    public static DataStream renderer;
    public static GameProgress progress;
    public static Config timeSource;
    public static FontManager fontManager;
    public static BitmapFont font;
    public static Strings strings;
    public static FrameCursor frameCursor;
    public static Sound audio;
    public static XorShiftRandom random;
    /** The stage being played or shown, 0 to 7. */
    public static int currentStage;
    /** The language bank chosen on the language screen. */
    public static int selectedLanguage = 18432;
    /** True until the first language choice, which then leads to the sound question. */
    public static boolean firstLanguageChoice = true;

    private BaseMenuScene scene;

    public static int nextRandom() {
        return random.nextInt(0x7FFFFFFF);
    }

    public static void destroy() {
        instance.notifyDestroyed();
    }

    protected void startApp() {
        if (instance != null) {
            renderer.handleCommand(2);
            return;
        }
        instance = this;
        random = new XorShiftRandom();
        renderer = new AppCanvas(this);
        Key.instance = new Key();
        progress = new GameProgress();
        timeSource = new Config();
        fontManager = new FontManager();
        fontManager.setFont(0);
        strings = new Strings();
        strings.load(selectedLanguage);
        audio = new Sound();
        setScene(1);
        Display.getDisplay(this).setCurrent(renderer);
        renderer.handleCommand(0);
    }

    protected void pauseApp() {
        renderer.handleCommand(1);
    }

    protected void destroyApp(boolean unconditional) {
        renderer.handleCommand(3);
    }

    /** Replaces the running scene with the one for state id. */
    public void setScene(int id) {
        if (scene != null) {
            scene.release();
        }
        audio.stopAll();
        BaseMenuScene next;
        if (id == 3) {
            next = new StageSelectScreen();
        } else if (id >= 13 && id <= 20) {
            currentStage = id - 13;
            timeSource.selectLevel(currentStage);
            next = createStage(currentStage, currentStage + 1);
        } else if (id == 23) {
            next = new LevelSelectScene();
        } else if (id == 34) {
            next = new UpgradeScreen();
        } else {
            next = new SceneController(id);
        }
        next.setLoading(true);
        scene = next;
    }

    private static BaseScreen createStage(int stage, int level) {
        switch (stage) {
            case 0: return new StageScreen(level);
            case 1: return new LevelScene(level);
            case 2: return new LevelScreen(level);
            case 3: return new StageScreen2(level);
            case 4: return new SecondStageScene(level);
            case 5: return new FirstStageScene(level);
            case 6: return new BattleScene(level);
            default: return new GameScene(level);
        }
    }

    public void update() {
        scene.update();
        if (!scene.loading) {
            scene.checkConfirm();
        }
        int next = Key.instance.takeScene();
        if (next >= 0) {
            setScene(next);
        }
    }

    public void render(Graphics g) {
        scene.paintAll(g);
    }

    public void onPause() {
        scene.clearDrawn();
        audio.stopAll();
    }

    public void onResume() {
    }

    public void onInterrupt() {
        scene.clearDrawn();
    }

    public void onExit() {
        audio.stopAll();
    }
}
