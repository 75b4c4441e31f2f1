/*
 * Checks the resource loader against the bundled data and against small hand-built byte arrays:
 * group records decoded into sprites, the size index of a ResourceBank, and the swap of a PNG's
 * palette payload. The private parseGroup is reached through reflection so its field decoding can
 * be fed exact bytes, while loadGroup, readIndex and swapPayload are called directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void aGroupRecordGivesSignedOffsetsSizesAndItsImage() {
        // Group 0x808 from the bundled data holds one sprite whose offsets come back negative, so
        // one-byte offsets are read signed.
        BaseSprite[] marks = ResourceLoader.loadGroup(0x808);
        assertEquals(1, marks.length);
        assertEquals(-44, marks[0].offsetX);
        assertEquals(-22, marks[0].offsetY);
        assertEquals(40, marks[0].frameWidth);
        assertEquals(18, marks[0].boundsHeight);
        assertNotNull(marks[0].image);
        // Group 3077 holds eight sprites.
        assertEquals(8, ResourceLoader.loadGroup(3077).length);
    }

    @Test
    public void oneByteFieldsAreSignedOnlyForOffsetsAndPositions() throws Exception {
        // key 5; mask: fields 0-5 present, one byte each, 6-9 absent; two records, column by column
        byte[] record = {0, 5, 0, 0, 16, (byte) 0xFF, (byte) 0xFC, 0, 2,
            (byte) 0xF0, 3, 1, 2, (byte) 0xC8, 4, 5, 6, 7, 8, 9, 10};
        // parseGroup is private, so it is invoked by reflection with a group id and the record
        // stream, and null for the other two arguments.
        java.lang.reflect.Method parse = ResourceLoader.class.getDeclaredMethod("parseGroup",
                int.class, byte[].class, DataInputStream.class, DataInputStream.class);
        parse.setAccessible(true);
        BaseSprite[] s = (BaseSprite[]) parse.invoke(null, 0x1400,
                null, new DataInputStream(new ByteArrayInputStream(record)), null);
        // Each present field is stored as a column of two bytes, one per record: offsetX gets
        // 0xF0, read signed as -16, and 3; offsetY gets 1 and 2; imageX gets 0xC8, read unsigned
        // as 200; the last column, 9 and 10, gives record 1 a frameHeight of 10.
        assertEquals(2, s.length);
        assertEquals(-16, s[0].offsetX);
        assertEquals(1, s[0].offsetY);
        assertEquals(200, s[0].imageX);
        assertEquals(3, s[1].offsetX);
        assertEquals(10, s[1].frameHeight);
        assertEquals(0, s[1].posX);
    }

    @Test
    public void theIndexReadsTwoOrFourByteSizesAndAFailureClearsIt() throws Exception {
        // In these indexes the first byte chooses two-byte sizes (0) or four-byte sizes (1) and
        // the next two give the entry count.
        ResourceBank bank = new ResourceBank();
        // Count 2, then 1,44 gives 300 and 0,7 gives 7; the trailing 9,8 do not show up in sizes.
        byte[] narrow = {0, 0, 2, 1, 44, 0, 7, 9, 8};
        assertTrue(bank.readIndex(new DataInputStream(new ByteArrayInputStream(narrow))));
        assertArrayEquals(new int[] {300, 7}, bank.sizes);
        // Count 1, then the four bytes 0,1,0,0 give 65536.
        byte[] wide = {1, 0, 1, 0, 1, 0, 0, 3};
        assertTrue(bank.readIndex(new DataInputStream(new ByteArrayInputStream(wide))));
        assertArrayEquals(new int[] {65536}, bank.sizes);
        // A count of 4 with one byte after it runs out of input, so readIndex returns false and
        // sizes ends up null.
        assertFalse(bank.readIndex(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0, 4, 1}))));
        assertEquals(null, bank.sizes);
        ResourceLoader.releaseCache();
    }

    @Test
    public void aPaletteIsSwappedInAtThePaletteChunkAndBackOut() {
        // The bytes are the PNG signature and then chunks of a four-byte length, four-byte type,
        // payload and four-byte CRC, which puts the three-byte PLTE payload at indexes 30 to 32.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10,
            0, 0, 0, 2, 'I', 'H', 'D', 'R', 1, 2, 0, 0, 0, 0,
            0, 0, 0, 3, 'P', 'L', 'T', 'E', 10, 11, 12, 0, 0, 0, 0,
            0, 0, 0, 0, 'I', 'D', 'A', 'T'};
        byte[] original = png.clone();
        byte[] palette = {1, 2, 3};
        // swapPayload exchanges the PLTE payload with the given array, so the palette array now
        // holds the old payload.
        ResourceLoader.swapPayload(png, 0, palette);
        assertEquals(1, png[30]);
        assertEquals(3, png[32]);
        assertArrayEquals(new byte[] {10, 11, 12}, palette);
        // A second swap restores both arrays, which is how a palette is swapped in and back out.
        ResourceLoader.swapPayload(png, 0, palette);
        assertArrayEquals(original, png);
        // With no PLTE chunk before IDAT, neither array changes.
        byte[] noPalette = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0, 'I', 'D', 'A', 'T'};
        ResourceLoader.swapPayload(noPalette, 0, palette);
        assertArrayEquals(new byte[] {1, 2, 3}, palette);
    }
}
