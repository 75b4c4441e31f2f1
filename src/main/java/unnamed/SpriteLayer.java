/*
 * Keeps a fixed number of sprite slots loaded through LevelLoader and draws them over an optional
 * 240x320 background fill and filled rectangles. allocate sizes the parallel arrays that are
 * indexed by slot, and each add fills the next slot, so allocate must come first; adds beyond its
 * size throw ArrayIndexOutOfBoundsException. getKind selects the handling: kind 2 slots hold an
 * AnimSprite that keeps its own position, while kind 0 and 1 slots keep theirs in offsets. Lookups
 * on an out-of-range or empty slot return 0, -1 or a zeroed array instead of failing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteLayer extends BaseLayer {

	protected SpriteBase[] sprites;
	protected AnimSprite[] animatedSprites;
	/**
	 * x and y per slot; for kind 2 they stay 0 and the AnimSprite holds the position.
	 */
	protected int[][] offsets;
	/**
	 * The last frame set for each slot; animate steps it forward for kind 2.
	 */
	protected int[] frameIndices;
	protected int spriteCount = 0, capacity = 0;
	protected boolean backgroundEnabled;
	protected int backgroundColor;
	protected int[] groupSlots, frameSetSlots; // loader indices per sprite, handed back in clearSprites
	protected int[][] rectangles; // filled rectangles drawn below the sprites
	protected int[] rectangleColors;

	public SpriteLayer ()
	{
		backgroundEnabled = false;
		backgroundColor = 0xfff4b4;
	}

	public void allocateRectangles (int size)
	{
		rectangles = new int[size][];
		rectangleColors = new int[size];
	}

	public void setRectangle (int index, int[] r, int color)
	{
		// Copies r, so later writes to the caller's array, such as the reused pos, leave the
		// rectangle unchanged; allocateRectangles must run first.
		this.rectangles[index] = new int[r.length];
		for (int i = 0; i < this.rectangles[index].length; i++)
			this.rectangles[index][i] = r[i];
		this.rectangleColors[index] = color;
	}

	public void allocate (int size)
	{
		capacity = size;
		sprites = new SpriteBase[capacity];
		groupSlots = new int[capacity];
		frameSetSlots = new int[capacity];
		animatedSprites = new AnimSprite[capacity];
		offsets = new int[capacity][2];
		frameIndices = new int[capacity];
	}

	public int getCapacity ()
	{
		return this.capacity;
	}

	public void addTemplateSprite (int groupId)
	{
		// Passes -1 as the frame set and takes entry 0 of the loaded group, with no offset.
		LevelLoader.load(groupId, -1);
		groupSlots[spriteCount] = LevelLoader.groupIndex();
		frameSetSlots[spriteCount] = LevelLoader.frameSetIndex();
		sprites[spriteCount] = LevelLoader.groups[groupSlots[spriteCount]][0];

		offsets[spriteCount][0] = 0;
		offsets[spriteCount][1] = 0;
		frameIndices[spriteCount] = 0;
		spriteCount++;
	}

	public void addSprite (int groupId, int frameSetId, int frame, int x, int y)
	{
		LevelLoader.load(groupId, frameSetId);
		groupSlots[spriteCount] = LevelLoader.groupIndex();
		frameSetSlots[spriteCount] = LevelLoader.frameSetIndex();
		// The frame is picked once here; setSpriteFrame swaps it later.
		sprites[spriteCount] = LevelLoader.frameSets[frameSetSlots[spriteCount]].getFrame(frame);
		offsets[spriteCount][0] = x;
		offsets[spriteCount][1] = y;
		frameIndices[spriteCount] = frame;
		spriteCount++;
	}

	public void addAnimatedSprite (int groupId, int frameSetId, int frame, int x, int y)
	{
		LevelLoader.load(groupId, frameSetId);
		groupSlots[spriteCount] = LevelLoader.groupIndex();
		frameSetSlots[spriteCount] = LevelLoader.frameSetIndex();
		animatedSprites[spriteCount] = new AnimSprite();
		animatedSprites[spriteCount].setFrameSet(LevelLoader.frameSets[frameSetSlots[spriteCount]]);
		animatedSprites[spriteCount].setFrame(frame);
		animatedSprites[spriteCount].setX(x);
		animatedSprites[spriteCount].setY(y);
		sprites[spriteCount] = animatedSprites[spriteCount];
		offsets[spriteCount][0] = 0;
		offsets[spriteCount][1] = 0;
		frameIndices[spriteCount] = frame;
		spriteCount++;
	}

	public void setSpritePosition (int index, int x, int y)
	{
		if (sprites.length <= index || sprites[index] == null)
			return;

		// Kind 2 positions go to the AnimSprite and the others to offsets, matching where
		// drawContent and getSpriteBounds read them.
		if (sprites[index].getKind() == 2) {
			animatedSprites[index].setX(x);
			animatedSprites[index].setY(y);
		} else {
			offsets[index][0] = x;
			offsets[index][1] = y;
		}
	}

	public void setSpriteFrame (int index, int frame)
	{
		if (sprites.length <= index || sprites[index] == null)
			return;

		switch (sprites[index].getKind()) {
			case 0:
				sprites[index] = LevelLoader.groups[groupSlots[index]][frame];
				frameIndices[index] = frame;
				break;
			case 1:
				sprites[index] = LevelLoader.frameSets[frameSetSlots[index]].getFrame(frame);
				frameIndices[index] = frame;
				break;
			case 2:
				animatedSprites[index].setFrame(frame);
				frameIndices[index] = frame;
				break;
		}
	}

	public int getSpriteX (int index)
	{
		if (sprites.length <= index || sprites[index] == null)
			return 0;

		if (sprites[index].getKind() == 2)
			return animatedSprites[index].getX();
		return offsets[index][0];
	}

	public int getSpriteY (int index)
	{
		if (sprites.length <= index || sprites[index] == null)
			return 0;

		if (sprites[index].getKind() == 2)
			return animatedSprites[index].getY();
		return offsets[index][1];
	}

	public int getSpriteWidth (int index)
	{
		if (sprites.length <= index || sprites[index] == null)
			return 0;
		// Width and height come from frame 0, whatever frame is currently shown.
		return sprites[index].getFrameWidth(0);
	}

	public int getSpriteHeight (int index)
	{
		if (sprites.length <= index || sprites[index] == null)
			return 0;
		return sprites[index].getFrameHeight(0);
	}

	public int getSpriteFrameIndex (int index)
	{
		if (sprites.length <= index || sprites[index] == null)
			return -1;

		switch (sprites[index].getKind()) {
			case 1:
				return frameIndices[index];
			case 2:
				// Kind 2 reports the animation's state rather than frameIndices; kind 0 gives -1.
				return animatedSprites[index].getState();
		}
		return -1;
	}

	public int[] getSpriteBounds (int index, int frame)
	{
		// r holds x, y, width and height in entries 0 to 3; a missing slot returns all zeros.
		int r[] = new int[5];

		if (sprites.length <= index)
			return r;

		if (sprites[index] == null)
			return r;

		switch (sprites[index].getKind()) {
			case 0:
				// Kind 0 ignores frame and uses group entry 0: its position plus offset, then its
				// bounds size.
				r[0] = LevelLoader.groups[groupSlots[index]][0].posX + LevelLoader.groups[groupSlots[index]][0].offsetX;
				r[1] = LevelLoader.groups[groupSlots[index]][0].posY + LevelLoader.groups[groupSlots[index]][0].offsetY;
				r[2] = LevelLoader.groups[groupSlots[index]][0].boundsWidth;
				r[3] = LevelLoader.groups[groupSlots[index]][0].boundsHeight;
				break;
			case 1:
				LevelLoader.frameSets[frameSetSlots[index]].getFrameBounds(frameIndices[index], 0, r, frame);
				break;
			case 2:
				animatedSprites[index].getFrameBounds(r, frame);
				// Animated bounds are relative, so the sprite's x and y are added; offsets stay 0
				// for this kind.
				r[0] += animatedSprites[index].getX();
				r[1] += animatedSprites[index].getY();
				break;
		}

		r[0] += offsets[index][0];
		r[1] += offsets[index][1];
		return r;
	}

	public void setBackgroundEnabled (boolean enableBackground)
	{
		this.backgroundEnabled = enableBackground;
	}

	public void setBackgroundColor (int color)
	{
		this.backgroundColor = color;
	}

	public void drawContent (Graphics g)
	{
		if (backgroundEnabled) {
			g.setColor(this.backgroundColor);
			g.fillRect(0, 0, 240, 320);
		}

		if (rectangles != null) {
			for (int i = 0; i < rectangles.length; i++) {
				if (rectangles[i] == null)
					continue;

				g.setColor(rectangleColors[i]);
				g.fillRect(rectangles[i][0],
				        rectangles[i][1],
				        rectangles[i][2],
				        rectangles[i][3]);
			}
		}

		// The layer's alpha is passed through a static, then reset to 0xFF so draws elsewhere
		// start opaque.
		BaseSprite.drawAlpha = alpha;
		for (int i = 0; i < spriteCount; i++) {
			// Slots emptied by removeSprite stay counted and are skipped here.
			if (sprites[i] == null)
				continue;

			sprites[i].drawOffset(g, offsets[i][0], offsets[i][1], 0);
		}
		BaseSprite.drawAlpha = 0xFF;
	}

	public void update ()
	{
	}

	public void animate ()
	{
		if (isPaused())
			return;

		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i] != null && sprites[i].getKind() == 2) {
				// In tutorial play (story below 17) sprites step with the frame clock.
				if (GameProgress.tutorialOn && GameProgress.story < 0x11)
					animatedSprites[i].advance(Key.instance.frameClockStep);
				else
					animatedSprites[i].advance(Key.instance.wallClockStep);

				// When the current frame has no loops left, the slot moves to the next frame
				// index, e.g. from 3 to 4.
				if (animatedSprites[i].getLoopsLeft() == 0) {
					frameIndices[i]++;
					animatedSprites[i].setFrame(frameIndices[i]);
				}
			}
		}
	}

	/**
	 * Hands each groupSlots entry back to LevelLoader and marks it -1; release only forgets the ids.
	 */
	public void clearSprites ()
	{
		if (sprites != null)
			for (int i = 0; i < sprites.length; i++)
				sprites[i] = null;

		if (animatedSprites != null)
			for (int i = 0; i < animatedSprites.length; i++)
				animatedSprites[i] = null;

		if (frameSetSlots != null && groupSlots != null) {
			for (int i = 0; i < groupSlots.length; i++) {
				LevelLoader.unload(groupSlots[i], frameSetSlots[i]);
				frameSetSlots[i] = -1;
				groupSlots[i] = -1;
			}
		}
	}

	public void removeSprite (int index)
	{
		if (sprites[index] != null) {
			LevelLoader.unload(groupSlots[index], frameSetSlots[index]);
			// Kind 2 also drops its AnimSprite, then falls through to reset both loader indices as
			// kinds 0 and 1 do; spriteCount is not reduced.
			switch (sprites[index].getKind()) {
				case 2:
					animatedSprites[index] = null;
				case 0:
				case 1:
					frameSetSlots[index] = -1;
					groupSlots[index] = -1;
					break;
			}
			sprites[index] = null;
		}
	}

	public void release ()
	{
		if (sprites != null)
			for (int i = 0; i < sprites.length; i++)
				sprites[i] = null;

		if (animatedSprites != null)
			for (int i = 0; i < animatedSprites.length; i++)
				animatedSprites[i] = null;

		if (frameSetSlots != null && groupSlots != null) {
			for (int i = 0; i < groupSlots.length; i++) {
				frameSetSlots[i] = -1;
				groupSlots[i] = -1;
			}
		}
	}
}
