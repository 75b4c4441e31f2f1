/*
 * Measures and draws text with a table of glyph sprites sorted by character code, falling back to
 * the plain medium system font when no table is set. Some entries also hold font-wide metrics:
 * entry 0 is the height, 1 the baseline, 2 the advance for characters without a glyph, 3 an unpack
 * marker, and 6 a flag that picks the measuring method. Lookup is a binary search, so codes must
 * be ascending. Strings are copied into one static char buffer shared by all instances before they
 * are measured or drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BitmapFont 
{
	private Font fallbackFont;
	private int letterSpacing;
	private boolean colorOverride;
	private int colorValue;
	private BaseSprite[] glyphs;
	private CharMap glyphCache;
	private static char[] charBuffer;
	
	public BitmapFont()
	{
		this.fallbackFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		this.letterSpacing = 1;
	}
	
	public boolean hasGlyphs()
	{
		return this.glyphs != null;
	}
	
	public BaseSprite[] getGlyphs()
	{
		return this.glyphs;
	}
	
	public void setGlyphs(BaseSprite[] glyphs)
	{
		this.glyphs = glyphs;
		
		// char codes are stored delta-packed; 255 in entry 3 marks a table not yet unpacked
		if(this.glyphs != null && glyphs[3].metric == 255)
		{			
			// Unpacking rewrites the glyph objects in place and clears the marker, so passing the
			// same table again leaves it unchanged.
			glyphs[3].metric = 0;
			
			short code = 0;
			for(int i = 0; i < glyphs.length; i++)
			{
				BaseSprite glyph = glyphs[i];
				
				// Each code is a running sum of 16-bit steps, with offsetX as the high byte and
				// offsetY as the low byte: steps 65 and 1 give codes 65 and 66. The offsets then
				// take the old code and subCode values.
				code += (glyph.offsetX << 8) + (glyph.offsetY & 0xFF);
				
				glyph.offsetX = glyph.code;
				glyph.offsetY = glyph.subCode;
				
				glyph.code = code;
			}
		}

	}
	
	public BaseSprite findGlyph(char ch)
	{
		BaseSprite glyph = null;
		
		if(this.glyphs != null)
		{
			// A cache hit is returned directly; otherwise the search compares codes cast to char
			// and returns null when the character is absent.
			if (this.glyphCache == null || (glyph = (BaseSprite) this.glyphCache.get(ch)) == null) 
			{
				int low = 0, high = this.glyphs.length - 1;

				while (low <= high) 
				{
					int mid = (low + high) >> 1;
					char midVal = (char) this.glyphs[mid].code;

					if (midVal < ch)
					{
						low = mid + 1;
					}
					else if (midVal > ch)
					{
						high = mid - 1;
					}
					else 
					{
						glyph = this.glyphs[mid];
						return glyph;
					}
				}
			}
		}
		
		return glyph;
	}
	
	public int getBaselinePosition()
	{
		int pos = 0;
		if(this.glyphs != null)
			pos = this.glyphs[1].metric;
		else if(this.fallbackFont != null)
			pos = this.fallbackFont.getBaselinePosition();
		return pos;
	}
	
	public boolean hasKerning()
	{
		return getFlagValue() != 0;
	}
	
	private int getFlagValue()
	{
		short flag = 0;
		if(this.glyphs != null)
			flag = this.glyphs[6].metric;
		return flag;
	}
	
	public int getHeight()
	{
		int height = 0;
		if(this.glyphs != null)
			height = this.glyphs[0].metric;
		else if(this.fallbackFont != null)
			height = this.fallbackFont.getHeight();
		return height;
	}
	
	public int charWidth(char ch)
	{
		ensureBuffer(1);
		charBuffer[0] = ch;
		return measureChars(charBuffer, 0, 1);
	}
	
	public int stringWidth(String string)
	{
		return stringWidth(string, 0, string.length());
	}
	
	public int stringWidth(String substring, int beginIndex, int length)
	{
		copyToBuffer(substring, beginIndex, length);
		return measureChars(charBuffer, 0, length);
	}
	
	public int measureChars(char[] data, int offset, int length)
	{
		int width = 0;
		if(this.glyphs != null)
		{
			for(int end = offset + length; offset < end; offset++)
			{
				BaseSprite glyph = findGlyph(data[offset]);
				// A missing character adds entry 2's metric, the same amount drawChars moves past
				// it.
				width += (glyph != null) ? glyph.advance : this.glyphs[2].metric;
			}
		}
		else if(length != 0 && this.fallbackFont != null)
		{
			width = this.fallbackFont.charsWidth(data, offset, length);
		}
		return width;
	}
	
	private int getLeftBearing(char[] data, int offset)
	{
		short base = 0;
		if(this.glyphs != null)
		{
			if(offset < data.length)
			{
				BaseSprite glyph = findGlyph(data[offset]);
				if(glyph != null)
					base = glyph.offsetX;
			}
		}
		return base;
	}
	
	private int measureWithKerning(char[] data, int offset, int length, int startWidth)
	{
		if(this.glyphs != null)
		{
			int nonglyphWidth = 0, result = 0;
			for(int end = offset + length; offset < end; offset++)
			{
				BaseSprite glyph = findGlyph(data[offset]);
				if(glyph != null)
				{
					// result is the right edge of the last glyph found: after an 8-pixel advance,
					// a glyph with offsetX 1 and width 6 ends at 15. A negative first-glyph
					// bearing is added back afterwards.
					result = nonglyphWidth + (glyph.offsetX + glyph.width);
					nonglyphWidth += glyph.advance;
				}
				else
				{
					nonglyphWidth += this.glyphs[2].metric;
				}
			}
			if(startWidth < 0)
				result -= startWidth;
			return result;			
		}
		
		return measureChars(data, offset, length);
	}
	
	public void drawString(Graphics g, String str, int offset, int length, int x, int y, int anchor)
	{
		copyToBuffer(str, offset, length);
		drawChars(g, charBuffer, 0, length, x, y, anchor);
	}
	
	public void drawString(Graphics g, String str, int x, int y, int anchor)
	{
		int length = str.length();
		copyToBuffer(str, 0, length);
		drawChars(g, charBuffer, 0, length, x, y, anchor);
	}
	
	public void drawChars(Graphics g, char[] data, int offset, int length, int x, int y, int anchor)
	{
		if((anchor & Graphics.BASELINE) != 0)
		{
			y -= getBaselinePosition();
		}
		else if((anchor & Graphics.BOTTOM) != 0)
		{
			y -= getHeight();
		}
		
		if((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0)
		{
			// A nonzero entry 6 flag sums plain advances; otherwise the edge-based width is used.
			int width = hasKerning() ? measureChars(data, offset, length)
				: measureWithKerning(data, offset, length, getLeftBearing(data, offset));
			
			// HCENTER shifts by half the width, RIGHT by the full width
			x -= width >> (anchor & Graphics.HCENTER);
		}
		
		if(this.glyphs != null)
		{
			for(int end = offset + length; offset < end; offset++)
			{
				BaseSprite glyph = findGlyph(data[offset]);
				if(glyph != null)
				{
					glyph.drawAt(g, x, y, 0);
					x += glyph.advance;
				}
				else
				{
					x += this.glyphs[2].metric;
				}
			}
		}
		else if(length != 0 && this.fallbackFont != null)
		{
			if(g.getFont() != this.fallbackFont)
				g.setFont(this.fallbackFont);
			
			// The font was set only if it differed; with colorOverride the colour is changed only
			// when it differs, and restored after drawing.
			int color = 0;
			if(this.colorOverride)
			{
				color = g.getColor() & 0x00FFFFFF;
				if(color != this.colorValue)
				{
					g.setColor(this.colorValue);
				}
			}
			
			g.drawChars(data, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
			
			if(this.colorOverride && color != this.colorValue)
			{
				g.setColor(color);
			}
		}
	}
	
	/**
	 * Grows the shared static buffer when it is too small and never shrinks it.
	 */
	private void ensureBuffer(int length)
	{
		if(charBuffer == null || charBuffer.length < length)
			charBuffer = new char[length];
	}

	private void copyToBuffer(String str, int offset, int length)
	{
		ensureBuffer(length);
		str.getChars(offset, offset + length, charBuffer, 0);
	}
	
}
