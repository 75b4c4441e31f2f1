/*
 * Builds stage 5's screen one step per call. onGameStart sets the id tables, and loadPhase1
 * assembles mainLayer around a centered background sprite 0. loadPhase2 adds the note track,
 * panel, keys and board in state 0 and the play panel in state 1, and loadPhase3 places the bonus
 * label. Compared with stage 6 it uses other ids, another background colour and five-row
 * tables, and one step picks some frames at random. stepTimer, stepTimer2, state and the layers
 * live in BaseScreen. The board step reads mainLayer's sprite 0, so loadPhase1 must complete
 * before it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SecondStageScene extends BaseScreen {
    public SecondStageScene(int level) {
        super(level);
    }
    
    protected void onGameStart() {
        // Five rows of one to three ids; primary and secondary rows match in length index by
        // index.
        patterns = new int[][]{{0x2416}, {0x2417}, {0x2419, 0x2418}, {0x241C, 0x241B, 0x241A}, {0x241F, 0x241E, 0x241D}};
        patternLengths = new int[][]{{0x2402}, {0x2403}, {0x2405, 0x2404}, {0x2408, 0x2407, 0x2406}, {0x240B, 0x240A, 0x2409}};
    }
    
    public void loadPhase1() {
        switch(state) {
        case 0: {
            switch(stepTimer) {
            case 0: {
                if(mainLayer != null) {
                    mainLayer.release();
                    mainLayer = null;
                }
                mainLayer = new SpriteLayer();
                mainLayer.setBackgroundColor(0x36160B);
                mainLayer.setBackgroundEnabled(true);
                // Starts the countdown: later calls run the case equal to stepTimer and then
                // decrement it, giving steps 7 down to 1.
                stepTimer = 7;
                // Capacity is 7 + 2n for n slots. Cases 7, 6, 4 and 3 add one sprite each, case 5
                // adds three and case 2 adds two per slot, so n = 4 gives 15.
                mainLayer.allocate(stepTimer + StageData.slotCounts[level - 1][levelStat3] * 2);
                break;
            }
            case 1: {
                addItem(mainLayer);
                // stepTimer reaches 0 here, so a further call with state still 0 starts over at
                // case 0.
                --stepTimer;
                break;
            }
            case 2: {
                // Each of the n slots takes its position from sprite 0's bounds and gets frames 1
                // and 5 there.
                for(int slot = 0; slot < StageData.slotCounts[level - 1][levelStat3]; ++slot) {
                    pos = mainLayer.getSpriteBounds(0, slot);
                    mainLayer.addAnimatedSprite(0x2426, 0x2412, 1, pos[0], pos[1]);
                    mainLayer.addAnimatedSprite(0x2426, 0x2412, 5, pos[0], pos[1]);
                }
                --stepTimer;
                break;
            }
            case 3: {
                mainLayer.addAnimatedSprite(0x2423, 0x240F, levelStat7, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                --stepTimer;
                break;
            }
            case 4: {
                mainLayer.addAnimatedSprite(0x2421, 0x240D, levelStat5, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                --stepTimer;
                break;
            }
            case 5: {
                // Adds two sprites with frames 2 + r and 4 + r, where r = Main.nextRandom() % 2.
                // That gives 2 or 3 and 4 or 5 for a non-negative random value.
                for(int frame = 1; frame < 3; ++frame) {
                    mainLayer.addAnimatedSprite(0x2422, 0x240E, Main.nextRandom() % 2 + 2 * frame, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                }
                // The third sprite gets frame 7 when levelStat6 is non-zero, otherwise a random 0
                // or 1 picked the same way.
                if(levelStat6 == 0) {
                    mainLayer.addAnimatedSprite(0x2422, 0x240E, Main.nextRandom() % 2, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                } else {
                    mainLayer.addAnimatedSprite(0x2422, 0x240E, 7, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                }
                --stepTimer;
                break;
            }
            case 6: {
                mainLayer.addAnimatedSprite(0x2420, 0x240C, levelStat2, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                --stepTimer;
                break;
            }
            case 7: {
                // Added first after case 0, so this background is sprite 0 and the anchor for
                // every other step; its frame is levelStat3 * 3, e.g. 3 for levelStat3 = 1.
                mainLayer.addAnimatedSprite(0x2414, 0x2400, levelStat3 * 3, 0, 0);
                // Centers on 240 pixels: a width of 180 puts x at 30.
                mainLayer.setSpritePosition(0, (240 - mainLayer.getSpriteWidth(0)) / 2, 0);
                --stepTimer;
                break;
            }
            }
            break;
        }
        }
    }
    
    public void paint(Graphics graphics) {
        super.paint(graphics);
    }
    
    public void loadPhase2() {
        switch(state) {
        case 0: {
            switch(stepTimer2) {
            case 0: {
                noteTrack = new SpriteLayer();
                addItem(noteTrack);
                // Counts down again: board (3), then keys (2), then panel (1) on the following
                // calls.
                stepTimer2 = 3;
                break;
            }
            case 1: {
                panelLayer = new SpriteLayer();
                panelLayer.allocate(3);
                panelLayer.addAnimatedSprite(0x1830, 0x1816, 0, 0, 320);
                panelLayer.addAnimatedSprite(0x1830, 0x1816, 2, 0, 320);
                panelLayer.addAnimatedSprite(0x2425, 0x2411, 0, 0, 320);
                addItem(panelLayer);
                --stepTimer2;
                return;
            }
            case 2: {
                keyLayer = new SpriteLayer();
                // Keys stay inactive until state 1 turns them on.
                keyLayer.setVisible(false);
                keyLayer.allocate(4);
                int keyWidth = 0;
                for(int key = 0; key < 3; ++key) {
                    keyLayer.addSprite(0x1004, 0x1000, key * 2, 0, 0);
                    if(keyWidth == 0) {
                        keyWidth = keyLayer.getSpriteWidth(0);
                    }
                    // With w the width of key 0 and g = (240 - 3w) / 4, x = (key + 1)(w + g) -
                    // w/2. For w = 48 that gives g = 24 and x = 48, 120, 192. The y value puts
                    // each key two of its heights above 320.
                    keyLayer.setSpritePosition(key, (key + 1) * (keyWidth + (240 - keyWidth * 3) / 4) - keyWidth / 2, 320 - keyLayer.getSpriteHeight(key) * 2);
                }
                addItem(keyLayer);
                --stepTimer2;
                return;
            }
            case 3: {
                board = new SlotManager();
                // Sized for n slots at two sprites each. The loop recovers n as capacity / 2 and
                // reads positions from mainLayer, which loadPhase1 must already have built.
                board.allocate(StageData.slotCounts[level - 1][levelStat3] * 2);
                for(int slot = 0; slot < board.getCapacity() / 2; ++slot) {
                    pos = mainLayer.getSpriteBounds(0, slot);
                    board.addAnimatedSprite(0x2415, 0x2401, 0, pos[0], pos[1]);
                    board.addAnimatedSprite(0x2415, 0x2401, 0, pos[0], pos[1]);
                }
                addItem(board);
                --stepTimer2;
                break;
            }
            }
            break;
        }
        case 1: {
            keyLayer.setVisible(true);
            // Removes the last world object in the list, then sizes noteTrack to
            // Config.spawnCount.
            removeItem(items.length - 1);
            noteTrack.allocate(Config.spawnCount);
            // Replaces the state-0 panel with four sprites: two at x 240, a world marker with
            // frame worldIndex * 2, and an animated one at (240, 320).
            if(panelLayer != null) {
                panelLayer.clearSprites();
                panelLayer = null;
            }
            panelLayer = new SpriteLayer();
            panelLayer.setVisible(true);
            panelLayer.allocate(4);
            panelLayer.addSprite(0x1005, 0x1001, 2, 240, 0);
            panelLayer.addSprite(0x1005, 0x1001, 0, 240, 0);
            panelLayer.addSprite(0x1006, 0x1002, Main.currentStage * 2, 0, 0);
            panelLayer.addAnimatedSprite(0x1006, 0x1002, 2, 240, 320);
            GameProgress progress = Main.progress;
            // A positive entry in column 5 of the current world's stats switches sprite 3 to frame
            // 4.
            if(GameProgress.stats[Main.currentStage][5] > 0) {
                panelLayer.setSpriteFrame(3, 4);
            }
            addItem(panelLayer);
            break;
        }
        }
    }
    
    public void loadPhase3() {
        if(state == 1) {
            // Releases the previous label so only one exists after repeated calls.
            if(scoreLabel != null) {
                scoreLabel.release();
            }
            scoreLabel = new TextLabel();
            scoreLabel.setCapacity(1);
            // Positions the label at sprite 2 of the state-1 panel, the world marker, so
            // loadPhase2 state 1 must run first; bonusPoints is shown as decimal text in font 4.
            pos = panelLayer.getSpriteBounds(2, 0);
            scoreLabel.addText(String.valueOf(bonusPoints), pos[0], pos[1]);
            scoreLabel.setItemFont(0, 4);
        }
    }
}
