package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list of levels that have a record, with one row of five sprites per visible level.
 */
public class LevelSelectScene extends BaseMenuScene {

	private Key input;

	private SpriteLayer itemLayer;

	private int scrollOffset;
	private int[] levelIds; // Levels that have a record
	private int currentLevel; // Level selected on entry

	private int visibleCount; // Level count on screen
	private final int maxVisibleItems = 8;

	public LevelSelectScene ()
	{
		super();
		input = Key.active;
		currentLevel = Main.selectedLevel;
		scrollOffset = visibleCount = 0;
		collectLevels();
		Main.softKeys.hide(2);
		Main.softKeys.hide(3);
		Main.softKeys.hide(5);
		Main.softKeys.show(0);
		Main.softKeys.show(4);
		Main.softKeys.highlight(1);
	}

	public void updateStage ()
	{
		switch (bgStep) {
			case 0:
				background = new SpriteLayer();
				background.setBackgroundEnabled(true);
				background.setBackgroundColor(0xfff4b4);
				bgStep = 8;
				// Six sprites, from steps 8, 7, 6, 5, 3 and 2; step 4 adds rectangles instead.
				background.allocate(6);
				break;
			case 1:
				addLayer(background);
				bgStep--;
				break;
			case 2:
				background.addSprite(0x5003, 0x5001, 8, 240, 320);
				bgStep--;
				break;
			case 3:
				bounds = background.getSpriteBounds(0, 0);

				background.addSprite(0x5003, 0x5001, 6, bounds[0], bounds[1]);
				bgStep--;
				break;
			case 4:
				background.allocateRectangles(2);
				bounds = background.getSpriteBounds(0, 12);
				background.setRectangle(0, bounds, 0xffe1cc);

				bounds = background.getSpriteBounds(0, 13);
				background.setRectangle(1, bounds, 0xffe1cc);

				bgStep--;
				break;
			case 5:
				background.addSprite(0x5003, 0x5001, 1, 0, 0);

				bounds = background.getSpriteBounds(0, 12);
				// Places the sprite just added, index 3, directly below sprite 0's frame-12 area.
				background.setSpritePosition(3, bounds[0], bounds[1] + bounds[3]);

				bgStep--;
				break;
			case 6:
				background.addSprite(0x5003, 0x5001, 0, 0, 0);
				bgStep--;
				break;
			case 7:
				background.addAnimatedSprite(0x5003, 0x5001, 1, 0, 0);
				bgStep--;
				break;
			case 8:
				background.addSprite(0x5003, 0x5001, 7, 0, 0);
				bgStep--;
				break;
		}
	}

	public void paint (Graphics g)
	{
	}

