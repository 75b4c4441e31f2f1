/*
 * Runs the stage select screen: the player steps through eight stages, sees each stage's preview,
 * score gauge and stored value, and picks one of five actions for it. Building is split into
 * counted steps: loadPhase1 lays out mainLayer, loadPhase2 builds the stage preview and uiLayer,
 * and loadPhase3 adds the text; update reads keys once loading ends. Changing stage releases and
 * restarts the whole screen, with the new index carried in Main.currentStage. While
 * GameProgress.tutorialOn is set, a chain of messages keyed by GameProgress.story is shown, and
 * checkConfirm moves it forward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StageSelectScreen extends BaseMenuScene {
    private final int stageCount = 8;
    /**
     * Step of the tutorial dialog handled by checkConfirm, 0 to 2; it hides the superclass field,
     * which update reaches as super.phase.
     */
    private int phase = 0;
    
    /**
     * Menu option 0 to 4, wrapping at both ends; option i is part i of mainLayer sprite 6, and its
     * label is string 0x60 + i.
     */
    private int cursor;
    private int selectedStage;
    
    private Sprite stageView;
    private SpriteLayer uiLayer;
    
    /**
     * Set while the locked-stage notice is shown; update then only waits for that notice to close
     * instead of calling checkConfirm.
     */
    private boolean confirming;
    
    public StageSelectScreen() {
        cursor = 0;
        // The screen is released and restarted on every stage change, so the selection is carried
        // in Main.currentStage.
        selectedStage = Main.currentStage;
        
        Main.audio.prepareSound(2);
        Main.audio.prepareSound(5);
        
        Main.audio.prepareSound(0);
        Main.audio.prepareSound(3);
        Main.audio.prepareSound(4);
        Main.audio.playSound(1);
    }
    
    public void init() {
        super.init();
    }
    
    public void loadPhase1() {
        // Counts down one step per call. Step 0 builds the layer and sets the counter to 11; each
        // later step adds one piece, so mainLayer sprites land at indexes 0 to 7, from step 11
        // down to step 3.
        switch (stepTimer) {
            case 0: 
                mainLayer = new SpriteLayer();
                mainLayer.setBackgroundEnabled(true);
                mainLayer.setBackgroundColor(0xFFF4B4);
                stepTimer = 11;
                mainLayer.allocate(stepTimer - 1);
                break;
                
            case 1: 
                // Step 1 runs last, so the layer joins the scene only after every sprite and
                // rectangle exists.
                addItem(mainLayer);
                stepTimer--;
                break;
                
            case 2: 
                // Step 4 falls through into step 3 and takes two decrements, so this step only
                // uses up a call.
                stepTimer--;
                break;
                
            case 4: 
                // Sprite 6 is centred on the 240-wide screen and placed in the gap below sprite
                // 5's part 0. With part 4/0 height 40, part 5/0 at y 150 and height 50, and sprite
                // 6 height 60, the gap is 280 - 200 = 80, and y becomes 200 + 10 = 210.
                int availableHeight = 320 - mainLayer.getSpriteBounds(4, 0)[3];
                int rect[] = mainLayer.getSpriteBounds(5, 0);
                int freeSpace = (availableHeight - (rect[1] + rect[3]));
                if (freeSpace > 0) {
                    mainLayer.addSprite(0x5002, 0x5000, 0, 0, 0);
                    mainLayer.setSpritePosition(6, (240 - mainLayer.getSpriteWidth(6)) / 2, rect[1] + rect[3] + ((freeSpace - mainLayer.getSpriteHeight(6)) / 2));
                } else {
                    mainLayer.addSprite(0x5002, 0x5000, 0, 0, 0);
                    // With no gap, sprite 6 sits so its bottom edge meets the top of sprite 5's
                    // part 0.
                    mainLayer.setSpritePosition(6, (240 - mainLayer.getSpriteWidth(6)) / 2, rect[1] - mainLayer.getSpriteHeight(6));
                }
                stepTimer--;
                // falls through
                
            case 3: 
                // The cursor sprite reads sprite 6's bounds, which is why step 4 falls into this
                // step; it starts centred on the option the cursor points at.
                rect = mainLayer.getSpriteBounds(6, cursor);
                mainLayer.addAnimatedSprite(0x5002, 0x5000, 2 , rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);//cursor
                stepTimer--;
                break;
                
            case 5: 
                rect = mainLayer.getSpriteBounds(3, 11);
                // Placed at the left edge, just below sprite 3's part 11, the panel that paint and
                // the stage preview use.
                mainLayer.addSprite(0x5003, 0x5001, 3, 0, rect[1] + rect[3]);
                stepTimer--;
                break;
                
            case 6: 
                mainLayer.addSprite(0x5003, 0x5001, 4, 240, 320);
                stepTimer--;
                break;
                
            case 7: 
                mainLayer.allocateRectangles(2);
                rect = mainLayer.getSpriteBounds(3, 12);
                mainLayer.setRectangle(0, rect, 0xFFE1CC);
                rect = mainLayer.getSpriteBounds(3, 13);
                mainLayer.setRectangle(1, rect, 0xFFE1CC);
                stepTimer--;
                break;
                
            case 8: 
                mainLayer.addSprite(0x5003, 0x5001, 2, 0, 0);
                rect = mainLayer.getSpriteBounds(3, 12);
                // Sprite 2, added at step 9, is moved under part 12 of the sprite 3 added just
                // above.
                mainLayer.setSpritePosition(2, rect[0], rect[1] + rect[3]);
                stepTimer--;
                break;
                
            case 9: 
                mainLayer.addSprite(0x5003, 0x5001, 1, 0, 0);
                stepTimer--;
                break;
                
            case 10: 
                mainLayer.addSprite(0x5003, 0x5001, 0, 0, 0);
                stepTimer--;
                break;
                
            case 11: 
                mainLayer.addAnimatedSprite(0x5003, 0x5001, 1, 0, 0);
                stepTimer--;
                break;
        }
    }
    
    public void paint(Graphics g) {
        // Drawn back to front: the panel at sprite 3's part 11, the stage preview inside it, the
        // frame, then uiLayer on top.
        pos = mainLayer.getSpriteBounds(3, 11);
        drawPanel(g, pos[0], pos[1], pos[2], pos[3]);
        stageView.drawContent(g);
        drawFrame(g);
        uiLayer.drawContent(g);
    }
    
    /**
     * Same countdown as loadPhase1, from 6 to 1 after step 0. Sprites join uiLayer in order: 0 from
     * step 5, 1 gauge, 2 stage title, 3 left arrow, 4 right arrow, 5 gauge marker. update reads
     * the arrow frames at indexes 3 and 4.
     */
    public void loadPhase2() {
        switch(stepTimer2) {
            case 0: 
                pos = mainLayer.getSpriteBounds(3, 11);
                // Each stage 0 to 7 has its own StageView class; the preview starts at the
                // top-left of the same panel that paint draws.
                switch(selectedStage) {
                    case 0:
                        stageView = new StageView0();
                        break;
                    case 1:
                        stageView = new StageView1();
                        break;
                    case 2:
                        stageView = new StageView2();
                        break;
                    case 3:
                        stageView = new StageView3();
                        break;
                    case 4:
                        stageView = new StageView4();
                        break;
                    case 5:
                        stageView = new StageView5();
                        break;
                    case 6:
                        stageView = new StageView6();
                        break;
                    case 7:
                        stageView = new StageView7();
                        break;
                }
                
                stageView.setPosition(pos[0], pos[1]);
                
                // Step 0 does not count down; it jumps to 6, so the next call creates uiLayer
                // before anything is added to it.
                stepTimer2 = 6;
                break;
            
            case 1: 
                //stage gauge layout
                pos = uiLayer.getSpriteBounds(1, 2);
                // The second half of StageData.scoreTable holds each stage's gauge target; the
                // first half holds the score that enables the right arrow in step 2.
                int requirement = StageData.scoreTable[(StageData.scoreTable.length / 2) + selectedStage];
                // The width of gauge part 2 is scaled by progress over target and capped at full;
                // multiplying first keeps integer precision. Width 100, progress 300 and target
                // 600 give 100 * 300 / 600 = 50.
                pos[2] *= Math.min(GameProgress.progress[selectedStage], requirement);
                pos[2] /= requirement;
                
                int fillEnd = pos[0] + pos[2];
                uiLayer.addSprite(0x804, 0x800, 1, pos[0] + pos[2], uiLayer.getSpriteY(1));
                
                uiLayer.allocateRectangles(5);
                
                int colors[] = {0xFFD53C, 0xFFAE00, 0xFFAE00, 0xFF7800, 0xFF7800};
                for (int i = 0; i < 5; i++) {
                    pos = uiLayer.getSpriteBounds(1, i);
                    // Each of the five bars is cut at fillEnd and clamped to 0..width. A bar at
                    // x 40, 20 wide, with fillEnd 50 becomes 10 wide.
                    pos[2] = Math.min(Math.max(fillEnd - pos[0], 0), pos[2]);
                    uiLayer.setRectangle(i, pos, colors[i]);
                }

                stepTimer2--;
                break;
            
            case 2: 
                //arrows
                pos = mainLayer.getSpriteBounds(3, 1);
                // Frame 2 marks a usable left arrow and frame 4 a blocked one; update only moves
                // left while sprite 3 shows frame 2.
                if (selectedStage > 0) {
                    uiLayer.addAnimatedSprite(0x5003, 0x5001, 2, pos[0], pos[1]);    //arrow
                } else {
                    uiLayer.addAnimatedSprite(0x5003, 0x5001, 4, pos[0], pos[1]);
                }

                pos = mainLayer.getSpriteBounds(3, 2);
                // The right arrow opens only below the last stage, once this stage's progress
                // reaches its entry in the first half of scoreTable; update moves right only on
                // frame 3.
                if (selectedStage < 7 && GameProgress.progress[selectedStage] >= StageData.scoreTable[selectedStage]) {
                    uiLayer.addAnimatedSprite(0x5003, 0x5001, 3, pos[0], pos[1]);
                } else {
                    uiLayer.addAnimatedSprite(0x5003, 0x5001, 4, pos[0], pos[1]);
                }

                // On stage 6 with the right arrow blocked, sprite 3 takes frame 7, so the left
                // move in update is blocked too.
                if (selectedStage == 6 && uiLayer.getSpriteFrameIndex(4) == 4) {
                    uiLayer.setSpriteFrame(3, 7);
                }

                stepTimer2--;
                break;
                
            case 3: 
                pos = mainLayer.getSpriteBounds(5, 1);
                // Each stage's title uses frame 1 + 2 × stage, so stage 3 shows frame 7.
                uiLayer.addSprite(0x1006, 0x1002, 1 + (selectedStage * 2), pos[0], pos[1]);
                
                stepTimer2--;
                break;
                
            case 4: 
                //stage gauge
                pos = mainLayer.getSpriteBounds(4, 2);
                uiLayer.addSprite(0x804, 0x800, 0, pos[0], pos[1]);
                stepTimer2--;
                break;
                
            case 5: 
                uiLayer.addSprite(0x5003, 0x5001, 6, 0, 0);
                
                stepTimer2--;
                break;
                
            case 6: 
                //sprite layers
                uiLayer = new SpriteLayer();
                uiLayer.allocate(6);
                
                stepTimer2--;
                break;
        }
    }
    
    public void loadPhase3() {
        // Four items in fixed order: 0 the stage name, 1 text 0x43, 2 the stage's stats column 9,
        // 3 the label of the current option. setItemFont and highlightOption address them by these
        // indexes.
        textLayer = new TextLabel();
        textLayer.setCapacity(4);
        
        pos = mainLayer.getSpriteBounds(3, 6);
        textLayer.addTextByIdWithSize(0x37 + selectedStage, pos[0], pos[1], pos[2], pos[3]);
        textLayer.setItemFont(0, 1);
        
        pos = mainLayer.getSpriteBounds(4, 1);
        textLayer.addTextById(0x43, pos[0], pos[1]);
        textLayer.setItemFont(1, 0);
        
        pos = mainLayer.getSpriteBounds(5, 2);
        textLayer.addText(GameProgress.stats[selectedStage][9] + "", pos[0], pos[1]);
        textLayer.setItemFont(2, 4);

        pos = mainLayer.getSpriteBounds(7, 0);
        textLayer.addTextWithSize(Main.strings.get(0x60 + cursor), pos[0], pos[1], pos[2], pos[3]);
        textLayer.setItemFont(3, 3);
        
        textLayer.setPriority(50);
        addItem(textLayer);
    }
    
    public void showMessage() {
        // Picks string 0x6C + story (story 9 gives 0x75); any story not listed closes the dialog
        // instead.
        switch (GameProgress.story) {
            default:
                setDialogOpen(false);
                break;
                
            case 8:
            case 9:
                // Stories 8 and 9 point fadeLayer sprite 1 at the centre of option 1 of sprite 6;
                // story 0 points it at option 0.
                pos = mainLayer.getSpriteBounds(6, 1);
                
                setDialogOpen(true);
                showMessage(7, Main.strings.get(0x6C + GameProgress.story));
                
                fadeLayer.setSpriteFrame(1, 2);
                fadeLayer.setSpritePosition(1, pos[0] + pos[2] / 2, pos[1] + pos[3] / 2);
                break;
                
            case 0: 
                pos = mainLayer.getSpriteBounds(6, 0);
        
                setDialogOpen(true);
                showMessage(6, Main.strings.get(0x6C + GameProgress.story));
                
                fadeLayer.setSpriteFrame(1, 2);
                fadeLayer.setSpritePosition(1, pos[0] + pos[2] / 2, pos[1] + pos[3] / 2);
                break;
                
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                setDialogOpen(true);
                showMessage(7, Main.strings.get(0x6C + GameProgress.story));
                break;
        }
    }
    
    public void checkConfirm() {
        // Steps 1 and 2 clear drawn at once; step 0 clears it only on confirmation, and nothing
        // runs here until drawn is set again.
        if (drawn) {
            // Step 0 waits for item 0 of the message box to be confirmed. Step 1 either advances
            // the story or hides the dialog parts. Step 2 lets the player act on the menu while
            // the dialog stays open but hidden.
            switch (phase) {
                case 0:
                    if (keys.isPressed(15)) {
                        switch (messageBox.getSelectedItem()) {
                            case 0: 
                                drawn = false;
                                phase++;
                                break;

                            default: 
                                break;
                        }
                    }                    
                    break;
                    
                case 1:
                    drawn = false;
                
                    switch (GameProgress.story) {
                        default: 
                            break;
                            
                        case 0: 
                        case 9: 
                            fadeLayer.setSpriteFrame(0, 1);
                            if (popupLayer != null) {
                                popupLayer.setVisible(false);
                            }
                            if (messageBox != null) {
                                messageBox.setVisible(false);
                            }
                            
                            phase++;
                            break;
                            
                        case 8: 
                        case 14: 
                        case 15: 
                        case 16: 
                        case 17: 
                        case 18:
                        case 19:
                            phase = 0;
                            setDialogOpen(false);
                            // Chains through the messages: 8 goes to 9, which points at option 1,
                            // and 14 to 19 step one by one up to 20, which showMessage does not
                            // list, so the dialog closes.
                            GameProgress.story++;
                            showMessage();
                            break;
                    }                        
                    break;
                
                case 2:
                    drawn = false;
                
                    // These cursor moves repeat the ones in update, because update sends input
                    // here while the dialog is open.
                    if (keys.isPressed(14)) {
                        if (--cursor < 0) {
                            cursor = 4;
                        }
                        highlightOption(cursor);
                    } else if (keys.isPressed(16)) {
                        if (++cursor > 4) {
                            cursor = 0;
                        }
                        highlightOption(cursor);
                    } else if (keys.isPressed(15)) {
                        Main.currentStage = selectedStage;
                        
                        // Only the option matching the story acts: option 0 at story 0 starts
                        // scene 13 + stage, and option 1 at story 9 starts scene 34. Each also
                        // moves the story past 0 or 9; any other pair leaves the screen as it is.
                        switch (cursor) {
                            case 0: 
                                if (GameProgress.story == 0) {
                                    GameProgress.story++;
                                    Key.instance.switchScene((short)(13 + Main.currentStage));
                                }
                                break;

                            case 1: 
                                if (GameProgress.story == 9) {
                                    GameProgress.story++;
                                    Key.instance.switchScene((short)34);
                                }
                                break;
                        }                            
                    }                    
                    break;
            }        
        }
    }
    
    public void highlightOption(int id) {
        pos = mainLayer.getSpriteBounds(6, id);

        mainLayer.setSpritePosition(7, pos[0] + pos[2] / 2, pos[1] + pos[3] / 2);
        
        pos = mainLayer.getSpriteBounds(7, 0);
        // The label reads cursor rather than id, so callers pass cursor as id.
        textLayer.setTextAtWithSize(3, Main.strings.get(0x60 + cursor), pos[0], pos[1], pos[2], pos[3]);
    }
    
    public void update() {
        super.update();

        if(loading) {
            return;
        }
        
        // Runs once: the loading phase goes past 4 and is never checked again here.
        if (GameProgress.tutorialOn && super.phase == 4) {
            super.phase++;
            showMessage();
        }
        
        if(dialogOpen) {
            // The locked-stage notice closes only when item 0 of the message box is confirmed with
            // key 15.
            if (confirming) {
                if (keys.isPressed(15)) {
                    switch (messageBox.getSelectedItem()) {
                        case 0: 
                            setDialogOpen(false);
                            confirming = false;
                            drawn = false;
                            break;
                            
                        default: 
                            break;
                    }                        
                }                
            } else {
                checkConfirm();
            }
        } else {
            if (stageView != null)  stageView.animate();
            
            if (uiLayer != null)  uiLayer.animate();
            
            // These four keys lead to scene 2, the same target as option 4; update does not return
            // here, so the rest still runs this frame.
            if (keys.isPressed(13) || keys.isPressed(22) || keys.isPressed(21) || keys.isPressed(19)) {
                keys.switchScene((short)2);
            }
            
            if (keys.isPressed(14)) {
                if (--cursor < 0) {
                    cursor = 4;
                }
                highlightOption(cursor);
            } else if (keys.isPressed(16)) {
                if (++cursor > 4) {
                    cursor = 0;
                }
                highlightOption(cursor);
            } else if (keys.isPressed(18)) {
                // A stage change needs the arrow to show its usable frame. The new index goes into
                // Main.currentStage, and release and restart rebuild every layer for that stage.
                if (uiLayer.getSpriteFrameIndex(3) == 2) {
                    if (--selectedStage < 0) {
                        selectedStage = 0;
                    } else {
                        Main.currentStage = selectedStage;
                        
                        stageView.clearSprites();
                        release();
                        restart();
                    }
                }
            } else if (keys.isPressed(17)) {
                if (uiLayer.getSpriteFrameIndex(4) == 3) {
                    if (++selectedStage >= stageCount) {
                        selectedStage--;
                    } else {
                        Main.currentStage = selectedStage;
                        
                        stageView.clearSprites();
                        release();
                        restart();
                    }
                }
            }
            
            // Checked apart from the key chain above, so it acts on a cursor already moved this
            // frame.
            if (keys.isPressed(15)) {
                Main.currentStage = selectedStage;
                
                switch (cursor) {
                    case 0:
                        // a stage other than the first and the last needs the previous one cleared
                        if (selectedStage == 0 || selectedStage == 7 || GameProgress.stats[selectedStage - 1][11] != 0) {
                            keys.switchScene((short)(13 + Main.currentStage));
                        } else {
                            confirming = true;
                            
                            setDialogOpen(true);
                            showMessage(7, Main.strings.get(0x81));
                        }
                        break;

                    case 1:
                        if (Main.currentStage != 7) {
                            keys.switchScene((short)34);
                        }
                        break;

                    case 2:
                        keys.switchScene((short)23);
                        break;

                    case 3:
                        keys.switchScene((short)22);
                        break;

                    case 4:
                        keys.switchScene((short)2);
                        break;
                }                    
            }
        }
    }
}
