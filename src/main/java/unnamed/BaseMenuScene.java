/*
 * Keeps a scene's layers in items, a slot array that may hold null holes, with order listing their
 * indices by priority. Subclasses build items through loadPhase1 to loadPhase3, either all at once
 * in init or one step per frame in update while loading is set, and the list is then trimmed and
 * sorted. paintAll draws the layers in that order and calls the subclass paint at priority 40. The
 * fade, popup and message box fields are static, so every scene shares one dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for screens: holds, updates and paints a list of layers and
 * the shared dialog layers.
 * 
 */
public abstract class BaseMenuScene {

	/**
	 * Field initializers have already run, so capacity and growStep are 20 here and both arrays
	 * get 20 slots.
	 */
	public BaseMenuScene() {
		renderer = Main.renderer;
		keys = Key.instance;
		textSource = Main.frameCursor;
		items = new BaseLayer[capacity];
		order = new int[capacity];
		pos = new int[5];
		initText();
	}

	public BaseMenuScene(final int capacity) {
		renderer = Main.renderer;
		keys = Key.instance;
		textSource = Main.frameCursor;
		this.capacity = capacity;
		items = new BaseLayer[this.capacity];
		order = new int[this.capacity];
		pos = new int[5];
		initText();
	}

	/**
	 * Adds an item to the itemlist, growing it when necessary.
	 */
	public void addItem(final BaseLayer item) {
		// Uses the first null slot, so holes are reused before the array grows. At the end of the
		// array growItems runs and the scan resumes at the first new slot. order is rebuilt only
		// by the next sortItems.
		boolean hasAdded = false;
		int counter = 0;
		do {
			if (counter == items.length) {
				growItems();
			}
			if (items[counter] == null) {
				items[counter] = item;
				hasAdded = true;
			} else {
				counter++;
			}
		} while (!hasAdded);
	}

	/**
	 * Removes the item at the selected index of the itemlist.
	 */
	public void removeItem(final int index) {
		// trimItems then shrinks the arrays to end at the last remaining item, and the other items
		// keep their indices. With items at 0 to 4, removing 4 leaves length 4, while removing 2
		// leaves a hole and length 5.
		if (items != null) {
			if (items.length > index && items[index] != null) {
				items[index].clearSprites();
				items[index] = null;
				trimItems();
			}
		}
	}

	/**
	 * Sorts the screen's array of items.
	 */
	public void sortItems() {
		/* Reset the order to the item indices. */
		for (int i = 0; i < items.length; i++) {
			order[i] = i;
		}
		/* Simple swap sort by priority, restarting from the front after each swap. */
		for (int i = 0; i < items.length - 1; i++) {
			// Every slot must hold an item here, since each one's priority is read. Only strictly
			// greater priorities swap, so items with equal priority keep their index order.
			if (items[order[i]].getPriority() > items[order[i + 1]].getPriority()) {
				int temp = order[i];
				order[i] = order[i + 1];
				order[i + 1] = temp;
				// Setting i to -1 makes the loop's i++ restart the scan at 0. Priorities 30, 10,
				// 50 swap once to order 1, 0, 2, and the next full pass finds nothing to swap.
				i = -1;
			}
		}
	}

	/* Static variables */

	public static int savedIndex;
	public static int savedCount;
	public static String loadingText;
	public int[] pos = new int[5];

	/* Scene variables */

	protected SpriteLayer mainLayer;
	/**
	 * update leaves phase 0 once this reads 0 after a call, and init calls loadPhase1 until it
	 * returns to 0. stepTimer2 does the same for loadPhase2.
	 */
	public int stepTimer;
	public int stepTimer2;
	public static boolean dialogOpen;
	public static SpriteLayer fadeLayer;
	public static SpriteLayer popupLayer;
	public static TextLabel messageBox;

	/* Utility variables */

	public boolean loading = false;
	public int phase;
	public int time = 0;
	public int frameDelta;
	public long lastTime = System.currentTimeMillis();
	public int elapsed = 0;
	public int delta;

	/* Item management */
	protected abstract void paint(final Graphics g);
	
	protected abstract void loadPhase1();
	
	protected abstract void loadPhase2();
	
	protected abstract void loadPhase3();
	
	public int capacity = 20;
	public int growStep = capacity;
	public BaseLayer[] items = null;
	public int[] order;

