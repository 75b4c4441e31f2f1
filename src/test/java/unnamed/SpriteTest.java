/*
 * Checks AnimSprite timing and movement on frame sets loaded from bundled level data and on one
 * built by hand, then SlotManager's per-slot frames as targets are finished or scored. Each test
 * first sets story 20 and a 200 ms wall-clock step, so every test starts from the same shared
 * values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Before
    public void wallClock() {
        GameProgress.story = 20;
        Key.instance.wallClockStep = 200;
    }

    /**
     * Loads level data 5147 and 5122 and gives a fresh sprite the frame set LevelLoader selects.
     */
    private static AnimSprite note() {
        LevelLoader.load(5147, 5122);
        AnimSprite note = new AnimSprite();
        note.setFrameSet(LevelLoader.frameSets[LevelLoader.frameSetIndex()]);
        return note;
    }

    @Test
    public void aFallingNoteMovesFrameByFrameAndStopsWhenItsLoopEnds() {
        // Animation 4 moves 20 per frame: 150 ms reaches frame 1 at y 20, and two 75 ms steps
        // reach y 40, so time left over carries across calls.
        AnimSprite note = note();
        note.setFrame(4);
        assertEquals(0, note.getCurrentIndex());
        assertTrue(note.advance(150));
        assertEquals(1, note.getCurrentIndex());
        assertEquals(20, note.getY());
        note.advance(75);
        note.advance(75);
        assertEquals(40, note.getY());
        // A long advance uses up the loops at y 160, and later advances leave the sprite there.
        note.advance(10000);
        assertEquals(0, note.getLoopsLeft());
        assertEquals(160, note.getY());
        note.advance(150);
        assertEquals(160, note.getY());
    }

    @Test
    public void frameSizesFollowTheAnimationLastSet() {
        // Frame width follows the animation set last: 18 under animation 4, 24 under animation 0.
        AnimSprite note = note();
        note.setFrame(4);
        assertEquals(18, note.getFrameWidth(0));
        note.setFrame(0);
        assertEquals(24, note.getFrameWidth(0));
    }

    @Test
    public void aPriorityStopInterpolatesOverItsOwnFrame() {
        // Frames: 100 ms at y 0; 400 ms at y 0, priority 3, moving toward the next; 100 ms at y 100.
        FrameSet set = new FrameSet();
        set.frameDefs = new int[] {3 | 0x3F << 10};
        set.frameWords = new int[] {0, 1, 100 << 2};
        set.sequenceData = new byte[] {0, (byte) (3 << 6 | 1), 0};
        set.frameDurations = new int[] {100, 400};
        AnimSprite sprite = new AnimSprite();
        sprite.setFrameSet(set);
        sprite.setFrame(0);
        // At 150 ms the sprite is 50 ms into the 400 ms second frame, an eighth of the way from y
        // 0 to y 100, and 12.5 truncates to 12.
        sprite.advance(150);
        assertEquals(1, sprite.getCurrentIndex());
        assertEquals(12, sprite.getY());
    }

    @Test
    public void aLoopingAnimationComesBackToWhereItStarted() {
        // Animation 8 is at y -3 after 400 ms and back at 0 after 800 ms more, with getLoopsLeft
        // at -1.
        AnimSprite note = note();
        note.setFrame(8);
        note.advance(400);
        assertEquals(-3, note.getY());
        note.advance(800);
        assertEquals(0, note.getY());
        assertEquals(-1, note.getLoopsLeft());
    }

    /**
     * Two slots get the same animated sprite, and slot 0 is set to frame 1 and given targets 3 and
     * 4.
     */
    private static SlotManager board() {
        SlotManager board = new SlotManager();
        board.allocate(2);
        board.addAnimatedSprite(5146, 5121, 0, 0, 0);
        board.addAnimatedSprite(5146, 5121, 0, 0, 0);
        board.setSpriteFrame(0, 1);
        board.assignTargets(0, new int[] {3, 4});
        return board;
    }

    @Test
    public void aFinishedSlotRisesWaitsEndsAndCountsAsCleared() {
        // Two animate calls bring slot 0 to frame 3, where it waits.
        SlotManager board = board();
        board.animate();
        board.animate();
        assertEquals(3, board.getSpriteFrameIndex(0));
        board.animate();
        assertEquals(3, board.getSpriteFrameIndex(0));
        // Finishing target 3 alone keeps the frame; finishing target 4 too moves it to frame 4.
        board.finishTarget(0, 3);
        assertEquals(3, board.getSpriteFrameIndex(0));
        board.finishTarget(0, 4);
        assertEquals(4, board.getSpriteFrameIndex(0));
        // Further animate calls pass frame 7 and free the slot to frame 0, counting one escape and
        // no failure.
        board.animate();
        assertEquals(7, board.getSpriteFrameIndex(0));
        board.animate();
        board.animate();
        assertEquals(0, board.getSpriteFrameIndex(0));
        assertEquals(1, board.getEscapedCount());
        assertEquals(0, board.getFailedCount());
    }

    @Test
    public void aScoredSlotWithNothingLeftFailsAndFrees() {
        SlotManager board = board();
        // Scoring targets 3 and then 4 gives frames 6 and then 5, and two animate calls free the
        // slot with one failure and no escape.
        board.scoreTarget(0, 3);
        assertEquals(6, board.getSpriteFrameIndex(0));
        board.scoreTarget(0, 4);
        assertEquals(5, board.getSpriteFrameIndex(0));
        board.animate();
        board.animate();
        assertEquals(0, board.getSpriteFrameIndex(0));
        assertEquals(1, board.getFailedCount());
        assertEquals(0, board.getEscapedCount());
    }
}
