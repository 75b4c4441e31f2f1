package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Upgrade shop for the current world. Cursor value c, from 0 to 10, selects board sprite c and
 * entry levels[c + 1]. stats[world][9] holds the money and stats[world][c + 1] the bought level.
 */
public class UpgradeScreen extends BaseMenuScene     {

    private Key keyState;
    private SpriteLayer board;
    private TextLabel dialog;
    private boolean dialogOpen;
    private int  worldIndex;
    private int cursor =1;
    private int[] slotCounts;
    private int[] levels;

    public UpgradeScreen() {

        keyState = Key.shared;
        worldIndex = GameState.currentWorld;
        dialogOpen = false;
        // Clears the font cache, loads fonts 1 to 5 and leaves font 1 selected; buildText switches
        // to font 3 and back.
        GameState.fontCache.reset(0);
        for (int i=1; i<6; i++) {
           GameState.fontCache.load(i);
        }
        GameState.fontCache.select(1);

    }

    public void init() {
        super.init();
    }

    public void updateScene() {              
        int[] pos=new int[5];
        switch (loadStep) {
            case 0:
                background = new SpriteLayer();
                background.setBackgroundEnabled(true);
                background.setBackgroundColor(0xfff4b4);
                // Counts down from 12. Steps 12 to 9 and 7 to 2 each add one sprite, ten in all,
                // matching allocate(10); step 8 adds none.
                loadStep = 12;
                background.allocate(loadStep - 2);
                break;
            case 1:
                addLayer(background);
                loadStep--;

                break;
            case 2:
                {
                 // Sprite 4 is added at step 7, so this step must come after it.
                 int[] rect = background.getSpriteBounds(4, 1);
                 background.addSprite(4102, 4098, 1+GameState.currentWorld*2, rect[0],
                        rect[1]);
                }
                loadStep--;
                break;
            case 3:
                background.addSprite(20483, 20481, 6, 0, 0);
                loadStep--;
                break;
            case 4:
                 background.addSprite(20483, 20481, 8, 240, 320);
                loadStep--;
                break;
            case 5:
                // Sprite 5 is added at step 6.
                background.addSprite(20483, 20481, 10, 0, background.getSpriteY(5));
                loadStep--;
                break;
            case 6:
                {
                 int[] rect = background.getSpriteBounds(4, 0);
                background.addSprite(20483, 20481, 9, 0, rect[1]+rect[3]);
                }
                loadStep--;
                break;
            case 7:
                {
                int[] rect = background.getSpriteBounds(3, 0);
                background.addSprite(20483, 20481, 3, 0, rect[1]+rect[3]);
                }
                loadStep--;
                break;
            case 8:
                {
                // Two fill rectangles come from sprite 3's bounds, then sprite 2 moves to just
                // below rectangle 0.
                background.allocateRectangles(2);
                int[] rect = background.getSpriteBounds(3, 13);
                background.setRectangle(1, rect, 0xffe1cc);
                int[] rect2 = background.getSpriteBounds(3, 12);
                background.setRectangle(0,rect2, 0xffe1cc);
                background.setSpritePosition(2, rect2[0], rect2[1]+rect2[3]);
                }
                loadStep--;
                break;
            case 9:
                background.addSprite(20483, 20481, 7, 0, 0);
                loadStep--;
                break;
           case 10:
                background.addSprite(20483, 20481, 1, 0, 0);
                loadStep--;
                break;
            case 11:
                background.addSprite(20483, 20481, 0, 0, 0);
                loadStep--;
                break;
            case 12:
                background.addAnimatedSprite(20483, 20481, 1, 0, 0);
                loadStep--;
                break;

        }

    }

    public void paint(Graphics g) {
        if (dialog!=null) {
            dialog.draw(g);
        }
    }

