/*
 * A language bank: a count, then that many strings in modified UTF-8 (DataInput.readUTF).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class FrameCursor {
    private final String[] texts;

    public FrameCursor(DataInputStream stream, int length) {
        try {
            texts = new String[stream.readShort()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = stream.readUTF();
            }
        } catch (IOException e) {
            throw new RuntimeException("language bank of " + length + " bytes: " + e);
        }
    }

    public String readChars(int n) {
        return texts[n];
    }
}
