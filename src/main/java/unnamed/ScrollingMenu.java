/*
 * Draws a vertical list of text items inside the label's area, each over a copy of one icon. The
 * icon sets the row size, and the row count and spacing follow from it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollingMenu extends TextLabel {
    
    public void onShow() {
        this.visible = true;
        // The icon set is loaded only on the first show; iconId records that it is present, so
        // later shows reuse the handles.
        if (this.iconId != 2053) {
            this.iconId = 2053;
            LevelLoader.load(this.iconId, 2049);
            this.iconGroupSlot = LevelLoader.groupIndex();
            this.iconFrameSetSlot = LevelLoader.frameSetIndex();
            this.icon = LevelLoader.frameSets[this.iconFrameSetSlot].getFrame(1);
        }
        this.setAnchor(this.icon.getWidth(1), this.icon.getHeight(1));
        // Rows are as tall as the icon and spread evenly: a 320-high area with 50-high icons gives
        // 6 rows and (320 - 300) / 7 = 2 pixels between them.
        this.visibleItems = this.areaHeight / this.anchorY;
        this.firstVisible = 0;
        this.selectedIndex = 0;
        this.marginX = (this.areaWidth - this.anchorX) / 2;
        this.itemSpacing = (this.areaHeight - this.anchorY * this.visibleItems) / (this.visibleItems + 1);
        this.savedX = 0;
        this.savedY = 0;
        this.idleTicks = 0;
    }
    
    public void drawContent(final Graphics graphics) {
        graphics.setColor(8537370);
        if (this.visible) {
            this.drawBackground(graphics, this.areaX, this.areaY, this.areaWidth, this.areaHeight);
            Main.fontManager.setFont(0);
            for (int i = 0; i < this.visibleItems; ++i) {
                if (i < this.itemCount) {
                    this.icon.draw(graphics, this.areaX + this.marginX, this.areaY + this.itemSpacing + (this.itemSpacing + this.anchorY) * i, 0);
                    // Each row's text is centred across the area's width and within the icon's
                    // height, and rows read items from firstVisible onward.
                    Main.font.drawString(graphics, Main.strings.get(this.items[this.firstVisible + i]), this.areaX + (this.areaWidth - Main.font.stringWidth(Main.strings.get(this.items[this.firstVisible + i]))) / 2, this.areaY + this.itemSpacing + (this.anchorY - Main.font.getHeight()) / 2 + (this.itemSpacing + this.anchorY) * i, Graphics.TOP | Graphics.LEFT);
                }
            }
            this.drawFrame(graphics);
        }
        super.drawContent(graphics);
    }
}
