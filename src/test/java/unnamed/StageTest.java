/*
 * Plays whole stages through the harness by pressing the key of the first playable note kind, then
 * checks results, payouts, saved best scores, unlocking, the pause dialog, interruption and the
 * tutorial prompts. play is also used by ScoringTest; it sets the tutorial flag, story, clock
 * mode, frame step and stage 8's score limit before opening a stage, so callers change those
 * fields only after it returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StageTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /** Plays stage s, pressing the key of every playable note, until the results show. */
    static BaseScreen play(int s) {
        // State 2 is the end the tests treat as the results.
        return play(s, 2);
    }

    /** Opens stage s and plays it, pressing the key of every playable note, until state ends. */
    static BaseScreen play(int s, int end) {
        // Story 16 with the tutorial flag keeps the frame clock without showing prompts; stage 8
        // keeps the wall clock, so it plays a shorter song in real time.
        GameProgress.tutorialOn = true;
        GameProgress.story = 16;
        // Real time uses 40 ms frames that also sleep, so a wall-clocked stage finishes; the
        // others take 100 ms frames without sleeping.
        Game.realTime = s == 7;
        Game.step = Game.realTime ? 40 : 100;
        // Set on every call, before any stage opens.
        StageTable.scoreLimits[7] = 12000;
        BaseScreen stage = (BaseScreen) Game.open(13 + s);
        // 5000 iterations bound a run that never reaches end.
        for (int i = 0; i < 5000 && stage.state < end; i++) {
            // Note keys are pressed only in state 1 without the pause shown, as key code kind +
            // 10, which takes two frames; otherwise one frame passes.
            int[] kinds = stage.state == 1 && !stage.pauseShown ? stage.findPlayableKinds() : new int[0];
            if (kinds.length > 0) {
                Game.press(kinds[0] + 10);
            } else {
                Game.frames(1);
            }
        }
        return stage;
    }

    @Test
    public void everyStagePlaysToItsResults() {
        // Stages 0 to 7 play in turn with no reset in between, so each expected money value is
        // read just before its own play.
        for (int s = 0; s < 8; s++) {
            int money = GameProgress.stats[s][9];
            BaseScreen stage = play(s);
            assertEquals("stage " + (s + 1), 2, stage.state);
            assertEquals("stage " + (s + 1) + " hits", Config.spawnCount, stage.hitCount);
            // Stage 8 pays its bonus only on slots that end scored, which clean play never does.
            assertTrue("stage " + (s + 1) + " bonus", s == 7 || stage.bonusPoints > 0);
            // Fire on the results leaves the scene after one more frame.
            Game.press(15);
            Game.frames(1);
            assertTrue(Game.scene() != stage);
            // Reloading from the record store shows money plus the bonus and the run's score saved
            // as the best.
            Main.progress.loadStats();
            Main.progress.loadProgress();
            assertEquals("stage " + (s + 1) + " money", money + stage.bonusPoints, GameProgress.stats[s][9]);
            assertEquals("stage " + (s + 1) + " best", stage.score, GameProgress.progress[s]);
        }
    }

    @Test
    public void aFullMarkOpensTheClearPictureAndItsWayBack() {
        // With stats 2, 6 and 7 of stage 0 at 1, a clean play reaches scoreTable[8]; the first
        // confirm shows screen 22 and the next returns to the stage select.
        GameProgress.resetStats();
        GameProgress.resetProgress();
        GameProgress.stats[0][2] = 1;
        GameProgress.stats[0][6] = 1;
        GameProgress.stats[0][7] = 1;
        BaseScreen stage = play(0);
        assertEquals(Config.spawnCount, stage.hitCount);
        Game.keys(15);
        assertTrue("score " + stage.score, Game.scene() instanceof SceneController);
        assertEquals(22, Game.screen());
        assertTrue(GameProgress.progress[0] >= StageData.scoreTable[8]);
        Game.keys(15);
        assertTrue(Game.scene() instanceof StageSelectScreen);
    }

    @Test
    public void passingStageSixOpensStageSeven() {
        // With stats[5][2] at 1, clearing stage index 5 sets stats[5][11] and stats[6][0]; the
        // confirm from screen 22 starts a BattleScene with currentStage 6.
        GameProgress.resetStats();
        GameProgress.resetProgress();
        GameProgress.stats[5][2] = 1;
        play(5);
        Game.keys(15);
        assertEquals(1, GameProgress.stats[5][11]);
        assertEquals(1, GameProgress.stats[6][0]);
        assertEquals(22, Game.screen());
        Game.keys(15);
        assertTrue(Game.scene() instanceof BattleScene);
        assertEquals(6, Main.currentStage);
    }

    @Test
    public void pauseDialogRestartsOrEndsTheRun() {
        GameProgress.resetStats();
        // Play stops at state 1, and after 20 frames key 12 shows the pause.
        BaseScreen stage = play(1, 1);
        Game.frames(20);
        Game.keys(12);
        assertTrue(stage.pauseShown);
        // totalTime must not move over 10 paused frames.
        int time = stage.totalTime;
        Game.frames(10);
        assertEquals(time, stage.totalTime);
        // Confirming the first pause option restarts the stage at state 0; once it is back in
        // play, key 12, key 16 and a confirm end it at state 2.
        Game.keys(15);
        assertEquals(0, stage.state);
        while (stage.state == 0) {
            Game.frames(1);
        }
        Game.keys(12, 16, 15);
        assertEquals(2, stage.state);
    }

    @Test
    public void anInterruptionPausesPlay() {
        BaseScreen stage = play(2, 1);
        // Story and tutorial are changed after play returns, since play sets them itself;
        // onInterrupt must then show the pause.
        GameProgress.story = 17;
        GameProgress.tutorialOn = false;
        Main.instance.onInterrupt();
        assertTrue(stage.pauseShown);
    }


    @Test
    public void theTutorialWalksThroughItsPrompts() {
        // From story 1 with the tutorial on, the run must reach the results with story at 8 or
        // more.
        GameProgress.resetStats();
        GameProgress.tutorialOn = true;
        GameProgress.story = 1;
        Game.realTime = false;
        Game.step = 100;
        StageScreen stage = (StageScreen) Game.open(13);
        for (int i = 0; i < 5000 && stage.state < 2; i++) {
            int[] kinds = stage.state == 1 ? stage.findPlayableKinds() : new int[0];
            // A prompt that is open, drawn and visible takes key 15 ahead of any note.
            if (BaseMenuScene.dialogOpen && stage.drawn && BaseMenuScene.popupLayer.isVisible()) {
                Game.press(15);
            } else if (kinds.length > 0) {
                Game.press(kinds[0] + 10);
            } else {
                Game.frames(1);
            }
        }
        assertEquals(2, stage.state);
        assertTrue("story " + GameProgress.story, GameProgress.story >= 8);
    }

    @Test
    public void aTutorialResumedAtStepSixPointsAtTheFirstNote() {
        // Resuming at story 6, frames run until a dialog opens.
        GameProgress.tutorialOn = true;
        GameProgress.story = 6;
        Game.realTime = false;
        Game.step = 100;
        StageScreen stage = (StageScreen) Game.open(13);
        for (int i = 0; i < 500 && !BaseMenuScene.dialogOpen; i++) {
            Game.frames(1);
        }
        // The fade layer must be visible with its sprite 1 at frame 2 or later.
        assertTrue(BaseMenuScene.fadeLayer.isVisible());
        assertTrue(BaseMenuScene.fadeLayer.getSpriteFrameIndex(1) >= 2);
        // Pressing the first playable note's key closes the dialog and leaves story at 6.
        Game.press(stage.findPlayableKinds()[0] + 10);
        assertTrue(!BaseMenuScene.dialogOpen);
        assertEquals(6, GameProgress.story);
    }
}
