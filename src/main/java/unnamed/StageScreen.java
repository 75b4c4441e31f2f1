package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stage scene built in steps: updateScene loads the background layer, buildScene adds the effect,
 * slot, arrow and HUD layers, and processUnits scores units against slots. Tutorial prompts run
 * only while GameProgress.soundOn is set and GameState.save.story is below 17.
 */
public class StageScreen extends BaseScreen  {

    private int phase=0;
    

    public StageScreen(int i) {
        super(i);
    }
    
    /**
     * Two parallel tables of seven rows whose row lengths match pairwise (1, 1, 1, 2, 2, 3, 3), so
     * a row and column valid in one is valid in the other.
     */
    protected void initTables() {
         MONSTER_SPRITES = new int[][] {
            {5147},
            {5148},
            {5149},
            {5151, 5150},
            {5153, 5152},
            {5159, 5158, 5157},
            {5156, 5155, 5154}
        };
        MONSTER_MOVES = new int[][] {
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
     * loadStep counts down. Case 0 sets it to 8, and each later case decrements it, so sprites are
     * added in steps 8 to 2 and the layer is attached at step 1. Step 8 must run first because
     * steps 7 to 2 read sprite 0's position.
     */
    public void updateScene() {
        switch (scenePhase) {
            case 0:
                switch (loadStep) {
                    case 0:
                        // Drops any background left from an earlier load before making a new one.
                        if (background != null) {
                            background.release();
                            background = null;
                        }
                        background = new SpriteLayer();
                        background.setBackgroundColor(0xbc958e);
                        background.setBackgroundEnabled(true);
                        loadStep=8;
                        // Capacity is 6 plus 2 per empty slot: sprite 0 from step 8, five sprites
                        // from steps 7 to 3, and two per slot from step 2. With 3 empty slots that
                        // is 12.
                        background.allocate(loadStep-2+StageData.EMPTY_ID[stageNumber-1][levelIndex]*2);
                        break;
                    case 1:
                        addLayer(background);
                        loadStep--;
                        break;

                    case 2:
                        // Two overlaid sprites per empty slot, frames 1 and 5, both at the slot's
                        // point from sprite 0's bounds. buildScene places the slot layer from the
                        // same bounds.
                        for (int i=0; i<StageData.EMPTY_ID[stageNumber-1][levelIndex]; i++) {
                            bounds = background.getSpriteBounds(0, i);
                            background.addAnimatedSprite(5168, 5143, 1, bounds[0], bounds[1]);
                            background.addAnimatedSprite(5168, 5143, 5, bounds[0], bounds[1]);
                        }
                        loadStep--;
                        break;
                    case 3:
                        background.addAnimatedSprite(5164, 5139, frameA,
                                0, 0);
                        // Sprite 5 is the one just added, since steps 8 to 4 filled indices 0 to
                        // 4. It is lined up with sprite 0 horizontally and placed vertically from
                        // its own bounds against 320.
                        bounds = background.getSpriteBounds(5, 0);
                        background.setSpritePosition(5, background.getSpriteX(0),
                                320 - (bounds[1] + bounds[3]));

                        loadStep--;
                        break;
                    case 4:
                        background.addAnimatedSprite(5163, 5138, frameB,
                                background.getSpriteX(0),
                                background.getSpriteY(0));
                        loadStep--;
                        break;

                    case 5:
                        background.addAnimatedSprite(5162, 5137, frameC,
                                background.getSpriteX(0),
                                background.getSpriteY(0));
                        loadStep--;
                        break;
                    case 6:
                        background.addAnimatedSprite(5160, 5135, frameD,
                                background.getSpriteX(0), background.getSpriteY(0));
                        loadStep--;
                        break;
                    case 7:
                        background.addAnimatedSprite(5161, 5136, frameE,
                                background.getSpriteX(0), background.getSpriteY(0));
                        loadStep--;
                        break;
                    case 8:
                        background.addAnimatedSprite(5145, 5120, levelIndex*3, 0, 0);
                        // Centres sprite 0 in a 240-wide area, so a 200-wide image gets x = 20.
                        background.setSpritePosition(0, (240-background.getSpriteWidth(0))/2, 0);
                        loadStep--;
                        break;
                }
                break;
        }

    }
    
    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Step order: step 0 makes the effect layer, sets buildStep to 3 and falls through to the slot
     * layer, which decrements it to 2. Then step 2 builds the arrows and step 1 the first HUD.
     * Slot positions come from the background, so updateScene must have loaded it first.
     */
    public void buildScene() {
        switch (this.scenePhase) {
            case 0:
               switch (buildStep) {
                    case 0:
                        effectLayer = new SpriteLayer();
                        addLayer(effectLayer);
                        buildStep=3;
                        break;
                    case 1:
                        hudLayer = new SpriteLayer();
                        hudLayer.allocate(5);
                        hudLayer.addAnimatedSprite(6192, 6166, 0,
                                0, 320);
                        hudLayer.addAnimatedSprite(6192, 6166, 2,
                                0, 320);
                        hudLayer.addAnimatedSprite(5167, 5142, 4, 0,
                                320);
                        hudLayer.addAnimatedSprite(5167, 5142, 0,
                                background.getSpriteX(0), 0);
                        hudLayer.addAnimatedSprite(5167, 5142, 2, background.getSpriteX(0)+240,
                                0);
                        
                        addLayer(hudLayer);
                        buildStep--;
                        return;
                    case 2:
                        arrowLayer = new SpriteLayer();
                        arrowLayer.setVisible(false);
                        arrowLayer.allocate(4);
                        {
                            int distance=0;
                            for (int i=0; i<3; i++ ) {
                                arrowLayer.addSprite(4100, 4096, (i)*2, 0, 0);
                                // All three arrows are spaced by sprite 0's width d. With d = 40
                                // the gap is (240 - 120) / 4 = 30, giving x values 50, 120 and
                                // 190, each 70 apart. Their y is two arrow heights above 320.
                                distance=(distance==0?arrowLayer.getSpriteWidth(0):distance);
                                arrowLayer.setSpritePosition(i,((240-3*distance)/4+distance)*(i+1)-distance/2,320-arrowLayer.getSpriteHeight(i)*2);
                            }
                        }
                        addLayer(arrowLayer);
                        buildStep--;
                        return;
                    case 3:
                        break;
                    default:
                        return;
                }
                // steps 0 and 3 both go on to build the slot layer
                slotLayer = new SlotManager();
                // Two slot sprites per empty slot, matching the pair the background puts at each
                // slot in updateScene step 2.
                slotLayer.allocate(StageData.EMPTY_ID[stageNumber-1][levelIndex]*2);
                for (int i=0;i<slotLayer.getCapacity()/2;i++) {
                    bounds = background.getSpriteBounds(0, i);
                    slotLayer.addAnimatedSprite(5146, 5121, 0, bounds[0], bounds[1]);
                    slotLayer.addAnimatedSprite(5146, 5121, 0, bounds[0], bounds[1]);
                }
                addLayer(slotLayer);
                buildStep--;
                break;
            case 1:
               arrowLayer.setVisible(true);
               selectItem(menuItems.length-1);
               // Effect capacity is allocated only here; processUnits skips its effect bookkeeping
               // while capacity is still 0.
               effectLayer.allocate(Config.effectCapacity);
               
               // Replaces the HUD built in phase 0 with the in-game one.
               if (hudLayer != null) {
                  hudLayer.dispose();
                  hudLayer = null;
               }
               hudLayer = new SpriteLayer();
               hudLayer.setVisible(true);
               hudLayer.allocate(4);
               hudLayer.addSprite(4101, 4097, 2, 240, 0);
               hudLayer.addSprite(4101, 4097, 0, 240, 0);
               // Sprite 2's frame follows the current world, two frames per world. buildText
               // places the score label on this sprite.
               hudLayer.addSprite(4102, 4098, GameState.currentWorld*2, 0, 0);
               hudLayer.addAnimatedSprite(4102, 4098, 2, 240, 320);
               // Frame 4 of sprite 3 falls in the range that processUnits pays at 3/2 of the base
               // earnings.
               if (GameState.save.stats[GameState.currentWorld][5]>0) {                  
                  hudLayer.setSpriteFrame(3, 4);
               }
               addLayer(hudLayer);
               break;
        }

    }
    
    public void buildText() {
        if (this.scenePhase==1) {
            if (scoreLabel != null) {
                scoreLabel.release();
            }
            scoreLabel = new TextLabel();
            scoreLabel.setStyle(1);
            // Needs the HUD from scene phase 1; the score is item 0.
            bounds = hudLayer.getSpriteBounds(2, 0);
            scoreLabel.addText(""+score, bounds[0], bounds[1]);
            scoreLabel.setItemStyle(0, 4);
            if (GameProgress.soundOn && GameState.save.story<17) {
               showStageOneHint();
            }
        }
    }

    public void onSelectionChanged(int i) {
       super.onSelectionChanged(i);
       if (GameProgress.soundOn && GameState.save.story<17) {
          showStageThreeHint();
       }
    }

    public void checkUnitMoves() {
       super.checkUnitMoves();
       if (GameProgress.soundOn && GameState.save.story<17) {
          int selnum=0;
          // Scanning downward and overwriting leaves selnum at the lowest index up to maxIndex
          // whose unit is in a state above 3 and not 9. When none qualifies, selnum stays 0 and
          // the check below falls on unit 0.
          for (int i=Math.min(maxIndex,units.length-1); i>=0; i--) {
             if ((units[i]!=null) && (units[i].getState()!=9)&&(units[i].getState()>3)) {
                selnum=i;
             }
          }
          if ((units[selnum]!=null) && (units[selnum].getState()!=9)&&(units[selnum].getState()>3)&&(units[selnum].getCurrentIndex()>0)) {
             slotLayer.animate();
             selectUnitTarget();
          }
       }
    }

    /**
     * A unit in a state below 4 with no loops left resolves its target slot. Odd states score the
     * slot and even states finish it; both add an effect sprite and set the unit to frame 9.
     */
    protected void processUnits() {
        if (units != null) {
            int realIndex=0;
           for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                   if (GameProgress.soundOn && GameState.save.story<17) {
                      units[i].advance(tutorialRegions);
                   }
                   else {
                      units[i].advance(unitRegions);
                   }
                    if (units[i].getState() < 4
                                && units[i].getLoopsLeft() == 0) {
                        slotLayer.getSpriteFrameIndex(targetSlots[i]);
                        if ((units[i].getState()%2==1)){
                           slotLayer.scoreTarget(targetSlots[i], i);
                           effectLayer
                                   .addSprite(effectImages[i], effectSprites[i], 8, 0, 0);
                           units[i].setFrame(9);
                        }
                        else {
                           slotLayer.finishTarget(targetSlots[i], i);
                           effectLayer
                              .addSprite(effectImages[i], effectSprites[i], 2 * (targetSlots[i] % 2) + 4, units[i].getX(), units[i].getY());
                           units[i].setFrame(9);
                           if (GameProgress.soundOn && GameState.save.story<17) {
                              showStageFourHint();
                           }
                           
                        }

                    }
                }
               // Units with no target (-1) have no effect sprite, so realIndex counts them and i -
               // realIndex is this unit's index in the effect layer. For example, if only unit 1
               // lacks a target, unit 3's effect is sprite 2.
               if ((effectLayer != null) && (effectLayer.getCapacity() != 0)) {
                  if (targetSlots[i]==-1) {
                     realIndex++;
                  }
                  else {
                     int frame = slotLayer.getSpriteFrameIndex(targetSlots[i]);
                     // Java's % keeps the sign, so frame 0 gives -1. The direction <= 1 branch
                     // below treats that like frames 1 and 2.
                     int direction=(frame-1)%7;
                     if (((frame-1) % 7)==6) {
                        if (GameProgress.soundOn && GameState.save.story<17) {
                           showLaterStageHint();
                        }
                        // Frames 7, 14 and so on pay once. The effect must still report a frame
                        // other than -1, and it is removed right after the score is added.
                        if (effectLayer.getSpriteFrameIndex(i-realIndex)!=-1) {
                           int multiplier=StageData.coinEarnings[GameState.currentWorld][2][monsterTypes[i]];
                           // Sprite 3's HUD frame sets the rate. Frames 0 to 2 pay the base, 3 and
                           // 4 pay 3/2 (10 becomes 15, and 5 becomes 7 by integer division), and 5
                           // and 6 pay double. Any other frame adds nothing.
                           switch (hudLayer.getSpriteFrameIndex(3)) {
                              case 0:
                              case 1:
                              case 2:
                                 score+=multiplier;
                                 break;
                              case 3:
                              case 4:
                                 score+=multiplier*3/2;
                                 break;
                              case 5:
                              case 6:
                                 score+=multiplier*2;
                                 break;
                           }
                            
                           scoreLabel.setItemText(0, ""+score);
                           effectLayer.removeSprite(i-realIndex);
                        }
                     }
                     else if ((direction<=1)||(direction>=6)) {
                        effectLayer.removeSprite(i-realIndex);
                     }
                  }
               }
            }
        }
    }

