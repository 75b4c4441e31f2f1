/*
 * Exercises a scene's item list and paint order, then the scoring of a running stage: penalties
 * for wrong keys, gauge and score on hits and missed notes, the bonus-rate frame chosen from the
 * gauge, and the rating text after a stage. The stage tests open stage 1 through inPlay with a 100
 * ms frame step and call the scoring methods directly between frames, so they set gauge, score and
 * streak by hand first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoringTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void sceneItemsGrowTrimAndPaintByPriority() {
        // Layer 0 has priority 60, layer 1 has 10, and all the others 30.
        BaseMenuScene scene = new SceneController(2);
        for (int i = 0; i < 21; i++) {
            SpriteLayer layer = new SpriteLayer();
            layer.setPriority(i == 0 ? 60 : i == 1 ? 10 : 30);
            scene.addItem(layer);
        }
        // The array grows past the count held, 30 slots for 21 items, and trimItems cuts it to
        // exactly 21.
        assertEquals(30, scene.items.length);
        scene.trimItems();
        assertEquals(21, scene.items.length);
        // Removing a middle item keeps the length, while removing the last one shortens it.
        scene.removeItem(5);
        assertEquals(21, scene.items.length);
        scene.removeItem(20);
        assertEquals(20, scene.items.length);
        // The new item fills the freed slot 5, so the length stays 20.
        scene.addItem(new SpriteLayer());
        assertEquals(20, scene.items.length);
        // order lists item indexes by rising priority: the new default-priority layer in slot 5
        // comes before item 1 (10), and item 0 (60) is last.
        scene.sortItems();
        assertEquals(5, scene.order[0]);
        assertEquals(1, scene.order[1]);
        assertEquals(0, scene.order[19]);
    }

    @Test
    public void removalsKeepThePaintOrderAndAnEmptiedSceneGrowsAgain() {
        BaseMenuScene scene = new SceneController(2);
        // These priorities sort to the order 0, 3, 2, 1.
        int[] priorities = {10, 50, 30, 20};
        for (int i = 0; i < priorities.length; i++) {
            SpriteLayer layer = new SpriteLayer();
            layer.setPriority(priorities[i]);
            scene.addItem(layer);
        }
        scene.trimItems();
        scene.sortItems();
        javax.microedition.lcdui.Graphics g = Game.screen.getGraphics();
        // Removing the last item shortens items and drops its index from order, keeping the rest
        // in paint order.
        scene.removeItem(3);
        assertArrayEquals(new int[] {0, 2, 1}, scene.order);
        scene.paintAll(g);
        // Removing a middle item leaves its index in order with an empty slot, and paintAll still
        // runs over that gap.
        scene.removeItem(1);
        assertArrayEquals(new int[] {0, 2, 1}, scene.order);
        scene.paintAll(g);
        // Once every slot is gone the array has length 0, and the next add grows it to 5.
        scene.removeItem(0);
        scene.removeItem(2);
        assertEquals(0, scene.items.length);
        scene.addItem(new SpriteLayer());
        assertEquals(5, scene.items.length);
    }

    /** Stage 1 in play, with its first notes planned. */
    private static BaseScreen inPlay() {
        // Story 16 with the tutorial on, as in StageTest.play, keeps prompts from opening.
        GameProgress.resetStats();
        GameProgress.tutorialOn = true;
        GameProgress.story = 16;
        Game.realTime = false;
        // Each frame advances both clocks by 100 ms.
        Game.step = 100;
        BaseScreen stage = (BaseScreen) Game.open(13);
        // Frames run until state leaves 0, which comes before the notes are played.
        while (stage.state == 0) {
            Game.frames(1);
        }
        return stage;
    }

    @Test
    public void aWrongKeyCostsGaugeAndScoreAndEndsTheStreak() {
        // With key 16 held, penalizeMiss takes four gauge steps and one score step, moves the
        // streak of 5 into bestStreak and sets streak to 0.
        BaseScreen stage = inPlay();
        stage.gauge = 500;
        stage.score = 100;
        stage.streak = 5;
        // processInput runs after each press so the held key is in place when penalizeMiss reads
        // it.
        Key.instance.press(16, true);
        Main.renderer.processInput();
        stage.penalizeMiss();
        Key.instance.press(16, false);
        assertEquals(500 - 4 * stage.gaugeStep, stage.gauge);
        assertEquals(100 - stage.scoreStep, stage.score);
        assertEquals(5, stage.bestStreak);
        assertEquals(0, stage.streak);
        stage.gauge = 10;
        stage.score = 5;
        // With no key held the call leaves the gauge at 10.
        Main.renderer.processInput();
        stage.penalizeMiss();
        assertEquals(10, stage.gauge);
        // With key 4 held, gauge and score both come out at 0.
        Key.instance.press(4, true);
        Main.renderer.processInput();
        stage.penalizeMiss();
        Key.instance.press(4, false);
        assertEquals(0, stage.gauge);
        assertEquals(0, stage.score);
    }

    @Test
    public void hitsFillTheGaugeToItsTopAndMissedNotesCostHalf() {
        // Waits for the first note to spawn so note 0 exists for the hit.
        BaseScreen stage = inPlay();
        while (stage.spawnedCount == 0) {
            Game.frames(1);
        }
        // Starting one below maxGauge, a hit fills the gauge only to maxGauge while still adding a
        // full score step.
        stage.gauge = stage.maxGauge - 1;
        int score = stage.score;
        stage.registerHit(0);
        assertEquals(stage.maxGauge, stage.gauge);
        assertEquals(score + stage.scoreStep, stage.score);
        assertTrue(stage.notes[0].getState() < 4);
        // A long advance runs note 1 past its end, and spawnedCount 2 puts it in range of
        // checkMissedNotes.
        stage.notes[1].setFrame(5);
        stage.notes[1].advance(100000);
        stage.spawnedCount = 2;
        // The miss takes one gauge step and half a score step in integer division, and leaves the
        // note's state odd.
        stage.checkMissedNotes();
        assertEquals(stage.maxGauge - stage.gaugeStep, stage.gauge);
        assertEquals(score + stage.scoreStep - stage.scoreStep / 2, stage.score);
        assertEquals(1, stage.notes[1].getState() % 2);
    }

    @Test
    public void theGaugeBandPicksTheBonusRate() {
        // Gauge 950 selects frame 5 of panel sprite 3 and gauge 300 frame 1, each after one frame.
        BaseScreen stage = inPlay();
        stage.gauge = 950;
        Game.frames(1);
        assertEquals(5, stage.panelLayer.getSpriteFrameIndex(3));
        stage.gauge = 300;
        Game.frames(1);
        assertEquals(1, stage.panelLayer.getSpriteFrameIndex(3));
    }

    /**
     * Reads line n of a TextLabel's private texts array.
     */
    private static String line(TextLabel label, int n) throws Exception {
        java.lang.reflect.Field f = TextLabel.class.getDeclaredField("texts");
        f.setAccessible(true);
        return ((String[]) f.get(label))[n];
    }

    @Test
    public void theRatingFollowsClearsPlacementsAndMisses() throws Exception {
        // A clean play of stage 1 shows string 107 as the first result line.
        BaseScreen stage = StageTest.play(0);
        assertEquals(Main.strings.get(107), line(stage.textLayer, 0));
        // The second run stops at state 1 and is told that every note was missed; key 12, key 16
        // and a confirm end it, showing string 101.
        stage = StageTest.play(0, 1);
        stage.missCount = Config.spawnCount;
        Game.keys(12, 16, 15);
        assertEquals(Main.strings.get(101), line(stage.textLayer, 0));
    }
}
