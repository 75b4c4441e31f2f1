/*
 * Builds one wave as a sprite group. A base sprite's index shows the difficulty, pieces are laid
 * out on the base's boxes, and six more pieces sit at the wave's point.
 */
package unnamed;

public class StageView6 extends Sprite
{
    
    public StageView6() {
        this.variantCount = 9;
        this.setSpriteIds(11319, 11289);
        this.setBaseSpriteIds(11320, 11290);
    }
    
    @Override
    public void spawnWave(final int n, final int n2) {
        int difficulty = Main.profile.stats[Main.selectedEntry][0];
        switch (difficulty) {
            case 0: {
                this.pieceCount = 0;
                break;
            }
            default: {
                // Difficulty comes from profile stat 0 and is capped at 5, so a stat of 7 counts
                // as 5. At 0 there are no pieces; otherwise the count is difficulty plus
                // nextRandom() % 3.
                if (difficulty > 5) {
                    difficulty = 5;
                }
                this.pieceCount = difficulty + Main.nextRandom() % 3;
                break;
            }
        }
        this.allocate(1 + this.pieceCount + 6);
        this.addSprite(this.baseImageId, this.baseDataId, difficulty, n, n2);
        final int[] array = new int[5];
        for (int i = 0; i < this.pieceCount; ++i) {
            final int[] bounds = this.getSpriteBounds(0, i);
            // Pieces on the base take indexes below variantCount - 1, while the six at (n, n2)
            // take indexes from variantCount upward, keeping the two groups apart.
            this.addAnimatedSprite(this.pieceImageId, this.pieceDataId, Main.nextRandom() % (this.variantCount - 1), bounds[0], bounds[1]);
        }
        for (int j = 0; j < 6; ++j) {
            this.addAnimatedSprite(this.pieceImageId, this.pieceDataId, Main.nextRandom() % this.variantCount + this.variantCount, n, n2);
        }
    }
}
