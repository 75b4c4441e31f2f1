/*
 * Drives several menu-style screens selected by an integer screen id, all sharing one inherited
 * item list, key state and loading flag. Loading is split in two: loadPhase1 builds the sprite
 * layer one step per call by counting stepTimer down, and loadPhase2 then builds the text or menu
 * layer, often placing it inside that sprite layer's bounds. After the base class's own check,
 * checkConfirm routes key input to a per-screen handler. On confirm, a handler either changes
 * screenId and calls resetScreen to release both layers and reinitialise, or asks keys.switchScene
 * for another scene. Handlers also read and write static state in Main and GameProgress, such as
 * the language, audio settings, stage number and saved progress.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SceneController extends BaseMenuScene {
	/**
	 * Picks the layout built by loadPhase1 and loadPhase2 and the handler that checkConfirm runs;
	 * handlers change it with setScreenId and then call resetScreen so the new layout is built.
	 */
	private int screenId;
    /**
     * Lowest index whose GameProgress.flags entry is true, or -1 when no flag is set.
     */
    private int firstSetIndex;
    
    public SceneController(int screenId) {
        this.screenId = screenId;
        
        firstSetIndex = -1;
        // The loop runs from the last index down and overwrites firstSetIndex at every true flag,
        // so the last write is the lowest true index; for flags {false, true, false, true} it ends
        // at 1.
        for(int i = GameProgress.flags.length - 1; i >= 0; --i) {
            if (GameProgress.flags[i]) {
                firstSetIndex = i;
            }
        }
		
		// Sounds 0 and 2 to 5 are prepared ahead of use, while sound 1 is played at once on
		// construction.
		Main.audio.prepareSound(0);
		Main.audio.prepareSound(2);
		Main.audio.prepareSound(3);
		Main.audio.prepareSound(4);
		Main.audio.prepareSound(5);
		Main.audio.playSound(1);
    }
	
	/**
	 * Builds the sprite layer one step per call: step 0 creates the layer and sets stepTimer to
	 * the highest step, and every later step does its work and decrements stepTimer, so the steps
	 * run from the highest number down to 1, which registers the finished layer with addItem.
	 */
	public void loadPhase1() {
        switch(screenId) {
			case 1:
			case 7:
			case 9:
			case 10:
				switch(stepTimer) {
					case 0:
						mainLayer = new SpriteLayer();
						mainLayer.setBackgroundEnabled(false);
						// Steps 7 down to 1 follow; together they add nine sprites, matching
						// allocate(9): one in step 7, four in step 6, and one each in steps 5, 4,
						// 3 and 2.
						stepTimer = 7;
						mainLayer.allocate(9);
						break;
					case 1:
						addItem(mainLayer);
						stepTimer--;
						break;
					case 2:
						mainLayer.addSprite(3074, 3072, 2, 0, 0);
						// Sprite 8 is centred across a width of 240 and placed at y 320, so a
						// 200-pixel-wide sprite lands at x 20; sprites 1 to 4 are then moved to
						// its x with y 0.
						mainLayer.setSpritePosition(8, (240 - mainLayer.getSpriteWidth(8)) / 2, 320);
						for (int i = 1; i < 5; ++i) {
							mainLayer.setSpritePosition(i, mainLayer.getSpriteX(8), 0);
						}
						stepTimer--;
						break;
					case 3:
						// Sprite 0 was added back in step 7, so its bounds are valid here; the
						// template sprite is added and index 7 is moved to those x and y values.
						this.pos = mainLayer.getSpriteBounds(0, 0);
						mainLayer.addTemplateSprite(3075);
						mainLayer.setSpritePosition(7, this.pos[0], this.pos[1]);
						stepTimer--;
						break;
					case 4:
						mainLayer.addAnimatedSprite(3074, 3072, 0, 0, 0);
						stepTimer--;
						break;
					case 5:
						mainLayer.addSprite(3074, 3072, 1, 0, 320);
						stepTimer--;
						break;
					case 6:
						mainLayer.addAnimatedSprite(5147, 5122, 8, 0, 0);
						mainLayer.addAnimatedSprite(5148, 5123, 8, 0, 0);
						mainLayer.addAnimatedSprite(5149, 5124, 8, 0, 0);
						mainLayer.addAnimatedSprite(5152, 5127, 8, 0, 0);
						stepTimer--;
						break;
					case 7:
						mainLayer.addSprite(3074, 3072, 0, 0, 0);
						stepTimer--;
						break;
					default:
						break;
				}
				break;
            case 2:
            case 5:
            case 6:
            case 8:
			case 11:
                switch(stepTimer) {
					case 0:
						mainLayer = new SpriteLayer();
						mainLayer.setBackgroundEnabled(false);
						// Same sequence as the group above, shifted up by one step: the extra step
						// 2 builds a semi-transparent overlay layer, so the count starts at 8.
						stepTimer = 8;
						mainLayer.allocate(9);
						break;
					case 1:
						addItem(mainLayer);
						stepTimer--;
						break;
					case 2:
						SpriteLayer overlay = new SpriteLayer();
						overlay.allocate(2);
						overlay.setAlpha(55);
						// Runs after steps 8 to 3, so the bounds exist; the two overlay sprites
						// share their y, one at the bounds' x and one at x plus the width in
						// pos[2].
						this.pos = mainLayer.getSpriteBounds(5, 1);
						overlay.addAnimatedSprite(2053, 2049, 3, this.pos[0], this.pos[1]);
						overlay.addAnimatedSprite(2053, 2049, 4, this.pos[0]+this.pos[2], this.pos[1]);
						// The overlay is registered here, one step before mainLayer is registered
						// in step 1.
						addItem(overlay);
						stepTimer--;
						break;
					case 3:
						// The y of 320 given here is replaced by the setSpritePosition call below,
						// which also centres the sprite horizontally.
						mainLayer.addSprite(3074, 3072, 2, 0, 320);
						mainLayer.setSpritePosition(8, (240 - mainLayer.getSpriteWidth(8)) / 2, 320);
						for (int i = 1; i < 5; ++i) {
							mainLayer.setSpritePosition(i, mainLayer.getSpriteX(8), 0);
						}
						stepTimer--;
						break;
					case 4:
						this.pos = mainLayer.getSpriteBounds(0, 0);
						mainLayer.addTemplateSprite(3075);
						mainLayer.setSpritePosition(7, this.pos[0], this.pos[1]);
						stepTimer--;
						break;
					case 5:
						mainLayer.addAnimatedSprite(3074, 3072, 0, 0, 0);
						stepTimer--;
						break;
					case 6:
						mainLayer.addSprite(3074, 3072, 1, 0, 320);
						stepTimer--;
						break;
					case 7:
						mainLayer.addAnimatedSprite(5147, 5122, 8, 0, 0);
						mainLayer.addAnimatedSprite(5148, 5123, 8, 0, 0);
						mainLayer.addAnimatedSprite(5149, 5124, 8, 0, 0);
						mainLayer.addAnimatedSprite(5152, 5127, 8, 0, 0);
						stepTimer--;
						break;
					case 8:
						mainLayer.addSprite(3074, 3072, 0, 0, 0);
						stepTimer--;
						break;
					default:
						break;
				}
				break;
			case 22:
				switch(stepTimer) {
					case 0:
						mainLayer = new SpriteLayer();
						mainLayer.setBackgroundEnabled(true);
						mainLayer.setBackgroundColor(0x00f2e89b);
						// Three steps: step 3 adds and centres sprite 0, step 2 adds one of three
						// sprites at sprite 0's position, and step 1 registers the layer.
						stepTimer = 3;
						mainLayer.allocate(2);
						break;
					case 1:
						addItem(mainLayer);
						stepTimer--;
						break;
					case 2:
						this.pos = mainLayer.getSpriteBounds(0, 0);
						// The required score is read from the second half of StageData.scoreTable,
						// at length/2 plus the stage; with a 20-entry table and stage 3 that is
						// index 13.
						System.out.println("save = " + GameProgress.progress[Main.currentStage] + " & need = " + StageData.scoreTable[StageData.scoreTable.length / 2 + Main.currentStage]);
						// This condition must match the one in handleStageClearInput. It decides
						// both the sprite shown here and the branch taken on confirm.
						if (Main.currentStage == 5 && GameProgress.stats[5][11] == 1 && GameProgress.progress[6] == 0) {
							mainLayer.addSprite(16403, 16393, 0, this.pos[0], this.pos[1]);
						} else if (GameProgress.progress[Main.currentStage] >= StageData.scoreTable[StageData.scoreTable.length / 2 + Main.currentStage]) {
							// Both sprite ids are offset by the stage, so stage 2 uses 16397 and
							// 16387.
							mainLayer.addSprite(16395 + Main.currentStage, 16385 + Main.currentStage, 0, this.pos[0], this.pos[1]);
						} else {
							mainLayer.addSprite(16394, 16384, 0, this.pos[0], this.pos[1]);
						}
						stepTimer--;
						break;
					case 3:
						mainLayer.addSprite(3076, 3073, 0, 0, 0);
						// Centred on a 240 by 320 area: a 180 by 100 sprite is placed at (30,
						// 110).
						mainLayer.setSpritePosition(0, (240 - mainLayer.getSpriteWidth(0)) / 2, (320 - mainLayer.getSpriteHeight(0)) / 2);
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
    }
    
    public void loadPhase3() {
    }

    /**
     * Clears stepTimer2, a counter inherited from the base class.
     */
    public void resetCounter() {
        stepTimer2 = 0;
    }
    
    /**
     * Builds textLayer once the sprite layer exists; it starts as a ScrollingMenu, which screen 1
     * replaces with a TextLabel and screens 7 to 10 with a TextDialog, while screens 2, 5 and 11
     * keep it and fill it through hasItemList below.
     */
    public void loadPhase2() {
        int nextScreen = -1;
        // Item ids are the menu entries; the handlers compare getSelectedItem() against these same
        // ids, so an id changed here must be changed in the matching handler too.
        int[] items = new int[]{};
        boolean hasItemList = false;
        textLayer = new ScrollingMenu();
        switch(screenId) {
            case 1:
                // loadPhase2 reads sprite bounds from layer, so the layer steps must have run first
                // for every screen that reaches a getSpriteBounds call.
                this.pos = mainLayer.getSpriteBounds(5, 1);
				hasItemList = false;
				textLayer = new TextLabel();
                textLayer.setCapacity(1);
				textLayer.addTextByIdWithWidth(91, this.pos[0], this.pos[1], this.pos[2]);
				textLayer.setItemFont(0, 1);
				break;
            case 2:
                hasItemList = true;
                items = new int[]{2, 6, 8, 9};
                break;
			case 5:
				nextScreen = 6;
                hasItemList = true;
				items = new int[]{25, 12, 30, 41};
				break;
            case 7:
                nextScreen = 8;
                textLayer = new TextDialog();
                textLayer.setCapacity(1);
                textLayer.addTextById(8, 0, 0);
                textLayer.setItemFont(0, 1);
                textLayer.loadSprite(3);
                // The dialog body is a fixed prefix followed by string 49 of the loaded texts; its
                // single item, 41, is the one handleAboutInput accepts.
                textLayer.setText("MeteorCafe v1.18.0\n" + texts.get(49));
                items = new int[]{41};
                textLayer.setItemCount(items.length);
                textLayer.setItems(items);
                textLayer.onShow();
                break;
            case 8:
                nextScreen = 9;
                textLayer = new TextDialog();
                textLayer.setCapacity(1);
                textLayer.addTextById(9, 0, 0);
                textLayer.setItemFont(0, 1);
                textLayer.loadSprite(0);
                textLayer.setText(texts.get(27));
                items = new int[]{38, 39};
                textLayer.setItemCount(items.length);
                textLayer.setItems(items);
                textLayer.onShow();
                break;
            case 9:
                nextScreen = 31;
                textLayer = new TextDialog();
                textLayer.setCapacity(1);
                textLayer.addTextById(31, 0, 0);
                textLayer.setItemFont(0, 1);
                textLayer.loadSprite(0);
                textLayer.setText(texts.get(32));
                // Screens 9 and 10 list item 39 first, while screen 8 lists 38 first, so the first
                // entry differs between these dialogs.
                items = new int[]{39, 38};
                textLayer.setItemCount(items.length);
                textLayer.setItems(items);
                textLayer.onShow();
                break;
            case 10:
                nextScreen = 11;
                textLayer = new TextDialog();
                textLayer.setCapacity(1);
                textLayer.addTextById(25, 0, 0);
                textLayer.setItemFont(0, 1);
                textLayer.loadSprite(0);
                textLayer.setText(texts.get(29));
                items = new int[]{39, 38};
                textLayer.setItemCount(items.length);
                textLayer.setItems(items);
                textLayer.onShow();
                break;
            case 11:
                nextScreen = 12;
				hasItemList = true;
				items = new int[]{13, 16, 17, 18, 19};
				break;
            case 21:
				nextScreen = 5;
				// Screen 21 keeps the default ScrollingMenu with capacity 1 and no items; pos is
				// refreshed from getSpriteBounds(1, 5).
				this.pos = mainLayer.getSpriteBounds(1, 5);
				textLayer.setCapacity(1);
				break;
            default:
                // Any other screen, 6 and 22 included, gets the empty default ScrollingMenu, and
                // nextScreen 0 triggers nothing below.
                nextScreen = 0;
				hasItemList = false;
				break;
        }
        if (hasItemList) {
			textLayer.setItemCount(items.length);
            // Every item-list screen places its menu in the same bounds, so sprite 5 must exist in
            // mainLayer before this runs, which the loadPhase1 steps provide for screens 2, 5 and
            // 11.
            int[] bounds = mainLayer.getSpriteBounds(5, 1);
            textLayer.setArea(bounds[0], bounds[1], bounds[2], bounds[3]);
			textLayer.setItems(items);
            textLayer.onShow();
		}
        // Only screen 11 sets nextScreen to 12, and 12 then doubles as the text id of a label
        // placed at the x, y and width of getSpriteBounds(5, 2).
        if (nextScreen == 12) {
            this.pos = mainLayer.getSpriteBounds(5, 2);
			textLayer.setCapacity(1);
            textLayer.addTextByIdWithWidth(nextScreen, this.pos[0], this.pos[1], this.pos[2]);
			textLayer.setItemFont(0, 1);
        }
        if (this.textLayer != null) {
            // Every branch above assigns a new layer, so this block runs for every screen, giving
            // the layer priority 50 before registering it.
            textLayer.setPriority(50);
			textLayer.setVisible(true);
            addItem(this.textLayer);
        }
    }
    
    public void setScreenId(int screenID) {
        this.screenId = screenID;
    }
	
	/**
	 * Tears down the current screen before init() runs: mainLayer is released, textLayer's sprites
	 * are cleared, and each entry of the inherited items array is released and its slot set to
	 * null.
	 */
	public void resetScreen() {
		if (mainLayer != null) {
			mainLayer.release();
		}
		if (textLayer != null) {
			textLayer.clearSprites();
		}
		for (int i = 0; i < items.length; ++i) {
			items[i].release();
			items[i] = null;
		}
        init();
    }

    /**
     * The base class check runs first, and the per-screen handlers run only while loading is
     * false.
     */
    public void checkConfirm() {
		super.checkConfirm();
        if (!loading) {
            switch(this.screenId) {
				case 1:
					handleTitleInput();
					break;
                case 2:
					handleMainMenuInput();
					break;
                case 5:
					handleOptionsInput();
					break;
                case 6:
					handleGameInput();
					break;
                case 7:
					handleAboutInput();
					break;
                case 8:
					handleHelpInput();
					break;
                case 9:
					handleResetInput();
					break;
                case 10:
					handleSoundInput();
					break;
				case 11:
					handleLanguageInput();
					break;
                case 21:
					handleExtrasInput();
					break;
                case 22:
                    handleStageClearInput();
					break;
                default:
                    break;
            }
        }
    }

    /**
     * Confirms with key 15 or 21; when the stage-5 condition holds, the stage is advanced and
     * scene 19 is requested, and the return skips the request for scene 3. The condition is tested
     * before currentStage is incremented.
     */
    private void handleStageClearInput() {
        if (keys.isPressed(15) || keys.isPressed(21)) {
            if (Main.currentStage == 5 && GameProgress.stats[5][11] == 1 && GameProgress.progress[6] == 0) {
                Main.currentStage++;
                keys.switchScene((short) 19);
                return;
            } 
            keys.switchScene((short) 3);
        }
    }
    
    /**
     * Key 15 or 21 leads from screen 1 to screen 11, whose items are the ones handleLanguageInput
     * maps to languages.
     */
    private void handleTitleInput() {
        if (keys.isPressed(15) || keys.isPressed(21)) {
            setScreenId(11);
            resetScreen();
		}
    }
    
    /**
     * Keys 14 and 16 move the selection up and down and key 15 confirms, the layout most handlers
     * below share; both choices lead to screen 2.
     */
    private void handleSoundInput() {
        if (keys.isPressed(14)) {
            textLayer.onUp();
		}
        if (keys.isPressed(16)) {
            textLayer.onDown();
		}
        if (keys.isPressed(15)) {
            switch(textLayer.getSelectedItem()) {
                case 38:
                    // Sound on, at full volume.
                    Main.audio.setVolume(100);
                    Main.audio.enable();
                    setScreenId(2);
                    resetScreen();
                    break;
                case 39:
                    Main.audio.disable();
                    setScreenId(2);
                    resetScreen();
                    break;
                default:
                    break;
            }
		}
    }
    
    /**
     * Item 2 asks for scene 3 and leaves screenId unchanged, while items 6, 8 and 9 rebuild this
     * controller as screens 5, 7 and 8.
     */
    private void handleMainMenuInput() {
        if (keys.isPressed(14)) {
            textLayer.onUp();
		}
        if (keys.isPressed(16)) {
            textLayer.onDown();
		}
        if (keys.isPressed(15)) {
            switch(textLayer.getSelectedItem()) {
                case 2:
                    keys.switchScene((short) 3);
                    break;
                case 4:
                    keys.switchScene((short) 22);
                    break;
                case 5:
                    setScreenId(21);
                    resetScreen();
                    break;
                case 6:
                    setScreenId(5);
                    resetScreen();
                    break;
                case 8:
                    setScreenId(7);
                    resetScreen();
                    break;
                case 9:
                    setScreenId(8);
                    resetScreen();
                    break;
                default:
                    break;
            }
		}
    }
    
    /**
     * Any of keys 22, 13 or 21 returns to screen 2.
     */
    private void handleExtrasInput() {
        if (keys.isPressed(22) || keys.isPressed(13) || keys.isPressed(21)) {
            setScreenId(2);
            resetScreen();
		}
    }
    
    /**
     * Any confirmed item leads back to screen 5; only item 38 clears and saves the data first, and
     * it also restarts currentStage at 0.
     */
    private void handleResetInput() {
        if (keys.isPressed(14)) {
            textLayer.onUp();
		}
        if (keys.isPressed(16)) {
            textLayer.onDown();
		}
        if (keys.isPressed(15)) {
            switch(textLayer.getSelectedItem()) {
                case 38:
                    // Progress, stats, settings and audio are all reset before the saves, so the
                    // saved data holds the reset values.
                    GameProgress.resetProgress();
                    GameProgress.resetStats();
                    GameProgress.resetSettings();
                    Main.audio.resetAudio();
                    Main.progress.saveProgress();
                    Main.progress.saveStats();
                    Main.progress.saveSettings();
                    Main.currentStage = 0;
                    break;
                default:
                    break;
            }
			setScreenId(5);
            resetScreen();
		}
    }
    
    /**
     * Items map to screens: 12 to 11, 25 to 10, 30 to 9 and 41 to 2.
     */
    private void handleOptionsInput() {
        if (keys.isPressed(14)) {
            textLayer.onUp();
		}
        if (keys.isPressed(16)) {
            textLayer.onDown();
		}
        if (keys.isPressed(15)) {
            switch(textLayer.getSelectedItem()) {
                case 12:
                    setScreenId(11);
                    resetScreen();
                    break;
                case 25:
                    setScreenId(10);
                    resetScreen();
                    break;
                case 30:
                    setScreenId(9);
                    resetScreen();
                    break;
                case 41:
                    setScreenId(2);
                    resetScreen();
                    break;
                default:
                    break;
            }
		}
    }
    
    /**
     * Here key 13 confirms as well as key 15.
     */
    private void handleLanguageInput() {
        if (keys.isPressed(14)) {
            textLayer.onUp();
		}
        if (keys.isPressed(16)) {
            textLayer.onDown();
		}
        // A selection outside these cases leaves selectedLanguage at its previous value, and that
        // value is still applied below.
        if (keys.isPressed(15) || keys.isPressed(13)) {
            switch(textLayer.getSelectedItem()) {
                case 13:
                    Main.selectedLanguage = 18432;
                    break;
                case 16:
                    Main.selectedLanguage = 18433;
                    break;
                case 17:
                    Main.selectedLanguage = 18435;
                    break;
                case 18:
                    Main.selectedLanguage = 18434;
                    break;
                case 19:
                    Main.selectedLanguage = 18436;
                    break;
            }
            // texts is pointed at the newly loaded Main.strings before initText and resetScreen
            // run, so the texts.get calls in loadPhase2 read the chosen language.
            Main.strings.load(Main.selectedLanguage);
            texts = Main.strings;
			Main.audio.playSound(1);
            initText();
            // On the first choice the flow goes on to screen 10 and the flag is cleared, so later
            // choices return to screen 2.
            if (Main.firstLanguageChoice) {
                setScreenId(10);
                Main.firstLanguageChoice = false;
            } else {
                setScreenId(2);
            }
            resetScreen();
		}
        // This check runs after the confirm block, so when keys 12 and 15 are both pressed in one
        // call the screen ends at 2 even on the first choice, and resetScreen runs twice.
        if (keys.isPressed(12)) {
            setScreenId(2);
            resetScreen();
		}
    }
    
    /**
     * Up and down use keys 18 and 17 rather than 14 and 16; any of keys 22, 19, 15 or 21 rebuilds
     * screen 6 in place, and other keys return early.
     */
    private void handleGameInput() {
        if (keys.isPressed(18)) {
            textLayer.onUp();
		}
        if (keys.isPressed(17)) {
            textLayer.onDown();
		}
        if (!(keys.isPressed(22) || keys.isPressed(19) || keys.isPressed(15) || keys.isPressed(21))) {
            return;
        }
        setScreenId(6);
        resetScreen();
    }
    
    private void handleAboutInput() {
        // The about screen reacts only to key 15. It has no up or down movement because its menu
        // holds a single item.
        if (!keys.isPressed(15)) {
            return;
        }
        switch(textLayer.getSelectedItem()) {
            case 41:
                setScreenId(2);
                resetScreen();
                break;
            default:
                break;
        }
    }
    
    /**
     * Item 38 plays sound 3 and stays on this screen; item 39 returns to screen 2.
     */
    private void handleHelpInput() {
        if (keys.isPressed(14)) {
            textLayer.onUp();
		}
        if (keys.isPressed(16)) {
            textLayer.onDown();
		}
        if (keys.isPressed(15)) {
            switch(textLayer.getSelectedItem()) {
                case 38:
                    Main.audio.playSound(3);
                    break;
                case 39:
                    setScreenId(2);
                    resetScreen();
                    break;
                default:
                    break;
            }
		}
    }
}
