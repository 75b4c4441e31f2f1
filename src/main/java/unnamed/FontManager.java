/*
 * The fonts by id (0 to 5). No glyph tables are shipped, so each BitmapFont draws with the system
 * font. setFont makes an id the current Main.font.
 */
package unnamed;

public class FontManager {
    private final BitmapFont[] fonts = new BitmapFont[6];

    public void load(int id) {
        if (fonts[id] == null) {
            fonts[id] = new BitmapFont();
        }
    }

    public void setFont(int id) {
        load(id);
        Main.font = fonts[id];
    }

    /** Drops the fonts from id on. */
    public void reset(int id) {
        for (int i = id; i < fonts.length; i++) {
            fonts[i] = null;
        }
    }
}
