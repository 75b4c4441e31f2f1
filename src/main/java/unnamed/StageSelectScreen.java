package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stage select screen. Left and right change the stage, up and down move a cursor over five
 * options, and confirm acts on the option under the cursor. A story step can lay a tutorial
 * message over the screen and restrict input.
 */
public class StageSelectScreen extends BaseScreen {
    private final int stageCount = 8;
    private int phase = 0;
    
    private Key input = Key.instance;
    
    private int cursor;
    private int selectedStage;
    
    private Sprite stageView;
    private SpriteLayer uiLayer;
    
    private boolean confirming;
    
    public StageSelectScreen() {
        cursor = 0;
        // The screen is released and restarted on every stage change, so the selection is carried
        // in Main.lastStage.
        selectedStage = Main.lastStage;
        
        Main.sound.loadSound(2);
        Main.sound.loadSound(5);
        
        Main.sound.loadMusic(0);
        Main.sound.loadMusic(3);
        Main.sound.loadMusic(4);
        Main.sound.setMusic(1);
    }
    
    public void init() {
        super.init();
    }
    
    /**
     * Builds the screen one step per call. Step 0 sets the counter to 11, and each later call
     * handles one step and counts down. The order fixes the sprite indexes used later: sprite 6
     * holds the options and sprite 7 is the cursor that highlightOption moves.
     */
    public void runIntro() {
        int scratch[] = new int[5];
        switch (introStep) {
            case 0: 
                layer = new SpriteLayer();
                layer.setBackgroundEnabled(true);
                layer.setBackgroundColor(0xFFF4B4);
                // Room for ten sprites; eight are added.
                introStep = 11;
                layer.allocate(introStep - 1);
                break;
                
            case 1: 
                showLayer(layer);
                introStep--;
                break;
                
            case 2: 
                introStep--;
                break;
                
            case 4: 
                // Places sprite 6 in the gap between the bottom of sprite 5 and the top of sprite
                // 4's area on the 240x320 screen. With sprite 4 at 40 high, sprite 5 at y 200 and
                // 50 high, and sprite 6 at 20 high, the gap is 30 and sprite 6 goes at y 255.
                int availableHeight = 320 - layer.getSpriteBounds(4, 0)[3];
                int freeSpace = 0;
                int rect[] = layer.getSpriteBounds(5, 0);
                freeSpace = (availableHeight - (rect[1] + rect[3]));
                // With no gap, sprite 6 sits directly above sprite 5.
                if (freeSpace > 0) {
                    layer.addSprite(0x5002, 0x5000, 0, 0, 0);
                    layer.setSpritePosition(6, (240 - layer.getSpriteWidth(6)) / 2, rect[1] + rect[3] + ((freeSpace - layer.getSpriteHeight(6)) / 2));
                } else {
                    layer.addSprite(0x5002, 0x5000, 0, 0, 0);
                    layer.setSpritePosition(6, (240 - layer.getSpriteWidth(6)) / 2, rect[1] - layer.getSpriteHeight(6));
                }
                // Falls through so the cursor is added in the same call, right after the options
                // it is placed on. The counter drops by two here.
                introStep--;
                // falls through
                
            case 3: 
                // Centres the cursor on the option at index cursor.
                rect = layer.getSpriteBounds(6, cursor);
                layer.addAnimatedSprite(0x5002, 0x5000, 2 , rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);//cursor
                introStep--;
                break;
                
            case 5: 
                rect = layer.getSpriteBounds(3, 11);
                layer.addSprite(0x5003, 0x5001, 3, 0, rect[1] + rect[3]);
                introStep--;
                break;
                
            case 6: 
                layer.addSprite(0x5003, 0x5001, 4, 240, 320);
                introStep--;
                break;
                
            case 7: 
                layer.allocateRectangles(2);
                rect = layer.getSpriteBounds(3, 12);
                layer.setRectangle(0, rect, 0xFFE1CC);
                rect = layer.getSpriteBounds(3, 13);
                layer.setRectangle(1, rect, 0xFFE1CC);
                introStep--;
                break;
                
            case 8: 
                layer.addSprite(0x5003, 0x5001, 2, 0, 0);
                rect = layer.getSpriteBounds(3, 12);
                layer.setSpritePosition(2, rect[0], rect[1] + rect[3]);
                introStep--;
                break;
                
            case 9: 
                layer.addSprite(0x5003, 0x5001, 1, 0, 0);
                introStep--;
                break;
                
            case 10: 
                layer.addSprite(0x5003, 0x5001, 0, 0, 0);
                introStep--;
                break;
                
            case 11: 
                layer.addAnimatedSprite(0x5003, 0x5001, 1, 0, 0);
                introStep--;
                break;
        }
    }
    
