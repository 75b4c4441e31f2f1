/*
 * A lookup from a character to its glyph record, which BitmapFont consults before its search.
 */
package unnamed;

public interface CharMap {
    Object get(char ch);
}
