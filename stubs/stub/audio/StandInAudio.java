// Stand-in audio devices (a microphone that generates a tone, speakers that keep what they play), for runs and tests.
package stub.audio;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Two devices for machines without sound hardware: "Stand-in Microphone", whose capture lines yield a 440 Hz
 * tone in real time at {@link #setMicLevel} of full scale, and "Stand-in Speakers", whose playback lines keep
 * every byte written to them ({@link #played}).
 */
public final class StandInAudio extends MixerProvider {

    private static final AudioFormat[] FORMATS = {
            new AudioFormat(48_000f, 16, 1, true, false), new AudioFormat(48_000f, 16, 2, true, false),
            new AudioFormat(44_100f, 16, 1, true, false), new AudioFormat(44_100f, 16, 2, true, false)};

    public static final Mixer MICROPHONE = new Device("Stand-in Microphone", TargetDataLine.class);
    public static final Mixer SPEAKERS = new Device("Stand-in Speakers", SourceDataLine.class);

    private static volatile float micLevel = 0.5f;
    private static final ByteArrayOutputStream PLAYED = new ByteArrayOutputStream();

    /** Loudness of the microphone's tone, 0..1 of full scale (0 is silence). */
    public static void setMicLevel(float level) {
        micLevel = level;
    }

    /** Everything written to the speakers so far. */
    public static byte[] played() {
        synchronized (PLAYED) {
            return PLAYED.toByteArray();
        }
    }

    public static void clearPlayed() {
        synchronized (PLAYED) {
            PLAYED.reset();
        }
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{MICROPHONE.getMixerInfo(), SPEAKERS.getMixerInfo()};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == MICROPHONE.getMixerInfo()) return MICROPHONE;
        if (info == SPEAKERS.getMixerInfo()) return SPEAKERS;
        throw new IllegalArgumentException("Not a stand-in device: " + info);
    }

    private static final class Device implements Mixer {
        private final Mixer.Info info;
        private final DataLine.Info lineInfo;

        Device(String name, Class<? extends DataLine> lineClass) {
            this.info = new Mixer.Info(name, "Welsaro", "Stand-in audio device", "1") { };
            this.lineInfo = new DataLine.Info(lineClass, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
        }

        @Override public Mixer.Info getMixerInfo() { return info; }
        @Override public Line.Info[] getSourceLineInfo() {
            return lineInfo.getLineClass() == SourceDataLine.class ? new Line.Info[]{lineInfo} : new Line.Info[0];
        }
        @Override public Line.Info[] getTargetLineInfo() {
            return lineInfo.getLineClass() == TargetDataLine.class ? new Line.Info[]{lineInfo} : new Line.Info[0];
        }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) {
            return info.matches(lineInfo) ? getSourceLineInfo() : new Line.Info[0];
        }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) {
            return info.matches(lineInfo) ? getTargetLineInfo() : new Line.Info[0];
        }
        @Override public boolean isLineSupported(Line.Info info) { return info.matches(lineInfo); }

        @Override public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) throw new IllegalArgumentException("Unsupported line: " + info);
            AudioFormat format = info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0
                    ? ((DataLine.Info) info).getFormats()[0] : FORMATS[0];
            return lineInfo.getLineClass() == TargetDataLine.class ? new Capture(lineInfo, format) : new Playback(lineInfo, format);
        }

        @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        /**
         * Always empty, even with lines open; a javax.sound mixer lists the lines currently open
         * on it.
         */
        @Override public Line[] getSourceLines() { return new Line[0]; }
        @Override public Line[] getTargetLines() { return new Line[0]; }
        @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
        @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException(); }
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        /**
         * open() and close() do nothing and isOpen() is always true, unlike a javax.sound mixer,
         * which stays closed until opened.
         */
        @Override public void open() { }
        @Override public void close() { }
        @Override public boolean isOpen() { return true; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type control) { return false; }
        @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
        @Override public void addLineListener(LineListener listener) { }
        @Override public void removeLineListener(LineListener listener) { }
    }

    /** What both line kinds share: format, buffer, open/start state and position in bytes. */
    private abstract static class StandInLine implements DataLine {
        private final DataLine.Info info;
        protected AudioFormat format;
        protected int bufferSize;
        protected volatile boolean open, running;
        protected long position;

        StandInLine(DataLine.Info info, AudioFormat format) {
            this.info = info;
            this.format = format;
        }

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            int frame = format.getFrameSize();
            this.bufferSize = bufferSize > 0 ? bufferSize / frame * frame : (int) format.getFrameRate() / 2 * frame;
            open = true;
        }

        public void open(AudioFormat format) { open(format, AudioSystem.NOT_SPECIFIED); }
        @Override public void open() { open(format); }
        @Override public void close() { open = false; running = false; }
        @Override public boolean isOpen() { return open; }
        @Override public void start() { running = open; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
        @Override public boolean isActive() { return running; }
        /**
         * drain() returns at once, and flush() does nothing, so a Capture line keeps its unread
         * data, where a javax.sound flush discards it.
         */
        @Override public void drain() { }
        @Override public void flush() { }
        @Override public AudioFormat getFormat() { return format; }
        @Override public int getBufferSize() { return bufferSize; }
        @Override public synchronized int getFramePosition() { return (int) getLongFramePosition(); }
        @Override public synchronized long getLongFramePosition() { return position / format.getFrameSize(); }
        @Override public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        @Override public Line.Info getLineInfo() { return info; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type control) { return false; }
        @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
        /**
         * Listeners are dropped, so no OPEN, START, STOP or CLOSE events are sent, as javax.sound
         * lines send them.
         */
        @Override public void addLineListener(LineListener listener) { }
        @Override public void removeLineListener(LineListener listener) { }
    }

    /** A microphone line: the tone builds up in real time from start(); old data is lost when the buffer overflows. */
    private static final class Capture extends StandInLine implements TargetDataLine {
        private long startNanos = -1;

        Capture(DataLine.Info info, AudioFormat format) {
            super(info, format);
        }

        @Override
        public synchronized void start() {
            super.start();
            if (startNanos < 0) startNanos = System.nanoTime();
        }

        @Override
        public synchronized int available() {
            if (startNanos < 0) return 0;
            int frame = format.getFrameSize();
            // The count keeps growing after stop() and close(), since it depends only on the time
            // since the first start(); a javax.sound capture line stops filling its buffer when
            // stopped.
            long captured = (long) ((System.nanoTime() - startNanos) / 1e9 * format.getFrameRate()) * frame;
            if (captured - position > bufferSize) position = captured - bufferSize;
            return (int) (captured - position);
        }

        @Override
        public int read(byte[] b, int off, int len) {
            int frame = format.getFrameSize();
            // Rounds down to whole frames, where a javax.sound read throws
            // IllegalArgumentException for a length that is not a whole number of frames.
            len = len / frame * frame;
            while (running && available() < len) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    break;
                }
            }
            synchronized (this) {
                int n = Math.min(len, available());
                float level = micLevel;
                for (int i = 0; i < n; i += 2) {
                    long sampleFrame = (position + i) / frame;
                    int sample = (int) (level * 32767 * Math.sin(2 * Math.PI * 440 * sampleFrame / format.getFrameRate()));
                    b[off + i] = (byte) sample;
                    b[off + i + 1] = (byte) (sample >> 8);
                }
                position += n;
                return n;
            }
        }
    }

    /** A speaker line: everything written is kept at once, so the whole buffer is always free. */
    private static final class Playback extends StandInLine implements SourceDataLine {
        Playback(DataLine.Info info, AudioFormat format) {
            super(info, format);
        }

        @Override public int available() { return bufferSize; }

        @Override
        public int write(byte[] b, int off, int len) {
            // Rounds down to whole frames and drops the remaining bytes; a javax.sound write
            // throws IllegalArgumentException for such a length.
            len = len / format.getFrameSize() * format.getFrameSize();
            synchronized (PLAYED) {
                PLAYED.write(b, off, len);
            }
            synchronized (this) {
                position += len;
            }
            return len;
        }
    }
}
