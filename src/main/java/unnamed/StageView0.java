/*
 * Builds a decoration layer from the current stage's first stat. It adds a flag at (x, y) whose
 * frame is that stat capped at 5, then spriteCount animated sprites at the flag's bounds, and six
 * at (x, y) with patterns shifted up by patternCount.
 */
package unnamed;

/**
 * Stage decoration: a flag sprite and randomly picked animated sprites.
 * 
 */
public class StageView0 extends Sprite {

	public StageView0() {
		super();
		this.patternCount = 4;
		setSpriteIds(5165, 5140);
		setAnimIds(5166, 5141);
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
			// A stat of 3 with nextRandom() % 3 of 1 gives 4 sprites and 11 allocated slots.
			spriteCount = difficulty + (Main.nextRandom() % 3);
			break;
		}
		/* First item is the flag */
		allocate(1 + spriteCount + 3 * 2);
		addSprite(spriteGroupId, spriteFrameSetId, difficulty, x, y);
		for (int i = 0; i < spriteCount; i++) {
			final int[] pos = getSpriteBounds(0, i);
			addAnimatedSprite(animGroupId, animFrameSetId, Main.nextRandom()
					% (patternCount), pos[0], pos[1]);
		}
		for (int i = 0; i < 3 * 2; i++) {
			addAnimatedSprite(animGroupId, animFrameSetId, Main.nextRandom()
					% (patternCount) + patternCount, x, y);
		}
	}

}
