/*
 * Loads each (group id, frame set id) pair once and counts the layers that use it. load leaves
 * the slots it used in groupIndex and frameSetIndex; slotIds[0][slot] holds the group id of a
 * group slot and slotIds[1][slot] the frame set id of a frame set slot. A loaded pair stays
 * cached when its count drops to zero, so a layer still holding its sprites keeps working.
 */
package unnamed;

public class LevelLoader {
    private static final int SLOTS = 512;
    public static BaseSprite[][] groups = new BaseSprite[SLOTS][];
    public static FrameSet[] frameSets = new FrameSet[SLOTS];
    public static int[][] slotIds = new int[2][SLOTS];
    private static int[][] users = new int[2][SLOTS];
    private static int lastGroup;
    private static int lastFrameSet;

    /** Loads the group and, unless frameSetId is -1, the frame set drawn from it. */
    public static void load(int groupId, int frameSetId) {
        lastGroup = slot(0, groupId);
        if (groups[lastGroup] == null) {
            groups[lastGroup] = ResourceLoader.loadGroup(groupId);
            if (groups[lastGroup] == null) {
                throw new RuntimeException("group " + groupId + " missing");
            }
        }
        users[0][lastGroup]++;
        lastFrameSet = -1;
        if (frameSetId != -1) {
            lastFrameSet = slot(1, frameSetId);
            if (frameSets[lastFrameSet] == null) {
                frameSets[lastFrameSet] = FrameSet.load(frameSetId);
            }
            frameSets[lastFrameSet].images = groups[lastGroup];
            users[1][lastFrameSet]++;
        }
    }

    private static int slot(int kind, int id) {
        int free = -1;
        for (int i = 0; i < SLOTS; i++) {
            if (slotIds[kind][i] == id) {
                return i;
            }
            if (free < 0 && slotIds[kind][i] == 0) {
                free = i;
            }
        }
        slotIds[kind][free] = id;
        return free;
    }

    public static int groupIndex() {
        return lastGroup;
    }

    public static int frameSetIndex() {
        return lastFrameSet;
    }

    /** Hands a pair back by its slots; -1 stands for none. */
    public static void unload(int group, int frameSet) {
        if (group >= 0 && users[0][group] > 0) {
            users[0][group]--;
        }
        if (frameSet >= 0 && users[1][frameSet] > 0) {
            users[1][frameSet]--;
        }
    }
}
