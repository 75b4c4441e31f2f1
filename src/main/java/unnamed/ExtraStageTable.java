/*
 * Spawn schedules of levels 11 and up, laid out as StageTable's.
 */
package unnamed;

public class ExtraStageTable {
    public static final int[][] spawnTypes = {StageTable.spawnTypes[9]};
    public static final int[][] spawnThresholds = {StageTable.spawnThresholds[9]};
}
