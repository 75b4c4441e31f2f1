/*
 * Lists the levels that have a record and lets the player scroll through them. The constructor
 * fills levelIds, loadPhase1 builds the backdrop in mainLayer, loadPhase2 sizes the list from
 * mainLayer and builds itemLayer, and loadPhase3 adds the text; all of them read the shared pos
 * array. checkConfirm moves scrollOffset on arrow input, and refreshItems rewrites the frames,
 * scores and bars for the rows starting at levelIds[scrollOffset].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LevelSelectScene extends BaseMenuScene {

	/**
	 * Rows are held in blocks of visibleCount (v): level frames at 0, row sprites starting at v,
	 * 2v, 3v and 4v, then the up and down arrows at 5v and 5v + 1.
	 */
	private SpriteLayer itemLayer;

	private int scrollOffset;
	private int[] levelIds; // Levels that have a record
	private int currentLevel; // Level selected on entry

	private int visibleCount; // Level count on screen
	/**
	 * Caps scrolling: scrollOffset stays at or below maxVisibleItems - visibleCount, e.g. 8 - 5 =
	 * 3.
	 */
	private final int maxVisibleItems = 8;

	public LevelSelectScene ()
	{
		super();
		currentLevel = Main.currentStage;
		scrollOffset = visibleCount = 0;
		collectLevels();
		Main.renderer.hide(2);
		Main.renderer.hide(3);
		Main.renderer.hide(5);
		Main.renderer.show(0);
		Main.renderer.show(4);
		Main.renderer.highlight(1);
	}

	public void loadPhase1 ()
	{
		switch (stepTimer) {
			case 0:
				mainLayer = new SpriteLayer();
				mainLayer.setBackgroundEnabled(true);
				mainLayer.setBackgroundColor(0xfff4b4);
				stepTimer = 8;
				mainLayer.allocate(6);
				break;
			case 1:
				addItem(mainLayer);
				stepTimer--;
				break;
			case 2:
				mainLayer.addSprite(0x5003, 0x5001, 8, 240, 320);
				stepTimer--;
				break;
			case 3:
				pos = mainLayer.getSpriteBounds(0, 0);

				mainLayer.addSprite(0x5003, 0x5001, 6, pos[0], pos[1]);
				stepTimer--;
				break;
			case 4:
				// The two rectangles fill parts 12 and 13 of sprite 0 and are drawn below every
				// sprite.
				mainLayer.allocateRectangles(2);
				pos = mainLayer.getSpriteBounds(0, 12);
				mainLayer.setRectangle(0, pos, 0xffe1cc);

				pos = mainLayer.getSpriteBounds(0, 13);
				mainLayer.setRectangle(1, pos, 0xffe1cc);

				stepTimer--;
				break;
			case 5:
				mainLayer.addSprite(0x5003, 0x5001, 1, 0, 0);

				pos = mainLayer.getSpriteBounds(0, 12);
				// Moves sprite 3 so its top meets the bottom of part 12.
				mainLayer.setSpritePosition(3, pos[0], pos[1] + pos[3]);

				stepTimer--;
				break;
			case 6:
				mainLayer.addSprite(0x5003, 0x5001, 0, 0, 0);
				stepTimer--;
				break;
			case 7:
				mainLayer.addAnimatedSprite(0x5003, 0x5001, 1, 0, 0);
				stepTimer--;
				break;
			// Steps run from 8 down to 2, so this is sprite 0 and step 2 adds sprite 5, six in all
			// as allocated.
			case 8:
				mainLayer.addSprite(0x5003, 0x5001, 7, 0, 0);
				stepTimer--;
				break;
		}
	}

	public void paint (Graphics g)
	{
	}

	public void loadPhase2 ()
	{
		switch (stepTimer2) {
			case 0:
				pos = mainLayer.getSpriteBounds(0, 1);
				// Fits as many rows as part 1's height allows below its top: top 80 and height 30
				// give (320 - 80) / 30 = 8; the result is then raised to at least 1 and capped at
				// the number of levels.
				visibleCount = Math.min(Math.max((320 - pos[1]) / pos[3], 1), levelIds.length);
				itemLayer = new SpriteLayer();

				// five sprites per visible row plus the two scroll arrows
				itemLayer.allocate(5 * visibleCount + 2);
				// Steps run from 8 downward, which produces the index blocks laid out in
				// itemLayer.
				stepTimer2 = 8;
				break;

			case 1:
				addItem(itemLayer);
				stepTimer2--;
				break;

			case 2:
				// Frame 5 is the active up arrow and 4 the inactive one; checkConfirm scrolls only
				// when an arrow shows its active frame.
				if (scrollOffset > 0)
					itemLayer.addAnimatedSprite(0x5003, 0x5001, 5, 0, itemLayer.getSpriteY(0));
				else
					itemLayer.addAnimatedSprite(0x5003, 0x5001, 4, 0, itemLayer.getSpriteY(0));

				// The down arrow sits at part 2 of the last sprite in the 3v block; it turns
				// active only if more levels lie below and the cap allows another step.
				pos = itemLayer.getSpriteBounds(visibleCount * 3 + visibleCount - 1, 2);
				if (scrollOffset < maxVisibleItems - visibleCount && scrollOffset + visibleCount < levelIds.length) {
					itemLayer.addAnimatedSprite(0x5003, 0x5001, 6, 0, pos[1]);
				} else {
					itemLayer.addAnimatedSprite(0x5003, 0x5001, 4, 0, pos[1]);
				}

				stepTimer2--;
				break;
			case 3:
				itemLayer.allocateRectangles(visibleCount * 5);
				layoutItems();
				stepTimer2--;
				break;

			case 4:
				for (int i = 0; i < visibleCount; i++) {
					pos = itemLayer.getSpriteBounds(visibleCount * 3 + i, 2);
					itemLayer.addSprite(0x804, 0x800, 0, pos[0], pos[1]);
				}
				stepTimer2--;
				break;

			case 5:
				pos = mainLayer.getSpriteBounds(0, 1);
				int h = pos[3];
				for (int i = 0; i < visibleCount; i++)
				{
					pos = itemLayer.getSpriteBounds(i, 0);
					// h is the height of part 1 of mainLayer sprite 0, so each of these sits one
					// part-height below its row.
					itemLayer.addSprite(0x5003, 0x5001, 0xC, 0, itemLayer.getSpriteY(i) + h);
				}
				stepTimer2--;
				break;

			case 6:
				for (int i = 0; i < visibleCount; i++) {
					pos = itemLayer.getSpriteBounds(visibleCount + i, 1);
					itemLayer.addSprite(0x1006, 0x1002, 1, pos[0], pos[1]);
				}
				stepTimer2--;
				break;

			case 7:
				for (int i = 0; i < visibleCount; i++)
					itemLayer.addSprite(0x5003, 0x5001, 0xB, 0,
						itemLayer.getSpriteY(i) + itemLayer.getSpriteHeight(i));
				stepTimer2--;
				break;

			case 8:
				for (int i = 0; i < visibleCount; i++) {
					itemLayer.addTemplateSprite(3077);
					itemLayer.setSpriteFrame(i, levelIds[i + scrollOffset]);
					// Row i goes at pos[1] + pos[3] * i, using the bounds last stored in pos,
					// centred horizontally.
					itemLayer.setSpritePosition(i, (240 - itemLayer.getSpriteWidth(i)) / 2,
						    pos[1] + pos[3] * i);
				}
				stepTimer2--;
				break;
		}
	}

	public void loadPhase3 ()
	{
		textLayer = new TextLabel();
		textLayer.setCapacity(1 + visibleCount * 2); // header plus two entries per row
		pos = mainLayer.getSpriteBounds(0, 6);
		// Entry 0 is header text 33 in part 6; entries 1 to v are scores from stats[id][9], and
		// entries v + 1 to 2v are text 67; refreshItems relies on this order.
		textLayer.addTextByIdWithWidth(33,
			pos[0],
			pos[1], pos[2]);
		textLayer.setItemFont(0, 1);

		for (int i = 0; i < visibleCount; i++) {
			pos = itemLayer.getSpriteBounds(visibleCount + i, 2);
			textLayer.addText(String.valueOf(GameProgress.stats[levelIds[i + scrollOffset]][9]),
				pos[0],
				pos[1]);
			textLayer.setItemFont(1 + i, 4);
		}
		
		for (int i = 0; i < visibleCount; i++) {
			pos = itemLayer.getSpriteBounds(visibleCount * 3 + i, 1);
			textLayer.addTextById(67, pos[0], pos[1]);
			textLayer.setItemFont(1 + visibleCount + i, 0);
		}

		textLayer.setPriority(50);
		addItem(textLayer);
	}

	public void layoutItems ()
	{
		final int colors[] = { 0xFFD53C, 0xFFAE00, 0xFFAE00, 0xFF7800, 0xFF7800 };

		for (int i = 0; i < visibleCount; i++) {
			pos = itemLayer.getSpriteBounds(visibleCount * 4 + i, 2); // progress 
			// maxProgress comes from the second half of scoreTable, indexed by level id.
			int maxProgress = StageData.scoreTable[StageData.scoreTable.length / 2 + levelIds[i + scrollOffset]];
			// Scales part 2's width by progress over maxProgress, capped at the full width: width
			// 100, progress 30 and max 60 give 50, so the fill ends at px = left + 50.
			pos[2] = pos[2] * Math.min(GameProgress.progress[levelIds[i + scrollOffset]],
				maxProgress) / maxProgress;
			int px = pos[0] + pos[2];
			for (int j = 0; j < 5; j++) {
				pos = itemLayer.getSpriteBounds(visibleCount * 4 + i, j);
				// Each of the five parts is filled up to px, clipped to 0 and to its own width, in
				// the color for its position.
				pos[2] = Math.min(Math.max(px - pos[0], 0), pos[2]);
				itemLayer.setRectangle(i * 5 + j, pos, colors[j]);
			}
		}
	}

	public void refreshItems ()
	{
		if (scrollOffset > 0) {
			// Moves and sets the up arrow only when it is not already active; at offset 0 it shows
			// the inactive frame 4.
			if (itemLayer.getSpriteFrameIndex(visibleCount * 5) != 5) {
				itemLayer.setSpritePosition(visibleCount * 5, 0, itemLayer.getSpriteY(0));
				itemLayer.setSpriteFrame(visibleCount * 5, 5);
			}
		}

		else
			itemLayer.setSpriteFrame(visibleCount * 5, 4);

		if (scrollOffset < maxVisibleItems - visibleCount && scrollOffset + visibleCount < levelIds.length) {
			if (itemLayer.getSpriteFrameIndex(visibleCount * 5 + 1) != 6) {
				pos = itemLayer.getSpriteBounds(visibleCount * 3 + visibleCount - 1, 2);
				itemLayer.setSpritePosition(visibleCount * 5 + 1, 0, pos[1]);
				itemLayer.setSpriteFrame(visibleCount * 5 + 1, 6);
			}
		}

		else
			itemLayer.setSpriteFrame(visibleCount * 5 + 1, 4);

		for (int i = 0; i < visibleCount; i++) {
			itemLayer.setSpriteFrame(i, levelIds[i + scrollOffset]);
			// Uses text entry i + 1 because entry 0 is the header.
			textLayer.setTextAt(i + 1, String.valueOf(GameProgress.stats[levelIds[i + scrollOffset]][9]));
		}

		layoutItems();
	}

	public void collectLevels ()
	{
		int n = 0;
		int[][] levelStats = GameProgress.stats;

		levelIds = new int[levelStats.length];
		for (int i = 0; i < levelStats.length; i++) {
			// Keeps each index whose stats[i][0] is positive, then trims the array: rows with
			// counts 2, 0, 1 give levelIds {0, 2}.
			if (levelStats[i][0] > 0) {
				levelIds[n] = i;
				n++;
			}
		}

		int newLevelStats[] = new int[n];
		System.arraycopy(levelIds, 0, newLevelStats, 0, n);
		levelIds = newLevelStats;

	}

	public void checkConfirm ()
	{
		super.checkConfirm();

		if (!loading) {
			boolean scrollingUp = false;
			boolean scrollingDown = false;

			if (keys.isPressed(18) &&
				itemLayer.getSpriteFrameIndex(5 * visibleCount) == 5) {
				scrollingUp = true;
			} 
			else if (keys.isPressed(17) &&
				itemLayer.getSpriteFrameIndex(5 * visibleCount + 1) == 6) {
				  scrollingDown = true;
			 }
			if (scrollingUp) {
				// The offset is clamped at 0, and the rows are redrawn only when it actually
				// moved.
				if (--scrollOffset < 0)
					scrollOffset = 0;

				else
					refreshItems();
			}

			else if (scrollingDown) {
				// Clamped at maxVisibleItems - visibleCount; the rows are refreshed only on a real
				// move.
				if (++scrollOffset > maxVisibleItems - visibleCount)
					scrollOffset = maxVisibleItems - visibleCount;

				else
					refreshItems();
			}

			else if (keys.isPressed(12) || keys.isPressed(22)
				|| keys.isPressed(21) || keys.isPressed(19))
				keys.switchScene((short) 3);
		}
	}
}
