// Stand-in for a speaker: these machines have no sound card, so the JDK's MIDI synthesizer, which
// MicroEmulator's player uses, finds no audio line. This mixer has one kind of line, a
// SourceDataLine that takes the sound and drops it at the pace of real time.
// Registered in META-INF/services; on the classpath of the tests and of the README's start command.
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Java Sound finds one mixer through this provider, and each line it hands out is a new Speaker
 * that takes output and drops it. Speaker's write sleeps for the time the bytes would take to
 * play, so callers keep the pace of real time, and the frame and microsecond positions advance
 * from the bytes written.
 */
public class NullSpeaker extends MixerProvider
{
    private static final Mixer.Info INFO = new Mixer.Info("Null speaker", "OMAI Karaoke", "Drops the sound", "1.0") { };

    private static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, null);

    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(final Mixer.Info info)
    {
        // Ignores info and always returns a new Speaker, whereas MixerProvider.getMixer throws
        // IllegalArgumentException for an info it doesn't supply.
        return new Speaker();
    }

    // Serves as the mixer and as each of its lines.
    public static class Speaker implements Mixer, SourceDataLine
    {
        private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);

        private int bufferSize = 4096;

        private long frames;

        private boolean open;

        private boolean running;

        public void open(final AudioFormat format, final int bufferSize)
        {
            this.format = format;
            this.bufferSize = bufferSize > 0 ? bufferSize : this.bufferSize;
            this.open = true;
        }

        public void open(final AudioFormat format)
        {
            this.open(format, 0);
        }

        public void open()
        {
            this.open = true;
        }

        // Takes the bytes after the time they would take to play.
        public int write(final byte[] b, final int off, final int len)
        {
            // A len that is not a whole number of frames is cut down to whole frames here, whereas
            // SourceDataLine.write throws IllegalArgumentException.
            final long count = len / this.format.getFrameSize();
            try
            {
                Thread.sleep((long)(1000 * count / this.format.getFrameRate()));
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            this.frames += count;
            return len;
        }

        public void close()
        {
            this.open = false;
            this.running = false;
        }

        public boolean isOpen()
        {
            return this.open;
        }

        public void start()
        {
            this.running = true;
        }

        public void stop()
        {
            this.running = false;
        }

        public boolean isRunning()
        {
            return this.running;
        }

        public boolean isActive()
        {
            return this.running;
        }

        public void drain()
        {
        }

        public void flush()
        {
        }

        public AudioFormat getFormat()
        {
            return this.format;
        }

        public int getBufferSize()
        {
            return this.bufferSize;
        }

        public int available()
        {
            return this.bufferSize;
        }

        public int getFramePosition()
        {
            return (int)this.frames;
        }

        public long getLongFramePosition()
        {
            return this.frames;
        }

        public long getMicrosecondPosition()
        {
            return (long)(this.frames * 1000000L / this.format.getFrameRate());
        }

        public float getLevel()
        {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line.Info getLineInfo()
        {
            return LINE;
        }

        public Control[] getControls()
        {
            return new Control[0];
        }

        public boolean isControlSupported(final Control.Type control)
        {
            return false;
        }

        public Control getControl(final Control.Type control)
        {
            throw new IllegalArgumentException("no control " + control);
        }

        public void addLineListener(final LineListener listener)
        {
        }

        public void removeLineListener(final LineListener listener)
        {
        }

        public Mixer.Info getMixerInfo()
        {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo()
        {
            return new Line.Info[] { LINE };
        }

        public Line.Info[] getTargetLineInfo()
        {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(final Line.Info info)
        {
            return this.isLineSupported(info) ? this.getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(final Line.Info info)
        {
            return new Line.Info[0];
        }

        public boolean isLineSupported(final Line.Info info)
        {
            return info.getLineClass() == SourceDataLine.class;
        }

        public Line getLine(final Line.Info info)
        {
            // Any info gets a new Speaker, whereas Mixer.getLine throws IllegalArgumentException
            // for an unsupported line.
            return new Speaker();
        }

        public int getMaxLines(final Line.Info info)
        {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line[] getSourceLines()
        {
            return new Line[0];
        }

        public Line[] getTargetLines()
        {
            return new Line[0];
        }

        public void synchronize(final Line[] lines, final boolean maintainSync)
        {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(final Line[] lines)
        {
        }

        public boolean isSynchronizationSupported(final Line[] lines, final boolean maintainSync)
        {
            return false;
        }
    }
}