    /**
     * Tutorial state machine: phase 0 waits for confirm on the tooltip dialog, phase 1 acts on the
     * story step, and phase 2 waits for a choice key. Phases 1 and 2 clear inputEnabled, so each
     * enable is handled once.
     */
    public void handleInput() {
       if (inputEnabled) {
          int i;
          switch (phase) {
             case 0:
                if (keys.isPressed(15)) {
                   switch (BaseMenuScene.tooltipDialog.getSelectedButton()) {
                      case 0:
                         inputEnabled=false;
                         phase++;
                         break;
                      }
                }
                break;
             case 1:
                inputEnabled=false;
                // Story steps 1 and 3 to 7 close the prompt and advance the story. Step 2 instead
                // points at an arrow and moves to phase 2. Any other step leaves phase at 1.
                switch (GameState.save.story) {
                   case 1:
                   case 3:
                   case 5:
                   case 6:
                      phase=0;
                      promptActive=false;
                      setPromptVisible(false);
                      GameState.save.story++;
                      break;
                   case 2:
                      BaseMenuScene.tooltipLayer.setSpriteFrame(0, 1);
                      BaseMenuScene.tooltipLayer.setSpriteFrame(1, 3);
                      // Unit states 4 to 6 map to arrows 0 to 2; the pointer goes to the centre of
                      // that arrow's bounds.
                      bounds = arrowLayer.getSpriteBounds(units[0].getState()-4, 0);

                      int x = bounds[0] + bounds[2] / 2;
			int y = bounds[1] + bounds[3] / 2;
			BaseMenuScene.tooltipLayer.setSpritePosition(1, x, y);
                      if (BaseMenuScene.tooltipText!=null) {
                         BaseMenuScene.tooltipText.setVisible(false);
                      }                      
                      if (BaseMenuScene.tooltipDialog!=null) {
						BaseMenuScene.tooltipDialog.setVisible(false);
					}
                      phase++;
                      break;
                   case 4:
                      BaseMenuScene.tooltipLayer.setSpriteFrame(0, 1);
                      phase=0;
                      promptActive=false;
                      setPromptVisible(false);
                      GameState.save.story++;
                      break;
                   case 7:
                      BaseMenuScene.tooltipLayer.setSpriteFrame(0, 1);
                      phase=0;
                      promptActive=false;
                      setPromptVisible(false);
                      GameState.save.story++;
                      break;
                }
                break;
             case 2:
                inputEnabled=false;
                refreshChoices();
                {
                   int[] ts=getChoices();
                   int[] choiceKeys=getChoiceKeys();
                   boolean pressed=false;
                        if (ts.length>0) {
                           for (i=0; i<ts.length; i++) {
                              // Only the first pressed choice key is acted on.
                              if (!pressed && keys.isPressed(0+choiceKeys[i]+10)) {
                                  setPromptVisible(false);
                                 promptActive=false;
                                 phase=0;
                                 // The story moves from 2 to 3, and phase returns to 0, before
                                 // onSelectionChanged runs, so its story-3 hint can show at once.
                                 if (GameState.save.story==2) {
                                    GameState.save.story++;
                                 }
                                 onSelectionChanged(ts[i]);
                                 pressed=true;
                              }
                           }
                        }
                     }
                break;
          }
          
       }
    }
    
