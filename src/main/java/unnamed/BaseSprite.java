/*
 * One record of a group (ResourceLoader.parseGroup): a rectangle cut from the image the
 * record's key names, drawn at an offset, with a bounds box. Field order of the record: 0
 * offsetX, 1 offsetY, 2 imageX, 3 imageY, 4 frameWidth, 5 frameHeight, 6 posX, 7 posY, 8
 * boundsWidth, 9 boundsHeight. A glyph reads 6 and 7 as code and subCode, 4 as width, 8 as
 * advance and 9 as metric. Flip bit 0x2 mirrors horizontally and 0x1 vertically.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BaseSprite extends SpriteBase {
    /** Alpha of the layer being painted; below 0xFF drawing goes through a TranslucentSprite. */
    static int drawAlpha = 0xFF;

    public Image image;
    public short offsetX, offsetY, imageX, imageY, frameWidth, frameHeight;
    public short posX, posY, boundsWidth, boundsHeight;
    public short code, subCode, advance, width, metric;
    private TranslucentSprite translucent;

    public static void initAll(BaseSprite[] sprites, int key, byte[] palette, DataInputStream extra) {
        Image image = null;
        try {
            image = ResourceLoader.loadImage(key, palette);
        } catch (RuntimeException e) {
            System.out.println("image " + key + " missing: " + e);
        }
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].image = image;
        }
    }

    public void setData(short[] v) {
        offsetX = v[0];
        offsetY = v[1];
        imageX = v[2];
        imageY = v[3];
        frameWidth = width = v[4];
        frameHeight = v[5];
        posX = code = v[6];
        posY = subCode = v[7];
        boundsWidth = advance = v[8];
        boundsHeight = metric = v[9];
    }

    public void copyTo(BaseSprite to) {
        to.image = image;
        to.offsetX = offsetX;
        to.offsetY = offsetY;
        to.imageX = imageX;
        to.imageY = imageY;
        to.frameWidth = frameWidth;
        to.frameHeight = frameHeight;
        to.posX = posX;
        to.posY = posY;
        to.boundsWidth = boundsWidth;
        to.boundsHeight = boundsHeight;
        to.code = code;
        to.subCode = subCode;
        to.advance = advance;
        to.width = width;
        to.metric = metric;
    }

    public int getKind() {
        return 0;
    }

    public int getFlipOffsetX(int flip) {
        return (flip & 0x2) == 0 ? offsetX : -(offsetX + frameWidth);
    }

    public int getFlipOffsetY(int flip) {
        return (flip & 0x1) == 0 ? offsetY : -(offsetY + frameHeight);
    }

    public void drawAt(Graphics g, int x, int y, int flip) {
        if (image == null || frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        if (drawAlpha < 0xFF && !isAlphaSupported()) {
            if (translucent == null) {
                translucent = (TranslucentSprite) asSprite();
            }
            translucent.setAlpha(drawAlpha);
            translucent.drawAt(g, x, y, flip);
            return;
        }
        int transform = Sprite.TRANS_NONE;
        if ((flip & 0x3) == 0x3) {
            transform = Sprite.TRANS_ROT180;
        } else if ((flip & 0x2) != 0) {
            transform = Sprite.TRANS_MIRROR;
        } else if ((flip & 0x1) != 0) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        }
        g.drawRegion(image, imageX, imageY, frameWidth, frameHeight, transform,
                x + getFlipOffsetX(flip), y + getFlipOffsetY(flip), Graphics.TOP | Graphics.LEFT);
    }

    public void drawOffset(Graphics g, int x, int y, int flip) {
        drawAt(g, x, y, flip);
    }

    public int getFrameWidth(int n) {
        return boundsWidth;
    }

    public int getFrameHeight(int n) {
        return boundsHeight;
    }

    public boolean isAlphaSupported() {
        return false;
    }

    /** A copy that can be drawn with alpha. */
    public BaseSprite asSprite() {
        return new TranslucentSprite(this);
    }

    public void setAlpha(int alpha) {
    }

    /** Frames given an index take it as their alpha. */
    public void setIndex(int index) {
        setAlpha(index);
    }

    /** Turns every frame of the table into one that can take alpha. */
    public static void resetAll(BaseSprite[] frames) {
        for (int i = 0; i < frames.length; i++) {
            frames[i] = frames[i].asSprite();
        }
    }

    /** Where pixel i of a w x h frame goes when flipped by bits, or i itself. */
    private static int flipped(int i, int w, int h, int bits) {
        int x = i % w, y = i / w;
        return ((bits & 0x1) != 0 ? h - 1 - y : y) * w + ((bits & 0x2) != 0 ? w - 1 - x : x);
    }

    public static void flip(int[] pixels, int w, int h, int bits) {
        for (int a = 0; a < w * h; a++) {
            int b = flipped(a, w, h, bits);
            if (a < b) {
                int t = pixels[a];
                pixels[a] = pixels[b];
                pixels[b] = t;
            }
        }
    }

    public static void flip(byte[] values, int w, int h, int bits) {
        for (int a = 0; a < w * h; a++) {
            int b = flipped(a, w, h, bits);
            if (a < b) {
                byte t = values[a];
                values[a] = values[b];
                values[b] = t;
            }
        }
    }
}
