/*
 * Checks Config's spawn table and slot pattern, and that XorShiftRandom copes with a zero seed.
 * Config returns its results through static fields. Main.currentStage and GameProgress.stats are
 * static too, so each test sets the state it needs first. The tests that raise
 * GameProgress.stats[0][2] put it back to 0 before they end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigTest {
    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the whole class, before any test.
        Game.start();
    }

    @Test
    public void spawnTableIsCutAtTheSongLimitAndRanksTypesByCount() {
        Main.currentStage = 0;
        // Clears stats that earlier tests may have left behind.
        GameProgress.resetStats();
        Config config = new Config();
        config.selectLevel(0);
        config.buildSpawnTable();
        assertEquals(50, Config.totalSpawns);
        assertEquals(25, Config.spawnCount);
        assertEquals(25, Config.spawnThresholds.length);
        int[] counts = new int[3];
        for (int i = 0; i < Config.spawnCount; i++) {
            counts[Config.spawnTypes[i]]++;
        }
        // Picks the type with the highest count, with ties going to the lower type. With counts
        // {9, 9, 7}, this gives 0.
        int most = counts[0] >= counts[1] && counts[0] >= counts[2] ? 0 : counts[1] >= counts[2] ? 1 : 2;
        assertEquals(most, Config.topColors[7]);
        // The same stage and level give 8 spawns at 10000 and 50 at 1, so the table length is tied
        // to this value.
        GameProgress.stats[0][2] = 10000;
        config.buildSpawnTable();
        assertEquals(8, Config.spawnCount);
        GameProgress.stats[0][2] = 1;
        config.buildSpawnTable();
        assertEquals(50, Config.spawnCount);
        GameProgress.stats[0][2] = 0;
    }

    @Test
    public void aGeneratedLevelHasTenSpawnsEveryTwoAndAHalfSeconds() {
        Main.currentStage = 0;
        GameProgress.resetStats();
        Config config = new Config();
        // Sets the level index directly, without calling selectLevel.
        Config.levelIndex = 0;
        GameProgress.stats[0][2] = 10000;
        config.buildSpawnTable();
        assertEquals(10, Config.totalSpawns);
        assertArrayEquals(new int[] {1000, 7500}, Config.spawnThresholds);
        GameProgress.stats[0][2] = 2;
        config.buildSpawnTable();
        assertEquals(StageTable.scoreLimits[0], Config.scoreLimit);
        GameProgress.stats[0][2] = 0;
    }

    @Test
    public void aZeroSeedStillDrawsNumbers() {
        XorShiftRandom random = new XorShiftRandom(0);
        // An all-zero xorshift state would yield only zeros, so a seed of 0 must not be used
        // unchanged.
        assertTrue(random.nextLong() != 0);
    }

    @Test
    public void slotPatternFollowsTheLayoutRowAndVariant() {
        Config config = new Config();
        config.selectLevel(5);
        config.setWorldAndVariant(6, 1);
        config.rebuildSlotPattern();
        assertArrayEquals(new int[] {2, 3, 0, 5}, Config.slotPattern);
        // Switching the variant from 1 to 0 swaps positions 0 and 2 of the expected pattern.
        config.setWorldAndVariant(6, 0);
        config.rebuildSlotPattern();
        assertArrayEquals(new int[] {0, 3, 2, 5}, Config.slotPattern);
        config.selectLevel(0);
        config.rebuildSlotPattern();
        assertArrayEquals(new int[] {4, 4, 4, 4}, Config.slotPattern);
        config.selectLevel(3);
        config.rebuildSlotPattern();
        assertArrayEquals(new int[] {3, 3, 5, 5}, Config.slotPattern);
    }
}
