package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Game screen for one stage. Layers are built one step per call in runIntro and startStage. Units
 * are planned in initStage, released on schedule by updateSpawn, and scored in updateUnits.
 */
public class GameScene extends BaseScreen {

    /**
     * Set once the halfway marker frame has been shown.
     */
    private boolean timeWarned;

    public GameScene(int screenId) {
        super(screenId);
    }

    protected void initTables() {
        // Twelve sets of lengths 1,1,1,1,1,2,2,2,2,3,3,3. A group of n units takes entries from
        // the last to the first, because setOffset counts down. For {12323, 12322}, the first unit
        // gets 12322 and the second gets 12323.
        frameSets = new int[][]{{12317}, {12318}, {12319}, {12320}, {12321}, {12323, 12322}, {12325, 12324}, {12327, 12326}, {12329, 12328}, {12332, 12331, 12330}, {12335, 12334, 12333}, {12338, 12337, 12336}};
        // Indexed with the same setIndex and setOffset as frameSets, so both tables must keep the
        // same shape.
        frameSetsAlt = new int[][]{{12290}, {12291}, {12292}, {12293}, {12294}, {12296, 12295}, {12298, 12297}, {12300, 12299}, {12302, 12301}, {12305, 12304, 12303}, {12308, 12307, 12306}, {12311, 12310, 12309}};
    }

