/*
 * Checks the upgrade shop of state 34: buying a level with enough money, refusing one without, and
 * an entry that only acts once stage 0's best score passes its unlock mark. Each test starts from
 * reset stats and progress at story 20 on stage 0, and the shop's own dialogOpen flag is read by
 * reflection to see whether a purchase dialog is up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Before
    public void fresh() {
        Game.realTime = false;
        GameProgress.resetStats();
        GameProgress.resetProgress();
        GameProgress.story = 20;
        Main.currentStage = 0;
    }

    /**
     * UpgradeScreen declares its own private dialogOpen, so this reads that field rather than the
     * static one on BaseMenuScene.
     */
    private static boolean dialogShown(UpgradeScreen shop) throws Exception {
        java.lang.reflect.Field f = UpgradeScreen.class.getDeclaredField("dialogOpen");
        f.setAccessible(true);
        return f.getBoolean(shop);
    }

    @Test
    public void buyingALevelTakesItsPriceAndIsSaved() throws Exception {
        // A confirm opens the dialog for the first entry and its second option buys: money drops
        // by upgradePrices[0][2][0] and stats[0][2] becomes 1, still 1 after a reload; key 12 then
        // leaves for the stage select.
        UpgradeScreen shop = (UpgradeScreen) Game.open(34);
        Game.keys(15);
        assertTrue(dialogShown(shop));
        Game.keys(16, 15);
        assertFalse(dialogShown(shop));
        assertEquals(1000 - StageData.upgradePrices[0][2][0], GameProgress.stats[0][9]);
        assertEquals(1, GameProgress.stats[0][2]);
        Main.progress.loadStats();
        assertEquals(1, GameProgress.stats[0][2]);
        Game.keys(12);
        assertTrue(Game.scene() instanceof StageSelectScreen);
    }

    @Test
    public void aLevelBeyondTheMoneyOnlyShowsTheNotice() throws Exception {
        // With only 10 money, a single confirm closes the dialog and neither money nor level
        // changes.
        GameProgress.stats[0][9] = 10;
        UpgradeScreen shop = (UpgradeScreen) Game.open(34);
        Game.keys(15);
        assertTrue(dialogShown(shop));
        Game.keys(15);
        assertFalse(dialogShown(shop));
        assertEquals(10, GameProgress.stats[0][9]);
        assertEquals(0, GameProgress.stats[0][2]);
    }

    @Test
    public void theNextStageOpensOnlyPastTheUnlockMark() throws Exception {
        GameProgress.stats[0][9] = 5000;
        UpgradeScreen shop = (UpgradeScreen) Game.open(34);
        // At reset progress the entry two key-14 moves away opens no dialog.
        Game.keys(14, 14, 15);
        assertFalse("locked entry offers nothing", dialogShown(shop));
        // One point past unlockProgress[0], buying that entry sets stats[0][11], opens stage 1
        // through stats[1][0] and gives it 1000 money.
        GameProgress.progress[0] = StageData.unlockProgress[0] + 1;
        shop = (UpgradeScreen) Game.open(34);
        Game.keys(14, 14, 15, 16, 15);
        assertEquals(1, GameProgress.stats[0][11]);
        assertEquals(1, GameProgress.stats[1][0]);
        assertEquals(1000, GameProgress.stats[1][9]);
    }
}
