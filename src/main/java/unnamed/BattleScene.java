/*
 * Builds the scene's layers through the BaseMenuScene load callbacks, chosen by state. In state 0,
 * loadPhase1 sets stepTimer to 10 and counts it down one sprite group per call into mainLayer.
 * loadPhase2 then uses stepTimer2 to add noteTrack, the board, keyLayer and panelLayer; the board
 * reads mainLayer's bounds, so phase 1 must run first. In state 1 the keys are shown, panelLayer
 * is replaced, and loadPhase3 puts bonusPoints in a label at the new panel's bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen whose layers are built in loading steps.
 * 
 */
public class BattleScene extends BaseScreen {

	public BattleScene(int stage) {
		super(stage);
	}

	protected void onGameStart() {
		// Rows of patterns and patternLengths pair up by index, and each row holds one to three
		// ids.
		patterns = new int[][] {
				new int[]{11296},
				new int[]{11297},
				new int[]{11298},
				new int[]{11299, 11300},
				new int[]{11301, 11302},
				new int[]{11305, 11304, 11303},
				new int[]{11308, 11307, 11306},
				new int[]{11311, 11310, 11309}
				};
		patternLengths = new int[][] {
				new int[]{11266},
				new int[]{11267},
				new int[]{11268},
				new int[]{11269, 11270},
				new int[]{11271, 11272},
				new int[]{11275, 11274, 11273},
				new int[]{11278, 11277, 11276},
				new int[]{11281, 11280, 11279}
				};
	}

