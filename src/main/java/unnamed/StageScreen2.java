/*
 * Builds a stage screen over several calls. loadPhase1 fills one sprite layer step by step.
 * loadPhase2 adds a note track, a panel, a key row and a board layer whose sprites sit on points
 * read from that first layer. loadPhase3 then puts a number label onto the later panel. All three
 * act on the inherited state field and keep their progress in stepTimer and stepTimer2, so phase 1
 * must finish before the board is built, and the state 1 panel must exist before loadPhase3 runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StageScreen2 extends BaseScreen
{
	public StageScreen2(int i) 
	{
		super(i);
	}

	protected void onGameStart() 
	{
		// The two tables are parallel: each row of patternLengths has as many entries as the
		// matching row of patterns (1, 1, 1, 1, 2, 2, 3, 3, 3).
		this.patterns = new int[][]{{8224}, {8225}, {8226}, {8227}, {8229, 8228}, {8231, 8230}, {8234, 8233, 8232},
				{8237, 8236, 8235}, {8240, 8239, 8238}};
		this.patternLengths = new int[][]{{8194}, {8195}, {8196}, {8197}, {8199, 8198}, {8201, 8200}, {8204, 8203, 8202},
				{8207, 8206, 8205}, {8210, 8209, 8208}};
	}
	
	// Builds the stage layer one step per call, counting stepTimer down to 0.
	public void loadPhase1() 
	{
		switch (this.state) 
		{
			case 0:
				
				// Each call runs one case. Case 0 sets the counter to 11, and later calls walk
				// from 11 down to 1, so cases 11 to 3 add sprites that get layer indices 0 to 8.
				// That is why case 9 can position sprite 2 right after adding it.
				switch (this.stepTimer) 
				{
					case 0:	
						if(this.mainLayer != null)
						{
							this.mainLayer.release();
							this.mainLayer = null;
						}
						this.mainLayer = new SpriteLayer();
						this.mainLayer.setBackgroundColor(12435657);
						this.mainLayer.setBackgroundEnabled(true);
						
						this.stepTimer = 11;						
						// Capacity is the 9 sprites from cases 3 to 11 plus two per target from
						// case 2; with 4 targets it is 11 - 2 + 8 = 17.
						this.mainLayer.allocate(this.stepTimer - 2 + StageData.slotCounts[level - 1][this.levelStat3] * 2);
						
						break;
					case 1:
						// The layer is attached only after every sprite exists, one call after
						// case 2.
						addItem(this.mainLayer);
						this.stepTimer--;
						break;
					case 2:
						// Sprite 2 exists from case 9, and its bounds entry i gives the point for
						// target i; both sprites for a target share that point and differ only in
						// frame (1 and 5).
						for(int i = 0; i < StageData.slotCounts[level - 1][this.levelStat3]; i++)
						{
							this.pos = this.mainLayer.getSpriteBounds(2, i);
							this.mainLayer.addAnimatedSprite(8250, 8220, 1, pos[0], pos[1]);
							this.mainLayer.addAnimatedSprite(8250, 8220, 5, pos[0], pos[1]);
						}
						this.stepTimer--;
						break;
					case 3:						
						this.mainLayer.addAnimatedSprite(8246, 8216, 0, 0, 0);							
						this.pos = this.mainLayer.getSpriteBounds(8, 0);
						// Aligns sprite 8's bottom with the 320-pixel edge: bounds with offset 10
						// and height 50 put it at y 260, horizontally on sprite 0.
						this.mainLayer.setSpritePosition(8, this.mainLayer.getSpriteX(0), 320 - (this.pos[1] + this.pos[3]));
						this.stepTimer--;
						break;
					case 4:
						// Cases 8 down to 4 stack sprites 3 to 7 on sprite 0's position, each
						// starting at a frame taken from a level stat.
						this.mainLayer.addAnimatedSprite(8245, 8215, levelStat8, this.mainLayer.getSpriteX(0), this.mainLayer.getSpriteY(0));
						this.stepTimer--;
						break;
					case 5:
						this.mainLayer.addAnimatedSprite(8243, 8213, levelStat6, this.mainLayer.getSpriteX(0), this.mainLayer.getSpriteY(0));
						this.stepTimer--;
						break;
					case 6:
						this.mainLayer.addAnimatedSprite(8244, 8214, levelStat7, this.mainLayer.getSpriteX(0), this.mainLayer.getSpriteY(0));
						this.stepTimer--;
						break;
					case 7:
						this.mainLayer.addAnimatedSprite(8242, 8212, levelStat5, this.mainLayer.getSpriteX(0), this.mainLayer.getSpriteY(0));
						this.stepTimer--;
						break;
					case 8:
						this.mainLayer.addAnimatedSprite(8241, 8211, levelStat2, this.mainLayer.getSpriteX(0), this.mainLayer.getSpriteY(0));
						this.stepTimer--;
						break;
						
					case 9:
						this.mainLayer.addAnimatedSprite(8222, 8192, levelStat3 * 3, 0, 0);
						this.mainLayer.setSpritePosition(2, this.mainLayer.getSpriteX(0), 0);
						this.stepTimer--;
						break;
					case 10:
						this.mainLayer.addAnimatedSprite(8222, 8192, 18, 0, 0);
						this.mainLayer.setSpritePosition(1, this.mainLayer.getSpriteX(0), 0);
						this.stepTimer--;
						break;
					case 11:					
						this.mainLayer.addAnimatedSprite(8222, 8192, 15, 0, 0);
						// Centres sprite 0 on the 240-pixel width, so a 100-pixel sprite goes to x
						// 70; sprites 1 and 2 copy this x.
						this.mainLayer.setSpritePosition(0, (240 - this.mainLayer.getSpriteWidth(0)) / 2, 0);
						this.stepTimer--;
						break;
				}
				
				break;
		}
	}

	public void paint(Graphics g) 
{
	super.paint(g);
	}

	public void loadPhase2() 
{
		switch (this.state) 
		{
			case 0:
				
				// Case 0 sets stepTimer2 to 3, breaks into the board code below, and that code
				// leaves the counter at 2. The next calls run case 2 (keys) and then case 1
				// (panel), and each returns before reaching the board code.
				switch (this.stepTimer2) 
				{
					case 0:	
						this.noteTrack = new SpriteLayer();
						addItem(this.noteTrack);
						this.stepTimer2 = 3;
						break;
						
					case 1:
						this.panelLayer = new SpriteLayer();
						this.panelLayer.allocate(3);
						this.panelLayer.addAnimatedSprite(6192, 6166, 0, 0, 320);
						this.panelLayer.addAnimatedSprite(6192, 6166, 2, 0, 320);
						this.panelLayer.addAnimatedSprite(8249, 8219, 0, 0, 320);
						addItem(this.panelLayer);
						this.stepTimer2--;
						return;
						
					case 2:
						{
							this.keyLayer = new SpriteLayer();
							this.keyLayer.setVisible(false);
							this.keyLayer.allocate(4);
							for(int i = 0, maxWidth = 0, ii; i < 3; i++)
							{
								ii = i * 2;
								
								this.keyLayer.addSprite(4100, 4096, ii, 0, 0);
								
								if(maxWidth == 0)
									maxWidth = this.keyLayer.getSpriteWidth(0);
								// With width w the row splits 240 pixels into four equal gaps. For
								// w = 40 the gap is 30, the centres are 70, 140 and 210, and x is
								// 50, 120 and 190. Each key sits two of its heights above the
								// bottom.
								this.keyLayer.setSpritePosition(i, ((240 - maxWidth * 3) / 4 + maxWidth) * (i + 1) - maxWidth / 2, 320 - this.keyLayer.getSpriteHeight(i) * 2);
							}
							addItem(this.keyLayer);
							this.stepTimer2--;
							return;
						}
						
					case 3:
						break;
					default:
						return;
				}
				
				// steps 0 and 3 both go on to build the board
				this.board = new SlotManager();
				// Needs mainLayer from loadPhase1, whose sprite 2 bounds give one point per
				// target; two board sprites go on each point, so half the capacity is the target
				// count.
				this.board.allocate(StageData.slotCounts[level - 1][this.levelStat3] * 2);
				for(int i = 0; i < this.board.getCapacity() / 2; i++)
				{
					this.pos = this.mainLayer.getSpriteBounds(2, i);
					this.board.addAnimatedSprite(8223, 8193, 0, this.pos[0], this.pos[1]);
					this.board.addAnimatedSprite(8223, 8193, 0, this.pos[0], this.pos[1]);
				}
				addItem(this.board);
				this.stepTimer2--;
				break;
			case 1:
				// This pass drops the earlier panel and builds a four-sprite one; its sprite 2 is
				// where loadPhase3 puts the label.
				this.keyLayer.setVisible(true);
				removeItem(this.items.length - 1);
				
				this.noteTrack.allocate(Config.spawnCount);
				
				if(this.panelLayer != null)
				{
					this.panelLayer.clearSprites();
					this.panelLayer = null;
				}
				
				this.panelLayer = new SpriteLayer();
				this.panelLayer.setVisible(true);
				this.panelLayer.allocate(4);
				this.panelLayer.addSprite(4101, 4097, 2, 240, 0);
				this.panelLayer.addSprite(4101, 4097, 0, 240, 0);
				this.panelLayer.addSprite(4102, 4098, Main.currentStage * 2, 0, 0);
				this.panelLayer.addAnimatedSprite(4102, 4098, 2, 240, 320);
				
				// Sprite 3 switches to frame 4 when stat 5 of the selected entry is positive.
				if(GameProgress.stats[Main.currentStage][5] > 0)
					panelLayer.setSpriteFrame(3, 4);
				
				addItem(this.panelLayer);
				
				break;
		}
	}
	
	public void loadPhase3() 
	{	
		if(this.state == 1)
		{			
			// create message
			if(this.scoreLabel != null)
				this.scoreLabel.release();
			
			// Any earlier label was released, so repeated calls keep one label with a single text
			// item.
			this.scoreLabel = new TextLabel();
			this.scoreLabel.setCapacity(1);
			
			this.pos = this.panelLayer.getSpriteBounds(2, 0);
			
			this.scoreLabel.addText(String.valueOf(this.bonusPoints), this.pos[0], this.pos[1]);
			this.scoreLabel.setItemFont(0, 4);
		}
	}
}
