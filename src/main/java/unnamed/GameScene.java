package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Game screen for one stage. Layers are built one step per call in loadPhase1 and loadPhase2. Units
 * are planned in initLevel, released on schedule by trySpawnNote, and scored in updateNotes.
 */
public class GameScene extends BaseScreen {

    /**
     * Set once the halfway marker frame has been shown.
     */
    private boolean timeWarned;

    public GameScene(int screenId) {
        super(screenId);
    }

    protected void onGameStart() {
        // Twelve sets of lengths 1,1,1,1,1,2,2,2,2,3,3,3. A group of n units takes entries from
        // the last to the first, because patternStep counts down. For {12323, 12322}, the first
        // unit gets 12322 and the second gets 12323.
        patterns = new int[][]{{12317}, {12318}, {12319}, {12320}, {12321}, {12323, 12322}, {12325, 12324}, {12327, 12326}, {12329, 12328}, {12332, 12331, 12330}, {12335, 12334, 12333}, {12338, 12337, 12336}};
        // Indexed with the same patternIndex and patternStep as patterns, so both tables must keep
        // the same shape.
        patternLengths = new int[][]{{12290}, {12291}, {12292}, {12293}, {12294}, {12296, 12295}, {12298, 12297}, {12300, 12299}, {12302, 12301}, {12305, 12304, 12303}, {12308, 12307, 12306}, {12311, 12310, 12309}};
    }

