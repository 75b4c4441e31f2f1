/*
 * Builds a decoration layer from the current stage's first stat. It adds a flag at (x, y) framed
 * by that stat capped at 5, spriteCount animated sprites at the flag's bounds, and six sprites at
 * (x, y) with patterns shifted by patternCount.
 */
package unnamed;

/**
 * Stage decoration: a flag sprite and randomly picked animated sprites.
 * 
 */
public class StageView3 extends Sprite {

	public StageView3() {
		super();
		this.patternCount = 5;
		setSpriteIds(8247, 8217);
		setAnimIds(8248, 8218);
	}

	public void spawnEffect(final int x, final int y) {
		int difficulty = Main.progress.stats[Main.currentStage][0];
		switch (difficulty) {
		case 0:
			spriteCount = 0;
			break;
		default:
			if (difficulty > 5) {
				difficulty = 5;
			}
			spriteCount = difficulty + (Main.nextRandom() % 3);
			break;
		}
		/* First item is the flag */
		allocate(1 + spriteCount + 3 * 2);
		addSprite(spriteGroupId, spriteFrameSetId, difficulty, x, y);
		for (int i = 0; i < spriteCount; i++) {
			final int[] pos = getSpriteBounds(0, i);
			// Sprites 3 and 6 always use pattern 4, the last of the five; the others take
			// nextRandom() % 4.
			if (i == 3 || i == 6) {
				addAnimatedSprite(animGroupId, animFrameSetId, 4, pos[0], pos[1]);
			} else {
				addAnimatedSprite(animGroupId, animFrameSetId, Main.nextRandom()
						% (patternCount - 1), pos[0], pos[1]);
			}
		}
		for (int i = 0; i < 3 * 2; i++) {
			addAnimatedSprite(animGroupId, animFrameSetId, Main.nextRandom()
					% (patternCount) + patternCount, x, y);
		}
	}

}
