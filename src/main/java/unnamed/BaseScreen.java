/*
 * A rhythm-play scene in which coloured notes fall into a set of board slots and the player
 * presses matching keys. update() runs each frame: it adds up frame-clock time and wall-clock
 * time, runs the staged loading, moves the board and background sprites, then acts on state. In
 * state 0 it waits for the panel animation, builds the level through initLevel() and moves to
 * state 1. In state 1 updatePlay() judges hits and misses, scores them and spawns notes on a
 * schedule; once every note has spawned, a stage timer calls showResults() and checkLevelResult()
 * saves and leaves. In demo mode below story 17, the frame-clock fields (time, totalTime) drive
 * everything; otherwise the wall-clock ones (elapsed, totalElapsed) do.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends BaseMenuScene {
	/**
	 * 当前状态。
	 */
	public int state;
	/**
	 * 每状态的计时器，在改变状态时重置。
	 */
	public int stateTick;
	/**
	 * 关卡编号。
	 */
	public int level;
	/**
	 * 本局已累计的奖励分数。
	 */
	public int bonusPoints;
	/**
	 * 是否显示了暂停对话框。
	 */
	public boolean pauseShown;
	/**
	 * 对话框完成标志。
	 */
	public boolean dialogDone;
	/**
	 * 音符生成时间来源。
	 */
	public Config engine;
	protected boolean running = true;
	protected boolean exiting = false;
	/**
	 * 最先绘制的底层图层。
	 */
	protected SpriteLayer headerLayer;
	/**
	 * 显示奖励分数的文字框。
	 */
	protected TextLabel scoreLabel;
	/**
	 * 按键图标显示容器。
	 */
	protected SpriteLayer keyLayer;
	/**
	 * 指令面板显示容器。
	 */
	protected SpriteLayer panelLayer;
	/**
	 * 落下音符的精灵池。
	 */
	protected AnimSprite[] notes;
	/**
	 * 音符判定效果的显示容器。
	 */
	protected SpriteLayer noteTrack;
	/**
	 * 效果精灵池。
	 */
	protected AnimSprite[] effects;
	/**
	 * 每段的pattern ID。
	 */
	protected int[][] patterns;
	/**
	 * 与patterns对应的参数。
	 */
	protected int[][] patternLengths;
	/**
	 * 每个槽的lane索引。
	 */
	protected int[] laneOfNote;
	/**
	 * 每个槽的偏移索引。
	 */
	protected int[] noteOffset;
	/**
	 * 每个槽所属的pattern索引。
	 */
	protected int[] patternIndex;
	/**
	 * 每个槽在pattern中的步进索引。
	 */
	protected int[] patternStep;
	/**
	 * 每个音符判定效果的精灵组ID。
	 */
	protected int[] noteGroupId;
	/**
	 * 该精灵组在LevelLoader中的槽位。
	 */
	protected int[] noteGroupSlot;
	/**
	 * 每个音符判定效果的帧集ID。
	 */
	protected int[] noteFrameSetId;
	/**
	 * 该帧集在LevelLoader中的槽位。
	 */
	protected int[] noteFrameSetSlot;
	/**
	 * 判定槽管理器，用于管理同屏的活跃音符。
	 */
	protected SlotManager board;
	/**
	 * 就绪标志。
	 */
	private boolean ready;
	/**
	 * 音符生成的时间上限标记。
	 */
	protected boolean timeCapped;
	/**
	 * 本局累计的游戏时间，用于进度显示。
	 */
	protected int elapsedTime;
	/**
	 * Frame-clock and wall-clock totals since play began; neither grows while paused.
	 */
	protected int totalTime;
	protected int totalElapsed;
	/**
	 * 当前阶段剩余的时间，随时间递减。
	 */
	protected int stageTimer;
	/**
	 * 该关的统计数据槽位1（含义因关卡而异）。
	 */
	public int levelStat1;
	/**
	 * 该关的统计数据槽位2（含义因关卡而异）。
	 */
	public int levelStat2;
	/**
	 * 该关的统计数据槽位3（含义因关卡而异）。
	 */
	public int levelStat3;
	/**
	 * 该关的统计数据槽位4（含义因关卡而异）。
	 */
	public int levelStat4;
	/**
	 * 该关的统计数据槽位5（含义因关卡而异）。
	 */
	public int levelStat5;
	/**
	 * 该关的统计数据槽位6（含义因关卡而异）。
	 */
	public int levelStat6;
	/**
	 * 该关的统计数据槽位7（含义因关卡而异）。
	 */
	public int levelStat7;
	/**
	 * 该关的统计数据槽位8（含义因关卡而异）。
	 */
	public int levelStat8;
	/**
	 * 当前局最大连击数。
	 */
	protected int bestStreak;
	/**
	 * 累计命中音符数量。
	 */
	protected int hitCount;
	/**
	 * 累计错失音符数量。
	 */
	protected int missCount;
	/**
	 * 累计生成的音符数量。
	 */
	protected int spawnedCount;
	/**
	 * 当前连续命中数。
	 */
	protected int streak;
	/**
	 * 当前关的音符组数。
	 */
	protected int totalNotes;
	/**
	 * 已放置到判定槽的音符数量。
	 */
	protected int placedCount;
	/**
	 * 通关所需的目标分数。
	 */
	protected int targetScore;
	/**
	 * 当前累计分数。
	 */
	protected int score;
	/**
	 * 每次命中获得的分数增量。
	 */
	protected int scoreStep;
	/**
	 * 节奏槽的最大值。
	 */
	protected int maxGauge;
	/**
	 * 节奏槽当前值。
	 */
	protected int gauge;
	/**
	 * 每次命中增加的节奏槽量。
	 */
	protected int gaugeStep;

	/**
	 * 构造游戏场景，接收关卡ID并初始化所有游戏状态。
	 *
	 * @param levelId 关卡 ID
	 */
	public BaseScreen(int levelId) {
		// All playback is stopped before sounds 1, 2 and 5 are released, sounds 3 and 4 are
		// prepared and loop 0 is started.
		Main.audio.stopAll();
		engine = Main.timeSource;
		level = levelId;
		pauseShown = false;
		dialogDone = false;
		ready = false;
		score = 0;
		state = 0;
		stateTick = 0;
		Main.audio.releaseSound(1);
		Main.audio.releaseSound(2);
		Main.audio.releaseSound(5);
		Main.audio.prepareSound(3);
		Main.audio.prepareSound(4);
		Main.audio.playLoop(0);
		// The eight copies come from columns 1 to 8 of the stats row for Main.currentStage,
		// not from the levelId argument.
		levelStat1 = GameProgress.stats[Main.currentStage][1];
		levelStat2 = GameProgress.stats[Main.currentStage][2];
		levelStat3 = GameProgress.stats[Main.currentStage][3];
		levelStat4 = GameProgress.stats[Main.currentStage][4];
		levelStat5 = GameProgress.stats[Main.currentStage][5];
		levelStat6 = GameProgress.stats[Main.currentStage][6];
		levelStat7 = GameProgress.stats[Main.currentStage][7];
		levelStat8 = GameProgress.stats[Main.currentStage][8];
		engine.setWorldAndVariant(levelId, 2);
	}

	public void init() {
		super.init();
		state = 0;
		stateTick = 0;
	}

	/**
	 * The header is drawn first so later layers cover it. State 0 adds only the command panel.
	 * State 1 adds the bonus label, the gauge bar, the note pool and the effect pool. Any other
	 * state draws only the header here.
	 */
	public void paint(Graphics g) {
		if (headerLayer != null) {
			headerLayer.drawContent(g);
		}

		switch (state) {
			case 0:
				if (panelLayer != null) {
					panelLayer.drawContent(g);
				}
				break;
			case 1:
				if (scoreLabel != null) {
					scoreLabel.drawContent(g);
				}

				paintGauge(g);

				if (notes != null) {
					for (int i = 0; i < notes.length; i++) {
						if (notes[i] != null) {
							notes[i].paint(g);
						}
					}
				}

				if (effects != null) {
					for (int i = 0; i < effects.length; i++) {
						if (effects[i] != null) {
							effects[i].paint(g);
						}
					}
				}
				break;

		}
	}

	/**
	 * 游戏开始时的回调，子类可重写以自定义开始逻辑。
	 *
	 */
	protected void onGameStart() {}

	/**
	 * 更新所有活跃音符的位置和状态。
	 * 处理到达终点的音符（添加判定效果），
	 * 并在判定槽满足条件时累加奖励分数。
	 */
	protected void updateNotes() {
		if (notes != null) {
			int removedCount = 0;

			for (int n = 0; n < notes.length; n++) {
				if (notes[n] != null) {
					// A note's animation is advanced by this frame's delta, taken from the same
					// clock that trySpawnNote and tickStageTimer use.
					if (GameProgress.tutorialOn && GameProgress.story < 17) {
						notes[n].advance(time);
					} else {
						notes[n].advance(elapsed);
					}

					// A sprite whose state is below 4 and whose loops have run out has finished
					// the hit or miss frame that setNoteState gave it. Odd values (1, 3) play
					// effect 8. Even values (0, 2) play effect 4 or 6, chosen by lane parity. The
					// sprite then returns to 9, the value initLevel gives idle sprites.
					if (notes[n].getState() < 4 && notes[n].getLoopsLeft() == 0) {
						board.getSpriteFrameIndex(laneOfNote[n]);

						if (notes[n].getState() % 2 == 1) {
							board.scoreTarget(laneOfNote[n], n);
							noteTrack.addSprite(noteGroupId[n], noteFrameSetId[n], 8, 0, 0);
							notes[n].setFrame(9);
						} else {
							board.finishTarget(laneOfNote[n], n);
							noteTrack.addSprite(noteGroupId[n], noteFrameSetId[n],
									(laneOfNote[n] % 2) * 2 + 4, notes[n].getX(), notes[n].getY());
							notes[n].setFrame(9);
						}
					}
				}

				// This second pass runs for every slot, including empty ones. Slots whose lane is
				// -1 are counted so that n - removedCount indexes the matching sprite in
				// noteTrack.
				if (noteTrack != null && noteTrack.getCapacity() != 0) {
					if (laneOfNote[n] == -1) {
						removedCount++;
					} else {
						// spawnNote sets a slot's state to 1 + k*7, so mod starts at 0 for a new
						// group. An empty slot (state 0) gives (0-1)%7 = -1 in Java, which falls
						// into the mod <= 1 branch and removes the sprite.
						int mod = (board.getSpriteFrameIndex(laneOfNote[n]) - 1) % 7;

						if (mod == 6) {
							if (noteTrack.getSpriteFrameIndex(n - removedCount) != -1) {
								// The base bonus comes from row 2 of the level's chart table,
								// indexed by the slot's pattern.
								int pts = StageData.chartTable[Main.currentStage]
										[2][patternIndex[n]];

								// The multiplier depends on the gauge band that paintGauge writes
								// into panel sprite 3: frames 0–2 give x1, 3–4 give x1.5 and 5–6
								// give x2. For example, pts = 7 at frame 4 adds 7*3/2 = 10 in
								// integer arithmetic.
								switch (panelLayer.getSpriteFrameIndex(3)) {
									case 0:
									case 1:
									case 2:
										bonusPoints += pts;
										break;
									case 3:
									case 4:
										bonusPoints += pts * 3 / 2;
										break;
									case 5:
									case 6:
										bonusPoints += pts * 2;
										break;
								}

								scoreLabel.setTextAt(0, String.valueOf(bonusPoints));
								noteTrack.removeSprite(n - removedCount);
							}
						} else if (mod <= 1 || mod >= 6) {
							noteTrack.removeSprite(n - removedCount);
						}
					}
				}
			}
		}
	}

	/**
	 * 收集所有可操作音符的索引列表。
	 *
	 * @return 可操作音符的索引数组
	 */
	protected int[] findPlayableIndices() {
		// Two passes over the first spawnedCount slots size the result exactly. The first pass
		// counts notes whose state is between 4 and 8 and whose current index is above 0; the
		// second fills them in, in ascending slot order.
		int cnt = 0;

		for (int i = 0; i < spawnedCount; i++) {
			if (notes[i] != null && notes[i].getState() != 9
					&& notes[i].getState() > 3 && notes[i].getCurrentIndex() > 0) {
				cnt++;
			}
		}

		int[] result = new int[cnt];
		int idx = 0;

		for (int i = 0; i < spawnedCount; i++) {
			if (notes[i] != null && notes[i].getState() != 9
					&& notes[i].getState() > 3 && notes[i].getCurrentIndex() > 0) {
				result[idx] = i;
				idx++;
			}
		}

		return result;
	}

	/**
	 * 查找所有可操作音符的状态值（音符种类/频道），用于按键匹配。
	 *
	 * @return 音符状态值数组
	 */
	protected int[] findPlayableKinds() {
		// Uses the same filter and the same order as findPlayableIndices, so kinds[i] always
		// describes the slot indices[i]; updatePlay depends on this pairing.
		int cnt = 0;

		for (int i = 0; i < spawnedCount; i++) {
			if (notes[i] != null && notes[i].getState() != 9
					&& notes[i].getState() > 3 && notes[i].getCurrentIndex() > 0) {
				cnt++;
			}
		}

		int[] result = new int[cnt];
		int idx = 0;

		for (int i = 0; i < spawnedCount; i++) {
			if (notes[i] != null && notes[i].getState() != 9
					&& notes[i].getState() > 3 && notes[i].getCurrentIndex() > 0) {
				result[idx] = notes[i].getState();
				idx++;
			}
		}

		return result;
	}

	/**
	 * 按键错误时扣除节奏槽和分数，增加错失计数并重置连击。
	 */
	protected void penalizeMiss() {
		// The six key codes are 14–16 and 4–6. updatePlay calls this only when no hit was scored
		// this frame, so any of these keys pressed without a match counts as a wrong press.
		boolean leftPressed = false;
		int[][] validKeys = {
				{14, 15, 16},
				{4, 5, 6}
		};

		for (int i = 0; i < 3; i++) {
			if (keys.isPressed(validKeys[0][i]) || keys.isPressed(validKeys[1][i])) {
				leftPressed = true;
			}
		}

		if (leftPressed) {
			// A wrong press costs four gauge steps and a full scoreStep, both clamped at 0. With
			// gaugeStep 33, the gauge falls from 500 to 368.
			gauge -= gaugeStep * 4;

			if (gauge < 0) {
				gauge = 0;
			}

			score -= scoreStep;

			if (score < 0) {
				score = 0;
			}

			missCount++;

			// The running streak is saved into bestStreak before it is reset. registerHit never
			// updates bestStreak, so this is where a streak's length is kept.
			if (streak > bestStreak) {
				bestStreak = streak;
			}

			streak = 0;
		}
	}

	/**
	 * 检查所有正在下落的音符是否已错失（超出终点），
	 * 扣除节奏槽、分数并累加错失计数。
	 */
	protected void checkMissedNotes() {
		// A note whose state is still between 4 and 7 when its loops run out went unhit. It costs
		// one gauge step and half a scoreStep, and setNoteState(i, false) gives it an odd miss
		// frame that updateNotes later turns into a miss effect.
		for (int i = 0; i < spawnedCount; i++) {
			if (notes[i] != null && notes[i].getState() < 8
					&& notes[i].getState() > 3 && notes[i].getLoopsLeft() == 0) {
				gauge -= gaugeStep;

				if (gauge < 0) {
					gauge = 0;
				}

				score -= scoreStep / 2;

				if (score < 0) {
					score = 0;
				}

				missCount++;

				if (streak > bestStreak) {
					bestStreak = streak;
				}

				streak = 0;
				setNoteState(i, false);
			}
		}
	}

	/**
	 * 玩家正确按下时的命中处理：增加节奏槽、分数、命中计数和连击。
	 *
	 * @param noteIdx 被命中音符的索引
	 */
	protected void registerHit(int noteIdx) {
		// The gauge is clamped at maxGauge (1000 after initLevel). setNoteState(noteIdx, true)
		// gives the note an even frame so that updateNotes plays a hit effect.
		gauge += gaugeStep;

		if (gauge > maxGauge) {
			gauge = maxGauge;
		}

		score += scoreStep;
		hitCount++;
		streak++;
		setNoteState(noteIdx, true);
	}

	/**
	 * 初始化关卡数据：随机生成每个槽的lane和pattern，创建音符精灵，
	 * 并计算得分增量与节奏槽初值。
	 */
	protected void initLevel() {
		// One entry per spawn slot in every parallel array. board, patterns and patternLengths are
		// read here and must already be set when this runs.
		int spawnCount = Config.spawnCount;
		notes = new AnimSprite[spawnCount];
		effects = new AnimSprite[spawnCount];
		noteGroupId = new int[spawnCount];
		noteGroupSlot = new int[spawnCount];
		noteFrameSetId = new int[spawnCount];
		noteFrameSetSlot = new int[spawnCount];
		laneOfNote = new int[spawnCount];
		noteOffset = new int[spawnCount];
		patternIndex = new int[spawnCount];
		patternStep = new int[spawnCount];
		int stage = Main.currentStage;
		int totalBars = GameProgress.stats[stage][4];

		int lastTarget = -1;
		int slotRow = 0;
		int offset = 0;
		int pattern = 0;
		int toggle = 1;
		totalNotes = 0;

		// Slots are grouped into runs that each follow one pattern. At the start of a run (toggle
		// != 0) a lane is drawn at random. If it equals the previous run's lane it is shifted by
		// one, so consecutive runs never share a lane. For example, with the last lane 2 and a
		// draw of 2, the lane becomes 1; with the last lane 0, it becomes 1.
		for (int sIdx = 0; sIdx < spawnCount; sIdx++) {
			if (toggle != 0) {
				totalNotes++;
				slotRow = Main.nextRandom() % board.getCapacity();

				if (slotRow == lastTarget) {
					if (lastTarget == 0) {
						slotRow++;
					} else {
						slotRow--;
					}
				}

				// A random bar is chosen, then an offset and a pattern inside that bar. The loop
				// below makes both global by adding the counts of all earlier bars. For example,
				// bar 2 with row-0 counts {3, 4} before it turns a local offset of 1 into 1 + 3 +
				// 4 = 8.
				int bar = (totalBars == 0) ? 0 : (Main.nextRandom() % (totalBars + 1));
				int patternSize = StageData.chartTable[stage][0][bar];
				offset = Main.nextRandom() % ((patternSize == 0) ? 1 : patternSize);
				pattern = Main.nextRandom() % StageData.chartTable[stage][1][bar];

				if (bar > 0) {
					for (int i = 0; i < bar; i++) {
						offset += StageData.chartTable[stage][0][i];
						pattern += StageData.chartTable[stage][1][i];
					}
				}

				// If the chosen pattern would run past the last slot, pattern 0 is used instead.
				if (sIdx + patterns[pattern].length > spawnCount) {
					pattern = 0;
				}

				// streak 在此处暂作为 pattern 剩余步数的倒计数
				streak = patterns[pattern].length - 1;
				toggle = 0;
			}

			// patternStep counts the notes left in the run. A run of length 3 gets steps 2, 1, 0;
			// reaching 0 records the run's lane and starts a new run on the next slot.
			laneOfNote[sIdx] = slotRow;
			noteOffset[sIdx] = offset;
			patternIndex[sIdx] = pattern;
			patternStep[sIdx] = streak;

			if (streak == 0) {
				lastTarget = slotRow;
				toggle = 1;
			} else {
				streak--;
			}
		}

		notes = new AnimSprite[Config.spawnCount];

		// Each slot loads a pair from LevelLoader, keyed by the pattern's group and frame set at
		// that step. The ids are kept for the effect sprites and the slots for release;
		// checkLevelResult releases them for every slot.
		for (int sIdx = 0; sIdx < notes.length; sIdx++) {
			LevelLoader.load(patterns[patternIndex[sIdx]][patternStep[sIdx]],
					patternLengths[patternIndex[sIdx]][patternStep[sIdx]]);

			noteGroupSlot[sIdx] = LevelLoader.groupIndex();
			noteFrameSetSlot[sIdx] = LevelLoader.frameSetIndex();
			noteGroupId[sIdx] = LevelLoader.slotIds[0][noteGroupSlot[sIdx]];
			noteFrameSetId[sIdx] = LevelLoader.slotIds[1][noteFrameSetSlot[sIdx]];
			notes[sIdx] = new AnimSprite();
			notes[sIdx].setFrameSet(LevelLoader.frameSets[noteFrameSetSlot[sIdx]]);
			notes[sIdx].setFrame(9);
		}

		// streak served as the run countdown above and is reset to zero here before play starts.
		streak = 0;
		spawnedCount = 0;
		bonusPoints = 0;
		// Base points per hit are the target score split over all spawns. For example, 3000 / 100
		// = 30.
		scoreStep = targetScore / Config.totalSpawns;

		// The per-level adjustment is applied once for each of stats columns 6 and 7. Level 7
		// always applies x1.4 twice (30 -> 42 -> 58). The default case adds 10% for each positive
		// column (30 -> 33 -> 36).
		for (int cIdx = 0; cIdx < 2; cIdx++) {
			switch (Main.currentStage) {
				case 4:
					if (GameProgress.stats[Main.currentStage][cIdx + 6] > 0) {
						scoreStep = scoreStep * 13 * GameProgress.stats[Main.currentStage][cIdx + 6] / 10;
					}

					break;
				case 7:
					scoreStep = scoreStep * 14 / 10;
					break;
				case 5:
					if (GameProgress.stats[Main.currentStage][cIdx + 6] > 0) {
						scoreStep += scoreStep * 45 / 100;
					}

					break;
				case 6:
					if (GameProgress.stats[Main.currentStage][cIdx + 6] > 0) {
						scoreStep = scoreStep * 135 * GameProgress.stats[Main.currentStage][cIdx + 6] / 100;
					}

					break;
				default:
					if (GameProgress.stats[Main.currentStage][cIdx + 6] > 0) {
						scoreStep = scoreStep + scoreStep / 10;
					}

					break;
			}
		}

		// Overrides the maxGauge of 100 set in update(). gaugeStep is 1000/30 = 33 and the start
		// is 500, or 700 when stats column 5 is positive.
		maxGauge = 1000;
		gaugeStep = maxGauge / 30;
		gauge = maxGauge / 2;

		if (GameProgress.stats[Main.currentStage][5] > 0) {
			gauge += maxGauge / 5;
		}
	}

	/**
	 * 尝试生成下一个音符。
	 * 当前时间达到下一个目标生成时间时生成；
	 * 若目标lane已被占用，则尝试换用空闲的lane。
	 * 当所有音符生成完毕时前进游戏阶段。
	 */
	protected void trySpawnNote() {
		// When the total time first reaches 3000, playback starts. This frame's delta is cut by
		// the overshoot and the total is pinned to 3000, so the chart clock lines up with the
		// audio. For example, a total of 3040 with a delta of 50 becomes 3000 with a delta of 10.
		// timeCapped makes this happen once.
		int ceiling = 3000;

		if (GameProgress.tutorialOn && GameProgress.story < 17) {
			if (!timeCapped && totalTime >= ceiling) {
				Main.audio.startPlayback();
				time -= totalTime - ceiling;
				totalTime = ceiling;
				timeCapped = true;
			}
		} else if (!timeCapped && totalElapsed >= ceiling) {
			Main.audio.startPlayback();
			elapsed -= totalElapsed - ceiling;
			totalElapsed = ceiling;
			timeCapped = true;
		}

		if (spawnedCount < Config.spawnCount) {
			// At most one slot spawns per frame, once the total time reaches that slot's threshold
			// plus the engine's spawn interval.
			if ((GameProgress.tutorialOn && GameProgress.story < 17
					&& totalTime >= Config.spawnThresholds[spawnedCount] + engine.getSpawnInterval())
					|| ((!GameProgress.tutorialOn || GameProgress.story >= 17)
					&& totalElapsed >= Config.spawnThresholds[spawnedCount] + engine.getSpawnInterval())) {

				int type = -1;

				// The last of the eight topColors that matches the slot's colour wins, and its
				// index mod 3 picks the note frame (4, 5 or 6). A slot with no match is still
				// counted and skipped.
				for (int i = 0; i < 8; i++) {
					if (Config.spawnTypes[spawnedCount] == Config.topColors[i]) {
						type = i % 3;
					}
				}

				if (type != -1) {
					// slotSpan is the number of notes left in the run, this one included. gapBefore
					// is the number of run notes already passed, so 0 means this is the first
					// note. prevIdx and nextIdx are the lanes just before and just after the run.
					// For example, with a length of 3 and a step of 2: slotSpan = 3, gapBefore = 0
					// and nextIdx = laneOfNote[s+3].
					int slot = laneOfNote[spawnedCount];
					int slotSpan = patternStep[spawnedCount] + 1;
					int gapBefore = patterns[patternIndex[spawnedCount]].length - slotSpan;
					int prevIdx = (spawnedCount - gapBefore - 1 >= 0) ? laneOfNote[spawnedCount - gapBefore - 1] : -1;
					int nextIdx = (spawnedCount + slotSpan < laneOfNote.length) ? laneOfNote[spawnedCount + slotSpan] : -1;
					boolean place = false;

					if (slot != -1) {
						// A later note of the run, or a first note whose slot is empty, keeps its
						// lane. A first note aimed at a busy slot is moved, with its whole run, to
						// the first empty slot that differs from both neighbours. If there is
						// none, the run gets lane -1 and is never shown.
						if (gapBefore != 0 || board.getSpriteFrameIndex(laneOfNote[spawnedCount]) == 0) {
							place = true;
						} else {
							for (int i = 0; i < board.getCapacity(); i++) {
								if (!place && (board.getSpriteFrameIndex(i) == 0
										&& (i != prevIdx) && (i != nextIdx))) {
									laneOfNote[spawnedCount] = i;

									for (int k = 0; k < slotSpan; k++) {
										laneOfNote[spawnedCount + k] = i;
									}

									place = true;
								}
							}

							if (!place) {
								laneOfNote[spawnedCount] = -1;

								for (int k = 0; k < slotSpan; k++) {
									laneOfNote[spawnedCount + k] = -1;
								}
							}
						}
					}

					// The first note into an empty slot places the whole run through spawnNote and
					// uses position index 0. Notes into a busy slot extend it and use index
					// gapBefore - 1.
					if (place) {
						if (board.getSpriteFrameIndex(laneOfNote[spawnedCount]) == 0) {
							spawnNote(slotSpan - 1);
							gapBefore = 1;
						} else {
							board.promote(laneOfNote[spawnedCount]);
						}

						int[] frames = {4, 5, 6, 7};
						notes[spawnedCount].setFrame(frames[type]);
						pos = board.getSpriteBounds(laneOfNote[spawnedCount],
								gapBefore - 1);
						notes[spawnedCount].setX(pos[0]);
						notes[spawnedCount].setY(pos[1]);
					}
				} else {
					System.out.println("NO NOTE MATCH!");
				}

				spawnedCount++;
			}
		} else {
			// After the last spawn, Config.ready records whether more than half the target was
			// scored (above 1500 for a target of 3000), and the stage timer then counts down every
			// frame.
			if (score > targetScore / 2) {
				Config.ready = true;
			} else {
				Config.ready = false;
			}

			tickStageTimer();
		}
	}

	/**
	 * 根据命中/错失情况设置音符的终点状态。
	 *
	 * @param noteIdx 音符索引
	 * @param hit     是否被命中
	 */
	protected void setNoteState(int noteIdx, boolean hit) {
		// The hit frames 0 and 2 and the miss frames 1 and 3 depend on lane parity. The sprite
		// also snaps to its slot's position on the board.
		if (hit) {
			notes[noteIdx].setFrame(2 * (laneOfNote[noteIdx] % 2));
		} else {
			notes[noteIdx].setFrame(2 * (laneOfNote[noteIdx] % 2) + 1);
		}

		notes[noteIdx].setX(board.getSpriteX(laneOfNote[noteIdx]));
		notes[noteIdx].setY(board.getSpriteY(laneOfNote[noteIdx]));
	}

	/**
	 * 在槽中放置已生成的音符并激活其显示。
	 *
	 * @param extraCount 同组中除当前音符外的音符数
	 */
	protected void spawnNote(int extraCount) {
		// The last board.getCapacity() sprites of mainLayer stand for the slots. The slot for this
		// lane shows frame 2 (even lane) or 6 (odd lane), and update() turns it back to 0 or 4 once
		// the slot empties.
		mainLayer.setSpriteFrame(mainLayer.getCapacity() - board.getCapacity()
				+ laneOfNote[spawnedCount],
				2 + laneOfNote[spawnedCount] % 2 * 4);

		// The slot state packs the offset and lane parity in steps of seven. For example, offset 3
		// on lane 1 gives 1 + (6 + 1)*7 = 50, which updateNotes reads as mod 0.
		board.setSpriteFrame(laneOfNote[spawnedCount],
				1 + (noteOffset[spawnedCount] * 2 + laneOfNote[spawnedCount] % 2) * 7);

		int[] indices = new int[extraCount + 1];

		for (int i = 0; i < extraCount + 1; i++) {
			indices[i] = spawnedCount + i;
		}

		// The slot is anchored to mainLayer sprite 2 on level 4 and to sprite 0 otherwise,
		// matching the anchors that update() moves. Lanes come in pairs, one frame per pair.
		if (level == 4) {
			pos = mainLayer.getSpriteBounds(2, laneOfNote[spawnedCount] / 2);
		} else {
			pos = mainLayer.getSpriteBounds(0, laneOfNote[spawnedCount] / 2);
		}

		board.setSpritePosition(laneOfNote[spawnedCount],
				pos[0], pos[1]);
		board.assignTargets(laneOfNote[spawnedCount], indices);
		// placedCount counts runs placed, not notes; showResults reports it against totalNotes,
		// which is also a count of runs.
		placedCount++;
	}

	/**
	 * 更新时间/速度进度指示器。
	 */
	protected void updateProgress() {
		if (GameProgress.tutorialOn && GameProgress.story < 17) {
			elapsedTime += time;
		} else {
			elapsedTime += elapsed;
		}

		if (Config.scoreLimit > 0) {
			panelLayer.getSpriteFrameIndex(0);

			// Progress is mapped onto panel frames 2 to 14. For example, a scoreLimit of 60000
			// with 30000 elapsed gives 6, which becomes frame 8. Values of 12 or more go to frame
			// 14.
			int progX = elapsedTime * 1000 * 12 / Config.scoreLimit / 1000;

			if (progX > 12) {
				progX = 14;
			} else {
				progX += 2;
			}

			if (panelLayer.getSpriteFrameIndex(0) != progX) {
				panelLayer.setSpriteFrame(0, progX);
			}
		}
	}

	/**
	 * 阶段计时器递减，到达零值时进入结算阶段。
	 */
	protected void tickStageTimer() {
		// stageTimer is set to 8000 in update() and starts falling only after every note has
		// spawned. At zero, the state goes from 1 to 2, and updatePlay stops running, so the
		// results open only once.
		if (GameProgress.tutorialOn && GameProgress.story < 17) {
			stageTimer -= time;
		} else {
			stageTimer -= elapsed;
		}

		if (stageTimer <= 0) {
			state++;
			stateTick = 0;
			showResults();
		}
	}

	/**
	 * Runs all three load phases in one call, without the frame-by-frame steps update() uses while
	 * loading is set.
	 */
	public void setupScreen() {
		loadPhase1();
		loadPhase2();
		loadPhase3();
		trimItems();
		sortItems();
	}

	/**
	 * 在指令面板上绘制节奏槽的填充条。
	 * 填充条的宽度根据节奏槽的当前值和最大值计算，
	 * 面板帧随节奏槽所处区间切换。
	 *
	 * @param g 绘图上下文
	 */
	protected void paintGauge(Graphics g) {
		// This local level shadows the field. With maxGauge 1000 the band is gauge/100; for
		// example, 730 gives band 7.
		int level = gauge / (maxGauge / 10);
		int cur = panelLayer.getSpriteFrameIndex(3);

		switch (level) {
			case 10:
			case 9:
			case 8:
				// The panel frame is only reset when it falls outside the band's pair, so an
				// animation between frames 5 and 6 (or 3 and 4) is left running. updateNotes reads
				// this frame to choose the bonus multiplier.
				if (cur != 5 && cur != 6) {
					panelLayer.setSpriteFrame(3, 5);
				}

				break;
			case 7:
			case 6:
				if (cur != 3 && cur != 4) {
					panelLayer.setSpriteFrame(3, 3);
				}

				break;
			case 5:
			case 4:
				if (cur != 2) {
					panelLayer.setSpriteFrame(3, 2);
				}

				break;
			case 3:
			case 2:
				if (cur != 1) {
					panelLayer.setSpriteFrame(3, 1);
				}

				break;
			case 1:
			case 0:
				if (cur != 0) {
					panelLayer.setSpriteFrame(3, 0);
				}

				break;
		}

		pos = panelLayer.getSpriteBounds(3, 0);
		g.setColor(16777215);
		// The white bar width scales the panel sprite's width by gauge/maxGauge. A width of 100 at
		// gauge 730 gives 73.
		int v = pos[2] * gauge * 1000 / maxGauge / 1000;

		if (v > 0) {
			g.fillRect(pos[0], pos[1], v, pos[3]);
		} else if (v < 0) {
			g.fillRect(pos[0], pos[1], -v, pos[3]);
		}
	}

	public void clearDrawn() {
		super.clearDrawn();

		// Outside early demo play, any clearDrawn during state 1 opens the pause dialog unless it
		// is already open.
		if ((!GameProgress.tutorialOn || GameProgress.story >= 17)
				&& (state == 1) && !pauseShown) {
			showPauseDialog();
		}
	}

	/**
	 * 显示暂停对话框，提供结束本局（进入结算）或退出的选项，
	 * 对话框打开期间不再累计游戏时间。
	 */
	public void showPauseDialog() {
		// Setting pauseShown stops update() from adding time and stops updateIdle from running
		// updatePlay. timeCapped is cleared, so the playback-start step in trySpawnNote can run
		// again.
		pauseShown = true;
		dialogDone = false;
		timeCapped = false;
		Main.audio.stopAll();
		textLayer = new TextDialog();
		textLayer.setCapacity(1);
		textLayer.addTextById(35, 0, 0);
		textLayer.setItemFont(0, 1);
		textLayer.loadSprite(0);
		textLayer.setText(Main.strings.get(63));

		// Items 45 and 10 are the selection values that handleDialogInput switches on.
		int[] options = {45, 10};
		textLayer.setItemCount(options.length);
		textLayer.setItems(options);
		textLayer.onShow();
		textLayer.setPriority(50);
		textLayer.setActive(true);
		// The dialog is appended last, and showResults relies on this when it removes
		// items[items.length - 1].
		addItem(textLayer);
		trimItems();
		sortItems();
	}

	/**
	 * 显示本局游戏的结果界面：评级、放置数、完成数、失败数和奖励分数，
	 * 并更新最高分。
	 */
	public void showResults() {
		// Demo play below story 9 shows a fixed score of 2000 and sets stats column 9 to 1000;
		// otherwise the run's bonus is added to column 9. The best score per level is kept in
		// GameProgress.progress.
		if (GameProgress.tutorialOn && GameProgress.story < 9) {
			score = 2000;
			GameProgress.stats[Main.currentStage][9] = 1000;
		} else {
			GameProgress.stats[Main.currentStage][9] += bonusPoints;
		}

		if (score > GameProgress.progress[Main.currentStage]) {
			GameProgress.progress[Main.currentStage] = score;
		}

		Main.audio.playSound(2);
		panelLayer.clearSprites();
		panelLayer = null;
		panelLayer = new SpriteLayer();
		panelLayer.allocate(1);
		panelLayer.addSprite(4103, 4099, 0, 0, 0);
		// The result panel is centred on a 240x320 area. For example, a width of 200 gives x = 20.
		panelLayer.setSpritePosition(0, (240 - panelLayer.getSpriteWidth(0)) / 2,
				(320 - panelLayer.getSpriteHeight(0)) / 2);

		if (textLayer != null) {
			removeItem(items.length - 1);
			textLayer.clearSprites();
			textLayer = null;
		}

		textLayer = new TextLabel();
		textLayer.setCapacity(5);
		pos = panelLayer.getSpriteBounds(0, 5);
		String line;

		if (placedCount > 0 && board.getEscapedCount() > 0) {
			// The rating sums three parts out of 30, 50 and 20: completed runs, placed runs less
			// failed ones, and spawns less misses. 6*sum/100 gives 0 to 6, and 1 to 5 are raised
			// by one. For example, 24 + 40 + 18 = 82 gives 4, raised to 5, which shows string 106.
			int slotRatio = board.getEscapedCount() * 30 / totalNotes;
			int hitRatio = (placedCount - board.getFailedCount()) * 50 / totalNotes;
			int accRatio = (Config.spawnCount - missCount) * 20 / Config.spawnCount;
			int rank = 6 * (slotRatio + hitRatio + accRatio) / 100;

			if (rank != 0 && rank != 6) {
				rank++;
			}

			if ((slotRatio + hitRatio + accRatio) > 0) {
				textLayer.addTextWithWidth(Main.strings.get(101 + rank), pos[0], pos[1], pos[2]);
			} else {
				textLayer.addTextWithWidth(Main.strings.get(101), pos[0], pos[1], pos[2]);
			}
		} else {
			textLayer.addTextWithWidth(Main.strings.get(101), pos[0], pos[1], pos[2]);
		}

		pos = panelLayer.getSpriteBounds(0, 1);
		line = Main.strings.get(133) + placedCount + "/" + totalNotes;
		textLayer.addTextWithSize(line, pos[0], pos[1], pos[2], pos[3]);
		pos = panelLayer.getSpriteBounds(0, 2);
		line = Main.strings.get(132) + board.getEscapedCount();
		textLayer.addTextWithSize(line, pos[0], pos[1], pos[2], pos[3]);
		pos = panelLayer.getSpriteBounds(0, 3);
		line = Main.strings.get(134) + board.getFailedCount();
		textLayer.addTextWithSize(line, pos[0], pos[1], pos[2], pos[3]);
		pos = panelLayer.getSpriteBounds(0, 4);
		line = Main.strings.get(135) + bonusPoints;
		textLayer.addTextWithSize(line, pos[0], pos[1], pos[2], pos[3]);

		// Item 0, the rating line, keeps its default font; the four count lines use font 3.
		for (int i = 1; i < 5; i++) {
			textLayer.setItemFont(i, 3);
		}

		addItem(panelLayer);
		addItem(textLayer);
		trimItems();
		sortItems();
	}

	/**
	 * 关卡完成时的回调，子类可重写以自定义结算逻辑。
	 */
	public void onLevelEnd() {
	}

	/**
	 * 游戏进行中的每帧处理：推进游戏逻辑、更新按键图标，
	 * 并在按下暂停键时打开暂停对话框。
	 */
	public void updateIdle() {
		if (panelLayer != null) {
			panelLayer.animate();
		}

		if (!pauseShown) {
			updatePlay();
		}

		int[][] numBtns = {
				{14, 15, 16},
				{4, 5, 6}
		};

		// Each of the three key icons shows frame 2i+1 while either of its two key codes is held,
		// and frame 2i otherwise.
		for (int i = 0; i < 3; i++) {
			if (keys.isHeld(numBtns[0][i]) || keys.isHeld(numBtns[1][i])) {
				keyLayer.setSpriteFrame(i, i * 2 + 1);
			} else {
				keyLayer.setSpriteFrame(i, i * 2);
			}
		}

		// The pause keys are ignored in demo play below story 10.
		if ((!GameProgress.tutorialOn || GameProgress.story >= 10)) {
			if ((keys.isHeld(12) || keys.isHeld(13)
					|| keys.isHeld(21) || keys.isHeld(22)
					|| keys.isHeld(19))) {
				panelLayer.setSpriteFrame(1, 1);
				showPauseDialog();
			} else {
				panelLayer.setSpriteFrame(1, 0);
			}
		}
	}

	/**
	 * 处理暂停对话框中的方向键和确认键。
	 * 方向键导航对话框选项，确认键执行选定操作（结束本局或退出）。
	 */
	public void handleDialogInput() {
		// Key 14 moves the dialog selection up, 16 moves it down and 15 confirms.
		if (keys.isPressed(14)) {
			textLayer.onUp();
		}

		if (keys.isPressed(16)) {
			textLayer.onDown();
		}

		if (keys.isPressed(15)) {
			switch (textLayer.getSelectedItem()) {
				// Option 10 ends the run at once with the current score. Option 45 returns to
				// state 0, starts loading again, restarts loop 0 and releases the scene.
				case 10:
					state++;
					stateTick = 0;
					showResults();
					break;
				case 45:
					state = 0;
					stateTick = 0;
					pauseShown = false;
					setLoading(true);
					Main.audio.playLoop(0);
					release();
					break;
			}
		}
	}

	/**
	 * 等待玩家按下确认键，然后将状态推进到下一阶段。
	 */
	public void handleStartKey() {
		// Moves from state 3 to 4 and then runs the onLevelEnd hook.
		if (keys.isPressed(15)) {
			state++;
			stateTick = 0;
			onLevelEnd();
		}
	}

	/**
	 * 结算画面的按键处理：按下确认键后，保存进度，
	 * 根据成绩解锁关卡并切换场景。
	 */
	public void checkLevelResult() {
		if (keys.isPressed(15)) {
			Main.progress.saveProgress();
			Main.progress.saveStats();

			for (int i = 0; i < noteGroupSlot.length; i++) {
				LevelLoader.unload(noteGroupSlot[i], noteFrameSetSlot[i]);
			}

			// progress == score holds when this run set or equalled the stored best. Reaching the
			// second-half scoreTable entry leads to scene 22, and on level 6 it also marks column
			// 11 and unlocks the next level's column 0.
			if (GameProgress.progress[Main.currentStage] == score
					&& GameProgress.progress[Main.currentStage]
					>= StageData.scoreTable[StageData.scoreTable.length / 2 + Main.currentStage]) {
				if (Main.currentStage == 6) {
					GameProgress.stats[Main.currentStage][11] = 1;
					GameProgress.stats[Main.currentStage + 1][0] = 1;
				}

				Main.audio.playSound(1);
				Main.progress.saveStats();
				keys.switchScene((short) 22);
			} else if (GameProgress.progress[Main.currentStage] == score
					&& Main.currentStage == 5 && GameProgress.progress[Main.currentStage]
					>= StageData.scoreTable[Main.currentStage]
					&& GameProgress.progress[6] == 0) {
				Main.audio.playSound(1);
				GameProgress.stats[Main.currentStage][11] = 1;
				GameProgress.stats[Main.currentStage + 1][0] = 1;
				Main.progress.saveStats();
				keys.switchScene((short) 22);
			} else {
				keys.switchScene((short) 3);
			}
		}
	}

	public void onRetry() {
	}

	public void onExit() {
		keys.switchScene((short) 2);
	}

	/**
	 * 游戏进行阶段：更新所有音符运动、检查可操作音符、
	 * 运行游戏速度计时器和尝试生成下一个音符。
	 * 确定哪些音符被命中还是错失。
	 */
	public void updatePlay() {
		// Playable notes are gathered before updateNotes advances the sprites, so presses are
		// judged against the notes as they stood at the start of the frame.
		int[] indices = findPlayableIndices();
		int[] kinds = findPlayableKinds();
		updateNotes();
		updateProgress();
		boolean consumed = false;

		if (indices.length > 0) {
			for (int i = 0; i < indices.length; i++) {
				// A note of kind k is hit by key code 10 + k, so kinds 4 to 8 map to keys 14 to
				// 18. At most one note is scored per frame, the lowest matching slot.
				if (!consumed && keys.isPressed(0 + kinds[i] + 10)) {
					registerHit(indices[i]);
					consumed = true;
				}
			}
		}

		if (!consumed) {
			penalizeMiss();
		}

		checkMissedNotes();
		trySpawnNote();
	}

	public void update() {
		// time is the frame-clock delta. elapsed is the wall-clock time since the previous update,
		// converted from long to int through its decimal string.
		time = Key.instance.frameClockStep;
		elapsed = DataStream.parseInt(new Long(System.currentTimeMillis() - lastTime).toString(), 0);
		lastTime = System.currentTimeMillis();

		// Neither running total grows while the pause dialog is open.
		if (!pauseShown) {
			totalTime += time;
			totalElapsed += elapsed;
		}

		// Loading spreads the phases over frames: phase 0 repeats until stepTimer is 0, phase 1
		// until stepTimer2 is 0, phase 2 runs once, and phase 3 sorts the items and ends loading.
		if (loading) {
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
					loading = false;
					break;
			}
		} else {
			if (!pauseShown && (state == 1 || state == 0)) {
				if (board != null) {
					board.animate();

					// On every level but 8, a slot sprite still showing its active frame goes back
					// to its idle frame (0 or 4) once its slot is empty. Level 8 instead keeps
					// slot 4 on mainLayer sprite 4.
					if (level != 8) {
						for (int i = 0; i < board.getCapacity(); i++) {
							if (board.getSpriteFrameIndex(i) == 0 &&
									mainLayer.getSpriteFrameIndex(mainLayer.getCapacity() - board.getCapacity() + i) >= 2 + i % 2 * 4) {
								mainLayer.setSpriteFrame(mainLayer.getCapacity() - board.getCapacity() + i, i % 2 * 4);
							}
						}
					} else {
						pos = mainLayer.getSpriteBounds(4, 0);
						board.setSpritePosition(4, pos[0], pos[1]);
					}
				}

				if (mainLayer != null) {
					int target;

					switch (level) {
						case 4:
							target = 2;
							break;
						case 8:
							target = 4;
							break;
						default:
							target = 0;
							break;
					}

					// The anchor sprite's movement during animate() is measured and applied to the
					// level's other sprites, so they move with it. Levels 4 and the default case
					// skip sprite capacity - board capacity - 1.
					int oldX = mainLayer.getSpriteX(target);
					int oldY = mainLayer.getSpriteY(target);
					mainLayer.animate();
					int dx = mainLayer.getSpriteX(target) - oldX;
					int dy = mainLayer.getSpriteY(target) - oldY;

					switch (level) {
						case 4:
							for (int i = 3; i < mainLayer.getCapacity(); i++) {
								if (i != mainLayer.getCapacity() - board.getCapacity() - 1) {
									mainLayer.setSpritePosition(i, mainLayer.getSpriteX(i) + dx, mainLayer.getSpriteY(i) + dy);
								}
							}

							break;
						case 3:
						case 5:
						case 6:
							for (int i = 1; i < mainLayer.getCapacity(); i++) {
								mainLayer.setSpritePosition(i, mainLayer.getSpriteX(i) + dx, mainLayer.getSpriteY(i) + dy);
							}

							break;
						case 7:
							for (int i = 11; i < mainLayer.getCapacity(); i++) {
								mainLayer.setSpritePosition(i, mainLayer.getSpriteX(i) + dx, mainLayer.getSpriteY(i) + dy);
							}

							break;
						case 8:
							for (int i = mainLayer.getCapacity() - 2; i < mainLayer.getCapacity(); i++) {
								mainLayer.setSpritePosition(i, mainLayer.getSpriteX(i) + dx, mainLayer.getSpriteY(i) + dy);
							}

							break;
						default:
							for (int i = 1; i < mainLayer.getCapacity(); i++) {
								if (i != mainLayer.getCapacity() - board.getCapacity() - 1) {
									mainLayer.setSpritePosition(i, mainLayer.getSpriteX(i) + dx, mainLayer.getSpriteY(i) + dy);
								}
							}

							break;
					}
				}
			}

			if (textLayer != null) {
				textLayer.onTick();
			}

			switch (state) {
				case 0:
					if (panelLayer != null) {
						// Play starts once panel sprite 0 reaches frame 1. The order matters: the
						// tables are built and the counters reset, then onGameStart, then
						// initLevel, which overrides maxGauge to 1000. Only then is the screen set
						// up, and the totals are zeroed last so loading time does not count toward
						// spawn thresholds.
						if (panelLayer.getSpriteFrameIndex(0) == 1) {
							Main.audio.playTrack(Config.levelIndex);
							stateTick = 0;
							engine.buildSpawnTable();
							engine.rebuildSlotPattern();
							timeCapped = false;
							bestStreak = 0;
							hitCount = 0;
							missCount = 0;
							placedCount = 0;
							elapsedTime = 0;
							score = 0;
							targetScore = StageData.scoreTable[level - 1];
							maxGauge = 100;
							stageTimer = 8000;
							onGameStart();
							initLevel();
							state++;
							setupScreen();
							totalElapsed = 0;
							totalTime = 0;
						}

						panelLayer.animate();
					}

					break;
				case 1:
					// The shared dialog has priority over the scene's own pause dialog, and play
					// runs only when neither is open.
					if (BaseMenuScene.dialogOpen) {
						if (BaseMenuScene.popupLayer != null) {
							BaseMenuScene.popupLayer.animate();
						}

						if (BaseMenuScene.messageBox != null) {
							BaseMenuScene.messageBox.animate();
							BaseMenuScene.messageBox.update();
						}

						checkConfirm();
					} else if (pauseShown && textLayer != null) {
						handleDialogInput();
					} else {
						updateIdle();
					}

					break;
				case 2:
					checkLevelResult();
					break;
				case 3:
					handleStartKey();
					break;
				case 4:
					onRetry();
					break;
				case 5:
					if (headerLayer != null) {
						headerLayer.animate();
					}

					onExit();
					break;
			}
		}
	}
}