    /**
     * Runs one step per call. Step 0 sets introStep to 8, and each later call runs the current
     * step and counts down to 1. Later steps read sprites added by earlier ones, such as sprite
     * 0's position, sprite 2's width and sprite 4's bounds, so the order matters.
     */
    public void runIntro() {
        switch (phase) {
            case 0:
                switch (introStep) {
                    case 0:
                        if (background != null) {
                            // Releases the previous layer before a replay of step 0 replaces it.
                            background.release();
                            background = null;
                        }
                        background = new SpriteLayer();
                        background.setBackgroundColor(0xA4A7CF);
                        background.setBackgroundEnabled(true);

                        // 8 is both the first step to run and the layer capacity. Steps 8 to 2 add
                        // exactly eight sprites; step 2 adds two.
                        introStep = 8;
                        background.allocate(introStep);
                        break;
                    case 1: {
                        showLayer(background);
                        introStep--;
                    }
                    break;
                    case 2: {
                        bounds = background.getSpriteBounds(4, 0);
                        background.addAnimatedSprite(12341, 12314, 1, bounds[0], bounds[1]);
                        background.addAnimatedSprite(12341, 12314, 5, bounds[0], bounds[1]);
                        introStep--;
                    }
                    break;
                    case 3: {
                        background.addAnimatedSprite(12315, 12288, 4, background.getSpriteX(0), 320);
                        introStep--;
                    }
                    break;
                    case 4: {

                        background.addAnimatedSprite(12315, 12288, 1, 0, 320);
                        introStep--;
                    }
                    break;
                    case 5: {
                        background.addAnimatedSprite(12315, 12288, 0, background.getSpriteWidth(2) / 2, background.getSpriteY(0));
                        introStep--;
                    }
                    break;
                    case 6: {
                        background.addAnimatedSprite(12315, 12288, 0, 0, background.getSpriteY(0));
                        introStep--;
                    }
                    break;
                    case 7:
                        background.addSprite(12315, 12288, 1, background.getSpriteX(0), background.getSpriteY(0));
                        introStep--;
                        break;
                   case 8:
                        background.addSprite(12315, 12288, 0, 0, 0);


                        // Centres sprite 0 on the 240-pixel width. A width of 200 gives x = 20.
                        background.setSpritePosition(0, (240 - background.getSpriteWidth(0)) / 2, 0);
                        introStep--;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Builds the stage layers one step per call. Step 0 sets outroStep to 3, but the grid code
     * below decrements it, so the next call runs step 2, then step 1.
     */
    public void startStage() {
        switch (phase) {
            case 0: {
                switch (outroStep) {
                    case 0: {
                        unitLayer = new SpriteLayer();

                        showLayer(unitLayer);

                        outroStep = 3;
                    }
                    break;
                    case 1: {
                        hudLayer = new SpriteLayer();

                        // Capacity matches the three sprites added below.
                        hudLayer.allocate(3);
                        hudLayer.addAnimatedSprite(6192, 6166, 0, 0, 320);
                        hudLayer.addAnimatedSprite(6192, 6166, 2, 0, 320);
                        hudLayer.addAnimatedSprite(12340, 12313, 0, 0, 320);

                        showLayer(hudLayer);
                    }
                    outroStep--;
                    return;
                    case 2: {
                        roadLayer = new SpriteLayer();
                        roadLayer.setVisible(false);

                        roadLayer.allocate(4);

                        // Three sprites spread evenly across the 240-pixel width.
                        int prevw = 0;
                        int w;
                        int h;
                        // Uses frames 0, 2 and 4. All three are spaced by sprite 0's width.
                        for (int i = 0; i < 3; i++) {
                            roadLayer.addSprite(4100, 4096, i * 2, 0, 0);

                            if (prevw == 0) {
                                prevw = roadLayer.getSpriteWidth(0);
                            }
                            // Four equal gaps around three sprites. For a width of 40, the gap is
                            // 30 and h is 50, 120 and 190, the centre of each sprite.
                            int mid = (240 - (prevw * 3)) / 4;

                            w = (prevw + mid) * (i + 1);
                            h = w - prevw / 2;
                            roadLayer.setSpritePosition(i, h, 320 - (roadLayer.getSpriteHeight(i) * 2));
                        }

                        showLayer(roadLayer);
                    }
                    outroStep--;
                    return;
                    case 3:
                        break;

                    default:
                        return;
                }
                // Steps 0 and 3 continue here and build the grid.
                grid = new TableLayer();
                grid.allocate(5);

                bounds = background.getSpriteBounds(4, 0);

                // Slots 0 to 3 start on frame 0, which marks a slot as free. Slot 4 is the marker
                // whose frame later becomes 22, 26 or 27, so it is never 0 and never free.
                for (int i = 0; i < grid.getCapacity() - 1; i++) {
                    grid.addAnimatedSprite(12316, 12289, 0, bounds[0], bounds[1]);
                }

                grid.addAnimatedSprite(12316, 12289, 21, bounds[0], bounds[1]);
                showLayer(grid);

                outroStep--;
            }
            break;

            // Phase 1 reveals the road, sizes the unit layer and rebuilds the HUD.
            case 1: {
                roadLayer.setVisible(true);

                releaseMenu(menus.length - 1);
                // Room for every unit of the stage
                unitLayer.allocate(Config.spawnCount);

                grid.setSpriteFrame(4, 22);

                if (hudLayer != null) {
                    hudLayer.clearSprites();
                    hudLayer = null;
                }

                hudLayer = new SpriteLayer();

                // Recreate the HUD layer
                hudLayer.setVisible(true);
                hudLayer.allocate(4);


                // The order matters: sprite 3 is the animated one, whose frame picks the score
                // multiplier in updateUnits.
                hudLayer.addSprite(4101, 4097, 2, 240, 0);

                hudLayer.addSprite(4101, 4097, 0, 240, 0);

                hudLayer.addSprite(4101, 4097, 15, 0, 0);

                hudLayer.addAnimatedSprite(4102, 4098, 2, 240, 320);

                // Frame 4 selects the 3/2 multiplier.
                if (Progress.stats[Main.stage][5] > 0) {
                    hudLayer.setSpriteFrame(3, 4);
                }
                showLayer(hudLayer);
            }
            break;
            default:
                break;
        }
    }

    public void onShow() {
    }

    /**
     * Plans every unit before the stage starts. Consecutive units form groups that share a row, a
     * target and a frame set.
     */
    protected void initStage() {
        int spawnCount = Config.spawnCount;
        units = new AnimSprite[spawnCount];
        spareUnits = new AnimSprite[spawnCount];

        cellX = new int[spawnCount];
        cellY = new int[spawnCount];
        rowIdx = new int[spawnCount];
        colIdx = new int[spawnCount];
        slotFrame = new int[spawnCount];
        slotTarget = new int[spawnCount];
        setIndex = new int[spawnCount];
        setOffset = new int[spawnCount];

        int stage = Main.stage;
        int set = 0;
        int target = 0;
        int level = Progress.stats[stage][4];

        for (int i = 0; i < level + 1; i++) {
            target += ResourceTable.stageTables[stage][0][i];
        }

        for (int i = 0; i < level + 1; i++) {
            set += ResourceTable.stageTables[stage][1][i];
        }

        // Row used by the previous group.
        int prevRow = -1;

        int slotRow = 0;

        int slotCursor = 0;
        int targetId;
        boolean spawning = true;

        spawnCounter = 0;
        for (int i = 0; i < spawnCount; i++) {
            if (spawning) {
                spawnCounter++;
                slotRow = Main.random() % 1;

                // Avoid repeating the previous group's row.
                if (slotRow == prevRow) {
                    if (prevRow == 0) {
                        slotRow++;
                    } else {
                        slotRow--;
                    }
                }

                targetId = Main.random() % 3;
                // A zero table entry is treated as 1, so the modulo never divides by zero.
                target = Main.random() % (ResourceTable.stageTables[stage][0][targetId] == 0 ? 1 : ResourceTable.stageTables[stage][0][targetId]);
                set = Main.random() % ResourceTable.stageTables[stage][1][targetId];

                // Adds the sums of the earlier entries, so each targetId draws from its own block.
                // With entries 5 and 4, targetId 1 gives sets 5 to 8.
                if (targetId > 0) {
                    for (int j = 0; j < targetId; j++) {
                        target += ResourceTable.stageTables[stage][0][j];
                        set += ResourceTable.stageTables[stage][1][j];
                    }
                }
                // A set that would run past the last unit is replaced by the single-frame set.
                if (i + frameSets[set].length >= spawnCount)
                {
                    set = 0;
                }

                // Counts down through the group's units. When it reaches 0, the next unit starts a
                // new group.
                slotCounter = frameSets[set].length - 1;

                spawning = false;
            }
            slotFrame[i] = slotRow;
            slotTarget[i] = target;
            setIndex[i] = set;
            setOffset[i] = slotCounter;

            if (slotCounter == 0) {
                prevRow = slotRow;
                spawning = true;
            } else {
                slotCounter--;
            }
        }

        units = new AnimSprite[Config.spawnCount];
        for (int i = 0; i < units.length; i++)
        {
            // cellX and cellY are later passed as the first two arguments when the unit's sprite
            // is added to the unit layer.
            LevelLoader.select(frameSets[setIndex[i]][setOffset[i]], frameSetsAlt[setIndex[i]][setOffset[i]]);
            rowIdx[i] = LevelLoader.getRowIndex();
            colIdx[i] = LevelLoader.getColIndex();
            cellX[i] = LevelLoader.positions[0][rowIdx[i]];
            cellY[i] = LevelLoader.positions[1][colIdx[i]];

            units[i] = new AnimSprite();
            units[i].setFrameSet(LevelLoader.frameSetTable[colIdx[i]]);
            // Frame 9 matches neither updateUnits branch (below 4, or exactly 8), so a new unit
            // stays inert until it gets another frame.
            units[i].setFrame(9);

        }

        slotCounter = 0;
        spawnIndex = 0;
        score = 0;

        nextSpawnAt = stageTime / Config.tickDivisor;

        timeWarned = false;


        // tickStep is 1000 / 30 = 33. warnTime is 500, or 700 when stats[5] is positive.
        timeLimit = 1000;
        tickStep = timeLimit / 30;

        warnTime = timeLimit / 2;
        if (Progress.stats[Main.stage][5] > 0) {
            warnTime += timeLimit / 5;
        }
    }

    protected void updateUnits() {
        // Past half of the spawn schedule, switch the grid marker to frame 26 once.
        if (!timeWarned && elapsed > Config.spawnTimes[Config.spawnCount - 1] / 2) {
            if (grid.getSpriteFrameIndex(4) != 26) {
                grid.setSpriteFrame(4, 26);
            }
            timeWarned = true;
        }


        if (units != null) {
            int skipCount = 0;

            // skipCount keeps unit i aligned with unit layer index i − skipCount, because units
            // without a slot never got a sprite there.
            for (int i = 0; i < units.length; i++) {

                if (units[i] != null) {
                    units[i].advance(frameDelta);


                    if (units[i].getState() < 4 && units[i].getLoopsLeft() == 0) {
                        int frameIdx = grid.getSpriteFrameIndex(slotFrame[i]);

                        grid.finishTarget(slotFrame[i], i);

                        // Even slots use frame 4 and odd slots use frame 6.
                        unitLayer.addSprite(cellX[i], cellY[i], 2 * (slotFrame[i] % 2) + 4, units[i].getX(), units[i].getY());
                        units[i].setFrame(9);

                    } else if (units[i].getState() == 8 && units[i].getLoopsLeft() == 0) {

                        int frameIdx2 = grid.getSpriteFrameIndex(slotFrame[i]);

                        grid.scoreTarget(slotFrame[i], i);

                        unitLayer.addSprite(cellX[i], cellY[i], 8, 0, 0);
                        units[i].setFrame(9);

                    }
                }
                if (unitLayer != null && unitLayer.getCapacity() != 0) {

                    // Units without a slot have no sprite in the unit layer.
                    if (slotFrame[i] == -1) {
                        skipCount++;
                        continue;
                    }

                    // State of the unit's grid slot.
                    int action = grid.getSpriteFrameIndex(slotFrame[i]);
                    // Slots are given frames 1 + slot × 5, so this is the offset within the slot's
                    // block. A free slot's frame 0 gives −1 in Java, which takes the removal
                    // branch below.
                    action = (action - 1) % 5;

                    if (action == 4) {
                        if (unitLayer.getSpriteFrameIndex(i - skipCount) == -1) {
                            continue;
                        }

                        int baseScore = ResourceTable.stageTables[Main.stage][2][setIndex[i]];

                        // The HUD frame selects the score multiplier.
                        switch (hudLayer.getSpriteFrameIndex(3)) {
                            case 0:
                            case 1:
                            case 2:
                                score += baseScore;
                                break;
                            case 3:
                            case 4:
                                score += (baseScore * 3) / 2;
                                break;
                            case 5:
                            case 6:
                                score += (baseScore * 2);
                        }
                        unitLayer.removeSprite(i - skipCount);
                    }
                    else if (action <= 1 || action >= 6) {
                        unitLayer.removeSprite(i - skipCount);
                    }

                }
            }
        }
    }

    /**
     * Frame is the slot index when flipDir is set and 8 otherwise. The unit moves to its slot's
     * grid position either way.
     */
    protected void setUnitFrame(int idx, boolean flipDir) {

        if (flipDir) {
            units[idx].setFrame(slotFrame[idx]);
        } else {
            units[idx].setFrame(8);
        }

        units[idx].setX(grid.getSpriteX(slotFrame[idx]));
        units[idx].setY(grid.getSpriteY(slotFrame[idx]));
    }

    public void showResults() {
        Main.sound.playTrack(2);

        hudLayer.clearSprites();

        hudLayer = null;

        hudLayer = new SpriteLayer();
        hudLayer.allocate(1);

        hudLayer.addSprite(4103, 4099, 0, 0, 0);

        hudLayer.setSpritePosition(0, (240 - hudLayer.getSpriteWidth(0)) / 2, (320 - hudLayer.getSpriteHeight(0)) / 2);

        if (resultMenu != null) {
            releaseMenu(menus.length - 1);
            resultMenu.clear();
            resultMenu = null;
        }

        resultMenu = new ImageMenu();


        resultMenu.setLines(5);
        bounds = hudLayer.getSpriteBounds(0, 5);
        // Rating text chosen from the share of units that were not missed.
        int percent;

        // For 40 units with 10 missed, percent is 75 and string 101 + 4 is shown. A full 100
        // selects 107.
        if (spawnIndex >= Config.spawnCount) {

            percent = ((Config.spawnCount - missCount) * 100) / Config.spawnCount;

            if (percent > 0) {
                resultMenu.addLabel(strings.get(101 + ((6 * percent) / 100)), bounds[0], bounds[1], bounds[2]);
            } else {
                resultMenu.addLabel(strings.get(101), bounds[0], bounds[1], bounds[2]);
            }

        } else {
            resultMenu.addLabel(strings.get(101), bounds[0], bounds[1], bounds[2]);
            // An unfinished schedule counts as a miss, so the label below shows 0.
            missCount = 1;
        }

        bounds = hudLayer.getSpriteBounds(0, 1);

        resultMenu.addLabel(strings.get(133) + 1 + "/" + 1, bounds[0], bounds[1], bounds[2], bounds[3]);

        bounds = hudLayer.getSpriteBounds(0, 2);
        if (missCount == 0) {
            resultMenu.addLabel(strings.get(132) + 1, bounds[0], bounds[1], bounds[2], bounds[3]);
        } else {
            resultMenu.addLabel(strings.get(132) + 0, bounds[0], bounds[1], bounds[2], bounds[3]);
        }

        bounds = hudLayer.getSpriteBounds(0, 3);
        resultMenu.addLabel(strings.get(135) + score, bounds[0], bounds[1], bounds[2], bounds[3]);

        bounds = hudLayer.getSpriteBounds(0, 4);
        resultMenu.addLabel(" ", bounds[0], bounds[1], bounds[2], bounds[3]);

        // Item 0, the rating line, keeps its own colour.
        for (int i = 1; i < 5; i++) {
            resultMenu.setItemColor(i, 3);
        }

        showLayer(hudLayer);

        showLayer(resultMenu);

        prepare();

        begin();
    }

    public void handleInput() {
        if (input.isDown(15)) {
            finishStage();
        }
    }

    /**
     * Saves a better best score, which is raised to the top threshold when nothing was missed, and
     * adds this stage's score to stats[9].
     */
    private void finishStage() {

        // Store a new best result for the stage.
        if (bestScore > Progress.progress[Main.stage]) {
            if (missCount == 0) {
                bestScore = ResourceTable.scoreThresholds[ResourceTable.scoreThresholds.length - 1];
            }
            Progress.progress[Main.stage] = bestScore;
            Main.progress.saveProgress();
        }
        Progress.stats[Main.stage][9] = Progress.stats[Main.stage][9] + score;
        Main.progress.saveStats();

        // Clear grid cells used this stage

        for (int i = 0; i < spawnIndex; i++) {
            LevelLoader.clearCell(rowIdx[i], colIdx[i]);
        }

        if (bestScore < ResourceTable.scoreThresholds[ResourceTable.scoreThresholds.length - 1]) {
            input.goTo((short) 3);
        } else {
            Main.sound.playTrack(1);
            input.goTo((short) 22);
        }
    }

    /**
     * Counts down with slowDelta under the same condition SlotManager.animate uses.
     */
    protected void tickTimer() {
        if (Progress.soundOn && Progress.story < 17) {
            timer -= slowDelta;
        } else {

            timer -= frameDelta;
        }

        // Below three seconds show the warning frame; at zero move on to the results.
        if (timer < 3000 && grid.getSpriteFrameIndex(4) != 27) {
            grid.setSpriteFrame(4, 27);
        } else if (timer <= 0) {
            phase++;
            resultStep = 0;
            showResults();
        }
    }

    /**
     * Gives the slot its first frame, 1 + slot × 5, and assigns frame + 1 consecutive units to it.
     * spawnIndex 7 with frame 2 assigns {7, 8, 9}.
     */
    protected void spawnUnit(int frame) {
        grid.setSpriteFrame(slotFrame[spawnIndex], 1 + (slotFrame[spawnIndex] * 5));

        int[] tmp = new int[frame + 1];

        for (int i = 0; i < frame + 1; i++) {
            tmp[i] = spawnIndex + i;
        }
        bounds = background.getSpriteBounds(4, 0);

        grid.setSpritePosition(slotFrame[spawnIndex], bounds[0], bounds[1]);

        grid.assignTargets(slotFrame[spawnIndex], tmp);

        spawnedCount++;

    }

    protected void updateSpawn() {

        if (!timeCapped && elapsed >= 3000) {

            Main.sound.stopAll();
            timeCapped = true;
            // Drops the overshoot from this frame's step. An elapsed time of 3040 cuts frameDelta
            // by 40 and pins elapsed at 3000.
            frameDelta -= (elapsed - 3000);
            elapsed = 3000;
        }
        if (spawnIndex < Config.spawnCount) {

            if (elapsed >= Config.spawnTimes[spawnIndex] + timeSource.getOffset()) {

                int kindIdx = -1;
                // The last matching code wins, and kindIdx is the match's position modulo 3.
                for (int i = 0; i < 8; i++) {
                    if (Config.spawnKinds[spawnIndex] == Config.kindCodes[i]) {
                        kindIdx = i % 3;
                    }
                }

                if (kindIdx != -1) {

                    int slot = slotFrame[spawnIndex];
                    // Units left in the group, including this one. For a group of 3, the first
                    // unit has slotSpan 3 and countToPlace 0, and the second has 2 and 1.
                    int slotSpan = setOffset[spawnIndex] + 1;
                    int countToPlace = frameSets[setIndex[spawnIndex]].length - slotSpan;

                    // Slot of the previous set, or -1 if none.
                    int prevIdx = (spawnIndex - countToPlace - 1 >= 0) ? slotFrame[spawnIndex - countToPlace - 1] : -1;

                    // Slot of the next set, or -1 if none.
                    int nextIdx = (spawnIndex + slotSpan < slotFrame.length) ? slotFrame[spawnIndex + slotSpan] : -1;

                    boolean place = false;
                    if (slotFrame[spawnIndex] != -1) {

                        // The first unit of a set moves to a free slot when its own slot is busy.
                        if (countToPlace == 0 && grid.getSpriteFrameIndex(slotFrame[spawnIndex]) != 0) {

                            // Takes the first free slot not used by the groups on either side, and
                            // moves the rest of this group with it.
                            for (int j = 0; j < grid.getCapacity(); j++) {
                                boolean isFree = grid.getSpriteFrameIndex(j) == 0;
                                if (!place && isFree) {
                                    if (j == prevIdx || j == nextIdx) {
                                        continue;
                                    }
                                    slotFrame[spawnIndex] = j;
                                    int reference = j;
                                    for (int i = 0; i < slotSpan; i++) {
                                        slotFrame[spawnIndex + i] = reference;
                                    }
                                    place = true;

                                }
                            }
                            // With no free slot, the whole group is left without a slot, and
                            // updateUnits skips it.
                            if (!place) {
                                slotFrame[spawnIndex] = -1;
                                int clearedSlot = -1;
                                for (int i = 0; i < slotSpan; i++) {
                                    slotFrame[spawnIndex + i] = -1;
                                }
                            }
                        } else {
                            place = true;
                        }
                    }

                    if (place) {

                        if (grid.getSpriteFrameIndex(slotFrame[spawnIndex]) == 0) {

                            // A free slot receives all the remaining units of the group.
                            // countToPlace becomes 1, so the bounds below use entry 0.
                            spawnUnit(slotSpan - 1);
                            countToPlace = 1;

                        } else {
                            grid.promote(slotFrame[spawnIndex]);
                        }

                        int[] kindFrames = {4, 5, 6, 7};
                        units[spawnIndex].setFrame(kindFrames[kindIdx]);

                        bounds = grid.getSpriteBounds(slotFrame[spawnIndex], countToPlace - 1);
                        units[spawnIndex].setX(bounds[0]);
                        units[spawnIndex].setY(bounds[1]);
                    }
                }
                // Advances even when the unit was not placed or its kind was not recognised.
                spawnIndex++;

            }
        } else if (bestScore / 1000 == 0) {
            Config.hurry = false;
            tickTimer();

        } else {
            if (bestScore > stageTime / 2) {
                Config.hurry = true;
            } else {
                Config.hurry = false;
            }
            tickTimer();

        }

    }
}
