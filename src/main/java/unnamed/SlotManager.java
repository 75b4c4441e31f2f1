package unnamed;

/**
 * Slot frames come in blocks of seven starting at 1. Offsets 0–1 rise, 2 is promoted, 3 is
 * finished, 4–5 are scored and 6 is the end. Frame 0 means the slot is free.
 */
public class SlotManager extends SpriteLayer {

    /**
     * Per-slot flag: targets are still assigned to the slot.
     */
    protected boolean[] active;

    /**
     * Per-slot unit indices; removed entries are set to -1.
     */
    private int[][] targets;

    protected boolean[] paused;

    /**
     * Set once a target of the slot has been scored.
     */
    protected boolean[] scored;

    /**
     * Slots that ended their final state without being scored.
     */
    protected int escapedCount = 0;

    /**
     * Slots that ended waiting without being paused.
     */
    protected int failedCount = 0;


    public int getEscapedCount() {
        return escapedCount;
    }

    public int getFailedCount() {
        return failedCount;
    }


    public void resetSlot(int idx) {
        active[idx] = false;
        frameIndices[idx] = 0;
        animatedSprites[idx].setFrame(frameIndices[idx]);
    }

    public void assignTargets(int idx, int[] targetIds) {
        // Arrays are created on the first call. The other methods index them, so assignTargets
        // must run first.
        if (targets == null) targets = new int[capacity][];
        if (active == null) active = new boolean[capacity];
        if (paused == null) paused = new boolean[capacity];
        if (scored == null) scored = new boolean[capacity];

        active[idx] = true;
        paused[idx] = false;
        scored[idx] = false;
        targets[idx] = targetIds;
    }

    public void promote(int idx)
    {
        // Slot frames come in groups of seven; base is the group's first frame.
        int base = frameIndices[idx] - ((frameIndices[idx] - 1) % 7);

        frameIndices[idx] = base + 2;

        animatedSprites[idx].setFrame(frameIndices[idx]);
    }

    public void advanceFrame(int idx) {
        if (((frameIndices[idx] - 1) % 7) < 2) {

                frameIndices[idx]++;
                animatedSprites[idx].setFrame(frameIndices[idx]);

        }
    }

    public void markPaused(int idx) {
        paused[idx] = true;
    }

    /**
     * Remove {@code targetId} from {@code idx}'s target list, marking it -1.
     *
     * @return true if no targets remain after removal
     */
    public boolean removeTarget(int idx, int targetId) {
        // An id of −1 only re-marks removed entries, so the call just reports whether the slot is
        // empty.
        boolean empty = true;
        for (int i = 0; i < targets[idx].length; i++) {
            if (targets[idx][i] == targetId) targets[idx][i] = -1;
            if (targets[idx][i] != -1) empty = false;
        }
        return empty;
    }

    public void finishTarget(int idx, int removeId) {
        markPaused(idx);

        // Last target of the slot: release it and show the group's fourth frame.
        if (removeTarget(idx, removeId)) {
            active[idx] = false;
            paused[idx] = false;

            int base = frameIndices[idx] - ((frameIndices[idx] - 1) % 7);

            frameIndices[idx] = base + 3;

            animatedSprites[idx].setFrame(frameIndices[idx]);
        }
    }

    /**
     * Score a target of the slot.
     *
     * @param targetId unit index to remove from the slot
     */
    public void scoreTarget(int idx, int targetId) {
        if (removeTarget(idx, targetId)) {

            active[idx] = false;

            int base = frameIndices[idx] - ((frameIndices[idx] - 1) % 7);

            frameIndices[idx] = base + 4;

        } else {
            int base = frameIndices[idx] - ((frameIndices[idx] - 1) % 7);

            frameIndices[idx] = base + 5;


        }

        animatedSprites[idx].setFrame(frameIndices[idx]);
        scored[idx] = true;
    }


    public void upgrade(int idx) {
        int base = frameIndices[idx] - ((frameIndices[idx] - 1) % 7);

        frameIndices[idx] = base + 6;
        animatedSprites[idx].setFrame(frameIndices[idx]);
    }

    /**
     * Animate sprites and move each slot on once its animation has finished.
     */
    public void animate() {

        if (isPaused()) return;


        for (int i = 0; i < spriteCount; i++) {


            if (sprites[i].getKind() == 2) {

                if (GameProgress.tutorialOn && GameProgress.story < 17)
                {
                    animatedSprites[i].advance(Key.instance.frameClockStep);
                } else {
                    animatedSprites[i].advance(Key.instance.wallClockStep);
                }

                // Branch on current animation state.
                if (animatedSprites[i].getLoopsLeft() == 0) {

                    // Offset 3 moves to 6. Offsets 4–5 end the slot once no targets are active:
                    // paused slots are finished, and others count as failed and are freed. Offset
                    // 6 frees the slot and counts it as escaped unless it was scored.
                    switch ((frameIndices[i] - 1) % 7) {
                        case 0:
                        case 1:
                            advanceFrame(i);
                            break;
                        case 3:
                            upgrade(i);
                            break;
                        case 4:
                        case 5:
                            if (active[i]) {
                                advanceFrame(i);
                                break;
                            }
                            if (paused[i]) {
                                finishTarget(i, -1);
                                break;
                            }
                            failedCount++;
                            resetSlot(i);
                            break;
                        case 6:
                            if (!scored[i]) {
                                escapedCount++;
                            }
                            resetSlot(i);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
