/*
 * A sprite copy that keeps its own ARGB pixel buffer so it can be drawn at any alpha and flip.
 * Flip and alpha are applied to the buffer lazily at draw time, with appliedFlip and appliedAlpha
 * recording what the buffer already holds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class TranslucentSprite extends BaseSprite {

	private int[] pixels;
	private byte[] alphaChannel;
	private byte alpha = (byte) 0xFF;
	private byte appliedAlpha;
	private byte appliedFlip;

	TranslucentSprite (BaseSprite sprite)
	{
		sprite.copyTo(this);
		// copyPixels sizes its buffer from frameWidth and frameHeight as they stand after copyTo.
		copyPixels(sprite);
	}
	
	private TranslucentSprite()
	{
	}

	private void copyPixels (BaseSprite src)
	{
		MemoryManager.freeMemory();
		pixels = new int[frameWidth * frameHeight];
		DataStream.readPixels(src.image, pixels, 0,
				frameWidth,
		        src.imageX, src.imageY,
				frameWidth, frameHeight);
	}

	private void applyAlphaToPixels ()
	{
		if (alpha == 0)
			return;

		if (appliedAlpha == 0) {
			if ((alpha & 0xFF) == 0xFF)
				return;

			// On first use, splitAlphaChannel either saves the per-pixel alpha or makes each pixel
			// opaque or the 0xFF00FF marker, and appliedAlpha becomes 0xFF to match.
			splitAlphaChannel();
			appliedAlpha = (byte) 0xFF;
		}

		if (alphaChannel != null) {
			// Scales the saved alpha: a = 255 and alpha = 128 give 255 * 129 >> 8 = 128 in the top
			// byte.
			int factor = ((alpha & 0xFF) + 1) << 16;
			for (int i = pixels.length - 1; i >= 0; --i) {
				pixels[i] = (((alphaChannel[i] & 0xFF) * factor) & ~0xFFFFFF) | (pixels[i] &  0xFFFFFF);
			}
		} else {
			// XOR swaps the top byte from appliedAlpha to alpha: 0xFF ^ 0x80 gives 0x7F, which
			// turns 0xFF into 0x80; the shift keeps only the low byte, so sign extension does not
			// matter, and marker pixels are left alone.
			int mask = (alpha ^ appliedAlpha) << 24;
			for (int i = pixels.length - 1; i >= 0; --i) {
				if (pixels[i] == 0xFF00FF)
					continue;
				pixels[i] ^= mask;
			}
		}
		appliedAlpha = alpha;
	}

	private void splitAlphaChannel ()
	{
		boolean partial = false;
		for (int i = pixels.length - 1; i >= 0; --i) {
			int a = pixels[i] >>> 24;
			if (a != 0 && a != 0xFF) {
				partial = true;
				break;
			}
		}

		if (partial) {
			alphaChannel = new byte[pixels.length];
			for (int i = pixels.length - 1; i >= 0; --i) {
				alphaChannel[i] = (byte) (pixels[i] >>> 24);
			}
		} else {
			for (int i = pixels.length - 1; i >= 0; --i) {
				int p = pixels[i];
				if ((p & ~0xFFFFFF) != 0)
					pixels[i] = 0xFF000000 | (p & 0xFFFFFF);
				else
					pixels[i] = 0xFF00FF;
			}
		}
	}

	public void drawAt (Graphics g, int x, int y, int flipInfo)
	{
		if (alpha == 0)
			return;

		drawWithFlip(g,
				x + getFlipOffsetX(flipInfo),
				y + getFlipOffsetY(flipInfo),
				flipInfo);
	}

	private void drawWithFlip (Graphics g, int x, int y, int flipInfo)
	{
		if (appliedFlip != flipInfo)
			applyFlip(flipInfo);

		if (alpha != appliedAlpha)
			applyAlphaToPixels();

		DataStream.drawPixels(g, pixels, 0, frameWidth, x, y, frameWidth, frameHeight, true);
	}

	public void setAlpha (int alpha)
	{
		this.alpha = (byte) alpha;
	}

	public final boolean isAlphaSupported ()
	{
		return true;
	}

	public BaseSprite asSprite ()
	{
		return this;
	}

	private void applyFlip (int flipInfo)
	{
		// Flips by the difference between the held and the wanted flip, and flips the saved alpha
		// too so it stays aligned with the pixels.
		BaseSprite.flip(pixels, frameWidth, frameHeight, appliedFlip ^ flipInfo);
		if (alphaChannel != null) {
			BaseSprite.flip(alphaChannel, frameWidth, frameHeight, appliedFlip ^ flipInfo);
		}
		appliedFlip = (byte) flipInfo;
	}
}
