package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StageTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /** Plays stage s, pressing the key of every playable note, until the results show. */
    static BaseScreen play(int s) {
        // Story 16 with the tutorial flag keeps the frame clock without showing prompts; stage 8
        // keeps the wall clock, so it plays a shorter song in real time.
        GameProgress.soundOn = true;
        GameProgress.story = 16;
        Game.realTime = s == 7;
        Game.step = Game.realTime ? 40 : 100;
        StageTable.scoreLimits[7] = 12000;
        BaseScreen stage = (BaseScreen) Game.open(13 + s);
        for (int i = 0; i < 5000 && stage.state < 2; i++) {
            int[] kinds = stage.state == 1 && !stage.dialogOpen2 ? stage.findPlayableKinds() : new int[0];
            if (kinds.length > 0) {
                Game.press(kinds[0] + 10);
            } else {
                Game.frames(1);
            }
        }
        return stage;
    }

    @Test
    public void everyStagePlaysToItsResults() {
        for (int s = 0; s < 8; s++) {
            BaseScreen stage = play(s);
            assertEquals("stage " + (s + 1), 2, stage.state);
            assertTrue("stage " + (s + 1) + " hits", stage.hitCount > 0);
            Game.press(15);
            Game.frames(1);
            assertTrue(Game.scene() != stage);
        }
    }
}
