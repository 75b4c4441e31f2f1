/*
 * Shows three kinds of text. Fixed strings are drawn at given points. A block of wrapped text can
 * scroll inside a box, optionally framed by a centred sprite. A list's selection moves with up and
 * down. Fixed strings live in parallel arrays that setCapacity sizes and the add methods fill in
 * order, while wrapped text comes from setText or layoutText. Up and down drive the list when
 * visible or locked is set; otherwise they scroll the text when a sprite is shown. drawContent
 * paints the sprite or box, then the wrapped text, then every fixed string.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends BaseLayer
{
    
    private int capacity;
    protected boolean hasSprite;
    protected boolean hidden;
    protected int spriteX;
    protected int spriteY;
    protected int spriteWidth;
    protected int spriteHeight;
    protected int textX;
    protected int textY;
    protected int textWidth;
    protected int textHeight;
    protected TextWrapper textLayout;
    protected int fontId;
    /**
     * lineCount is the wrapped line total and linesPerPage how many fit the box; scrollOffset
     * counts scroll steps and never passes lineCount - linesPerPage.
     */
    private int lineCount;
    private int linesPerPage;
    private int scrollOffset;
    protected int savedX;
    protected int savedY;
    private int spriteGroupSlot;
    private int spriteFrameSetSlot;
    protected Frame sprite;
    protected boolean visible;
    protected boolean locked;
    protected boolean scrollingText;
    protected int areaX;
    protected int areaY;
    protected int areaWidth;
    protected int areaHeight;
    protected int anchorX;
    protected int anchorY;
    /**
     * positions, widths, heights, fontIds and texts are per-item arrays indexed 0 to capacity - 1;
     * count says how many are filled and drawn.
     */
    private int[][] positions;
    private int[] widths;
    private int[] heights;
    private int[] fontIds;
    private int count;
    private String[] texts;
    protected int itemCount;
    protected int iconGroupSlot;
    protected int iconFrameSetSlot;
    protected Frame icon;
    protected int iconId;
    protected int[] items;
    protected int firstVisible;
    protected int marginX;
    protected int itemSpacing;
    protected int idleTicks;
    protected int visibleItems;
    protected int selectedIndex;
    
    public TextLabel() {
        this.capacity = 0;
        this.hasSprite = false;
        this.hidden = false;
        this.visible = false;
        this.locked = false;
        this.scrollingText = false;
        this.areaX = 0;
        this.areaY = 0;
        // The area starts as the whole 240 by 320 screen until setArea or loadSprite narrows it.
        this.areaWidth = 240;
        this.areaHeight = 320;
        this.anchorX = 0;
        this.anchorY = 0;
        this.count = 0;
        this.focused = true;
        this.iconId = 0;
        this.fontId = 3;
    }
    
    public void setCapacity(final int capacity) {
        // Reallocating drops any items already added, and count restarts at 0.
        this.capacity = capacity;
        this.positions = new int[this.capacity][2];
        this.texts = new String[this.capacity];
        this.widths = new int[this.capacity];
        this.heights = new int[this.capacity];
        this.fontIds = new int[this.capacity];
        for (int i = 0; i < this.capacity; ++i) {
            this.widths[i] = 0;
            this.heights[i] = 0;
            this.fontIds[i] = 0;
        }
        this.count = 0;
    }
    
    public void addTextById(int textId, int x, int y) {
        // Items beyond capacity are dropped without notice.
        if (this.count < this.capacity) {
            this.texts[this.count] = Main.strings.get(textId);
            this.positions[this.count][0] = x;
            this.positions[this.count][1] = y;
            ++this.count;
        }
    }
    
    public void addText(String text, int x, int y) {
        if (this.count < this.capacity) {
            this.texts[this.count] = text;
            this.positions[this.count][0] = x;
            this.positions[this.count][1] = y;
            ++this.count;
        }
    }
    
    public void addTextByIdWithWidth(int textId, int x, int y, int width) {
        if (this.count < this.capacity) {
            // The width goes into the slot count points at before the delegated add stores the
            // text and moves count on, so this order keeps width and text on the same item.
            this.widths[this.count] = width;
            this.addTextById(textId, x, y);
        }
    }
    
    public void addTextWithWidth(String text, int x, int y, int width) {
        if (this.count < this.capacity) {
            this.widths[this.count] = width;
            this.addText(text, x, y);
        }
    }
    
    public void addTextByIdWithSize(int textId, int x, int y, int width, int height) {
        if (this.count < this.capacity) {
            this.heights[this.count] = height;
            this.addTextByIdWithWidth(textId, x, y, width);
        }
    }
    
    public void addTextWithSize(String text, int x, int y, int width, int height) {
        if (this.count < this.capacity) {
            this.heights[this.count] = height;
            this.addTextWithWidth(text, x, y, width);
        }
    }
    
    public void setItemFont(int index, int fontId) {
        // Any index below capacity is accepted, including ones not yet filled.
        this.fontIds[index] = fontId;
    }
    
    public void setTextAt(int index, String text) {
        // Text stored at or past count is kept but not drawn, because drawContent loops only up to
        // count.
        if (index < this.capacity) {
            this.texts[index] = text;
        }
    }
    
    public void setTextAtWithBounds(int index, String text, int x, int y, int width) {
        this.setTextAt(index, text);
        if (index < this.capacity) {
            this.positions[index][0] = x;
            this.positions[index][1] = y;
            this.widths[index] = width;
        }
    }
    
    public void setTextAtWithSize(int index, String text, int x, int y, int width, int height) {
        this.setTextAtWithBounds(index, text, x, y, width);
        if (index < this.capacity) {
            this.heights[index] = height;
        }
    }
    
    public void loadSprite(int frame) {
        // The frame set is loaded once, while sprite is still null; later calls only pick the
        // frame from it.
        if (this.sprite == null) {
            LevelLoader.load(2055, 2051);
            this.spriteGroupSlot = LevelLoader.groupIndex();
            this.spriteFrameSetSlot = LevelLoader.frameSetIndex();
        }
        this.sprite = LevelLoader.frameSets[this.spriteFrameSetSlot].getFrame(frame);
        int[] box = new int[5];
        // The box filled for argument 1 places the text area relative to the sprite. A 200 by 100
        // sprite is centred at (20, 110), so a box at (10, 8) starts the text at (30, 118).
        this.sprite.getFrameBounds(0, box, 1);
        this.spriteWidth = this.sprite.getWidth(0);
        this.spriteHeight = this.sprite.getHeight(0);
        this.spriteX = (240 - this.spriteWidth) / 2;
        this.spriteY = (320 - this.spriteHeight) / 2;
        this.hasSprite = true;
        this.textX = box[0] + this.spriteX;
        this.textY = box[1] + this.spriteY;
        this.textWidth = box[2];
        this.textHeight = box[3];
        this.setArea(this.textX, this.textY, this.textWidth, this.textHeight);
        // With exactly one item, the box for argument 0 becomes that item's point and size, so
        // drawContent centres it there when the box has a size.
        if (this.capacity == 1) {
            this.sprite.getFrameBounds(0, box, 0);
            this.positions[0][0] = this.spriteX + box[0];
            this.positions[0][1] = this.spriteY + box[1];
            this.widths[0] = box[2];
            this.heights[0] = box[3];
        }
    }
    
    public void setFontId(final int fontId) {
        this.fontId = fontId;
    }
    
    public void setText(String text) {
        this.savedX = this.textX;
        this.savedY = this.textY;
        this.scrollOffset = 0;
        // Wraps to textWidth in the label's font, and limits linesPerPage to what fits. A 100-high
        // box with 20-pixel lines holds 5, but text of only 3 lines gives 3.
        Main.fontManager.setFont(this.fontId);
        this.textLayout = new TextWrapper(this.renderer);
        this.textLayout.layout(Main.font, text, this.textWidth);
        this.lineCount = this.textLayout.getLineCount();
        this.linesPerPage = ((this.textLayout.getLineCount() >= this.textHeight / this.textLayout.getLineSpacing()) ? (this.textHeight / this.textLayout.getLineSpacing()) : this.lineCount);
    }
    
    public void layoutText(String text, int textX, int textY, int textWidth, int textHeight) {
        this.textX = textX;
        this.textY = textY;
        this.textWidth = textWidth;
        this.textHeight = textHeight;
        this.savedX = textX;
        this.savedY = textY;
        this.scrollOffset = 0;
        // Unlike setText, no font is selected here, so wrapping uses whatever font
        // Main.fontManager last set.
        this.textLayout = new TextWrapper(this.renderer);
        this.textLayout.layout(Main.font, text, this.textWidth);
        this.lineCount = this.textLayout.getLineCount();
        this.linesPerPage = ((this.textLayout.getLineCount() >= this.textHeight / this.textLayout.getLineSpacing()) ? (this.textHeight / this.textLayout.getLineSpacing()) : this.lineCount);
    }
    
    public void drawText(final Graphics graphics) {
        Main.fontManager.setFont(this.fontId);
        if (this.textLayout != null) {
            if (this.scrollingText) {
                // In scrolling mode the drawing y moves up by one font height per scroll step.
                this.textLayout.paintText(graphics, this.textX, this.textY - this.scrollOffset * Main.font.getHeight(), Graphics.LEFT);
            }
            else {
                this.textLayout.paintText(graphics, this.textX, this.textY, Graphics.LEFT);
            }
        }
    }
    
    public void setItemCount(final int itemCount) {
        this.itemCount = itemCount;
        this.items = new int[this.itemCount];
    }
    
    public void setArea(final int areaX, final int areaY, final int areaWidth, final int areaHeight) {
        this.areaX = areaX;
        this.areaY = areaY;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
    }
    
    public void setItems(final int[] items) {
        this.items = items;
    }
    
    public void setAnchor(final int anchorX, final int anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }
    
    public void onShow() {
    }
    
    public void onTick() {
    }
    
    public void onUp() {
        // Keys act only with focus, and any key resets idleTicks. visible or locked means list
        // mode; otherwise the keys scroll the wrapped text when a sprite frames it.
        if (this.focused) {
            this.idleTicks = 0;
            if (this.visible || this.locked) {
                this.selectPrevItem();
            }
            else if (this.hasSprite) {
                this.scrollTextUp();
            }
        }
    }
    
    public void onDown() {
        if (this.focused) {
            this.idleTicks = 0;
            if (this.visible || this.locked) {
                this.selectNextItem();
            }
            else if (this.hasSprite) {
                this.scrollTextDown();
            }
        }
    }
    
    public void scrollTextUp() {
        if (this.focused && this.scrollOffset > 0) {
            --this.scrollOffset;
        }
    }
    
    public void scrollTextDown() {
        // Scrolling stops once the last page shows the last line: with 8 lines and 5 per page,
        // scrollOffset reaches at most 3.
        if (this.focused && this.scrollOffset + this.linesPerPage + 1 <= this.lineCount) {
            ++this.scrollOffset;
        }
    }
    
    public void selectNextItem() {
        if (this.focused) {
            ++this.selectedIndex;
            // Moving past the last item wraps to the top and resets the window. Otherwise the
            // window slides one row when the selection passes its last visible row.
            if (this.selectedIndex >= this.itemCount) {
                this.selectedIndex = 0;
                this.firstVisible = 0;
            }
            else if (this.selectedIndex - this.firstVisible >= this.visibleItems) {
                ++this.firstVisible;
            }
        }
    }
    
    public void selectPrevItem() {
        if (this.focused) {
            final int prev = this.selectedIndex - 1;
            if (prev < 0) {
                this.selectedIndex = this.itemCount - 1;
                // Wrapping from the top selects the last item and puts it on the bottom row. 10
                // items with 4 rows give selectedIndex 9 and firstVisible 6; 3 items with 4 rows
                // give firstVisible 0.
                this.firstVisible = ((this.visibleItems < this.itemCount) ? (this.selectedIndex - (this.visibleItems - 1)) : (this.selectedIndex - (this.itemCount - 1)));
            }
            else if (this.selectedIndex == this.firstVisible) {
                this.selectedIndex = prev;
                this.firstVisible = prev;
            }
            else {
                this.selectedIndex = prev;
            }
        }
    }
    
    public void update() {
        this.onTick();
    }
    
    public void onHide() {
    }
    
    public int getSelectedItem() {
        // Returns the stored item id, not its index, or -1 without focus or items.
        if (this.focused && this.items != null) {
            return this.items[this.selectedIndex];
        }
        return -1;
    }
    
    public void drawContent(final Graphics graphics) {
        graphics.setColor(8537370);
        if (this.hasSprite) {
            // hasSprite stays true after clearSprites or release drop the sprite, so a filled and
            // outlined box of the old size is drawn in its place.
            if (this.sprite == null) {
                graphics.setColor(8537370);
                graphics.fillRect(this.spriteX, this.spriteY, this.spriteWidth, this.spriteHeight);
                graphics.setColor(16774324);
                graphics.drawRect(this.spriteX, this.spriteY, this.spriteWidth, this.spriteHeight);
            }
            else {
                this.sprite.draw(graphics, this.spriteX, this.spriteY, 0);
            }
            this.drawBackground(graphics, this.spriteX, this.spriteY, this.spriteWidth, this.spriteHeight);
            graphics.setColor(8537370);
            this.drawText(graphics);
            this.drawFrame(graphics);
        }
        else if (this.textLayout != null) {
            this.drawBackground(graphics, this.textX, this.textY, this.textWidth, this.textHeight);
            graphics.setColor(8537370);
            this.drawText(graphics);
            this.drawFrame(graphics);
        }
        for (int i = 0; i < this.count; ++i) {
            Main.fontManager.setFont(this.fontIds[i]);
            if (this.heights[i] > 0) {
                if (this.widths[i] > 0) {
                    // With both width and height set, the text is centred in that box: width 100
                    // and text 40 wide start it 30 pixels in.
                    Main.font.drawString(graphics, this.texts[i], this.positions[i][0] + (this.widths[i] - Main.font.stringWidth(this.texts[i])) / 2, this.positions[i][1] + (this.heights[i] - Main.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    Main.font.drawString(graphics, this.texts[i], this.positions[i][0], this.positions[i][1] + (this.heights[i] - Main.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
            }
            else if (this.widths[i] > 0) {
                Main.font.drawString(graphics, this.texts[i], this.positions[i][0] + (this.widths[i] - Main.font.stringWidth(this.texts[i])) / 2, this.positions[i][1], Graphics.TOP | Graphics.LEFT);
            }
            else {
                Main.font.drawString(graphics, this.texts[i], this.positions[i][0], this.positions[i][1], Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    public void drawBackground(Graphics graphics, int x, int y, int width, int height) {
        this.renderer.drawBackground(graphics, x, y, width, height);
    }
    
    public void drawFrame(final Graphics graphics) {
        this.renderer.drawFrame(graphics);
    }
    
    /**
     * Hands both frame sets back to LevelLoader and clears the handles, so the next loadSprite
     * loads its set again.
     */
    public void clearSprites() {
        if (this.sprite != null) {
            this.sprite = null;
            LevelLoader.unload(this.spriteGroupSlot, this.spriteFrameSetSlot);
            this.spriteGroupSlot = -1;
            this.spriteFrameSetSlot = -1;
        }
        if (this.icon != null) {
            this.icon = null;
            LevelLoader.unload(this.iconGroupSlot, this.iconFrameSetSlot);
            this.iconGroupSlot = -1;
            this.iconFrameSetSlot = -1;
        }
    }
    
    /**
     * Only drops the references and marks the handles -1, without calling LevelLoader.unload.
     */
    public void release() {
        if (this.sprite != null) {
            this.sprite = null;
            this.spriteGroupSlot = -1;
            this.spriteFrameSetSlot = -1;
        }
        if (this.icon != null) {
            this.icon = null;
            this.iconGroupSlot = -1;
            this.iconFrameSetSlot = -1;
        }
    }
}
