/*
 * Checks that Sound starts and stops its players while enabled, plays nothing while disabled, and
 * replays a finished sound on a new request. Whether a sound is playing is read from the
 * javax.sound Clip behind each Player, found by reflection, so the checks see the line itself
 * rather than the Player's state.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.sound.sampled.Clip;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /**
     * Fetches entry id of Sound's private players array.
     */
    private static Player player(Sound sound, int id) throws Exception {
        java.lang.reflect.Field f = Sound.class.getDeclaredField("players");
        f.setAccessible(true);
        return ((Player[]) f.get(sound))[id];
    }

    /** Whether the device line behind the player of sound id is playing. */
    private static boolean playing(Sound sound, int id) throws Exception {
        // The clip field is looked up on the player's runtime class, since it belongs to the
        // host's Player.
        Player player = player(sound, id);
        java.lang.reflect.Field clip = player.getClass().getDeclaredField("clip");
        clip.setAccessible(true);
        return ((Clip) clip.get(player)).isRunning();
    }

    @Test
    public void soundsPlayWhileSoundIsOnAndNotWhenItIsOff() throws Exception {
        Sound sound = new Sound();
        // While enabled, playLoop starts sound 0 and stopAll stops its line.
        sound.setVolume(60);
        sound.enable();
        sound.playLoop(0);
        assertTrue(playing(sound, 0));
        sound.stopAll();
        assertFalse(playing(sound, 0));
        Thread.sleep(100); // the host closes a stopped player when the line reports its stop
        // After disable, playSound leaves the line stopped; after resetAudio the same call plays
        // it.
        sound.disable();
        sound.playSound(0);
        assertFalse(playing(sound, 0));
        sound.resetAudio();
        sound.playSound(0);
        assertTrue(playing(sound, 0));
        // A second request while it plays leaves it playing from where it was.
        Thread.sleep(100);
        long time = player(sound, 0).getMediaTime();
        sound.playSound(0);
        assertTrue(time > 0 && player(sound, 0).getMediaTime() >= time);
        sound.stopAll();
    }

    @Test
    public void aSoundRequestedOncePlaysOnceAndAgainAtTheNextRequest() throws Exception {
        Sound sound = new Sound();
        // Sound 1 lasts 200 ms, so after 350 ms its line has ended by itself.
        sound.playSound(1); // 200 ms
        assertTrue(playing(sound, 1));
        Thread.sleep(350);
        assertFalse(playing(sound, 1));
        // The extra 100 ms leaves time for the host to close the finished player before the next
        // request restarts it.
        Thread.sleep(100);
        sound.playSound(1);
        assertTrue(playing(sound, 1));
        sound.stopAll();
    }
}