    public void buildScene() {
        int[] icons={5169, 6195, 7229, 8251, 9255, 10293, 11323, 6195};
        int[] names={5144, 6169, 7198, 8221, 9235, 10266, 11293, 6169};
        // index = 12 - buildStep, so steps 12 down to 2 add entry sprites 0 to 10, and step 1 adds
        // the cursor as sprite 11, the index onCursorMoved moves.
        int index=12-buildStep;
        switch (buildStep) {
            case 0:
               board = new SpriteLayer();
               // Setting 12 without decrementing makes the next call run step 12.
               buildStep =12;
               board.allocate(buildStep);
               slotCounts = new int[buildStep];
               // levels is an element copy, so refreshBoardFrames can overwrite it without
               // touching StageData.
               levels = new int[StageData.defaultLevels[worldIndex].length];
               for (int i=0;i<StageData.defaultLevels[worldIndex].length;i++) {
                 levels[i]=StageData.defaultLevels[worldIndex][i];
               }
               break;
            case 1:
               // initial cursor decoration
               bounds = background.getSpriteBounds(6, cursor);
               board.addAnimatedSprite(20482, 20480, 0,
                     bounds[0]+bounds[2]/2,bounds[1]+bounds[3]/2);
               refreshBoardFrames();
               addLayer(board);
               buildStep--;
               break;
            default:
               bounds = background.getSpriteBounds(6, index);
               board.addSprite(icons[worldIndex], names[worldIndex], 44, bounds[0], bounds[1]);
               buildStep--;
               break;

        }
    }
    
    public void buildText() {
      int[] shopInfo={84, 81, 82, 83, 93, 84, 84, 84, 84, 85, 86};
      String tmp=new String();
        infoText = new TextLabel();
        infoText.setStyle(5);
        bounds=background.getSpriteBounds(3, 6);
        // Item order is 0 label, 1 price, 2 money, 3 level text; updateInfoText and
        // purchaseUpgrade write items by these numbers.
        infoText.addLabelInWidth(68, bounds[0], bounds[1], bounds[2]);
        infoText.setItemStyle(0, 1);
        
        GameState.fontCache.select(3);
        bounds = background.getSpriteBounds(5,2);
        // An entry whose level has reached the end of its price list shows no price, and text 88
        // in place of the level.
        if (levels[cursor+1]>=StageData.upgradePrices[worldIndex][cursor+1].length)
        {
           infoText.addText(" ", bounds[0], bounds[1]);
        }
        else {
           infoText.addText(GameState.texts.get(80)+StageData.upgradePrices[worldIndex][cursor+1][levels[cursor+1]], bounds[0], bounds[1]);
        }
       
        infoText.setItemStyle(1, 5);
        bounds = background.getSpriteBounds(4, 2);
        infoText.addText(""+GameState.save.stats[worldIndex][9], bounds[0], bounds[1]);
        infoText.setItemStyle(2, 4);
        bounds = background.getSpriteBounds(5, 1);
        // Item 3 sits one font height above the bottom of its bounds.
        int y= bounds[1]+bounds[3]-GameState.font.getHeight();
        tmp=("(");
        if (levels[cursor+1]>=StageData.upgradePrices[worldIndex][cursor+1].length)
        {
           tmp=tmp+(GameState.texts.get(88))+" )";
        }
        else {
           tmp=tmp+(GameState.texts.get(87))+" "+GameState.save.stats[worldIndex][cursor+1]+")";
        }
        infoText.addTextInWidth(tmp, (bounds[0]), y, bounds[2]);
        infoText.setItemStyle(3, 3);
        bounds = background.getSpriteBounds(5, 3);
        GameState.fontCache.select(3);
        infoText.addParagraph(GameState.texts.get(shopInfo[cursor]), bounds[0], bounds[1], bounds[2], bounds[3]);
        infoText.setCommand(39);
        addLayer(infoText);
        GameState.fontCache.select(1);
    }

