/*
 * Sound through MMAPI players: effects 0 to 5 and one track per level, read as WAV from bank 1
 * (ids 1024 + n for effect n, 1032 + level for a track). The host closes a player once it has
 * stopped or ended, so a request for one that has played opens it anew. A player that cannot be
 * made or started, as on a machine without an audio device, is skipped and the game goes on.
 * The sound setting (on with a volume, or off) comes from the sound question and lasts until the
 * program ends.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class Sound implements PlayerListener {
    private final Player[] players = new Player[6];
    /** The players started and not yet ended, stopped or closed: a request leaves these playing. */
    private final java.util.Vector playing = new java.util.Vector();
    /** The players started at least once: one of these that is no longer playing is opened anew. */
    private final java.util.Vector started = new java.util.Vector();
    private Player track;
    private int trackId;
    private boolean enabled = true;
    private int volume = 100;

    public void prepareSound(int id) {
        if (players[id] == null) {
            players[id] = open(1024 + id);
        }
        players[id] = renew(players[id], 1024 + id);
    }

    public void releaseSound(int id) {
        close(players[id]);
        players[id] = null;
    }

    public void playSound(int id) {
        prepareSound(id);
        start(players[id], 1);
    }

    public void playLoop(int id) {
        prepareSound(id);
        start(players[id], -1);
    }

    /** Prepares the track of a level; startPlayback starts it. */
    public void playTrack(int level) {
        close(track);
        trackId = 1032 + level;
        track = open(trackId);
    }

    public void startPlayback() {
        track = renew(track, trackId);
        start(track, 1);
    }

    public void stopAll() {
        for (int i = 0; i < players.length; i++) {
            stop(players[i]);
        }
        stop(track);
    }

    /** Sets the volume the sound is played at. */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    /** Sound on. */
    public void enable() {
        enabled = true;
    }

    /** Sound off. */
    public void disable() {
        enabled = false;
        stopAll();
    }

    public void resetAudio() {
        enabled = true;
        volume = 100;
    }

    private Player open(int id) {
        try {
            Player p = Manager.createPlayer(ResourceLoader.openStream(id), "audio/x-wav");
            p.realize();
            p.prefetch();
            p.addPlayerListener(this);
            return p;
        } catch (Exception e) {
            System.out.println("sound " + id + " unavailable: " + e);
            return null;
        }
    }

    /** The player itself, or a fresh one for id when it has played and is playing no longer. */
    private Player renew(Player p, int id) {
        if (p == null || !started.contains(p) || playing.contains(p)) {
            return p;
        }
        close(p);
        return open(id);
    }

    private void start(Player p, int loops) {
        if (!enabled || p == null || playing.contains(p)) {
            return;
        }
        try {
            p.stop();
            p.setMediaTime(0);
            // A player plays once unless told otherwise; the host's setLoopCount(1) plays twice.
            if (loops != 1) {
                p.setLoopCount(loops);
            }
            VolumeControl control = (VolumeControl) p.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            p.start();
            playing.addElement(p);
            started.addElement(p);
        } catch (Exception e) {
            System.out.println("sound not started: " + e);
        }
    }

    private void stop(Player p) {
        try {
            if (p != null) {
                playing.removeElement(p);
                p.stop();
            }
        } catch (Exception e) {
            System.out.println("sound not stopped: " + e);
        }
    }

    private void close(Player p) {
        if (p != null) {
            playing.removeElement(p);
            started.removeElement(p);
            p.close();
        }
    }

    public void playerUpdate(Player p, String event, Object data) {
        if (END_OF_MEDIA.equals(event) || STOPPED.equals(event)) {
            playing.removeElement(p);
        }
    }
}