    /**
     * Runs one step per call. Step 0 sets stepTimer to 8, and each later call runs the current
     * step and counts down to 1. Later steps read sprites added by earlier ones, such as sprite
     * 0's position, sprite 2's width and sprite 4's bounds, so the order matters.
     */
    public void loadPhase1() {
        switch (state) {
            case 0:
                switch (stepTimer) {
                    case 0:
                        if (mainLayer != null) {
                            // Releases the previous layer before a replay of step 0 replaces it.
                            mainLayer.release();
                            mainLayer = null;
                        }
                        mainLayer = new SpriteLayer();
                        mainLayer.setBackgroundColor(0xA4A7CF);
                        mainLayer.setBackgroundEnabled(true);

                        // 8 is both the first step to run and the layer capacity. Steps 8 to 2 add
                        // exactly eight sprites; step 2 adds two.
                        stepTimer = 8;
                        mainLayer.allocate(stepTimer);
                        break;
                    case 1: {
                        addItem(mainLayer);
                        stepTimer--;
                    }
                    break;
                    case 2: {
                        pos = mainLayer.getSpriteBounds(4, 0);
                        mainLayer.addAnimatedSprite(12341, 12314, 1, pos[0], pos[1]);
                        mainLayer.addAnimatedSprite(12341, 12314, 5, pos[0], pos[1]);
                        stepTimer--;
                    }
                    break;
                    case 3: {
                        mainLayer.addAnimatedSprite(12315, 12288, 4, mainLayer.getSpriteX(0), 320);
                        stepTimer--;
                    }
                    break;
                    case 4: {

                        mainLayer.addAnimatedSprite(12315, 12288, 1, 0, 320);
                        stepTimer--;
                    }
                    break;
                    case 5: {
                        mainLayer.addAnimatedSprite(12315, 12288, 0, mainLayer.getSpriteWidth(2) / 2, mainLayer.getSpriteY(0));
                        stepTimer--;
                    }
                    break;
                    case 6: {
                        mainLayer.addAnimatedSprite(12315, 12288, 0, 0, mainLayer.getSpriteY(0));
                        stepTimer--;
                    }
                    break;
                    case 7:
                        mainLayer.addSprite(12315, 12288, 1, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                        stepTimer--;
                        break;
                   case 8:
                        mainLayer.addSprite(12315, 12288, 0, 0, 0);


                        // Centres sprite 0 on the 240-pixel width. A width of 200 gives x = 20.
                        mainLayer.setSpritePosition(0, (240 - mainLayer.getSpriteWidth(0)) / 2, 0);
                        stepTimer--;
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
     * Builds the stage layers one step per call. Step 0 sets stepTimer2 to 3, but the grid code
     * below decrements it, so the next call runs step 2, then step 1.
     */
    public void loadPhase2() {
        switch (state) {
            case 0: {
                switch (stepTimer2) {
                    case 0: {
                        noteTrack = new SpriteLayer();

                        addItem(noteTrack);

                        stepTimer2 = 3;
                    }
                    break;
                    case 1: {
                        panelLayer = new SpriteLayer();

                        // Capacity matches the three sprites added below.
                        panelLayer.allocate(3);
                        panelLayer.addAnimatedSprite(6192, 6166, 0, 0, 320);
                        panelLayer.addAnimatedSprite(6192, 6166, 2, 0, 320);
                        panelLayer.addAnimatedSprite(12340, 12313, 0, 0, 320);

                        addItem(panelLayer);
                    }
                    stepTimer2--;
                    return;
                    case 2: {
                        keyLayer = new SpriteLayer();
                        keyLayer.setVisible(false);

                        keyLayer.allocate(4);

                        // Three sprites spread evenly across the 240-pixel width.
                        int keyWidth = 0;
                        int right;
                        int x;
                        // Uses frames 0, 2 and 4. All three are spaced by sprite 0's width.
                        for (int i = 0; i < 3; i++) {
                            keyLayer.addSprite(4100, 4096, i * 2, 0, 0);

                            if (keyWidth == 0) {
                                keyWidth = keyLayer.getSpriteWidth(0);
                            }
                            // Four equal gaps around three sprites. For a width of 40, the gap is
                            // 30 and x is 50, 120 and 190, the centre of each sprite.
                            int gap = (240 - (keyWidth * 3)) / 4;

                            right = (keyWidth + gap) * (i + 1);
                            x = right - keyWidth / 2;
                            keyLayer.setSpritePosition(i, x, 320 - (keyLayer.getSpriteHeight(i) * 2));
                        }

                        addItem(keyLayer);
                    }
                    stepTimer2--;
                    return;
                    case 3:
                        break;

                    default:
                        return;
                }
                // Steps 0 and 3 continue here and build the grid.
                board = new SlotManager();
                board.allocate(5);

                pos = mainLayer.getSpriteBounds(4, 0);

                // Slots 0 to 3 start on frame 0, which marks a slot as free. Slot 4 is the marker
                // whose frame later becomes 22, 26 or 27, so it is never 0 and never free.
                for (int i = 0; i < board.getCapacity() - 1; i++) {
                    board.addAnimatedSprite(12316, 12289, 0, pos[0], pos[1]);
                }

                board.addAnimatedSprite(12316, 12289, 21, pos[0], pos[1]);
                addItem(board);

                stepTimer2--;
            }
            break;

            // Phase 1 reveals the road, sizes the unit layer and rebuilds the HUD.
            case 1: {
                keyLayer.setVisible(true);

                removeItem(items.length - 1);
                // Room for every unit of the stage
                noteTrack.allocate(Config.spawnCount);

                board.setSpriteFrame(4, 22);

                if (panelLayer != null) {
                    panelLayer.clearSprites();
                    panelLayer = null;
                }

                panelLayer = new SpriteLayer();

                // Recreate the HUD layer
                panelLayer.setVisible(true);
                panelLayer.allocate(4);


                // The order matters: sprite 3 is the animated one, whose frame picks the score
                // multiplier in updateNotes.
                panelLayer.addSprite(4101, 4097, 2, 240, 0);

                panelLayer.addSprite(4101, 4097, 0, 240, 0);

                panelLayer.addSprite(4101, 4097, 15, 0, 0);

                panelLayer.addAnimatedSprite(4102, 4098, 2, 240, 320);

                // Frame 4 selects the 3/2 multiplier.
                if (GameProgress.stats[Main.currentStage][5] > 0) {
                    panelLayer.setSpriteFrame(3, 4);
                }
                addItem(panelLayer);
            }
            break;
            default:
                break;
        }
    }

    public void loadPhase3() {
    }

    /**
     * Plans every unit before the stage starts. Consecutive units form groups that share a row, a
     * target and a frame set.
     */
    protected void initLevel() {
        int spawnCount = Config.spawnCount;
        notes = new AnimSprite[spawnCount];
        effects = new AnimSprite[spawnCount];

        noteGroupId = new int[spawnCount];
        noteFrameSetId = new int[spawnCount];
        noteGroupSlot = new int[spawnCount];
        noteFrameSetSlot = new int[spawnCount];
        laneOfNote = new int[spawnCount];
        noteOffset = new int[spawnCount];
        patternIndex = new int[spawnCount];
        patternStep = new int[spawnCount];

        int stage = Main.currentStage;
        int set = 0;
        int target = 0;

        // Row used by the previous group.
        int prevRow = -1;

        int slotRow = 0;

        int slotCursor = 0;
        int targetId;
        boolean spawning = true;

        totalNotes = 0;
        for (int i = 0; i < spawnCount; i++) {
            if (spawning) {
                totalNotes++;
                // One of slots 0 to 3; the last board sprite is the marker.
                slotRow = Main.nextRandom() % (board.getCapacity() - 1);

                // Avoid repeating the previous group's row.
                if (slotRow == prevRow) {
                    if (prevRow == 0) {
                        slotRow++;
                    } else {
                        slotRow--;
                    }
                }

                targetId = Main.nextRandom() % 3;
                // A zero table entry is treated as 1, so the modulo never divides by zero.
                target = Main.nextRandom() % (StageData.chartTable[stage][0][targetId] == 0 ? 1 : StageData.chartTable[stage][0][targetId]);
                set = Main.nextRandom() % StageData.chartTable[stage][1][targetId];

                // Adds the sums of the earlier entries, so each targetId draws from its own block.
                // With entries 5 and 4, targetId 1 gives sets 5 to 8.
                if (targetId > 0) {
                    for (int j = 0; j < targetId; j++) {
                        target += StageData.chartTable[stage][0][j];
                        set += StageData.chartTable[stage][1][j];
                    }
                }
                // A set that would run past the last unit is replaced by the single-frame set.
                if (i + patterns[set].length > spawnCount)
                {
                    set = 0;
                }

                // Counts down through the group's units. When it reaches 0, the next unit starts a
                // new group.
                streak = patterns[set].length - 1;

                spawning = false;
            }
            laneOfNote[i] = slotRow;
            noteOffset[i] = target;
            patternIndex[i] = set;
            patternStep[i] = streak;

            if (streak == 0) {
                prevRow = slotRow;
                spawning = true;
            } else {
                streak--;
            }
        }

        notes = new AnimSprite[Config.spawnCount];
        for (int i = 0; i < notes.length; i++)
        {
            // noteGroupId and noteFrameSetId are later passed as the first two arguments when the
            // unit's sprite is added to the unit layer.
            LevelLoader.load(patterns[patternIndex[i]][patternStep[i]], patternLengths[patternIndex[i]][patternStep[i]]);
            noteGroupSlot[i] = LevelLoader.groupIndex();
            noteFrameSetSlot[i] = LevelLoader.frameSetIndex();
            noteGroupId[i] = LevelLoader.slotIds[0][noteGroupSlot[i]];
            noteFrameSetId[i] = LevelLoader.slotIds[1][noteFrameSetSlot[i]];

            notes[i] = new AnimSprite();
            notes[i].setFrameSet(LevelLoader.frameSets[noteFrameSetSlot[i]]);
            // Frame 9 matches neither updateNotes branch (below 4, or exactly 8), so a new unit
            // stays inert until it gets another frame.
            notes[i].setFrame(9);

        }

        streak = 0;
        spawnedCount = 0;
        bonusPoints = 0;

        scoreStep = targetScore / Config.totalSpawns;

        timeWarned = false;


        // gaugeStep is 1000 / 30 = 33. gauge starts at 500, or 700 when stats[5] is positive.
        maxGauge = 1000;
        gaugeStep = maxGauge / 30;

        gauge = maxGauge / 2;
        if (GameProgress.stats[Main.currentStage][5] > 0) {
            gauge += maxGauge / 5;
        }
    }

    protected void updateNotes() {
        // Past half of the spawn schedule, switch the grid marker to frame 26 once.
        if (!timeWarned && totalElapsed > Config.spawnThresholds[Config.spawnCount - 1] / 2) {
            if (board.getSpriteFrameIndex(4) != 26) {
                board.setSpriteFrame(4, 26);
            }
            timeWarned = true;
        }


        if (notes != null) {
            int skipCount = 0;

            // skipCount keeps unit i aligned with unit layer index i − skipCount, because units
            // without a slot never got a sprite there.
            for (int i = 0; i < notes.length; i++) {

                if (notes[i] != null) {
                    notes[i].advance(elapsed);


                    if (notes[i].getState() < 4 && notes[i].getLoopsLeft() == 0) {
                        board.finishTarget(laneOfNote[i], i);

                        // Even slots use frame 4 and odd slots use frame 6.
                        noteTrack.addSprite(noteGroupId[i], noteFrameSetId[i], 2 * (laneOfNote[i] % 2) + 4, notes[i].getX(), notes[i].getY());
                        notes[i].setFrame(9);

                    } else if (notes[i].getState() == 8 && notes[i].getLoopsLeft() == 0) {

                        board.scoreTarget(laneOfNote[i], i);

                        noteTrack.addSprite(noteGroupId[i], noteFrameSetId[i], 8, 0, 0);
                        notes[i].setFrame(9);

                    }
                }
                if (noteTrack != null && noteTrack.getCapacity() != 0) {

                    // Units without a slot have no sprite in the unit layer.
                    if (laneOfNote[i] == -1) {
                        skipCount++;
                        continue;
                    }

                    // State of the unit's grid slot.
                    int action = board.getSpriteFrameIndex(laneOfNote[i]);
                    // Slots are given frames 1 + slot × 5, so this is the offset within the slot's
                    // block. A free slot's frame 0 gives −1 in Java, which takes the removal
                    // branch below.
                    action = (action - 1) % 5;

                    if (action == 4) {
                        if (noteTrack.getSpriteFrameIndex(i - skipCount) == -1) {
                            continue;
                        }

                        int baseScore = StageData.chartTable[Main.currentStage][2][patternIndex[i]];

                        // The HUD frame selects the score multiplier.
                        switch (panelLayer.getSpriteFrameIndex(3)) {
                            case 0:
                            case 1:
                            case 2:
                                bonusPoints += baseScore;
                                break;
                            case 3:
                            case 4:
                                bonusPoints += (baseScore * 3) / 2;
                                break;
                            case 5:
                            case 6:
                                bonusPoints += (baseScore * 2);
                        }
                        noteTrack.removeSprite(i - skipCount);
                    }
                    else if (action <= 1 || action >= 6) {
                        noteTrack.removeSprite(i - skipCount);
                    }

                }
            }
        }
    }

    /**
     * Frame is the slot index when flipDir is set and 8 otherwise. The unit moves to its slot's
     * grid position either way.
     */
    protected void setNoteState(int idx, boolean flipDir) {

        if (flipDir) {
            notes[idx].setFrame(laneOfNote[idx]);
        } else {
            notes[idx].setFrame(8);
        }

        notes[idx].setX(board.getSpriteX(laneOfNote[idx]));
        notes[idx].setY(board.getSpriteY(laneOfNote[idx]));
    }

    public void showResults() {
        Main.audio.playTrack(2);

        panelLayer.clearSprites();

        panelLayer = null;

        panelLayer = new SpriteLayer();
        panelLayer.allocate(1);

        panelLayer.addSprite(4103, 4099, 0, 0, 0);

        panelLayer.setSpritePosition(0, (240 - panelLayer.getSpriteWidth(0)) / 2, (320 - panelLayer.getSpriteHeight(0)) / 2);

        if (textLayer != null) {
            removeItem(items.length - 1);
            textLayer.clearSprites();
            textLayer = null;
        }

        textLayer = new TextLabel();


        textLayer.setCapacity(5);
        pos = panelLayer.getSpriteBounds(0, 5);
        // Rating text chosen from the share of units that were not missed.
        int percent;

        // For 40 units with 10 missed, percent is 75 and string 101 + 4 is shown. A full 100
        // selects 107.
        if (spawnedCount >= Config.spawnCount) {

            percent = ((Config.spawnCount - missCount) * 100) / Config.spawnCount;

            if (percent > 0) {
                textLayer.addTextWithWidth(Main.strings.get(101 + ((6 * percent) / 100)), pos[0], pos[1], pos[2]);
            } else {
                textLayer.addTextWithWidth(Main.strings.get(101), pos[0], pos[1], pos[2]);
            }

        } else {
            textLayer.addTextWithWidth(Main.strings.get(101), pos[0], pos[1], pos[2]);
            // An unfinished schedule counts as a miss, so the label below shows 0.
            missCount = 1;
        }

        pos = panelLayer.getSpriteBounds(0, 1);

        textLayer.addTextWithSize(Main.strings.get(133) + 1 + "/" + 1, pos[0], pos[1], pos[2], pos[3]);

        pos = panelLayer.getSpriteBounds(0, 2);
        if (missCount == 0) {
            textLayer.addTextWithSize(Main.strings.get(132) + 1, pos[0], pos[1], pos[2], pos[3]);
        } else {
            textLayer.addTextWithSize(Main.strings.get(132) + 0, pos[0], pos[1], pos[2], pos[3]);
        }

        pos = panelLayer.getSpriteBounds(0, 3);
        textLayer.addTextWithSize(Main.strings.get(135) + bonusPoints, pos[0], pos[1], pos[2], pos[3]);

        pos = panelLayer.getSpriteBounds(0, 4);
        textLayer.addTextWithSize(" ", pos[0], pos[1], pos[2], pos[3]);

        // Item 0, the rating line, keeps its own colour.
        for (int i = 1; i < 5; i++) {
            textLayer.setItemFont(i, 3);
        }

        addItem(panelLayer);

        addItem(textLayer);

        trimItems();

        sortItems();
    }

    public void checkLevelResult() {
        if (keys.isPressed(15)) {
            finishStage();
        }
    }

    /**
     * Saves a better best score, which is raised to the top threshold when nothing was missed, and
     * adds this stage's score to stats[9].
     */
    private void finishStage() {

        // Store a new best result for the stage.
        if (score > GameProgress.progress[Main.currentStage]) {
            if (missCount == 0) {
                score = StageData.scoreTable[StageData.scoreTable.length - 1];
            }
            GameProgress.progress[Main.currentStage] = score;
            Main.progress.saveProgress();
        }
        GameProgress.stats[Main.currentStage][9] = GameProgress.stats[Main.currentStage][9] + bonusPoints;
        Main.progress.saveStats();

        // Clear grid cells used this stage

        for (int i = 0; i < noteGroupSlot.length; i++) {
            LevelLoader.unload(noteGroupSlot[i], noteFrameSetSlot[i]);
        }

        if (score < StageData.scoreTable[StageData.scoreTable.length - 1]) {
            keys.switchScene((short) 3);
        } else {
            Main.audio.playSound(1);
            keys.switchScene((short) 22);
        }
    }

    /**
     * Counts down with frameClockStep under the same condition SlotManager.animate uses.
     */
    protected void tickStageTimer() {
        if (GameProgress.tutorialOn && GameProgress.story < 17) {
            stageTimer -= time;
        } else {

            stageTimer -= elapsed;
        }

        // Below three seconds show the warning frame; at zero move on to the results.
        if (stageTimer < 3000 && board.getSpriteFrameIndex(4) != 27) {
            board.setSpriteFrame(4, 27);
        } else if (stageTimer <= 0) {
            state++;
            stateTick = 0;
            showResults();
        }
    }

    /**
     * Gives the slot its first frame, 1 + slot × 5, and assigns frame + 1 consecutive units to it.
     * spawnedCount 7 with frame 2 assigns {7, 8, 9}.
     */
    protected void spawnNote(int frame) {
        board.setSpriteFrame(laneOfNote[spawnedCount], 1 + (laneOfNote[spawnedCount] * 5));

        int[] targets = new int[frame + 1];

        for (int i = 0; i < frame + 1; i++) {
            targets[i] = spawnedCount + i;
        }
        pos = mainLayer.getSpriteBounds(4, 0);

        board.setSpritePosition(laneOfNote[spawnedCount], pos[0], pos[1]);

        board.assignTargets(laneOfNote[spawnedCount], targets);

        placedCount++;

    }

    protected void trySpawnNote() {

        if (!timeCapped && totalElapsed >= 3000) {

            Main.audio.stopAll();
            timeCapped = true;
            // Drops the overshoot from this frame's step. An elapsed time of 3040 cuts this
            // frame's step by 40 and pins elapsed at 3000.
            elapsed -= (totalElapsed - 3000);
            totalElapsed = 3000;
        }
        if (spawnedCount < Config.spawnCount) {

            if (totalElapsed >= Config.spawnThresholds[spawnedCount] + engine.getSpawnInterval()) {

                int kindIdx = -1;
                // The last matching code wins, and kindIdx is the match's position modulo 3.
                for (int i = 0; i < 8; i++) {
                    if (Config.spawnTypes[spawnedCount] == Config.topColors[i]) {
                        kindIdx = i % 3;
                    }
                }

                if (kindIdx != -1) {

                    int slot = laneOfNote[spawnedCount];
                    // Units left in the group, including this one. For a group of 3, the first
                    // unit has slotSpan 3 and countToPlace 0, and the second has 2 and 1.
                    int slotSpan = patternStep[spawnedCount] + 1;
                    int countToPlace = patterns[patternIndex[spawnedCount]].length - slotSpan;

                    // Slot of the previous set, or -1 if none.
                    int prevIdx = (spawnedCount - countToPlace - 1 >= 0) ? laneOfNote[spawnedCount - countToPlace - 1] : -1;

                    // Slot of the next set, or -1 if none.
                    int nextIdx = (spawnedCount + slotSpan < laneOfNote.length) ? laneOfNote[spawnedCount + slotSpan] : -1;

                    boolean place = false;
                    if (laneOfNote[spawnedCount] != -1) {

                        // The first unit of a set moves to a free slot when its own slot is busy.
                        if (countToPlace == 0 && board.getSpriteFrameIndex(laneOfNote[spawnedCount]) != 0) {

                            // Takes the first free slot not used by the groups on either side, and
                            // moves the rest of this group with it.
                            for (int j = 0; j < board.getCapacity(); j++) {
                                boolean isFree = board.getSpriteFrameIndex(j) == 0;
                                if (!place && isFree) {
                                    if (j == prevIdx || j == nextIdx) {
                                        continue;
                                    }
                                    laneOfNote[spawnedCount] = j;
                                    for (int i = 0; i < slotSpan; i++) {
                                        laneOfNote[spawnedCount + i] = j;
                                    }
                                    place = true;

                                }
                            }
                            // With no free slot, the whole group is left without a slot, and
                            // updateNotes skips it.
                            if (!place) {
                                laneOfNote[spawnedCount] = -1;
                                int clearedSlot = -1;
                                for (int i = 0; i < slotSpan; i++) {
                                    laneOfNote[spawnedCount + i] = -1;
                                }
                            }
                        } else {
                            place = true;
                        }
                    }

                    if (place) {

                        if (board.getSpriteFrameIndex(laneOfNote[spawnedCount]) == 0) {

                            // A free slot receives all the remaining units of the group.
                            // countToPlace becomes 1, so the bounds below use entry 0.
                            spawnNote(slotSpan - 1);
                            countToPlace = 1;

                        } else {
                            board.promote(laneOfNote[spawnedCount]);
                        }

                        int[] kindFrames = {4, 5, 6, 7};
                        notes[spawnedCount].setFrame(kindFrames[kindIdx]);

                        pos = board.getSpriteBounds(laneOfNote[spawnedCount], countToPlace - 1);
                        notes[spawnedCount].setX(pos[0]);
                        notes[spawnedCount].setY(pos[1]);
                    }
                }
                // Advances even when the unit was not placed or its kind was not recognised.
                spawnedCount++;

            }
        } else if (score / 1000 == 0) {
            Config.ready = false;
            tickStageTimer();

        } else {
            if (score > targetScore / 2) {
                Config.ready = true;
            } else {
                Config.ready = false;
            }
            tickStageTimer();

        }

    }
}
