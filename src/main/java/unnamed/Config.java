/*
 * Holds the current level's settings in static fields and derives two tables from them.
 * rebuildSlotPattern picks one of six four-slot layouts and orders it by variant. buildSpawnTable
 * loads or generates the spawn list, cuts it at the score limit and ranks spawn types by
 * frequency. levelIndex 0 means a generated level, while 1 and up index the per-level tables. Both
 * builders read levelIndex and variant, so selectLevel and setWorldAndVariant must come first.
 */
package unnamed;

public class Config
{
    public static int worldIndex;
    public static int variant;
    public static int levelIndex;
    public static int lifeCount;
    public static final int[] patternTypes;
    public static int[] spawnTypes;
    public static int[] spawnThresholds;
    public static int scoreLimit;
    public static int spawnCount;
    public static int totalSpawns;
    public static int[] slotPattern;
    public static int[] topColors;
    public static final int[][] layoutPatterns;
    public static boolean ready;
    
    public Config() {
        Config.lifeCount = 3;
        this.init();
    }
    
    public void init() {
        Config.worldIndex = 1;
        Config.levelIndex = 1;
        this.rebuildSlotPattern();
    }
    
    public void rebuildSlotPattern() {
        int i = 0;
        int layout;
        if (Config.levelIndex == 0) {
            layout = 0;
        }
        else {
            // patternTypes picks the layout row. Types 0 to 2 use that row, type 3 any of the six
            // at random, and type 4 one of rows 3 to 5. Level 8 (type 3), for example, can get any
            // layout.
            switch (Config.patternTypes[Config.levelIndex - 1]) {
                case 0:
                case 1:
                case 2: {
                    layout = Config.patternTypes[Config.levelIndex - 1];
                    break;
                }
                case 3: {
                    layout = Main.nextRandom() % Config.layoutPatterns.length;
                    break;
                }
                case 4: {
                    layout = 3 + Main.nextRandom() % 3;
                    break;
                }
                default: {
                    layout = Main.nextRandom() % Config.layoutPatterns.length;
                    break;
                }
            }
        }
        // Each slot gets its layout entry minus 1, reordered by variant. Row 2 {1, 4, 3, 6} with
        // variant 1 swaps slots 0 and 2, giving {2, 3, 0, 5}.
        while (i < 4) {
            switch (layout) {
                case 0:
                case 1: {
                    Config.slotPattern[i] = Config.layoutPatterns[layout][i] - 1;
                    break;
                }
                case 2: {
                    if (Config.variant == 1) {
                        if (i == 0) {
                            Config.slotPattern[i] = Config.layoutPatterns[layout][i + 2] - 1;
                            break;
                        }
                        if (i == 2) {
                            Config.slotPattern[i] = Config.layoutPatterns[layout][i - 2] - 1;
                            break;
                        }
                        Config.slotPattern[i] = Config.layoutPatterns[layout][i] - 1;
                        break;
                    }
                    else {
                        Config.slotPattern[i] = Config.layoutPatterns[layout][i] - 1;
                        break;
                    }
                }
                case 3: {
                    // For row 3, variant 0 swaps neighbours in pairs and variant 1 reverses the
                    // row, so {1, 4, 7, 6} becomes {3, 0, 5, 6} or {5, 6, 3, 0}.
                    if (Config.variant == 0) {
                        if (i % 2 == 0) {
                            Config.slotPattern[i] = Config.layoutPatterns[layout][i + 1] - 1;
                            break;
                        }
                        Config.slotPattern[i] = Config.layoutPatterns[layout][i - 1] - 1;
                        break;
                    }
                    else if (Config.variant == 1) {
                        Config.slotPattern[i] = Config.layoutPatterns[layout][3 - i] - 1;
                        break;
                    }
                    else {
                        Config.slotPattern[i] = Config.layoutPatterns[layout][i] - 1;
                        break;
                    }
                }
                default: {
                    // Rows past 3 are reversed only for variant 1.
                    if (Config.variant == 1) {
                        Config.slotPattern[i] = Config.layoutPatterns[layout][3 - i] - 1;
                        break;
                    }
                    Config.slotPattern[i] = Config.layoutPatterns[layout][i] - 1;
                    break;
                }
            }
            ++i;
        }
    }
    
    public int selectLevel(int index) {
        // Stores the menu index plus one, so index 0 selects level 1 and levelIndex 0 stays for
        // the generated level.
        return Config.levelIndex = index + 1;
    }
    
    public void setWorldAndVariant(int world, int variant) {
        Config.worldIndex = world;
        Config.variant = variant;
    }
    
