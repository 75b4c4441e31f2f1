/*
 * Builds the level screen over repeated loader calls that share mainLayer, the bounds array pos
 * and the step counters. loadPhase1 fills mainLayer, and loadPhase2 places the slot board and
 * panel from the bounds and position of mainLayer's sprite 0, so loadPhase1 has to finish first.
 * In state 1, loadPhase2 shows the key row and replaces the panel, and loadPhase3 sets a score
 * label at that new panel's sprite 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Builds the level screen one piece per call: phase 0 counts stepTimer down from 10 and stepTimer2
 * down from 3, so each call adds a single sprite group or layer.
 */
public class LevelScene extends BaseScreen {

	public LevelScene (int flags)
	{
		super(flags);
	}

	protected void onGameStart ()
	{
		// patterns and patternLengths are parallel: each row of one has a row of the same length
		// at the same index in the other.
		patterns = new int[][] {
			{ 6172 },
			{ 6173 },
			{ 6179 },
			{ 6174, 6175 },
			{ 6181, 6180 },
			{ 6183, 6182 },
			{ 6176, 6177, 6178 },
		};
		patternLengths = new int[][] {
			{ 6146 },
			{ 6147 },
			{ 6153 },
			{ 6148, 6149 },
			{ 6155, 6154 },
			{ 6157, 6156 },
			{ 6150, 6151, 6152 },
		};
	}