	public void buildScene ()
	{
		switch (sceneStep) {
			case 0:
				bounds = background.getSpriteBounds(0, 1);
				// Rows fit below the top of background frame 1, at least 1 and at most the level
				// count: e.g. top 80 and row height 48 give 240/48 = 5.
				visibleCount = Math.min(Math.max((320 - bounds[1]) / bounds[3], 1), levelIds.length);
				itemLayer = new SpriteLayer();

				// five sprites per visible row plus the two scroll arrows
				itemLayer.allocate(5 * visibleCount + 2);
				// Steps count down from 8, giving item indices 0..v-1 level tiles, then v, 2v, 3v
				// and 4v rows. Arrows are at 5v and 5v+1. Later steps read bounds of sprites added
				// earlier.
				sceneStep = 8;
				break;

			case 1:
				addLayer(itemLayer);
				sceneStep--;
				break;

			case 2:
				// Frame 5 is the active up arrow and 4 the inactive one; handleInput scrolls only
				// when an arrow shows its active frame.
				if (scrollOffset > 0)
					itemLayer.addAnimatedSprite(0x5003, 0x5001, 5, 0, itemLayer.getSpriteY(0));
				else
					itemLayer.addAnimatedSprite(0x5003, 0x5001, 4, 0, itemLayer.getSpriteY(0));

				bounds = itemLayer.getSpriteBounds(visibleCount * 3 + visibleCount - 1, 2);
				// Down stays active only while more levels lie below and the window stays within
				// the first maxVisibleItems levels.
				if (scrollOffset < maxVisibleItems - visibleCount && scrollOffset + visibleCount < levelIds.length) {
					itemLayer.addAnimatedSprite(0x5003, 0x5001, 6, 0, bounds[1]);
				} else {
					itemLayer.addAnimatedSprite(0x5003, 0x5001, 4, 0, bounds[1]);
				}

				sceneStep--;
				break;
			case 3:
				// Five coloured segments per row, built from the progress sprites added in step 4.
				itemLayer.allocateRectangles(visibleCount * 5);
				layoutItems();
				sceneStep--;
				break;

			case 4:
				for (int i = 0; i < visibleCount; i++) {
					bounds = itemLayer.getSpriteBounds(visibleCount * 3 + i, 2);
					itemLayer.addSprite(0x804, 0x800, 0, bounds[0], bounds[1]);
				}
				sceneStep--;
				break;

			case 5:
				bounds = background.getSpriteBounds(0, 1);
				int h = bounds[3];
				for (int i = 0; i < visibleCount; i++)
				{
					bounds = itemLayer.getSpriteBounds(i, 0);
					itemLayer.addSprite(0x5003, 0x5001, 0xC, 0, itemLayer.getSpriteY(i) + h);
				}
				sceneStep--;
				break;

			case 6:
				for (int i = 0; i < visibleCount; i++) {
					bounds = itemLayer.getSpriteBounds(visibleCount + i, 1);
					itemLayer.addSprite(0x1006, 0x1002, 1, bounds[0], bounds[1]);
				}
				sceneStep--;
				break;

			case 7:
				for (int i = 0; i < visibleCount; i++)
					itemLayer.addSprite(0x5003, 0x5001, 0xB, 0,
						itemLayer.getSpriteY(i) + itemLayer.getSpriteHeight(i));
				sceneStep--;
				break;

			case 8:
				for (int i = 0; i < visibleCount; i++) {
					itemLayer.addTemplateSprite(3077);
					itemLayer.setSpriteFrame(i, levelIds[i + scrollOffset]);
					// bounds still holds background frame 1 from step 0, and nothing in between
					// may overwrite it. Row i sits bounds[3]*i below its top.
					itemLayer.setSpritePosition(i, (240 - itemLayer.getSpriteWidth(i)) / 2,
						    bounds[1] + bounds[3] * i);
				}
				sceneStep--;
				break;
		}
	}

	public void showStageLabel ()
	{
		textLabel = new TextLabel();
		textLabel.setCapacity(1 + visibleCount * 2); // header plus two entries per row
		bounds = background.getSpriteBounds(0, 6);
		textLabel.addTextResource(33,
			bounds[0],
			bounds[1], bounds[2]);
		textLabel.setAnchor(0, 1);

		// Entries 1..v hold each row's record value; refreshItems rewrites them at these indices.
		for (int i = 0; i < visibleCount; i++) {
			bounds = itemLayer.getSpriteBounds(visibleCount + i, 2);
			textLabel.addText(new StringBuffer(String.valueOf(GameProgress.levelRecords[levelIds[i + scrollOffset]][9])).toString(),
				bounds[0],
				bounds[1]);
			textLabel.setAnchor(1 + i, 4);
		}
		
		for (int i = 0; i < visibleCount; i++) {
			bounds = itemLayer.getSpriteBounds(visibleCount * 3 + i, 1);
			textLabel.addTextResource(67, bounds[0], bounds[1]);
			textLabel.setAnchor(1 + visibleCount + i, 0);
		}

		textLabel.setDuration(50);
		addLayer(textLabel);
	}

