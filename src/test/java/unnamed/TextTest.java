/*
 * Exercises the text classes on a game started once for the class. TextWrapper's line breaking is
 * checked through its private offsets. TextLabel is checked both drawing into an off-screen MIDP
 * image and moving its selection as a list, and BitmapFont is checked unpacking a glyph table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /**
     * Reads the private lineOffsets field by reflection, so renaming that field breaks these tests
     * only at run time.
     */
    private static short[] lines(TextWrapper wrapper) throws Exception {
        java.lang.reflect.Field f = TextWrapper.class.getDeclaredField("lineOffsets");
        f.setAccessible(true);
        return (short[]) f.get(wrapper);
    }

    @Test
    public void wrappingBreaksAtSpacesAndLineEndsButKeepsASignWithItsNumber() throws Exception {
        BitmapFont font = new BitmapFont();
        TextWrapper wrapper = new TextWrapper(Main.renderer);
        int width = font.stringWidth("aaa bbb");
        // With the width of "aaa bbb", the text breaks at the space at index 7 into two lines,
        // giving offsets 0, 7 and 8.
        assertEquals(2, wrapper.layout(font, "aaa bbb ccc", width));
        assertEquals(0, lines(wrapper)[0]);
        assertEquals(7, lines(wrapper)[1]);
        assertEquals(8, lines(wrapper)[2]);
        // Offset [2] is 3, the index of "b" just after "\r\n", so that pair ends a single line.
        assertEquals(3, wrapper.layout(font, "a\r\nb\nc", width));
        assertEquals(3, lines(wrapper)[2]);
        // The width fits "aaaa -", yet offset [1] is 4, the space, so "-5" moves to the next line
        // whole.
        assertEquals(2, wrapper.layout(font, "aaaa -5", font.stringWidth("aaaa -")));
        assertEquals(4, lines(wrapper)[1]);
        assertEquals(0, wrapper.layout(font, "", width));
        // Even at zero width, two letters still give two lines.
        assertEquals(2, wrapper.layout(font, "ab", 0));
    }

    @Test
    public void aTextWithOnlyAHeightIsCentredAtItsOwnPlace() {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        TextLabel label = new TextLabel();
        label.setCapacity(1);
        // Ink is allowed only in rows 200 to 239, that is 40 rows down from y 200.
        label.addTextWithSize("MMMM", 10, 200, 0, 40);
        label.drawContent(image.getGraphics());
        int[] row = new int[240];
        for (int y = 0; y < 320; y++) {
            image.getRGB(row, 0, 240, 0, y, 240, 1);
            for (int x = 0; x < 240; x++) {
                assertTrue("ink at y " + y, (row[x] & 0xFFFFFF) == 0xFFFFFF || (y >= 200 && y < 240));
            }
        }
    }

    private static BaseSprite glyph(int step, int advance) {
        BaseSprite g = new BaseSprite();
        // The code step sits in slot 1 of the sprite data and the advance in slot 8.
        g.setData(new short[] {0, (short) step, 0, 0, 6, 8, 0, 0, (short) advance, 0});
        return g;
    }

    @Test
    public void aGlyphTableIsUnpackedOnceAndMeasuresByAdvances() {
        BaseSprite[] glyphs = {glyph(65, 7), glyph(1, 9), glyph(1, 5), glyph(1, 6), glyph(1, 4), glyph(1, 3), glyph(1, 2)};
        glyphs[0].metric = 12;
        glyphs[2].metric = 4;
        glyphs[3].metric = 255;
        BitmapFont font = new BitmapFont();
        font.setGlyphs(glyphs);
        // A second setGlyphs must not shift codes again: glyphs[1] stays 65 + 1 = 66.
        font.setGlyphs(glyphs);
        assertEquals(66, glyphs[1].code);
        assertEquals(12, font.getHeight());
        assertEquals(7 + 9 + 4, font.stringWidth("AB?"));
        assertNull(font.findGlyph('Z'));
    }

    @Test
    public void aListWrapsBothWaysAndScrollsItsWindow() {
        TextLabel list = new TextLabel();
        list.setItemCount(10);
        list.visible = true;
        list.visibleItems = 4;
        // Up from 0 wraps to 9, and the 4-row window scrolls so 9 is its last row: 9 - 4 + 1 = 6.
        list.onUp();
        assertEquals(9, list.selectedIndex);
        assertEquals(6, list.firstVisible);
        list.onDown();
        assertEquals(0, list.selectedIndex);
        assertEquals(0, list.firstVisible);
        // Four downs select 4, one past rows 0 to 3, so the window starts at 1.
        for (int i = 0; i < 4; i++) {
            list.onDown();
        }
        assertEquals(1, list.firstVisible);
        // Once inactive, onDown leaves index 4 and getSelectedItem gives -1.
        list.setActive(false);
        list.onDown();
        assertEquals(4, list.selectedIndex);
        assertEquals(-1, list.getSelectedItem());
    }
}
