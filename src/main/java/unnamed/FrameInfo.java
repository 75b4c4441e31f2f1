/*
 * Widths and heights of the frames one animation shows; an index past the end gives the last.
 */
package unnamed;

public class FrameInfo {
    private final int[] widths;
    private final int[] heights;

    FrameInfo(int[] widths, int[] heights) {
        this.widths = widths;
        this.heights = heights;
    }

    public int getWidth(int n) {
        return widths.length == 0 ? 0 : widths[Math.min(n, widths.length - 1)];
    }

    public int getHeight(int n) {
        return heights.length == 0 ? 0 : heights[Math.min(n, heights.length - 1)];
    }
}
