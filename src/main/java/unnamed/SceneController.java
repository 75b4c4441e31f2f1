package unnamed;

import javax.microedition.lcdui.Graphics;

public class SceneController extends BaseMenuScene {
	private int screenId;
    private int firstSetIndex;
    
    public SceneController(int screenId) {
        this.screenId = screenId;
        
        int firstSetFlag = -1;
        // Scanning downward without a break leaves the lowest index whose flag is set; it stays -1
        // when no flag is set or the array is empty.
        for(int i = GameProgress.flags.length - 1; i >= 0; --i) {
            if (GameProgress.flags[i]) {
                firstSetFlag = i;
            }
        }
        firstSetIndex = firstSetFlag;
		
		Main.audio.loadSound(0);
		Main.audio.loadSound(2);
		Main.audio.loadSound(3);
		Main.audio.loadSound(4);
		Main.audio.loadSound(5);
		Main.audio.playSound(1);
    }
	
	public void runScreenSteps() {
        switch(screenId) {
			case 1:
			case 7:
			case 9:
			case 10:
				switch(step) {
					case 0:
						layer = new SpriteLayer();
						layer.setBackgroundEnabled(false);
						// Step jumps to the highest case and each later call runs one case and
						// counts down. Sprites are therefore added from case 7 down to case 2, and
						// the layer is attached only in case 1, after all of them exist.
						step = 7;
						// Nine slots match the sprites added by cases 7 to 2: 1 + 4 + 1 + 1 + 1 +
						// 1 = 9. Adding a sprite to any step means raising this count.
						layer.allocate(9);
						break;
					case 1:
						attach(layer);
						step--;
						break;
					case 2:
						layer.addSprite(3074, 3072, 2, 0, 0);
						// Index 8 is the sprite added just above, and the indices follow the
						// count-down order of the steps. Reordering the cases shifts them. The
						// sprite is centred in a 240-wide area, e.g. width 100 gives x = 70.
						layer.setSpritePosition(8, (240 - layer.getSpriteWidth(8)) / 2, 320);
						// Indices 1 to 4 are the four animated sprites from case 6. They take the
						// x of sprite 8 so the column lines up with it.
						for (int i = 1; i < 5; ++i) {
							layer.setSpritePosition(i, layer.getSpriteX(8), 0);
						}
						step--;
						break;
					case 3:
						this.bounds = layer.getSpriteBounds(0, 0);
						layer.addTemplateSprite(3075);
						// Index 7 is the template sprite added on the line above. It is placed at
						// the corner of the bounds read before it was added.
						layer.setSpritePosition(7, this.bounds[0], this.bounds[1]);
						step--;
						break;
					case 4:
						layer.addAnimatedSprite(3074, 3072, 0, 0, 0);
						step--;
						break;
					case 5:
						layer.addSprite(3074, 3072, 1, 0, 320);
						step--;
						break;
					case 6:
						layer.addAnimatedSprite(5147, 5122, 8, 0, 0);
						layer.addAnimatedSprite(5148, 5123, 8, 0, 0);
						layer.addAnimatedSprite(5149, 5124, 8, 0, 0);
						layer.addAnimatedSprite(5152, 5127, 8, 0, 0);
						step--;
						break;
					case 7:
						layer.addSprite(3074, 3072, 0, 0, 0);
						step--;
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
                switch(step) {
					case 0:
						layer = new SpriteLayer();
						layer.setBackgroundEnabled(false);
						// This path has one more step than the group above, for the overlay in
						// case 2. Sprite indices stay the same because the overlay lives on its
						// own layer.
						step = 8;
						layer.allocate(9);
						break;
					case 1:
						attach(layer);
						step--;
						break;
					case 2:
						SpriteLayer overlay = new SpriteLayer();
						overlay.allocate(2);
						overlay.setAlpha(55);
						// These bounds come from the main layer, so the overlay must be built
						// after cases 8 to 3 have filled it.
						this.bounds = layer.getSpriteBounds(5, 1);
						overlay.addAnimatedSprite(2053, 2049, 3, this.bounds[0], this.bounds[1]);
						// The second overlay sprite starts at the right edge of the bounds, x +
						// width.
						overlay.addAnimatedSprite(2053, 2049, 4, this.bounds[0]+this.bounds[2], this.bounds[1]);
						attach(overlay);
						step--;
						break;
					case 3:
						layer.addSprite(3074, 3072, 2, 0, 320);
						layer.setSpritePosition(8, (240 - layer.getSpriteWidth(8)) / 2, 320);
						for (int i = 1; i < 5; ++i) {
							layer.setSpritePosition(i, layer.getSpriteX(8), 0);
						}
						step--;
						break;
					case 4:
						this.bounds = layer.getSpriteBounds(0, 0);
						layer.addTemplateSprite(3075);
						layer.setSpritePosition(7, this.bounds[0], this.bounds[1]);
						step--;
						break;
					case 5:
						layer.addAnimatedSprite(3074, 3072, 0, 0, 0);
						step--;
						break;
					case 6:
						layer.addSprite(3074, 3072, 1, 0, 320);
						step--;
						break;
					case 7:
						layer.addAnimatedSprite(5147, 5122, 8, 0, 0);
						layer.addAnimatedSprite(5148, 5123, 8, 0, 0);
						layer.addAnimatedSprite(5149, 5124, 8, 0, 0);
						layer.addAnimatedSprite(5152, 5127, 8, 0, 0);
						step--;
						break;
					case 8:
						layer.addSprite(3074, 3072, 0, 0, 0);
						step--;
						break;
					default:
						break;
				}
				break;
			case 22:
				switch(step) {
					case 0:
						layer = new SpriteLayer();
						layer.setBackgroundEnabled(true);
						layer.setBackgroundColor(0x00f2e89b);
						step = 3;
						// Two slots, one for each sprite added in cases 3 and 2.
						layer.allocate(2);
						break;
					case 1:
						attach(layer);
						step--;
						break;
					case 2:
						this.bounds = layer.getSpriteBounds(0, 0);
						// The needed value sits in the second half of the requirements array. With
						// length 20 and stage 3, index 20 / 2 + 3 = 13 is read.
						System.out.println("save = " + GameProgress.progress[Main.currentStage] + " & need = " + StageData.requirements[StageData.requirements.length / 2 + Main.currentStage]);
						// This condition must match the one in handleSaveScreen. It decides both
						// the sprite shown here and the branch taken on confirm.
						if (Main.currentStage == 5 && GameProgress.stats[5][11] == 1 && GameProgress.progress[6] == 0) {
							layer.addSprite(16403, 16393, 0, this.bounds[0], this.bounds[1]);
						} else if (GameProgress.progress[Main.currentStage] >= StageData.requirements[StageData.requirements.length / 2 + Main.currentStage]) {
							// Both sprite ids are offset by the stage number, so each stage needs
							// its own consecutive entries.
							layer.addSprite(16395 + Main.currentStage, 16385 + Main.currentStage, 0, this.bounds[0], this.bounds[1]);
						} else {
							layer.addSprite(16394, 16384, 0, this.bounds[0], this.bounds[1]);
						}
						step--;
						break;
					case 3:
						layer.addSprite(3076, 3073, 0, 0, 0);
						layer.setSpritePosition(0, (240 - layer.getSpriteWidth(0)) / 2, (320 - layer.getSpriteHeight(0)) / 2);
						step--;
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
    
    public void resetCounter() {
        counter = 0;
    }
    
    public void buildMenu() {
        int nextScreen = -1;
        int[] items = new int[]{};
        boolean hasItemList = false;
        menu = new Menu();
        switch(screenId) {
            case 1:
                // buildMenu reads sprite bounds from layer, so the layer steps must have run first
                // for every screen that reaches a getSpriteBounds call.
                this.bounds = layer.getSpriteBounds(5, 1);
				hasItemList = false;
				menu = new ImageMenu();
                menu.setStyle(1);
				menu.addImage(91, this.bounds[0], this.bounds[1], this.bounds[2]);
				menu.setRange(0, 1);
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
                menu = new TextMenu();
                menu.setStyle(1);
                menu.addIcon(8, 0, 0);
                menu.setRange(0, 1);
                menu.setAlignment(3);
                menu.setText(new StringBuffer("MeteorCafe v1.18.0\n").append(texts.get(49)).toString());
                items = new int[]{41};
                menu.setItemCount(items.length);
                menu.setItems(items);
                menu.layout();
                break;
            case 8:
                nextScreen = 9;
                menu = new TextMenu();
                menu.setStyle(1);
                menu.addIcon(9, 0, 0);
                menu.setRange(0, 1);
                menu.setAlignment(0);
                menu.setText(texts.get(27));
                items = new int[]{38, 39};
                menu.setItemCount(items.length);
                menu.setItems(items);
                menu.layout();
                break;
            case 9:
                nextScreen = 31;
                menu = new TextMenu();
                menu.setStyle(1);
                menu.addIcon(31, 0, 0);
                menu.setRange(0, 1);
                menu.setAlignment(0);
                menu.setText(texts.get(32));
                items = new int[]{39, 38};
                menu.setItemCount(items.length);
                menu.setItems(items);
                menu.layout();
                break;
            case 10:
                nextScreen = 11;
                menu = new TextMenu();
                menu.setStyle(1);
                menu.addIcon(25, 0, 0);
                menu.setRange(0, 1);
                menu.setAlignment(0);
                menu.setText(texts.get(29));
                items = new int[]{39, 38};
                menu.setItemCount(items.length);
                menu.setItems(items);
                menu.layout();
                break;
            case 11:
                nextScreen = 12;
				hasItemList = true;
				items = new int[]{13, 16, 17, 18, 19};
				break;
            case 21:
				nextScreen = 5;
				this.bounds = layer.getSpriteBounds(1, 5);
				menu.setStyle(1);
				break;
            default:
                nextScreen = 0;
				hasItemList = false;
				break;
        }
        if (hasItemList) {
			menu.setItemCount(items.length);
            int[] deltaBounds = new int[5];
            deltaBounds = layer.getSpriteBounds(5, 1);
            menu.setItemBounds(deltaBounds[0], deltaBounds[1], deltaBounds[2], deltaBounds[3]);
			menu.setItems(items);
            menu.layout();
		}
        // Only screen 11 sets nextScreen to 12, so only that screen gets this extra image on top
        // of its item list.
        if (nextScreen == 12) {
            this.bounds = layer.getSpriteBounds(5, 2);
			menu.setStyle(1);
            menu.addImage(nextScreen, this.bounds[0], this.bounds[1], this.bounds[2]);
			menu.setRange(0, 1);
        }
        if (this.menu != null) {
            menu.setY(50);
			menu.setVisible(true);
            attach(this.menu);
        }
    }
    
    public void setScreenId(int screenID) {
        this.screenId = screenID;
    }
	
	public void resetScreen() {
		if (layer != null) {
			layer.release();
		}
		if (menu != null) {
			menu.clear();
		}
		// Every slot is released and then cleared. Each entry must be non-null here, or the call
		// on it throws.
		for (int i = 0; i < layers.length; ++i) {
			layers[i].release();
			layers[i] = null;
		}
        // init runs only after the old layers and menu have been released, so the next screen
        // starts from empty slots.
        init();
    }

    public void handleInput() {
		super.handleInput();
        // Per-screen handling is skipped while the base class keeps input locked.
        if (!inputLocked) {
            switch(this.screenId) {
				case 1:
					handleTitleInput();
					break;
                case 2:
					handleMainMenuInput();
					break;
                case 5:
					handleStageSelectInput();
					break;
                case 6:
					handleGameInput();
					break;
                case 7:
					handleIntroInput();
					break;
                case 8:
					handleAboutInput();
					break;
                case 9:
					handleResetInput();
					break;
                case 10:
					handleResultInput();
					break;
				case 11:
					handleDifficultyInput();
					break;
                case 21:
					handleConfirmInput();
					break;
                case 22:
                    handleSaveScreen();
					break;
                default:
                    break;
            }
        }
    }

    private void handleSaveScreen() {
        if (input.isKeyPressed(15) || input.isKeyPressed(21)) {
            // The stage advances past 5 only in this special case. Every other confirm goes to
            // state 3 with the stage unchanged.
            if (Main.currentStage == 5 && GameProgress.stats[5][11] == 1 && GameProgress.progress[6] == 0) {
                Main.currentStage++;
                input.setState((short) 19);
                return;
            } 
            input.setState((short) 3);
        }
    }
    
    private void handleTitleInput() {
        if (input.isKeyPressed(15) || input.isKeyPressed(21)) {
            setScreenId(11);
            resetScreen();
		}
    }
    
    private void handleResultInput() {
        if (input.isKeyPressed(14)) {
            menu.moveUp();
		}
        if (input.isKeyPressed(16)) {
            menu.moveDown();
		}
        if (input.isKeyPressed(15)) {
            switch(menu.getSelected()) {
                case 38:
                    // The reward is added before it is claimed. Claiming first would leave the 100
                    // out.
                    Main.audio.addReward(100);
                    Main.audio.claimReward();
                    setScreenId(2);
                    resetScreen();
                    break;
                case 39:
                    Main.audio.skipReward();
                    setScreenId(2);
                    resetScreen();
                    break;
                default:
                    break;
            }
		}
    }
    
    private void handleMainMenuInput() {
        if (input.isKeyPressed(14)) {
            menu.moveUp();
		}
        if (input.isKeyPressed(16)) {
            menu.moveDown();
		}
        if (input.isKeyPressed(15)) {
            switch(menu.getSelected()) {
                case 2:
                    input.setState((short) 3);
                    break;
                case 4:
                    input.setState((short) 22);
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
    
    private void handleConfirmInput() {
        if (input.isKeyPressed(14)) {
		}
        if (input.isKeyPressed(16)) {
		}
        if (input.isKeyPressed(22) || input.isKeyPressed(13) || input.isKeyPressed(21)) {
            setScreenId(2);
            resetScreen();
		}
    }
    
    private void handleResetInput() {
        if (input.isKeyPressed(14)) {
            menu.moveUp();
		}
        if (input.isKeyPressed(16)) {
            menu.moveDown();
		}
        if (input.isKeyPressed(15)) {
            switch(menu.getSelected()) {
                case 38:
                    // Progress, stats, settings and audio are all reset before both saves, so the
                    // saved data holds the reset values.
                    GameProgress.resetProgress();
                    GameProgress.resetStats();
                    GameProgress.resetSettings();
                    Main.audio.resetAudio();
                    Main.gameProgress.saveProgress();
                    Main.gameProgress.saveSettings();
                    Main.currentStage = 0;
                    break;
                default:
                    break;
            }
			// Any confirmed choice, including the one that keeps data, returns to screen 5.
			setScreenId(5);
            resetScreen();
		}
    }
    
    private void handleStageSelectInput() {
        if (input.isKeyPressed(14)) {
            menu.moveUp();
		}
        if (input.isKeyPressed(16)) {
            menu.moveDown();
		}
        if (input.isKeyPressed(15)) {
            switch(menu.getSelected()) {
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
    
    private void handleDifficultyInput() {
        if (input.isKeyPressed(14)) {
            menu.moveUp();
		}
        if (input.isKeyPressed(16)) {
            menu.moveDown();
		}
        // A selection outside these cases leaves selectedSong at its previous value, and that
        // value is still applied below.
        if (input.isKeyPressed(15) || input.isKeyPressed(13)) {
            switch(menu.getSelected()) {
                case 13:
                    Main.selectedSong = 18432;
                    break;
                case 16:
                    Main.selectedSong = 18433;
                    break;
                case 17:
                    Main.selectedSong = 18435;
                    break;
                case 18:
                    Main.selectedSong = 18434;
                    break;
                case 19:
                    Main.selectedSong = 18436;
                    break;
            }
            Main.audio.setTrack(Main.selectedSong);
            // Texts are swapped before refresh so the refreshed screen uses the new strings.
            texts = Main.strings;
			Main.audio.playSound(1);
            refresh();
            // The flag is cleared as soon as it is used, so the return to screen 10 happens once
            // per setting.
            if (Main.returnAfterSong) {
                setScreenId(10);
                Main.returnAfterSong = false;
            } else {
                setScreenId(2);
            }
            resetScreen();
		}
        if (input.isKeyPressed(12)) {
            setScreenId(2);
            resetScreen();
		}
    }
    
    private void handleGameInput() {
        if (input.isKeyPressed(18)) {
            menu.moveUp();
		}
        if (input.isKeyPressed(17)) {
            menu.moveDown();
		}
        // Any one of the four keys rebuilds screen 6. With none of them pressed, only the menu
        // moves.
        if (!(input.isKeyPressed(22) || input.isKeyPressed(19) || input.isKeyPressed(15) || input.isKeyPressed(21))) {
            return;
        }
        setScreenId(6);
        resetScreen();
    }
    
    private void handleIntroInput() {
        // The intro reacts only to key 15. It has no up or down movement because its menu holds a
        // single item.
        if (!input.isKeyPressed(15)) {
            return;
        }
        switch(menu.getSelected()) {
            case 41:
                setScreenId(2);
                resetScreen();
                break;
            default:
                break;
        }
    }
    
    private void handleAboutInput() {
        if (input.isKeyPressed(14)) {
            menu.moveUp();
		}
        if (input.isKeyPressed(16)) {
            menu.moveDown();
		}
        if (input.isKeyPressed(15)) {
            switch(menu.getSelected()) {
                case 38:
                    Sound.play(3);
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