	public void loadPhase1 ()
	{
		switch (state) {
			case 0:
				switch (stepTimer) {
					case 0:
						// Drops a layer left from an earlier pass before the new one is built.
						if (mainLayer != null) {
							mainLayer.release();
							mainLayer = null;
						}
						mainLayer = new SpriteLayer();
						mainLayer.setBackgroundColor(0xd6b28e);
						mainLayer.setBackgroundEnabled(true);
						stepTimer = 10;
						// Capacity is the eight single sprites added by steps 10 down to 3, plus
						// two per slot from step 2; with 4 slots that is 8 + 8 = 16.
						mainLayer.allocate(stepTimer - 2 + StageData.slotCounts[level - 1][levelStat3] * 2);
						break;
					case 1:
						addItem(mainLayer);
						stepTimer--;
						break;
					case 2:
						// Each slot gets frames 1 and 5 of one set, stacked at part i of sprite
						// 0's bounds.
						for (int i = 0; i < StageData.slotCounts[level - 1][levelStat3]; i++) {
							pos = mainLayer.getSpriteBounds(0, i);
							mainLayer.addAnimatedSprite(6194, 6168, 1, pos[0], pos[1]);
							mainLayer.addAnimatedSprite(6194, 6168, 5, pos[0], pos[1]);
						}
						stepTimer--;
						break;
					case 3:
						mainLayer.addAnimatedSprite(6189, 6163, levelStat8, 0, 0);
						// Step 3 adds sprite 7; moving it to y = 320 - (top + height) puts the
						// bottom of its part 0 on the screen's bottom edge, at sprite 0's x.
						pos = mainLayer.getSpriteBounds(7, 0);
						mainLayer.setSpritePosition(7,
								mainLayer.getSpriteX(0),
								(320 - (pos[1] + pos[3])));
						stepTimer--;
						break;
					case 4:
						mainLayer.addAnimatedSprite(6188, 6162, levelStat7, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
						stepTimer--;
						break;
					case 5:
						mainLayer.addAnimatedSprite(6187, 6161, levelStat6, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
						stepTimer--;
						break;
					case 6:
						mainLayer.addAnimatedSprite(6185, 6159, levelStat5, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
						stepTimer--;
						break;
					case 7:
						// Steps 8 and 7 add paired frames of one set: levelStat2 = 3 gives frame
						// 6, then frame 7.
						mainLayer.addAnimatedSprite(6184, 6158, levelStat2 * 2 + 1, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
						stepTimer--;
						break;
					case 8:
						mainLayer.addAnimatedSprite(6184, 6158, levelStat2 * 2, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
						stepTimer--;
						break;
					case 9:
						mainLayer.addAnimatedSprite(6186, 6160, levelStat1, mainLayer.getSpriteX(0), mainLayer.getSpriteY(0));
						stepTimer--;
						break;
					case 10:
						// Step 10 runs first, so this becomes sprite 0; it is centred on the
						// 240-wide screen (width 200 gives x 20) before later steps copy its x and
						// y.
						mainLayer.addAnimatedSprite(6170, 6144, levelStat3 * 3, 0, 0);
						mainLayer.setSpritePosition(0, (240 - mainLayer.getSpriteWidth(0)) / 2, 0);
						stepTimer--;
						break;
				}
				break;
		}
	}

	public void paint (Graphics g)
	{
		super.paint(g);
	}

	public void loadPhase2 ()
	{
		switch (state) {
			case 0:
				switch (stepTimer2) {
					// After the board is built, the shared decrement leaves stepTimer2 at 2, so
					// the next calls run step 2 and then step 1, and step 3 is skipped.
					case 0:
						noteTrack = new SpriteLayer();
						addItem(noteTrack);
						stepTimer2 = 3;
						break;
					case 1:
						panelLayer = new SpriteLayer();
						panelLayer.allocate(4);
						panelLayer.addAnimatedSprite(6192, 6166, 0, 0, 320);
						panelLayer.addAnimatedSprite(6192, 6166, 2, 0, 320);
						panelLayer.addAnimatedSprite(6193, 6167, 2, 0, 320);
						panelLayer.addAnimatedSprite(6193, 6167, 0, mainLayer.getSpriteX(0), 0);
						addItem(panelLayer);
						stepTimer2--;
						return;
					case 2:
						keyLayer = new SpriteLayer();
						keyLayer.setVisible(false);
						keyLayer.allocate(4);
						int w = 0;
						for (int i = 0; i < 3; i++) {
							// The keys use frames 0, 2 and 4; w is taken from key 0 only.
							keyLayer.addSprite(4100, 4096, i * 2, 0, 0);
							if (w == 0)
								w = keyLayer.getSpriteWidth(0);
							// With w = 40 the gap term is (240 - 120) / 4 = 30, giving x = 50, 120
							// and 190; y sits two key heights above 320.
							keyLayer.setSpritePosition(i, ((240 - w * 3) / 4 + w) * (i + 1) - w / 2, 320 - keyLayer.getSpriteHeight(i) * 2);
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
				board.allocate(StageData.slotCounts[level - 1][levelStat3] * 2);
				for (int i = 0; i < (board.getCapacity() / 2); i++) {
					pos = mainLayer.getSpriteBounds(0, i);
					board.addAnimatedSprite(6171, 6145, 0, pos[0], pos[1]);
					board.addAnimatedSprite(6171, 6145, 0, pos[0], pos[1]);
				}
				addItem(board);
				stepTimer2--;
				break;
			case 1:
				keyLayer.setVisible(true);
				// Removes the item added last before the new panel goes in.
				removeItem(items.length - 1);
				noteTrack.allocate(Config.spawnCount);
				// clearSprites hands the old panel's loader slots back before the panel is
				// replaced.
				if (panelLayer != null) {
					panelLayer.clearSprites();
					panelLayer = null;
				}
				panelLayer = new SpriteLayer();
				panelLayer.setVisible(true);
				panelLayer.allocate(4);
				panelLayer.addSprite(4101, 4097, 2, 240, 0);
				panelLayer.addSprite(4101, 4097, 0, 240, 0);
				panelLayer.addSprite(4102, 4098, Main.currentStage * 2, 0, 0);
				panelLayer.addAnimatedSprite(4102, 4098, 2, 240, 320);
				// A positive stats[stage][5] switches panel sprite 3 to frame 4.
				if (GameProgress.stats[Main.currentStage][5] > 0)
					panelLayer.setSpriteFrame(3, 4);
				addItem(panelLayer);
				break;
		}
	}

	public void loadPhase3 ()
	{
		if (state == 1) {
			if (scoreLabel != null)
				scoreLabel.release();
			scoreLabel = new TextLabel();
			scoreLabel.setCapacity(1);
			// Reads panelLayer, so it needs the state-1 panel built in loadPhase2.
			pos = panelLayer.getSpriteBounds(2, 0);
			scoreLabel.addText(String.valueOf(score),
			        pos[0],
			        pos[1]);
			scoreLabel.setItemFont(0, 4);
		}
	}
}
