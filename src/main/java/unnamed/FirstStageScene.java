/*
 * Builds stage 6's screen in small steps, one per call, so the work is spread over several
 * calls. onGameStart fills the two id tables, and loadPhase1 assembles mainLayer, whose sprite 0
 * gives every slot position. loadPhase2 then builds the note track, panel, keys and board in
 * state 0, and swaps in the play panel in state 1. loadPhase3 adds the bonus label once state is 1.
 * The step counters stepTimer and stepTimer2 and the layer fields come from BaseScreen. The board
 * step reads mainLayer, so loadPhase1 has to finish first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FirstStageScene extends BaseScreen {
    public FirstStageScene(int level) {
        super(level);
    }
    
    protected void onGameStart() {
        // Rows of one to three ids; each primary row has the same length as the secondary row at
        // the same index.
        patterns = new int[][]{{0x281D}, {0x281E}, {0x281F}, {0x2821, 0x2820}, {0x2823, 0x2822}, {0x2826, 0x2825, 0x2824}, {0x2829, 0x2828, 0x2827}, {0x282C, 0x282B, 0x282A}};
        patternLengths = new int[][]{{0x2802}, {0x2803}, {0x2804}, {0x2806, 0x2805}, {0x2808, 0x2807}, {0x280B, 0x280A, 0x2809}, {0x280E, 0x280D, 0x280C}, {0x2811, 0x2810, 0x280F}};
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
                mainLayer.setBackgroundColor(0x572F12);
                mainLayer.setBackgroundEnabled(true);
                // Case 0 starts a countdown: each later call runs the case equal to stepTimer and
                // then decrements it, so the remaining steps run 7, 6, and so on down to 1.
                stepTimer = 7;
                // Capacity is 5 + 2n, where n = StageData.slotCounts[level - 1][levelStat3] is the
                // slot count. Cases 7, 6, 5, 4 and 3 add one sprite each and case 2 adds two per
                // slot, so n = 4 gives 13.
                mainLayer.allocate(stepTimer - 2 + StageData.slotCounts[level - 1][levelStat3] * 2);
                break;
            }
            case 1: {
                addItem(mainLayer);
                // After this step stepTimer is back at 0, so another call while state is still 0
                // would rebuild the layer from case 0.
                --stepTimer;
                break;
            }
            case 2: {
                // Runs after case 7 has placed sprite 0. Each slot takes its position from sprite
                // 0's bounds entry for that slot and gets two sprites, frames 1 and 5, stacked
                // there.
                for(int slot = 0; slot < StageData.slotCounts[level - 1][levelStat3]; ++slot) {
                    pos = mainLayer.getSpriteBounds(0, slot);
                    mainLayer.addAnimatedSprite(0x2834, 0x2819, 1, pos[0], pos[1]);
                    mainLayer.addAnimatedSprite(0x2834, 0x2819, 5, pos[0], pos[1]);
                }
                --stepTimer;
                break;
            }
            case 3: {
                // Cases 6 down to 3 each add one overlay at sprite 0's position, with its frame
                // taken from a level stat.
                mainLayer.addAnimatedSprite(0x2830, 0x2815, levelStat7, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                --stepTimer;
                break;
            }
            case 4: {
                mainLayer.addAnimatedSprite(0x282F, 0x2814, levelStat6, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                --stepTimer;
                break;
            }
            case 5: {
                mainLayer.addAnimatedSprite(0x282E, 0x2813, levelStat5, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                --stepTimer;
                break;
            }
            case 6: {
                mainLayer.addAnimatedSprite(0x282D, 0x2812, levelStat2, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                --stepTimer;
                break;
            }
            case 7: {
                // Runs first after case 0, so the background becomes sprite 0, which every later
                // step positions against; its frame is levelStat3 * 3, e.g. 6 for levelStat3 = 2.
                mainLayer.addAnimatedSprite(0x281B, 0x2800, levelStat3 * 3, 0, 0);
                // Centers it on a 240-pixel width: a 200-wide sprite lands at x = 20.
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
                // State 0 counts stepTimer2 down the same way, so the board (3), keys (2) and
                // panel (1) steps follow on later calls.
                stepTimer2 = 3;
                break;
            }
            case 1: {
                panelLayer = new SpriteLayer();
                panelLayer.allocate(3);
                panelLayer.addAnimatedSprite(0x1830, 0x1816, 0, 0, 320);
                panelLayer.addAnimatedSprite(0x1830, 0x1816, 2, 0, 320);
                panelLayer.addAnimatedSprite(0x2833, 0x2818, 0, 0, 320);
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
                    // With w the width of key 0, the gap is g = (240 - 3w) / 4 and x = (key + 1)(w
                    // + g) - w/2. For w = 40 that gives g = 30 and x = 50, 120, 190. Each key sits
                    // two of its own heights above y = 320.
                    keyLayer.setSpritePosition(key, (key + 1) * (keyWidth + (240 - keyWidth * 3) / 4) - keyWidth / 2, 320 - keyLayer.getSpriteHeight(key) * 2);
                }
                addItem(keyLayer);
                --stepTimer2;
                return;
            }
            case 3: {
                // Needs mainLayer from loadPhase1, since slot positions come from its sprite 0.
                // There are two sprites per slot, so capacity / 2 recovers the slot count n.
                board = new SlotManager();
                board.allocate(StageData.slotCounts[level - 1][levelStat3] * 2);
                for(int slot = 0; slot < board.getCapacity() / 2; ++slot) {
                    pos = mainLayer.getSpriteBounds(0, slot);
                    board.addAnimatedSprite(0x281C, 0x2801, 0, pos[0], pos[1]);
                    board.addAnimatedSprite(0x281C, 0x2801, 0, pos[0], pos[1]);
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
            // Drops the most recently added world object before the play-state panel is added.
            removeItem(items.length - 1);
            noteTrack.allocate(Config.spawnCount);
            // The state-0 panel is cleared and replaced by a four-sprite panel whose sprite 2
            // shows frame worldIndex * 2.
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
            // When stat column 5 for the current world is positive, the last panel sprite (index
            // 3) shows frame 4.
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
            if(scoreLabel != null) {
                // Any earlier label is released before a new one replaces it, so repeated calls
                // leave just one.
                scoreLabel.release();
            }
            scoreLabel = new TextLabel();
            scoreLabel.setCapacity(1);
            // Relies on the state-1 panel from loadPhase2: the label goes at slot 0 of sprite 2's
            // bounds and shows bonusPoints as a decimal string in font 4.
            pos = panelLayer.getSpriteBounds(2, 0);
            scoreLabel.addText(String.valueOf(bonusPoints), pos[0], pos[1]);
            scoreLabel.setItemFont(0, 4);
        }
    }
}
