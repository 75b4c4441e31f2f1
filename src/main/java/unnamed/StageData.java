/*
 * Per-stage tables, one row per stage 0 to 7.
 * slotCounts: board slots for each level of shop entry 3 (stats column 3).
 * chartTable: per bar (bars 0 to stats column 4), row 0 the offsets and row 1 the patterns it
 * adds; row 2 the bonus points of each pattern.
 * scoreTable: 0 to 7 the pass mark of a stage: the score a whole song of hits is worth, which
 * also lets the stage select move on; 8 to 15 the full mark that leads to the stage-clear
 * picture, out of reach without the shop's multipliers.
 * upgradePrices: per shop entry 1 to 11 the price of each level; entry 11 opens the next stage.
 * defaultLevels: per entry 1 for a plain entry, 3 for one locked until the stage's best score
 * passes unlockProgress.
 */
package unnamed;

public class StageData {
    public static final int[][] slotCounts = {
        {2, 3, 3, 4}, {2, 3, 3, 4}, {2, 3, 3, 4}, {2, 3, 3, 4},
        {2, 3, 3, 4}, {2, 3, 3, 4}, {2, 3, 3, 4}, {2, 3, 3, 4},
    };

    private static final int[][] CHART = {{1, 1, 1, 1}, {2, 1, 1, 1}, {5, 5, 10, 10, 15, 15, 20, 20, 25, 25, 30, 30}};

    public static final int[][][] chartTable = {CHART, CHART, CHART, CHART, CHART, CHART, CHART, CHART};

    public static final int[] scoreTable = {
        900, 900, 900, 900, 900, 900, 900, 900,
        1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
    };

    private static final int[][] PRICES = {
        {}, {100, 200, 400}, {150, 300}, {200, 400, 800}, {200, 400, 800}, {150, 300, 600},
        {150, 300, 600}, {150, 300, 600}, {100, 200, 400}, {100, 200, 400}, {500}, {1000},
    };

    public static final int[][][] upgradePrices = {PRICES, PRICES, PRICES, PRICES, PRICES, PRICES, PRICES, PRICES};

    private static final int[] LEVELS = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3};

    public static final int[][] defaultLevels = {LEVELS, LEVELS, LEVELS, LEVELS, LEVELS, LEVELS, LEVELS, LEVELS};

    public static final int[] unlockProgress = {800, 800, 800, 800, 800, 800, 800, 800};
}
