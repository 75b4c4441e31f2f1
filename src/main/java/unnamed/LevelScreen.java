/*
 * Builds the layers of a level screen, one step per call. loadPhase1 makes mainLayer and fills it
 * with sprites placed against its sprite 0. loadPhase2 then adds the note track, slot board, key
 * row and panels. loadPhase3 puts bonusPoints into a one-item label placed on the panel. Each
 * phase picks its step from state and its own countdown field. The board and label steps read
 * positions from layers an earlier phase built, so the phases must run in that order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LevelScreen
    extends BaseScreen
{
    public LevelScreen(int level)
    {
        super(level);
    }

    @Override
    protected void onGameStart() {
        // Ten rows of resource ids holding one, two or three ids each; row k lines up with row k
        // of patternLengths.
        this.patterns = new int[][] { {
            7201
        }
        , {
            7202
        }
        , {
            7203
        }
        , {
            7204
        }
        , {
            7206, 7205
        }
        , {
            7208, 7207
        }
        , {
            7210, 7209
        }
        , {
            7213, 7212, 7211
        }
        , {
            7216, 7215, 7214
        }
        , {
            7219, 7218, 7217
        }
    };
    this.patternLengths = new int[][] { {
        7170
    }
    , {
        7171
    }
    , {
        7172
    }
    , {
        7173
    }
    , {
        7175, 7174
    }
    , {
        7177, 7176
    }
    , {
        7179, 7178
    }
    , {
        7182, 7181, 7180
    }
    , {
        7185, 7184, 7183
    }
    , {
        7188, 7187, 7186
    }
    };
    }

    public void loadPhase1() {
        switch (this.state) {
        case 0:
            switch (this.stepTimer) {
            case 0:
                if (this.mainLayer != null) {
                    this.mainLayer.release();
                    this.mainLayer = null;
                }

                this.mainLayer = new SpriteLayer();
                this.mainLayer.setBackgroundColor(12100198);
                this.mainLayer.setBackgroundEnabled(true);
                // The countdown starts at 8, and each later call runs the matching case and then
                // decrements it, so the steps run 8, 7, ... 1. Step 8 must come first because
                // steps 7 to 3 copy sprite 0's position.
                this.stepTimer = 8;
                // Room for every sprite the steps add: six single sprites (step 8 and steps 7 to
                // 3) plus two per slot in step 2, giving 8 - 2 + 2n; with 3 slots that is 12.
                this.mainLayer.allocate(this.stepTimer - 2 + StageData.slotCounts[this.level - 1][this.levelStat3] * 2);
                break;
            case 1:
                this.addItem(this.mainLayer);
                --this.stepTimer;
                break;
            case 2:
                for (int i = 0; i < StageData.slotCounts[this.level - 1][this.levelStat3]; i++) {
                    // pos is a shared scratch field; each slot's point is read from sprite 0 by
                    // slot index, and two sprites, with indexes 1 and 5, are stacked there.
                    this.pos = this.mainLayer.getSpriteBounds(0, i);
                    this.mainLayer.addAnimatedSprite(7228, 7197, 1, this.pos[0], this.pos[1]);
                    this.mainLayer.addAnimatedSprite(7228, 7197, 5, this.pos[0], this.pos[1]);
                }

                --this.stepTimer;
                break;
            case 3:
                // Steps 7 to 3 stack sprites exactly on sprite 0's point, each taking its index
                // from a different levelStat field.
                this.mainLayer.addAnimatedSprite(7224, 7193, this.levelStat8, this.mainLayer.getSpriteX(0), this.mainLayer.getSpriteY(0));
                --this.stepTimer;
                break;
            case 4:
                this.mainLayer.addAnimatedSprite(7223, 7192, this.levelStat7, this.mainLayer.getSpriteX(0), this.mainLayer.getSpriteY(0));
                --this.stepTimer;
                break;
            case 5:
                this.mainLayer.addAnimatedSprite(7222, 7191, this.levelStat6, this.mainLayer.getSpriteX(0), this.mainLayer.getSpriteY(0));
                --this.stepTimer;
                break;
            case 6:
                this.mainLayer.addAnimatedSprite(7221, 7190, this.levelStat5, this.mainLayer.getSpriteX(0), this.mainLayer.getSpriteY(0));
                --this.stepTimer;
                break;
            case 7:
                this.mainLayer.addAnimatedSprite(7220, 7189, this.levelStat2, this.mainLayer.getSpriteX(0), this.mainLayer.getSpriteY(0));
                --this.stepTimer;
                break;
            case 8:
                // Sprite 0 is added at the origin with index levelStat3 * 3, then centred across
                // the 240-pixel width: a 200-wide sprite lands at x = 20.
                this.mainLayer.addAnimatedSprite(7199, 7168, this.levelStat3 * 3, 0, 0);
                this.mainLayer.setSpritePosition(0, (240 - this.mainLayer.getSpriteWidth(0)) / 2, 0);
                --this.stepTimer;
            }

            break;
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    public void loadPhase2() {
        switch (this.state) {
        case 0:
            switch (this.stepTimer2) {
            case 0:
                this.noteTrack = new SpriteLayer();
                this.addItem(this.noteTrack);
                // Step 0 sets the countdown to 3, then falls through to the shared code below,
                // which builds the board and decrements it to 2. The next calls therefore run step
                // 2 and then step 1.
                this.stepTimer2 = 3;
                break;
            case 1:
                this.panelLayer = new SpriteLayer();
                this.panelLayer.allocate(3);
                this.panelLayer.addAnimatedSprite(6192, 6166, 0, 0, 320);
                this.panelLayer.addAnimatedSprite(6192, 6166, 2, 0, 320);
                this.panelLayer.addAnimatedSprite(7227, 7196, 0, 0, 320);
                this.addItem(this.panelLayer);
                --this.stepTimer2;
                return;
            case 2:
                this.keyLayer = new SpriteLayer();
                this.keyLayer.setVisible(false);
                this.keyLayer.allocate(4);
                int w = 0;
                // The three keys use indexes 0, 2 and 4, and w is read once from the first key.
                // Each x is (gap + w) * (i + 1) - w / 2, where the gap splits the spare width into
                // four. With w = 60 the gap is 15, so x is 45, 120 and 195. Every key sits twice
                // its height above the bottom.
                for (int i = 0; i < 3; ++i)
                {
                    this.keyLayer.addSprite(4100, 4096, i * 2, 0, 0);
                    if (w == 0)
                        w = this.keyLayer.getSpriteWidth(0);
                    this.keyLayer.setSpritePosition(i, ((240 - w * 3) / 4 + w) * (i + 1) - w / 2, 320 - this.keyLayer.getSpriteHeight(i) * 2);
                }

                this.addItem(this.keyLayer);
                --this.stepTimer2;
                return;
            case 3:
                break;
            default:
                return;
            }

            // Steps 0 and 3 both go on to build the slot board
            this.board = new SlotManager();
            // Two sprites per slot, both at the slot's point on mainLayer's sprite 0, so
            // loadPhase1 must have filled mainLayer first.
            this.board.allocate(StageData.slotCounts[this.level - 1][this.levelStat3] * 2);
            for (int i = 0; i < this.board.getCapacity() / 2; i++) {
                this.pos = this.mainLayer.getSpriteBounds(0, i);
                this.board.addAnimatedSprite(7200, 7169, 0, this.pos[0], this.pos[1]);
                this.board.addAnimatedSprite(7200, 7169, 0, this.pos[0], this.pos[1]);
            }

            this.addItem(this.board);
            --this.stepTimer2;
            break;
        case 1:
            this.keyLayer.setVisible(true);
            removeItem(this.items.length - 1);
            // The note track is sized by Config.spawnCount, so Config.buildSpawnTable must already
            // have run.
            this.noteTrack.allocate(Config.spawnCount);
            if (this.panelLayer != null) {
                this.panelLayer.clearSprites();
                this.panelLayer = null;
            }

            this.panelLayer = new SpriteLayer();
            this.panelLayer.setVisible(true);
            this.panelLayer.allocate(4);
            this.panelLayer.addSprite(4101, 4097, 2, 240, 0);
            this.panelLayer.addSprite(4101, 4097, 0, 240, 0);
            // The third sprite's index is two per selected entry; the fourth switches to index 4
            // when that entry's stat 5 is positive.
            this.panelLayer.addSprite(4102, 4098, Main.currentStage * 2, 0, 0);
            this.panelLayer.addAnimatedSprite(4102, 4098, 2, 240, 320);
            if (Main.progress.stats[Main.currentStage][5] > 0) {
                this.panelLayer.setSpriteFrame(3, 4);
            }

            this.addItem(this.panelLayer);
        }

    }

    public void loadPhase3() {
        // Needs the state-1 panelLayer from loadPhase2, because the label sits at the first box of
        // its sprite 2. An older label is released before the new one replaces it.
        if (this.state == 1) {
            if (this.scoreLabel != null) {
                this.scoreLabel.release();
            }

            this.scoreLabel = new TextLabel();
            this.scoreLabel.setCapacity(1);
            this.pos = this.panelLayer.getSpriteBounds(2, 0);
            this.scoreLabel.addText(String.valueOf(this.bonusPoints), this.pos[0], this.pos[1]);
            this.scoreLabel.setItemFont(0, 4);
        }
    }
}