    public void resetSelection() {
       promptActive=false;
       setPromptVisible(false);
    }
    
    /**
     * Each hint shows text 108 + story, only at its own story step and only in phase 0.
     */
    private void showStageOneHint() {
       if (GameState.save.story==1) {
          switch (phase) {
             case 0:
                promptActive=true;
                setPromptVisible(true);
                showPrompt(6, GameState.texts.get(108+GameState.save.story));
                break;
          }
       }
    }
    
    private void selectUnitTarget() {
        if (GameState.save.story==2) {
           switch (phase) {
              case 0:
                 promptActive=true;
                 setPromptVisible(true);
                 showPrompt(7, GameState.texts.get(108+GameState.save.story));
                 break;
           }
        }
        else if (GameState.save.story>2&&GameState.save.story<9) {
           
           switch (phase) {
              case 0:
                 // lowest-index unit whose state is above 3
                 int selnum=-1;
                 for (int i=Math.min(maxIndex,units.length-1); i>=0; i--) {
                    if ((units[i]!=null) && (units[i].getState()!=9)&&(units[i].getState()>3)) {
                       selnum=i;
                    }
                 }
                 // If no unit qualifies, nothing changes and phase stays 0.
                 if (selnum!=-1) {
                    promptActive=true;
                    setPromptVisible(true);
                    BaseMenuScene.tooltipText.setVisible(false);
                    BaseMenuScene.tooltipDialog.setVisible(false);
                    setHighlight(true);
                    BaseMenuScene.tooltipLayer.setSpriteFrame(0, 1);
                    // State 6 gets tooltip frame 3; states 4 and 5 get frame 2.
                    if (units[selnum].getState()>5) {
                       BaseMenuScene.tooltipLayer.setSpriteFrame(1, 3);
                    }
                    else {
                       BaseMenuScene.tooltipLayer.setSpriteFrame(1, 2);
                    }
                    bounds = arrowLayer.getSpriteBounds(units[selnum].getState()-4, 0);
                    int x = bounds[0] + bounds[2] / 2;
                    int y = bounds[1] + bounds[3] / 2;
                    BaseMenuScene.tooltipLayer.setSpritePosition(1, x, y);
                    
                    // Phase 2 makes handleInput wait for a choice key.
                    phase=2;
                 }
                 break;
           }
        }
     }

