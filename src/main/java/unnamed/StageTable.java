/*
 * Spawn schedules of levels 1 to 10: note types (0 to 2, one per key) and their times in ms,
 * one every 1200 ms from 1 s on, and the length cap used when shop entry 2 is at level 2.
 */
package unnamed;

public class StageTable {
    public static final int[] spawnCounts = {50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    public static final int[][] spawnTypes = new int[10][];
    public static final int[][] spawnThresholds = new int[10][];
    public static final int[] scoreLimits = {45000, 45000, 45000, 45000, 45000, 45000, 45000, 45000, 45000, 45000};

    static {
        for (int level = 0; level < 10; level++) {
            spawnTypes[level] = new int[spawnCounts[level]];
            spawnThresholds[level] = new int[spawnCounts[level]];
            for (int i = 0; i < spawnCounts[level]; i++) {
                spawnTypes[level][i] = (i * (level + 2) + i / 3) % 3;
                spawnThresholds[level][i] = 1000 + 1200 * i;
            }
        }
    }
}
