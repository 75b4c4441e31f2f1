/*
 * Loads each (group id, frame set id) pair once and counts the layers that use it. load leaves
 * the slots it used in groupIndex and layerIndex; cellCoords[0][slot] holds the group id of a
 * group slot and cellCoords[1][slot] the frame set id of a frame set slot. A loaded pair stays
 * cached when its count drops to zero, so a layer still holding its sprites keeps working.
 */
package unnamed;

public class LevelLoader {
    private static final int SLOTS = 512;
    public static BaseSprite[][] groups = new BaseSprite[SLOTS][];
    public static FrameSet[] frameSets = new FrameSet[SLOTS];
    public static int[][] cellCoords = new int[2][SLOTS];
    private static int[][] users = new int[2][SLOTS];
    private static int lastGroup;
    private static int lastLayer;

    /** Loads the group and, unless frameSetId is -1, the frame set drawn from it. */
    public static void load(int groupId, int frameSetId) {
        lastGroup = slot(0, groupId);
        if (groups[lastGroup] == null) {
            groups[lastGroup] = ResourceLoader.loadFrameSet(groupId);
            if (groups[lastGroup] == null) {
                throw new RuntimeException("group " + groupId + " missing");
            }
        }
        users[0][lastGroup]++;
        lastLayer = -1;
        if (frameSetId != -1) {
            lastLayer = slot(1, frameSetId);
            if (frameSets[lastLayer] == null) {
                frameSets[lastLayer] = FrameSet.load(frameSetId);
            }
            frameSets[lastLayer].images = groups[lastGroup];
            users[1][lastLayer]++;
        }
    }

    private static int slot(int kind, int id) {
        int free = -1;
        for (int i = 0; i < SLOTS; i++) {
            if (cellCoords[kind][i] == id) {
                return i;
            }
            if (free < 0 && cellCoords[kind][i] == 0) {
                free = i;
            }
        }
        cellCoords[kind][free] = id;
        return free;
    }

    public static int groupIndex() {
        return lastGroup;
    }

    public static int layerIndex() {
        return lastLayer;
    }

    /** Hands a pair back by its slots; -1 stands for none. */
    public static void unload(int group, int layer) {
        if (group >= 0 && users[0][group] > 0) {
            users[0][group]--;
        }
        if (layer >= 0 && users[1][layer] > 0) {
            users[1][layer]--;
        }
    }
}