	public void layoutItems ()
	{
		final int colors[] = { 0xFFD53C, 0xFFAE00, 0xFFAE00, 0xFF7800, 0xFF7800 };

		for (int i = 0; i < visibleCount; i++) {
			bounds = itemLayer.getSpriteBounds(visibleCount * 4 + i, 2); // progress 
			// The full-bar score is read from the second half of scoreLimits, indexed by level id.
			int maxProgress = StageData.scoreLimits[StageData.scoreLimits.length / 2 + levelIds[i + scrollOffset]];
			// Multiply before dividing to keep integer precision: width 100 and score 30 of 120
			// give 25. Scores above the cap fill the bar.
			bounds[2] = bounds[2] * Math.min(GameProgress.levelScores[levelIds[i + scrollOffset]],
				maxProgress) / maxProgress;
			int px = bounds[0] + bounds[2];
			for (int j = 0; j < 5; j++) {
				bounds = itemLayer.getSpriteBounds(visibleCount * 4 + i, j);
				// Each of the five segments is clipped at px, to a width between 0 and its own.
				bounds[2] = Math.min(Math.max(px - bounds[0], 0), bounds[2]);
				itemLayer.setRectangle(i * 5 + j, bounds, colors[j]);
			}
		}
	}

	public void refreshItems ()
	{
		if (scrollOffset > 0) {
			// Position is set before the frame, and only when switching from the inactive frame.
			if (itemLayer.getSpriteFrameIndex(visibleCount * 5) != 5) {
				itemLayer.setSpritePosition(visibleCount * 5, 0, itemLayer.getSpriteY(0));
				itemLayer.setSpriteFrame(visibleCount * 5, 5);
			}
		}

		else
			itemLayer.setSpriteFrame(visibleCount * 5, 4);

		if (scrollOffset < maxVisibleItems - visibleCount && scrollOffset + visibleCount < levelIds.length) {
			if (itemLayer.getSpriteFrameIndex(visibleCount * 5 + 1) != 6) {
				bounds = itemLayer.getSpriteBounds(visibleCount * 3 + visibleCount - 1, 2);
				itemLayer.setSpritePosition(visibleCount * 5 + 1, 0, bounds[1] + bounds[3]);
				itemLayer.setSpriteFrame(visibleCount * 5 + 1, 6);
			}
		}

		else
			itemLayer.setSpriteFrame(visibleCount * 5 + 1, 4);

		for (int i = 0; i < visibleCount; i++) {
			itemLayer.setSpriteFrame(i, levelIds[i + scrollOffset]);
			textLabel.setText(i + 1, new StringBuffer(String.valueOf(GameProgress.levelRecords[levelIds[i + scrollOffset]][9])).toString());
		}

		layoutItems();
	}

	public void collectLevels ()
	{
		int n = 0;
		int[][] levelStats = GameProgress.levelRecords;

		levelIds = new int[levelStats.length];
		for (int i = 0; i < levelStats.length; i++) {
			if (levelStats[i][0] > 0) {
				levelIds[n] = i;
				n++;
			}
		}

		int newLevelStats[] = new int[n];
		// Keeps ids in ascending order, trimmed to n; no records gives an empty array.
		System.arraycopy(levelIds, 0, newLevelStats, 0, n);
		levelIds = newLevelStats;

	}

	public void handleInput ()
	{
		super.handleInput();

		if (!inputLocked) {
			boolean scrollingUp = false;
			boolean scrollingDown = false;

			// Key 18 scrolls up and 17 down, each only while its arrow shows the active frame.
			if (input.isPressed(18) &&
				itemLayer.getSpriteFrameIndex(5 * visibleCount) == 5) {
				scrollingUp = true;
			} 
			else if (input.isPressed(17) &&
				itemLayer.getSpriteFrameIndex(5 * visibleCount + 1) == 6) {
				  scrollingDown = true;
			 }
			if (scrollingUp) {
				if (--scrollOffset < 0)
					scrollOffset = 0;

				else
					refreshItems();
			}

			else if (scrollingDown) {
				// Offset is capped so offset + visibleCount never exceeds maxVisibleItems, e.g. 5
				// rows allow offsets 0 to 3.
				if (++scrollOffset > maxVisibleItems - visibleCount)
					scrollOffset = maxVisibleItems - visibleCount;

				else
					refreshItems();
			}

			else if (input.isPressed(12) || input.isPressed(22)
				|| input.isPressed(21) || input.isPressed(19))
				input.queueEvent((short) 3);
		}
	}
}
