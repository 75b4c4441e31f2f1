package unnamed;

public class TextUtil {
    /** The largest index from from to to (both included) where text holds ch, or -1. */
    public static int findSeparator(String text, char ch, int from, int to) {
        int i = text.lastIndexOf(ch, to);
        return i >= from ? i : -1;
    }
}