	/**
	 * Each growth adds half the previous step but never fewer than 5, so 20 slots become 30, then
	 * 35, then 40. Copying capacity entries relies on capacity matching items.length, which both
	 * growItems and trimItems keep.
	 */
	public void growItems() {
		growStep = (growStep / 2 > 5) ? growStep / 2 : 5;
		final BaseLayer[] grow = new BaseLayer[capacity + growStep];
		System.arraycopy(items, 0, grow, 0, capacity);
		items = grow;
		final int[] growth = new int[capacity + growStep];
		System.arraycopy(order, 0, growth, 0, capacity);
		order = growth;
		capacity += growStep;
	}

	/**
	 * length becomes the index of the last non-null slot plus one, so holes before it stay. With
	 * no items left, both arrays become empty and growStep becomes 0, so the next growth adds 5
	 * slots.
	 */
	public void trimItems() {
		/* Find lowest index of last item */
		int length = 0;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				length = i + 1;
			}
		}
		/* Downsize itemlist */
		final BaseLayer[] newList = new BaseLayer[length];
		System.arraycopy(items, 0, newList, 0, length);
		items = newList;
		/* Downsize orderlist: the indices still in range keep their order, and holes go last */
		final int[] newOrder = new int[length];
		int n = 0;
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < order.length && n < length; i++) {
				if (order[i] < length && (items[order[i]] == null) == (pass == 1)) {
					newOrder[n++] = order[i];
				}
			}
		}
		order = newOrder;
		/* Adjust growth numbers */
		growStep = length;
		capacity = length;
	}

	public FrameCursor textSource = null;
	public void clearDrawn() {
		drawn = false;
	}

	/**
	 * When loadingText is unset and Main.frameCursor is null, Main.strings.load runs and textSource
	 * is taken from Main.frameCursor again. Later calls reread the text from textSource. A
	 * 7-character text gets 3 dots added.
	 */
	public void initText() {
		if (loadingText == null) {
			if (Main.frameCursor == null) {
				Main.strings.load(18432);
				textSource = Main.frameCursor;
			}
			loadingText = textSource.readChars(0x22);
		} else {
			loadingText = textSource.readChars(0x22);
		}
		/* Pad the loading text with dots to at least 10 characters */
		final int l = loadingText.length();
		if (l < 10) {
			for (int i = l; i < 10; i++) {
				loadingText += ".";
			}
		}
	}

	public Strings texts = Main.strings;
	public boolean active = true;
	public Key keys;
	public DataStream renderer;

	/**
	 * time sums the renderer's frame times. delta is the wall-clock milliseconds since the last
	 * call, turned into an int through its decimal string.
	 */
	public void update() {
		/* Main loop */
		frameDelta = renderer.getFrameTime();
		time += frameDelta;
		delta = DataStream.parseInt(
				new Long(System.currentTimeMillis() - lastTime).toString(), 0);
		elapsed += delta;
		lastTime = System.currentTimeMillis();
		// Each call runs one step. Phases 0 and 1 repeat their load method until its timer reads
		// 0, and phase 3 trims and sorts before loading ends.
		if (loading) {
			/* Menu is loading */
			switch (phase) {
			case 0:
				loadPhase1();
				if (stepTimer == 0) {
					phase++;
				}
				break;
			case 1:
				loadPhase2();
				if (stepTimer2 == 0) {
					phase++;
				}
				break;
			case 2:
				loadPhase3();
				phase++;
				break;
			case 3:
				trimItems();
				sortItems();
				phase++;
				loading = false;
				break;
			case 4:
				loading = false;
				break;
			}
		} else {
			if (dialogOpen) {
				/* Dialog open */
				if (popupLayer != null) {
					popupLayer.animate();
				}
				if (messageBox != null) {
					messageBox.animate();
					messageBox.update();
				}
			} else {
				if (items != null) {
					for (int i = 0; i < items.length; i++) {
						if (items[i] != null) {
							if (items[i].isVisible()) {
								items[i].animate();
							}
							if (items[i].needsUpdate) {
								items[i].update();
							}
						}
					}
				}
			}
		}
	}

	public void setLoading(final boolean v) {
		loading = v;
		phase = 0;
	}

	/**
	 * Initializes the items list, and sets items up.
	 */
	public void init() {
		time = 0;
		elapsed = 0;
		lastTime = System.currentTimeMillis();
		/* Load screen contents */
		if (!loading) {
			// The first call starts the countdown and later calls step it down to 0, so loadPhase1
			// fully finishes before loadPhase2 starts.
			stepTimer = 0;
			do {
				loadPhase1();
			} while (stepTimer != 0);
			stepTimer2 = 0;
			do {
				loadPhase2();
			} while (stepTimer2 != 0);
			loadPhase3();
			trimItems();
			sortItems();
		}
	}

	public void restart() {
		release();
		init();
	}

	public void drawPanel(final Graphics g, final int x, final int y,
			final int w, final int h) {
		renderer.drawBackground(g, x, y, w, h);
	}

	public void drawFrame(final Graphics g) {
		renderer.drawFrame(g);
	}

	public void onConfirm() {

	}

	public void checkConfirm() {
		// Acts only after a dialog has been drawn. Item 0 is the single item showMessage creates;
		// choosing it clears drawn, advances GameProgress.story and calls onConfirm.
		if (drawn && keys.isPressed(15)) {
			switch (messageBox.getSelectedItem()) {
			case 0:
				drawn = false;
				GameProgress.story++;
				onConfirm();
				break;
			default:
				break;
			}
		}
	}

	public void setDialogOpen(final boolean value) {
		dialogOpen = value;
		if (!dialogOpen) {
			if (popupLayer != null) {
				popupLayer.setVisible(false);
			}
			if (messageBox != null) {
				messageBox.setVisible(false);
			}
			setFadeOpen(false);
		}
	}

	public void closeDialogs() {
		// An open dialog is first marked closed, and the recursive call then frees the layers.
		// Settings are saved through Main.progress before the message box is dropped.
		if (dialogOpen) {
			dialogOpen = false;
			closeDialogs();
		} else {
			if (messageBox != null) {
				Main.progress.saveSettings();
				messageBox.clearSprites();
				messageBox = null;
			}
			if (popupLayer != null) {
				popupLayer.clearSprites();
				popupLayer = null;
			}
			clearFade();
		}
	}

	public void showMessage(final int spriteId, final String msg) {
		// Creates the popup and a one-item TextDialog once and reuses them on later calls.
		// dialogOpen is not set here, and update and paintAll handle dialogs only while it is
		// true.
		if (popupLayer == null) {
			popupLayer = new SpriteLayer();
			popupLayer.allocate(1);
			popupLayer.addTemplateSprite(2056);
			popupLayer.setSpritePosition(0, 240, 320);
		} else {
			popupLayer.setVisible(true);
		}
		if (messageBox == null) {
			messageBox = new TextDialog();
			messageBox.loadSprite(spriteId);
			messageBox.setFontId(2);
			messageBox.setText(msg);
			final int[] items = new int[1];
			messageBox.setItemCount(items.length);
			messageBox.setItems(items);
			messageBox.onShow();
			messageBox.setActive(true);
		} else {
			messageBox.loadSprite(spriteId);
			messageBox.setText(msg);
			messageBox.onShow();
			messageBox.setActive(true);
			popupLayer.setVisible(true);
		}
		setFadeOpen(true);
	}

	public void clearFade() {
		if (fadeLayer != null) {
			fadeLayer.clearSprites();
			fadeLayer = null;
		}
	}

	public void setFadeOpen(final boolean value) {
		// Builds the two-sprite fade once. Later openings reset its frames and show it, and
		// closing resets the frames and hides it but keeps it.
		if (value) {
			if (fadeLayer == null) {
				fadeLayer = new SpriteLayer();
				fadeLayer.allocate(2);
				fadeLayer.addSprite(2054, 2050, 0, 0, 0);
				fadeLayer.addSprite(2054, 2050, 1, 0, 0);
			} else {
				fadeLayer.setSpriteFrame(0, 0);
				fadeLayer.setSpriteFrame(1, 1);
				fadeLayer.setVisible(true);
			}
		} else {
			if (fadeLayer != null) {
				fadeLayer.setSpriteFrame(0, 0);
				fadeLayer.setSpriteFrame(1, 1);
				fadeLayer.setVisible(false);
			}
		}
	}

	public void paintAll(final Graphics g) {
		// Once a dialog pass sets drawn, nothing is painted until clearDrawn or checkConfirm
		// resets it.
		if (!drawn) {
			if (!loading) {
				if (items != null) {
					boolean hasPainted = false;
					for (int i = 0; i < order.length; i++) {
						/* Paint scene items */
						if (items[order[i]] != null) {
							if (items[order[i]].isVisible()) {
								items[order[i]].drawContent(g);
							}
						}
						/* Paint scene */
						if (!hasPainted) {
							// paint runs once, between the last layer below priority 40 and the
							// first at 40 or more. Priorities 10, 30, 50 put it after 30; when no
							// such pair exists it runs after the last layer, which a hole also ends.
							if (i + 1 >= order.length || items[order[i + 1]] == null || (
									items[order[i]].getPriority() < 40
									&& items[order[i + 1]].getPriority() >= 40)) {
								paint(g);
								hasPainted = true;
							}
						}
					}
				}
			} else {
				g.setColor(0xfff4b4);
				g.fillRect(0, 0, 240, 320);
				// l advances one character per 100 units of time. With length 10 and time 1250, l
				// is 2, so character 2 is drawn about a quarter of the font height above the
				// others.
				final int l = (time / 100 + loadingText.length())
						% loadingText.length();
				if (l == 0) {
					final int w = Main.font.stringWidth(loadingText, l, 1);
					Main.font
							.drawString(g, loadingText, l, 1, (240 - Main.font
									.stringWidth(loadingText)) / 2,
									(320 - Main.font.getHeight() * 3 / 2) / 2,
									Graphics.TOP);
					Main.font.drawString(g, loadingText, l + 1, loadingText
							.length()
							- l - 1, (240 - Main.font
							.stringWidth(loadingText)) / 2 + w,
							(320 - Main.font.getHeight()) / 2,
							Graphics.TOP);
				} else if (l == loadingText.length() - 1) {
					final int w = Main.font.stringWidth(loadingText, 0, l);
					Main.font.drawString(g, loadingText, 0, l, (240 - Main.font
							.stringWidth(loadingText)) / 2, (320 - Main.font
							.getHeight()) / 2, Graphics.TOP);
					Main.font
							.drawString(g, loadingText, l, 1, (240 - Main.font
									.stringWidth(loadingText)) / 2 + w,
									(320 - Main.font.getHeight() * 3 / 2) / 2,
									Graphics.TOP);
				} else {
					final int w = Main.font.stringWidth(loadingText, 0, l);
					final int w2 = Main.font.stringWidth(loadingText, l, 1);
					Main.font.drawString(g, loadingText, 0, l, (240 - Main.font
							.stringWidth(loadingText)) / 2, (320 - Main.font
							.getHeight()) / 2, Graphics.TOP);
					Main.font
							.drawString(g, loadingText, l, 1, (240 - Main.font
									.stringWidth(loadingText)) / 2 + w,
									(320 - Main.font.getHeight() * 3 / 2) / 2,
									Graphics.TOP);
					Main.font.drawString(g, loadingText, l + 1, loadingText
							.length()
							- l - 1, (240 - Main.font
							.stringWidth(loadingText)) / 2 + w + w2,
							(320 - Main.font.getHeight()) / 2,
							Graphics.TOP);
				}
			}
			/* Paint gfx layer (above interface) */
			if (dialogOpen) {
				if (fadeLayer != null && fadeLayer.isVisible()) {
					fadeLayer.drawContent(g);
				}
				if (messageBox != null && popupLayer.isVisible()) {
					messageBox.drawContent(g);
				}
				if (popupLayer != null && popupLayer.isVisible()) {
					popupLayer.drawContent(g);
				}
				drawn = true;
			}
		}
	}

	public boolean drawn = false;

	/**
	 * Releases all relevant content from memory.
	 */
	public void release() {
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					items[i].clearSprites();
					items[i] = null;
				}
			}
		}
		if (mainLayer != null) {
			mainLayer.clearSprites();
			mainLayer = null;
		}
		if (textLayer != null) {
			textLayer.clearSprites();
			textLayer = null;
		}
		// Shared dialogs are freed only while GameProgress.tutorialOn is true; otherwise they
		// outlive this scene.
		if (GameProgress.tutorialOn) {
			closeDialogs();
		}
	}

	/* Menu specific variables */
	protected TextLabel textLayer;
}