    /**
     * Later calls draw on top: background, stage view, HUD, then the arrows and gauge.
     */
    public void paint(Graphics g) {
        bounds = layer.getSpriteBounds(3, 11);
        drawBackground(g, bounds[0], bounds[1], bounds[2], bounds[3]);
        stageView.render(g);
        drawHud(g);
        uiLayer.render(g);
    }
    
    /**
     * Same countdown as runIntro, from 6 to 1 after step 0. Sprites join uiLayer in order: 0 from
     * step 5, 1 gauge, 2 stage title, 3 left arrow, 4 right arrow, 5 gauge marker. update reads
     * the arrow frames at indexes 3 and 4.
     */
    public void loadStage() {
        switch(loadStep) {
            case 0: 
                bounds = layer.getSpriteBounds(3, 11);
                // selectedStage must be 0 to 7; no other value sets stageView.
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
                
                stageView.setPosition(bounds[0], bounds[1]);
                
                loadStep = 6;
                break;
            
            case 1: 
                //stage gauge layout
                bounds = uiLayer.getSpriteBounds(1, 2);
                // Stage requirements come from the second half of the table, and the unlock
                // thresholds from the first half. A requirement of 0 would divide by zero below.
                int requirement = ResourceTable.requirements[(ResourceTable.requirements.length / 2) + selectedStage];
                // Fill width is width * min(progress, requirement) / requirement. Multiplying
                // first keeps the precision: width 100, progress 30, requirement 60 gives 50.
                // Progress above the requirement stops at full width.
                bounds[2] *= Math.min(GameProgress.progress[selectedStage], requirement);
                bounds[2] /= requirement;
                
                int xx = bounds[0] + bounds[2];
                uiLayer.addSprite(0x804, 0x800, 1, bounds[0] + bounds[2], uiLayer.getSpriteY(1));
                
                uiLayer.allocateRectangles(5);
                
                int colors[] = {0xFFD53C, 0xFFAE00, 0xFFAE00, 0xFF7800, 0xFF7800};
                for (int i = 0; i < 5; i++) {
                    bounds = uiLayer.getSpriteBounds(1, i);
                    // Each of the five bars is cut at the fill end xx and clamped to 0..width. A
                    // bar at x 40, 20 wide, with xx 50 becomes 10 wide.
                    bounds[2] = Math.min(Math.max(xx - bounds[0], 0), bounds[2]);
                    uiLayer.setRectangle(i, bounds, colors[i]);
                }

                loadStep--;
                break;
            
            case 2: 
                //arrows
                bounds = layer.getSpriteBounds(3, 1);
                // Frame 2 is the active left arrow and frame 4 the inactive one. update only moves
                // left while sprite 3 shows frame 2.
                if (selectedStage > 0) {
                    uiLayer.addAnimatedSprite(0x5003, 0x5001, 2, bounds[0], bounds[1]);    //arrow
                } else {
                    uiLayer.addAnimatedSprite(0x5003, 0x5001, 4, bounds[0], bounds[1]);
                }

                bounds = layer.getSpriteBounds(3, 2);
                // The right arrow is active (frame 3) only below the last stage and once this
                // stage's progress meets its unlock threshold.
                if (selectedStage < 7 && GameProgress.progress[selectedStage] >= ResourceTable.requirements[selectedStage]) {
                    uiLayer.addAnimatedSprite(0x5003, 0x5001, 3, bounds[0], bounds[1]);
                } else {
                    uiLayer.addAnimatedSprite(0x5003, 0x5001, 4, bounds[0], bounds[1]);
                }

                if (selectedStage == 6 && uiLayer.getSpriteFrameIndex(4) == 4) {
                    uiLayer.setSpriteFrame(3, 7);
                }

                loadStep--;
                break;
                
            case 3: 
                bounds = layer.getSpriteBounds(5, 1);
                // Each stage uses odd frames: stage 0 frame 1, stage 3 frame 7.
                uiLayer.addSprite(0x1006, 0x1002, 1 + (selectedStage * 2), bounds[0], bounds[1]);
                
                loadStep--;
                break;
                
            case 4: 
                //stage gauge
                bounds = layer.getSpriteBounds(4, 2);
                uiLayer.addSprite(0x804, 0x800, 0, bounds[0], bounds[1]);
                loadStep--;
                break;
                
            case 5: 
                uiLayer.addSprite(0x5003, 0x5001, 6, 0, 0);
                
                loadStep--;
                break;
                
            case 6: 
                //sprite layers
                uiLayer = new SpriteLayer();
                uiLayer.allocate(6);
                
                loadStep--;
                break;
        }
    }
    
