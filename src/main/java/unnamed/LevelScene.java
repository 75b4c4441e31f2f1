package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Builds the level screen one piece per call: phase 0 counts bgStep down from 10 and sceneStep
 * down from 3, so each call adds a single sprite group or layer.
 */
public class LevelScene extends BaseScreen {

	public LevelScene (int flags)
	{
		super(flags);
	}

	protected void initTileTables ()
	{
		tileIdsA = new int[][] {
			{ 6172 },
			{ 6173 },
			{ 6179 },
			{ 6174, 6175 },
			{ 6181, 6180 },
			{ 6183, 6182 },
			{ 6176, 6177, 6178 },
		};
		tileIdsB = new int[][] {
			{ 6146 },
			{ 6147 },
			{ 6153 },
			{ 6148, 6149 },
			{ 6155, 6154 },
			{ 6157, 6156 },
			{ 6150, 6151, 6152 },
		};
	}

	public void updateStage ()
	{
		switch (phase) {
			case 0:
				switch (bgStep) {
					case 0:
						if (background != null) {
							background.release();
							background = null;
						}
						background = new SpriteLayer();
						background.setBackgroundColor(0xd6b28e);
						background.setBackgroundEnabled(true);
						bgStep = 10;
						// Capacity covers the eight sprites added by steps 10 to 3 plus two per
						// slot in step 2. For example, 3 slots give 8 + 6 = 14.
						background.allocate(bgStep - 2 + StageData.slotCounts[chapter - 1][stage] * 2);
						break;
					case 1:
						addLayer(background);
						bgStep--;
						break;
					case 2:
						// Slot positions come from frame i of sprite 0, so step 10 must already
						// have run. Each slot gets two sprites, frames 1 and 5.
						for (int i = 0; i < StageData.slotCounts[chapter - 1][stage]; i++) {
							bounds = background.getSpriteBounds(0, i);
							background.addAnimatedSprite(6194, 6168, 1, bounds[0], bounds[1]);
							background.addAnimatedSprite(6194, 6168, 5, bounds[0], bounds[1]);
						}
						bgStep--;
						break;
					case 3:
						background.addAnimatedSprite(6189, 6163, groundFrame, 0, 0);
						// This is sprite 7, after steps 10 to 4. Its y puts its bottom edge on
						// 320, e.g. top 10 and height 50 give y 260.
						bounds = background.getSpriteBounds(7, 0);
						background.setSpritePosition(7,
								background.getSpriteX(0),
								(320 - (bounds[1] + bounds[3])));
						bgStep--;
						break;
					case 4:
						background.addAnimatedSprite(6188, 6162, backdropFrame, background.getSpriteX(0), background.getSpriteY(0));
						bgStep--;
						break;
					case 5:
						background.addAnimatedSprite(6187, 6161, sceneryFrame, background.getSpriteX(0), background.getSpriteY(0));
						bgStep--;
						break;
					case 6:
						background.addAnimatedSprite(6185, 6159, skyFrame, background.getSpriteX(0), background.getSpriteY(0));
						bgStep--;
						break;
					case 7:
						background.addAnimatedSprite(6184, 6158, pairIndex * 2 + 1, background.getSpriteX(0), background.getSpriteY(0));
						bgStep--;
						break;
					case 8:
						background.addAnimatedSprite(6184, 6158, pairIndex * 2, background.getSpriteX(0), background.getSpriteY(0));
						bgStep--;
						break;
					case 9:
						background.addAnimatedSprite(6186, 6160, overlayFrame, background.getSpriteX(0), background.getSpriteY(0));
						bgStep--;
						break;
					case 10:
						// Sprite 0 is the anchor whose position later steps copy. It is centred on
						// a 240-wide screen, e.g. width 200 gives x 20.
						background.addAnimatedSprite(6170, 6144, stage * 3, 0, 0);
						background.setSpritePosition(0, (240 - background.getSpriteWidth(0)) / 2, 0);
						bgStep--;
						break;
				}
				break;
		}
	}

	public void paint (Graphics g)
	{
		super.paint(g);
	}

	public void buildScene ()
	{
		switch (phase) {
			case 0:
				switch (sceneStep) {
					case 0:
						effects = new SpriteLayer();
						addLayer(effects);
						// Set to 3 so the slot block below lowers it to 2; the next calls build
						// the buttons, then the HUD.
						sceneStep = 3;
						break;
					case 1:
						hud = new SpriteLayer();
						hud.allocate(4);
						hud.addAnimatedSprite(6192, 6166, 0, 0, 320);
						hud.addAnimatedSprite(6192, 6166, 2, 0, 320);
						hud.addAnimatedSprite(6193, 6167, 2, 0, 320);
						hud.addAnimatedSprite(6193, 6167, 0, background.getSpriteX(0), 0);
						addLayer(hud);
						sceneStep--;
						return;
					case 2:
						buttons = new SpriteLayer();
						buttons.setVisible(false);
						buttons.allocate(4);
						int w = 0;
						for (int i = 0; i < 3; i++) {
							buttons.addSprite(4100, 4096, i * 2, 0, 0);
							if (w == 0)
								w = buttons.getSpriteWidth(0);
							// x is the centre of button i when three buttons of width w share 240
							// with equal gaps: w 60 gives gap 15 and x 45, 120, 195. Spacing uses
							// the first button's width for all three.
							buttons.setSpritePosition(i, ((240 - w * 3) / 4 + w) * (i + 1) - w / 2, 320 - buttons.getSpriteHeight(i) * 2);
						}
						addLayer(buttons);
						sceneStep--;
						return;
					case 3:
						break;
					default:
						return;
				}
				// steps 0 and 3 both go on to build the slot layer
				slots = new SlotManager();
				// Two sprites per slot, placed at the same frames of background sprite 0 that the
				// background's slot sprites use.
				slots.allocate(StageData.slotCounts[chapter - 1][stage] * 2);
				for (int i = 0; i < (slots.getCapacity() / 2); i++) {
					bounds = background.getSpriteBounds(0, i);
					slots.addAnimatedSprite(6171, 6145, 0, bounds[0], bounds[1]);
					slots.addAnimatedSprite(6171, 6145, 0, bounds[0], bounds[1]);
				}
				addLayer(slots);
				sceneStep--;
				break;
			case 1:
				buttons.setVisible(true);
				focusLayer(layerStack.length - 1);
				effects.allocate(Config.maxEffects);
				if (hud != null) {
					hud.clearSprites();
					hud = null;
				}
				hud = new SpriteLayer();
				hud.setVisible(true);
				hud.allocate(4);
				hud.addSprite(4101, 4097, 2, 240, 0);
				hud.addSprite(4101, 4097, 0, 240, 0);
				hud.addSprite(4102, 4098, Main.selectedLevel * 2, 0, 0);
				hud.addAnimatedSprite(4102, 4098, 2, 240, 320);
				if (GameProgress.levelRecords[Main.selectedLevel][5] > 0)
					hud.setSpriteFrame(3, 4);
				addLayer(hud);
				break;
		}
	}

	public void showStageLabel ()
	{
		// The label is placed at HUD sprite 2, so hud must already hold its sprites.
		if (phase == 1) {
			if (scoreLabel != null)
				scoreLabel.release();
			scoreLabel = new TextLabel();
			scoreLabel.setCapacity(1);
			bounds = hud.getSpriteBounds(2, 0);
			scoreLabel.addText(new StringBuffer(String.valueOf(score)).toString(),
			        bounds[0],
			        bounds[1]);
			scoreLabel.setAnchor(0, 4);
		}
	}
}
