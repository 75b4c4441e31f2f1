/*
 * Dialog that draws its item list with an icon beside each entry. loadSprite and onShow fetch the
 * icon frame set through LevelLoader only when it is not loaded yet, and take the anchor from that
 * icon. Once onShow has set locked, drawContent draws each item's icon and label in the boxes the
 * dialog sprite defines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextDialog extends TextLabel {
    public TextDialog() {
        super();
    }
    
    public void loadSprite(int id) {
        super.loadSprite(id);
        int[] rect = new int[5];
        this.sprite.getFrameBounds(0, rect, 1);
        this.hasSprite = true;
        // The icon set is loaded once. While iconId already holds 0x807, icon keeps whatever frame
        // drawContent last assigned, and the anchor comes from that frame.
        if(this.iconId != 0x807) {
            this.iconId = 0x807;
            LevelLoader.load(this.iconId, 0x803);
            this.iconGroupSlot = LevelLoader.groupIndex();
            this.iconFrameSetSlot = LevelLoader.frameSetIndex();
            this.icon = LevelLoader.frameSets[this.iconFrameSetSlot].getFrame(1);
        }
        
        this.setAnchor(this.icon.getWidth(0), this.icon.getHeight(0));
        // Loading a sprite starts the list at its first item, with no scrolling and no idle time.
        this.firstVisible = 0;
        this.selectedIndex = 0;
        this.savedY = 0;
        this.idleTicks = 0;
    }
    
    public void onShow() {
        this.locked = true;
        int[] rect = new int[5];
        this.sprite.getFrameBounds(0, rect, 2);
        if(this.iconId != 0x807) {
            this.iconId = 0x807;
            LevelLoader.load(this.iconId, 0x803);
            this.iconGroupSlot = LevelLoader.groupIndex();
            this.iconFrameSetSlot = LevelLoader.frameSetIndex();
            this.icon = LevelLoader.frameSets[this.iconFrameSetSlot].getFrame(1);
        }
        
        this.setAnchor(this.icon.getWidth(0), this.icon.getHeight(0));
    }
    
    public void drawContent(Graphics graphics) {
        graphics.setColor(0x82451A);
        super.drawContent(graphics);
        // Item boxes come from sprite rect item + 3, shifted by the dialog's position. The
        // selected item uses icon frame 1 and the others use frame 2. Sound 3 is requested on
        // every draw while locked.
        if(this.locked) {
            Main.audio.playSound(3);
            int[][] rects = new int[this.itemCount][5];
            for(int item = 0; item < this.itemCount; ++item) {
                this.sprite.getFrameBounds(0, rects[item], item + 3);
                rects[item][0] += this.spriteX;
                rects[item][1] += this.spriteY;
                if(item == this.selectedIndex) {
                    this.icon = LevelLoader.frameSets[this.iconFrameSetSlot].getFrame(1);
                }
                else {
                    this.icon = LevelLoader.frameSets[this.iconFrameSetSlot].getFrame(2);
                }

                this.icon.draw(graphics, rects[item][0], rects[item][1], 0);
                // The label is centered across anchorX and vertically within anchorY. An
                // anchorY of 30 with a 12-pixel font puts the text 9 pixels down.
                Main.font.drawString(graphics, Main.strings.get(this.items[item]), rects[item][0] + this.anchorX / 2, rects[item][1] + (this.anchorY - Main.font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
}