    /**
     * The frame for entry i is (i - 1) * 4 + k. k is 0 when fully bought, 1 when the next level is
     * affordable, 2 when it is not, and 3 when locked. Entries whose default is neither 1 nor 3
     * get frame 44, which reads as k = 0 elsewhere.
     */
    private void refreshBoardFrames() {
       for (int i=1; i<levels.length; i++) {
          if (levels[i]!=1&&levels[i]!=3) {
             board.setSpriteFrame(i - 1, 44);
          } else {
             int itheta=0;
             if (levels[i]==3) {
                // Type 3 is always locked except for entries 10 and 11, which unlock once save
                // progress passes unlockProgress for this world.
                itheta=(i==10||i==11?(GameState.save.progress[worldIndex]<=StageData.unlockProgress[worldIndex]?1:0):1);              
             }
             if (itheta==1) {
                board.setSpriteFrame(i-1, (i-1)*4+3);
             }
             else {
                // From here levels[i] holds the bought level, not the type code; purchaseUpgrade
                // recopies the defaults before refreshing again.
                levels[i]=GameState.save.stats[worldIndex][i];
                if (levels[i]>=StageData.upgradePrices[worldIndex][i].length) {
                   board.setSpriteFrame(i-1, (i-1)*4);
                }
                else if (GameState.save.stats[worldIndex][9]>=StageData.upgradePrices[worldIndex][i][levels[i]]) {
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
     * Wraps within 0 to 10 and skips entries equal to -1. At least one of levels[1..11] must
     * differ from -1, or the loop never ends.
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

    public void resetSelection() {
      switch (GameState.save.story) {
         case 10:
         case 11:
         case 12:
         case 13:
            setPromptVisible(true);
            showPrompt(7, strings.get(108+GameState.save.story));
            break;
         default:
            setPromptVisible(false);
            break;
      }
    }
    
    public void onCursorMoved(int i) {
      bounds=background.getSpriteBounds(6, i);
      board.setSpritePosition(11,bounds[0]+bounds[2]/2,bounds[1]+bounds[3]/2);
      updateInfoText();
    }
    
    private void updateInfoText() {
      int[] shopInfo={84, 81, 82, 83, 93, 84, 84, 84, 84, 85, 86};
      String tmp=new String();
      bounds=background.getSpriteBounds(5, 3);
      // Branches on the k part of the entry's frame, as set by refreshBoardFrames.
      switch (board.getSpriteFrameIndex(cursor)%4) {
         case 0:
            tmp="( "+GameState.texts.get(88)+" )";
            infoText.setItemText(1, " ");
            infoText.addParagraph(GameState.texts.get(shopInfo[cursor]),bounds[0],bounds[1],bounds[2],bounds[3]);
            break;
         case 3:
            infoText.setItemText(1, " ");
            // Locked entries other than 9 and 10 keep the previous paragraph and set item 3 to an
            // empty string.
            if (cursor==9||cursor==10) {
               tmp=" ";
               infoText.addParagraph(GameState.texts.get(89),bounds[0],bounds[1],bounds[2],bounds[3]);
            }         
            break;
         default:
            tmp="( "+GameState.texts.get(87)+" "+GameState.save.stats[worldIndex][cursor+1]+")";
            infoText.setItemText(1, GameState.texts.get(80)+StageData.upgradePrices[worldIndex][cursor+1][levels[cursor+1]]);
            infoText.addParagraph(GameState.texts.get(shopInfo[cursor]),bounds[0],bounds[1],bounds[2],bounds[3]);
            break;
      }
      infoText.setItemText(3, tmp);
      infoText.setItemStyle(3, 3);
    }

    private void openUpgradeDialog() {
       // offer upgrade
       int currentFrame = board.getSpriteFrameIndex(cursor)%4;
       if (currentFrame==1) {
          dialogOpen = true;
          dialog = new TextDialog();
          dialog.setStyle(1);
          dialog.addLabel(68,0,0);
          dialog.setItemStyle(0, 1);
          dialog.setFocus(0);

          StringBuffer message=new StringBuffer();
          message.append("\n")
                .append(GameState.texts.get(87)).append("(").append(GameState.save.stats[worldIndex][cursor+1]).append(") -> ")
                .append(GameState.texts.get(87)).append("(").append(GameState.save.stats[worldIndex][cursor+1]+1).append(")");
          dialog.setText(message.toString());

          int[] buttons = {39, 38};
          dialog.setButtonCount(buttons.length);
          dialog.setButtons(buttons);
          dialog.layout();
          dialog.setCommand(50);
          dialog.setModal(true);
          addLayer(dialog);
          hideCursor();
          showCursor();
       }
       else if (currentFrame==2) {
          dialogOpen = true;
          dialog = new TextDialog();
          dialog.setStyle(1);
          dialog.addLabel(68,0,0);
          dialog.setItemStyle(0, 1);
          dialog.setFocus(0);

          dialog.setText(strings.get(92));
          int[] buttons = {41};
          dialog.setButtonCount(buttons.length);
          dialog.setButtons(buttons);
          dialog.layout();
          dialog.setCommand(50);
          dialog.setModal(true);
          addLayer(dialog);
          hideCursor();
          showCursor();
       }        
    }

    private void closeDialog() {
        selectItem(menuItems.length - 1);
        hideCursor();
        showCursor();
        dialog.dispose();
        dialog = null;
        dialogOpen = false;
    }

    /**
     * levels[cursor + 1] still holds the level before this purchase, so it indexes the price being
     * paid.
     */
    private void purchaseUpgrade() {
       //decrement money
       GameState.save.stats[worldIndex][9]-=StageData.upgradePrices[worldIndex][cursor+1][levels[cursor+1]];
       //increment level
       GameState.save.stats[worldIndex][cursor+1]+=1;
       // Buying the last entry bumps the next world's slot 0 and grants it 60 money when this is
       // world 4, or 1000 otherwise. stats needs a row for worldIndex + 1.
       if (cursor==10) {
          GameState.save.stats[worldIndex+1][0]++;
          if (worldIndex==4) {
             GameState.save.stats[worldIndex+1][9]+=60;
          }
          else {
             GameState.save.stats[worldIndex+1][9]+=1000;
          }
       }
       // first level of an entry raises the count in slot 0, capped at 5
       if (GameState.save.stats[worldIndex][cursor+1]==1) {
           GameState.save.stats[worldIndex][0]++;
           if (GameState.save.stats[worldIndex][0]>5) {
              GameState.save.stats[worldIndex][0]=5;
           }
       }
       GameState.save.saveStats();
       infoText.setItemText(2, ""+GameState.save.stats[worldIndex][9]);
       // The refresh overwrote levels with bought levels, so the type codes must be restored
       // first.
       for (int i=0;i<StageData.defaultLevels[worldIndex].length;i++) {
          levels[i]=StageData.defaultLevels[worldIndex][i];
       }
       refreshBoardFrames();
       updateInfoText();
    }

    public void updateFrame() {
        super.updateFrame();
        if (!paused) {
         // Runs once, because tutorialStep moves past 4 before the prompt update.
         if (GameProgress.soundOn&&tutorialStep==4) {
            tutorialStep++;
            resetSelection();
         }         
         if (BaseMenuScene.helpShown) {
            handleInput();
         }
         else if (dialogOpen) {
            if (keyState.isPressed(14) || keyState.isPressed(18)) {
               dialog.selectionUp();
              }
              if (keyState.isPressed(16) || keyState.isPressed(17)) {
               dialog.selectionDown();
              }            
         
            if (keyState.isPressed(15)) {
               switch (dialog.getSelectedButton()) {
                  case 39:
                  case 41:
                     closeDialog();
                     break;
                   // The dialog closes before the purchase updates the info text and board.
                   case 38:
                     closeDialog();
                     purchaseUpgrade();
                     break;
               }
            }
        }
        else {
            if (keyState.isPressed(14) || keyState.isPressed(18)) {
               moveCursorUp();
               onCursorMoved(cursor);
            }
            else if (keyState.isPressed(16) || keyState.isPressed(17)) {
               moveCursorDown();
               onCursorMoved(cursor);
            }
            else if (keyState.isPressed(15)) {
               openUpgradeDialog();
            }
            else if (keyState.isPressed(12)||keyState.isPressed(22)||keyState.isPressed(21)||keyState.isPressed(19)) {
               keyState.consume((short)3);
            }
        }
        }

    }
}
