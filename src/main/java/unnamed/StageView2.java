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
public class StageView2 extends Sprite {

	public StageView2() {
		super();
		this.patternCount = 5;
		setSpriteIds(7225, 7194);
		setAnimIds(7226, 7195);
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
		// Past stat 0 the layer gets two more sprites at (x, y): an animated one at frame stat
		// minus 1 from the flag's ids, and a static one at frame 6. The extra sprites still read
		// their bounds from sprite 0, the flag.
		if (difficulty == 0) {
			/* First item is the flag */
			allocate(1 + spriteCount + 3 * 2);
			addSprite(spriteGroupId, spriteFrameSetId, difficulty, x, y);
		} else {
			/* First item is the flag */
			allocate(1 + 1 + 1 + spriteCount + 3 * 2);
			addSprite(spriteGroupId, spriteFrameSetId, difficulty, x, y);
			addAnimatedSprite(spriteGroupId, spriteFrameSetId, difficulty - 1, x, y);
			addSprite(spriteGroupId, spriteFrameSetId, 6, x, y);
		}
		for (int i = 0; i < spriteCount; i++) {
			final int[] pos = getSpriteBounds(0, i);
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
