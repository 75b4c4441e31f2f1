/*
 * Checks that the records scene of state 23 scrolls only while rows remain below and that key 12
 * returns to the stage select scene.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordsTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    private static int scroll(LevelSelectScene records) throws Exception {
        // Reads LevelSelectScene's private scrollOffset by reflection.
        java.lang.reflect.Field f = LevelSelectScene.class.getDeclaredField("scrollOffset");
        f.setAccessible(true);
        return f.getInt(records);
    }

    @Test
    public void recordsScrollWhileMoreRowsLieBelowAndGoBack() throws Exception {
        Game.realTime = false;
        GameProgress.resetStats();
        // Giving six stages a nonzero first stat fills six rows; key 18 at the top leaves the
        // offset at 0, three presses of key 17 stop at 2, and one key 18 goes back to 1.
        for (int s = 0; s < 6; s++) {
            GameProgress.stats[s][0] = 1;
        }
        LevelSelectScene records = (LevelSelectScene) Game.open(23);
        Game.keys(18);
        assertEquals(0, scroll(records));
        Game.keys(17, 17, 17);
        assertEquals(2, scroll(records));
        Game.keys(18);
        assertEquals(1, scroll(records));
        Game.keys(12);
        assertTrue(Game.scene() instanceof StageSelectScreen);
    }
}