	public void loadPhase1() {
		switch (state) {
		case 0:
			switch (stepTimer) {
			case 0:
				// A layer left from an earlier load is released so that reloading starts fresh.
				if (mainLayer != null) {
					mainLayer.release();
					mainLayer = null;
				}
				mainLayer = new SpriteLayer();
				mainLayer.setBackgroundColor(0xcc0e0e);
				mainLayer.setBackgroundEnabled(true);
				// The cases then run from 10 down to 1, one per call. Room is 14 sprites plus two
				// per slot: one each from cases 10, 9 and 3 to 7, seven from case 8, and two per
				// slot from case 2.
				stepTimer = 10;
				mainLayer.allocate(stepTimer + 2 + 2
						+ StageData.slotCounts
						[level - 1][levelStat3] * 2);
				break;
			case 1:
				// mainLayer joins items last, after all its sprites, and this decrement ends phase
				// 1.
				addItem(mainLayer);
				stepTimer--;
				break;
			case 2:
				for (int i = 0; i < StageData.slotCounts
						[level - 1][levelStat3]; i++) {
					pos = mainLayer.getSpriteBounds(0, i);
					mainLayer.addAnimatedSprite(
							11322,
							11292,
							1, pos[0], pos[1]);
					mainLayer.addAnimatedSprite(
							11322,
							11292,
							5, pos[0], pos[1]);
				}
				stepTimer--;
				break;
			case 3:
				mainLayer.addAnimatedSprite(
						11316,
						11286,
						levelStat6,
						mainLayer.getSpriteX(0),
						mainLayer.getSpriteY(0));
				stepTimer--;
				break;
			case 4:
				mainLayer.addAnimatedSprite(
						11317,
						11287,
						levelStat7,
						mainLayer.getSpriteX(0),
						mainLayer.getSpriteY(0));
				stepTimer--;
				break;
			case 5:
				mainLayer.addAnimatedSprite(
						11318,
						11288,
						levelStat8,
						mainLayer.getSpriteX(0),
						mainLayer.getSpriteY(0));
				stepTimer--;
				break;
			case 6:
				mainLayer.addAnimatedSprite(
						11313,
						11283,
						levelStat2, 0,
						mainLayer.getSpriteY(0));
				stepTimer--;
				break;
			case 7:
				mainLayer.addAnimatedSprite(
						11315,
						11285,
						levelStat5,
						mainLayer.getSpriteX(0),
						mainLayer.getSpriteY(0));
				stepTimer--;
				break;
			case 8:
				for (int i = 0; i < 7; i++) {
					mainLayer.addAnimatedSprite(
							11314,
							11284,
							i,
							mainLayer.getSpriteX(0),
							mainLayer.getSpriteY(0));
				}
				stepTimer--;
				break;
			case 9:
				mainLayer.addAnimatedSprite(
						11312,
						11282,
						0,
						mainLayer.getSpriteX(0),
						mainLayer.getSpriteY(0));
				stepTimer--;
				break;
			case 10:
				// This case runs first, so its sprite becomes sprite 0, whose position and bounds
				// the later cases use. It is centred within a width of 240.
				mainLayer.addAnimatedSprite(
						11294,
						11264,
						levelStat3 * 3, 0, 0);
				mainLayer.setSpritePosition(
						0,
						(240 -
								mainLayer.getSpriteWidth(0)) / 2,
						0);
				stepTimer--;
				break;
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}

	public void loadPhase2() {
		switch (state) {
		case 0:
			// Traced from 0: the first call adds noteTrack, sets 3 and breaks into the board
			// build, which leaves 2. The next calls add keyLayer and then panelLayer, reaching 0.
			switch (stepTimer2) {
			case 0:
				noteTrack = new SpriteLayer();
				addItem(noteTrack);
				stepTimer2 = 3;
				break;
			case 1:
				panelLayer = new SpriteLayer();
				panelLayer.allocate(3);
				panelLayer.addAnimatedSprite(
						6192,
						6166,
						0, 0,
						320);
				panelLayer.addAnimatedSprite(
						6192,
						6166,
						2, 0,
						320);
				panelLayer.addAnimatedSprite(
						11321,
						11291,
						0, 0,
						320);
				addItem(panelLayer);
				stepTimer2--;
				return;
			case 2:
				keyLayer = new SpriteLayer();
				keyLayer.setVisible(false);
				keyLayer.allocate(4);
				int buttonW = 0;
				for (int i = 0; i < 3; i++) {
					keyLayer.addSprite(
							4100,
							4096,
							i * 2,
							0, 0);
					if (buttonW == 0) {
						buttonW = keyLayer.getSpriteWidth(0);
					}
					// Buttons at frames 0, 2 and 4 are spaced by buttonW plus a quarter of the
					// leftover width. With buttonW 40, x is 50, 120 and 190, and y sits two button
					// heights above 320.
					keyLayer.setSpritePosition(
							i,
							((240 - buttonW * 3) / 4 +
									buttonW) * (i + 1) - (buttonW / 2),
							320 - keyLayer.getSpriteHeight(i) * 2);
				}
				addItem(keyLayer);
				stepTimer2--;
				return;
			case 3:
				break;
			default:
				return;
			}
			/* The board is built both after the first step and on step 3 */
			board = new SlotManager();
			board.allocate(StageData.slotCounts
						[level - 1][levelStat3] * 2);
			// Two animated sprites go at each slot position of mainLayer's sprite 0.
			for (int i = 0; i < board.getCapacity() / 2; i++) {
				pos = mainLayer.getSpriteBounds(0, i);
				board.addAnimatedSprite(
						11295,
						11265,
						0, pos[0], pos[1]);
				board.addAnimatedSprite(
						11295,
						11265,
						0, pos[0], pos[1]);
			}
			addItem(board);
			stepTimer2--;
			break;
		case 1:
			keyLayer.setVisible(true);
			// Removes whatever occupies the last slot and trims the array before the new
			// panelLayer is added.
			removeItem(items.length - 1);
			noteTrack.allocate(Config.spawnCount);
			if (panelLayer != null) {
				panelLayer.clearSprites();
				panelLayer = null;
			}
			panelLayer = new SpriteLayer();
			panelLayer.setVisible(true);
			panelLayer.allocate(4);
			panelLayer.addSprite(
					4101,
					4097,
					2, 240, 0);
			panelLayer.addSprite(
					4101,
					4097,
					0,
					240, 0);
			panelLayer.addSprite(
					4102,
					4098,
					Main.currentStage * 2, 0, 0);
			panelLayer.addAnimatedSprite(
					4102,
					4098,
					2,
					240,
					320);
			// A positive sixth stage stat switches panel sprite 3 to frame 4.
			if (Main.progress.stats[Main.currentStage][5] > 0) {
				panelLayer.setSpriteFrame(3, 4);
			}
			addItem(panelLayer);
			break;
		}
	}

	public void loadPhase3() {
		if (state == 1) {
			if (scoreLabel != null) {
				scoreLabel.release();
			}
			scoreLabel = new TextLabel();
			scoreLabel.setCapacity(1);
			pos = panelLayer.getSpriteBounds(2, 0);
			scoreLabel.addText(String.valueOf(bonusPoints), pos[0], pos[1]);
			scoreLabel.setItemFont(0, 4);
		}
	}

}
