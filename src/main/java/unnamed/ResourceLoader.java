/*
 * Static entry point for resources. Most calls forward to a shared ResourceBank cache.
 * parseGroup turns a packed record into an array of BaseSprite, and swapPayload exchanges bytes
 * inside the PLTE chunk of PNG data in place. The parser keeps its scratch tables (flags, codes,
 * values, keyHeader) in static fields reused on every call. findChunkSize leaves its position in
 * dataOffset for swapPayload to read right after.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
    private static final ResourceBank bankCache;
    /**
     * Created on the first parse. Indexes 0 to 15 come from the field mask, true where the bit is
     * clear; 16 to 19 come from the top four bits of the count word.
     */
    static boolean[] flags;
    static byte[] codes;
    static short[] values;
    private static char keyHeader;
    private static int dataOffset;
    
    private ResourceLoader() {
    }
    
    static {
        bankCache = new ResourceBank();
    }
    
    public static BaseSprite[] loadGroup(int id) {
        return loadGroupData(id, null);
    }
    
    public static BaseSprite[] loadGroupData(int id, byte[] extraData) {
        return parseGroup(id, extraData, openStream(id), null);
    }
    
    private static BaseSprite[] parseGroup(int id, byte[] extraData, DataInputStream stream, DataInputStream extraStream) {
        try {
            // The record's key keeps its own low 10 bits and takes the top 6 bits from id.
            ResourceLoader.keyHeader = (char)(stream.readChar() & 0x3FF | id & 0xFC00);
            stream.readByte();
            // The length word also counts the mask and count words, so a length of 100 leaves 96
            // data bytes.
            byte[] data = new byte[stream.readShort() - 4];
            char fieldMask = stream.readChar();
            char countBits = stream.readChar();
            stream.readFully(data);
            int bit = 0x8000;
            if(ResourceLoader.flags == null) {
                ResourceLoader.flags = new boolean[20];
                ResourceLoader.codes = new byte[10];
                ResourceLoader.values = new short[10];
            }
            for(int flagIndex = 0; flagIndex < 4; ++flagIndex) {
                ResourceLoader.flags[16 + flagIndex] = (countBits & bit) != 0;
                bit >>= 1;
            }
            // The low 12 bits are the sprite count, so at most 4095; e.g. 0x8003 gives 3 sprites
            // with flags[16] set.
            countBits = (char)(countBits & 0xFFF);
            for(int maskBit = 0; maskBit < 16; ++maskBit) {
                ResourceLoader.flags[maskBit] = (fieldMask >> maskBit & 1) == 0;
            }
            // code per field: 0 = absent, 1 = one byte, 2 = two bytes
            int wideFlag = 5;
            int codeIndex = 0;
            // Ten codes are built in three groups of 2, 4 and 4. A group is present when
            // flags[group] is true. Each member of a present group consumes the next flag from
            // index 5 on to choose two bytes over one, so width flags are used only by present
            // members, in order.
            for(int group = 0; group < 3; ++group) {
                for(int member = 0; member < (group == 0 ? 2 : 4); ++member) {
                    ResourceLoader.codes[codeIndex++] = ResourceLoader.flags[group] ? ResourceLoader.flags[wideFlag++] ? ((byte)2) : ((byte)1) : ((byte)0);
                }
            }

            int index;
            BaseSprite[] sprites = new BaseSprite[countBits];
            for(index = 0; index < countBits; ++index) {
                sprites[index] = new BaseSprite();
            }

            BaseSprite.initAll(sprites, ResourceLoader.keyHeader, extraData, extraStream);
            // fields are stored column by column, one entry per sprite
            for(index = 0; index < countBits; ++index) {
                // offset walks the columns: each field's column holds countBits entries of its
                // width, so sprite index's entry sits at the column start plus index << shift.
                // Adding (countBits - index) << shift afterwards lands on the next column. With 3
                // sprites, a one-byte field and then a two-byte field, sprite 1 reads byte 1 and
                // bytes 5 to 6.
                int offset = 0;
                int field = 0;
                while(field < ResourceLoader.values.length) {
                    int value = 0;
                    int shift = ResourceLoader.codes[field] - 1;
                    if(shift >= 0) {
                        offset += index << shift;
                        if(shift == 0) {
                            value = data[offset];
                            // One-byte values stay signed for fields 0, 1, 6 and 7 and read as 0
                            // to 255 for the rest. Two-byte values are read unsigned but wrap when
                            // stored as short.
                            if((field > 1) && (field != 6) && (field != 7)) {
                                value &= 0xFF;
                            }
                        }
                        else {
                            value = ((data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF);
                        }

                        offset += countBits - index << shift;
                    }

                    // Absent fields store 0 and do not move offset.
                    ResourceLoader.values[field] = (short)value;
                    ++field;
                }

                sprites[index].setData(ResourceLoader.values);
            }

            return sprites;
        }
        catch(Exception e) {
            return null;
        }
    }
    
    public static Image createImage(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }
    
    public static Image loadImage(int id, byte[] palette) {
        return ResourceLoader.bankCache.readImage(id, palette);
    }
    
    public static void swapPayload(byte[] data, int offset, byte[] payload) {
        // Does nothing without a payload. Otherwise it exchanges payload.length bytes starting at
        // the PLTE data with the payload, so data gains the new bytes and payload receives the old
        // ones. A second call with the same array restores the original.
        if(payload != null) {
            DataInputStream stream = openInputStream(data, offset, data.length - offset);
            try {
                // The swap happens only when a PLTE chunk appears before IDAT. An exception while
                // searching, such as reaching the end before either chunk, leaves both arrays
                // unchanged.
                if(ResourceLoader.findChunkSize(stream) != -1) {
                    int index = 0;
                    // dataOffset points at the PLTE data. With the 8-byte signature and a 13-byte
                    // IHDR before it, that is 8 + 25 + 8 = 41 bytes into the PNG.
                    int position = offset + ResourceLoader.dataOffset;
                    while(index < payload.length) {
                        byte swapped = data[position];
                        data[position++] = payload[index];
                        payload[index++] = swapped;
                    }
                }
            }
            catch(Exception e) {
            }
        }
    }
    
    // Walks PNG chunks and returns the PLTE chunk length, or -1 once IDAT is reached.
    private static int findChunkSize(DataInputStream stream) throws IOException {
        stream.skipBytes(8);
        ResourceLoader.dataOffset = 8;
        int size = -1;
        while(true) {
            int length = stream.readInt();
            int type = stream.readInt();
            // Counting the 8 header bytes before testing the type leaves dataOffset at the start
            // of the chunk's data when PLTE matches.
            ResourceLoader.dataOffset += 8;
            if(0x504C5445 == type) {
                size = length;
                break;
            }
            if(0x49444154 == type) {
                break;
            }
            // Skips the chunk data plus its 4-byte CRC to reach the next chunk header.
            stream.skipBytes(length + 4);
            ResourceLoader.dataOffset += length + 4;
        }
        
        return size;
    }
    
    public static byte[] loadBytes(int id) {
        return ResourceLoader.bankCache.readBytes(id);
    }
    
    public static DataInputStream openStream(int id) {
        DataInputStream stream = ResourceLoader.bankCache.openStream(id);
        if(stream.markSupported()) {
            // Marks the stream's starting point, with a read limit of 0, where marking is
            // supported.
            stream.mark(0);
        }
        return stream;
    }
    
    public static byte readFlag(int id) {
        return ResourceLoader.bankCache.getFlag(id);
    }
    
    public static int readLength(int id) {
        return ResourceLoader.bankCache.getSize(id);
    }
    
    public static void releaseCache() {
        ResourceLoader.bankCache.reset();
    }
    
    public static FrameSet loadFrameSet(int id) {
        return FrameSet.load(id);
    }

    public static DataInputStream openInputStream(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }
    
    public static FrameCursor openCursor(int id) {
        DataInputStream stream = ResourceLoader.openStream(id);
        int length = ResourceLoader.readLength(id);
        // The cursor pairs the stream with the resource's length taken from the cache.
        return new FrameCursor(stream, length);
    }
}
