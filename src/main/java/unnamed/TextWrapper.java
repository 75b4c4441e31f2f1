/*
 * Word-wraps a string to a pixel width with a BitmapFont and draws the result. layout measures the
 * text and stores each line as a start and length pair in lineOffsets, and paintText draws only
 * the lines that fall inside the clip. layout must run before paintText shows anything. reset
 * returns every field to its empty default, including the break characters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextWrapper {
    private static final char[] DEFAULT_BREAK_CHARS;
    private DataStream owner;
    private int extraSpacing;
    private String text;
    /**
     * Holds a start index and length per line; stored as short, so positions beyond 32767 do not
     * fit.
     */
    private short[] lineOffsets;
    private char[] breakChars;
    private int maxWidth;
    private BitmapFont fontRef;
    private int lineHeight;
    private int alpha;
    
    public TextWrapper(DataStream owner) {
        super();
        this.alpha = 0xFF;
        this.owner = owner;
        this.reset();
    }
    
    public void paintText(Graphics graphics, int x, int y, int anchor) {
        if(this.text != null) {
            // With glyph sprites and an alpha other than 0xFF, the glyph frames are reset and
            // given alpha as their index before drawing.
            if((this.fontRef.hasGlyphs()) && (this.alpha != 0xFF)) {
                applyIndexToFrames(this.fontRef.getGlyphs(), this.alpha);
            }
            int offsetX = 0;
            // HCENTER (1) shifts by half of maxWidth and RIGHT (8) by all of it, so x = 20 and
            // maxWidth 200 with HCENTER draw at 120.
            if((anchor & 1) == 1) {
                offsetX = maxWidth >> 1;
            }
            else if((anchor & 8) == 8) {
                offsetX = this.maxWidth;
            }
            
            int drawX = x + offsetX;
            int clipY = graphics.getClipY();
            int clipBottom = graphics.getClipHeight();
            int spacing = this.getLineSpacing();
            clipBottom += clipY;
            // skip lines above the clip area
            int skippedLines = 0;
            // Whole lines above the clip are skipped by arithmetic: y = 0, clipY = 50 and spacing
            // 12 skip 4 lines and start at 48. The pair index is twice the line index.
            if(y < clipY) {
                skippedLines = (clipY - y) / spacing;
                y += spacing * skippedLines;
            }
            
            int line = skippedLines << 1;
            int count = this.lineOffsets.length;
            int lineY = y;
            while((line < count) && (lineY <= clipBottom)) {
                short start = this.lineOffsets[line];
                short length = this.lineOffsets[line + 1];
                // Empty lines draw nothing but still advance lineY.
                if(length > 0) {
                    this.fontRef.drawString(graphics, this.text, start, length, drawX, lineY, anchor);
                }

                lineY += spacing;
                line += 2;
            }
        }
    }
    
    public int layout(BitmapFont font, String text, int maxWidth) {
        this.text = text;
        this.maxWidth = maxWidth;
        int length = text.length();
        this.fontRef = font;
        this.lineHeight = this.fontRef.getHeight();
        short[] offsets = null;
        // the first pass counts the lines, the second one stores start and length of each
        int pass;
        for(pass = 0; pass < 2; ++pass) {
            int index = 0;
            int lineBreak = 0;
            int start = 0;
            int end = 0;
            int skip = 1;
            // Empty text produces no pairs, so layout returns 0.
            while(start < length) {
                end = start;
                lineBreak = 0;
                skip = 1;
                for(int width = 0; width <= maxWidth && end < length; ++end) {
                    char ch = text.charAt(end);
                    // A single space at the very start of a line is dropped by moving start past
                    // it.
                    if((start == end) && (ch == ' ')) {
                        ++start;
                        ++end;
                        if(end < length) {
                            ch = text.charAt(end);
                        }
                        else {
                            break;
                        }
                    }

                    // A newline or carriage return ends the line without being drawn, and CR LF is
                    // skipped as one break.
                    if((ch == '\n') || (ch == '\r')) {
                        skip = 1;
                        if((ch == '\r') && (end + 1 < length) && (text.charAt(end + 1) == '\n')) {
                            skip = 2;
                        }

                        lineBreak = 1;
                        break;
                    }

                    width += this.fontRef.charWidth(ch);
                    // end stops on the character that overflows, which is left for the next line.
                    if(width > maxWidth) {
                        break;
                    }
                }

                // A line holds at least one character, even one wider than maxWidth.
                if((end == start) && (lineBreak == 0) && (end < length)) {
                    ++end;
                }

                // When the width overflows before the end of the text, layout looks for a
                // separator between start + 1 and end. It keeps the largest index findSeparator
                // reports, and passes over a '-' followed by a digit so the sign stays with the
                // number.
                if((lineBreak == 0) && (end < length)) {
                    int breakAt = -1;
                    char[] separators = this.breakChars;
                    int separatorIndex = 0;
                    for(separatorIndex = 0; separatorIndex < separators.length; ++separatorIndex) {
                        char separator = separators[separatorIndex];
                        int found = TextUtil.findSeparator(text, separator, start + 1, end);
                        if(breakAt < found) {
                            if((separator != '-') || (found + 1 >= length) || !Character.isDigit(text.charAt(found + 1))) {
                                breakAt = found;
                            }
                        }
                    }

                    if(breakAt != -1) {
                        // A space break ends the line before the space and skips it, while '@' or
                        // '-' stays at the end of this line. For example, with maxWidth 30 and
                        // 6-pixel glyphs, "ab cdefg" overflows at 'e', breaks at the space and
                        // yields pairs (0, 2) and (3, 5).
                        if((breakAt > start) && (breakAt < end)) {
                            end = breakAt;
                            if(text.charAt(breakAt) == ' ') {
                                lineBreak = 1;
                            }
                            else {
                                ++end;
                                lineBreak = 0;
                            }
                        }
                    }
                }

                // offsets is still null during the first pass, which lets the same loop both count
                // and store.
                if(offsets != null) {
                    offsets[index] = ((short)start);
                    offsets[index + 1] = ((short)(end - start));
                }

                index += 2;
                // Without a break the next line starts at end; with one, skip moves past the 1 or
                // 2 break characters.
                start = end + (lineBreak != 0 ? skip : 0);
            }

            if(offsets == null) {
                offsets = new short[index];
            }
        }

        this.lineOffsets = offsets;
        return this.getLineCount();
    }
    
    public int getLineCount() {
        return this.lineOffsets.length >> 1;
    }
    
    public int getLineSpacing() {
        return this.lineHeight + this.extraSpacing;
    }
    
    public void reset() {
        this.text = null;
        this.extraSpacing = 0;
        this.lineHeight = 0;
        this.maxWidth = 0;
        this.fontRef = null;
        this.lineOffsets = new short[0];
        this.breakChars = TextWrapper.DEFAULT_BREAK_CHARS;
    }
    
    private static void applyIndexToFrames(BaseSprite[] frames, int index) {
        BaseSprite.resetAll(frames);
        int frame;
        for(frame = 0; frame < frames.length; ++frame) {
            frames[frame].setIndex(index);
        }
    }
    
    static {
        // These are the characters layout may break at; they are searched in this order, but the
        // largest position wins regardless.
        char[] chars = new char[3];
        chars[0] = ' ';
        chars[1] = '@';
        chars[2] = '-';
        DEFAULT_BREAK_CHARS = chars;
    }
}
