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

    /** Whether the device line behind the player of sound id is playing. */
    private static boolean playing(Sound sound, int id) throws Exception {
        java.lang.reflect.Field f = Sound.class.getDeclaredField("players");
        f.setAccessible(true);
        Player player = ((Player[]) f.get(sound))[id];
        java.lang.reflect.Field clip = player.getClass().getDeclaredField("clip");
        clip.setAccessible(true);
        return ((Clip) clip.get(player)).isRunning();
    }

    @Test
    public void soundsPlayWhileSoundIsOnAndNotWhenItIsOff() throws Exception {
        Sound sound = new Sound();
        sound.addReward(60);
        sound.claimReward();
        sound.playLoop(0);
        assertTrue(playing(sound, 0));
        sound.stopAll();
        assertFalse(playing(sound, 0));
        sound.skipReward();
        sound.playSound(0);
        assertFalse(playing(sound, 0));
        sound.resetAudio();
        sound.playSound(0);
        assertTrue(playing(sound, 0));
        sound.stopAll();
    }
}
