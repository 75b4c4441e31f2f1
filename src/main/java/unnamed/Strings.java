/*
 * The string table: the language bank in Main.frameCursor. Banks 18432 to 18436 are the five
 * languages.
 */
package unnamed;

public class Strings {
    public void load(int bank) {
        Main.frameCursor = ResourceLoader.openCursor(bank);
    }

    public String get(int id) {
        return Main.frameCursor.readChars(id);
    }
}