    /**
     * Element 3 must stay the text box, because highlightOption rewrites it by index.
     */
    public void buildHud() {
        menu = new ImageMenu();
        menu.setLayout(4);
        
        bounds = layer.getSpriteBounds(3, 6);
        menu.addIcon(0x37 + selectedStage, bounds[0], bounds[1], bounds[2], bounds[3]);
        menu.setSelection(0, 1);
        
        bounds = layer.getSpriteBounds(4, 1);
        menu.addLabel(0x43, bounds[0], bounds[1]);
        menu.setSelection(1, 0);
        
        bounds = layer.getSpriteBounds(5, 2);
        menu.addText(GameProgress.stats[selectedStage][9] + "", bounds[0], bounds[1]);
        menu.setSelection(2, 4);

        bounds = layer.getSpriteBounds(7, 0);
        // Describes the option under the cursor: strings 0x60 to 0x64.
        menu.addTextBox(Strings.get(0x60 + cursor), bounds[0], bounds[1], bounds[2], bounds[3]);
        menu.setSelection(3, 3);
        
        menu.setDelay(50);
        showMenu(menu);
    }
    
    public void showMessage() {
        // Story steps 0, 8, 9 and 14 to 19 show tutorial text, string 0x6C + story. Any other step
        // hides it.
        switch (GameProgress.story) {
            default:
                setMessageVisible(false);
                break;
                
            case 8:
            case 9:
                bounds = layer.getSpriteBounds(6, 1);
                
                setMessageVisible(true);
                showText(7, Strings.get(0x6C + GameProgress.story));
                
                // Points the overlay marker at option 1 for steps 8 and 9, and at option 0 for
                // step 0.
                overlay.setSpriteFrame(1, 2);
                overlay.setSpritePosition(1, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
                break;
                
            case 0: 
                bounds = layer.getSpriteBounds(6, 0);
        
                setMessageVisible(true);
                showText(6, Strings.get(0x6C + GameProgress.story));
                
                overlay.setSpriteFrame(1, 2);
                overlay.setSpritePosition(1, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
                break;
                
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                setMessageVisible(true);
                showText(7, Strings.get(0x6C + GameProgress.story));
                break;
        }
    }
    
    /**
     * Tutorial input while a message is open. Phase 0 waits for confirm on prompt choice 0. Phase
     * 1 either advances the story or hides the dialog and moves to phase 2.
     */
    public void handleInput() {
        if (inputActive) {
            switch (phase) {
                case 0:
                    if (controller.isPressed(15)) {
                        switch (prompt.getSelection()) {
                            case 0: 
                                inputActive = false;
                                phase++;
                                break;

                            default: 
                                break;
                        }
                    }                    
                    break;
                    
                case 1:
                    inputActive = false;
                
                    switch (GameProgress.story) {
                        default: 
                            break;
                            
                        case 0: 
                        case 9: 
                            overlay.setSpriteFrame(0, 1);
                            if (dialog != null) {
                                dialog.setVisible(false);
                            }
                            if (prompt != null) {
                                prompt.setVisible(false);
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
                            // These steps chain straight into the next message, so story 14 to 19
                            // plays as a sequence.
                            phase = 0;
                            setMessageVisible(false);
                            GameProgress.story++;
                            showMessage();
                            break;
                    }                        
                    break;
                
                case 2:
                    inputActive = false;
                
                    if (input.isPressed(14)) {
                        if (--cursor < 0) {
                            cursor = 4;
                        }
                        highlightOption(cursor);
                    } else if (input.isPressed(16)) {
                        if (++cursor > 4) {
                            cursor = 0;
                        }
                        highlightOption(cursor);
                    } else if (input.isPressed(15)) {
                        Main.lastStage = selectedStage;
                        
                        // Only the option the tutorial points to acts: start the stage at step 0,
                        // option 1 at step 9. Other choices are ignored.
                        switch (cursor) {
                            case 0: 
                                if (GameProgress.story == 0) {
                                    GameProgress.story++;
                                    Key.instance.send((short)(13 + Main.lastStage));
                                }
                                break;

                            case 1: 
                                if (GameProgress.story == 9) {
                                    GameProgress.story++;
                                    Key.instance.send((short)34);
                                }
                                break;
                        }                            
                    }                    
                    break;
            }        
        }
    }
    
    /**
     * Moves the cursor sprite to option id and refreshes its description text.
     */
    public void highlightOption(int id) {
        bounds = layer.getSpriteBounds(6, id);

        layer.setSpritePosition(7, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
        
        bounds = layer.getSpriteBounds(7, 0);
        menu.setTextBox(3, Strings.get(0x60 + cursor), bounds[0], bounds[1], bounds[2], bounds[3]);
    }
    
    public void update() {
        super.update();

        if(paused) {
            return;
        }
        
        // Runs once: messageStep goes past 4 and is never checked again here.
        if (GameProgress.soundOn && messageStep == 4) {
            messageStep++;
            showMessage();
        }
        
        if(menuOpen) {
            // The locked-stage notice closes only on prompt choice 0.
            if (confirming) {
                if (controller.isPressed(15)) {
                    switch (prompt.getSelection()) {
                        case 0: 
                            setMessageVisible(false);
                            confirming = false;
                            inputActive = false;
                            break;
                            
                        default: 
                            break;
                    }                        
                }                
            } else {
                handleInput();
            }
        } else {
            if (stageView != null)  stageView.animate();
            
            if (uiLayer != null)  uiLayer.animate();
            
            // These keys all send the same command as option 4.
            if (controller.isPressed(13) || controller.isPressed(22) || controller.isPressed(21) || controller.isPressed(19)) {
                controller.send((short)2);
            }
            
            // Five options, wrapping: up from 0 goes to 4, down from 4 goes to 0.
            if (input.isPressed(14)) {
                if (--cursor < 0) {
                    cursor = 4;
                }
                highlightOption(cursor);
            } else if (input.isPressed(16)) {
                if (++cursor > 4) {
                    cursor = 0;
                }
                highlightOption(cursor);
            } else if (input.isPressed(18)) {
                // Moves only while the arrow is active. Stepping below 0 is undone and nothing is
                // rebuilt.
                if (uiLayer.getSpriteFrameIndex(3) == 2) {
                    if (--selectedStage < 0) {
                        selectedStage = 0;
                    } else {
                        Main.lastStage = selectedStage;
                        
                        stageView.clear();
                        release();
                        restart();
                    }
                }
            } else if (input.isPressed(17)) {
                if (uiLayer.getSpriteFrameIndex(4) == 3) {
                    if (++selectedStage >= stageCount) {
                        selectedStage--;
                    } else {
                        Main.lastStage = selectedStage;
                        
                        stageView.clear();
                        release();
                        restart();
                    }
                }
            }
            
            if (input.isPressed(15)) {
                Main.lastStage = selectedStage;
                
                // Case 0 tests stage 0 before reading stats[selectedStage - 1], so that index
                // never becomes -1.
                switch (cursor) {
                    case 0:
                        // a stage other than the first and the last needs the previous one cleared
                        if (selectedStage == 0 || selectedStage == 7 || GameProgress.stats[selectedStage - 1][11] != 0) {
                            controller.send((short)(13 + Main.lastStage));
                        } else {
                            // Stage locked: shows the notice and routes input to the confirming
                            // branch until it is dismissed.
                            confirming = true;
                            
                            setMessageVisible(true);
                            showText(7, Strings.get(0x81));
                        }
                        break;

                    case 1:
                        // Option 1 does nothing on the last stage.
                        if (Main.lastStage != 7) {
                            controller.send((short)34);
                        }
                        break;

                    case 2:
                        controller.send((short)23);
                        break;

                    case 3:
                        controller.send((short)22);
                        break;

                    case 4:
                        controller.send((short)2);
                        break;
                }                    
            }
        }
    }
}
