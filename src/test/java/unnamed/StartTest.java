/*
 * Checks, on a game started once for the class, that Game.open(1) gives a SceneController and that
 * pressing 15 and running three frames leaves the current scene's textLayer.items as 13, 16, 17,
 * 18, 19.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void startsOnTheTitleAndFireLeadsToTheLanguages() {
        BaseMenuScene title = Game.open(1);
        assertTrue(title instanceof SceneController);
        Game.press(15);
        Game.frames(3);
        assertArrayEquals(new int[] {13, 16, 17, 18, 19}, Game.scene().textLayer.items);
    }
}