    private void showStageThreeHint() {
       if (GameState.save.story==3) {
          switch (phase) {
             case 0:
                promptActive=true;
                setPromptVisible(true);
                showPrompt(7, GameState.texts.get(108+GameState.save.story));
                break;
          }
       }
    }
    
    private void showStageFourHint() {
       if (GameState.save.story==4) {
          switch (phase) {
             case 0:
                promptActive=true;
                setPromptVisible(true);
                showPrompt(7, GameState.texts.get(108+GameState.save.story));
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
             switch (GameState.save.story) {
                case 5:
                   promptActive=true;
                   setPromptVisible(true);
                   showPrompt(6, GameState.texts.get(108+GameState.save.story));
                   //tooltip
                   BaseMenuScene.tooltipLayer.setSpriteFrame(1, 4);
                   bounds = hudLayer.getSpriteBounds(3, 1);
                   BaseMenuScene.tooltipLayer.setSpritePosition(1, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
                   break;
                case 6:
                   promptActive=true;
                   setPromptVisible(true);
                   showPrompt(6, GameState.texts.get(108+GameState.save.story));
                   //tooltip
                   BaseMenuScene.tooltipLayer.setSpriteFrame(1, 3);
                   bounds = hudLayer.getSpriteBounds(2, 1);
                   BaseMenuScene.tooltipLayer.setSpritePosition(1, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
                   break;
                case 7:
                   promptActive=true;
                   setPromptVisible(true);
                   showPrompt(7, GameState.texts.get(108+GameState.save.story));
                   break;
             }
             break;
       }
    }  
}
