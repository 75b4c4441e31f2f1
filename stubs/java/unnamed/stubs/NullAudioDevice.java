/*
 * Stand-in for an audio device, for machines that have none: a mixer whose clips take any PCM
 * format and play silently in real time, as a Java Sound clip plays: start() runs a clip from its
 * position to its end, loop(n) runs it n more times after that (or until stopped for
 * LOOP_CONTINUOUSLY), and a closed clip does not start. Listeners get START and STOP line events,
 * on another thread, when a clip starts and when it is stopped or reaches its end. Java Sound
 * finds it through META-INF/services; the tests put it on their class path so that the game's
 * MMAPI players can open. Not part of the game.
 */
package unnamed.stubs;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class NullAudioDevice extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Null audio", "stand-in", "silent mixer", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    /**
     * Any info gives a new NullMixer here; a Java Sound MixerProvider throws
     * IllegalArgumentException for an info it does not supply.
     */
    public Mixer getMixer(Mixer.Info info) {
        return new NullMixer();
    }

    static class NullLine implements Line {
        boolean open;

        public Line.Info getLineInfo() {
            return new Line.Info(getClass());
        }

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type type) {
            return false;
        }

        public Control getControl(Control.Type type) {
            throw new IllegalArgumentException("no controls");
        }

        /**
         * Listeners are dropped here, so the mixer sends no line events, unlike a Java Sound line,
         * which reports opening and closing to its listeners.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    static class NullMixer extends NullLine implements Mixer {
        private final Line.Info clip = new DataLine.Info(Clip.class, null);

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {clip};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass() == Clip.class;
        }

        /**
         * Any info gives a new clip here, where a Java Sound mixer throws IllegalArgumentException
         * for a line it does not support.
         */
        public Line getLine(Line.Info info) {
            return new NullClip();
        }

        public int getMaxLines(Line.Info info) {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /** Plays silently: it runs from its position to its end, the loops left, or for ever. */
    static class NullClip extends NullLine implements Clip {
        /** Ends the clips and hands their events on, in order. */
        private static final java.util.Timer EVENTS = new java.util.Timer("null audio", true);
        private final java.util.Vector listeners = new java.util.Vector();
        private AudioFormat format;
        private int frames;
        private int position;
        private long startedAt = -1;
        private int loops;
        private java.util.TimerTask end;

        public void open(AudioFormat format, byte[] data, int offset, int length) {
            this.format = format;
            frames = length / Math.max(1, format.getFrameSize());
            open();
        }

        public void open(AudioInputStream stream) throws java.io.IOException {
            format = stream.getFormat();
            byte[] buffer = new byte[4096];
            int bytes = 0;
            for (int n; (n = stream.read(buffer)) > 0;) {
                bytes += n;
            }
            open(format, buffer, 0, bytes);
        }

        private long elapsedFrames() {
            return startedAt < 0 ? 0 : (long) ((System.currentTimeMillis() - startedAt) * format.getFrameRate() / 1000);
        }

        public int getFrameLength() {
            return frames;
        }

        public long getMicrosecondLength() {
            return (long) (frames * 1000000L / format.getFrameRate());
        }

        public void setFramePosition(int frame) {
            position = frame;
        }

        public void setMicrosecondPosition(long microseconds) {
            position = (int) (microseconds * format.getFrameRate() / 1000000L);
        }

        /**
         * Loop points are ignored, so loops here run over the whole clip, while a Java Sound clip
         * loops between the given frames.
         */
        public void setLoopPoints(int start, int end) {
        }

        public synchronized void loop(int count) {
            loops = count;
            start();
        }

        /**
         * Returns at once even while the clip runs, whereas Java Sound's drain blocks until the
         * queued data has played.
         */
        public void drain() {
        }

        public void flush() {
        }

        public synchronized void start() {
            if (!open || startedAt >= 0) {
                return;
            }
            startedAt = System.currentTimeMillis();
            if (loops != LOOP_CONTINUOUSLY) {
                end = new java.util.TimerTask() {
                    public void run() {
                        reachEnd(this);
                    }
                };
                long left = loops * (long) frames + frames - position;
                EVENTS.schedule(end, (long) (left * 1000 / format.getFrameRate()));
            }
            send(LineEvent.Type.START);
        }

        private synchronized void reachEnd(java.util.TimerTask task) {
            if (end == task) {
                position = frames;
                loops = 0;
                startedAt = -1;
                end = null;
                send(LineEvent.Type.STOP);
            }
        }

        public synchronized void stop() {
            if (startedAt >= 0) {
                position = getFramePosition();
                startedAt = -1;
                if (end != null) {
                    end.cancel();
                    end = null;
                }
                send(LineEvent.Type.STOP);
            }
        }

        public void close() {
            stop();
            super.close();
        }

        public void addLineListener(LineListener listener) {
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }

        public void removeLineListener(LineListener listener) {
            listeners.removeElement(listener);
        }

        private void send(LineEvent.Type type) {
            final LineEvent event = new LineEvent(this, type, getLongFramePosition());
            final Object[] to = listeners.toArray();
            EVENTS.schedule(new java.util.TimerTask() {
                public void run() {
                    for (int i = 0; i < to.length; i++) {
                        ((LineListener) to[i]).update(event);
                    }
                }
            }, 0);
        }

        public boolean isRunning() {
            return startedAt >= 0;
        }

        public boolean isActive() {
            return isRunning();
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return frames * format.getFrameSize();
        }

        public int available() {
            return 0;
        }

        public int getFramePosition() {
            long at = position + elapsedFrames();
            return (int) (frames == 0 ? 0 : loops != 0 ? at % frames : Math.min(at, frames));
        }

        public long getLongFramePosition() {
            return getFramePosition();
        }

        public long getMicrosecondPosition() {
            return (long) (getFramePosition() * 1000000L / format.getFrameRate());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
