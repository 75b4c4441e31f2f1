/*
 * Runs the upgrade shop for the current world. loadPhase1 builds a background layer, loadPhase2
 * builds a board with one sprite per upgrade entry plus a cursor, and loadPhase3 adds the title,
 * price, money, level and description texts; each phase counts its steps down. refreshBoardFrames
 * picks each entry's frame from its default-level flag, its owned level and the money in stat 9.
 * That frame mod 4 then decides the info text and which dialog confirm opens. update sends keys to
 * the tutorial prompt, the upgrade dialog or the cursor, and a confirmed purchase saves the stats
 * and rebuilds the frames from the defaults.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class UpgradeScreen extends BaseMenuScene     {

    /**
     * Entry sprites 0 to 10, one for each levels index 1 to 11, then the cursor as sprite 11.
     */
    private SpriteLayer board;
    /**
     * The open upgrade dialog, or null; paint draws only this.
     */
    private TextLabel dialog;
    /**
     * Set while this screen's own dialog is up; update checks the static BaseMenuScene.dialogOpen
     * before it.
     */
    private boolean dialogOpen;
    private int  worldIndex;
    /**
     * Entry index from 0 to 10; the matching board sprite is cursor, and the matching levels and
     * stats index is cursor+1.
     */
    private int cursor =1;
    private int[] slotCounts;
    /**
     * Copy of the world's default levels: -1 hides an entry from the cursor, 1 and 3 mark shown
     * entries, and refreshBoardFrames replaces unlocked ones with the owned level.
     */
    private int[] levels;

    public UpgradeScreen() {
        worldIndex = Main.currentStage;
        dialogOpen = false;
        // Clears the font cache, loads fonts 1 to 5 and leaves font 1 selected; loadPhase3 switches
        // to font 3 and back.
        Main.fontManager.reset(0);
        for (int i=1; i<6; i++) {
           Main.fontManager.load(i);
        }
        Main.fontManager.setFont(1);

    }

    public void init() {
        super.init();
    }

    /**
     * stepTimer counts down from 12. Steps 12 to 9 and 7 to 2 each add one sprite, ten in all to
     * match allocate(10), and step 8 adds rectangles and moves sprite 2. Step 1 attaches the
     * layer, and each step reads only sprites added by an earlier step.
     */
    public void loadPhase1() {              
        int[] pos=new int[5];
        switch (stepTimer) {
            case 0:
                mainLayer = new SpriteLayer();
                mainLayer.setBackgroundEnabled(true);
                mainLayer.setBackgroundColor(0xfff4b4);
                stepTimer = 12;
                mainLayer.allocate(stepTimer - 2);
                break;
            case 1:
                addItem(mainLayer);
                stepTimer--;

                break;
            case 2:
                {
                 // Reads bounds entry 1 of sprite 4, which step 7 added; 1+currentStage*2 is the
                 // odd frame of the world's pair.
                 int[] rect = mainLayer.getSpriteBounds(4, 1);
                 mainLayer.addSprite(4102, 4098, 1+Main.currentStage*2, rect[0],
                        rect[1]);
                }
                stepTimer--;
                break;
            case 3:
                mainLayer.addSprite(20483, 20481, 6, 0, 0);
                stepTimer--;
                break;
            case 4:
                 mainLayer.addSprite(20483, 20481, 8, 240, 320);
                stepTimer--;
                break;
            case 5:
                mainLayer.addSprite(20483, 20481, 10, 0, mainLayer.getSpriteY(5));
                stepTimer--;
                break;
            case 6:
                {
                 int[] rect = mainLayer.getSpriteBounds(4, 0);
                mainLayer.addSprite(20483, 20481, 9, 0, rect[1]+rect[3]);
                }
                stepTimer--;
                break;
            case 7:
                {
                int[] rect = mainLayer.getSpriteBounds(3, 0);
                mainLayer.addSprite(20483, 20481, 3, 0, rect[1]+rect[3]);
                }
                stepTimer--;
                break;
            case 8:
                {
                // Both rectangles fill bounds entries 12 and 13 of sprite 3 with one colour, and
                // sprite 2 then sits just below entry 12.
                mainLayer.allocateRectangles(2);
                int[] rect = mainLayer.getSpriteBounds(3, 13);
                mainLayer.setRectangle(1, rect, 0xffe1cc);
                int[] rect2 = mainLayer.getSpriteBounds(3, 12);
                mainLayer.setRectangle(0,rect2, 0xffe1cc);
                mainLayer.setSpritePosition(2, rect2[0], rect2[1]+rect2[3]);
                }
                stepTimer--;
                break;
            case 9:
                mainLayer.addSprite(20483, 20481, 7, 0, 0);
                stepTimer--;
                break;
           case 10:
                mainLayer.addSprite(20483, 20481, 1, 0, 0);
                stepTimer--;
                break;
            case 11:
                mainLayer.addSprite(20483, 20481, 0, 0, 0);
                stepTimer--;
                break;
            case 12:
                mainLayer.addAnimatedSprite(20483, 20481, 1, 0, 0);
                stepTimer--;
                break;

        }

    }

    public void paint(Graphics g) {
        if (dialog!=null) {
            dialog.drawContent(g);
        }
    }

    public void loadPhase2() {
        // One icon set and one name set per world, so worldIndex must be below 8.
        int[] icons={5169, 6195, 7229, 8251, 9255, 10293, 11323, 6195};
        int[] names={5144, 6169, 7198, 8221, 9235, 10266, 11293, 6169};
        // index = 12 - stepTimer2, so steps 12 down to 2 add entry sprites 0 to 10, and step 1 adds
        // the cursor as sprite 11, the index onCursorMoved moves.
        int index=12-stepTimer2;
        switch (stepTimer2) {
            case 0:
               board = new SpriteLayer();
               stepTimer2 =12;
               // Twelve sprites: the eleven entries plus the cursor.
               board.allocate(stepTimer2);
               slotCounts = new int[stepTimer2];
               levels = new int[StageData.defaultLevels[worldIndex].length];
               for (int i=0;i<StageData.defaultLevels[worldIndex].length;i++) {
                 levels[i]=StageData.defaultLevels[worldIndex][i];
               }
               break;
            case 1:
               // initial cursor decoration
               pos = mainLayer.getSpriteBounds(6, cursor);
               board.addAnimatedSprite(20482, 20480, 0,
                     pos[0]+pos[2]/2,pos[1]+pos[3]/2);
               // Runs after steps 12 to 2 have added every entry sprite it sets frames on.
               refreshBoardFrames();
               addItem(board);
               stepTimer2--;
               break;
            default:
               pos = mainLayer.getSpriteBounds(6, index);
               // Frame 44 is the same placeholder that refreshBoardFrames gives entries whose flag
               // is neither 1 nor 3.
               board.addSprite(icons[worldIndex], names[worldIndex], 44, pos[0], pos[1]);
               stepTimer2--;
               break;

        }
    }
    
    public void loadPhase3() {
      // One description string id for each cursor entry from 0 to 10.
      int[] shopInfo={84, 81, 82, 83, 93, 84, 84, 84, 84, 85, 86};
      String levelText;
        // The text items are added in a fixed order that the later setTextAt calls depend on: 0
        // title, 1 price, 2 money, 3 level line.
        textLayer = new TextLabel();
        textLayer.setCapacity(5);
        pos=mainLayer.getSpriteBounds(3, 6);
        textLayer.addTextByIdWithWidth(68, pos[0], pos[1], pos[2]);
        textLayer.setItemFont(0, 1);
        
        Main.fontManager.setFont(3);
        pos = mainLayer.getSpriteBounds(5,2);
        // An owned level at or past the end of the price list has no next price, so the price item
        // is blank; levels already holds owned levels from loadPhase2 step 1.
        if (levels[cursor+1]>=StageData.upgradePrices[worldIndex][cursor+1].length)
        {
           textLayer.addText(" ", pos[0], pos[1]);
        }
        else {
           textLayer.addText(Main.strings.get(80)+StageData.upgradePrices[worldIndex][cursor+1][levels[cursor+1]], pos[0], pos[1]);
        }
       
        textLayer.setItemFont(1, 5);
        pos = mainLayer.getSpriteBounds(4, 2);
        textLayer.addText(""+Main.progress.stats[worldIndex][9], pos[0], pos[1]);
        textLayer.setItemFont(2, 4);
        pos = mainLayer.getSpriteBounds(5, 1);
        // Lifts the level line so its bottom meets the bottom of the bounds, using the height of
        // font 3 selected above.
        int y= pos[1]+pos[3]-Main.font.getHeight();
        levelText="(";
        if (levels[cursor+1]>=StageData.upgradePrices[worldIndex][cursor+1].length)
        {
           levelText=levelText+(Main.strings.get(88))+" )";
        }
        else {
           levelText=levelText+(Main.strings.get(87))+" "+Main.progress.stats[worldIndex][cursor+1]+")";
        }
        textLayer.addTextWithWidth(levelText, (pos[0]), y, pos[2]);
        textLayer.setItemFont(3, 3);
        pos = mainLayer.getSpriteBounds(5, 3);
        Main.fontManager.setFont(3);
        textLayer.layoutText(Main.strings.get(shopInfo[cursor]), pos[0], pos[1], pos[2], pos[3]);
        textLayer.setPriority(39);
        addItem(textLayer);
        Main.fontManager.setFont(1);
    }

    /**
     * Each entry has four frames starting at (i-1)*4, and frame mod 4 gives its state: 0 maxed, 1
     * affordable, 2 too dear, 3 locked. Frame 44 also gives 0. Example: flag 1, owned level 0,
     * prices {50, 120}, money 80: levels[2] becomes 0, and since 80 >= 50, sprite 1 gets frame 5.
     */
    private void refreshBoardFrames() {
       for (int i=1; i<levels.length; i++) {
          if (levels[i]!=1&&levels[i]!=3) {
             board.setSpriteFrame(i - 1, 44);
          } else {
             int locked=0;
             if (levels[i]==3) {
                // Flag 3 locks every entry except 10 and 11, and those unlock once this world's
                // progress is above unlockProgress.
                locked=(i==10||i==11?(Main.progress.progress[worldIndex]<=StageData.unlockProgress[worldIndex]?1:0):1);              
             }
             if (locked==1) {
                board.setSpriteFrame(i-1, (i-1)*4+3);
             }
             else {
                // Replaces the flag with the owned level, which is why purchaseUpgrade copies the
                // defaults back before calling this again.
                levels[i]=Main.progress.stats[worldIndex][i];
                if (levels[i]>=StageData.upgradePrices[worldIndex][i].length) {
                   board.setSpriteFrame(i-1, (i-1)*4);
                }
                else if (Main.progress.stats[worldIndex][9]>=StageData.upgradePrices[worldIndex][i][levels[i]]) {
                   board.setSpriteFrame(i-1, (i-1)*4+1);
                }
                else {
                   board.setSpriteFrame(i-1, (i-1)*4+2);
                }
             }
          }
       }
    }

    /**
     * Steps back with wraparound from 0 to 10, skipping entries whose level is -1; at least one
     * entry must not be -1 for the loop to end.
     */
    private void moveCursorUp() {
       cursor--;
          if (cursor<0) {
             cursor=10;
          }
          while (levels[cursor+1]==-1) {
             cursor--;
             if (cursor<0) {
                cursor=10;
             }
          }
    }

    /**
     * Same as moveCursorUp but stepping forward, wrapping from 10 to 0.
     */
    private void moveCursorDown() {
       cursor++;
       if (cursor>10) {
          cursor=0;
       }
       while (levels[cursor+1]==-1) {
          cursor++;
          if (cursor>10) {
             cursor=0;
          }
       }     
    }

    /**
     * Tutorial story steps 10 to 13 show prompt string 108+story; any other step closes the
     * prompt.
     */
    public void onConfirm() {
      switch (Main.progress.story) {
         case 10:
         case 11:
         case 12:
         case 13:
            setDialogOpen(true);
            showMessage(7, texts.get(108+Main.progress.story));
            break;
         default:
            setDialogOpen(false);
            break;
      }
    }
    
    public void onCursorMoved(int i) {
      // Centres cursor sprite 11 on bounds entry i of sprite 6, the spot loadPhase2 used for its
      // start.
      pos=mainLayer.getSpriteBounds(6, i);
      board.setSpritePosition(11,pos[0]+pos[2]/2,pos[1]+pos[3]/2);
      updateInfoText();
    }
    
    private void updateInfoText() {
      int[] shopInfo={84, 81, 82, 83, 93, 84, 84, 84, 84, 85, 86};
      String levelText="";
      pos=mainLayer.getSpriteBounds(5, 3);
      // Chooses the texts from the entry's state, which is its frame mod 4.
      switch (board.getSpriteFrameIndex(cursor)%4) {
         case 0:
            levelText="( "+Main.strings.get(88)+" )";
            textLayer.setTextAt(1, " ");
            textLayer.layoutText(Main.strings.get(shopInfo[cursor]),pos[0],pos[1],pos[2],pos[3]);
            break;
         case 3:
            textLayer.setTextAt(1, " ");
            // Only entries 9 and 10, the progress-gated ones, get an explanation; other locked
            // entries get an empty level line and keep the previous description.
            if (cursor==9||cursor==10) {
               levelText=" ";
               textLayer.layoutText(Main.strings.get(89),pos[0],pos[1],pos[2],pos[3]);
            }         
            break;
         default:
            levelText="( "+Main.strings.get(87)+" "+Main.progress.stats[worldIndex][cursor+1]+")";
            // The next price is indexed by the owned level that refreshBoardFrames stored in
            // levels.
            textLayer.setTextAt(1, Main.strings.get(80)+StageData.upgradePrices[worldIndex][cursor+1][levels[cursor+1]]);
            textLayer.layoutText(Main.strings.get(shopInfo[cursor]),pos[0],pos[1],pos[2],pos[3]);
            break;
      }
      textLayer.setTextAt(3, levelText);
      textLayer.setItemFont(3, 3);
    }

    /**
     * Only affordable (1) and too-dear (2) entries open a dialog; confirm does nothing on maxed or
     * locked entries.
     */
    private void openUpgradeDialog() {
       // offer upgrade
       int currentFrame = board.getSpriteFrameIndex(cursor)%4;
       if (currentFrame==1) {
          dialogOpen = true;
          dialog = new TextDialog();
          dialog.setCapacity(1);
          dialog.addTextById(68,0,0);
          dialog.setItemFont(0, 1);
          dialog.loadSprite(0);

          StringBuffer message=new StringBuffer();
          message.append("\n")
                .append(Main.strings.get(87)).append("(").append(Main.progress.stats[worldIndex][cursor+1]).append(") -> ")
                .append(Main.strings.get(87)).append("(").append(Main.progress.stats[worldIndex][cursor+1]+1).append(")");
          dialog.setText(message.toString());

          // Button ids that update matches: 39 only closes, and 38 closes and buys.
          int[] buttons = {39, 38};
          dialog.setItemCount(buttons.length);
          dialog.setItems(buttons);
          dialog.onShow();
          dialog.setPriority(50);
          dialog.setActive(true);
          addItem(dialog);
          trimItems();
          sortItems();
       }
       else if (currentFrame==2) {
          dialogOpen = true;
          dialog = new TextDialog();
          dialog.setCapacity(1);
          dialog.addTextById(68,0,0);
          dialog.setItemFont(0, 1);
          dialog.loadSprite(0);

          dialog.setText(texts.get(92));
          // 41 only closes.
          int[] buttons = {41};
          dialog.setItemCount(buttons.length);
          dialog.setItems(buttons);
          dialog.onShow();
          dialog.setPriority(50);
          dialog.setActive(true);
          addItem(dialog);
          trimItems();
          sortItems();
       }        
    }

    private void closeDialog() {
        // Removes the last item, which must be the dialog for this to close it.
        removeItem(items.length - 1);
        trimItems();
        sortItems();
        dialog.clearSprites();
        dialog = null;
        dialogOpen = false;
    }

    /**
     * The price is read before the level rises. Example: owned level 0, prices {50, 120}, money
     * 80: money drops to 30, the level becomes 1, and as a first level it raises stat 0 by one, up
     * to 5.
     */
    private void purchaseUpgrade() {
       //decrement money
       Main.progress.stats[worldIndex][9]-=StageData.upgradePrices[worldIndex][cursor+1][levels[cursor+1]];
       //increment level
       Main.progress.stats[worldIndex][cursor+1]+=1;
       // Entry 10 also changes the next world's stats 0 and 9, so worldIndex+1 must be a valid
       // world.
       if (cursor==10) {
          Main.progress.stats[worldIndex+1][0]++;
          if (worldIndex==4) {
             Main.progress.stats[worldIndex+1][9]+=60;
          }
          else {
             Main.progress.stats[worldIndex+1][9]+=1000;
          }
       }
       // first level of an entry raises the count in slot 0, capped at 5
       if (Main.progress.stats[worldIndex][cursor+1]==1) {
           Main.progress.stats[worldIndex][0]++;
           if (Main.progress.stats[worldIndex][0]>5) {
              Main.progress.stats[worldIndex][0]=5;
           }
       }
       Main.progress.saveStats();
       textLayer.setTextAt(2, ""+Main.progress.stats[worldIndex][9]);
       // The defaults are copied back because refreshBoardFrames had replaced them with owned
       // levels.
       for (int i=0;i<StageData.defaultLevels[worldIndex].length;i++) {
          levels[i]=StageData.defaultLevels[worldIndex][i];
       }
       refreshBoardFrames();
       updateInfoText();
    }

    public void update() {
        super.update();
        if (!loading) {
         // Runs once, because phase moves past 4 before the prompt update.
         if (GameProgress.tutorialOn&&phase==4) {
            phase++;
            onConfirm();
         }         
         // The tutorial prompt gets keys first, then this screen's dialog, then navigation; only
         // one branch runs per update.
         if (BaseMenuScene.dialogOpen) {
            checkConfirm();
         }
         else if (dialogOpen) {
            if (keys.isPressed(14) || keys.isPressed(18)) {
               dialog.onUp();
              }
              if (keys.isPressed(16) || keys.isPressed(17)) {
               dialog.onDown();
              }            
         
            if (keys.isPressed(15)) {
               switch (dialog.getSelectedItem()) {
                  case 39:
                  case 41:
                     closeDialog();
                     break;
                   case 38:
                     closeDialog();
                     purchaseUpgrade();
                     break;
               }
            }
        }
        else {
            // Up, down, confirm and leave are exclusive in one update, with up checked first.
            if (keys.isPressed(14) || keys.isPressed(18)) {
               moveCursorUp();
               onCursorMoved(cursor);
            }
            else if (keys.isPressed(16) || keys.isPressed(17)) {
               moveCursorDown();
               onCursorMoved(cursor);
            }
            else if (keys.isPressed(15)) {
               openUpgradeDialog();
            }
            else if (keys.isPressed(12)||keys.isPressed(22)||keys.isPressed(21)||keys.isPressed(19)) {
               keys.switchScene((short)3);
            }
        }
        }

    }
}
