package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stage scene built in steps: loadPhase1 loads the background layer, loadPhase2 adds the effect,
 * slot, arrow and HUD layers, and updateNotes scores units against slots. Tutorial prompts run
 * only while GameProgress.tutorialOn is set and Main.progress.story is below 17.
 */
public class StageScreen extends BaseScreen  {

    private int phase=0;
    /** The unit the story-2 prompt was shown for; its arrow gets the pointer. */
    private int hintUnit;
    

    public StageScreen(int i) {
        super(i);
    }
    
    /**
     * Two parallel tables of seven rows whose row lengths match pairwise (1, 1, 1, 2, 2, 3, 3), so
     * a row and column valid in one is valid in the other.
     */
    protected void onGameStart() {
         patterns = new int[][] {
            {5147},
            {5148},
            {5149},
            {5151, 5150},
            {5153, 5152},
            {5159, 5158, 5157},
            {5156, 5155, 5154}
        };
        patternLengths = new int[][] {
            {5122},
            {5123},
            {5124},
            {5126, 5125},
            {5128, 5127},
            {5134, 5133, 5132},
            {5131, 5130, 5129}
        };
    }

    /**
     * stepTimer counts down. Case 0 sets it to 8, and each later case decrements it, so sprites are
     * added in steps 8 to 2 and the layer is attached at step 1. Step 8 must run first because
     * steps 7 to 2 read sprite 0's position.
     */
    public void loadPhase1() {
        switch (state) {
            case 0:
                switch (stepTimer) {
                    case 0:
                        // Drops any background left from an earlier load before making a new one.
                        if (mainLayer != null) {
                            mainLayer.release();
                            mainLayer = null;
                        }
                        mainLayer = new SpriteLayer();
                        mainLayer.setBackgroundColor(0xbc958e);
                        mainLayer.setBackgroundEnabled(true);
                        stepTimer=8;
                        // Capacity is 6 plus 2 per empty slot: sprite 0 from step 8, five sprites
                        // from steps 7 to 3, and two per slot from step 2. With 3 empty slots that
                        // is 12.
                        mainLayer.allocate(stepTimer-2+StageData.slotCounts[level-1][levelStat3]*2);
                        break;
                    case 1:
                        addItem(mainLayer);
                        stepTimer--;
                        break;

                    case 2:
                        // Two overlaid sprites per empty slot, frames 1 and 5, both at the slot's
                        // point from sprite 0's bounds. loadPhase2 places the slot layer from the
                        // same bounds.
                        for (int i=0; i<StageData.slotCounts[level-1][levelStat3]; i++) {
                            pos = mainLayer.getSpriteBounds(0, i);
                            mainLayer.addAnimatedSprite(5168, 5143, 1, pos[0], pos[1]);
                            mainLayer.addAnimatedSprite(5168, 5143, 5, pos[0], pos[1]);
                        }
                        stepTimer--;
                        break;
                    case 3:
                        mainLayer.addAnimatedSprite(5164, 5139, levelStat8,
                                0, 0);
                        // Sprite 5 is the one just added, since steps 8 to 4 filled indices 0 to
                        // 4. It is lined up with sprite 0 horizontally and placed vertically from
                        // its own bounds against 320.
                        pos = mainLayer.getSpriteBounds(5, 0);
                        mainLayer.setSpritePosition(5, mainLayer.getSpriteX(0),
                                320 - (pos[1] + pos[3]));

                        stepTimer--;
                        break;
                    case 4:
                        mainLayer.addAnimatedSprite(5163, 5138, levelStat7,
                                mainLayer.getSpriteX(0),
                                mainLayer.getSpriteY(0));
                        stepTimer--;
                        break;

                    case 5:
                        mainLayer.addAnimatedSprite(5162, 5137, levelStat6,
                                mainLayer.getSpriteX(0),
                                mainLayer.getSpriteY(0));
                        stepTimer--;
                        break;
                    case 6:
                        mainLayer.addAnimatedSprite(5160, 5135, levelStat5,
                                mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                        stepTimer--;
                        break;
                    case 7:
                        mainLayer.addAnimatedSprite(5161, 5136, levelStat2,
                                mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
                        stepTimer--;
                        break;
                    case 8:
                        mainLayer.addAnimatedSprite(5145, 5120, levelStat3*3, 0, 0);
                        // Centres sprite 0 in a 240-wide area, so a 200-wide image gets x = 20.
                        mainLayer.setSpritePosition(0, (240-mainLayer.getSpriteWidth(0))/2, 0);
                        stepTimer--;
                        break;
                }
                break;
        }

    }
    
    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Step order: step 0 makes the effect layer, sets stepTimer2 to 3 and falls through to the slot
     * layer, which decrements it to 2. Then step 2 builds the arrows and step 1 the first HUD.
     * Slot positions come from the background, so loadPhase1 must have loaded it first.
     */
    public void loadPhase2() {
        switch (this.state) {
            case 0:
               switch (stepTimer2) {
                    case 0:
                        noteTrack = new SpriteLayer();
                        addItem(noteTrack);
                        stepTimer2=3;
                        break;
                    case 1:
                        panelLayer = new SpriteLayer();
                        panelLayer.allocate(5);
                        panelLayer.addAnimatedSprite(6192, 6166, 0,
                                0, 320);
                        panelLayer.addAnimatedSprite(6192, 6166, 2,
                                0, 320);
                        panelLayer.addAnimatedSprite(5167, 5142, 4, 0,
                                320);
                        panelLayer.addAnimatedSprite(5167, 5142, 0,
                                mainLayer.getSpriteX(0), 0);
                        panelLayer.addAnimatedSprite(5167, 5142, 2, mainLayer.getSpriteX(0)+240,
                                0);
                        
                        addItem(panelLayer);
                        stepTimer2--;
                        return;
                    case 2:
                        keyLayer = new SpriteLayer();
                        keyLayer.setVisible(false);
                        keyLayer.allocate(4);
                        {
                            int distance=0;
                            for (int i=0; i<3; i++ ) {
                                keyLayer.addSprite(4100, 4096, (i)*2, 0, 0);
                                // All three arrows are spaced by sprite 0's width d. With d = 40
                                // the gap is (240 - 120) / 4 = 30, giving x values 50, 120 and
                                // 190, each 70 apart. Their y is two arrow heights above 320.
                                distance=(distance==0?keyLayer.getSpriteWidth(0):distance);
                                keyLayer.setSpritePosition(i,((240-3*distance)/4+distance)*(i+1)-distance/2,320-keyLayer.getSpriteHeight(i)*2);
                            }
                        }
                        addItem(keyLayer);
                        stepTimer2--;
                        return;
                    case 3:
                        break;
                    default:
                        return;
                }
                // steps 0 and 3 both go on to build the slot layer
                board = new SlotManager();
                // Two slot sprites per empty slot, matching the pair the background puts at each
                // slot in loadPhase1 step 2.
                board.allocate(StageData.slotCounts[level-1][levelStat3]*2);
                for (int i=0;i<board.getCapacity()/2;i++) {
                    pos = mainLayer.getSpriteBounds(0, i);
                    board.addAnimatedSprite(5146, 5121, 0, pos[0], pos[1]);
                    board.addAnimatedSprite(5146, 5121, 0, pos[0], pos[1]);
                }
                addItem(board);
                stepTimer2--;
                break;
            case 1:
               keyLayer.setVisible(true);
               removeItem(items.length-1);
               // Effect capacity is allocated only here; updateNotes skips its effect bookkeeping
               // while capacity is still 0.
               noteTrack.allocate(Config.spawnCount);
               
               // Replaces the HUD built in phase 0 with the in-game one.
               if (panelLayer != null) {
                  panelLayer.clearSprites();
                  panelLayer = null;
               }
               panelLayer = new SpriteLayer();
               panelLayer.setVisible(true);
               panelLayer.allocate(4);
               panelLayer.addSprite(4101, 4097, 2, 240, 0);
               panelLayer.addSprite(4101, 4097, 0, 240, 0);
               // Sprite 2's frame follows the current world, two frames per world. loadPhase3
               // places the score label on this sprite.
               panelLayer.addSprite(4102, 4098, Main.currentStage*2, 0, 0);
               panelLayer.addAnimatedSprite(4102, 4098, 2, 240, 320);
               // Frame 4 of sprite 3 falls in the range that updateNotes pays at 3/2 of the base
               // earnings.
               if (Main.progress.stats[Main.currentStage][5]>0) {                  
                  panelLayer.setSpriteFrame(3, 4);
               }
               addItem(panelLayer);
               break;
        }

    }
    
    public void loadPhase3() {
        if (this.state==1) {
            if (scoreLabel != null) {
                scoreLabel.release();
            }
            scoreLabel = new TextLabel();
            scoreLabel.setCapacity(1);
            // Needs the HUD from scene phase 1; the bonus is item 0.
            pos = panelLayer.getSpriteBounds(2, 0);
            scoreLabel.addText(""+bonusPoints, pos[0], pos[1]);
            scoreLabel.setItemFont(0, 4);
            if (GameProgress.tutorialOn && Main.progress.story<17) {
               showStageOneHint();
            }
        }
    }

    public void registerHit(int i) {
       super.registerHit(i);
       if (GameProgress.tutorialOn && Main.progress.story<17) {
          showStageThreeHint();
       }
    }

    public void updatePlay() {
       super.updatePlay();
       if (GameProgress.tutorialOn && Main.progress.story<17) {
          int hinted=0;
          // Scanning downward and overwriting leaves hinted at the lowest index up to spawnedCount
          // whose unit is in a state above 3 and not 9. When none qualifies, hinted stays 0 and
          // the check below falls on unit 0.
          for (int i=Math.min(spawnedCount,notes.length-1); i>=0; i--) {
             if ((notes[i]!=null) && (notes[i].getState()!=9)&&(notes[i].getState()>3)) {
                hinted=i;
             }
          }
          if ((notes[hinted]!=null) && (notes[hinted].getState()!=9)&&(notes[hinted].getState()>3)&&(notes[hinted].getCurrentIndex()>0)) {
             board.animate();
             hintUnit=hinted;
             selectUnitTarget();
          }
       }
    }

    /**
     * A unit in a state below 4 with no loops left resolves its target slot. Odd states score the
     * slot and even states finish it; both add an effect sprite and set the unit to frame 9.
     */
    protected void updateNotes() {
        if (notes != null) {
            int untargeted=0;
           for (int i = 0; i < notes.length; i++) {
                if (notes[i] != null) {
                   if (GameProgress.tutorialOn && Main.progress.story<17) {
                      notes[i].advance(time);
                   }
                   else {
                      notes[i].advance(elapsed);
                   }
                    if (notes[i].getState() < 4
                                && notes[i].getLoopsLeft() == 0) {
                        board.getSpriteFrameIndex(laneOfNote[i]);
                        if ((notes[i].getState()%2==1)){
                           board.scoreTarget(laneOfNote[i], i);
                           noteTrack
                                   .addSprite(noteGroupId[i], noteFrameSetId[i], 8, 0, 0);
                           notes[i].setFrame(9);
                        }
                        else {
                           board.finishTarget(laneOfNote[i], i);
                           noteTrack
                              .addSprite(noteGroupId[i], noteFrameSetId[i], 2 * (laneOfNote[i] % 2) + 4, notes[i].getX(), notes[i].getY());
                           notes[i].setFrame(9);
                           if (GameProgress.tutorialOn && Main.progress.story<17) {
                              showStageFourHint();
                           }
                           
                        }

                    }
                }
               // Units with no target (-1) have no effect sprite, so untargeted counts them and i -
               // untargeted is this unit's index in the effect layer. For example, if only unit 1
               // lacks a target, unit 3's effect is sprite 2.
               if ((noteTrack != null) && (noteTrack.getCapacity() != 0)) {
                  if (laneOfNote[i]==-1) {
                     untargeted++;
                  }
                  else {
                     int frame = board.getSpriteFrameIndex(laneOfNote[i]);
                     // Java's % keeps the sign, so frame 0 gives -1. The direction <= 1 branch
                     // below treats that like frames 1 and 2.
                     int direction=(frame-1)%7;
                     if (((frame-1) % 7)==6) {
                        if (GameProgress.tutorialOn && Main.progress.story<17) {
                           showLaterStageHint();
                        }
                        // Frames 7, 14 and so on pay once. The effect must still report a frame
                        // other than -1, and it is removed right after the score is added.
                        if (noteTrack.getSpriteFrameIndex(i-untargeted)!=-1) {
                           int multiplier=StageData.chartTable[Main.currentStage][2][patternIndex[i]];
                           // Sprite 3's HUD frame sets the rate. Frames 0 to 2 pay the base, 3 and
                           // 4 pay 3/2 (10 becomes 15, and 5 becomes 7 by integer division), and 5
                           // and 6 pay double. Any other frame adds nothing.
                           switch (panelLayer.getSpriteFrameIndex(3)) {
                              case 0:
                              case 1:
                              case 2:
                                 bonusPoints+=multiplier;
                                 break;
                              case 3:
                              case 4:
                                 bonusPoints+=multiplier*3/2;
                                 break;
                              case 5:
                              case 6:
                                 bonusPoints+=multiplier*2;
                                 break;
                           }
                            
                           scoreLabel.setTextAt(0, ""+bonusPoints);
                           noteTrack.removeSprite(i-untargeted);
                        }
                     }
                     else if ((direction<=1)||(direction>=6)) {
                        noteTrack.removeSprite(i-untargeted);
                     }
                  }
               }
            }
        }
    }

    /**
     * Tutorial state machine: phase 0 waits for confirm on the tooltip dialog, phase 1 acts on the
     * story step, and phase 2 waits for a choice key. Phases 1 and 2 clear drawn, so each
     * enable is handled once.
     */
    public void checkConfirm() {
       if (drawn) {
          int i;
          switch (phase) {
             case 0:
                if (keys.isPressed(15)) {
                   switch (BaseMenuScene.messageBox.getSelectedItem()) {
                      case 0:
                         drawn=false;
                         phase++;
                         break;
                      }
                }
                break;
             case 1:
                drawn=false;
                // Story steps 1 and 3 to 7 close the prompt and advance the story. Step 2 instead
                // points at an arrow and moves to phase 2. Any other step leaves phase at 1.
                switch (Main.progress.story) {
                   case 1:
                   case 3:
                   case 5:
                   case 6:
                      phase=0;
                      dialogOpen=false;
                      setDialogOpen(false);
                      Main.progress.story++;
                      break;
                   case 2:
                      BaseMenuScene.fadeLayer.setSpriteFrame(0, 1);
                      BaseMenuScene.fadeLayer.setSpriteFrame(1, 3);
                      // Unit states 4 to 6 map to arrows 0 to 2; the pointer goes to the centre of
                      // the prompted unit's arrow bounds.
                      pos = keyLayer.getSpriteBounds(notes[hintUnit].getState()-4, 0);

                      int x = pos[0] + pos[2] / 2;
			int y = pos[1] + pos[3] / 2;
			BaseMenuScene.fadeLayer.setSpritePosition(1, x, y);
                      if (BaseMenuScene.popupLayer!=null) {
                         BaseMenuScene.popupLayer.setVisible(false);
                      }                      
                      if (BaseMenuScene.messageBox!=null) {
						BaseMenuScene.messageBox.setVisible(false);
					}
                      phase++;
                      break;
                   case 4:
                      BaseMenuScene.fadeLayer.setSpriteFrame(0, 1);
                      phase=0;
                      dialogOpen=false;
                      setDialogOpen(false);
                      Main.progress.story++;
                      break;
                   case 7:
                      BaseMenuScene.fadeLayer.setSpriteFrame(0, 1);
                      phase=0;
                      dialogOpen=false;
                      setDialogOpen(false);
                      Main.progress.story++;
                      break;
                }
                break;
             case 2:
                drawn=false;
                refreshChoices();
                {
                   int[] playable=findPlayableIndices();
                   int[] choiceKeys=findPlayableKinds();
                   boolean pressed=false;
                        if (playable.length>0) {
                           for (i=0; i<playable.length; i++) {
                              // Only the first pressed choice key is acted on.
                              if (!pressed && keys.isPressed(0+choiceKeys[i]+10)) {
                                  setDialogOpen(false);
                                 dialogOpen=false;
                                 phase=0;
                                 // The story moves from 2 to 3, and phase returns to 0, before
                                 // registerHit runs, so its story-3 hint can show at once.
                                 if (Main.progress.story==2) {
                                    Main.progress.story++;
                                 }
                                 registerHit(playable[i]);
                                 pressed=true;
                              }
                           }
                        }
                     }
                break;
          }
          
       }
    }
    
    /**
     * Shows which choice keys are held on the key icons while the tutorial waits for one.
     */
    private void refreshChoices() {
       for (int i=0; i<3; i++) {
          keyLayer.setSpriteFrame(i, keys.isHeld(14+i) || keys.isHeld(4+i) ? i*2+1 : i*2);
       }
    }

    public void resetSelection() {
       dialogOpen=false;
       setDialogOpen(false);
    }
    
    /**
     * Each hint shows text 108 + story, only at its own story step and only in phase 0.
     */
    private void showStageOneHint() {
       if (Main.progress.story==1) {
          switch (phase) {
             case 0:
                dialogOpen=true;
                setDialogOpen(true);
                showMessage(6, Main.strings.get(108+Main.progress.story));
                break;
          }
       }
    }
    
    private void selectUnitTarget() {
        if (Main.progress.story==2) {
           switch (phase) {
              case 0:
                 dialogOpen=true;
                 setDialogOpen(true);
                 showMessage(7, Main.strings.get(108+Main.progress.story));
                 break;
           }
        }
        else if (Main.progress.story>2&&Main.progress.story<9) {
           
           switch (phase) {
              case 0:
                 // lowest-index unit whose state is above 3
                 int target=-1;
                 for (int i=Math.min(spawnedCount,notes.length-1); i>=0; i--) {
                    if ((notes[i]!=null) && (notes[i].getState()!=9)&&(notes[i].getState()>3)) {
                       target=i;
                    }
                 }
                 // If no unit qualifies, nothing changes and phase stays 0.
                 if (target!=-1) {
                    dialogOpen=true;
                    setDialogOpen(true);
                    if (BaseMenuScene.popupLayer!=null) {
                       BaseMenuScene.popupLayer.setVisible(false);
                    }
                    if (BaseMenuScene.messageBox!=null) {
                       BaseMenuScene.messageBox.setVisible(false);
                    }
                    setFadeOpen(true);
                    BaseMenuScene.fadeLayer.setSpriteFrame(0, 1);
                    // State 6 gets tooltip frame 3; states 4 and 5 get frame 2.
                    if (notes[target].getState()>5) {
                       BaseMenuScene.fadeLayer.setSpriteFrame(1, 3);
                    }
                    else {
                       BaseMenuScene.fadeLayer.setSpriteFrame(1, 2);
                    }
                    pos = keyLayer.getSpriteBounds(notes[target].getState()-4, 0);
                    int x = pos[0] + pos[2] / 2;
                    int y = pos[1] + pos[3] / 2;
                    BaseMenuScene.fadeLayer.setSpritePosition(1, x, y);
                    
                    // Phase 2 makes checkConfirm wait for a choice key.
                    phase=2;
                 }
                 break;
           }
        }
     }

    private void showStageThreeHint() {
       if (Main.progress.story==3) {
          switch (phase) {
             case 0:
                dialogOpen=true;
                setDialogOpen(true);
                showMessage(7, Main.strings.get(108+Main.progress.story));
                break;
          }
       }
    }
    
    private void showStageFourHint() {
       if (Main.progress.story==4) {
          switch (phase) {
             case 0:
                dialogOpen=true;
                setDialogOpen(true);
                showMessage(7, Main.strings.get(108+Main.progress.story));
                break;
          }
       }
    }
        
    /**
     * Story 5 points at HUD sprite 3 and story 6 at sprite 2; story 7 only shows the text.
     */
    private void showLaterStageHint() {
       switch (phase) {
          case 0:
             switch (Main.progress.story) {
                case 5:
                   dialogOpen=true;
                   setDialogOpen(true);
                   showMessage(6, Main.strings.get(108+Main.progress.story));
                   //tooltip
                   BaseMenuScene.fadeLayer.setSpriteFrame(1, 4);
                   pos = panelLayer.getSpriteBounds(3, 1);
                   BaseMenuScene.fadeLayer.setSpritePosition(1, pos[0] + pos[2] / 2, pos[1] + pos[3] / 2);
                   break;
                case 6:
                   dialogOpen=true;
                   setDialogOpen(true);
                   showMessage(6, Main.strings.get(108+Main.progress.story));
                   //tooltip
                   BaseMenuScene.fadeLayer.setSpriteFrame(1, 3);
                   pos = panelLayer.getSpriteBounds(2, 1);
                   BaseMenuScene.fadeLayer.setSpritePosition(1, pos[0] + pos[2] / 2, pos[1] + pos[3] / 2);
                   break;
                case 7:
                   dialogOpen=true;
                   setDialogOpen(true);
                   showMessage(7, Main.strings.get(108+Main.progress.story));
                   break;
             }
             break;
       }
    }  
}