    public void buildSpawnTable() {
        if (Config.levelIndex == 0) {
            // A generated level gets ten random spawns of types 0 to 3. The first threshold is
            // 1000 and the rest are 5000 + 2500i, running from 7500 up to 27500.
            Config.totalSpawns = 10;
            Config.spawnTypes = new int[Config.totalSpawns];
            Config.spawnThresholds = new int[Config.totalSpawns];
            for (int i = 0; i < Config.totalSpawns; ++i) {
                Config.spawnTypes[i] = Main.nextRandom() % 4;
                if (i == 0) {
                    Config.spawnThresholds[i] = 1000;
                }
                else {
                    Config.spawnThresholds[i] = 5000 + 2500 * i;
                }
            }
        }
        else {
            Config.totalSpawns = StageTable.spawnCounts[Config.levelIndex - 1];
            // Levels 1 to 10 read StageTable and later ones read ExtraStageTable from index 0.
            // These arrays are assigned, not copied, until the cut below replaces them.
            if (Config.levelIndex < 11) {
                Config.spawnTypes = StageTable.spawnTypes[Config.levelIndex - 1];
                Config.spawnThresholds = StageTable.spawnThresholds[Config.levelIndex - 1];
            }
            else {
                Config.spawnTypes = ExtraStageTable.spawnTypes[Config.levelIndex - 11];
                Config.spawnThresholds = ExtraStageTable.spawnThresholds[Config.levelIndex - 11];
            }
        }
        Config.scoreLimit = Main.progress.stats[Main.currentStage][2];
        if (Main.currentStage == 7) {
            Config.scoreLimit = 2;
        }
        // The profile code becomes a limit: 0 gives 30000, 1 gives 60000 and 2 the level's table
        // value, which for a generated level is the first row's, as in rebuildSlotPattern. Any
        // other value is kept as the limit itself, and entry 7 always uses code 2.
        switch (Config.scoreLimit) {
            case 0: {
                Config.scoreLimit = 30000;
                break;
            }
            case 1: {
                Config.scoreLimit = 60000;
                break;
            }
            case 2: {
                Config.scoreLimit = StageTable.scoreLimits[Math.max(Config.levelIndex - 1, 0)];
                break;
            }
            default: {
                break;
            }
        }
        if (Config.scoreLimit > 0) {
            int kept;
            // Spawns are kept up to the first threshold that is not below the limit. With the
            // generated table, a limit of 30000 keeps all ten, and 10000 keeps only the first two.
            for (kept = 0; kept < Config.spawnThresholds.length && Config.spawnThresholds[kept] < Config.scoreLimit; ++kept) {}
            Config.spawnCount = kept;
            int[] types = new int[kept];
            System.arraycopy(Config.spawnTypes, 0, types, 0, kept);
            Config.spawnTypes = types;
            int[] thresholds = new int[kept];
            System.arraycopy(Config.spawnThresholds, 0, thresholds, 0, kept);
            Config.spawnThresholds = thresholds;
        }
        else {
            // A limit of zero or less keeps the whole table.
            Config.spawnCount = Config.totalSpawns;
        }
        // Counts each spawn type in a 128-entry histogram, so types must lie in 0 to 127.
        int[] typeCounts = new int[128];
        for (int j = 0; j < 128; ++j) {
            typeCounts[j] = 0;
        }
        for (int k = 0; k < Config.spawnCount; ++k) {
            ++typeCounts[Config.spawnTypes[k]];
        }
        int[] topCounts = new int[8];
        // Keeps the eight largest counts in topCounts in ascending order, with topColors holding
        // their types. A type whose count is at least the smallest kept one replaces it, and one
        // bubble pass moves it into place, so topColors[7] ends as the most frequent type.
        for (int type = 0; type < 128; ++type) {
            if (typeCounts[type] >= topCounts[0]) {
                topCounts[0] = typeCounts[type];
                Config.topColors[0] = type;
                for (int m = 0; m < topCounts.length - 1; ++m) {
                    if (topCounts[m] > topCounts[m + 1]) {
                        int count = topCounts[m + 1];
                        int color = Config.topColors[m + 1];
                        topCounts[m + 1] = topCounts[m];
                        Config.topColors[m + 1] = Config.topColors[m];
                        topCounts[m] = count;
                        Config.topColors[m] = color;
                    }
                }
            }
        }
    }
    
    public int getSpawnInterval() {
        // The same value for every level.
        return 1500;
    }
    
    static {
        patternTypes = new int[] { 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 1, 3, 3, 2, 4, 2, 2, 3 };
        // slotPattern starts as four 10s and is overwritten whenever rebuildSlotPattern runs,
        // first from the constructor.
        Config.slotPattern = new int[] { 10, 10, 10, 10 };
        Config.topColors = new int[8];
        layoutPatterns = new int[][] { { 5, 5, 5, 5 }, { 4, 4, 6, 6 }, { 1, 4, 3, 6 }, { 1, 4, 7, 6 }, { 1, 2, 3, 8 }, { 1, 2, 8, 9 } };
    }
}
