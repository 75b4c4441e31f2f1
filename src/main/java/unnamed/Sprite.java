/*
 * The decoration of a stage on the stage select: a flag from the group and frame set of
 * setSpriteIds, animated pieces from those of setAnimIds. setPosition builds it there.
 */
package unnamed;

public abstract class Sprite extends SpriteLayer {
    protected int spriteGroupId, spriteFrameSetId, animGroupId, animFrameSetId;
    /** How many animation patterns the pieces choose from. */
    protected int patternCount;
    /** Hides SpriteLayer's count: the number of pieces laid on the flag. */
    protected int spriteCount;

    public void setSpriteIds(int groupId, int frameSetId) {
        spriteGroupId = groupId;
        spriteFrameSetId = frameSetId;
    }

    public void setAnimIds(int groupId, int frameSetId) {
        animGroupId = groupId;
        animFrameSetId = frameSetId;
    }

    public abstract void spawnEffect(int x, int y);

    public void setPosition(int x, int y) {
        spawnEffect(x, y);
    }
}
