/*
 * Builds a stage decoration as a sprite group. A base sprite's index shows the difficulty, pieces
 * are laid out on the base's boxes, and six more pieces sit at the decoration's point.
 */
package unnamed;

public class StageView6 extends Sprite
{
    
    public StageView6() {
        this.patternCount = 9;
        this.setAnimIds(11319, 11289);
        this.setSpriteIds(11320, 11290);
    }
    
    @Override
    public void spawnEffect(final int x, final int y) {
        int difficulty = Main.progress.stats[Main.currentStage][0];
        switch (difficulty) {
            case 0: {
                this.spriteCount = 0;
                break;
            }
            default: {
                // Difficulty comes from profile stat 0 and is capped at 5, so a stat of 7 counts
                // as 5. At 0 there are no pieces; otherwise the count is difficulty plus
                // nextRandom() % 3.
                if (difficulty > 5) {
                    difficulty = 5;
                }
                this.spriteCount = difficulty + Main.nextRandom() % 3;
                break;
            }
        }
        this.allocate(1 + this.spriteCount + 6);
        this.addSprite(this.spriteGroupId, this.spriteFrameSetId, difficulty, x, y);
        for (int i = 0; i < this.spriteCount; ++i) {
            final int[] bounds = this.getSpriteBounds(0, i);
            // Pieces on the base take indexes below patternCount - 1, while the six at (x, y)
            // take indexes from patternCount upward, keeping the two groups apart.
            this.addAnimatedSprite(this.animGroupId, this.animFrameSetId, Main.nextRandom() % (this.patternCount - 1), bounds[0], bounds[1]);
        }
        for (int j = 0; j < 6; ++j) {
            this.addAnimatedSprite(this.animGroupId, this.animFrameSetId, Main.nextRandom() % this.patternCount + this.patternCount, x, y);
        }
    }
}
