/*
 * Drives the menu scenes through the shared Game harness and checks which screen or scene each key
 * sequence reaches, along with the strings, progress and record store contents the menus change.
 * The game runs once for all test classes, so GameProgress, Main.currentStage and the loaded text
 * bank are shared static state; each test sets the fields it depends on before opening a scene,
 * and the per-test setup restores the text bank. Key 15 confirms a choice in every sequence here.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        // Game.start boots the emulator only while Main.instance is null, so this class reuses a
        // game another class may already have started.
        Game.start();
    }

    @Before
    public void english() {
        // Frames here advance only the clocks and never sleep, so menu tests run at full speed.
        Game.realTime = false;
        // Reloads bank 18432 so a bank switched by the language test does not leak into the string
        // checks of later tests.
        Main.strings.load(18432);
    }

    @Test
    public void languageChoiceLoadsItsBankThenAsksAboutSound() {
        // With the flag set, the first choice ends on screen 10; the second pass, made without
        // resetting the flag, ends on screen 2.
        Main.firstLanguageChoice = true;
        Game.open(11);
        // Two presses of key 16 then a confirm pick the option whose bank has "Spielen" as string
        // 2.
        Game.keys(16, 16, 15);
        assertEquals("Spielen", Main.strings.get(2));
        assertEquals(10, Game.screen());
        Game.open(11);
        // Confirming the first option restores the bank with "Play" as string 2.
        Game.keys(15);
        assertEquals("Play", Main.strings.get(2));
        assertEquals(2, Game.screen());
    }

    @Test
    public void soundQuestionLeadsToTheMainMenu() {
        // Both answers to scene 10, the option after key 16 and the first one, end on screen 2.
        Game.open(10);
        Game.keys(16, 15);
        assertEquals(2, Game.screen());
        Game.open(10);
        Game.keys(15);
        assertEquals(2, Game.screen());
    }

    @Test
    public void mainMenuOptionsAboutAndHelpGoAndComeBack() {
        // Screens 5, 7 and 8 are each reached by a move and a confirm and each returns to screen
        // 2, and screen 7 carries a TextDialog as its text layer.
        Game.open(2);
        Game.keys(16, 15);
        assertEquals(5, Game.screen());
        Game.keys(14, 15);
        assertEquals(2, Game.screen());
        Game.keys(16, 16, 15);
        assertEquals(7, Game.screen());
        assertTrue(Game.scene().textLayer instanceof TextDialog);
        Game.keys(15);
        assertEquals(2, Game.screen());
        Game.keys(14, 15);
        assertEquals(8, Game.screen());
        Game.keys(16, 15);
        assertEquals(2, Game.screen());
        // Confirming here switches to the stage select scene, which is in place only after one
        // more frame.
        Game.keys(15);
        Game.frames(1);
        assertTrue(Game.scene() instanceof StageSelectScreen);
    }

    @Test
    public void resetDataClearsAndSavesProgress() {
        // Nonzero values are saved first so the reload below proves the reset wrote to the record
        // store rather than only clearing the fields.
        GameProgress.stats[2][9] = 777;
        GameProgress.progress[2] = 1234;
        Main.progress.saveStats();
        Game.open(5);
        // Two presses of key 16 and a confirm on screen 5 open screen 9; key 16 and a confirm
        // there reset and return to screen 5.
        Game.keys(16, 16, 15);
        assertEquals(9, Game.screen());
        Game.keys(16, 15);
        assertEquals(5, Game.screen());
        // After the reset, stage 0's money (stats[0][9]) reads back as 1000 while stage 2's
        // progress and money are 0.
        Main.progress.loadProgress();
        Main.progress.loadStats();
        assertEquals(0, GameProgress.progress[2]);
        assertEquals(0, GameProgress.stats[2][9]);
        assertEquals(1000, GameProgress.stats[0][9]);
    }

    @Test
    public void progressIsReadBackFromTheRecordStore() {
        // The fields are changed after saving and constructing a GameProgress reads them back, so
        // the assertions can only pass if the constructor loads from the store.
        GameProgress.story = 12;
        GameProgress.tutorialOn = false;
        GameProgress.stats[3][4] = 2;
        Main.progress.saveSettings();
        Main.progress.saveStats();
        GameProgress.story = 0;
        GameProgress.stats[3][4] = 0;
        new GameProgress();
        assertEquals(12, GameProgress.story);
        assertFalse(GameProgress.tutorialOn);
        assertEquals(2, GameProgress.stats[3][4]);
        // Resets stats and settings so story 12 and the tutorial flag do not carry into later
        // tests.
        GameProgress.resetStats();
        GameProgress.resetSettings();
    }

    @Test
    public void stageSelectShowsTheLockedNoticeAndLeaves() {
        // Stage 0's best at 2000 and story 20 are the state under which key 17 moves the selection
        // to stage 1.
        GameProgress.resetStats();
        GameProgress.resetProgress();
        GameProgress.progress[0] = 2000;
        GameProgress.story = 20;
        StageSelectScreen select = (StageSelectScreen) Game.open(3);
        Game.keys(17);
        // The scene is fetched again and waited on after the move, since the selection change can
        // leave it loading.
        select = (StageSelectScreen) Game.scene();
        while (select.loading) {
            Game.frames(1);
        }
        assertEquals(1, Main.currentStage);
        // Confirming stage 1 opens the shared message box, a second confirm closes it, and key 13
        // returns to screen 2.
        Game.keys(15);
        assertTrue(BaseMenuScene.dialogOpen);
        assertNotNull(BaseMenuScene.messageBox);
        Game.keys(15);
        assertFalse(BaseMenuScene.dialogOpen);
        Game.keys(13);
        assertEquals(2, Game.screen());
    }

    /** Presses fire until the shared dialog, as drawn, takes it. */
    private static void confirmPrompt() {
        // Two plain frames come first so the prompt is on screen before the key-15 press arrives.
        Game.frames(2);
        Game.keys(15);
    }

    @Test
    public void theTutorialLeadsFromTheStageSelectIntoTheShopAndThroughItsPrompts() {
        // Story 9 with the tutorial on makes the stage select open a prompt by itself within two
        // frames.
        GameProgress.resetStats();
        GameProgress.resetProgress();
        GameProgress.tutorialOn = true;
        GameProgress.story = 9;
        Main.currentStage = 0;
        Game.open(3);
        Game.frames(2);
        assertTrue(BaseMenuScene.dialogOpen);
        confirmPrompt();
        Game.frames(2);
        // After the prompt, a confirm on the current option must leave the stage select in place;
        // only after key 16 does a confirm open the UpgradeScreen and move story to 10.
        Game.keys(15);
        assertTrue("only the pointed option acts", Game.scene() instanceof StageSelectScreen);
        Game.frames(1);
        Game.keys(16);
        Game.frames(1);
        Game.keys(15);
        Game.frames(1);
        assertTrue(Game.scene() instanceof UpgradeScreen);
        assertEquals(10, GameProgress.story);
        while (Game.scene().loading) {
            Game.frames(1);
        }
        Game.frames(1);
        // The shop shows one prompt for each story value from 10 to 13, and confirming each raises
        // story by one; at 14 no dialog is left open.
        for (int step = 10; step < 14; step++) {
            assertTrue("prompt " + step, BaseMenuScene.dialogOpen);
            confirmPrompt();
            assertEquals(step + 1, GameProgress.story);
        }
        assertFalse(BaseMenuScene.dialogOpen);
        // Leaves story at 20, the value the shop and sprite tests also set up.
        GameProgress.story = 20;
    }
}
